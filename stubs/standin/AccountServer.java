// Stand-in for the account server (a sign-in service, not rebuilt here). It keeps its accounts in
// memory for as long as the process runs. Every answer is the user's JSON (id, name, token, type);
// a refusal is a ZRError naming the SDK's message for it.
package standin;

import android.util.Log;

import com.sytevo.lantian.vhaiw.ZRError;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;

public class AccountServer {
    private static final List<Account> accounts = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private static final class Account {
        final String id = String.valueOf(10000 + accounts.size());
        final String token = UUID.randomUUID().toString();
        final String type;
        final String key; // the device id of a guest, the account id of a third-party user
        String name, password, code, role;

        Account(String type, String key) {
            this.type = type;
            this.key = key;
            accounts.add(this);
        }
    }

    private static Account find(Predicate<Account> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private static Account byId(String userId) throws ZRError {
        Account account = find(a -> a.id.equals(userId));
        if (account == null) throw new ZRError("mosdk_str_i_no_user");
        return account;
    }

    private static JSONObject answer(Account account) {
        try {
            return new JSONObject().put("id", account.id).put("name", account.name)
                    .put("token", account.token).put("type", account.type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized JSONObject register(String name, String passwordHash) throws ZRError {
        if (find(a -> name.equals(a.name)) != null) throw new ZRError("mosdk_str_i_acc_exists");
        Account account = new Account("account", null);
        account.name = name;
        account.password = passwordHash;
        return answer(account);
    }

    public static synchronized JSONObject login(String name, String passwordHash) throws ZRError {
        Account account = find(a -> name.equals(a.name));
        if (account == null || !passwordHash.equals(account.password)) {
            throw new ZRError("mosdk_str_i_acc_or_pwd_error");
        }
        return answer(account);
    }

    public static synchronized JSONObject guestLogin(String deviceId) {
        Account account = find(a -> a.type.equals("guest") && Objects.equals(a.key, deviceId));
        return answer(account != null ? account : new Account("guest", deviceId));
    }

    public static synchronized JSONObject tokenLogin(String token) throws ZRError {
        Account account = find(a -> a.token.equals(token));
        if (account == null) throw new ZRError("mosdk_str_i_token_invalid");
        return answer(account);
    }

    public static synchronized JSONObject authLogin(String type, String accountId) {
        Account account = find(a -> a.type.equals(type) && a.key.equals(accountId));
        return answer(account != null ? account : new Account(type, accountId));
    }

    public static synchronized void submitRole(String userId, String role) throws ZRError {
        byId(userId).role = role;
    }

    /** Sends a check code for the account; the log stands in for the text message. */
    public static synchronized void sendCheckCode(String userId) throws ZRError {
        Account account = byId(userId);
        account.code = String.format("%06d", random.nextInt(1000000));
        Log.i("AccountServer", "check code for user " + userId + ": " + account.code);
    }

    public static synchronized void resetPassword(String userId, String code, String passwordHash) throws ZRError {
        Account account = byId(userId);
        if (account.code == null || !account.code.equals(code)) throw new ZRError("mosdk_str_i_code_error");
        account.code = null;
        account.password = passwordHash;
    }

    /** Binds a name and password to a third-party user, who can then log in with them too. */
    public static synchronized JSONObject bind(String userId, String name, String passwordHash) throws ZRError {
        Account account = byId(userId);
        if (find(a -> name.equals(a.name)) != null) throw new ZRError("mosdk_str_i_acc_exists");
        account.name = name;
        account.password = passwordHash;
        return answer(account);
    }
}
