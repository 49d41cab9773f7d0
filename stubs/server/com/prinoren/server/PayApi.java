/*
 * Part of the stand-in for the SDK's server (see SdkServer): the product catalogue, orders and the
 * verification of purchases, in memory.
 *   /sdk/Pay/order             an order for a signed-in account's role: platform order id, store goods id,
 *                              notify URL, web-shop address
 *   /sdk/Pay/inappOrderVerify  a store purchase (or its failure) for an order; a purchase pays one order only
 *   /sdk/Pay/subsOrderVerify   the same for a subscription
 *   /sdk/Pay/preOrderVerify    a pre-registration reward claimed by a role, once per purchase
 *   /sdk/Pay/giftOrderVerify   a gift product claimed by a role, once per purchase
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PayApi {
    public static final class Order {
        public final String id, uid, serverId, roleId, goodsId, currency, gameOrderId;
        public final int amount;
        /** 0 once paid, a store's failure code once it failed, null while open */
        public Integer status;
        String purchase;

        Order(String id, String uid, JsonObject in, String goodsId) {
            this.id = id;
            this.uid = uid;
            this.serverId = str(in, "serverId");
            this.roleId = str(in, "roleId");
            this.goodsId = goodsId;
            this.amount = in.get("amount").getAsInt();
            this.currency = str(in, "currency");
            this.gameOrderId = str(in, "gameOrderId");
        }
    }

    /** productCode -> store goods id; its goods are the in-app goods that init lists */
    public final Map<String, String> products = new LinkedHashMap<>();
    public final Map<String, String> subscriptions = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** purchase -> the order it paid, or the "uid/serverId/roleId" that claimed it */
    private final Map<String, Object> used = new HashMap<>();
    /** rewards of pre-registration and gift purchases: "uid/serverId/roleId" -> goods ids */
    public final Map<String, List<String>> rewards = new HashMap<>();

    private final SdkServer server;

    PayApi(SdkServer server) {
        this.server = server;
        products.put("gem_60", "gem_60");
        products.put("gem_300", "gem_300");
    }

    void register() {
        server.handle("/sdk/Pay/order", this::order);
        server.handle("/sdk/Pay/inappOrderVerify", in -> verify(in, products));
        server.handle("/sdk/Pay/subsOrderVerify", in -> verify(in, subscriptions));
        server.handle("/sdk/Pay/preOrderVerify", in -> claim(in, server.operate.preGoods));
        server.handle("/sdk/Pay/giftOrderVerify", in -> claim(in, server.operate.giftGoods));
    }

    JsonObject order(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        String code = str(in, "productCode");
        String goodsId = products.containsKey(code) ? products.get(code) : subscriptions.get(code);
        if (goodsId == null) return fail(NOT_FOUND, "unknown product " + code);
        if (blank(str(in, "roleId")) || !in.has("amount") || blank(str(in, "currency"))) {
            return fail(BAD_REQUEST, "role, amount and currency are needed");
        }
        Order o = new Order("PO" + (100001 + orders.size()), a.uid, in, goodsId);
        orders.put(o.id, o);
        JsonObject out = ok();
        out.addProperty("platformOrderId", o.id);
        out.addProperty("goodsId", goodsId);
        out.addProperty("notifyUrl", BASE + (products.containsValue(goodsId) ? "/sdk/Pay/inappOrderVerify" : "/sdk/Pay/subsOrderVerify"));
        out.addProperty("webPlayAddress", BASE + "/page/shop?order=" + o.id);
        return out;
    }

    JsonObject verify(JsonObject in, Map<String, String> catalogue) {
        Order o = orders.get(str(in, "platformOrderId"));
        if (o == null || !catalogue.containsValue(o.goodsId)) return fail(NOT_FOUND, "unknown order");
        int status = in.get("purchaseStatus").getAsInt();
        if (status != OK) {
            // the store's failure, noted on an order that is not paid
            if (o.purchase == null) o.status = status;
            return ok();
        }
        String purchase = str(in, "purchaseData");
        String error = check(purchase, o.goodsId, o.id);
        if (error != null) return fail(BAD_REQUEST, error);
        if (o.purchase != null && !o.purchase.equals(purchase)) return fail(CONFLICT, "order already paid");
        Object owner = used.putIfAbsent(purchase, o);
        if (owner != null && owner != o) return fail(CONFLICT, "purchase already used");
        o.purchase = purchase;
        o.status = OK;
        JsonObject out = ok();
        out.addProperty("amount", o.amount);
        out.addProperty("currency", o.currency);
        out.addProperty("isTestOrder", server.accounts.byUid.get(o.uid).tester);
        return out;
    }

    JsonObject claim(JsonObject in, List<String> goods) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        String goodsId = str(in, "goodsId");
        if (!goods.contains(goodsId)) return fail(NOT_FOUND, "unknown product " + goodsId);
        if (in.get("purchaseStatus").getAsInt() != OK) return ok();
        String role = a.uid + "/" + str(in, "serverId") + "/" + str(in, "roleId");
        String purchase = str(in, "purchaseData"), sign = str(in, "purchaseSign");
        String error = check(purchase, goodsId, null);
        if (error != null) return fail(BAD_REQUEST, error);
        String key = blank(sign) ? purchase : sign;
        Object owner = used.putIfAbsent(key, role);
        if (owner == null) rewards.computeIfAbsent(role, r -> new ArrayList<>()).add(goodsId);
        else if (!owner.equals(role)) return fail(CONFLICT, "reward already claimed");
        return ok();
    }

    /**
     * Why the purchase (Base64 of the store's purchase JSON) can't pay for goodsId, and for the order
     * whose id its developer payload carries in Base64, or null.
     */
    private static String check(String purchase, String goodsId, String orderId) {
        if (blank(purchase)) return "purchase data is missing";
        JsonObject json;
        try {
            json = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(purchase), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "purchase data is unreadable";
        }
        String productId = str(json, "productId"), payload = str(json, "developerPayload");
        if (productId != null && !productId.equals(goodsId)) return "purchase is for " + productId;
        if (orderId == null || blank(payload)) return null;
        String paidOrder = new String(Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8);
        return paidOrder.equals(orderId) ? null : "purchase is for order " + paidOrder;
    }
}
