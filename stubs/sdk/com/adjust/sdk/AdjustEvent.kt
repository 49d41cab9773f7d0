// Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent): the event token with its
// callback parameters, order id and revenue, as Adjust.trackEvent records it.
package com.adjust.sdk

class AdjustEvent(val eventToken: String?) {
    val callbackParameters = LinkedHashMap<String, String>()
    private var order: String? = null
    private var amount: Double? = null
    private var currencyCode: String? = null

    val orderId: String? get() = order
    val revenue: Double? get() = amount
    val currency: String? get() = currencyCode

    fun addCallbackParameter(key: String, value: String) { callbackParameters[key] = value }
    fun setOrderId(orderId: String) { order = orderId }
    fun setRevenue(revenue: Double, currency: String) { amount = revenue; currencyCode = currency }
}
