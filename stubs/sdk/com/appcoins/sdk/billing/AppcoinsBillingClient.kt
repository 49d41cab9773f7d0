// Stand-in for the AppCoins billing SDK's client (com.appcoins.sdk.billing.AppcoinsBillingClient).
// No wallet app or store server exists here, so it plays the store in memory, answering on the main
// thread with the SDK's response codes (0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED,
// 8 ITEM_NOT_OWNED, -1 SERVICE_DISCONNECTED before startConnection). It connects, but the user pays
// for nothing: it knows no products, holds no purchases, and a billing flow ends as cancelled.
// Test hooks (static, shared by every client as the one store on the device):
// - setTestCatalogue(ids): the products whose details the store answers;
// - setTestPurchase(id): from then on a billing flow for that product ends paid, with a purchase
//   that stays owned, and is answered by queryPurchasesAsync, until it is consumed; null makes every
//   flow end cancelled again. Either call forgets the purchases not yet consumed.
package com.appcoins.sdk.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener
import org.json.JSONObject
import java.util.UUID

class AppcoinsBillingClient internal constructor(private val purchasesUpdatedListener: PurchasesUpdatedListener) {

    companion object {
        private val main by lazy { Handler(Looper.getMainLooper()) }
        private var catalogue = emptySet<String>()
        private var paidProduct: String? = null
        private val owned = mutableListOf<Purchase>()

        @JvmStatic
        fun setTestCatalogue(vararg productIds: String) {
            catalogue = productIds.toSet()
            owned.clear()
        }

        @JvmStatic
        fun setTestPurchase(productId: String?) {
            paidProduct = productId
            owned.clear()
        }
    }

    private var connected = false

    fun startConnection(listener: AppCoinsBillingStateListener) {
        connected = true
        main.post { listener.onBillingSetupFinished(0) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val code = if (connected) 0 else -1
        val details = if (connected) {
            params.productList.filter { it.productId in catalogue }.map { ProductDetails(it.productId, it.productType) }
        } else emptyList()
        main.post { listener.onProductDetailsResponse(BillingResult(code), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        if (!connected) return -1
        val product = params.productDetailsParamsList.firstOrNull()?.productDetails ?: return 5
        if (owned.any { it.sku == product.productId }) return 7
        if (product.productId != paidProduct) {
            main.post { purchasesUpdatedListener.onPurchasesUpdated(1, null) }
            return 0
        }
        val token = UUID.randomUUID().toString()
        val json = JSONObject()
            .put("orderId", "catappult.inapp." + UUID.randomUUID())
            .put("productId", product.productId)
            .put("purchaseTime", System.currentTimeMillis())
            .put("purchaseState", 0)
            .put("purchaseToken", token)
            .put("developerPayload", params.developerPayload ?: "")
        val purchase = Purchase(product.productId, product.productType, token, params.developerPayload, json.toString())
        owned.add(purchase)
        main.post { purchasesUpdatedListener.onPurchasesUpdated(0, listOf(purchase)) }
        return 0
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val code = when {
            !connected -> -1
            owned.removeAll { it.token == params.purchaseToken } -> 0
            else -> 8
        }
        main.post { listener.onConsumeResponse(code, params.purchaseToken) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val purchases = owned.filter { it.productType == params.productType }
        main.post { listener.onQueryPurchasesResponse(BillingResult(if (connected) 0 else -1), if (connected) purchases else emptyList()) }
    }
}
