/*
 * Routes game purchase requests either to a pay plugin or, for one configured game, to a payment
 * web page opened through a view intent. `getInstance` hands out one shared instance, and `init`
 * must run before `pay`. `init` takes the plugin from the plugin factory and falls back to
 * `SimpleDefaultPay` when none loads. `pay` first reports an order event. Then, on the main
 * thread, it parses the `PayParams` extension as JSON and compares its Google settings with
 * `channel_data.xh` read from assets. Only when both agree on game id 10034 does it open a built
 * URL; every other branch and every JSON error hands the request to the plugin.
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.u8.sdk.U8SDK;
import com.u8.sdk.base.IPay;
import com.u8.sdk.impl.SimpleDefaultPay;
import com.u8.sdk.logic.PayParams;
import com.u8.sdk.logic.PluginFactory;
import com.u8.sdk.utils.StoreUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏支付相关接口类
 */
public class U8Pay {
    private static final String TAG = "u8sdk-U8Pay";
    /**
     * Shared instance, created on the first `getInstance` call and reused afterwards.
     */
    private static U8Pay instance = null;
    /**
     * Null until `init` runs; while null, `isSupport` returns false and `pay` returns right after
     * reporting the order.
     */
    private IPay payPlugin;

    private U8Pay() {

    }

    public static U8Pay getInstance() {
        if (instance == null) {
            instance = new U8Pay();
        }
        return instance;
    }

    /**
     * After this call `payPlugin` is never null, because a failed plugin load is replaced by
     * `SimpleDefaultPay`.
     */
    public void init() {
        // 初始化支付插件
        payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
        if(payPlugin == null)
        {
            payPlugin = new SimpleDefaultPay();
        }
    }

    /**
     * 是否支持这个方法
     */
    public boolean isSupport(String method){
        if(payPlugin == null)return false;
        return payPlugin.isSupportMethod(method);
    }

    /**
     * 调起支付
     * @param data 支付所需参数
     */
    public void pay(final PayParams data) {
        // `data` must be non-null, since `toString` is called on it before any check.
        Log.d(TAG, "pay productId: " + data.toString());
        // report chaos
        reportChaos(data);

        // The order event has already been reported at this point, so it is tracked even when no
        // plugin is set.
        if (payPlugin == null) {
            return;
        }
        // All routing and the plugin call run later on the main thread; `pay` itself returns at
        // once.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "pay extension: " + data.getExtension());
                // Only an extension that starts with '{' is parsed as JSON; an empty or plain-text
                // extension goes straight to the plugin.
                if (!TextUtils.isEmpty(data.getExtension()) && data.getExtension().startsWith("{")) {
                    try {
                        JSONObject extJSON = new JSONObject(data.getExtension());
                        if (extJSON.has("google_pay_enabled")
                                && extJSON.has("google_game_id")) {
                            // `getInt` also accepts numeric strings such as "1"; a value that is
                            // not a number throws `JSONException`, and the request then goes to
                            // the plugin.
                            int googlePay = extJSON.getInt("google_pay_enabled");
                            int googleGameId = extJSON.getInt("google_game_id");
                            // The asset is read again on every routed pay call, and a null result
                            // sends the request to the plugin.
                            JSONObject channelData = readChannelData();
                            if (googlePay == 1 && channelData != null) {
                                // If game_id or sdk_host is missing, JSONException goes to the
                                // catch below, which hands the payment to the plugin.
                                int gameId = channelData.getInt("game_id");

                                // The extension's `google_game_id` must equal the file's
                                // `game_id`. For example, 10034 and 10034 continue to the URL
                                // branch, while 10034 and 20001 go to the plugin.
                                if (googleGameId == gameId) {
                                    // 拼接google play Android payURL
                                    if (gameId == 10034) {
                                        // `sdk_host` is used as the URL prefix exactly as stored,
                                        // and "/sdk/pay_do?" is appended directly. A host ending
                                        // in a slash would therefore give a double slash before
                                        // "sdk".
                                        String sdkHost = channelData.getString("sdk_host");

                                        StringBuilder urlBuilder = new StringBuilder();
                                        urlBuilder.append(sdkHost);
                                        urlBuilder.append("/sdk/pay_do?");
                                        urlBuilder.append("game_id=").append(gameId);
                                        urlBuilder.append("&channel=1");
                                        // Text values pass through `Uri.encode`, so spaces or '&'
                                        // in names cannot split the query. The user id comes from
                                        // the stored `channel_uid`, while role level and price are
                                        // appended unencoded.
                                        urlBuilder.append("&user_id=").append(Uri.encode(StoreUtils.getString(U8SDK.getInstance().getApplication(), "channel_uid")));
                                        urlBuilder.append("&server_id=").append(Uri.encode(data.getServerId()));
                                        urlBuilder.append("&server_name=").append(Uri.encode(data.getServerName()));
                                        urlBuilder.append("&role_id=").append(Uri.encode(data.getRoleId()));
                                        urlBuilder.append("&role_name=").append(Uri.encode(data.getRoleName()));
                                        urlBuilder.append("&role_level=").append(data.getRoleLevel());
                                        urlBuilder.append("&goods_id=").append(Uri.encode(data.getProductId()));
                                        urlBuilder.append("&goods_name=").append(Uri.encode(data.getProductName()));
                                        urlBuilder.append("&amount=").append(data.getPrice());
                                        urlBuilder.append("&game_trade_no=").append(Uri.encode(data.getOrderID()));
                                        urlBuilder.append("&region_id=").append("1");

                                        Log.d(TAG, "pay urlBuilder:" + urlBuilder);
                                        // In this branch the plugin is not called; whichever app
                                        // handles the URL shows the payment page.
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(urlBuilder.toString()));
                                        // `getContext()` supplies the Activity used to start the
                                        // view intent.
                                        startActivity(U8SDK.getInstance().getContext(), intent);
                                    }
                                    else {
                                        payPlugin.pay(data);
                                    }


                                }
                                else {
                                    payPlugin.pay(data);
                                }
                            }
                            else {
                                payPlugin.pay(data);
                            }
                        }
                        else {
                            payPlugin.pay(data);
                        }
                    } catch (JSONException e) {
                        // A malformed extension or channel data falls back to the plugin.
                        payPlugin.pay(data);
                    }
                }
                else {
                    payPlugin.pay(data);
                }

            }
        });

    }

    // 记录调用日志后启动 Activity，intent 为空时不做处理
    private static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Reads the whole asset as UTF-8 JSON, with the buffer sized from `available()` and filled by
     * one `read` call. Any IO or JSON error is logged and gives null.
     */
    private JSONObject readChannelData() {
        try {
            InputStream is = U8SDK.getInstance().getContext().getAssets().open("channel_data.xh");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            return new JSONObject(json);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Error reading channel_data.xh", e);
            return null;
        }
    }

    /**
     * Tracks an "order" event holding price and order id, with the currency fixed to CNY.
     */
    private void reportChaos(PayParams params) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("amount", params.getPrice());
        extra.put("order_no", params.getOrderID());
        extra.put("currency", "CNY");
        U8Chaos.getInstance().track("order", extra);
    }
}
