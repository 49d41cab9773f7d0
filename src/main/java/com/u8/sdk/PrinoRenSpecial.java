/*
 * Handles the game's named special calls by mapping each function name onto an MgSDKManager or
 * MgSdkAdManager action. Most platform pages are first checked with shouldInvoke under an
 * upper-case feature key, and the call is skipped silently when that check returns false. A few
 * actions run unconditionally, and unknown names are ignored. The other interface methods do
 * nothing, and isSupportMethod always reports false.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prinoren.applovin.MgSdkAdManager;
import com.prinoren.sdk.entrance.MgSDKManager;
import com.u8.sdk.base.ISpecialInterface;
import com.u8.sdk.logic.SDKParams;

public class PrinoRenSpecial implements ISpecialInterface {
    private static final String TAG = "U8-PrinoRenSpecial";

    public PrinoRenSpecial(Activity activity) {
        Log.i(TAG, "PrinoRenSpecial");
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void callSpecailFunc(Activity activity, String funcName, SDKParams sdkParams) {
        Log.d(TAG, "callSpecailFunc funcName: " + funcName + "/params:" + sdkParams.toString());
        // Null or empty function names return before the platform SDK is looked up.
        if (TextUtils.isEmpty(funcName)) {
            return;
        }
        MgSDKManager MGGAMESDK = MgSDKManager.getInstance();
        if ("userCenter".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("USER_CENTER")) {
                MGGAMESDK.userCenter();
            }
        } else if ("vipCenter".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("VIP_CENTER")) {
                MGGAMESDK.vipCenter();
            }
        } else if ("share".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("SHARE")) {
                MGGAMESDK.share();
            }
        } else if ("showPopup".equals(funcName)) {
            // showPopup, cancelUser, reportLogEvent, openUrl and openMarketDetailPage all skip the
            // shouldInvoke check.
            MGGAMESDK.showPopup();
        } else if ("community".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("COMMUNITY")) {
                MGGAMESDK.community();
            }
        } else if ("fans".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("FANS")) {
                MGGAMESDK.fans();
            }
        } else if ("cancelUser".equals(funcName)) {
            MGGAMESDK.cancelUser();
        } else if ("reportLogEvent".equals(funcName)) {
            // Only the eventName parameter is read, and the event is tracked with null as its
            // second argument.
            MGGAMESDK.trackEvent(sdkParams.getString("eventName"), null);
        } else if ("openUrl".equals(funcName)) {
            // Passes the caller's activity and the url parameter taken from sdkParams.
            MGGAMESDK.openUrl(activity, sdkParams.getString("url"));
        } else if ("rateUs".equals(funcName)) {
            if (MGGAMESDK.shouldInvoke("RATE_US")) {
                MGGAMESDK.rateUs();
            }
        } else if ("openMarketDetailPage".equals(funcName)) {
            MGGAMESDK.openMarketDetailPage();
        } else if ("showAd".equals(funcName)) {
            //展示广告
            if (MgSdkAdManager.getInstance().isReady()){
                // The ad is shown only when the ad manager reports one ready; otherwise the call
                // does nothing and no result is sent.
                MgSdkAdManager.getInstance().showAd();
            }
        }
    }

    @Override
    public void showGameCenter(Activity activity) {

    }

    @Override
    public void showPostDetail(Activity activity, String pid, String gid) {

    }

    @Override
    public boolean isFromGameCenter(Activity activity, Intent intent) {
        return false;
    }

    @Override
    public void performFeature(Activity activity, String featureType) {

    }
}
