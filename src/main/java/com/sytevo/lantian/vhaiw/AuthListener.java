/*
 * An Auth reports each sign-in or sign-out outcome through these five callbacks.
 */
package com.sytevo.lantian.vhaiw;

public interface AuthListener {
    void authLoginSuccess(Auth auth);

    void authLoginFailure(Auth auth, ZRError error);

    void authLoginCancelled(Auth auth);

    void authLogoutSuccess(Auth auth);

    void authLogoutFailure(Auth auth, ZRError error);
}
