/*
 * Keeps the users logged in on this device as a JSON array in SharedPreferences, with the current
 * user's id under a separate key. Every login path wraps one server call and runs it through
 * loginWith, which stores the returned user, marks it logged in and current, closes the login
 * screen and tells the game. Requests that only succeed or fail go through ask. init must run
 * before getPlugin is used, and each init replaces the instance.
 */
package com.sytevo.lantian.vhaiw.ptkj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sytevo.lantian.vhaiw.Auth;
import com.sytevo.lantian.vhaiw.KHLog;
import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.ResourceHelper;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ZRError;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/**
 * Logs players in on the account server and keeps the users logged in on this device, the most
 * recent first, with the current one.
 */
public class Plugin {
    private static Plugin plugin;

    private final SharedPreferences preferences;
    /**
     * Index 0 is the most recent login; store removes any entry with the same id first, so ids
     * stay unique.
     */
    private final List<LTUser> users = new ArrayList<>();
    /** The user logged in since the app started. */
    private LTUser loggedUser;

    private interface ServerCall {
        JSONObject call() throws ZRError;
    }

    private interface ServerRequest {
        void run() throws ZRError;
    }

    public static void init(Context context) {
        plugin = new Plugin(context);
    }

    public static Plugin getPlugin() {
        return plugin;
    }

    private Plugin(Context context) {
        preferences = context.getSharedPreferences("sytevo.users", Context.MODE_PRIVATE);
        try {
            // A missing key reads as an empty array; bad data stops at the failing entry but keeps
            // the users read before it.
            JSONArray stored = new JSONArray(preferences.getString("users", "[]"));
            for (int i = 0; i < stored.length(); i++) users.add(new LTUser(stored.getJSONObject(i)));
        } catch (JSONException e) {
            KHLog.error("stored users can't be read: " + e);
        }
    }

    /**
     * A user the server gives is stored first and made current, the login screen is dismissed and
     * the game hears loginSuccess; a refusal shows its message and the game hears loginFailure.
     */
    private void loginWith(Activity activity, ServerCall call) {
        try {
            // A refusal from the server arrives as a ZRError whose message names the string
            // resource shown to the player.
            LTUser user = new LTUser(call.call());
            // Storing before the current id is set lets getCurrentUser find the new user in the
            // list.
            store(user);
            loggedUser = user;
            setCurrentUser(activity, user);
            // Only a login started from the login screen closes it; a silent login from the game's
            // own activity leaves that activity open.
            if (activity instanceof QWActivity) ((QWActivity) activity).dismiss();
            SyteVo.getInstance().getLoginListener().loginSuccess(user);
        } catch (ZRError e) {
            ResourceHelper.showMessage(activity, e.getMessage());
            SyteVo.getInstance().getLoginListener().loginFailure(e);
        }
    }

    public void login(Activity activity, String name, String passwordHash) {
        loginWith(activity, () -> AccountServer.login(name, passwordHash));
    }

    public void register(Activity activity, String name, String passwordHash) {
        loginWith(activity, () -> AccountServer.register(name, passwordHash));
    }

    public void guestLogin(Activity activity) {
        // The guest login sends nothing but this device id.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        loginWith(activity, () -> AccountServer.guestLogin(deviceId));
    }

    /** Logs a stored user in again with its token. */
    public void switchToUser(Activity activity, LTUser user) {
        loginWith(activity, () -> AccountServer.tokenLogin(user.getToken()));
    }

    /** Logs in the account that the auth has signed in. */
    public void switchToAuthUser(Activity activity, Auth auth) {
        // The account id comes from the auth's last sign-in, so this must follow a successful
        // login on that auth.
        loginWith(activity, () -> AccountServer.authLogin(auth.getType(), auth.getAccountId()));
    }

    /** Starts the auth's sign-in; its listeners hear the outcome. */
    public void loginWithAuth(Activity activity, Auth auth) {
        auth.login(activity);
    }

    /** Runs a request on the account server; a refusal shows its message and gives false. */
    private static boolean ask(Context context, ServerRequest request) {
        try {
            request.run();
            return true;
        } catch (ZRError e) {
            ResourceHelper.showMessage(context, e.getMessage());
            return false;
        }
    }

    public boolean sendCheckCode(Context context, LTUser user) {
        return ask(context, () -> AccountServer.sendCheckCode(user.getID()));
    }

    public boolean resetPassword(Context context, LTUser user, String code, String passwordHash) {
        return ask(context, () -> AccountServer.resetPassword(user.getID(), code, passwordHash));
    }

    /** Binds a name and password to a third-party user and stores the user as bound. */
    public boolean bind(Context context, LTUser user, String name, String passwordHash) {
        // The bound user replaces the stored entry with its id and moves to the front; loggedUser
        // is not updated.
        return ask(context, () -> store(new LTUser(AccountServer.bind(user.getID(), name, passwordHash))));
    }

    /** The game closed the login screen. */
    public void close() {
        SyteVo.getInstance().getLoginListener().loginCancelled();
    }

    public LTUser getLoggedUser() {
        return loggedUser;
    }

    public int getUserCount() {
        return users.size();
    }

    public LTUser getUser(int index) {
        // An index past the end gives null instead of throwing.
        return index < users.size() ? users.get(index) : null;
    }

    public LTUser getCurrentUser() {
        // The current user is kept only as an id, so once that user is removed no entry matches
        // and this gives null.
        String id = preferences.getString("current", null);
        for (LTUser user : users) {
            if (user.getID().equals(id)) return user;
        }
        return null;
    }

    public void setCurrentUser(Context context, LTUser user) {
        // The context is unused; apply writes the id in the background.
        preferences.edit().putString("current", user.getID()).apply();
    }

    /** Removes a stored user; once the current one is removed, there is no current user. */
    public void removeUser(LTUser user) {
        forget(user);
        save();
    }

    private void store(LTUser user) {
        forget(user);
        // With users A then B stored, storing B again gives B, A.
        users.add(0, user);
        save();
    }

    private void forget(LTUser user) {
        users.removeIf(stored -> stored.getID().equals(user.getID()));
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (LTUser user : users) array.put(user.toJson());
        preferences.edit().putString("users", array.toString()).apply();
    }
}
