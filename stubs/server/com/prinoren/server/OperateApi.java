/*
 * Part of the stand-in for the SDK's server (see SdkServer): the config it hands out, the devices and
 * their ad ids, heartbeats and reported events.
 *   /sdk/Operate/init         the app (package, version, language, region) in; heartbeat interval,
 *                             goods, config version, continent, page addresses, VIP levels, gift
 *                             details, WhatsApp id out
 *   /sdk/DataReport/sdkConfig the SDK config (ui.model feature flags, loginBox, invite, Adjust events)
 *   /sdk/DataReport/event     a reported event, kept in events
 *   /sdk/User/updateAdId      a device's ad id
 *   /sdk/User/onlinePop       a signed-in account's heartbeat
 */
package com.prinoren.server;

import static com.prinoren.server.SdkServer.*;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OperateApi {
    public int heartbeatInterval = 30;
    /**
     * The pre-registration and gift lists are also the only goods ids that PayApi accepts for
     * preOrderVerify and giftOrderVerify, so editing them changes both what init lists and what
     * can be claimed.
     */
    public final List<String> preGoods = new ArrayList<>(List.of("pre_reward"));
    public final List<String> giftGoods = new ArrayList<>(List.of("gift_pack"));
    /**
     * Sent by both init and sdkConfig, so a client can compare the two.
     */
    public int sdkConfigVersion = 1;
    /** The app version under store review: a client of that version is told so through currentVersion. */
    public String reviewVersion = "";
    public String whatsAppId = "15550100|https://wa.me/15550100";
    public String giftDetails = "Bind an email to your account and claim a gift pack.";
    /**
     * Gson's JsonParser reads leniently, which is what lets these unquoted names and single-quoted
     * strings parse; the same holds for sdkConfig below.
     */
    public final JsonArray vipLevels = JsonParser.parseString(
            "[{vipLevel:'VIP1',vipExp:100},{vipLevel:'VIP2',vipExp:500},{vipLevel:'VIP3',vipExp:2000}]").getAsJsonArray();
    /**
     * Its top-level names (ui, invite, adjust) are the parts that a sdkConfigType can ask for one
     * at a time.
     */
    public final JsonObject sdkConfig = JsonParser.parseString(("{"
            + "ui:{loginBox:'',model:{floatShow:true,userCenter:true,vipCenter:true,discord:true,fans:true,"
            + "share:true,cancelUser:true,community:true,rateUs:true}},"
            + "invite:{inviteImg:{en:'" + BASE + "/page/invite.png'},inviteText:{en:'Join me in the game!'},"
            + "textSize:24,textColor:'#FFFFFF',startX:20,startY:30,endX:380,endY:30},"
            + "adjust:{login:'lgn001',purchase:'pur001'}}")).getAsJsonObject();
    /** deviceId -> ad id */
    public final Map<String, String> devices = new HashMap<>();
    /**
     * Each accepted event is kept as the whole request object, so any fields beyond eventId stay
     * with it.
     */
    public final List<JsonObject> events = new ArrayList<>();

    private static final Map<String, String> CONTINENTS = new HashMap<>();
    static {
        // Each group is a two-letter continent, a colon, then space-separated region codes; for
        // "OC:AU NZ", substring(3) gives "AU NZ" and substring(0, 2) gives "OC", so AU and NZ both
        // map to OC.
        for (String group : ("NA:US CA MX;SA:BR AR CL CO PE;EU:GB DE FR ES IT NL PL SE RU TR;"
                + "AS:CN JP KR TW HK SG TH VN ID PH MY IN;OC:AU NZ;AF:ZA EG NG KE MA").split(";")) {
            for (String region : group.substring(3).split(" ")) CONTINENTS.put(region, group.substring(0, 2));
        }
    }

    private final SdkServer server;

    OperateApi(SdkServer server) {
        this.server = server;
    }

    void register() {
        server.handle("/sdk/Operate/init", this::init);
        server.handle("/sdk/DataReport/sdkConfig", this::sdkConfig);
        server.handle("/sdk/DataReport/event", this::event);
        server.handle("/sdk/User/updateAdId", this::updateAdId);
        server.handle("/sdk/User/onlinePop", this::onlinePop);
    }

    JsonObject init(JsonObject in) {
        // The package name is the only required input; the other fields only shape the answer.
        if (blank(str(in, "packageName"))) return fail(BAD_REQUEST, "packageName is missing");
        JsonObject out = ok();
        out.addProperty("heartbeatInterval", heartbeatInterval);
        JsonObject goods = new JsonObject();
        Gson gson = new Gson();
        goods.add("pre", gson.toJsonTree(preGoods));
        // The in-app goods are the store goods ids of PayApi's products, in the order they were
        // added, since that map is a LinkedHashMap.
        goods.add("inapp", gson.toJsonTree(server.pay.products.values()));
        goods.add("gift", gson.toJsonTree(giftGoods));
        out.add("goods", goods);
        out.addProperty("sdkConfigVersion", sdkConfigVersion);
        String region = str(in, "regions");
        // The region is upper-cased before the lookup, so "jp" gives "AS"; a missing or unlisted
        // region is sent as a JSON null.
        out.addProperty("continent", region == null ? null : CONTINENTS.get(region.toUpperCase()));
        // Only a client whose versionName equals reviewVersion gets it back; while reviewVersion
        // is empty, every client gets "".
        out.addProperty("currentVersion", reviewVersion.equals(str(in, "versionName")) ? reviewVersion : "");
        for (String page : new String[]{"community", "communityDiscord", "manualCs", "cancelUser", "service",
                "privacy", "gamePop", "webPlay", "share"}) {
            // For example, "privacy" becomes the property privacyAddress with the value BASE +
            // "/page/privacy".
            out.addProperty(page + "Address", BASE + "/page/" + page);
        }
        // A deep copy keeps each response from sharing its tree with the field, so a later change
        // to either one leaves the other as it was.
        out.add("vipPoints", vipLevels.deepCopy());
        out.addProperty("giftDetails", giftDetails);
        out.addProperty("whatsAppId", whatsAppId);
        return out;
    }

    JsonObject sdkConfig(JsonObject in) {
        String type = str(in, "sdkConfigType");
        JsonObject out = ok();
        // "all" is checked first and gives the whole config; a top-level name such as "adjust"
        // gives just that part under its own name, {adjust:{...}}; a missing or unknown type
        // fails.
        if ("all".equals(type)) {
            out.add("sdkConfig", sdkConfig.deepCopy());
        } else if (type != null && sdkConfig.has(type)) {
            JsonObject part = new JsonObject();
            part.add(type, sdkConfig.get(type).deepCopy());
            out.add("sdkConfig", part);
        } else {
            return fail(BAD_REQUEST, "unknown sdkConfigType " + type);
        }
        out.addProperty("sdkConfigVersion", sdkConfigVersion);
        return out;
    }

    JsonObject event(JsonObject in) {
        if (blank(str(in, "eventId"))) return fail(BAD_REQUEST, "eventId is missing");
        events.add(in);
        return ok();
    }

    JsonObject updateAdId(JsonObject in) {
        String deviceId = str(in, "deviceId"), adId = str(in, "adjustAdId");
        if (blank(deviceId) || blank(adId)) return fail(BAD_REQUEST, "deviceId and adjustAdId are needed");
        // A later ad id for the same device replaces the earlier one.
        devices.put(deviceId, adId);
        return ok();
    }

    JsonObject onlinePop(JsonObject in) {
        // Through auth, this needs the request's authToken, and its platformUId when it sends one,
        // to match an account that is signed in.
        Accounts.Account a = server.accounts.auth(in);
        if (a == null) return fail(NOT_LOGGED_IN, "not logged in");
        a.heartbeats++;
        a.lastHeartbeat = System.currentTimeMillis();
        return ok();
    }
}
