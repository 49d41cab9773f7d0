package com.prinoren.task.db

/** A store purchase for an order made in the game, kept until the server has verified it. */
class InGameOrder(
    val platformOrderId: String,
    val goodsId: String,
    val purchaseData: String,
    val purchaseSign: String,
    val purchaseAmount: Int,
    val purchaseCurrency: String
)
