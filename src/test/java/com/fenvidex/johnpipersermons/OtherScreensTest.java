/*
 * Robolectric tests for three parts of the app: the promo list of other apps, the about screen,
 * and the notification raised by a push message. Each test begins with Host.start() in setUp and
 * checks the intents the app starts by reading them back through Host.nextStartedActivity() right
 * after the click that should start them. Activities are built with
 * Robolectric.buildActivity(...).setup(), and Robolectric only records an intent passed to
 * startActivity without launching it, so a follow-on screen is built by hand where the test needs
 * its start-up to run. The ToastWithView shadow applies to the whole class, so any toast the app
 * makes carries a TextView.
 */
package com.fenvidex.johnpipersermons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow listed here replaces Toast.makeText for every test in the class, not just for one
 * method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtherScreensTest.ToastWithView.class)
public class OtherScreensTest {

    /** Android gives an app that targets API 29 a toast with a text view; Robolectric gives none. */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The base shadow builds the toast. The layout added below gives it a view whose only
            // child is a TextView holding the same text, so code that calls getView() on the toast
            // finds a view instead of null.
            Toast toast = ShadowToast.makeText(context, text, duration);
            LinearLayout layout = new LinearLayout(context);
            TextView view = new TextView(context);
            view.setText(text);
            layout.addView(view);
            toast.setView(layout);
            return toast;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test method, so every test starts with this call made.
        Host.start();
    }

    @Test
    public void promoListsTheStoredAppsAndARowOpensItsStorePage() throws Exception {
        // setup() takes the activity through create, start and resume before returning it.
        PromoActivity promo = Robolectric.buildActivity(PromoActivity.class).setup().get();
        ListView apps = promo.findViewById(R.id.appList);
        // The adapter may still be unset when setup() returns, so the test waits for it before
        // counting rows.
        Host.waitFor(() -> apps.getAdapter() != null);
        assertEquals(3, apps.getAdapter().getCount());
        // Gives the list a size before rows are built against it as parent.
        apps.layout(0, 0, 480, 2000);
        // Position 1 is the second app. Passing null as the old view makes the adapter build a new
        // row instead of reusing one.
        TextView title = apps.getAdapter().getView(1, null, apps).findViewById(R.id.title);
        assertEquals("Hymn Book", title.getText().toString());

        // A fresh, detached row is clicked. performClick() fires only that view's own click
        // listener, so the test passes only if the adapter attaches the store-opening listener to
        // each row and does not rely on the ListView's item-click callback.
        apps.getAdapter().getView(1, null, apps).performClick();
        Intent store = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is addressed by a market: URI carrying the chosen app's package id.
        assertEquals("market://details?id=com.example.hymnbook", store.getDataString());
    }

    @Test
    public void aboutShowsNoPricesOpensTheTestimonyAndClosesThroughTheDialog() throws Exception {
        ActivityController<AboutActivityNew> controller = Robolectric.buildActivity(AboutActivityNew.class).setup();
        AboutActivityNew about = controller.get();
        // Nine purchase buttons in all: six one-time amounts and three subscriptions. Each must
        // read not_available and be disabled.
        for (int id : new int[]{R.id.onetime10, R.id.onetime25, R.id.onetime50, R.id.onetime100, R.id.onetime250,
                R.id.onetime400, R.id.subscription5_99, R.id.subscription19_99, R.id.subscription39_99}) {
            Button button = about.findViewById(id);
            assertEquals(about.getString(R.string.not_available), button.getText().toString());
            assertFalse(button.isEnabled());
        }
        about.findViewById(R.id.testimony).performClick();
        // Both testimony views must lead to the same AboutUsActivity.
        assertEquals(AboutUsActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.testimony2).performClick();
        assertEquals(AboutUsActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        // The clicks above only recorded the intent, so the screen is built here to run its own
        // start-up.
        Robolectric.buildActivity(AboutUsActivity.class).setup();

        // Back does not finish the screen at once. It shows a dialog, and the screen stays open
        // until a button is chosen.
        about.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(about.isFinishing());
        // The neutral button is the one that closes the screen. Host.idle() runs before the check
        // so that any work the click leaves queued has run.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(about.isFinishing());
    }

    @Test
    public void pushShowsANotificationThatOpensThePlayerThroughMainActivity() throws Exception {
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The data holds a title and message, yet the assertions below expect a sermon's title and
        // text. The service therefore fills the notification from sermon data rather than from
        // these two fields.
        messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Today").addData("message", "A sermon for today").build());
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("A Call to Holy Living - John Piper", shadowOf(notification).getContentTitle().toString());
        assertEquals("Listen to A Call to Holy Living at 00:00 by John Piper", shadowOf(notification).getContentText().toString());
        // getSavedIntent() reads the intent wrapped in the PendingIntent of the first action,
        // which must be a share.
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to A Call to Holy Living by John Piper"));

        // Tapping the notification opens MainActivity, not the player directly. Building
        // MainActivity with that intent must then start AudioActivity with the sermon's id, url
        // and a duration.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Intent player = Host.nextStartedActivity();
        assertEquals(AudioActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("1", player.getStringExtra("id"));
        assertEquals("https://sermon-audio.example/ACalltoHolyLiving.mp3", player.getStringExtra("url"));
        assertNotNull(player.getStringExtra("duration"));
    }
}
