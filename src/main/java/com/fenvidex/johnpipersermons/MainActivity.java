/*
 * Main sermon screen. It fetches sermons page by page from a JSON endpoint, shows them in a list
 * and opens AudioActivity for the chosen one; a banner resumes the audio saved under AUDIO_FILE.
 * onCreate sets up the topic drawer, the list adapter, notification channels, a donation overlay
 * and a Play Billing client. getData appends rows to the shared sermonList, and populateSermonList
 * refreshes the adapter and adds the scroll listener that asks for the next page through offset
 * and limit. Paid state sits in static flags mirrored into default SharedPreferences, and these
 * flags decide whether the overlay and promo screen appear. onStart, onResume and getToken sign in
 * to Firebase anonymously and store an ID token in the realtime database.
 */
package com.fenvidex.johnpipersermons;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the paging state, the topic filter and the billing client that its callbacks read and
 * change, all on one screen instance.
 */
public class MainActivity extends AppCompatActivity {

    private ListView sermonListView;
    private TextView intro;
    private ProgressBar footer;
    RelativeLayout firstMessage;
    RelativeLayout layout;
    ActionBar actionBar;
    LinearLayout catchClick;
    TextView close;
    Animation infoAnimation;
    Animation bounce;
    private SimpleAdapter adapter;
    private ArrayList<HashMap<String, String>> sermonList;
    /**
     * Row index of the first sermon that the next getData asks for. The scroll listener raises it
     * by limit, and a topic change sets it back to 0.
     */
    private int offset;
    /**
     * Page size, set to 15 in onCreate. The scroll listener reads a full page (totalItemCount ==
     * offset + limit) as a sign that more rows may follow.
     */
    private int limit;
    /**
     * Sent as the filter query parameter. It is empty for all sermons and holds a drawer topic
     * string otherwise.
     */
    private String filter;
    private String firstsermon;
    /**
     * bucket and bucketurl come from string resources and, with the paging values, make up every
     * request URL in getData.
     */
    private String bucket;
    private String bucketurl;
    /**
     * Created lazily on the first getData and stopped in onDestroy.
     */
    private RequestQueue queue;
    /**
     * Set on the first getToken call, so later calls on this instance return at once.
     */
    private boolean tokenRequested;
    TextView message;
    /**
     * These keys serve as JSON field names in responses, as keys in each sermonList row map and as
     * Intent extra names for AudioActivity.
     */
    private static final String KEY_SUCCESS = "success";
    private static final String KEY_ID = "id";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SORTID = "sort_id";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DURATION_STRING = "durationstring";
    private static final String KEY_PREV = "prev";
    private static final String KEY_NEXT = "next";
    private static final String KEY_DATA = "data";

    // Analytics
    private FirebaseAnalytics mFirebaseAnalytics;

    // Side Menu
    private ListView mDrawerList;
    private ArrayAdapter<String> mAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private String mActivityTitle;
    private String topic;

    ProgressBar progress;
    Button one5;
    Button sub2;
    private BillingClient billingClient;
    /**
     * Static, so every instance in the process shares them. They are loaded from PAID_SUB and
     * PAID_ONE in onCreate and set to true as soon as a purchase arrives.
     */
    private static boolean paid = false;
    private static boolean paidone = false;
    private FirebaseAuth mAuth;
    private FirebaseUser currentUser;

    /**
     * Runs on every acknowledgement callback for a subscription. It logs the event and then writes
     * PAID_SUB and shows a toast on the UI thread.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            mFirebaseAnalytics.logEvent("DonateSubDoneMain", null);
            // Billing callbacks need not arrive on the main thread, and Toast and the rest of the
            // UI work must happen there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .edit()
                            .putBoolean("PAID_SUB", true)
                            .apply();
                    Toast.makeText(MainActivity.this, "God Bless you!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A NullPointerException from requesting full screen is swallowed, so layout setup still
        // goes ahead.
        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (NullPointerException e) {
        }
        setContentView(R.layout.activity_main);
        // Side Menu
        mDrawerList = findViewById(R.id.navList);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The drawer toggle must exist before onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected use mDrawerToggle.
        addDrawerItems();
        setupDrawer();
        // Assumes the theme supplies an action bar. getSupportActionBar would otherwise return
        // null and these calls would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        sermonListView = findViewById(R.id.sermonList);
        intro = findViewById(R.id.intro);
        // Built in code instead of taken from the layout. It is added as a list footer while a
        // further page loads and removed in populateSermonList.
        footer = new ProgressBar(this);
        firstMessage = findViewById(R.id.first_message);
        message = findViewById(R.id.message);
        close = findViewById(R.id.close);
        catchClick = findViewById(R.id.catch_click);
        layout = findViewById(R.id.main_layout);
        actionBar = getSupportActionBar();
        progress = findViewById(R.id.progress);
        one5 = findViewById(R.id.one5);
        sub2 = findViewById(R.id.sub2);
        TextView aboutLink = findViewById(R.id.about_url);
        TextView contactLink = findViewById(R.id.contact_url);
        aboutLink.setMovementMethod(LinkMovementMethod.getInstance());
        contactLink.setMovementMethod(LinkMovementMethod.getInstance());
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // The starting query state is the first 15 rows of all sermons, with no filter and offset
        // 0.
        offset = 0;
        limit = 15;
        filter = "";
        firstsermon = "";
        bucket = getString(R.string.bucket);
        bucketurl = getString(R.string.bucketurl);
        mActivityTitle = "All Sermons";
        topic = "";

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Firebase authentication
        mAuth = FirebaseAuth.getInstance();

        // Subscribes this install to the "all" messaging topic so it receives broadcast pushes.
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        // On Android 8 and later a notification needs an existing channel, so the channels are
        // created before anything can be posted.
        createChannels();

        // Backing list of the adapter. getData appends to it and a topic change clears it. The
        // adapter reads the list directly, so each change needs notifyDataSetChanged.
        sermonList = new ArrayList<>();
        // Binds each row map's title and duration values to the title and duration views of
        // list_item.
        adapter = new SimpleAdapter(this, sermonList, R.layout.list_item, new String[]{KEY_TITLE, KEY_DURATION},
                new int[]{R.id.title, R.id.duration}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                // Rows alternate in colour: position 0 gets colorPrimaryLight, position 1 is
                // transparent, position 2 is light again, and so on.
                if (position % 2 == 1) {
                    view.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorTransparent));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryLight));
                }
                return view;
            }
        };

        sermonListView.setAdapter(adapter);
        // The first page request is asynchronous; the list fills when the response arrives,
        // independent of the billing setup below.
        getData();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The cached paid flags decide below whether the donation overlay and the promo screen
        // appear.
        paid = sharedPref.getBoolean("PAID_SUB", false);
        paidone = sharedPref.getBoolean("PAID_ONE", false);

        // Counts each run of onCreate. Only the count modulo 4 matters, for the promo check.
        int visitCount = sharedPref.getInt("VISIT_COUNT", 0);
        visitCount++;
        sharedPref.edit().putInt("VISIT_COUNT", visitCount).apply();

        // Get token for personalized notifications
        if (!sharedPref.getString("SAVED_TOKEN", "").equals("")) {
            getToken();
        }

        // Check if there is a notification stored.
        if (getIntent().getSerializableExtra("audiofile") != null) {
            AudioFile audioFile = (AudioFile) getIntent().getSerializableExtra("audiofile");

            mFirebaseAnalytics.logEvent("TapNotification", null);
            Intent intent = new Intent(MainActivity.this, AudioActivity.class);
            intent.putExtra(KEY_ID, audioFile.getAudioId());
            intent.putExtra("url", audioFile.getAudioUrl());
            intent.putExtra(KEY_TITLE, audioFile.getAudioTitle());
            intent.putExtra(KEY_DURATION, audioFile.getAudioDuration());
            intent.putExtra(KEY_PREV, audioFile.getAudioPrev());
            intent.putExtra(KEY_NEXT, audioFile.getAudioNext());
            intent.putExtra(KEY_DURATION_STRING, audioFile.getAudioDurationString());
            intent.putExtra("location", audioFile.getAudioPosition());
            startActivity(intent);
        }

        // Side Menu
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two drawer entries open other screens. Any other entry is taken as a topic, and
                // its text becomes the list title and the request filter.
                String selected = (String) parent.getItemAtPosition(position);
                if (selected.equals("All Christian Apps") || selected.equals("About Developer")) {
                    mDrawerLayout.closeDrawers();
                    if (selected.equals("All Christian Apps")) {
                        mFirebaseAnalytics.logEvent("TapSideMenuApps", null);
                        Intent promoIntent = new Intent(MainActivity.this, PromoActivity.class);
                        startActivity(promoIntent);
                    }
                    if (selected.equals("About Developer")) {
                        mFirebaseAnalytics.logEvent("TapSideMenuAboutNew", null);
                        Uri aboutUrl = Uri.parse(getString(R.string.aboutusurl));
                        Intent aboutIntent = new Intent(Intent.ACTION_VIEW, aboutUrl);
                        MainActivity.this.startActivity(aboutIntent);
                    }
                } else {
                    // A topic tap sets the title and filter. The "All Sermons" entry maps back to
                    // an empty filter, so the server returns every sermon.
                    topic = (String) parent.getItemAtPosition(position);
                    mActivityTitle = topic;

                    filter = topic;
                    getSupportActionBar().setTitle(mActivityTitle);
                    mDrawerLayout.closeDrawers();
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", mActivityTitle);
                    mFirebaseAnalytics.logEvent("TapDrawerTopic", bundle);
                    // Paging restarts: offset goes to 0, the old rows are cleared and the list
                    // scrolls to the top before the first page of the new topic is fetched. The
                    // list stays empty until the response arrives.
                    offset = 0;
                    if (filter.equals("All Sermons")) {
                        filter = "";
                    }
                    sermonList.clear();
                    sermonListView.setSelectionAfterHeaderView();
                    getData();
                }
            }
        });

        // A view keeps only one click listener. When bounceAnimation runs below, it replaces this
        // one with a version that also hides catchClick.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapMessageClose", null);
                firstMessage.setVisibility(View.GONE);
                firstMessage.animate().setDuration(300).alpha(0.0f).start();
                layout.animate().setDuration(600).alpha(1.0f).start();
                actionBar.show();
            }
        });

        // The overlay and its donation buttons appear only when neither a subscription nor a
        // one-time payment is recorded.
        if (!paid && !paidone) {
            bounceAnimation();
            catchClick.setVisibility(View.VISIBLE);
        } else {
            catchClick.setVisibility(View.GONE);
        }

        // Present Promo Apps
        if ((!paid && !paidone) && (((visitCount % 4) == 2))) {
            mFirebaseAnalytics.logEvent("StartPromo", null);
            Intent appsIntent = new Intent(this, PromoActivity.class);
            startActivity(appsIntent);
        }

        /**** Billing engine for in-app purchases ****/
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

                // Handles results of purchase flows started from donateSub and donateOne. Only an
                // OK result with a list processes purchases.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        purchases != null) {
                    for (Purchase purchase : purchases) {
                        // Pending or other non-purchased states are skipped, so the overlay stays
                        // up until payment completes.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // A completed purchase closes the overlay just as the close button does,
                        // and also removes catchClick.
                        firstMessage.setVisibility(View.GONE);
                        firstMessage.animate().setDuration(300).alpha(0.0f).start();
                        layout.animate().setDuration(600).alpha(1.0f).start();
                        actionBar.show();
                        catchClick.setVisibility(View.GONE);
                        // Only the first product id of the purchase is checked. An id containing
                        // "sub" goes the subscription route; any other id is treated as a
                        // consumable.
                        if (purchase.getProducts().get(0).contains("sub")) {
                            handlePurchaseSub(purchase);
                            // The flags and preferences are set at once, before the
                            // acknowledgement or consumption answers; those listeners later write
                            // the same keys again on success.
                            paid = true;
                            sharedPref.edit().putBoolean("PAID_SUB", paid).apply();
                        } else {
                            // Handle purchase here for consumables
                            handlePurchaseOne(purchase);
                            paidone = true;
                            sharedPref.edit().putBoolean("PAID_ONE", paidone).apply();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(MainActivity.this, "Payment Canceled by you!", Toast.LENGTH_SHORT).show();
                } else {
                    // Handle any other error codes.
                    Toast.makeText(MainActivity.this, "Error! Payment Canceled.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The billing library requires pending-purchase support to be enabled before build().
        // Purchase results go to purchasesUpdatedListener above.
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        // The connection is asynchronous. Only an OK setup loads prices, and the donation buttons
        // act only after a price has set their alpha to 1.0.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready; load the product prices.
                    Log.i("BILLING:SETUP", billingResult.getResponseCode() + "");
                    setSubPrice(getString(R.string.subscription_pay));
                    setOnePrice(getString(R.string.onetime_pay));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection dims both buttons to 0.5 and labels them unavailable, and
                // their click handlers then only show a toast.
                one5.setAlpha(0.5f);
                one5.setText(R.string.unavailable);
                sub2.setAlpha(0.5f);
                sub2.setText(R.string.unavailable);
            }
        });

    }

    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the three custom items itself. Anything else, such as the home button that opens
        // the drawer, passes to the drawer toggle and then to the superclass.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_profile) {

            mFirebaseAnalytics.logEvent("TapAccount", null);
            Intent accountIntent = new Intent(this, AccountActivity.class);
            startActivity(accountIntent);
            return true;

        } else if (id == R.id.action_apps) {

            mFirebaseAnalytics.logEvent("TapTopMenuApps", null);
            Intent promoIntent = new Intent(this, PromoActivity.class);
            startActivity(promoIntent);
            return true;

        } else if (id == R.id.action_info) {

            mFirebaseAnalytics.logEvent("TapTopMenuInfo", null);
            Intent aboutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.aboutusurl)));
            startActivity(aboutIntent);
            return true;

        }
        // Activate the navigation drawer toggle
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after each page arrives. It drops the loading footer, redraws the list and sets the
     * click and scroll listeners again, replacing the earlier ones.
     */
    private void populateSermonList() {
        sermonListView.removeFooterView(footer);
        adapter.notifyDataSetChanged();
        sermonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mFirebaseAnalytics.logEvent("TapAudioList", null);
                Intent intent = new Intent(MainActivity.this, AudioActivity.class);
                // No header view is added, so the clicked position indexes sermonList directly.
                intent.putExtra(KEY_ID, sermonList.get(position).get(KEY_ID));
                intent.putExtra("url", sermonList.get(position).get(KEY_FILENAME));
                intent.putExtra(KEY_TITLE, sermonList.get(position).get(KEY_TITLE));
                intent.putExtra(KEY_DURATION, sermonList.get(position).get(KEY_DURATION));
                intent.putExtra(KEY_PREV, sermonList.get(position).get(KEY_PREV));
                intent.putExtra(KEY_NEXT, sermonList.get(position).get(KEY_NEXT));
                intent.putExtra(KEY_DURATION_STRING, sermonList.get(position).get(KEY_DURATION_STRING));
                // A list tap always starts playback from the beginning, unlike the resume banner
                // and notification launch, which pass a saved position.
                intent.putExtra("location", "0");
                startActivity(intent);
            }

        });

        sermonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println(firstVisibleItem + "---" + visibleItemCount + "---" + totalItemCount);
                // A further page is fetched only when the view is within two items of the end and
                // the list holds exactly offset + limit items. With offset 0, 15 rows and limit
                // 15, the request is for offset 15; a later page of 7 rows gives 22, not 30, so
                // paging stops. While the footer is attached the count is one higher, which blocks
                // repeat requests until populateSermonList removes it.
                if ((firstVisibleItem + visibleItemCount >= totalItemCount - 2) &&
                        (totalItemCount == offset + limit)) {
                    // offset moves forward before the request, so getData builds the URL for the
                    // next page.
                    offset = offset + limit;
                    sermonListView.addFooterView(footer);
                    getData();
                }
            }
        });

    }

    private void getData() {

        // With limit 15, offset 30 and no topic, the query ends in
        // limit=15&bucket=<bucket>&offset=30&filter= with an empty filter value.
        String fullUrl = bucketurl + "?limit=" + limit + "&bucket=" + bucket + "&offset=" + offset + "&filter=" + filter;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                fullUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The envelope fields are read in the order data, url, rows, total_rows,
                        // and the first missing one ends this block. A missing url still keeps any
                        // data array read before it, while mainurl stays empty and totalRows stays
                        // 0.
                        JSONArray sermonArray = null;
                        int totalRows = 0;
                        String mainurl = "";
                        try {
                            sermonArray = response.getJSONArray(KEY_DATA);
                            mainurl = response.getString("url");
                            // The value of rows is discarded, but reading it still throws if the
                            // field is absent, which skips the read of total_rows.
                            response.getInt("rows");
                            totalRows = response.getInt("total_rows");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                        }
                        // A null array from a failed parse means no loop runs, and the list is
                        // refreshed with the rows it already has.
                        for (int i = 0; sermonArray != null && i < sermonArray.length(); i++) {
                            try {
                                JSONObject d = sermonArray.getJSONObject(i);
                                String dID = d.getString(KEY_ID);
                                String dTitle = d.getString(KEY_TITLE);
                                // Item filenames are relative; the response's url field is
                                // prefixed to make the full audio URL.
                                String dFileName = mainurl + d.getString(KEY_FILENAME);
                                // Strips leading zeros from the duration for display: "00:05:30"
                                // becomes "5:30", "00:15:30" becomes "15:30", "01:05:30" becomes
                                // "1:05:30", and "1:02:03" is left as it is.
                                String dDuration = d.getString(KEY_DURATION).replaceAll("^0(?:0:0?)?", "");
                                // prev is id − 2 and next is id, each wrapped into 0..totalRows−1.
                                // With 100 rows, id 1 gives prev 99 and next 1; id 5 gives prev 3
                                // and next 5; id 100 gives prev 98 and next 0.
                                int dPrev = Integer.parseInt(dID) - 1 - 1;
                                if (dPrev < 0) {
                                    dPrev = totalRows - 1;
                                }
                                int dNext = Integer.parseInt(dID) + 1 - 1;
                                if (dNext > (totalRows - 1)) {
                                    dNext = 0;
                                }
                                HashMap<String, String> sermon = new HashMap<>();
                                sermon.put(KEY_ID, dID);
                                sermon.put(KEY_TITLE, dTitle);
                                sermon.put(KEY_FILENAME, dFileName);
                                sermon.put(KEY_DURATION, dDuration);
                                sermon.put(KEY_PREV, "" + dPrev);
                                sermon.put(KEY_NEXT, "" + dNext);
                                // The row keeps the untrimmed duration under KEY_DURATION_STRING
                                // next to the trimmed display value.
                                sermon.put(KEY_DURATION_STRING, d.getString(KEY_DURATION));
                                sermonList.add(sermon);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress.setVisibility(View.GONE);
                            }
                        }
                        // Volley delivers responses on the main thread, so runOnUiThread runs
                        // populateSermonList right away.
                        progress.setVisibility(View.GONE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populateSermonList();
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the user sees a toast and the progress bar is hidden; rows
                // already shown stay in the list.
                Log.e("Error", error.toString());
                Toast.makeText(getApplicationContext(),
                        "Something is wrong. Please check your Internet connection and try again!", Toast.LENGTH_LONG).show();
                progress.setVisibility(View.GONE);
            }
        }
        );
        // One queue serves every page and topic of this screen, and stops with it.
        if (queue == null) {
            queue = Volley.newRequestQueue(MainActivity.this);
        }
        queue.add(jsonObjectRequest);
    }

    /**
     * Creates a silent player channel at default importance and a push channel at high importance
     * with lights and vibration, both only on Android 8 and later. Creating a channel whose id
     * already exists keeps the user's settings, so repeated calls on each onCreate leave them in
     * place.
     */
    private void createChannels() {
        //Player channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = Constants.CHANNEL_NAME;
            String playerDescription = "For more information, please open this link: https://developer.example";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel playerChannel = new NotificationChannel(
                    Constants.CHANNEL_ID,
                    name,
                    importance);
            playerChannel.setDescription(playerDescription);
            // Null sound, no lights and no vibration keep the player notification quiet while it
            // updates.
            playerChannel.setSound(null, null);
            playerChannel.enableLights(false);
            playerChannel.enableVibration(false);
            notificationManager.createNotificationChannel(playerChannel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = Constants.PUSH_CHANNEL_NAME;
            String description = "For more information, please open this link: https://developer.example";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Constants.PUSH_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, wait 300, and so on across the nine values.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Gets a freshly refreshed Firebase ID token and adds it, paired with the user id, under the
     * database's "tokens" node. It uses the signed-in user if there is one; otherwise it signs in
     * anonymously first. After a successful token fetch it clears SAVED_TOKEN at once, without
     * waiting for the database write to finish.
     */
    private void getToken() {
        // onCreate and onResume both ask before the first answer clears SAVED_TOKEN: one request
        // a screen stores one token.
        if (tokenRequested) {
            return;
        }
        tokenRequested = true;
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Passing true forces a token refresh instead of returning a cached one.
            FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String idToken = task.getResult().getToken();

                                String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("tokens");
                                // push() makes a new unique key, so each stored token is added as
                                // a new child and none is overwritten.
                                String token_id = databaseReference.push().getKey();
                                PushToken token = new PushToken(userID, idToken);
                                databaseReference.child(token_id).setValue(token);
                                PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                        .edit()
                                        .putString("SAVED_TOKEN", "")
                                        .apply();
                                mFirebaseAnalytics.logEvent("TokenSaved", null);
                            }
                        }
                    });
        } else {
            // The listener is bound to this activity, so it is dropped if the activity stops
            // before sign-in completes.
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                if (task.isSuccessful()) {
                                                    String idToken = task.getResult().getToken();

                                                    String userID = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("tokens");
                                                    String token_id = databaseReference.push().getKey();
                                                    PushToken token = new PushToken(userID, idToken);
                                                    databaseReference.child(token_id).setValue(token);
                                                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                                            .edit()
                                                            .putString("SAVED_TOKEN", "")
                                                            .apply();
                                                    mFirebaseAnalytics.logEvent("TokenSaved", null);
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void addDrawerItems() {
        // The drawer shows Constants.CATEGORIES. The click handler compares these strings,
        // including "All Sermons" and the two screen-opening entries, so renaming one changes its
        // behaviour.
        mAdapter = new ArrayAdapter<>(this, R.layout.navigation_item, Constants.CATEGORIES);
        mDrawerList.setAdapter(mAdapter);
    }

    private void setupDrawer() {

        // While the drawer is open the title reads "Menu". Closing it restores mActivityTitle,
        // which a topic tap may have changed just before.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                getSupportActionBar().setTitle("Menu");
                mFirebaseAnalytics.logEvent("SelectTopicOpen", null);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getSupportActionBar().setTitle(mActivityTitle);
                mFirebaseAnalytics.logEvent("SelectTopicClosed", null);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    /**
     * Shows the donation overlay: the content is dimmed to 0.35, the action bar hidden and the
     * overlay bounced into view. It also sets the close and donation button handlers.
     */
    private void bounceAnimation() {
        firstMessage.setVisibility(View.VISIBLE);
        layout.setAlpha(0.35f);
        actionBar.hide();
        bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounce.setAnimationListener(new Animation.AnimationListener(){
            @Override public void onAnimationStart(Animation a) { }
            @Override public void onAnimationRepeat(Animation a){ }
            @Override public void onAnimationEnd(Animation a){
                // Clearing at the end leaves the overlay in its final, unanimated state.
                firstMessage.clearAnimation();
            };
        });
        firstMessage.setAlpha(1.0f);
        firstMessage.startAnimation(bounce);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapMessageClose", null);
                firstMessage.setVisibility(View.GONE);
                firstMessage.animate().setDuration(300).alpha(0.0f).start();
                layout.animate().setDuration(600).alpha(1.0f).start();
                actionBar.show();
                catchClick.setVisibility(View.GONE);
            }
        });
        one5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An alpha of exactly 1.0 is the sign that setOnePrice loaded a price. The default
                // alpha, or the 0.5 set on disconnect, only shows a toast.
                if (one5.getAlpha() == 1.0f) {
                    mFirebaseAnalytics.logEvent("TapOne3Main", null);
                    donateOne(getString(R.string.onetime_pay));
                } else {
                    Toast.makeText(MainActivity.this, R.string.unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
        sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sub2.getAlpha() == 1.0f) {
                    mFirebaseAnalytics.logEvent("TapSub1Main", null);
                    donateSub(getString(R.string.subscription_pay));
                } else {
                    Toast.makeText(MainActivity.this, R.string.unavailable, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Formats milliseconds as m:ss with two-digit minutes, and prefixes hours only when nonzero:
     * 65,000 gives "01:05" and 3,725,000 gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Adding hours if any
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Looks up the subscription product and opens the purchase flow with the first product
     * returned and its first subscription offer token. The outcome arrives in
     * purchasesUpdatedListener.
     */
    void donateSub(String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
            .build();
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult,
                                                     List<ProductDetails> productDetailsList) {
                    Log.i("PRODUCTS: ", String.valueOf(productDetailsList.get(0)));
                    String offerToken = productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken();
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    // the first subscription offer of the product
                                    .setOfferToken(offerToken)
                                    .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
            }
        });
    }

    /**
     * Same as donateSub but for a one-time product, which needs no offer token.
     */
    void donateOne(String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
            .build();
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                public void onProductDetailsResponse(BillingResult billingResult,
                                                     List<ProductDetails> productDetailsList) {
                    Log.i("PRODUCTS: ", String.valueOf(productDetailsList.get(0)));
                    ImmutableList productDetailsParamsList =
                            ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetailsList.get(0))
                                    .build()
                            );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
            }
        });
    }

    /**
     * Play refunds purchases that are not acknowledged, so a purchased, unacknowledged
     * subscription is acknowledged here. The result goes to acknowledgePurchaseResponseListener.
     */
    void handlePurchaseSub(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Consumes a completed one-time purchase, which also acknowledges it and lets the same product
     * be bought again. Only an OK consume writes PAID_ONE and thanks the user.
     */
    void handlePurchaseOne(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mFirebaseAnalytics.logEvent("DonateOneDoneMain", null);
                    // Handle the success of the consume operation.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                                    .edit()
                                    .putBoolean("PAID_ONE", true)
                                    .apply();
                            Toast.makeText(MainActivity.this, "God Bless you!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Shows the formatted price of the first pricing phase of the first subscription offer on sub2
     * and sets its alpha to 1.0, which enables its click handler. An empty result leaves the
     * button unchanged.
     */
    private void setSubPrice(String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()))
                .build();

            billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    if (productDetailsList.size() > 0) {
                        Log.i("PRODUCTS: ", String.valueOf(productDetailsList.get(0)));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (productDetailsList.size() > 0) {
                                sub2.setAlpha(1.0f);
                                sub2.setText(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            }
                        }
                    });
                }
            }
        );
    }

    /**
     * Shows the one-time product's formatted price on one5 and sets its alpha to 1.0, which
     * enables the button. An empty result leaves it unchanged.
     */
    private void setOnePrice(String productId) {
        QueryProductDetailsParams queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build()))
                .build();

            billingClient.queryProductDetailsAsync(
            queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                     @NonNull List<ProductDetails> productDetailsList) {
                    if (productDetailsList.size() > 0) {
                        Log.i("PRODUCTS: ", String.valueOf(productDetailsList.get(0)));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (productDetailsList.size() > 0) {
                                one5.setAlpha(1.0f);
                                one5.setText(productDetailsList.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                        }
                    });
                }
            }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (infoAnimation != null) {
            infoAnimation.cancel();
        }
        if (bounce != null) {
            bounce.cancel();
        }
        // Stopping the queue drops any page request still waiting, so no callback runs after the
        // screen is gone.
        progress.setVisibility(View.GONE);
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Refreshes the resume banner each time the screen returns. It reads AUDIO_FILE as JSON, or a
     * default built from string resources with position "0", and maps it into AudioFile with Gson.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        final String audioJson = settings.getString("AUDIO_FILE",
                "{" +
                        "\"audioDuration\":" + "\"" + getString(R.string.audio_duration) + "\"," +
                        "\"audioDurationString\":" + "\"" + getString(R.string.audio_duration_string) + "\"," +
                        "\"audioId\":" + "\"0\"," +
                        "\"audioNext\":" + "\"1\"," +
                        "\"audioPosition\":" + "\"0\"," +
                        "\"audioPrev\":" + "\"" + getString(R.string.audio_prev) + "\"," +
                        "\"audioTitle\":" + "\"" + getString(R.string.audio_title) + "\"," +
                        "\"audioUrl\":" + "\"" + getString(R.string.audio_url) + "\"" +
                        "}");
        final AudioFile audioFile = new Gson().fromJson(audioJson, AudioFile.class);
        Log.i("JSONFILE2", "" + audioJson);
        // The position is taken as milliseconds: a saved "125000" shows as "02:05", and the
        // default "0" shows as "00:00".
        intro.setText("Continue and listen to " + audioFile.getAudioTitle() + " at " + milliSecondsToTimer(Long.parseLong(audioFile.getAudioPosition())));
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapAudioLatest", null);
                Intent intent = new Intent(MainActivity.this, AudioActivity.class);
                intent.putExtra(KEY_ID, audioFile.getAudioId());
                intent.putExtra("url", audioFile.getAudioUrl());
                intent.putExtra(KEY_TITLE, audioFile.getAudioTitle());
                intent.putExtra(KEY_DURATION, audioFile.audioDuration);
                intent.putExtra(KEY_PREV, audioFile.getAudioPrev());
                intent.putExtra(KEY_NEXT, audioFile.getAudioNext());
                intent.putExtra(KEY_DURATION_STRING, audioFile.getAudioDurationString());
                intent.putExtra("location", audioFile.getAudioPosition());
                startActivity(intent);
            }
        });
        // Get token for personalized notifications
        if (!settings.getString("SAVED_TOKEN", "").equals("")) {
            getToken();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sign in anonymously if no user is signed in.
        currentUser = mAuth.getCurrentUser();
        if(currentUser == null) {
            mAuth.signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                mFirebaseAnalytics.logEvent("FirebaseSignInSuccess", null);
                                // Sign in success, keep the signed-in user
                                currentUser = mAuth.getCurrentUser();
                            } else {
                                mFirebaseAnalytics.logEvent("FirebaseSignInFailed", null);
                            }
                        }
                    });
        }
    }
}
