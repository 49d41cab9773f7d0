/*
 * Part of the stand-in for the SDK's server (see SdkServer): its accounts, in memory. A guest account
 * belongs to a device; each login issues fresh tokens. Other ways to sign in add their look-ups here.
 */
package com.prinoren.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Accounts {
    public static final class Account {
        public final String uid;
        public String deviceId, email, password, phone;
        public String authToken, platformToken, secondToken;
        /** Orders of a tester are test orders; an account being cancelled is told so at login. */
        public boolean tester, cancelling;
        public int heartbeats;
        public long lastHeartbeat;

        Account(String uid) {
            this.uid = uid;
        }
    }

    public final Map<String, Account> byUid = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private int nextUid = 100001;

    public Account create() {
        Account a = new Account(String.valueOf(nextUid++));
        byUid.put(a.uid, a);
        return a;
    }

    public Account guest(String deviceId) {
        return byDevice.computeIfAbsent(deviceId, d -> {
            Account a = create();
            a.deviceId = d;
            return a;
        });
    }

    /** Signs the account in: new tokens, and the LoginResult the client reads. */
    public JsonObject login(Account a) {
        a.authToken = token();
        a.platformToken = token();
        a.secondToken = token();
        JsonObject out = SdkServer.ok();
        out.addProperty("platformUId", a.uid);
        out.addProperty("authToken", a.authToken);
        out.addProperty("platformToken", a.platformToken);
        out.addProperty("secondToken", a.secondToken);
        out.addProperty("email", a.email);
        out.addProperty("phone", a.phone);
        // an account bound to an email needs no binding; a bare guest is asked to bind
        out.addProperty("noNeedBind", a.email != null);
        out.addProperty("cancelUser", a.cancelling);
        String shop = SdkServer.BASE + "/page/shop?uid=" + a.uid;
        out.addProperty("webPlayAddress", shop);
        out.addProperty("floatActivity", true);
        out.addProperty("platfromAddress", shop);
        return out;
    }

    /** The account whose authToken the request carries (and whose uid, when it names one), or null. */
    public Account auth(JsonObject in) {
        String token = SdkServer.str(in, "authToken"), uid = SdkServer.str(in, "platformUId");
        if (SdkServer.blank(token)) return null;
        for (Account a : byUid.values()) {
            if (token.equals(a.authToken)) return uid == null || uid.equals(a.uid) ? a : null;
        }
        return null;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
