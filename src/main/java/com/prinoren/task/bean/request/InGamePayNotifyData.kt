package com.prinoren.task.bean.request

/** A store's result for an order made in the game. */
class InGamePayNotifyData {
    var platformOrderId: String? = null
    var purchaseStatus = 0
    var goodsId: String? = null
    var purchaseData: String? = null
    var purchaseSign: String? = null
}
