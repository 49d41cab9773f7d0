/*
 * Part of the stand-in for the SDK's server (see SdkServer): sign-in and account look-ups.
 *   /sdk/User/guestLogin  the device's guest account, signed in
 *   /sdk/User/getArea     the phone areas (dial codes, names in the client's language, its region first)
 *   /sdk/User/changePwd   the signed-in account's password, after its current one
 *   /sdk/User/bindPhone   a phone number ("<dial code> <number>") for the signed-in account, once
 *   /sdk/User/cancelUser  the signed-in account into cancellation (cancel true) or out of it; login tells it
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
        server.handle("/sdk/User/changePwd", this::changePwd);
        server.handle("/sdk/User/bindPhone", this::bindPhone);
        server.handle("/sdk/User/cancelUser", this::cancelUser);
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

    // ---- the account pages' calls: change password, bind phone, cancel-account state ----

    JsonObject changePwd(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        String newPwd = str(in, "newPwd");
        if (a.password == null || !a.password.equals(str(in, "pwd"))) return fail(LoginApi.WRONG_PASSWORD, "Wrong password.");
        if (blank(newPwd) || newPwd.length() < 6) return fail(BAD_REQUEST, "The password needs at least 6 characters.");
        a.password = newPwd;
        return ok();
    }

    JsonObject bindPhone(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        String phone = str(in, "phone");
        if (phone == null || !phone.matches("\\+\\d{1,4} \\d{5,15}")) return fail(BAD_REQUEST, "Please enter a valid phone number.");
        if (a.phone != null) return fail(CONFLICT, "A phone number is already bound.");
        for (Accounts.Account other : server.accounts.byUid.values()) {
            if (phone.equals(other.phone)) return fail(CONFLICT, "This phone number is bound to another account.");
        }
        a.phone = phone;
        return ok();
    }

    JsonObject cancelUser(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        a.cancelling = in.get("cancel").getAsBoolean();
        log("account " + a.uid + (a.cancelling ? " is being cancelled" : " is kept"));
        return ok();
    }
}
