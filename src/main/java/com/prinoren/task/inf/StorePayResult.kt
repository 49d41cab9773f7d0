package com.prinoren.task.inf

/** The result of a payment, as the game hears of it. */
class StorePayResult(
    val platformUId: String,
    val platformOrderId: String?,
    val code: Int,
    val msg: String?,
    val gameOrderId: String,
    val gameExt: String
)
