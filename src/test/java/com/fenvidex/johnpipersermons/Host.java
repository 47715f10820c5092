/*
 * Gathers what the tests need from the host around the app. start() runs before each test to reset
 * singletons and static player state, and waitFor() and idle() drain the main looper while
 * background threads finish. runStartedService() turns a recorded service start into a running
 * AudioService, read() fetches a database node, and purchasesListener() digs the billing callback
 * out of an activity by reflection.
 */
package com.fenvidex.johnpipersermons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The host's part that Android does and Robolectric doesn't, and fresh stand-in state. */
final class Host {

    /**
     * Static so the catalogue server starts only once per JVM, while the rest of start() repeats
     * for every test.
     */
    private static boolean serverStarted;

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void start() throws Exception {
        if (!serverStarted) {
            catalogue.CatalogueServer.start(app().getString(R.string.bucketurl));
            serverStarted = true;
        }
        // Nulling these cached singletons makes the next getInstance() build new ones against the
        // FirebaseApp set up below, so no state carries over from an earlier test.
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(MyNotificationManager.class, "mInstance", null);
        AudioActivity.mPlayer = null;
        AudioActivity.wifiLock = null;
        FirebaseApp.clearInstancesForTest();
        // Running the init providers again re-creates the default FirebaseApp after
        // clearInstancesForTest and hands Picasso its context, as app startup would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenvidex.johnpipersermons.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenvidex.johnpipersermons.com.squareup.picasso");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds: Volley, AsyncTask and HTTP run on threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; the final idle lets callbacks that
        // arrived during the last sleep run before the check.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the app started last, with a player for the url it was given. */
    static ServiceController<AudioService> runStartedService() {
        // Takes the latest recorded start, so one must exist. The player for its url gets a
        // one-hour duration (3 600 000 ms) and no prepare delay, which keeps seeks such as ten
        // minutes in range.
        Intent started = shadowOf(app()).getNextStartedService();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(started.getStringExtra("url")),
                new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, started).create().startCommand(0, 1);
        idle();
        return service;
    }

    static Intent nextStartedActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Reads a database node once, as the app's own reads do. */
    static DataSnapshot read(String path) throws InterruptedException {
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // If the read is cancelled, the array stays empty and waitFor fails with "timed out".
        waitFor(() -> read[0] != null);
        return read[0];
    }

    /** The PurchasesUpdatedListener that an activity handed to its BillingClient. */
    static PurchasesUpdatedListener purchasesListener(Object activity) throws Exception {
        Field client = activity.getClass().getDeclaredField("billingClient");
        client.setAccessible(true);
        return find(client.get(activity), 4);
    }

    private static PurchasesUpdatedListener find(Object object, int depth) throws IllegalAccessException {
        if (object instanceof PurchasesUpdatedListener) {
            return (PurchasesUpdatedListener) object;
        }
        // Walks a class and its superclasses only while they belong to the billing library,
        // reading every field and recursing with one less depth. The listener may therefore sit up
        // to four references below the client; null and other objects give null.
        for (Class<?> type = object == null ? null : object.getClass(); depth > 0 && type != null
                && type.getName().startsWith("com.android.billingclient"); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                field.setAccessible(true);
                PurchasesUpdatedListener found = find(field.get(object), depth - 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
