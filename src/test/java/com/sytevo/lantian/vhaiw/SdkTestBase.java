/*
 * Base class for the Robolectric tests: it puts the SDK back to a fresh state before each test and
 * gives helpers that drive the game and read its effects. The helpers must run in order. startGame
 * fills game, and openLoginScreen then builds loginActivity from the next intent that game
 * started. Private SDK fields are reached by reflection through field, so a field that is renamed
 * fails with NoSuchFieldException.
 */
package com.sytevo.lantian.vhaiw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.ixvenix.iurgax.GameActivity;
import com.sytevo.lantian.vhaiw.resourceloader.ImageLoader;
import com.sytevo.lantian.vhaiw.resourceloader.JsonLoader;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import standin.Statistics;
import standin.StoreBilling;

/**
 * Starts the game as Android does and opens the login screen it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameActivity game;
    protected QWActivity loginActivity;

    /**
     * Robolectric keeps static fields between tests while files and preferences are new, so the
     * loaders unpack again and the SDK initializes again, as at a new start of the app.
     */
    @Before
    public void newAppStart() throws Exception {
        // All four fields are reset on both loaders. Resetting only the flags would leave the
        // previous test's entries and file names in place.
        for (Object loader : new Object[] {ImageLoader.getInstance(), JsonLoader.getInstance()}) {
            field(loader, "processed").set(loader, false);
            field(loader, "loaded").set(loader, false);
            ((Collection<?>) field(loader, "entries").get(loader)).clear();
            ((Map<?, ?>) field(loader, "fileNameMap").get(loader)).clear();
        }
        restartApp();
        // These are static as well, so without this a test would see the events recorded and the
        // paid flag set by the test before it.
        Statistics.events.clear();
        StoreBilling.setPaid(false);
    }

    /** The SDK initializes again at the next start; what the device stores stays. */
    protected static void restartApp() throws Exception {
        // Only settings goes null; the stored user stays, so a later start can log that user in
        // without the login screen.
        field(SyteVo.shared(), "settings").set(SyteVo.shared(), null);
    }

    protected static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField looks only in the target's own class, never in its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected GameActivity startGame() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        return game;
    }

    /** Shows the login screen that the game started, and gives its form. */
    protected Dialog openLoginScreen() {
        // Robolectric removes the intent it returns from the queue, so a second call gets the next
        // intent or null.
        Intent intent = shadowOf(game).getNextStartedActivity();
        loginActivity = Robolectric.buildActivity(QWActivity.class, intent).setup().get();
        // The form is the most recent dialog shown, which is the one the login activity opened
        // during setup.
        return ShadowDialog.getLatestDialog();
    }

    /** How many messages of the tag start with the text. */
    protected static long logged(String tag, String text) {
        // This is a prefix match, so a message that has more text after the given text is counted
        // too.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(text)).count();
    }
}
