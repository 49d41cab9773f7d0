package com.prinoren.task.bean.request

/** A purchase made outside the game (pre-registration, gift), claimed by the current role. */
class OutsidePayNotifyData {
    var platformUId: String? = null
    var authToken: String? = null
    var serverId: String? = null
    var serverName: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var purchaseStatus = 0
    var goodsId: String? = null
    var purchaseData: String? = null
    var purchaseSign: String? = null
}
