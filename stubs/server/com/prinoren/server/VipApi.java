/*
 * Part of the stand-in for the SDK's server (see SdkServer): VIP points and gift codes of a role.
 *   /sdk/Vip/getVipPoint  the role's points: what its paid orders came to, in whole currency units
 *   /sdk/Vip/getGift      the role's gift code, made once, for an account with a bound email
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class VipApi {
    /** "uid/serverId/roleId" -> gift code */
    public final Map<String, String> giftCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SdkServer server;

    VipApi(SdkServer server) {
        this.server = server;
    }

    void register() {
        server.handle("/sdk/Vip/getVipPoint", this::getVipPoint);
        server.handle("/sdk/Vip/getGift", this::getGift);
    }

    JsonObject getVipPoint(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        String serverId = str(in, "serverId"), roleId = str(in, "roleId");
        if (blank(serverId) || blank(roleId)) return fail(BAD_REQUEST, "serverId and roleId are needed");
        int cents = 0;
        for (PayApi.Order o : server.pay.orders.values()) {
            if (Integer.valueOf(OK).equals(o.status) && o.uid.equals(a.uid) && serverId.equals(o.serverId) && roleId.equals(o.roleId)) {
                cents += o.amount;
            }
        }
        JsonObject out = ok();
        out.addProperty("vipPoints", cents / 100f);
        return out;
    }

    JsonObject getGift(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        if (blank(str(in, "serverId")) || blank(str(in, "roleId"))) return fail(BAD_REQUEST, "serverId and roleId are needed");
        if (a.email == null) return fail(CONFLICT, "bind an email to claim the gift");
        String code = giftCodes.computeIfAbsent(a.uid + "/" + str(in, "serverId") + "/" + str(in, "roleId"), k -> {
            StringBuilder s = new StringBuilder("GIFT");
            for (int i = 0; i < 8; i++) s.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            return s.toString();
        });
        JsonObject out = ok();
        out.addProperty("giftCode", code);
        return out;
    }
}
