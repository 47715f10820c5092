/*
 * Stand-in for the sermon catalogue server that R.string.bucketurl names, which can't be had
 * here: a small JDK HTTP server that answers GET <path>?bucket=&limit=&offset=&filter= from the
 * catalogue data file catalogue-<bucket>.json in stubs/data.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=catalogue.CatalogueServer [-Dexec.args=URL]
 */
package catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CatalogueServer {

    private CatalogueServer() {
    }

    /** Serves on this machine at the port and path of url, e.g. http://localhost:8089/catalogue. */
    public static HttpServer start(String url) throws IOException {
        URI uri = URI.create(url);
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), CatalogueServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0] : "http://localhost:8089/catalogue";
        start(url);
        System.out.println("Catalogue server at " + url);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = page(params).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The sermons whose title holds the filter, in id order, skipping offset, at most limit. */
    static JsonObject page(Map<String, String> params) throws IOException {
        JsonObject answer = new JsonObject();
        InputStream in = CatalogueServer.class.getClassLoader()
                .getResourceAsStream("catalogue-" + params.getOrDefault("bucket", "") + ".json");
        if (in == null) {
            answer.addProperty("success", 0);
            return answer;
        }
        JsonObject catalogue;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String base = catalogue.get("url").getAsString();
        JsonArray sermons = catalogue.getAsJsonArray("sermons");
        String filter = params.getOrDefault("filter", "").toLowerCase(Locale.ROOT);
        int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(sermons.size())));
        JsonArray data = new JsonArray();
        int rows = 0;
        for (JsonElement element : sermons) {
            JsonObject sermon = element.getAsJsonObject();
            if (!sermon.get("title").getAsString().toLowerCase(Locale.ROOT).contains(filter)) {
                continue;
            }
            if (rows >= offset && data.size() < limit) {
                JsonObject row = new JsonObject();
                row.addProperty("id", sermon.get("id").getAsString());
                row.addProperty("sort_id", sermon.get("id").getAsString());
                row.addProperty("title", sermon.get("title").getAsString());
                row.addProperty("filename", sermon.get("filename").getAsString());
                row.addProperty("url", base + sermon.get("filename").getAsString());
                row.addProperty("duration", sermon.get("duration").getAsString());
                data.add(row);
            }
            rows++;
        }
        answer.addProperty("success", 1);
        answer.addProperty("url", base);
        answer.addProperty("rows", rows);
        answer.addProperty("total_rows", sermons.size());
        answer.add("data", data);
        return answer;
    }
}
