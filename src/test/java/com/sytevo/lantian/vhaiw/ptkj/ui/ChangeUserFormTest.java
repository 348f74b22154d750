/*
 * Exercises ChangeUserForm on the login screen through its views. The test types into EditTexts,
 * clicks by view id, and reads toasts, visibility and the current Plugin user. A test gets its
 * form in one of two ways. open starts the game and takes the screen the game starts.
 * openWithStoredAccounts registers and logs in accounts directly, then reopen builds a new
 * QWActivity over the running game, so the form sees those users. Expected messages are resource
 * strings looked up by name. Results are read from shared state: the GameActivity log,
 * Statistics.events and the AccountServer log.
 */
package com.sytevo.lantian.vhaiw.ptkj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytevo.lantian.vhaiw.LTUser;
import com.sytevo.lantian.vhaiw.QYLoginCallBack;
import com.sytevo.lantian.vhaiw.R;
import com.sytevo.lantian.vhaiw.ResourceHelper;
import com.sytevo.lantian.vhaiw.SdkTestBase;
import com.sytevo.lantian.vhaiw.SyteVo;
import com.sytevo.lantian.vhaiw.ZRError;
import com.sytevo.lantian.vhaiw.ptkj.Plugin;
import com.sytevo.lantian.vhaiw.ui.QWActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.AccountServer;
import standin.SignInAuth;
import standin.Statistics;

public class ChangeUserFormTest extends SdkTestBase {
    /**
     * click, type and text act only on this field, so a test must set it again each time a new
     * dialog is shown.
     */
    private Dialog form;

    private void open() {
        startGame();
        form = openLoginScreen();
    }

    /** Opens the login screen again over the running game. */
    private void reopen() {
        // The intent is built by hand, naming the form class in EXTRA_FORM. loginActivity is
        // replaced here, so assertMessage looks up strings through the new activity.
        loginActivity = Robolectric.buildActivity(QWActivity.class, new Intent(game, QWActivity.class)
                .putExtra(QWActivity.EXTRA_FORM, ChangeUserForm.class.getName())).setup().get();
        form = ShadowDialog.getLatestDialog();
    }

    private void click(int id) {
        form.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private void assertMessage(String name) {
        // Only the latest toast is compared, so the expected message must be the last one shown.
        assertEquals(ResourceHelper.getString(loginActivity, name), ShadowToast.getTextOfLatestToast());
    }

    private static String hash(String password) {
        // The server gets the same hash the form sends, so an account registered here accepts the
        // plain password typed into the form.
        return ResourceHelper.encryptPassword(password);
    }

    /** Starts the game with these accounts stored on the device, the last one current. */
    private void openWithStoredAccounts(String password, String... names) throws ZRError {
        startGame();
        // Each login makes that name the current user, so the last name given is the one shown on
        // the card. All the names share one password.
        for (String name : names) {
            AccountServer.register(name, hash(password));
            Plugin.getPlugin().login(game, name, hash(password));
        }
        reopen();
    }

    private String currentName() {
        return Plugin.getPlugin().getCurrentUser().getName();
    }

    @Test
    public void theFormOpensTheEditViewOrTheCardOfTheFirstStoredUser() throws Exception {
        open();
        assertEquals(View.VISIBLE, form.findViewById(R.id.mosdk_et_user_bg).getVisibility());
        // Opening the screen records "login SDK" exactly once.
        assertEquals(1, Statistics.events.stream().filter("login SDK"::equals).count());

        // This second start in the same test keeps the account store and the Plugin users from
        // before it.
        openWithStoredAccounts("secret1", "cardholder1");
        assertEquals(View.VISIBLE, form.findViewById(R.id.mosdk_login_form_logined_user_bg).getVisibility());
        assertEquals("cardholder1", text(R.id.mosdk_login_form_logined_user_item_account_textview));

        HashMap<String, Object> args = new HashMap<>();
        args.put("arg.user.name", "newcomer1");
        // state switches the form with arguments. A name in arg.user.name opens the edit view
        // filled with that name, even though a saved user exists. It shows a new dialog, which is
        // why form is read again.
        loginActivity.state(ChangeUserForm.class, args, false);
        form = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, form.findViewById(R.id.mosdk_et_user_bg).getVisibility());
        assertEquals("newcomer1", text(R.id.mosdk_et_user));

        // The edit view shows no card user; a saved user can still be deleted from its list.
        click(R.id.mosdk_login_form_et_user_show_users_list_imageview);
        ListView list = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        // cardholder1 is the only saved user, so deleting row 0 leaves no users.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mosdk_login_form_logged_users_item_delete).performClick();
        assertEquals(0, Plugin.getPlugin().getUserCount());
    }

    @Test
    public void accountLoginTrimsTheNameAndRefusesAWrongPassword() throws Exception {
        AccountServer.register("player01", hash("secret1"));
        open();
        // The spaces around the name are expected to be trimmed, so the name matches the
        // registered player01.
        type(R.id.mosdk_et_user, "  player01 ");
        type(R.id.mosdk_et_pwd, "wrong12");
        click(R.id.mosdk_id_login);
        assertMessage("mosdk_str_i_acc_or_pwd_error");
        // After a refused login the screen stays open for another try.
        assertFalse(loginActivity.isFinishing());

        type(R.id.mosdk_et_pwd, "secret1");
        click(R.id.mosdk_id_login);
        assertTrue(loginActivity.isFinishing());
        assertEquals(1, logged("GameActivity", "loginSuccess"));
        assertEquals("player01", currentName());
    }

    @Test
    public void theAccountRulesGiveTheirMessages() {
        open();
        // Each row holds a name, a password and the expected message. player02 is never
        // registered, so no row can log in.
        String[][] cases = {
            {" ", "secret1", "mosdk_str_i_acc_empty"},
            {"ab", "secret1", "mosdk_str_i_invalid_acc"},
            {"player02", "", "mosdk_str_i_pwd_empty"},
            {"player02", "a b", "mosdk_str_i_acc_or_pwd_error"},
        };
        for (String[] c : cases) {
            type(R.id.mosdk_et_user, c[0]);
            type(R.id.mosdk_et_pwd, c[1]);
            click(R.id.mosdk_id_login);
            assertMessage(c[2]);
        }
        assertEquals(0, logged("GameActivity", "loginSuccess"));
    }

    @Test
    public void guestLogin() {
        open();
        click(R.id.mosdk_id_guest);
        assertEquals(1, logged("GameActivity", "loginSuccess"));
        assertTrue(Plugin.getPlugin().getCurrentUser().isGuestAccount());
        assertTrue(Statistics.events.contains("guestlogin"));
    }

    @Test
    public void facebookLoginReachesTheGame() {
        open();
        click(R.id.mosdk_id_facebook_login_btn);
        // The Facebook button starts a sign-in activity for a result. Sending back RESULT_OK with
        // an id in EXTRA_ACCOUNT_ID completes the login.
        ShadowActivity.IntentForResult signIn = shadowOf(loginActivity).getNextStartedActivityForResult();
        shadowOf(loginActivity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra(SignInAuth.EXTRA_ACCOUNT_ID, "fb-1001"));
        assertEquals(1, logged("GameActivity", "loginSuccess"));
        assertTrue(Plugin.getPlugin().getCurrentUser().isFacebookBound());
        assertTrue(Statistics.events.contains("fblogin"));
    }

    @Test
    public void aCancelledGoogleSignInKeepsTheScreenOpen() {
        open();
        click(R.id.mosdk_id_google_login_btn);
        ShadowActivity.IntentForResult signIn = shadowOf(loginActivity).getNextStartedActivityForResult();
        // RESULT_CANCELED with no data counts as a cancel: gploginfail is recorded and the form
        // stays open.
        shadowOf(loginActivity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Statistics.events.contains("gplogin"));
        assertTrue(Statistics.events.contains("gploginfail"));
        assertTrue(form.isShowing());
        assertEquals(0, logged("GameActivity", "loginSuccess"));
    }

    @Test
    public void savedUsersAreSelectedDeletedAndLoggedInFromTheCard() throws Exception {
        // saved02 logs in last, so it is current and on the card.
        openWithStoredAccounts("secret1", "saved01", "saved02");
        assertEquals("saved02", text(R.id.mosdk_login_form_logined_user_item_account_textview));
        click(R.id.mosdk_login_form_logined_user_show_users_list_imageview);
        ListView list = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        assertEquals(View.VISIBLE, list.getVisibility());

        // Position 1 holds saved01. A click on that row makes saved01 current and puts it on the
        // card.
        shadowOf(list).performItemClick(1);
        assertEquals("saved01", currentName());
        assertEquals("saved01", text(R.id.mosdk_login_form_logined_user_item_account_textview));
        View currentRow = list.getAdapter().getView(1, null, list);
        // The current user's row has a ColorDrawable background in CURRENT_ROW_COLOR.
        assertEquals(LoggedUsersAdapter.CURRENT_ROW_COLOR, ((android.graphics.drawable.ColorDrawable) currentRow.getBackground()).getColor());

        // A tap on the card's name logs in the selected user, not the one the card was built with.
        click(R.id.mosdk_login_form_logined_user_item_account_textview);
        assertEquals("saved01", Plugin.getPlugin().getLoggedUser().getName());

        reopen();
        list = form.findViewById(R.id.mosdk_login_form_logined_users_list_view);
        // Row 0 holds saved01 here, since deleting it leaves saved02 on the card. The login button
        // then logs in the user shown.
        list.getAdapter().getView(0, null, list).findViewById(R.id.mosdk_login_form_logged_users_item_delete).performClick();
        assertEquals(1, Plugin.getPlugin().getUserCount());
        assertEquals("saved02", text(R.id.mosdk_login_form_logined_user_item_account_textview));
        click(R.id.mosdk_id_login);
        assertEquals("saved02", Plugin.getPlugin().getLoggedUser().getName());
    }

    @Test
    public void anAccountIsAddedFromTheFooterUntilTheLimit() throws Exception {
        // With five stored users, the footer still opens the edit view.
        openWithStoredAccounts("secret1", "many01", "many02", "many03", "many04", "many05");
        form.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.mosdk_et_user_bg).getVisibility());

        // The five users from before stay stored, so adding many06 makes six. At six the footer
        // shows the limit message and leaves the edit view INVISIBLE.
        openWithStoredAccounts("secret1", "many06");
        form.findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick();
        assertMessage("mosdk_str_i_acc_num_limit");
        assertEquals(View.INVISIBLE, form.findViewById(R.id.mosdk_et_user_bg).getVisibility());
    }

    @Test
    public void thePasswordIsShownAndHidden() {
        open();
        EditText password = form.findViewById(R.id.mosdk_et_pwd);
        click(R.id.mosdk_et_pwd_imge_pw_visibility);
        // The password starts hidden, so the first click shows it as plain text and the second
        // click makes it a password again.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        click(R.id.mosdk_et_pwd_imge_pw_visibility);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    /**
     * Counts the loginCancelled calls made to the delegate that countCancels sets.
     */
    private int cancels;

    private void countCancels() {
        // This replaces the SDK's login delegate. Only loginCancelled counts anything; the success
        // and failure callbacks do nothing.
        SyteVo.shared().setLoginDelegate(new QYLoginCallBack() {
            public void loginSuccess(LTUser user) {}

            public void loginFailure(ZRError error) {}

            public void loginCancelled() {
                cancels++;
            }
        });
    }

    @Test
    public void closeInPortraitAlsoCancelsTheLogin() {
        open();
        countCancels();
        click(R.id.hawai_form_right_close_button);
        assertTrue(loginActivity.isFinishing());
        // In portrait, the right close button finishes the screen and also reports one cancel to
        // the delegate.
        assertEquals(1, cancels);
    }

    @Test
    @Config(qualifiers = "land")
    public void closeInLandscapeOnlyDismisses() {
        open();
        countCancels();
        // The land qualifier runs the test in landscape. There the right close button is GONE, and
        // sytevo_close_button finishes the screen without a cancel.
        assertEquals(View.GONE, form.findViewById(R.id.hawai_form_right_close_button).getVisibility());
        click(R.id.sytevo_close_button);
        assertTrue(loginActivity.isFinishing());
        assertEquals(0, cancels);
    }

    @Test
    public void joinRegistersAndLogsIn() {
        open();
        // The first form is kept because join shows RegisterForm as a new dialog on top, and back
        // must bring this same form back.
        Dialog changeUserForm = form;
        click(R.id.mosdk_id_join);
        assertTrue(Statistics.events.contains("signup"));
        form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof RegisterForm);
        click(R.id.mosdk_id_back);
        assertFalse(form.isShowing());
        assertTrue(changeUserForm.isShowing());

        form = changeUserForm;
        click(R.id.mosdk_id_join);
        form = ShadowDialog.getLatestDialog();
        type(R.id.mosdk_et_user, "joiner01");
        type(R.id.mosdk_et_pwd, "secret1");
        // The register form uses the same user and password ids. Its ok button registers joiner01,
        // logs it in and finishes the screen.
        click(R.id.sytevo_form_ok_button);
        assertEquals("joiner01", currentName());
        assertTrue(loginActivity.isFinishing());
    }

    @Test
    public void findPasswordResetsItWithTheCodeFromTheLog() throws Exception {
        openWithStoredAccounts("secret1", "forgot01");
        click(R.id.mosdk_id_find_password_btn);
        form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof GetCheckCodeForm);
        click(R.id.sytevo_form_code_button);
        assertMessage("mosdk_str_i_code_sent");
        String log = ShadowLog.getLogsForTag("AccountServer").get(0).msg;
        // sendCheckCode ends its log line with the code padded to six digits, so the last six
        // characters of the first AccountServer line are the code.
        String code = log.substring(log.length() - 6);

        // This is a code sure to be wrong: 000000, or 111111 when 000000 is the real code. On this
        // form the code goes in the mosdk_et_user field.
        type(R.id.mosdk_et_user, "000000".equals(code) ? "111111" : "000000");
        type(R.id.mosdk_et_pwd, "newpass1");
        click(R.id.sytevo_form_ok_button);
        assertMessage("mosdk_str_i_code_error");

        type(R.id.mosdk_et_user, code);
        click(R.id.sytevo_form_ok_button);
        // After the reset the screen goes back to ChangeUserForm, and the server accepts the new
        // password for forgot01.
        assertMessage("mosdk_str_i_pwd_reset");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeUserForm);
        assertEquals("forgot01", new LTUser(AccountServer.login("forgot01", hash("newpass1"))).getName());
    }

    @Test
    public void theFindPasswordButtonFollowsTheSetting() throws Exception {
        open();
        assertEquals(View.VISIBLE, form.findViewById(R.id.mosdk_id_find_password_btn).getVisibility());
        ((JSONObject) field(SyteVo.shared(), "settings").get(SyteVo.shared()))
                .put("mosdk_login_page_find_pw_btn_visible", "N");
        reopen();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.mosdk_id_find_password_btn).getVisibility());
    }
}
