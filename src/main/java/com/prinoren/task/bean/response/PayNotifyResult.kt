package com.prinoren.task.bean.response

/** The server's verification of a purchase. */
class PayNotifyResult(val res: BaseResult) {
    var isTestOrder = false
    /** in cents */
    var amount = 0
    var currency: String? = null
}
