/*
 * Encodes a parameter map as a form string and sends it with HttpURLConnection. For GET the string
 * is appended to the URL; for any other method it is written as the request body. The whole
 * response is then read as UTF-8 text and parsed as one JSON object. Any IOException or
 * JSONException is logged and turned into a null result, and an opened connection is disconnected
 * in finally either way.
 */
package com.fenvidex.johnpipersermons.helper;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a request with URL-encoded parameters and reads the answer as a JSONObject: GET puts the
 * parameters in the query string, POST sends them as a form body. Gives null when the request or
 * the answer fails.
 */
public class HttpJsonParser {

    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        StringBuilder encoded = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            // Each key and value goes through URLEncoder, so {q: "a b", k: "1&2"} becomes
            // "q=a+b&k=1%262", in the map's iteration order. A null map, key or value throws a
            // NullPointerException, which the catch below does not handle.
            for (Map.Entry<String, String> param : params.entrySet()) {
                encoded.append(encoded.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            if ("GET".equals(method)) {
                // GET is HttpURLConnection's default method, so none is set here; with no
                // parameters the URL simply ends in "?".
                connection = (HttpURLConnection) new URL(url + "?" + encoded).openConnection();
            } else {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(encoded.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            StringBuilder answer = new StringBuilder();
            // getInputStream throws IOException for HTTP error statuses, so those end in the catch
            // and give null instead of parsing an error body.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    answer.append(line).append('\n');
                }
            }
            // The text must hold a single JSON object; an array or an empty body raises
            // JSONException and gives null.
            return new JSONObject(answer.toString());
        } catch (IOException | JSONException e) {
            Log.e("HttpJsonParser", "Request to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
