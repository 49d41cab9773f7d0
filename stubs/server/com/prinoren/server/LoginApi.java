/*
 * Part of the stand-in for the SDK's server (see SdkServer): the login pages' account calls.
 *   /sdk/User/ptLogin     email and password in; the email account, signed in
 *   /sdk/User/ptRegister  a new account for an email and password
 *   /sdk/User/sendCode    a verification code for an email's account, printed as mail would carry it
 *   /sdk/User/resetPwd    a new password, with the code that was sent
 *   /sdk/User/bindEmail   an email and password bound to the signed-in account (a guest's)
 *   /sdk/User/thirdLogin  a third-party platform's user id and token in; that user's account, signed in
 *   /sdk/User/tokenLogin  the stored account id and platform token in; the account, signed in again
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class LoginApi {
    public static final int WRONG_PASSWORD = 4003, WRONG_CODE = 4005;
    /** email -> the last code sent for it */
    public final Map<String, String> codes = new HashMap<>();
    /** "platformId:thirdUId" -> account */
    private final Map<String, Accounts.Account> byThird = new HashMap<>();
    private final Random random = new Random();
    private final SdkServer server;

    LoginApi(SdkServer server) {
        this.server = server;
    }

    void register() {
        server.handle("/sdk/User/ptLogin", this::ptLogin);
        server.handle("/sdk/User/ptRegister", this::ptRegister);
        server.handle("/sdk/User/sendCode", this::sendCode);
        server.handle("/sdk/User/resetPwd", this::resetPwd);
        server.handle("/sdk/User/bindEmail", this::bindEmail);
        server.handle("/sdk/User/thirdLogin", this::thirdLogin);
        server.handle("/sdk/User/tokenLogin", this::tokenLogin);
    }

    private Accounts.Account byEmail(String email) {
        for (Accounts.Account a : server.accounts.byUid.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** An email and a password of 6 characters or more; null when both are good, else the failure. */
    private JsonObject checkEmailAndPwd(String email, String pwd) {
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(BAD_REQUEST, "Please enter a valid email.");
        if (blank(pwd) || pwd.length() < 6) return fail(BAD_REQUEST, "The password needs at least 6 characters.");
        if (byEmail(email) != null) return fail(CONFLICT, "This email is already registered.");
        return null;
    }

    JsonObject ptLogin(JsonObject in) {
        Accounts.Account a = byEmail(str(in, "email"));
        if (a == null) return fail(NOT_FOUND, "No account uses this email.");
        if (!a.password.equals(str(in, "pwd"))) return fail(WRONG_PASSWORD, "Wrong password.");
        return server.accounts.login(a);
    }

    JsonObject ptRegister(JsonObject in) {
        String email = str(in, "email"), pwd = str(in, "pwd");
        JsonObject bad = checkEmailAndPwd(email, pwd);
        if (bad != null) return bad;
        Accounts.Account a = server.accounts.create();
        a.email = email;
        a.password = pwd;
        return ok();
    }

    JsonObject sendCode(JsonObject in) {
        String email = str(in, "email");
        if (byEmail(email) == null) return fail(NOT_FOUND, "No account uses this email.");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email.toLowerCase(), code);
        log("verification code for " + email + ": " + code);
        return ok();
    }

    JsonObject resetPwd(JsonObject in) {
        String email = str(in, "email"), pwd = str(in, "pwd");
        Accounts.Account a = byEmail(email);
        if (a == null) return fail(NOT_FOUND, "No account uses this email.");
        if (blank(str(in, "code")) || !str(in, "code").equals(codes.get(email.toLowerCase()))) {
            return fail(WRONG_CODE, "Wrong verification code.");
        }
        if (blank(pwd) || pwd.length() < 6) return fail(BAD_REQUEST, "The password needs at least 6 characters.");
        codes.remove(email.toLowerCase());
        a.password = pwd;
        return ok();
    }

    JsonObject bindEmail(JsonObject in) {
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        if (a.email != null) return fail(CONFLICT, "This account already has an email.");
        String email = str(in, "email"), pwd = str(in, "pwd");
        JsonObject bad = checkEmailAndPwd(email, pwd);
        if (bad != null) return bad;
        a.email = email;
        a.password = pwd;
        return ok();
    }

    JsonObject thirdLogin(JsonObject in) {
        String thirdUId = str(in, "thirdUId");
        if (blank(thirdUId) || blank(str(in, "thirdToken"))) return fail(BAD_REQUEST, "The platform's sign-in is missing.");
        String key = str(in, "platformId") + ":" + thirdUId;
        JsonObject out = server.accounts.login(byThird.computeIfAbsent(key, k -> server.accounts.create()));
        out.addProperty("thirdUId", thirdUId);
        out.addProperty("noNeedBind", true);
        return out;
    }

    JsonObject tokenLogin(JsonObject in) {
        Accounts.Account a = server.accounts.byUid.get(str(in, "platformUId"));
        String token = str(in, "platformToken");
        if (a == null || blank(token) || !token.equals(a.platformToken)) {
            return fail(NOT_LOGGED_IN, "Your login has expired. Please log in again.");
        }
        return server.accounts.login(a);
    }
}
