/*
 * Part of the stand-in for the SDK's server (see SdkServer): sign-in and account look-ups.
 *   /sdk/User/guestLogin  the device's guest account, signed in
 *   /sdk/User/getArea     the phone areas (dial codes, names in the client's language, its region first)
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

public final class UserApi {
    /** region:dial code */
    private static final String[] AREAS = ("US:1 CA:1 MX:52 BR:55 AR:54 GB:44 DE:49 FR:33 ES:34 IT:39 RU:7 TR:90 "
            + "CN:86 JP:81 KR:82 TW:886 HK:852 SG:65 TH:66 VN:84 ID:62 PH:63 MY:60 IN:91 AU:61 ZA:27").split(" ");

    private final SdkServer server;

    UserApi(SdkServer server) {
        this.server = server;
    }

    void register() {
        server.handle("/sdk/User/guestLogin", this::guestLogin);
        server.handle("/sdk/User/getArea", this::getArea);
    }

    JsonObject guestLogin(JsonObject in) {
        String deviceId = str(in, "deviceId");
        if (blank(deviceId)) return fail(BAD_REQUEST, "deviceId is missing");
        return server.accounts.login(server.accounts.guest(deviceId));
    }

    JsonObject getArea(JsonObject in) {
        if (server.accounts.auth(in) == null) return fail(NOT_LOGGED_IN, "not logged in");
        String language = str(in, "language"), region = str(in, "regions");
        Locale locale = blank(language) ? Locale.ENGLISH : Locale.forLanguageTag(language);
        String first = (blank(region) ? "" : region.toUpperCase()) + ":";
        JsonArray areas = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (String area : AREAS) {
                if (area.startsWith(first) != (pass == 0)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("region", area.substring(0, 2));
                item.addProperty("name", new Locale("", area.substring(0, 2)).getDisplayCountry(locale));
                item.addProperty("code", "+" + area.substring(3));
                areas.add(item);
            }
        }
        JsonObject out = ok();
        out.add("areas", areas);
        return out;
    }
}
