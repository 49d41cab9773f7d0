package com.prinoren.task.inf

/** The kinds of store goods: pre-registration rewards, gifts, subscriptions and in-app products. */
enum class StoreGoodsType {
    PRE, GIFT, SUBS, INAPP
}
