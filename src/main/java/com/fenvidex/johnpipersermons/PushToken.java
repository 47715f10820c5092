package com.fenvidex.johnpipersermons;

/**
 * A user's push token as stored under tokens; public fields and the empty constructor let
 * Firebase map it.
 */
public class PushToken {
    /**
     * Firebase maps these fields by name, so renaming one changes the stored key.
     */
    public String userId;
    public String token;

    public PushToken() {
    }

    public PushToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
