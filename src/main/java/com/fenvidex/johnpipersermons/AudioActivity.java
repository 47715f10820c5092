/*
 * Drives sermon playback: the activity builds or resets the static MediaPlayer, passes the
 * sermon's URL, title, duration and position to AudioService, and handles the service's broadcasts
 * (prepared, pause, prev, next) to update the controls. The current sermon is a single AudioFile.
 * It is stored as JSON in default preferences every second while playing, on pause and before
 * sharing, so a later launch without extras picks it up again. Prev and next fetch one catalogue
 * row by offset from a Volley endpoint and replace that AudioFile before replaying it. Downloads
 * depend on paid flags written by the Play Billing purchase handler. Notes are written to and
 * listed from Realtime Database paths keyed by user and sermon id.
 */
package com.fenvidex.johnpipersermons;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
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
import com.fenvidex.johnpipersermons.databinding.ActivityAudioBinding;
import com.fenvidex.johnpipersermons.databinding.NotePromptBinding;
import com.firebase.ui.database.FirebaseListAdapter;
import com.firebase.ui.database.FirebaseListOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

/**
 * The player: plays one sermon through AudioService, with pause, seek, prev/next, share, download
 * and the notes on the sermon.
 */
public class AudioActivity extends AppCompatActivity {

    /**
     * Static so a single player is shared with AudioService and survives this screen being
     * recreated; onCreate checks whether it is still playing before deciding to restart playback.
     */
    public static MediaPlayer mPlayer;
    /**
     * Shared with AudioService; in this class it is only checked and released, never acquired.
     */
    public static WifiManager.WifiLock wifiLock;
    /**
     * Action of the broadcast that ends the loading dialog; the filter and the receiver both use
     * this constant, so they must keep matching.
     */
    private static final String END_PROGRESSBAR = "endprogress";
    /**
     * Step for rewind and forward, in player milliseconds; skip clamps a rewind at zero.
     */
    private static final int SKIP_TIME = 30000;

    private ActivityAudioBinding binding;
    private FirebaseAnalytics mFirebaseAnalytics;
    private BillingClient billingClient;
    private ProgressDialog pDialog;
    private FirebaseListAdapter<YourNote> yourAdapter;
    private FirebaseListAdapter<YourNote> publicAdapter;
    /**
     * Main-looper handler so updateTime can touch views; onDestroy removes its callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by loadAudio and stopped in onDestroy.
     */
    private RequestQueue queue;
    private String bucket;
    private String bucketurl;
    /**
     * The sermon on screen; prev/next, share, download and notes all read it, and loadAudio
     * replaces it whole.
     */
    private AudioFile audio;

    // Follows the position each second and keeps it for "continue later".
    private final Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Only while playing: a paused player keeps the position saved by pauseAudio, and the
            // seek bar stays where it was.
            if (mPlayer != null && mPlayer.isPlaying()) {
                // Max is set on every tick so it follows a newly loaded sermon without a separate
                // hook.
                binding.seekBar.setMax(mPlayer.getDuration());
                binding.seekBar.setProgress(mPlayer.getCurrentPosition());
                binding.starttime.setText(timer(mPlayer.getCurrentPosition()));
                saveAudio();
            }
            // Reposts itself whatever the player state, so the loop runs once a second for the
            // life of the activity until onDestroy removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    // The service's "player prepared" and the notification's buttons.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sent once the player is prepared: the dialog opened by playAudio closes and the
            // button switches to pause.
            if (END_PROGRESSBAR.equals(action)) {
                pDialog.dismiss();
                binding.pauseButton.setImageResource(R.drawable.ic_action_pause);
            } else if ("pauseaudio".equals(action)) {
                pauseAudio();
            } else if ("prevaudio".equals(action)) {
                // Prev and next from the notification take the same route as the on-screen
                // buttons, without the analytics event.
                loadAudio(audio.getAudioPrev());
            } else if ("nextaudio".equals(action)) {
                loadAudio(audio.getAudioNext());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is inflated before the receiver and updateTime can run, since both write to
        // its views.
        binding = ActivityAudioBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Both resource values go into every catalogue request that loadAudio builds.
        bucket = getString(R.string.bucket);
        bucketurl = getString(R.string.bucketurl);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading. Please wait...");

        IntentFilter filter = new IntentFilter(END_PROGRESSBAR);
        filter.addAction("pauseaudio");
        filter.addAction("prevaudio");
        filter.addAction("nextaudio");
        // Registered before playback starts so the prepared broadcast for the first sermon is not
        // missed; every action tested in the receiver must be listed here.
        registerReceiver(receiver, filter);

        Intent intent = getIntent();
        // A url extra means the caller chose a sermon, so all of its fields come from the intent
        // and playback starts from the location extra.
        if (intent.getStringExtra("url") != null) {
            audio = new AudioFile(intent.getStringExtra("id"), intent.getStringExtra("title"),
                    intent.getStringExtra("url"), intent.getStringExtra("duration"),
                    intent.getStringExtra("prev"), intent.getStringExtra("next"),
                    intent.getStringExtra("durationstring"), intent.getStringExtra("location"));
            playAudio();
        } else {
            // Opened from a notification: the saved sermon, left playing if it plays.
            String audioJson = PreferenceManager.getDefaultSharedPreferences(this).getString("AUDIO_FILE", null);
            // With nothing saved, a fallback sermon is built from string resources with a last
            // argument of 0.
            audio = audioJson != null ? new Gson().fromJson(audioJson, AudioFile.class)
                    : new AudioFile("1", getString(R.string.audio_title), getString(R.string.audio_url),
                    getString(R.string.audio_duration), getString(R.string.audio_prev), "1",
                    getString(R.string.audio_duration_string), "0");
            // Already playing means the service holds this sermon: only the views and note lists
            // are refreshed, so playback is not restarted.
            if (mPlayer != null && mPlayer.isPlaying()) {
                showAudio();
                loadNotes();
            } else {
                playAudio();
            }
        }
        // Started once here; after that the runnable keeps itself going.
        mHandler.post(updateTime);

        binding.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseAudio();
            }
        });
        binding.rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(-SKIP_TIME);
            }
        });
        binding.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip(SKIP_TIME);
            }
        });
        binding.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapPrevAudio", null);
                loadAudio(audio.getAudioPrev());
            }
        });
        binding.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapNextAudio", null);
                loadAudio(audio.getAudioNext());
            }
        });
        binding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser leaves out the updates that updateTime makes itself, which would
                // otherwise seek the player to its own position every second.
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo(progress);
                    binding.starttime.setText(timer(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        binding.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapShareAudio", null);
                // Saved first so the shared position is the live one; while paused it is the one
                // stored at pause.
                saveAudio();
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, audio.getAudioTitle());
                share.putExtra(Intent.EXTRA_TEXT, "Listen to " + audio.getAudioTitle() + " at "
                        + timer(Long.parseLong(audio.getAudioPosition())) + " by " + getString(R.string.app_artist));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
        binding.apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapAudioApps", null);
                startActivity(new Intent(AudioActivity.this, PromoActivity.class));
            }
        });
        binding.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapAudioInfo", null);
                startActivity(new Intent(AudioActivity.this, AboutActivityNew.class));
            }
        });
        binding.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapAudioNote", null);
                showNotePrompt();
            }
        });
        // Billing and the download buttons are set up only after playback has been started.
        setupDownload();
    }

    /**
     * Fills the title and times from audio alone, without touching the player, so it serves both a
     * fresh start and reattaching to playback already running.
     */
    private void showAudio() {
        binding.titletext.setText(audio.getAudioTitle());
        binding.endtime.setText(audio.getAudioDuration());
        binding.starttime.setText(timer(Long.parseLong(audio.getAudioPosition())));
    }

    /** Plays the current sermon from its position, on the player that AudioService streams into. */
    private void playAudio() {
        // Created only once; the completion listener added here moves to the next sermon when a
        // track ends.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Autoplay is read when the track ends, so changing it mid-sermon takes effect
                    // at that point.
                    if (binding.autoPlay.isChecked()) {
                        loadAudio(audio.getAudioNext());
                    }
                }
            });
        } else {
            // Another sermon: the running service takes the reset player again and makes a new
            // wifi lock, so the old one is let go here.
            mPlayer.reset();
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
        showAudio();
        // Stays up until the service broadcasts END_PROGRESSBAR.
        pDialog.show();
        Intent service = new Intent(this, AudioService.class);
        service.putExtra("url", audio.getAudioUrl());
        service.putExtra("title", audio.getAudioTitle());
        service.putExtra("duration", audio.getAudioDuration());
        // The stored position is sent so playback resumes where it stopped; sermons loaded by
        // loadAudio always carry position 0.
        service.putExtra("location", audio.getAudioPosition());
        startService(service);
        // Stores the new sermon at once so a launch from the notification finds it, then points
        // both note lists at it.
        saveAudio();
        loadNotes();
    }

    private void pauseAudio() {
        if (mPlayer == null) {
            return;
        }
        // Toggles play and pause; the position is saved before pausing, because saveAudio ignores
        // a player that is not playing.
        if (mPlayer.isPlaying()) {
            saveAudio();
            mPlayer.pause();
            binding.pauseButton.setImageResource(R.drawable.ic_action_play);
        } else {
            mPlayer.start();
            binding.pauseButton.setImageResource(R.drawable.ic_action_pause);
        }
    }

    private void skip(int milliseconds) {
        if (mPlayer != null) {
            // Clamped at zero: at 12000 ms a rewind of 30000 seeks to 0, not -18000; the forward
            // end is left to the player.
            mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + milliseconds));
        }
    }

    /** Loads the sermon at this offset of the whole catalogue and plays it. */
    private void loadAudio(String offset) {
        // limit=1 asks for the single row at this offset of the bucket.
        String fullUrl = bucketurl + "?limit=1&bucket=" + bucket + "&offset=" + offset + "&filter=";
        // One queue serves every sermon of this screen, and stops with it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        queue.add(new JsonObjectRequest(Request.Method.GET, fullUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The data array must have a first entry; an empty array throws
                            // JSONException and ends in the toast below.
                            JSONObject d = response.getJSONArray("data").getJSONObject(0);
                            int totalRows = response.getInt("total_rows");
                            String dID = d.getString("id");
                            // Prev and next offsets are id-2 and id, wrapping around: id 5 of 10
                            // rows gives prev 3 and next 5, id 1 gives prev 9, and id 10 gives
                            // next 0.
                            int dPrev = Integer.parseInt(dID) - 1 - 1;
                            if (dPrev < 0) {
                                dPrev = totalRows - 1;
                            }
                            int dNext = Integer.parseInt(dID) + 1 - 1;
                            if (dNext > (totalRows - 1)) {
                                dNext = 0;
                            }
                            // The url joins the response's base url to the row's filename. The
                            // shown duration drops leading zeros while the seventh argument keeps
                            // the raw value: 00:45:30 becomes 45:30, 01:02:03 becomes 1:02:03 and
                            // 00:05:10 becomes 5:10.
                            audio = new AudioFile(dID, d.getString("title"), response.getString("url") + d.getString("filename"),
                                    d.getString("duration").replaceAll("^0(?:0:0?)?", ""), "" + dPrev, "" + dNext,
                                    d.getString("duration"), "0");
                            // playAudio resets the shared player and restarts the service with
                            // this sermon from the start.
                            playAudio();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(AudioActivity.this, "This sermon could not be loaded.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures only show a toast; the current sermon keeps playing.
                Toast.makeText(getApplicationContext(),
                        "Something is wrong. Please check your Internet connection and try again!", Toast.LENGTH_LONG).show();
            }
        }));
    }

    /** Keeps the sermon and, while it plays, its position under AUDIO_FILE. */
    private void saveAudio() {
        // The position is refreshed only while playing; otherwise the last stored one is kept,
        // which for a paused sermon is the one taken at pause.
        if (mPlayer != null && mPlayer.isPlaying()) {
            audio.setAudioPosition("" + mPlayer.getCurrentPosition());
        }
        // The whole AudioFile is stored as JSON; onCreate reads this key back when it starts
        // without a url extra.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("AUDIO_FILE", new Gson().toJson(audio)).apply();
    }

    private String timer(long milliseconds) {
        // Uses the same formatting as the notification, through its manager's singleton.
        return MyNotificationManager.getInstance(getApplicationContext()).milliSecondsToTimer(milliseconds);
    }

    /**** Download: at once for those who gave, after the donation message for the others ****/
    private void setupDownload() {
        binding.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapDownload", null);
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AudioActivity.this);
                // Either flag, written by handlePurchase, skips the donation message from then on.
                if (sharedPref.getBoolean("PAID_SUB", false) || sharedPref.getBoolean("PAID_ONE", false)) {
                    downloadAudio();
                } else {
                    binding.downloadMessage.setVisibility(View.VISIBLE);
                    // catchClick is shown and hidden together with the message;
                    // hideDownloadMessage clears both.
                    binding.catchClick.setVisibility(View.VISIBLE);
                }
            }
        });
        binding.dclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDownloadMessage();
            }
        });
        binding.dnothanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirebaseAnalytics.logEvent("TapDownloadNoThanks", null);
                hideDownloadMessage();
                // Declining still downloads the file.
                downloadAudio();
            }
        });
        binding.done3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Product ids come from string resources; the one-time id is bought as INAPP and
                // the subscription id as SUBS.
                donate(binding.done3, getString(R.string.onetime_pay), BillingClient.ProductType.INAPP);
            }
        });
        binding.dsub1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donate(binding.dsub1, getString(R.string.subscription_pay), BillingClient.ProductType.SUBS);
            }
        });

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // Only completed purchases are handled; a purchase in any other state, such as
                // pending, is skipped here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase);
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(AudioActivity.this, "Payment Canceled by you!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AudioActivity.this, "Error! Payment Canceled.", Toast.LENGTH_SHORT).show();
                }
            }
        };
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases().build();
        // Prices are fetched only once the connection is ready; donate uses the alpha that
        // setPrice sets to tell whether a price has loaded.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setPrice(binding.done3, getString(R.string.onetime_pay), BillingClient.ProductType.INAPP);
                    setPrice(binding.dsub1, getString(R.string.subscription_pay), BillingClient.ProductType.SUBS);
                } else {
                    // A failed setup reuses the disconnect path so both buttons read unavailable.
                    onBillingServiceDisconnected();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Posted to the UI thread because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.done3.setText(R.string.unavailable);
                        binding.dsub1.setText(R.string.unavailable);
                    }
                });
            }
        });
    }

    private void hideDownloadMessage() {
        binding.downloadMessage.setVisibility(View.GONE);
        binding.catchClick.setVisibility(View.GONE);
    }

    private void downloadAudio() {
        // The streaming URL of the current sermon is handed to the system DownloadManager, which
        // shows a notification while the file downloads and after it completes.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audio.getAudioUrl()));
        request.setTitle(audio.getAudioTitle());
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(this, "Downloading " + audio.getAudioTitle(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Queries a single product of the given type; both callers read the answer from index 0 of the
     * list.
     */
    private void queryProduct(String productId, String productType, ProductDetailsResponseListener listener) {
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(ImmutableList.of(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()))
                .build(), listener);
    }

    /** Shows the product's price on the button; alpha 1.0 marks the price as loaded. */
    private void setPrice(final Button button, String productId, final String productType) {
        queryProduct(productId, productType, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull final List<ProductDetails> productDetailsList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list leaves the button's text and alpha untouched, so its price
                        // is not marked as loaded.
                        if (productDetailsList.size() > 0) {
                            ProductDetails details = productDetailsList.get(0);
                            button.setAlpha(1.0f);
                            // A subscription shows the first pricing phase of its first offer; a
                            // one-time product shows its single price.
                            button.setText(productType.equals(BillingClient.ProductType.SUBS)
                                    ? details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()
                                    : details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        }
                    }
                });
            }
        });
    }

    private void donate(Button button, String productId, final String productType) {
        // Only a button whose price setPrice has loaded carries alpha 1.0; any other one just
        // shows a toast saying unavailable.
        if (button.getAlpha() != 1.0f) {
            Toast.makeText(this, R.string.unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        mFirebaseAnalytics.logEvent("TapDonateDownload", null);
        queryProduct(productId, productType, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                // The product is queried again here rather than kept from setPrice, so each
                // purchase flow uses fresh details.
                BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0));
                if (productType.equals(BillingClient.ProductType.SUBS)) {
                    // the first subscription offer of the product
                    params.setOfferToken(productDetailsList.get(0).getSubscriptionOfferDetails().get(0).getOfferToken());
                }
                // The outcome of the flow arrives through purchasesUpdatedListener, not here.
                billingClient.launchBillingFlow(AudioActivity.this, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(ImmutableList.of(params.build()))
                        .build());
            }
        });
    }

    /** A subscription is acknowledged, a one-time gift consumed; either marks the user paid. */
    private void handlePurchase(Purchase purchase) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // A product id containing "sub" sends the purchase down the subscription path, so product
        // ids must keep that naming.
        if (purchase.getProducts().get(0).contains("sub")) {
            // Acknowledged only once; for a purchase already acknowledged, the flag is simply set
            // again.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        mFirebaseAnalytics.logEvent("DonateSubDoneDownload", null);
                    }
                });
            }
            // The flag is written without waiting for the acknowledgement result.
            editor.putBoolean("PAID_SUB", true).apply();
        } else {
            // Consuming allows the same one-time gift to be bought again.
            billingClient.consumeAsync(ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    mFirebaseAnalytics.logEvent("DonateOneDoneDownload", null);
                }
            });
            editor.putBoolean("PAID_ONE", true).apply();
        }
        // Both paths end by closing the message and starting the download the user asked for.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDownloadMessage();
                Toast.makeText(AudioActivity.this, "God Bless you!", Toast.LENGTH_SHORT).show();
                downloadAudio();
            }
        });
    }

    /**** Notes: the user's own on this sermon and the public ones ****/
    private void showNotePrompt() {
        final NotePromptBinding prompt = NotePromptBinding.inflate(getLayoutInflater());
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(prompt.getRoot()).create();
        // The dialog is headed with the title of the sermon the note will belong to.
        prompt.noteView.setText(audio.getAudioTitle());
        prompt.privatepublic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                prompt.notVisible.setVisibility(checkedId == R.id.priv ? View.VISIBLE : View.GONE);
            }
        });
        prompt.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        prompt.OKbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = prompt.editNote.getText().toString().trim();
                // Notes that are empty or only whitespace are refused, and the dialog stays open.
                if (text.isEmpty()) {
                    Toast.makeText(AudioActivity.this, "Please write your note first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Whether the note is private is read from the radio button at the moment OK is
                // pressed.
                saveNote(text, prompt.priv.isChecked());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void saveNote(final String text, final boolean priv) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // No user yet: sign in anonymously and call saveNote again, which then finds a user.
        // loadNotes follows because the own-notes list is built only when a user exists. A failed
        // sign-in saves nothing.
        if (currentUser == null) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                saveNote(text, priv);
                                loadNotes();
                            }
                        }
                    });
            return;
        }
        String uid = currentUser.getUid();
        DatabaseReference userNotes = FirebaseDatabase.getInstance().getReference("notes/" + uid + "/all");
        // The same push key is used for both copies, so the user's entry and the public entry
        // share a key.
        String noteKey = userNotes.push().getKey();
        // ServerValue.TIMESTAMP is replaced with the server's time on write; noteAdapter later
        // shows it as a relative time.
        YourNote yourNote = new YourNote(audio.getAudioId(), text, priv, uid, false, 0, audio.getAudioTitle(), ServerValue.TIMESTAMP);
        userNotes.child(noteKey).setValue(yourNote);
        // Public notes are also written under the sermon's public node, which loadNotes lists for
        // everyone.
        if (!priv) {
            FirebaseDatabase.getInstance().getReference("notes/public/" + audio.getAudioId()).child(noteKey).setValue(yourNote);
        }
        mFirebaseAnalytics.logEvent("NoteSaved", null);
        Toast.makeText(this, "Your note is saved.", Toast.LENGTH_SHORT).show();
    }

    /** Both lists follow the current sermon. */
    private void loadNotes() {
        // Old adapters stop listening before they are replaced, so queries for a previous sermon
        // stop updating the lists.
        if (yourAdapter != null) {
            yourAdapter.stopListening();
        }
        if (publicAdapter != null) {
            publicAdapter.stopListening();
        }
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user the own-notes list is not rebuilt; saveNote calls loadNotes again after
        // an anonymous sign-in.
        if (currentUser != null) {
            yourAdapter = noteAdapter(FirebaseDatabase.getInstance().getReference("notes/" + currentUser.getUid() + "/all")
                    .orderByChild("audioId").equalTo(audio.getAudioId()), binding.yourList, binding.yourListText);
        }
        // Public notes are limited to those whose hidden field is false.
        publicAdapter = noteAdapter(FirebaseDatabase.getInstance().getReference("notes/public/" + audio.getAudioId())
                .orderByChild("hidden").equalTo(false), binding.publicList, binding.publicListText);
    }

    /**
     * Builds, attaches and starts one list adapter; the caller keeps the returned adapter so it
     * can stop it later.
     */
    private FirebaseListAdapter<YourNote> noteAdapter(Query query, ListView list, final TextView emptyText) {
        FirebaseListOptions<YourNote> options = new FirebaseListOptions.Builder<YourNote>()
                .setQuery(query, YourNote.class)
                .setLayout(R.layout.note_item_user)
                .build();
        FirebaseListAdapter<YourNote> adapter = new FirebaseListAdapter<YourNote>(options) {
            @Override
            protected void populateView(View v, YourNote model, int position) {
                // The stored timestamp comes back as a number; its string form is parsed to
                // milliseconds and shown relative to now by PrettyTime.
                String timestampago = new PrettyTime().format(new Date(Long.valueOf(model.timestamp.toString())));
                ((TextView) v.findViewById(R.id.note_time)).setText(timestampago);
                ((TextView) v.findViewById(R.id.note_private)).setText(" (" + (model.priv ? "private" : "public") + ")");
                ((TextView) v.findViewById(R.id.note_text)).setText(model.note + "");
                ((TextView) v.findViewById(R.id.note_title)).setText(model.audioTitle);
            }

            @Override
            public void onDataChanged() {
                emptyText.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
                // Whichever list reports first hides the shared progress indicator.
                binding.publicListProgress.setVisibility(View.GONE);
            }
        };
        list.setAdapter(adapter);
        // Listening starts here and is stopped by loadNotes or onDestroy.
        adapter.startListening();
        return adapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the position when the screen leaves the foreground; playback itself is not paused.
        saveAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is neither paused nor released here, so playback continues through the
        // service and the static player.
        unregisterReceiver(receiver);
        // Removing the callback ends the one-second loop so it stops writing to this screen's
        // views.
        mHandler.removeCallbacks(updateTime);
        pDialog.dismiss();
        if (yourAdapter != null) {
            yourAdapter.stopListening();
        }
        publicAdapter.stopListening();
        billingClient.endConnection();
        if (queue != null) {
            queue.stop();
        }
    }
}
