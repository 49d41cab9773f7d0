/*
 * Request body for creating an order. amount and payChannelId are non-null and default to 0, while
 * every other field stays null until set.
 */
package com.prinoren.task.bean.request

class CreateOrderData {
    var platformUId: String? = null
    var authToken: String? = null
    var platformToken: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var productCode: String? = null
    var amount = 0
    var currency: String? = null
    var gameOrderId: String? = null
    var gameExt: String? = null
    var notifyAddress: String? = null
    var payChannelId = 0
}
