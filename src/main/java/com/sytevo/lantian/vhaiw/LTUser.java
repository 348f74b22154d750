/*
 * Wraps the server's JSON object for a user without copying it and reads each field on every call,
 * so toJson gives back the very object the getters read.
 */
package com.sytevo.lantian.vhaiw;

import org.json.JSONObject;

/**
 * A player's account as the account server gives it: id, name (none for guest and third-party
 * users until a name is bound), token for the silent login, and type ("account", "guest",
 * "auth.facebook" or "auth.google").
 */
public class LTUser {
    private final JSONObject json;

    public LTUser(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public String getID() {
        return json.optString("id");
    }

    public String getName() {
        // The null fallback matters: a missing name gives null, which isQuickAccount tests, while
        // the other getters give an empty string for a missing key.
        return json.optString("name", null);
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getType() {
        return json.optString("type");
    }

    public boolean isGuestAccount() {
        return "guest".equals(getType());
    }

    /** Logged in without a name and password: a guest, or a third-party user with none bound. */
    public boolean isQuickAccount() {
        return getName() == null;
    }

    public boolean isFacebookBound() {
        // Only the type is tested, exactly as isGoogleAccount does for Google.
        return "auth.facebook".equals(getType());
    }

    public boolean isGoogleAccount() {
        return "auth.google".equals(getType());
    }

    public boolean isThirdAccount() {
        return isFacebookBound() || isGoogleAccount();
    }
}
