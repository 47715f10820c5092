/*
 * Shows an about screen with donation buttons and sells one-time and subscription products through
 * the Play Billing library, logging each tap to Firebase Analytics. onCreate wires the buttons,
 * then getLocalPrices connects the billing client, and the two price queries fill the button
 * labels and keep the returned SkuDetails lists. A button tap stores the product id, product type
 * and matching lists in shared fields and calls purchase, which reaches initiatePurchase to launch
 * the billing flow for that product. Results come back through onPurchasesUpdated to
 * handlePurchase, which acknowledges purchased items, consumes one-time ones, stores PAID_SUB or
 * PAID_ONE in default shared preferences and finishes. Pressing close or back shows an about
 * dialog, and its close button ends the activity.
 */
package com.fenvidex.johnpipersermons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PurchasesUpdatedListener: every BillingClient built here registers this
 * activity, so the result of any launched billing flow arrives in onPurchasesUpdated.
 */
public class AboutActivityNew extends AppCompatActivity implements PurchasesUpdatedListener {

    int RC_SIGN_IN = 12345;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Six one-time and three subscription buttons; each is looked up in onCreate, takes its
     * localized price as its label when a price query succeeds, and gets the not_available text
     * when billing fails.
     */
    Button onetime10,onetime25, onetime50, onetime100, onetime250, onetime400;
    Button subscription5_99, subscription19_99, subscription39_99;
    /**
     * Kept as a field, unlike the other tapped views; tapping it buys the same subscription19_99
     * product as its button.
     */
    private ImageView faithful;
    /**
     * paymentId, type, mSkuList and skuList are set together by each purchase tap before purchase
     * runs; handlePurchase later reads type and skuList, so they always describe the most recent
     * tap.
     */
    String paymentId;

    /**
     * Replaced with a new instance whenever a caller finds it not ready; every instance enables
     * pending purchases and uses this activity as its purchases listener.
     */
    private BillingClient billingClient;
    List<String> skuList,skuListSubs,skuListInapp;
    private AcknowledgePurchaseResponseListener listener;
    private boolean billingCheck;
    /**
     * mSkuList points at whichever cached list the last tap chose; mSkuListSubs and mSkuListInapp
     * hold the SkuDetails from the price queries and stay unset until a query returns a non-empty
     * OK result.
     */
    private List<SkuDetails> mSkuList;
    private List<SkuDetails> mSkuListSubs;
    private List<SkuDetails> mSkuListInapp;
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar, so hiding it and
        // going full screen are wrapped; the exception is ignored and the layout still loads.
        try {
            getSupportActionBar().hide();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (NullPointerException e) {

        }

        setContentView(R.layout.activity_about_new);
        TextView aboutText = this.findViewById(R.id.aboutText5);
        // Link movement makes links inside these texts respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView aboutText2 = this.findViewById(R.id.aboutText2);
        aboutText2.setMovementMethod(LinkMovementMethod.getInstance());

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Button read_testimony = this.findViewById(R.id.testimony);
        Button read_testimony2 = this.findViewById(R.id.testimony2);
        faithful = this.findViewById(R.id.familyPhoto);

        Button close = this.findViewById(R.id.close);

        onetime10 = this.findViewById(R.id.onetime10);
        onetime25 = this.findViewById(R.id.onetime25);
        onetime50 = this.findViewById(R.id.onetime50);
        onetime100 = this.findViewById(R.id.onetime100);
        onetime250 = this.findViewById(R.id.onetime250);
        onetime400 = this.findViewById(R.id.onetime400);

        subscription5_99 = this.findViewById(R.id.subscription5_99);
        subscription19_99 = this.findViewById(R.id.subscription19_99);
        subscription39_99 = this.findViewById(R.id.subscription39_99);

        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The close button does not finish here; it opens the about dialog, and leaving
                // happens from the dialog's own button.
                mFirebaseAnalytics.logEvent("TapCloseAboutNew", null);

                showAlertAbout();

            }
        });

        // Every one-time button follows the same order: log the tap, set the product id, mark the
        // type INAPP, point mSkuList and skuList at the in-app lists, then call purchase. The
        // fields must be set before purchase, because initiatePurchase searches mSkuList and
        // handlePurchase later reads type and skuList.
        onetime10.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime10", null);

                paymentId = "onetime10";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);

            }
        });

        onetime25.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime25", null);

                paymentId = "onetime25";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);

            }
        });

        onetime50.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime50", null);

                paymentId = "onetime50";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);
            }
        });

        onetime100.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime100", null);

                paymentId = "onetime100";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);
            }
        });

        onetime250.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime250", null);

                paymentId = "onetime250";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);

            }
        });

        onetime400.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPayOnetime400", null);

                paymentId = "onetime400";
                type = BillingClient.SkuType.INAPP;
                mSkuList = mSkuListInapp;
                skuList = skuListInapp;
                purchase(paymentId);


            }
        });

        // Subscription buttons follow the same order with the SUBS type and the subscription
        // lists.
        subscription5_99.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapPaySubscription5_99", null);

                paymentId = "subscription5_99";
                type = BillingClient.SkuType.SUBS;
                mSkuList = mSkuListSubs;
                skuList = skuListSubs;
                purchase(paymentId);


            }
        });

        subscription19_99.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapPaySubscription19_99", null);

                paymentId = "subscription19_99";
                type = BillingClient.SkuType.SUBS;
                mSkuList = mSkuListSubs;
                skuList = skuListSubs;
                purchase(paymentId);


            }
        });

        // The photo tap sells the same subscription19_99 product as its button, under its own
        // analytics event name.
        faithful.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapPayFaithful", null);

                paymentId = "subscription19_99";
                type = BillingClient.SkuType.SUBS;
                mSkuList = mSkuListSubs;
                skuList = skuListSubs;
                purchase(paymentId);


            }
        });

        subscription39_99.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapPaySubscription39_99", null);

                paymentId = "subscription39_99";
                type = BillingClient.SkuType.SUBS;
                mSkuList = mSkuListSubs;
                skuList = skuListSubs;
                purchase(paymentId);
            }
        });

        // Both testimony buttons open AboutUsActivity; only the logged event name differs.
        read_testimony.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapTestimonyAboutNew", null);

                Intent testimony = new Intent(AboutActivityNew.this, AboutUsActivity.class);
                startActivity(testimony);

            }
        });

        read_testimony2.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logging the tap to the Firebase Analytics console
                mFirebaseAnalytics.logEvent("TapTestimony2AboutNew", null);

                Intent testimony = new Intent(AboutActivityNew.this, AboutUsActivity.class);
                startActivity(testimony);

            }
        });



        // This client is not connected yet, so the isReady check in getLocalPrices fails on this
        // first call and that method builds and connects a fresh client before querying prices.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

            // Get local prices
            getLocalPrices();


    }

    /**
     * Builds the about dialog from the about string resource; its CLOSE button logs an event,
     * cancels the dialog and finishes the activity, so this dialog is how the screen is left from
     * both the close button and back.
     */
    public void showAlertAbout() {
        AlertDialog aboutDialog;
        SpannableString about = new SpannableString(getResources().getString(R.string.about));
        // Lollipop and later get the Material alert theme; older versions use the default builder
        // with the same button, icon, message and title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aboutDialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                    .setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mFirebaseAnalytics.logEvent("TapCloseAboutNewAlert", null);

                            dialog.cancel();
                            AboutActivityNew.this.finish();

                        }
                    })
                    .setIcon( R.drawable.photo_profile_64)
                    .setMessage(about)
                    .setTitle(R.string.about_title)
                    .create();

        } else {
            aboutDialog = new AlertDialog.Builder(this)
                    .setNeutralButton("CLOSE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            mFirebaseAnalytics.logEvent("TapCloseAboutNewAlert", null);

                            dialog.cancel();
                            AboutActivityNew.this.finish();

                        }
                    })
                    .setIcon( R.drawable.photo_profile_64)
                    .setMessage(about)
                    .setTitle(R.string.about_title)
                    .create();

        }
        // The dialog's button and title views exist only once it is shown, so the colouring and
        // the link setup below must come after show().
        aboutDialog.show();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Button buttonPositive = aboutDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button buttonNeutral = aboutDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            // The title TextView is found by resolving the framework's alertTitle id name at run
            // time, then it is coloured white together with the positive and neutral buttons.
            TextView textView = aboutDialog.findViewById(aboutDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
            textView.setTextColor(Color.WHITE);
            buttonPositive.setTextColor(Color.WHITE);
            buttonNeutral.setTextColor(Color.WHITE);
        }

        // Link movement on the message view lets links in the about string be tapped.
        TextView textV = aboutDialog.findViewById(android.R.id.message);
        textV.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Back does not leave directly; it opens the about dialog, whose CLOSE button finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
            showAlertAbout();
    }

    /**
     * Loads prices for both product groups once the client is connected. When the client is ready
     * both queries start at once; otherwise a fresh client is built and the queries start from the
     * setup callback. A failed setup sets all nine buttons to the not_available text and shows a
     * single toast.
     */
    void getLocalPrices(){
        if(billingClient.isReady()){
            // Get the SKU price(s) from Google Play.
            getSkuPricesSubs();
            getSkuPricesInapp();

        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A new connection is started on the next request.
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // Get the SKU price(s) from Google Play.
                        getSkuPricesSubs();
                        getSkuPricesInapp();

                    } else {
                        onetime10.setText(R.string.not_available);
                        onetime25.setText(R.string.not_available);
                        onetime50.setText(R.string.not_available);
                        onetime100.setText(R.string.not_available);
                        onetime250.setText(R.string.not_available);
                        onetime400.setText(R.string.not_available);

                        subscription5_99.setText(R.string.not_available);
                        subscription19_99.setText(R.string.not_available);
                        subscription39_99.setText(R.string.not_available);
                        showToast("Sorry In-App payments not available!");

                    }
                }
            });
        }

    }

    /**
     * Entry point from the purchase buttons: it uses the current client if connected, otherwise
     * reconnects and calls initiatePurchase only after setup returns OK; a failed setup shows the
     * library's debug message in a toast. skuId is final so the anonymous callback can read it.
     */
    public void purchase(final String skuId){
        if(billingClient.isReady()){
            mFirebaseAnalytics.logEvent("PurchaseBillingClientisReady" + type, null);
            initiatePurchase(skuId);
        } else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A new connection is started on the next request.
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(skuId);

                    } else {
                        showToast("Error " + billingResult.getDebugMessage());

                    }
                }
            });

        }
    }

    /**
     * Finds the SkuDetails for skuId in mSkuList and launches the billing flow with it. It repeats
     * the readiness check and reconnect because the client may have dropped between purchase and
     * this call.
     */
    private void initiatePurchase(final String skuId) {
        if(billingClient.isReady()) {
            mFirebaseAnalytics.logEvent("PurchaseInitiateClient" + type, null);

                // For example, if mSkuList holds onetime10, onetime25 and onetime50 in that order
                // and skuId is onetime50, counter is 2 at the match, response becomes 2 and the
                // third entry is launched. An empty list launches nothing.
                if (!mSkuList.isEmpty()) {
                    int response = 0;
                    int counter = 0;
                    for (SkuDetails skuDetails : mSkuList) {
                        if (skuDetails.getSku().equals(skuId)) {
                            response = counter;
                        }
                        counter++;
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuList.get(response))
                            .build();
                    // The outcome is not read here; it arrives later in onPurchasesUpdated.
                    billingClient.launchBillingFlow(this, billingFlowParams);
                }

        }else {
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // A new connection is started on the next request.
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                            // Same lookup as the ready branch, run once the new connection is up;
                            // the launch passes AboutActivityNew.this because plain this here is
                            // the anonymous listener.
                            if (!mSkuList.isEmpty()) {
                                int response = 0;
                                int counter = 0;
                                for (SkuDetails skuDetails : mSkuList) {
                                    if (skuDetails.getSku().equals(skuId)) {
                                        response = counter;
                                    }
                                    counter++;
                                }
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(mSkuList.get(response))
                                        .build();
                                billingClient.launchBillingFlow(AboutActivityNew.this, billingFlowParams);
                            }

                    } else {
                        showToast("Error " + billingResult.getDebugMessage());

                    }
                }
            });

        }
    }

    /**
     * Queries prices of the six one-time products; the callback runs later, so button labels and
     * mSkuListInapp change only once Play answers.
     */
    void getSkuPricesInapp() {

        // Create Inapp Purchase product ID list
        skuListInapp = new ArrayList<>();
        skuListInapp.add("onetime10");
        skuListInapp.add("onetime25");
        skuListInapp.add("onetime50");
        skuListInapp.add("onetime100");
        skuListInapp.add("onetime250");
        skuListInapp.add("onetime400");


        // Query the Inapp Purchases
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuListInapp).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsListInapp) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Process the result.
                            mFirebaseAnalytics.logEvent("PurchaseBillingResponseOK" + type, null);

                            // Only a non-empty OK result replaces mSkuListInapp; each returned
                            // entry's formatted price becomes its button's label and that button
                            // is enabled at full opacity. Products absent from the result leave
                            // their buttons as they were.
                            if (!skuDetailsListInapp.isEmpty()) {
                                mSkuListInapp = skuDetailsListInapp;
                                for (SkuDetails skuDetails : skuDetailsListInapp) {
                                    if (skuDetails.getSku().equals("onetime10")) {
                                        onetime10.setText("" + skuDetails.getPrice());
                                        onetime10.setEnabled(true);
                                        onetime10.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("onetime25")) {
                                        onetime25.setText("" + skuDetails.getPrice());
                                        onetime25.setEnabled(true);
                                        onetime25.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("onetime50")) {
                                        onetime50.setText("" + skuDetails.getPrice());
                                        onetime50.setEnabled(true);
                                        onetime50.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("onetime100")) {
                                        onetime100.setText("" + skuDetails.getPrice());
                                        onetime100.setEnabled(true);
                                        onetime100.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("onetime250")) {
                                        onetime250.setText("" + skuDetails.getPrice());
                                        onetime250.setEnabled(true);
                                        onetime250.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("onetime400")) {
                                        onetime400.setText("" + skuDetails.getPrice());
                                        onetime400.setEnabled(true);
                                        onetime400.setAlpha(1);
                                    }

                                }

                            }else {
                                // An OK answer with no products shows the response code and the
                                // empty list in a toast and leaves mSkuListInapp unchanged.
                                showToast("Purchase item not found: " + billingResult.getResponseCode() + " : " + skuDetailsListInapp);
                            }

                        } else {
                            // A non-OK answer marks only the six one-time buttons unavailable; the
                            // subscription buttons depend on their own query.
                            mFirebaseAnalytics.logEvent("PurchaseBillingNotAvailable" + type, null);
                            onetime10.setText(R.string.not_available);
                            onetime25.setText(R.string.not_available);
                            onetime50.setText(R.string.not_available);
                            onetime100.setText(R.string.not_available);
                            onetime250.setText(R.string.not_available);
                            onetime400.setText(R.string.not_available);
                            showToast("Sorry In-App payments not available!");

                        }
                    }
                });

    }

    /**
     * Same pattern as getSkuPricesInapp, for the three subscription products and mSkuListSubs.
     */
    void getSkuPricesSubs() {

        // Create subscription product ID list
        skuListSubs = new ArrayList<>();
        skuListSubs.add("subscription5_99");
        skuListSubs.add("subscription19_99");
        skuListSubs.add("subscription39_99");

        // Query the Subscriptions
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuListSubs).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsListSubs) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Process the result.
                            mFirebaseAnalytics.logEvent("PurchaseBillingResponseOK" + type, null);

                            // A non-empty OK result replaces mSkuListSubs and labels, enables and
                            // fully shows each subscription button whose product it contains.
                            if (!skuDetailsListSubs.isEmpty()) {
                                mSkuListSubs = skuDetailsListSubs;
                                for (SkuDetails skuDetails : skuDetailsListSubs) {
                                    if (skuDetails.getSku().equals("subscription5_99")) {
                                        subscription5_99.setText("" + skuDetails.getPrice());
                                        subscription5_99.setEnabled(true);
                                        subscription5_99.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("subscription19_99")) {
                                        subscription19_99.setText("" + skuDetails.getPrice());
                                        subscription19_99.setEnabled(true);
                                        subscription19_99.setAlpha(1);
                                    }
                                    if (skuDetails.getSku().equals("subscription39_99")) {
                                        subscription39_99.setText("" + skuDetails.getPrice());
                                        subscription39_99.setEnabled(true);
                                        subscription39_99.setAlpha(1);
                                    }

                                }

                            }else {
                                showToast("Purchase item not found: " + billingResult.getResponseCode() + " : " + skuDetailsListSubs);
                            }

                        } else {
                            // A non-OK answer marks only the three subscription buttons
                            // unavailable.
                            mFirebaseAnalytics.logEvent("PurchaseBillingNotAvailable" + type, null);
                            subscription5_99.setText(R.string.not_available);
                            subscription19_99.setText(R.string.not_available);
                            subscription39_99.setText(R.string.not_available);
                            showToast("Sorry In-App payments not available!");

                        }
                    }
                });

    }

    /**
     * Matches a purchase against skuList, the list chosen by the last tapped button, and acts on
     * its state. For a PURCHASED item it builds an acknowledgement listener and sends the
     * acknowledgement only when the purchase is not yet acknowledged; the flag writes, the consume
     * and finish all happen inside that listener. PENDING and UNSPECIFIED_STATE only show toasts.
     */
    void handlePurchase(final Purchase purchase) {
        for(final String sku: skuList){
            if (purchase.getProducts().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // sku is final so the listener can name it in the logged event; the listener field
                // is overwritten for each matching product.
                listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mFirebaseAnalytics.logEvent("PurchaseAcknowledged" + sku, null);
                            showToast("God Bless you!");


                            // The branch follows the type field set by the last tap, not anything
                            // read from the purchase itself.
                            if(type.equals(BillingClient.SkuType.SUBS)){
                                // Mark the user as a subscriber.

                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AboutActivityNew.this);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // apply writes the flag in the background; PAID_SUB stays true in
                                // default shared preferences, and finish closes the screen right
                                // after.
                                editor.putBoolean("PAID_SUB", true).apply();
                                finish();

                            } else {
                                // Consume the one-time purchase and mark the user as paid.

                                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                // Consuming a one-time product lets the same product be bought
                                // again; PAID_ONE is written only when the consume returns OK.
                                ConsumeResponseListener listener = new ConsumeResponseListener() {
                                    @Override
                                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AboutActivityNew.this);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("PAID_ONE", true).apply();

                                        }
                                    }
                                };
                                // if purchase is acknowledged only then we consume.
                                billingClient.consumeAsync(consumeParams, listener);
                                // finish runs right after consumeAsync is issued, without waiting
                                // for its result.
                                finish();
                            }
                        }
                    }
                };

                if(!purchase.isAcknowledged()){
                    // This purchase is not acknowledged. Go ahead and acknowledge it.
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                }

            } else if (purchase.getProducts().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending purchases reach here because each client enables them; nothing is
                // acknowledged in this state, only a toast is shown.
                showToast("Purchase is Pending. Please wait or complete transaction if needed.");

            } else if (purchase.getProducts().contains(sku) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                showToast("Purchase Status Unknown");

            }
        }

    }

    /**
     * Receives results of every launched flow. OK with a non-null list passes each purchase to
     * handlePurchase; USER_CANCELED shows a cancel toast; any other case, including OK with a null
     * list, shows the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            showToast("Purchase Canceled");
        } else {
            showToast("Something went wrong! Purchase not completed! " + billingResult.getDebugMessage());
        }
    }

    /**
     * Shows a long toast centred on screen, enlarging its text to 18 by taking the first child of
     * the toast's view as a TextView.
     */
    private void showToast(String message){
        Toast myToast = Toast.makeText(this, message,
                Toast.LENGTH_LONG);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        TextView v = (TextView) ((ViewGroup) myToast.getView()).getChildAt(0);
        v.setTextSize(18);
        myToast.show();
    }

    /**
     * Ends the connection of whichever client is current when the activity goes away; the null
     * check covers a destroy before any client was built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(billingClient != null){
            billingClient.endConnection();

        }

    }

}
