// Stand-in for the AppCoins billing SDK's request parameters and their builders
// (com.appcoins.sdk.billing QueryProductDetailsParams, BillingFlowParams, ConsumeParams,
// QueryPurchasesParams).
package com.appcoins.sdk.billing

/**
 * Each params class is made only through its companion's newBuilder, whose setters fill the
 * builder and whose build hands the values to the private constructor unchecked, so an unset field
 * arrives as an empty string, null or empty list; AppcoinsBillingClient.launchBillingFlow then
 * answers 5 for an empty product details list.
 */
class QueryProductDetailsParams private constructor(val productList: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(productId: String) = apply { id = productId }
            fun setProductType(productType: String) = apply { type = productType }
            fun build() = Product(id, type)
        }

        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var list = emptyList<Product>()
        fun setProductList(productList: List<Product>) = apply { list = productList }
        fun build() = QueryProductDetailsParams(list)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class BillingFlowParams private constructor(
    val obfuscatedAccountId: String?, val developerPayload: String?, val productDetailsParamsList: List<ProductDetailsParams>
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails?) {
        class Builder {
            private var details: ProductDetails? = null
            fun setProductDetails(productDetails: ProductDetails) = apply { details = productDetails }
            fun build() = ProductDetailsParams(details)
        }

        companion object { @JvmStatic fun newBuilder() = Builder() }
    }

    class Builder {
        private var account: String? = null
        private var payload: String? = null
        private var list = emptyList<ProductDetailsParams>()
        fun setObfuscatedAccountId(id: String) = apply { account = id }
        fun setDeveloperPayload(developerPayload: String) = apply { payload = developerPayload }
        fun setProductDetailsParamsList(params: List<ProductDetailsParams>) = apply { list = params }
        fun build() = BillingFlowParams(account, payload, list)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class ConsumeParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchasesParams(type)
    }

    companion object { @JvmStatic fun newBuilder() = Builder() }
}
