// Stand-in for Facebook and Google sign-in (not rebuilt here), one class for "auth.facebook" and
// "auth.google". Its login starts the provider's sign-in screen for a result; that screen's part is
// played by delivering the result: RESULT_OK with the account id in EXTRA_ACCOUNT_ID signs in,
// anything else is a cancel.
package standin;

import android.app.Activity;
import android.content.Intent;

import com.sytevo.lantian.vhaiw.Auth;
import com.sytevo.lantian.vhaiw.AuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignInAuth implements Auth {
    public static final String EXTRA_ACCOUNT_ID = "account_id";

    private final String type;
    private final String displayName;
    private final int requestCode;
    private final List<AuthListener> listeners = new ArrayList<>();
    private boolean ready;
    private String accountId;

    public SignInAuth(String type, String displayName, int requestCode) {
        this.type = type;
        this.displayName = displayName;
        this.requestCode = requestCode;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void addListener(AuthListener listener) {
        listeners.add(listener);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean initialize(Map<String, Object> params) {
        ready = params.get("arg.activity") != null;
        return ready;
    }

    public void login(Activity activity) {
        activity.startActivityForResult(new Intent(type + ".SIGN_IN"), requestCode);
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (resultCode == Activity.RESULT_OK && id != null) {
            accountId = id;
            for (AuthListener listener : new ArrayList<>(listeners)) listener.authLoginSuccess(this);
        } else {
            for (AuthListener listener : new ArrayList<>(listeners)) listener.authLoginCancelled(this);
        }
        return true;
    }
}
