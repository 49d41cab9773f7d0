package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.u8.sdk.base.IActivityCallback;
import com.u8.sdk.logic.PluginFactory;
import com.u8.sdk.logic.SDKParams;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Special;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.utils.StoreUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's entry to the channel layer: it starts the channel's plug-ins on the game activity,
 * hands the SDK's results to the game's listener and the game activity's events to the plug-in
 * that asked for them.
 */
public class U8SDK {
    private static final String TAG = "U8SDK";
    /** The channel settings: "plugins" (type to class) and "params" (the SDK params, appId, channel). */
    private static final String CHANNEL_SETTINGS = "u8_channel.json";
    private static U8SDK instance;

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private int appID;
    private int currChannel;
    private IU8SDKListener listener;
    private IActivityCallback activityCallback;

    private U8SDK() {
    }

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        application = app;
    }

    public void onAppCreate(Application app) {
        application = app;
        loadChannelSettings(app);
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        Log.d(TAG, "onAppConfigurationChanged: " + newConfig);
    }

    /** The app ends: the game activity, its listener and callback are let go. */
    public void onTerminate() {
        listener = null;
        activityCallback = null;
        context = null;
    }

    /**
     * Keeps the game activity and starts the plug-ins: the user plug-in (which starts the SDK),
     * pay, then special. Call it from the game activity's onCreate, after setSDKListener.
     */
    public void init(Activity activity) {
        context = activity;
        if (application == null) {
            application = activity.getApplication();
        }
        if (sdkParams == null) {
            loadChannelSettings(activity);
        }
        U8User.getInstance().init();
        U8Pay.getInstance().init();
        U8Special.getInstance().init();
    }

    private void loadChannelSettings(Context ctx) {
        Map<String, String> params = new HashMap<>();
        try (InputStream in = ctx.getAssets().open(CHANNEL_SETTINGS)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject settings = new JSONObject(bytes.toString("UTF-8"));
            PluginFactory.getInstance().loadPluginInfo(settings.optJSONObject("plugins"));
            JSONObject json = settings.optJSONObject("params");
            if (json != null) {
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "cannot read the channel settings " + CHANNEL_SETTINGS, e);
        }
        sdkParams = new SDKParams(params);
        appID = parseInt(params.get("appId"));
        currChannel = parseInt(params.get("channel"));
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /** The game activity that init was given. */
    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public int getAppID() {
        return appID;
    }

    public int getCurrChannel() {
        return currChannel;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        activityCallback = callback;
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult: " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    /**
     * The channel's login result (JSON with token and user_id). Its user_id is kept as the user's
     * channel uid, and as the U8 uid, since no U8 server hands out one of its own.
     */
    public void onLoginResult(String result) {
        Log.d(TAG, "onLoginResult: " + result);
        try {
            String userId = new JSONObject(result).optString("user_id");
            StoreUtils.putString(application, "channel_uid", userId);
            StoreUtils.putString(application, "uid", userId);
        } catch (JSONException e) {
            Log.e(TAG, "login result is not JSON: " + result);
        }
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onLogout() {
        StoreUtils.putString(application, "channel_uid", null);
        StoreUtils.putString(application, "uid", null);
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void exitGame() {
        if (listener != null) {
            listener.onExit();
        }
    }

    /** Posts r to the main thread; it runs after the caller returns, even on the main thread. */
    public void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // The game activity's events, forwarded by the game to the plug-in's callback.

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        if (activityCallback != null) activityCallback.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
