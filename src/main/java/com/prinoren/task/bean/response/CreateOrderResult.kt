package com.prinoren.task.bean.response

class CreateOrderResult(val res: BaseResult) {
    var platformOrderId: String? = null
    /** the store's goods id for the product */
    var goodsId: String? = null
    var notifyUrl: String? = null
    var webPlayAddress: String? = null
}
