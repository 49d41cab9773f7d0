/*
 * Pay failures and their messages, numbered from 12001, clear of CommonStatusCode's 10001 to
 * 10004.
 */
package com.prinoren.core.common.constant

enum class PayStatusCode(val code: Int, val des: String) {
    PRODUCTOWNED(12001, "You already own this item!"),
    NOTCONNECT(12002, "The store is not connected!"),
    NEEDBIND(12003, "Please bind your account before paying!")
}
