/*
 * Builds and posts the push notification for the last saved audio item. displayNotification reads
 * that item as JSON from default shared preferences under "AUDIO_FILE", falling back to a built-in
 * sample, and parses it with Gson into an AudioFile. It formats the item's saved position with
 * milliSecondsToTimer. The notification carries a share action and opens MainActivity with the
 * item attached, and getInstance keeps a single instance per process.
 */
package com.fenvidex.johnpipersermons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

public class MyNotificationManager {

    private Context mCtx;
    private static MyNotificationManager mInstance;
    private FirebaseAnalytics mFirebaseAnalytics;


    private MyNotificationManager(Context context) {
        mCtx = context;
    }

    /**
     * synchronized so two first calls cannot both build an instance; the Context from the first
     * call is kept for every later one, and callers here pass the application context, which
     * outlives any activity.
     */
    public static synchronized MyNotificationManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String share_message){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
        Gson gson = new Gson();
        String json = mPrefs.getString("AUDIO_FILE",
                "{" +
                        "\"audioDuration\":\"47:27\"," +
                        "\"audioDurationString\":\"00:47:27\"," +
                        "\"audioId\":\"1\"," +
                        "\"audioNext\":\"1\"," +
                        "\"audioPosition\":\"0\"," +
                        "\"audioPrev\":\"174\"," +
                        "\"audioTitle\":\"A Call to Holy Living\"," +
                        "\"audioUrl\":\"https://sermon-audio.example/ACalltoHolyLiving.mp3\"" +
                        "}");
        // The JSON must hold audioPosition as a numeric string, since it is parsed with
        // Long.parseLong below.
        AudioFile obj = gson.fromJson(json, AudioFile.class);
        String audioTitle = obj.getAudioTitle() + " - " + mCtx.getString(R.string.app_artist);
        // With the default JSON, audioPosition "0" formats as "00:00".
        String positionTimer = milliSecondsToTimer(Long.parseLong(obj.audioPosition));
        String contentText = "Listen to " + obj.getAudioTitle() + " at " + positionTimer + " by " + mCtx.getString(R.string.app_artist);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mCtx);
        mFirebaseAnalytics.logEvent("CreateNotification", null);
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, audioTitle);
        share_intent.putExtra(Intent.EXTRA_TEXT, "Listen to " + obj.getAudioTitle() + " by " + mCtx.getString(R.string.app_artist) + "\n\n" + "Install Ad-Free Charles Spurgeon Sermons (Audio)" + ":\n" + "https://app-install.example/share");
        PendingIntent sharePendingIntent;
        // Milliseconds truncated to int give a request code that changes from call to call, and
        // FLAG_CANCEL_CURRENT replaces any earlier share PendingIntent, so each notification
        // carries its own share text.
        int requestID = (int) System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sharePendingIntent = PendingIntent.getActivity(mCtx, requestID, share_intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {
            sharePendingIntent = PendingIntent.getActivity(mCtx, requestID, share_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mCtx, Constants.PUSH_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(audioTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_action_share, mCtx.getString(R.string.share), sharePendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        Intent resultIntent = new Intent(mCtx, MainActivity.class);
        // Attaching the AudioFile as an extra requires it to be Parcelable or Serializable, the
        // object types this putExtra accepts.
        resultIntent.putExtra("audiofile", obj);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task and finishes any activities
        // already in it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // audiofile extra with the newest item.
            resultPendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(mCtx, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.

        if (mNotifyMgr != null) {
            // The fixed id 1 makes each push replace the previous one instead of stacking.
            mNotifyMgr.notify(1, builder.build());
        }
    }

    /**
     * Formats a millisecond count as text: minutes and seconds always have two digits, and hours
     * appear unpadded only when nonzero. For 2,847,000 ms, hours is 0, minutes 47 and seconds 27,
     * giving "47:27"; 3,723,000 ms gives "1:02:03".
     */
    public String milliSecondsToTimer(long milliseconds){
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int)( milliseconds / (1000*60*60));
        // The remainder is below 3,600,000, so the int cast before dividing cannot overflow.
        int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
        int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if(seconds < 10){
            secondsString = "0" + seconds;
        }else{
            secondsString = "" + seconds;}
        finalTimerString = finalTimerString + (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }
}
