/*
 * Runs one start-up of the game under Robolectric. Two products go into the store catalogue, and
 * GameActivity is built through create, start and resume. The game is then given its callback
 * object name and its product ids. The intent it starts next is built as a QWActivity, and the
 * class of the dialog that activity shows is printed.
 */
package com.ixvenix.iurgax;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StoreBilling;

/**
 * Starts the game under Robolectric (mvn test -Dtest=StartGame) and prints its log. It plays only
 * the hosts' part: the store's catalogue, Android starting GameActivity and the login screen that
 * it asks for, and Unity's start-up calls.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        StoreBilling.addProduct("com.ixvenix.iurgax.b1", "Small gem pack", "$0.99");
        StoreBilling.addProduct("com.ixvenix.iurgax.b2", "Large gem pack", "$4.99");

        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.androidPlatformSetUpCallBackObjectName("Canvas");
        game.androidPlatformSetUpProductSkus(new String[] {"com.ixvenix.iurgax.b1", "com.ixvenix.iurgax.b2"});

        // This is the first activity the game started since setup; QWActivity picks its first form
        // from this intent's EXTRA_FORM.
        Intent loginScreen = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(QWActivity.class, loginScreen).setup();
        System.out.println("Login screen shows " + ShadowDialog.getLatestDialog().getClass().getSimpleName());
    }
}
