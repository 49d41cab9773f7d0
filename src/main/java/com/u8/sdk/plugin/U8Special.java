/*
 * Forwards special platform features (game center, post details, named features and custom calls)
 * to a plugin loaded from the plugin factory. `init` must run first; if loading throws, the error
 * is logged and the plugin stays null. Each method checks for the plugin, and with none the
 * actions do nothing and the queries return false. The four UI actions are posted to the main
 * thread. `isSupportMethod` and `isFromGameCenter` run on the caller's thread and return the
 * plugin's answer directly.
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.base.ISpecialInterface;
import com.u8.sdk.logic.PluginFactory;
import com.u8.sdk.logic.SDKParams;

public class U8Special implements ISpecialInterface {
    /**
     * Shared instance, created on the first `getInstance` call.
     */
    private static U8Special instance = null;
    /**
     * Null until `init` succeeds, and also null if `initPlugin` returns null; that case is not
     * logged in `init`.
     */
    private ISpecialInterface plugin;

    private U8Special() {
    }

    public static U8Special getInstance() {
        if (instance == null) {
            instance = new U8Special();
        }
        return instance;
    }

    public void init() {
        try {
            Log.d("U8SDK", "start U8Special init");
            // A failed load or cast is caught and logged, leaving `plugin` null instead of passing
            // the exception to the caller.
            plugin = (ISpecialInterface) PluginFactory.getInstance().initPlugin(7);
        } catch (Exception e) {
            Log.d("U8SDK", "U8SDK  error===" + e.toString());
        }
    }

    @Override
    public boolean isSupportMethod(String method) {
        if (isPluginInited()) {
            return plugin.isSupportMethod(method);
        } else {
            return false;
        }
    }

    /**
     * Only `isSupportMethod` uses this check, so only it logs an error when the plugin is missing;
     * the other methods test `plugin` directly and stay silent.
     */
    private boolean isPluginInited() {
        if (plugin != null) {
            return true;
        } else {
            Log.e("U8SDK", "The U8Special plugin is not inited or inited failed.");
        }
        return false;
    }

    @Override
    public boolean isFromGameCenter(Activity context, Intent intent) {
        boolean fromGameCenter = false;

        // Without a plugin the launch is treated as not coming from the game center.
        if (plugin != null) {
            fromGameCenter = plugin.isFromGameCenter(context, intent);
        }

        return fromGameCenter;
    }

    @Override
    public void showGameCenter(final Activity context) {
        if (plugin != null) {
            // The call is queued for the main thread, so `showGameCenter` returns before the
            // plugin acts.
            U8SDK.getInstance().runOnMainThread(new Runnable() {


                @Override
                public void run() {
                    plugin.showGameCenter(context);
                }
            });
        }
    }

    @Override
    public void showPostDetail(final Activity context, final String postId, final String channelId) {
        if (plugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {


                @Override
                public void run() {
                    plugin.showPostDetail(context, postId, channelId);
                }
            });
        }
    }

    @Override
    public void performFeature(Activity activity, String key) {
        if (plugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // `activity` and `key` are not declared final but can be captured because they
                    // are effectively final.
                    plugin.performFeature(activity, key);
                }
            });
        }
    }

    @Override
    public void callSpecailFunc(final Activity activity, final String key, final SDKParams params) {
        if (plugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // `params` is passed to the plugin unchanged, and null is not checked here.
                    plugin.callSpecailFunc(activity, key, params);
                }
            });
        }
    }
}
