package com.prinoren.task.bean.response

/** The SDK config: which features show, the login box, the invite picture and the Adjust event map. */
class SdkConfig {
    /** event name -> Adjust event token */
    var adjust: Map<String, String>? = null
    var invite: Invite? = null
    var ui: Ui? = null

    class Invite {
        /** language -> picture address */
        var inviteImg: MutableMap<String, String>? = null
        /** language -> share text */
        var inviteText: Map<String, String>? = null
        var textSize: Float? = null
        var textColor: String? = null
        var startX: Float? = null
        var startY: Float? = null
        var endX: Float? = null
        var endY: Float? = null
    }

    class Ui {
        var loginBox: String? = null
        var model: Model? = null

        class Model {
            var floatShow: Boolean? = null
            var userCenter: Boolean? = null
            var vipCenter: Boolean? = null
            var discord: Boolean? = null
            var fans: Boolean? = null
            var share: Boolean? = null
            var cancelUser: Boolean? = null
            var community: Boolean? = null
            var rateUs: Boolean? = null
        }
    }
}
