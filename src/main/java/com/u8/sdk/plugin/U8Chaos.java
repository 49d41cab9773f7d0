/*
 * Sends a game event to the server named by the sdk_host field of the channel_data.xh asset. track
 * reads that host on each call and builds a JSON body from the event name, the SDK's app id and
 * channel, the stored uid, the current time in seconds and the extra map. It posts the body to the
 * host plus /sdk/Chaos/track, and the server's answer only reaches the log. A missing host, or a
 * body that cannot be built, drops the event after a log line.
 */
package com.u8.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.prinoren.core.common.util.ResourceUtil;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.StoreUtils;
import com.u8.sdk.utils.U8HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Reports the game's events (e.g. an order) as JSON to the sdk_host of channel_data.xh.
 */
public class U8Chaos {
    private static final String TAG = "u8sdk-U8Chaos";
    private static final String TRACK_PATH = "/sdk/Chaos/track";
    private static U8Chaos instance = null;

    private U8Chaos() {
    }

    public static U8Chaos getInstance() {
        if (instance == null) {
            instance = new U8Chaos();
        }
        return instance;
    }

    /**
     * Posts {event, app_id, channel, uid, time, data: extra}; the answer is only logged. Nothing is
     * sent when channel_data.xh names no sdk_host.
     */
    public void track(String event, Map<String, Object> extra) {
        Context ctx = U8SDK.getInstance().getApplication();
        // Read on every call rather than cached, so each event uses whatever the asset holds at
        // that moment.
        String host = readSdkHost();
        if (host == null) {
            Log.e(TAG, "no sdk_host, event " + event + " not reported");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("app_id", U8SDK.getInstance().getAppID());
            json.put("channel", U8SDK.getInstance().getCurrChannel());
            // With no uid stored, StoreUtils answers with its non-null default, so the uid field
            // is still present in the body.
            json.put("uid", StoreUtils.getString(ctx, "uid"));
            // Whole seconds, truncated: 12345678 ms becomes 12345.
            json.put("time", System.currentTimeMillis() / 1000);
            // The extra map becomes a nested object under data, one JSON field per map entry.
            json.put("data", new JSONObject(extra));
            // The answer comes back through the callback, and neither branch retries, so a failed
            // report ends with its log line.
            U8HttpUtils.postJSON(host + TRACK_PATH, json.toString(), new U8HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String msg, Object data) {
                    Log.d(TAG, "track " + event + " reported: " + msg);
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.e(TAG, "track " + event + " failed: " + code + " " + msg);
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "track " + event + " cannot be written", e);
        }
    }

    private static String readSdkHost() {
        try {
            // A missing sdk_host key gives optString's empty default, which is mapped to null, so
            // track needs one check for an absent key and an empty value alike.
            String host = new JSONObject(ResourceUtil.INSTANCE.getStringFromAssets("channel_data", "xh")).optString("sdk_host");
            return host.isEmpty() ? null : host;
        } catch (JSONException e) {
            Log.e(TAG, "cannot read channel_data.xh", e);
            return null;
        }
    }
}
