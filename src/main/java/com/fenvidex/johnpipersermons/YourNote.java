/*
 * Data holder for one note attached to an audio item: the audio's id and title, the note text, the
 * author's user id, privacy and hidden flags, a vote count and a timestamp. Fields are public and
 * also have getters and setters. The empty constructor lets reflection-based mappers build an
 * instance.
 */
package com.fenvidex.johnpipersermons;

public class YourNote {
    public String audioId;
    public String note;
    public boolean priv;
    public String userId;
    public boolean hidden;
    public int votes;
    public String audioTitle;
    /**
     * Typed as Object, so readers must check its runtime type before using it as a number or any
     * other value.
     */
    public Object timestamp;


    public YourNote() {
    }

    /**
     * Copies every argument as given with no validation.
     */
    public YourNote(String audioId, String note, boolean priv, String userId, boolean hidden, int votes, String audioTitle, Object timestamp) {
        this.audioId = audioId;
        this.note = note;
        this.priv = priv;
        this.userId = userId;
        this.hidden = hidden;
        this.votes = votes;
        this.audioTitle = audioTitle;
        this.timestamp = timestamp;
    }

    public String getAudioTitle() {
        return audioTitle;
    }

    public void setAudioTitle(String audioTitle) {
        this.audioTitle = audioTitle;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Object getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Object timestamp) {
        this.timestamp = timestamp;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isPriv() {
        return priv;
    }

    public void setPriv(boolean priv) {
        this.priv = priv;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
