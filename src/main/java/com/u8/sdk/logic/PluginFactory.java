package com.u8.sdk.logic;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.U8SDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates the channel's plug-ins. The channel settings name one class per plug-in type
 * (1 user, 2 pay, 7 special); each class has a public constructor taking the game activity.
 */
public class PluginFactory {
    private static final String TAG = "U8SDK";
    private static PluginFactory instance;
    private final Map<Integer, String> plugins = new HashMap<>();

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /** Takes the "plugins" object of the channel settings: type (as text) to class name. */
    public void loadPluginInfo(JSONObject settings) {
        plugins.clear();
        if (settings == null) {
            return;
        }
        Iterator<String> types = settings.keys();
        while (types.hasNext()) {
            String type = types.next();
            plugins.put(Integer.parseInt(type), settings.optString(type));
        }
    }

    /**
     * The plug-in of this type, made with U8SDK's activity, or null when the settings name none or
     * it cannot be made.
     */
    public Object initPlugin(int type) {
        String className = plugins.get(type);
        if (className == null || className.isEmpty()) {
            Log.w(TAG, "no plugin of type " + type + " in the channel settings");
            return null;
        }
        try {
            return Class.forName(className).getConstructor(Activity.class)
                    .newInstance(U8SDK.getInstance().getContext());
        } catch (ReflectiveOperationException | LinkageError e) {
            Log.e(TAG, "plugin " + className + " of type " + type + " cannot be made", e);
            return null;
        }
    }
}
