package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.base.IPay;
import com.u8.sdk.logic.PayParams;

public class PrinoRenPay implements IPay {

    public PrinoRenPay(Activity activity){
        Log.d("u8sdk", "PrinoRenPay: ");
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports no optional methods; pay() is the only call, forwarded to PrinoRenSDK.
        return false;
    }

    @Override
    public void pay(PayParams params) {
        Log.d("u8sdk", "pay: ");
        PrinoRenSDK.getInstance().pay(params);
    }
}
