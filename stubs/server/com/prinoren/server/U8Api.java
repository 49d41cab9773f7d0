/*
 * Part of the stand-in for the SDK's server (see SdkServer): the paths of the game's channel layer
 * (com.u8.sdk, U8HttpUtils), which answer U8's way rather than with a "res" object.
 *   /sdk/Chaos/track  a game event that U8Chaos reports (JSON POST with "event"), kept in events;
 *                     answers {"code":0,"msg":"success"}, or code 4000 for a request without an event
 *   /sdk/pay_do       the web shop's pay page that U8Pay's browser route opens: the order's fields
 *                     as a query (GET) or a form (POST); the order is kept in webOrders and the page
 *                     shows it; an order missing a field gets 400
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class U8Api {
    private static final String[] ORDER_FIELDS = {"game_id", "user_id", "goods_id", "amount", "game_trade_no"};
    public final List<JsonObject> events = new ArrayList<>();
    public final List<Map<String, String>> webOrders = new ArrayList<>();
    private final SdkServer server;

    U8Api(SdkServer server) {
        this.server = server;
    }

    void register() {
        server.serve("/sdk/Chaos/track", this::track);
        server.serve("/sdk/pay_do", this::payDo);
    }

    private void track(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject out = new JsonObject();
        try {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            if (blank(str(event, "event"))) throw new IllegalArgumentException("no event");
            synchronized (server) {
                events.add(event);
            }
            out.addProperty("code", OK);
            out.addProperty("msg", "success");
        } catch (RuntimeException e) {
            out.addProperty("code", BAD_REQUEST);
            out.addProperty("msg", "bad request");
        }
        log("/sdk/Chaos/track -> " + out.get("code"));
        send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void payDo(HttpExchange ex) throws IOException {
        String query = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> order = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String field : ORDER_FIELDS) {
            if (blank(order.get(field))) {
                log("/sdk/pay_do -> 400, no " + field);
                byte[] msg = ("no " + field).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(400, msg.length);
                ex.getResponseBody().write(msg);
                return;
            }
        }
        synchronized (server) {
            webOrders.add(order);
        }
        log("/sdk/pay_do -> order " + order.get("game_trade_no"));
        StringBuilder html = new StringBuilder("<html><head><title>Pay</title></head><body><h1>")
                .append(escape(order.getOrDefault("goods_name", order.get("goods_id")))).append("</h1><dl>");
        for (Map.Entry<String, String> e : order.entrySet()) {
            html.append("<dt>").append(escape(e.getKey())).append("</dt><dd>").append(escape(e.getValue())).append("</dd>");
        }
        html.append("</dl></body></html>");
        send(ex, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
