/*
 * Receives push messages, logs an analytics event and hands the data payload's title and message
 * to MyNotificationManager. It also stores each new messaging token in default shared preferences.
 */
package com.fenvidex.johnpipersermons;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("NotificationReceived", null);
        String title = "";
        String message = "";
        // Empty strings are passed when the payload has no data, while a non-empty payload missing
        // a key yields null for that key.
        if(remoteMessage.getData().isEmpty() == false) {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
        }
        MyNotificationManager.getInstance(getApplicationContext()).displayNotification(title, message);
    }

    @Override
    public void onNewToken(String s) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("TokenGenerated", null);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // apply writes asynchronously, and the "SAVED_TOKEN" key holds only the latest token.
        sp.edit().putString("SAVED_TOKEN", s).apply();
    }

}
