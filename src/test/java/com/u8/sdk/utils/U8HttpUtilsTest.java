/*
 * Exercises U8HttpUtils against the local SdkServer started before each test. It covers postJSON
 * with its asynchronous callback, and the blocking httpGet and httpPost, which send a form map.
 * The post helper turns the callback into one string, "ok " plus the message or the code plus the
 * message, so each outcome fits one assertEquals. The server records what it received in
 * server.u8, so the tests check the request side as well as the answer.
 */
package com.u8.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinoren.server.SdkServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class U8HttpUtilsTest {
    private SdkServer server;

    @Before
    public void setUp() {
        server = SdkServer.start();
    }

    private static String post(String path, String json) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        U8HttpUtils.postJSON(SdkServer.BASE + path, json, new U8HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String msg, Object data) {
                result.set("ok " + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        // Up to 1000 rounds of 10 ms, about ten seconds; idling lets a callback posted to the main
        // thread run, and a null result after the loop means no callback came.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void postJsonReportsTheServersAnswer() throws Exception {
        // Counting first means the event this post adds sits at index before, even when earlier
        // tests left events behind.
        int before = server.u8.events.size();
        assertEquals("ok success", post("/sdk/Chaos/track", "{\"event\":\"level_up\",\"data\":{\"level\":3}}"));
        assertEquals("level_up", server.u8.events.get(before).get("event").getAsString());
        // The track endpoint refuses an empty body, and onFail gets the server's own code 4000 and
        // its message.
        assertEquals("4000 bad request", post("/sdk/Chaos/track", "{}"));
        // Both of the last two calls end in onFail with code -1; only the message tells the
        // unknown path apart from the notice page.
        assertEquals("-1 SERVER_ERROR", post("/sdk/Chaos/nothing", "{}"));
        assertEquals("-1 Exception", post("/page/notice", "{}"));
    }

    @Test
    public void getAndPostOpenTheWebShopPage() throws Exception {
        // LinkedHashMap keeps the parameters in insertion order; the space and angle brackets in
        // the values exercise both encoding on the way out and escaping in the returned page.
        Map<String, String> order = new LinkedHashMap<>();
        order.put("game_id", "10034");
        order.put("user_id", "u 1");
        order.put("goods_id", "gem_60");
        order.put("goods_name", "60 <gems>");
        order.put("amount", "5");
        order.put("game_trade_no", "g-1");
        String page = U8HttpUtils.httpGet(SdkServer.BASE + "/sdk/pay_do", order);
        // The goods name comes back HTML-escaped inside the page heading.
        assertTrue(page, page.contains("<h1>60 &lt;gems&gt;</h1>"));
        // The server recorded user_id with its space intact, so the parameter survived encoding
        // and decoding.
        assertEquals("u 1", server.u8.webOrders.get(server.u8.webOrders.size() - 1).get("user_id"));

        order.put("game_trade_no", "g-2");
        assertTrue(U8HttpUtils.httpPost(SdkServer.BASE + "/sdk/pay_do", order).contains("g-2"));
        assertEquals("g-2", server.u8.webOrders.get(server.u8.webOrders.size() - 1).get("game_trade_no"));

        // Without amount the server answers 400, which httpPost raises as an IOException whose
        // message contains the status.
        order.remove("amount");
        try {
            U8HttpUtils.httpPost(SdkServer.BASE + "/sdk/pay_do", order);
            fail("an order without an amount is refused");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }
}
