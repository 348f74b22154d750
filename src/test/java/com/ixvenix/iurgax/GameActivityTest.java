/*
 * Drives GameActivity through the methods Unity calls and checks each effect by counting log lines
 * with logged. The areas covered are SDK start, login, the product list and prices, purchases,
 * stored values and product ids. Every test calls startGame first, because it builds a new
 * activity and puts it in the inherited game field. Logins go through the login screen that the
 * activity starts. StoreBilling's products and paid flag are static, so a test sets them before
 * the step they affect; the base class sets paid back to false before each test.
 */
package com.ixvenix.iurgax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.SdkTestBase;
import com.sytevo.lantian.vhaiw.ptkj.ui.ChangeUserForm;
import com.sytevo.lantian.vhaiw.resourceloader.JsonLoader;

import org.junit.Test;

import standin.StoreBilling;

public class GameActivityTest extends SdkTestBase {
    /**
     * These are the ids getAndroidProductIDs is expected to give, in this order, before any SKUs
     * are set.
     */
    static final String B1 = "com.ixvenix.iurgax.b1";
    static final String B2 = "com.ixvenix.iurgax.b2";

    private void loginAsGuest() {
        // openLoginScreen reads the activity the game started, so this only works after startGame.
        openLoginScreen().findViewById(R.id.mosdk_id_guest).performClick();
    }

    @Test
    public void startInitializesTheSdkAndOpensTheLoginScreen() {
        startGame();
        assertEquals(1, logged("GameActivity", "initSuccess"));
        Dialog form = openLoginScreen();
        assertTrue(form instanceof ChangeUserForm);
        assertTrue(form.isShowing());
    }

    @Test
    public void startFailsWhenTheSettingsCannotBeRead() throws Exception {
        // The JSON pack counts as unpacked, but nothing is in it.
        field(JsonLoader.getInstance(), "processed").set(JsonLoader.getInstance(), true);
        startGame();
        assertEquals(1, logged("GameActivity", "initFailure"));
        // With no settings readable, the game starts no login screen.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aStoredUserIsLoggedInSilentlyAtTheNextStart() throws Exception {
        startGame();
        loginAsGuest();
        // Only the SDK settings are cleared, so the guest stored by the first login is still there
        // for the second start.
        restartApp();
        startGame();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, logged("GameActivity", "loginSuccess"));
    }

    @Test
    public void afterLoginTheProductsAndPricesReachUnity() {
        StoreBilling.addProduct(B1, "Small gem pack", "$0.99");
        StoreBilling.addProduct(B2, "Large gem pack", "$4.99");
        startGame();
        // The name is set before login, so the product message that follows login goes to the
        // object named Shop.
        game.androidPlatformSetUpCallBackObjectName("Shop");
        loginAsGuest();
        assertEquals(1, logged("UnityPlayer", "UnitySendMessage Shop.GetProductsSuccessMessageFromPlatform()"));
        assertEquals("$4.99", game.getAndroidProductPrice(B2));
    }

    @Test
    public void aPurchaseIsUnpaidUnlessTheStoreIsSetPaid() {
        StoreBilling.addProduct(B1, "Small gem pack", "$0.99");
        startGame();
        game.androidPlatformSetUpCallBackObjectName("Canvas");
        loginAsGuest();
        // paid is false here, so StoreBilling.purchase gives no order and the buy is logged as a
        // failure.
        game.buyAndroidProduct(B1, "", "", "", "");
        assertEquals(1, logged("GameActivity", "buyFailure"));

        StoreBilling.setPaid(true);
        game.buyAndroidProduct(B1, "", "", "", "");
        assertEquals(1, logged("UnityPlayer", "UnitySendMessage Canvas.BuyProductSuccessMessageFromPlatform(" + B1 + ")"));
    }

    @Test
    public void storedValuesComeBack() {
        startGame();
        game.setAndroidStringValue("name", "Vayne");
        game.setAndroidBoolValue("sound", true);
        game.setAndroidIntValue("level", 7);
        assertEquals("Vayne", game.getAndroidStringValue("name"));
        assertTrue(game.getAndroidBoolValue("sound"));
        assertEquals(7, game.getAndroidIntValue("level"));
        // A key that was never set reads as false.
        assertFalse(game.getAndroidBoolValue("music"));
    }

    @Test
    public void productIdsFallBackToTheBuiltInOnes() {
        startGame();
        assertArrayEquals(new String[] {B1, B2}, game.getAndroidProductIDs());
        // The new SKUs replace the built-in list; they are not added to it.
        game.androidPlatformSetUpProductSkus(new String[] {"gold"});
        assertArrayEquals(new String[] {"gold"}, game.getAndroidProductIDs());
    }
}
