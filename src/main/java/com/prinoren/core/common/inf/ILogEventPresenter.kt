/*
 * Declares how analytics events and purchases are recorded, with an optional token and extra
 * parameters defaulting to null.
 */
package com.prinoren.core.common.inf

import android.content.Context

interface ILogEventPresenter {

    fun logEvent(context: Context, eventName: String, eventToken: String? = null, extendParams: Map<String, String>? = null)

    fun logPurchase(
        context: Context, eventName:String, orderId: String,
        valToSum: Double, currency: String, extendParams: Map<String, String>? = null
    )

}
