package com.prinoren.task.bean.response

/** The answer to the SDK init request: the server's config for this app. */
class ReqInitResult(val res: BaseResult) {
    /** seconds between heartbeats; 0 means none */
    var heartbeatInterval = 0
    var goods: Goods? = null
    var sdkConfigVersion = 0
    var continent: String? = null
    /** the app version under store review, when it is this one */
    var currentVersion: String? = null
    var communityAddress: String? = null
    var communityDiscordAddress: String? = null
    var manualCsAddress: String? = null
    var cancelUserAddress: String? = null
    var serviceAddress: String? = null
    var privacyAddress: String? = null
    var gamePopAddress: String? = null
    var webPlayAddress: String? = null
    var shareAddress: String? = null
    var vipPoints: List<VipPoint>? = null
    var giftDetails: String? = null
    /** "id|qr code content" */
    var whatsAppId: String? = null

    /** The store goods ids by kind. */
    class Goods {
        var pre: Array<String>? = null
        var inapp: Array<String>? = null
        var gift: Array<String>? = null
    }

    /** A VIP level and the points it takes. */
    class VipPoint {
        var vipLevel: String? = null
        var vipExp: Int? = null
    }
}
