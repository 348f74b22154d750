/*
 * SyteVo.active reports through this whether the SDK finished initializing.
 */
package com.sytevo.lantian.vhaiw;

public interface QKInitCallBack {
    void initSuccess(SyteVo instance);

    void initFailure(ZRError error);
}
