/*
 * Plays one streamed audio item as a foreground service, using the MediaPlayer held in the static
 * AudioActivity.mPlayer rather than one of its own. onStartCommand reads the url, title, duration
 * and start position from the intent, configures the shared player and a WiFi lock, starts
 * asynchronous preparation and posts a media notification whose prev, pause and next buttons fire
 * broadcasts. When preparation completes, onPrepared broadcasts END_PROGRESSBAR, seeks to the
 * saved position and starts playback. onDestroy releases the shared player, sets it to null and
 * drops the WiFi lock, so AudioActivity must supply a fresh player before the next start.
 */
package com.fenvidex.johnpipersermons;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.IOException;

public class AudioService extends Service implements
        MediaPlayer.OnPreparedListener{

    /**
     * These fields hold the extras of the latest start intent, and onPrepared later reads
     * audioTitle and audioLocation from them.
     */
    String audioUrl;
    String audioTitle;
    String audioDuration;
    String audioLocation;
    private static final String START_PROGRESSBAR = "startprogress";
    /**
     * Action broadcast from onPrepared once buffering has finished.
     */
    private static final String END_PROGRESSBAR = "endprogress";


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This default start position applies only when the intent is null; otherwise the location
        // extra replaces it, and onPrepared parses it as milliseconds.
        audioLocation = "0";

        if(intent != null) {
            audioUrl = intent.getStringExtra("url");
            audioTitle = intent.getStringExtra("title");
            audioDuration = intent.getStringExtra("duration");
            // Strips a leading zero hour from the display duration: "00:47:27" loses "00:" and
            // becomes "47:27", "00:07:27" becomes "7:27", and "01:02:03" loses only its first
            // zero, giving "1:02:03".
            audioDuration = audioDuration.replaceAll("^0(?:0:0?)?", "");
            audioLocation = intent.getStringExtra("location");
        }

        AudioActivity.mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());

        //Listen for if the audio buffering ends
        AudioActivity.mPlayer.setOnPreparedListener(this);

        try {
            // setDataSource must come before prepareAsync; any exception here is only printed, so
            // the service still goes foreground without playing.
            AudioActivity.mPlayer.setDataSource(audioUrl);

            // Keeps the CPU running during playback
            AudioActivity.mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // Keeps the WiFi radio awake while streaming
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The lock is created only after setDataSource succeeds, and it is stored on
            // AudioActivity so onDestroy can find it.
            AudioActivity.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "sermonlock");
            AudioActivity.wifiLock.acquire();

            // Returns at once; playback begins in onPrepared when buffering finishes.
            AudioActivity.mPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.piperauac);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE is added only from API 23, where it exists; tapping the notification
            // reopens AudioActivity.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), AudioActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), AudioActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // next button broadcast
        Intent nextButtonVal = new Intent("nextaudio");
        PendingIntent piNextButton;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The three button intents share request code 0 but differ by action, so each gets its
            // own PendingIntent instead of updating one another.
            piNextButton = PendingIntent.getBroadcast(getApplicationContext(), 0, nextButtonVal, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            piNextButton = PendingIntent.getBroadcast(getApplicationContext(), 0, nextButtonVal, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // prev button broadcast
        Intent prevButtonVal = new Intent("prevaudio");
        PendingIntent piPrevButton;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piPrevButton = PendingIntent.getBroadcast(getApplicationContext(), 0, prevButtonVal, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            piPrevButton = PendingIntent.getBroadcast(getApplicationContext(), 0, prevButtonVal, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // pause button broadcast
        Intent pauseButtonVal = new Intent("pauseaudio");
        PendingIntent piPauseButton;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piPauseButton = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseButtonVal, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            piPauseButton = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseButtonVal, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Actions are added as prev, pause, next, which makes them indices 0, 1 and 2 for the
        // compact view; this ongoing notification with id 1 keeps the service in the foreground.
        startForeground(1, new NotificationCompat.Builder(this, Constants.CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_action_play)
                .setLargeIcon(icon)
                .setContentTitle(audioTitle)
                .setContentText(audioDuration)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_action_prev, "prev", piPrevButton)
                .addAction(R.drawable.ic_action_pause, "pause", piPauseButton)
                .addAction(R.drawable.ic_action_next, "next", piNextButton)
                // Shows prev, pause and next in the compact view
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2))
                .build());
        // If the system kills the service, it is not recreated until a new start intent arrives.
        return START_NOT_STICKY;


    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(END_PROGRESSBAR);
        sendBroadcast(sendIntent);

        // The location string must parse as an integer millisecond offset; "0" starts from the
        // beginning.
        mediaPlayer.seekTo(Integer.parseInt(audioLocation));

        mediaPlayer.start();
        Toast.makeText(this, "Now playing " + audioTitle , Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public AudioService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AudioActivity.mPlayer != null) {
            // reset before release returns the player to idle, and nulling the static field keeps
            // later code from touching a released player.
            AudioActivity.mPlayer.reset();
            AudioActivity.mPlayer.release();
            AudioActivity.mPlayer = null;
        }
        // The lock is null when onStartCommand failed before creating it.
        if (AudioActivity.wifiLock != null && AudioActivity.wifiLock.isHeld())
            AudioActivity.wifiLock.release();
    }
}
