/*
 * Bridges the U8SDK channel interface to the MgSDKManager platform SDK. initSDK must run first: it
 * requests full screen, registers the SdkListener that turns platform events (init, login, logout,
 * exit, pay, share) into U8SDK results, schedules onGameReady, starts the ad manager and installs
 * an activity callback. After that, login, pay, logout and submitExtraData translate U8 requests
 * into MgSDKManager calls. The logged-in user id sits in a static field that the login and logout
 * callbacks write and that role reporting reads.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.prinoren.applovin.MgSdkAdManager;
import com.prinoren.applovin.listener.SdkAdListener;
import com.prinoren.core.common.bean.BasicInfo;
import com.prinoren.core.common.util.MgLog;
import com.prinoren.core.common.util.RunnableHandler;
import com.prinoren.sdk.entrance.MgSDKManager;
import com.prinoren.sdk.entrance.listener.SdkListener;
import com.prinoren.task.bean.PaymentInfo;
import com.prinoren.task.bean.RoleInfo;
import com.u8.sdk.base.IActivityCallback;
import com.u8.sdk.logic.PayParams;
import com.u8.sdk.logic.SDKParams;
import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.UserExtraData;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PrinoRenSDK {

    /**
     * Fetched once when the class loads, then shared by every method and by the anonymous
     * callbacks below.
     */
    private static MgSDKManager MGGAMESDK = MgSDKManager.getInstance();
    private static final String TAG = "U8-PrinoRenSDK";

    private static PrinoRenSDK instance;

    private static boolean inited = false;

    /**
     * Platform uid of the current login. It is null until onLoginSuccess runs and is reset to null
     * by a failed login or a logout, so role data sent while logged out carries a null
     * platformUId.
     */
    private static String userId;

    private PrinoRenSDK() {
    }

    public static PrinoRenSDK getInstance() {
        if (instance == null) {
            instance = new PrinoRenSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams sdkParams, Activity activity) {
        Log.d(TAG, "parseParams: " + sdkParams.toString());
        MGGAMESDK.requestFullScreen(activity);
        // init registers the SdkListener right away, while onGameReady is only posted to run 1000
        // ms later, after this method has returned.
        init(activity);
        RunnableHandler.postDelayed(() -> MGGAMESDK.onGameReady(), 1000L);

        //初始化广告sdk
        MgSdkAdManager.getInstance().init(new SdkAdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdDisplayed() {
                Log.d(TAG, "onAdDisplayed: ");

            }

            @Override
            public void onAdHidden() {
                Log.d(TAG, "onAdHidden: ");

            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked: ");

            }

            @Override
            public void onAdLoadFailed() {
                Log.d(TAG, "onAdLoadFailed: ");
                // Ad outcomes reach the game only through onResult: a failed load as code 13 and a
                // granted reward as code 12; the other ad events are only logged.
                U8SDK.getInstance().onResult(13, "ads loaded");
            }

            @Override
            public void onAdDisplayFailed() {
                Log.d(TAG, "onAdDisplayFailed: ");
            }

            @Override
            public void onUserRewarded() {
                Log.d(TAG, "onUserRewarded: ");
                U8SDK.getInstance().onResult(12, "ads loaded");

            }
        });


        // Only onActivityResult and onRequestPermissionResult do anything. Both hand the event to
        // the platform SDK together with the activity captured from this initSDK call.
        U8SDK.getInstance().setActivityCallback(new IActivityCallback() {
            @Override
            public void onCreate() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.d(TAG, "onActivityResult: ");
                MGGAMESDK.onActivityResult(activity, requestCode, resultCode, data);
            }

            @Override
            public void onDestroy() {
                Log.d(TAG, "onDestroy: ");
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void attachBaseContext(Context newBase) {

            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                PrinoRenSDK.MGGAMESDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    private void init(Activity activity) {
        MGGAMESDK.init(activity, new SdkListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "onInitSuccess: ");
                U8SDK.getInstance().onResult(1, "init success");
                // inited becomes true only after the success result has been sent.
                inited = true;
            }

            @Override
            public void onLoginSuccess(String token) {
                // user_id comes from getLoginUid(), while the callback's token is sent as token.
                userId = MGGAMESDK.getLoginUid();
                try {
                    //登录成功向渠道返回登录结果
                    JSONObject loginJson = new JSONObject();
                    // The game gets the login payload first (callback token plus platform uid),
                    // then code 4, then a code 48 payload with the continent and channel id from
                    // BasicInfo.
                    loginJson.put("token", token);
                    loginJson.put("user_id", userId);
                    U8SDK.getInstance().onLoginResult(loginJson.toString());
                    U8SDK.getInstance().onResult(4, "login success");
                    Log.d(TAG, "onLoginSuccess: " + loginJson);

                    //返回区域
                    String continent = BasicInfo.getInstance().getContinent();
                    int channelID = BasicInfo.getInstance().getChannelId();
                    //正文内容json创建
                    JSONObject dataJsonObj = new JSONObject();
                    dataJsonObj.put("continent", continent);
                    // The channel id is appended to an empty string so the JSON holds a string:
                    // channel 7 becomes "7", not the number 7.
                    dataJsonObj.put("channelID", channelID + "");
                    Log.d(TAG, "loginJson: " + dataJsonObj.toString());
                    U8SDK.getInstance().onResult(48, dataJsonObj.toString());

                } catch (JSONException e) {
                    // A JSONException skips the remaining steps; results already sent, such as the
                    // login payload, stay sent.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(int code, String msg) {
                Log.d(TAG, "onLoginFail: " + code);
                U8SDK.getInstance().onResult(5, "login fail:" + code);
                // Clearing userId means any later submitExtraData sends a null platformUId until
                // the next successful login.
                userId = null;
            }

            @Override
            public void onLogoutSuccess() {
                Log.d(TAG, "onLogoutSuccess: ");
                U8SDK.getInstance().onLogout();
                userId = null;
            }

            @Override
            public void onExit(int code) {
                Log.d(TAG, "onExit: ");
                // Only exit code 0 closes the game, first in the platform SDK and then in U8SDK;
                // any other code just logs and leaves the game running.
                if (code == 0) {
                    MGGAMESDK.exitGame();
                    U8SDK.getInstance().exitGame();
                }
            }

            @Override
            public void onPaySuccess(String orderId) {
                Log.d(TAG, "onPaySuccess: ");
                // The orderId is not forwarded; the game sees success and failure only as codes 10
                // and 11.
                U8SDK.getInstance().onResult(10, "pay success");
            }

            @Override
            public void onPayFail(String orderId, int code, String msg) {
                MgLog.e("支付失败 code:" + code + " msg:" + msg);
                U8SDK.getInstance().onResult(11, "pay fail");
            }

            @Override
            public void onShareSuccess(String data) {
                Log.d(TAG, "onShareSuccess: " + data);
                U8SDK.getInstance().onResult(23, "ok");
            }

            @Override
            public void onShareCancel(String data) {
                Log.d(TAG, "onShareCancel: " + data);
                U8SDK.getInstance().onResult(24, data);
            }

            @Override
            public void onShareError(String data) {
                Log.d(TAG, "onShareError: " + data);
                // A share error is reported with the same code 24 as a cancel, with the platform's
                // data string as the message.
                U8SDK.getInstance().onResult(24, data);
            }
        });
    }

    public void login() {
        Log.d(TAG, "login: ");
        MGGAMESDK.login();
    }

    public void pay(PayParams params) {
        Log.d(TAG, "pay: ");
        // BigDecimal.intValue drops any fractional part, so a price of 6 stays 6 while 6.99
        // becomes 6. The result is sent as the amount, with the currency fixed to USD.
        int price = new BigDecimal(params.getPrice()).intValue();
        // The game order id fills both gameOrderId and gameExt, and the server id becomes a string
        // by concatenation.
        PaymentInfo info = new PaymentInfo.Builder()
                .productCode(params.getProductId())
                .serverId(params.getServerId() + "")
                .serverName(params.getServerName())
                .roleId(params.getRoleId())
                .roleName(params.getRoleName())
                .gameOrderId(params.getOrderID())
                .gameExt(params.getOrderID())
                .amount(price)
                .currency("USD")
                .productName(params.getProductName())
                .productDesc(params.getProductDesc())
                .build();
        MGGAMESDK.pay(info);
    }

    public void logout() {
        Log.d(TAG, "logout: ");
        MGGAMESDK.logout();
    }

    public void submitExtraData(UserExtraData data) {
        // platformUId comes from the static userId set at login, and vipLevel is always sent as 1.
        RoleInfo info = new RoleInfo.Builder()
                .serverId(data.getServerID() + "")
                .serverName(data.getServerName())
                .platformUId(userId)
                .roleId(data.getRoleID() + "")
                .roleName(data.getRoleName())
                .roleLevel(Integer.valueOf(data.getRoleLevel()))
                .vipLevel(1)
                .battleStrength(Long.valueOf(data.getRolePower()))
                .roleCTime(data.getRoleCreateTime())
                .build();
        int type = data.getDataType();
        // Data types 2, 3 and 4 map to role creation, server login and role update. Any other type
        // still builds the RoleInfo but sends nothing.
        switch (type) {
            case 2:
                MGGAMESDK.onCreateRole(info);
                break;
            case 3:
                MGGAMESDK.onLoginServer(info);
                break;
            case 4:
                MGGAMESDK.updateRoleInfo(info);
                break;
        }
    }

    public void submitLogFunction(U8LogFunction data) {

    }
}
