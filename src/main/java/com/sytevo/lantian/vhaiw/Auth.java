/*
 * A sign-in provider is registered under getType, prepared through initialize and started with
 * login; the result of its screen comes back through onActivityResult. Its outcomes reach whatever
 * listeners were added.
 */
package com.sytevo.lantian.vhaiw;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * A third-party sign-in such as "auth.facebook" or "auth.google".
 */
public interface Auth {
    String getType();

    String getDisplayName();

    void addListener(AuthListener listener);

    boolean isReady();

    boolean initialize(Map<String, Object> params);

    /** Starts the provider's sign-in screen; its listeners hear the outcome. */
    void login(Activity activity);

    /** The account id of the last successful sign-in. */
    String getAccountId();

    /** Takes the result of the sign-in screen; false when the request code is not its own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
