/*
 * One process-wide object carries the SDK's state: the game's three delegates, the settings read
 * by active, and the registered auths. Login and account work goes through Plugin, which active
 * creates. Purchases go through StoreBilling, and their results reach the trade delegate during
 * the same call. The delegates must be set before the calls that report to them.
 */
package com.sytevo.lantian.vhaiw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.sytevo.lantian.vhaiw.ptkj.Plugin;
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm;
import com.sytevo.lantian.vhaiw.resourceloader.JsonLoader;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import standin.AccountServer;
import standin.SignInAuth;
import standin.Statistics;
import standin.StoreBilling;

/**
 * The SDK's entry point: initialization, login hand-off, products and purchases, and the
 * activity lifecycle calls of the game.
 */
public class SyteVo {
    /**
     * Built when the class loads, so shared and getInstance always give this same object.
     */
    private static final SyteVo instance = new SyteVo();
    /** The SDK's settings file in the JSON pack. */
    static final String SETTINGS_FILE = "sytevo_settings.json";

    private QKInitCallBack initDelegate;
    private QYLoginCallBack loginDelegate;
    private QZTradeDelegate tradeDelegate;
    /**
     * Null until active parses the settings; a non-null value is what makes later active calls
     * return early.
     */
    private JSONObject settings;
    /**
     * Taken in attachBaseContext and passed to Plugin.init, so attachBaseContext must run before
     * the first active.
     */
    private Context applicationContext;
    /**
     * Insertion order is kept, so getAuthIds and onActivityResult visit Facebook before Google.
     */
    private final Map<String, Auth> auths = new LinkedHashMap<>();

    public static SyteVo shared() {
        return instance;
    }

    public static SyteVo getInstance() {
        return instance;
    }

    public void setInitDelegate(QKInitCallBack delegate) {
        initDelegate = delegate;
    }

    public void setLoginDelegate(QYLoginCallBack delegate) {
        loginDelegate = delegate;
    }

    public void setTradeDelegate(QZTradeDelegate delegate) {
        tradeDelegate = delegate;
    }

    public QYLoginCallBack getLoginListener() {
        return loginDelegate;
    }

    public Context attachBaseContext(Context context) {
        applicationContext = context.getApplicationContext();
        return context;
    }

    /**
     * The first call initializes the SDK: settings from the JSON pack, the auths and the Plugin.
     * A failed initialization is tried again at the next call.
     */
    public void active(Activity activity) {
        Statistics.record("active");
        if (settings != null) return;
        String file = JsonLoader.getJsonFile(activity, SETTINGS_FILE);
        try (InputStream in = activity.openFileInput(file)) {
            // The \A delimiter makes next return the whole stream as one token; an empty file
            // throws NoSuchElementException, which is caught as a RuntimeException.
            settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException | RuntimeException e) {
            KHLog.error("settings can't be read: " + e);
            initDelegate.initFailure(new ZRError("mosdk_str_i_init_failed"));
            return;
        }
        // The auths are registered only once the settings parse, so after a failure getAuthIds is
        // empty.
        auths.put("auth.facebook", new SignInAuth("auth.facebook", "Facebook", 0xFACE));
        auths.put("auth.google", new SignInAuth("auth.google", "Google", 9001));
        // Plugin.getPlugin gives null until this line runs, so every login call needs a successful
        // active first.
        Plugin.init(applicationContext);
        initDelegate.initSuccess(this);
    }

    public void inactive(Activity activity) {
        Statistics.record("inactive");
    }

    public void onConfigurationChanged(Configuration configuration, Activity activity) {
        KHLog.info("orientation: " + configuration.orientation);
    }

    /** Hands the result to the auths; true when one of them took it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Auth auth : auths.values()) {
            // The first auth that claims the request code ends the search, so of two auths sharing
            // a code only the first would ever get results.
            if (auth.onActivityResult(requestCode, resultCode, data)) return true;
        }
        return false;
    }

    public String getValue(String key) {
        // A missing key gives null; settings is only set after a successful active.
        return settings.optString(key, null);
    }

    public String[] getAuthIds() {
        return auths.keySet().toArray(new String[0]);
    }

    public Auth getAuth(String id) {
        return auths.get(id);
    }

    public boolean userHasLogged() {
        // Only a login made since Plugin was created counts, not a user stored from an earlier
        // run.
        return Plugin.getPlugin().getLoggedUser() != null;
    }

    /** Logs the stored current user in silently, or opens the login screen when there is none. */
    public void automaticLogin(Activity activity) {
        Plugin plugin = Plugin.getPlugin();
        LTUser user = plugin.getCurrentUser();
        if (user != null) {
            // If the server refuses the token, Plugin shows its message and reports loginFailure;
            // the login screen is not opened in that case.
            plugin.switchToUser(activity, user);
        } else {
            activity.startActivity(new Intent(activity, QWActivity.class)
                    .putExtra(QWActivity.EXTRA_FORM, ChangeUserForm.class.getName()));
        }
    }

    public void submitGameUserInfor(String platformId, String nickname, String roleId) {
        try {
            // The three game values are joined with slashes, so "s1", "Hero" and "42" become
            // "s1/Hero/42". A logged-in user is required.
            AccountServer.submitRole(Plugin.getPlugin().getLoggedUser().getID(),
                    platformId + "/" + nickname + "/" + roleId);
        } catch (ZRError e) {
            KHLog.error("submitGameUserInfor: " + e.getMessage());
        }
    }

    public void sendCustomEventStatistics(String event) {
        Statistics.record(event);
    }

    public void getProductsFromStore(Activity activity) {
        List<BKProduct> products = new ArrayList<>();
        for (Map.Entry<String, String[]> product : StoreBilling.queryProducts().entrySet()) {
            // Each catalogue value holds the title at index 0 and the price at index 1.
            products.add(new BKProduct(product.getKey(), product.getValue()[0], product.getValue()[1]));
        }
        tradeDelegate.requestProductsSuccess(products.toArray(new BKProduct[0]));
    }

    /** An unpaid purchase fails; a paid one succeeds and its order is then consumed. */
    public void purchaseProduct(Activity activity, BKProduct product, HashMap<String, String> extra) {
        String orderId = StoreBilling.purchase(product.getIdentifier());
        // A null order id counts as unpaid and stops before any consume.
        if (orderId == null) {
            tradeDelegate.buyProductFailure(new ZRError("mosdk_str_i_unpaid"));
            return;
        }
        // Copying leaves the caller's map untouched; an extra entry named productId or orderId is
        // overwritten.
        Map<String, Object> order = new HashMap<>(extra);
        order.put("productId", product.getIdentifier());
        order.put("orderId", orderId);
        tradeDelegate.buyProductSuccess(order);
        if (StoreBilling.consume(orderId)) {
            tradeDelegate.consumeSuccess(order);
        } else {
            tradeDelegate.consumeFailure(new ZRError("mosdk_str_i_consume_failed"));
        }
    }
}
