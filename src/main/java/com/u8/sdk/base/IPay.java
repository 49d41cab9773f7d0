package com.u8.sdk.base;

import com.u8.sdk.logic.PayParams;

/**
 * A channel's pay plug-in (type 2 in the channel settings).
 */
public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams params);
}
