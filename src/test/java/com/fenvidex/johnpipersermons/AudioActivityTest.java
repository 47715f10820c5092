/*
 * Exercises AudioActivity and AudioService under Robolectric. play() builds the activity from an
 * intent shaped like the one the sermon list sends. Host.runStartedService() then creates the
 * service the activity asked for, so playback really starts on the static AudioActivity.mPlayer.
 * Each test acts through views, broadcasts, notification actions or the billing listener, and
 * checks the player, the shared preferences or the intents that follow. Host.start() in setUp
 * clears the static player and the Firebase singletons, so no test sees another's playback.
 */
package com.fenvidex.johnpipersermons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    /**
     * Kept so a test can drive the activity's later lifecycle, as the save-on-leave test does with
     * pause, stop and destroy.
     */
    private ActivityController<AudioActivity> controller;
    private AudioActivity player;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Sermon 3 as the list hands it on, from the given position. */
    private ServiceController<AudioService> play(String location) {
        Intent intent = new Intent(Host.app(), AudioActivity.class)
                .putExtra("id", "3").putExtra("url", "https://sermon-audio.example/Three.mp3")
                .putExtra("title", "Sermon Three").putExtra("duration", "1:05:52")
                .putExtra("prev", "1").putExtra("next", "3")
                .putExtra("durationstring", "01:05:52").putExtra("location", location);
        // setup() runs create, start and resume. The activity's request for AudioService is only
        // recorded, so play() runs the service afterward and returns its controller for tests that
        // need its notification or destroy.
        controller = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        player = controller.get();
        return Host.runStartedService();
    }

    private static void assertAt(int milliseconds) {
        Host.idle();
        // Compares whole seconds so that a few milliseconds of playback between the seek and the
        // check do not fail it; 120 450 ms still counts as 120 s.
        assertEquals(milliseconds / 1000, AudioActivity.mPlayer.getCurrentPosition() / 1000);
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        Host.idle();
    }

    private String title() {
        return ((TextView) player.findViewById(R.id.titletext)).getText().toString();
    }

    @Test
    public void playsFromItsPositionAndTheControlsActOnThePlayer() throws Exception {
        ServiceController<AudioService> service = play("120000");
        assertTrue(AudioActivity.mPlayer.isPlaying());
        assertAt(120000);
        assertEquals("Sermon Three", title());
        assertEquals("1:05:52", ((TextView) player.findViewById(R.id.endtime)).getText().toString());

        ImageButton pause = player.findViewById(R.id.pauseButton);
        pause.performClick();
        assertFalse(AudioActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
        pause.performClick();
        assertTrue(AudioActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());

        // Each skip moves thirty seconds: forward takes 120 s to 150 s, then two rewinds reach 90
        // s.
        click(R.id.forwardButton);
        assertAt(150000);
        click(R.id.rewindButton);
        click(R.id.rewindButton);
        assertAt(90000);
        // Three rewinds already bring 90 s to 0; the fourth would go below zero, and the position
        // staying at 0 shows it is held there.
        for (int i = 0; i < 4; i++) {
            click(R.id.rewindButton);
        }
        assertAt(0);

        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // Calls the listener as a user drag would, with fromUser true; 600 000 ms is ten minutes,
        // hence "10:00" in the start time.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600000, true);
        assertAt(600000);
        assertEquals("10:00", ((TextView) player.findViewById(R.id.starttime)).getText().toString());

        // The service's foreground notification carries prev, pause and next actions in that
        // order; firing the middle one's PendingIntent pauses the same static player.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("prev", notification.actions[0].title);
        assertEquals("pause", notification.actions[1].title);
        assertEquals("next", notification.actions[2].title);
        notification.actions[1].actionIntent.send();
        Host.idle();
        assertFalse(AudioActivity.mPlayer.isPlaying());
    }

    @Test
    public void nextAndPrevPlayTheNeighboursAndWrapAtTheEnds() throws Exception {
        // As the expected titles show, prev and next are zero-based list positions that wrap. From
        // sermon 3 (prev 1) the first press reaches position 1, the next reaches position 0, and
        // the third wraps to the last sermon.
        play("0");
        player.findViewById(R.id.prevButton).performClick();
        Host.waitFor(() -> !title().equals("Sermon Three"));
        // Only the first jump's service is run here. Later jumps are checked by title alone, and
        // the service is run again after the broadcast to confirm playback.
        Host.runStartedService();
        assertEquals("Abortion and the Christian Life", title());
        assertTrue(AudioActivity.mPlayer.isPlaying());

        player.findViewById(R.id.prevButton).performClick();
        Host.waitFor(() -> title().equals("A Call to Holy Living"));
        player.findViewById(R.id.prevButton).performClick();
        Host.waitFor(() -> title().equals("Finding Mission in the Psalms"));

        // The "nextaudio" broadcast acts as the next control, moving from the last sermon back to
        // the first.
        Host.app().sendBroadcast(new Intent("nextaudio"));
        Host.waitFor(() -> title().equals("A Call to Holy Living"));
        Host.runStartedService();
        assertTrue(AudioActivity.mPlayer.isPlaying());
        // The activity keeps the current sermon as Gson JSON under AUDIO_FILE, so the saved URL
        // shows which sermon it moved to.
        assertEquals("https://sermon-audio.example/ACalltoHolyLiving.mp3",
                new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(player).getString("AUDIO_FILE", ""), AudioFile.class).audioUrl);
    }

    @Test
    public void autoPlayStartsTheNextSermonWhenOneCompletes() throws Exception {
        play("0");
        // With auto play off, a completed sermon must leave the title unchanged; the sleep and
        // second idle give late background work time to land before the check.
        shadowOf(AudioActivity.mPlayer).getOnCompletionListener().onCompletion(AudioActivity.mPlayer);
        Host.idle();
        Thread.sleep(300);
        Host.idle();
        assertEquals("Sermon Three", title());

        ((SwitchMaterial) player.findViewById(R.id.auto_play)).setChecked(true);
        shadowOf(AudioActivity.mPlayer).getOnCompletionListener().onCompletion(AudioActivity.mPlayer);
        Host.waitFor(() -> !title().equals("Sermon Three"));
        Host.runStartedService();
        assertEquals("Biographies and the Christian Life", title());
        assertTrue(AudioActivity.mPlayer.isPlaying());
    }

    @Test
    public void leavingSavesThePositionThatTheNotificationIntentResumes() throws Exception {
        play("125000");
        // Leaving the screen writes the current sermon and its position to AUDIO_FILE; 125 000 ms
        // is compared as 125 s.
        controller.pause().stop().destroy();
        AudioFile saved = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(Host.app())
                .getString("AUDIO_FILE", ""), AudioFile.class);
        assertEquals("Sermon Three", saved.audioTitle);
        assertEquals(125, Long.parseLong(saved.audioPosition) / 1000);

        // Opened with no extras, the activity falls back to the saved sermon and resumes it
        // without recording a new service start.
        AudioActivity reopened = Robolectric.buildActivity(AudioActivity.class).setup().get();
        assertEquals("Sermon Three", ((TextView) reopened.findViewById(R.id.titletext)).getText().toString());
        assertTrue(AudioActivity.mPlayer.isPlaying());
        assertEquals(null, shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void aSermonThatCannotLoadLetsTheServiceStopCleanly() throws Exception {
        // setDataSource for this URL now throws, so playback never starts; destroying the service
        // must still clear the static player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://sermon-audio.example/Three.mp3"),
                new IOException("unreachable"));
        ServiceController<AudioService> service = play("0");
        assertFalse(AudioActivity.mPlayer.isPlaying());
        service.destroy();
        assertNull(AudioActivity.mPlayer);
    }

    @Test
    public void shareSendsTheTitleAndPosition() throws Exception {
        // 65 000 ms is 1 min 5 s, which the share text writes as "01:05".
        play("65000");
        player.findViewById(R.id.share).performClick();
        // The share goes through a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT.
        Intent chooser = Host.nextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sermon Three", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Listen to Sermon Three at 01:05 by John Piper", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unpaidDownloadWaitsForTheDonationMessage() throws Exception {
        // Without a purchase, Download first shows the donation message, whose buttons read the
        // unavailable string. Closing it downloads nothing, while "no thanks" hides it and
        // enqueues exactly one request.
        play("0");
        DownloadManager downloads = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        player.findViewById(R.id.download).performClick();
        View message = player.findViewById(R.id.download_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(player.getString(R.string.unavailable), ((Button) player.findViewById(R.id.done3)).getText().toString());
        assertEquals(player.getString(R.string.unavailable), ((Button) player.findViewById(R.id.dsub1)).getText().toString());

        player.findViewById(R.id.dclose).performClick();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        player.findViewById(R.id.download).performClick();
        player.findViewById(R.id.dnothanks).performClick();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void aPurchaseMarksTheUserPaidAndDownloadsAtOnce() throws Exception {
        play("0");
        DownloadManager downloads = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        player.findViewById(R.id.download).performClick();
        // A subscription2 purchase delivered with response code 0 (BillingResponseCode.OK) sets
        // PAID_SUB, hides the message and starts the pending download. The next Download press
        // skips the message, making two requests in all.
        Purchase monthly = new Purchase("{\"productId\":\"subscription2\",\"purchaseToken\":\"token2\",\"purchaseState\":0}", "");
        Host.purchasesListener(player).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(monthly));
        Host.idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(player).getBoolean("PAID_SUB", false));
        assertEquals(View.GONE, player.findViewById(R.id.download_message).getVisibility());
        assertEquals(1, shadowOf(downloads).getRequestCount());

        player.findViewById(R.id.download).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.download_message).getVisibility());
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void appsAndInfoOpenTheirScreens() throws Exception {
        play("0");
        player.findViewById(R.id.apps).performClick();
        assertEquals(PromoActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        player.findViewById(R.id.info).performClick();
        assertEquals(AboutActivityNew.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
    }
}
