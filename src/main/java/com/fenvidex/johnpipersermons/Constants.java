/*
 * Shared constants: the ids, names and descriptions of two notification channels, plus the
 * category labels. AudioService uses one channel for the player notification and
 * MyNotificationManager uses the other for push notifications. Fields of an interface are
 * implicitly public, static and final.
 */
package com.fenvidex.johnpipersermons;

public interface Constants {

    /**
     * Channel for the foreground player notification built in AudioService.
     */
    String CHANNEL_ID = "john_piper_sermons_no_sound";
    String CHANNEL_NAME = "John Piper Sermons - Player Notification";
    String CHANNEL_DESCRIPTION = ("For more information, please open this link: " + "https://developer-site.example");
    /**
     * Channel for push notifications built in MyNotificationManager.
     */
    String PUSH_CHANNEL_ID = "john_piper_sermons";
    String PUSH_CHANNEL_NAME = "John Piper Sermons Daily Push Notification";
    String PUSH_CHANNEL_DESCRIPTION = ("For more information, please open this link: " + "https://developer-site.example");

    /**
     * Plain label strings; the first is "All Sermons", and the last two, "All Christian Apps" and
     * "About Developer", are not topic names like the rest.
     */
    String[] CATEGORIES = {
            "All Sermons",
            "Abortion",
            "Augustine",
            "Biographies",
            "Bunyan",
            "Christ",
            "Church",
            "Destruction",
            "Education",
            "Eldership",
            "Envy",
            "Faith",
            "Family",
            "Fasting",
            "Fathers",
            "Gender",
            "Generosity",
            "Gideon",
            "Gladness",
            "Glory",
            "God",
            "Gospel",
            "Grace",
            "Heart",
            "Heaven",
            "Holiness",
            "Jesus",
            "Jerusalem",
            "Job",
            "Joy",
            "Judgment",
            "Love",
            "Lust",
            "Mission",
            "Passion",
            "Peace",
            "Power",
            "Praise",
            "Prayer",
            "Prodigal",
            "Rest",
            "Righteousness",
            "Sex",
            "Sorrow",
            "Suffering",
            "Unbelief",
            "Worship",
            "Wisdom",
            "All Christian Apps",
            "About Developer"
    };
}
