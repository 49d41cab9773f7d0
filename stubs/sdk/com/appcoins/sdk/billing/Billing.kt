// Stand-in for the AppCoins billing SDK's data and callbacks (com.appcoins.sdk.billing
// ProductDetails, Purchase, BillingResult and the response listeners).
package com.appcoins.sdk.billing

class ProductDetails(val productId: String, val productType: String)

/** A paid, not yet consumed purchase; originalJson is the store's record of it. */
class Purchase internal constructor(
    val sku: String, internal val productType: String, val token: String?, val developerPayload: String?, val originalJson: String
)

class BillingResult(val responseCode: Int)

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(result: BillingResult, details: List<ProductDetails>) }
fun interface PurchasesResponseListener { fun onQueryPurchasesResponse(result: BillingResult, purchases: List<Purchase>) }
fun interface ConsumeResponseListener { fun onConsumeResponse(responseCode: Int, purchaseToken: String) }
