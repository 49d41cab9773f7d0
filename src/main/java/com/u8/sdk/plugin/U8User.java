package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.PluginFactory;
import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.U8UserAdapter;
import com.u8.sdk.logic.UserExtraData;

/**
 * The game's user calls, forwarded to the user plug-in loaded in init(). Without a plug-in they do
 * nothing.
 */
public class U8User {
    private static U8User instance = null;
    private U8UserAdapter plugin;

    private U8User() {
    }

    public static U8User getInstance() {
        if (instance == null) {
            instance = new U8User();
        }
        return instance;
    }

    /**
     * Makes the user plug-in, which starts the SDK. A failure is logged and plugin stays null.
     */
    public void init() {
        try {
            Log.d("U8SDK", "start U8User init");
            plugin = (U8UserAdapter) PluginFactory.getInstance().initPlugin(1);
        } catch (Exception e) {
            Log.d("U8SDK", "U8SDK  error===" + e.toString());
        }
    }

    /** Login shows the SDK's pages, so it runs on the main thread. */
    public void login() {
        if (plugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plugin.login();
                }
            });
        }
    }

    public void logout() {
        if (plugin != null) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    plugin.logout();
                }
            });
        }
    }

    public void submitExtraData(UserExtraData data) {
        if (plugin != null) {
            plugin.submitExtraData(data);
        }
    }

    public void submitLogFunction(U8LogFunction data) {
        if (plugin != null) {
            plugin.submitLogFunction(data);
        }
    }
}
