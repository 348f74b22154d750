/*
 * Plugin reports through this how a login ended; Plugin.close gives loginCancelled.
 */
package com.sytevo.lantian.vhaiw;

public interface QYLoginCallBack {
    void loginSuccess(LTUser user);

    void loginFailure(ZRError error);

    void loginCancelled();
}
