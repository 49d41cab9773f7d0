package com.u8.sdk.impl;

import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.base.IPay;
import com.u8.sdk.logic.PayParams;

/**
 * The pay that U8Pay falls back to when the channel has no pay plug-in: it pays nothing and tells
 * the game that the pay failed (code 11).
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(PayParams params) {
        Log.e("U8SDK", "no pay plugin, order " + params.getOrderID() + " not paid");
        U8SDK.getInstance().onResult(11, "pay fail: no pay plugin");
    }
}
