/*
 * Launches MainActivity under Robolectric against the catalogue Host serves, and checks the sermon
 * list and what the screen opens. Checks cover paging, the duration and neighbour values in each
 * row, drawer filtering and the player intent. They also cover the menu and drawer targets, the
 * promo schedule, the donation message, push-token storage and the intro that resumes a saved
 * sermon. launch() returns only after the first page has arrived, since the list loads off the
 * main thread. Shared preferences persist across the launches within one test, which the
 * visit-count and paid-flag tests rely on.
 */
package com.fenvidex.johnpipersermons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Each call builds a new activity; preferences from earlier calls in the same test stay, so
     * repeated calls count as repeated visits.
     */
    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.sermonList);
        Host.waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> row(MainActivity activity, int position) {
        return (Map<String, String>) ((ListView) activity.findViewById(R.id.sermonList)).getAdapter().getItem(position);
    }

    private static int rows(MainActivity activity) {
        return ((ListView) activity.findViewById(R.id.sermonList)).getAdapter().getCount();
    }

    private static void clickTopic(MainActivity activity, String topic) {
        ListView drawer = activity.findViewById(R.id.navList);
        // The drawer item's position is the topic's index in Constants.CATEGORIES, so the names
        // passed here must match entries there exactly.
        int position = java.util.Arrays.asList(Constants.CATEGORIES).indexOf(topic);
        drawer.performItemClick(null, position, position);
    }

    @Test
    public void listLoadsFifteenAndTheNextPageAtTheEnd() throws Exception {
        MainActivity activity = launch();
        assertEquals(15, rows(activity));
        assertEquals("A Call to Holy Living", row(activity, 0).get("title"));
        ListView list = activity.findViewById(R.id.sermonList);
        // A layout 20 000 px tall shows every row, which reaches the end of the first page and
        // triggers the next; row 15 then holds id "16", continuing after the first page's 1 to 15.
        list.layout(0, 0, 480, 20000);
        Host.waitFor(() -> rows(activity) >= 30);
        assertEquals("16", row(activity, 15).get("id"));
    }

    @Test
    public void durationLosesLeadingZerosAndNeighboursWrap() throws Exception {
        MainActivity activity = launch();
        Map<String, String> first = row(activity, 0);
        assertEquals("47:27", first.get("duration"));
        assertEquals("00:47:27", first.get("durationstring"));
        assertEquals("174", first.get("prev"));
        assertEquals("1", first.get("next"));
        Map<String, String> overAnHour = row(activity, 3);
        assertEquals("1:05:52", overAnHour.get("duration"));
        assertEquals("01:05:52", overAnHour.get("durationstring"));
        assertEquals("2", overAnHour.get("prev"));
    }

    @Test
    public void drawerTopicFiltersAndAllSermonsClears() throws Exception {
        MainActivity activity = launch();
        // Picking a topic reloads the list with only its sermons, three for Prayer, and titles the
        // action bar with it; All Sermons returns to the fifteen-row first page.
        clickTopic(activity, "Prayer");
        Host.waitFor(() -> rows(activity) == 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(row(activity, i).get("title").contains("Prayer"));
        }
        assertEquals("Prayer", activity.getSupportActionBar().getTitle());
        clickTopic(activity, "All Sermons");
        Host.waitFor(() -> rows(activity) == 15);
        assertEquals("1", row(activity, 0).get("id"));
    }

    @Test
    public void unknownBucketLeavesTheListEmpty() throws Exception {
        MainActivity activity = launch();
        // Points the activity's bucket field at a name the catalogue lacks, so the next topic load
        // finds nothing. Once the progress view hides, the sleep and idle let any late result
        // land, and the list must stay empty.
        Field bucket = MainActivity.class.getDeclaredField("bucket");
        bucket.setAccessible(true);
        bucket.set(activity, "nosuchbucket");
        clickTopic(activity, "Joy");
        Host.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        Thread.sleep(300);
        Host.idle();
        assertEquals(0, rows(activity));
    }

    @Test
    public void rowOpensThePlayerWithItsSermon() throws Exception {
        MainActivity activity = launch();
        ((ListView) activity.findViewById(R.id.sermonList)).performItemClick(null, 2, 2);
        Intent player = Host.nextStartedActivity();
        assertEquals(AudioActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("3", player.getStringExtra("id"));
        assertEquals(row(activity, 2).get("title"), player.getStringExtra("title"));
        assertTrue(player.getStringExtra("url").startsWith("https://sermon-audio.example/"));
        assertEquals("1", player.getStringExtra("prev"));
        assertEquals("3", player.getStringExtra("next"));
        assertEquals("0", player.getStringExtra("location"));
    }

    @Test
    public void drawerAndMenuOpenAppsAboutAndAccount() throws Exception {
        MainActivity activity = launch();
        // About Developer opens the aboutusurl resource with ACTION_VIEW instead of an activity of
        // the app, and the info menu item opens the same address.
        clickTopic(activity, "All Christian Apps");
        assertEquals(PromoActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        clickTopic(activity, "About Developer");
        Intent about = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals(activity.getString(R.string.aboutusurl), about.getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_apps));
        assertEquals(PromoActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        assertEquals(activity.getString(R.string.aboutusurl), Host.nextStartedActivity().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_profile));
        assertEquals(AccountActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoOpensOnEveryFourthVisitOfUnpaidUsersOnly() throws Exception {
        // Visits 2 and 6 open PromoActivity while visits 1 and 3 to 5 do not, so unpaid users see
        // it every fourth visit starting with the second.
        launch();
        assertNull(Host.nextStartedActivity());
        launch();
        assertEquals(PromoActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        launch();
        launch();
        launch();
        assertNull(Host.nextStartedActivity());
        launch();
        assertEquals(PromoActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());

        // VISIT_COUNT 1 is the count that led to a promo on the second launch; with PAID_SUB set,
        // the same count opens nothing.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt("VISIT_COUNT", 1).putBoolean("PAID_SUB", true).apply();
        launch();
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void donationMessageShowsUntilAPurchaseMarksThePaidFlag() throws Exception {
        MainActivity activity = launch();
        // catch_click shows and hides together with the message; pressing one5 here only toasts
        // the unavailable string.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_message).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.catch_click).getVisibility());
        activity.findViewById(R.id.one5).performClick();
        assertEquals(activity.getString(R.string.unavailable), ShadowToast.getTextOfLatestToast());

        // The onetime5 purchase with response code 0 sets PAID_ONE and hides the message at once,
        // and a later launch reads the flag and hides both views.
        Purchase gift = new Purchase("{\"productId\":\"onetime5\",\"purchaseToken\":\"token1\",\"purchaseState\":0}", "");
        Host.purchasesListener(activity).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(gift));
        assertEquals(View.GONE, activity.findViewById(R.id.first_message).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("PAID_ONE", false));

        MainActivity again = launch();
        assertEquals(View.GONE, again.findViewById(R.id.first_message).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.catch_click).getVisibility());
    }

    @Test
    public void startSignsInCreatesChannelsAndStoresASavedToken() throws Exception {
        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        // onNewToken only keeps the token in SAVED_TOKEN. launch() then signs in, writes a
        // PushToken with the user's uid under tokens and empties SAVED_TOKEN, which is what
        // waitFor watches for.
        messaging.onNewToken("device-token");
        assertEquals("device-token", PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("SAVED_TOKEN", ""));

        launch();
        Host.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(Host.app()).getString("SAVED_TOKEN", "").isEmpty());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot tokens = Host.read("tokens");
        DataSnapshot stored = tokens.getChildren().iterator().next();
        assertEquals(uid, stored.getValue(PushToken.class).userId);
        assertNotNull(stored.getValue(PushToken.class).token);

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notification channels exist once the main screen has started.
        assertNotNull(notifications.getNotificationChannel(Constants.CHANNEL_ID));
        assertNotNull(notifications.getNotificationChannel(Constants.PUSH_CHANNEL_ID));
    }

    @Test
    public void introResumesTheSavedSermon() throws Exception {
        // The saved position of 125 000 ms reads as "02:05" in the intro, and clicking the intro
        // sends that id and position on to the player.
        AudioFile saved = new AudioFile("9", "Saved Sermon", "https://sermon-audio.example/Saved.mp3", "50:00",
                "7", "9", "00:50:00", "125000");
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("AUDIO_FILE", new com.google.gson.Gson().toJson(saved)).apply();
        MainActivity activity = launch();
        TextView intro = activity.findViewById(R.id.intro);
        assertEquals("Continue and listen to Saved Sermon at 02:05", intro.getText().toString());
        intro.performClick();
        Intent player = Host.nextStartedActivity();
        assertEquals("9", player.getStringExtra("id"));
        assertEquals("125000", player.getStringExtra("location"));
    }
}
