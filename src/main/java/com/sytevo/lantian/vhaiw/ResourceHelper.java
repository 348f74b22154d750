/*
 * Static helpers that look resources up by name in the app's own package at run time and show them
 * as short toasts. They also check the name and password the forms take, and hash the password
 * before Plugin sends it.
 */
package com.sytevo.lantian.vhaiw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.sytevo.lantian.vhaiw.resourceloader.ImageLoader;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resources looked up by name in the app's package, the account and password rules, and the
 * password hash that the account server gets.
 */
public class ResourceHelper {

    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // getIdentifier gives 0 for an unknown name and getString then throws
        // Resources.NotFoundException, so every name given here must exist as a string resource.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the string resource of that name. */
    public static void showMessage(Context context, String name) {
        showToast(context, getString(context, name));
    }

    /** 6 to 20 letters, digits or underscores. */
    public static boolean isValidAccount(String account) {
        // matches needs the whole string to fit, so "player_01" passes, while "abc12" (five
        // characters) or a name with a space fails.
        return account.matches("[A-Za-z0-9_]{6,20}");
    }

    /** 6 to 20 characters, none of them blank. */
    public static boolean isValidPassword(String password) {
        return password.matches("\\S{6,20}");
    }

    /** The hex MD5 of the password. */
    public static String encryptPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x restores any
            // leading zeros, so the result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Drawable getDrawable(Context context, String name) {
        return ImageLoader.getDrawable(context, name);
    }

    /** The user's name; a user without one shows as "Guest", "Facebook" or "Google" and the id. */
    public static String getUserDisplayName(Context context, LTUser user) {
        if (user.getName() != null) return user.getName();
        // A named user shows its name whatever its type; any type besides the two third-party ones
        // gets the guest label.
        String kind = user.isFacebookBound() ? "mosdk_str_facebook"
                : user.isGoogleAccount() ? "mosdk_str_google" : "mosdk_str_guest";
        return getString(context, kind) + " " + user.getID();
    }
}
