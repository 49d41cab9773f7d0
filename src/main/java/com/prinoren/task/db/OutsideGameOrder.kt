package com.prinoren.task.db

/** A purchase made outside the game (pre-registration, gift), kept until the server has verified it. */
class OutsideGameOrder(val goodsId: String, val purchaseData: String, val purchaseSign: String)
