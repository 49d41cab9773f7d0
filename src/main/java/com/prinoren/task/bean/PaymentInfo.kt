/*
 * Holds one payment request. The builder sets the product, role, order, amount and currency that
 * the game supplies, while the channel, account, tokens, platform order and goods id are plain
 * vars left for later code to fill.
 */
package com.prinoren.task.bean

/** A payment the game asks for; the SDK fills in the account, channel and order as the payment goes on. */
class PaymentInfo private constructor() {
    var productCode: String? = null
    var productName: String? = null
    var productDesc: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    /**
     * gameOrderId, gameExt and currency are never null, because their builder setters turn a null
     * argument into an empty string.
     */
    var gameOrderId = ""
    var gameExt = ""
    /**
     * amount starts at 0 until the builder sets it. No range is checked here.
     */
    var amount = 0
    var currency = ""
    var notifyAddress: String? = null
    var payChannelId = 0
    var platformUId = ""
    var authToken: String? = null
    var platformToken: String? = null
    var platformOrderId = ""
    var goodsId = ""

    class Builder {
        /**
         * Each builder owns one instance and build returns that same instance, so a setter called
         * after build still changes the built object.
         */
        private val info = PaymentInfo()

        fun productCode(productCode: String?) = apply { info.productCode = productCode }
        fun productName(productName: String?) = apply { info.productName = productName }
        fun productDesc(productDesc: String?) = apply { info.productDesc = productDesc }
        fun serverId(serverId: String?) = apply { info.serverId = serverId }
        fun serverName(serverName: String?) = apply { info.serverName = serverName }
        fun roleId(roleId: String?) = apply { info.roleId = roleId }
        fun roleName(roleName: String?) = apply { info.roleName = roleName }
        fun gameOrderId(gameOrderId: String?) = apply { info.gameOrderId = gameOrderId ?: "" }
        fun gameExt(gameExt: String?) = apply { info.gameExt = gameExt ?: "" }
        fun amount(amount: Int) = apply { info.amount = amount }
        fun currency(currency: String?) = apply { info.currency = currency ?: "" }
        fun build() = info
    }
}
