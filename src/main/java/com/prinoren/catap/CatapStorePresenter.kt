/*
 * Runs AppCoins billing for the game: it connects a billing client, loads product details for the
 * in-app and subscription SKU lists, starts purchase flows, then consumes and reports completed
 * purchases. Connection state lives in isConnected and isConnecting, and it gates every query and
 * launch. The detail maps in turn gate the purchase queries, so nothing is checked for purchases
 * until connectBillingClient has succeeded and querySkuDetailsInternal has loaded details. Every
 * outcome, success or failure, reaches the game through storePayPresenter.onStorePayResult. Failed
 * connections and detail queries retry after a fixed 30 seconds, and purchase re-queries are
 * limited by 30-second windows.
 */
package com.prinoren.catap

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.util.ArrayMap
import android.util.Base64
import com.appcoins.sdk.billing.AppcoinsBillingClient
import com.appcoins.sdk.billing.BillingFlowParams
import com.appcoins.sdk.billing.ConsumeParams
import com.appcoins.sdk.billing.ProductDetails
import com.appcoins.sdk.billing.Purchase
import com.appcoins.sdk.billing.PurchasesUpdatedListener
import com.appcoins.sdk.billing.QueryProductDetailsParams
import com.appcoins.sdk.billing.QueryPurchasesParams
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PayStatusCode
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.inf.IStorePayPresenter
import kotlin.LazyThreadSafetyMode

/**
 * Implements IGameLifecycle so that an activity resume can trigger a check for unhandled
 * purchases.
 */
object CatapStorePresenter : IGameLifecycle {

    @JvmStatic
    val instance = this

    /**
     * SKU ids that were asked for; only querySkuDetailsInternal fills them, and the detail queries
     * read them.
     */
    private val inAppSkuList: ArrayList<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { arrayListOf() }
    private val subSkuList: ArrayList<String> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { arrayListOf() }

    /**
     * Product when type is "inapp".
     *      productId -> ProductDetails
     */
    private val inAppSkuDetails: ArrayMap<String, ProductDetails> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ArrayMap()
    }

    /**
     * Subscription products.
     *      productId -> ProductDetails
     */
    private val subSkuDetails: ArrayMap<String, ProductDetails> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ArrayMap()
    }

    /**
     * Receives every pay result this object produces, on both the success and the error path.
     */
    private val storePayPresenter: IStorePayPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CatapPlayPresenter.getInstance()
    }

    /**
     * Passed to the billing client when it is built and fired after a purchase flow ends. Code 0
     * with a list hands the purchases to handlePurchases. Any other result is turned into a
     * message, and user cancel (1) is remapped to CommonStatusCode.CANCEL. Order and product ids
     * go out as null because the callback carries no order context.
     */
    private val purchasesUpdatedListener: PurchasesUpdatedListener by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        PurchasesUpdatedListener { responseCode: Int, purchases: List<Purchase>? ->
            MgLog.d("purchasesUpdatedListener")
            if (responseCode == 0 && purchases != null) {
                MgLog.d("purchasesUpdatedListener success")
                handlePurchases(purchases)
            } else {
                var newResponseCode = responseCode
                var newDeveloperMessage = getMsgFromBillingResult(responseCode)
                // 1 = USER_CANCELED
                if (responseCode == 1) {
                    newResponseCode = CommonStatusCode.CANCEL.code
                    newDeveloperMessage = CommonStatusCode.CANCEL.des
                }
                RunnableHandler.runWithCoroutine(block = {
                    storePayPresenter.onStorePayResult(
                        null,
                        null,
                        newResponseCode,
                        newDeveloperMessage
                    )
                })
            }
        }
    }

    /**
     * Built on first use, normally inside connectBillingClient, with the key from the string
     * resource "catap_key"; referencing purchasesUpdatedListener here forces that listener to
     * exist first.
     */
    private val billingClient: AppcoinsBillingClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val key = ResourceUtil.findStringByName("catap_key")
        CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(
            ContextUtil.getApplicationContext(),
            key,
            purchasesUpdatedListener
        )
    }

    /**
     * isConnecting blocks a second startConnection while one is pending, and isConnected gates all
     * queries and launches.
     */
    private var isConnected = false
    private var isConnecting = false
    /**
     * Last setup or disconnect code, which launchBillingFlow appends to its NOTCONNECT message.
     */
    private var connectErrorCode = 0

    /**
     * Both callbacks clear isConnecting before reconnectBillingClient, so the delayed
     * connectBillingClient passes its guard and really reconnects.
     */
    private val billingClientStateListener: AppCoinsBillingStateListener =
        object : AppCoinsBillingStateListener {
            override fun onBillingSetupFinished(billingResponse: Int) {
                if (billingResponse == 0) {
                    MgLog.v("catap play connect success")
                    isConnecting = false
                    isConnected = true
                } else {
                    connectErrorCode = billingResponse
                    isConnecting = false
                    isConnected = false
                    reconnectBillingClient()
                }
            }

            override fun onBillingServiceDisconnected() {
                // A disconnect has no response code of its own, so the fixed value 9 is stored for
                // the NOTCONNECT message.
                connectErrorCode = 9
                isConnecting = false
                isConnected = false
                reconnectBillingClient()
            }
        }

    /**
     * Does nothing while connected or while an attempt is pending. Each attempt that gets past the
     * guard also registers a permanent role observer. Whenever a non-null role arrives, that
     * observer runs both purchase queries, which then apply their own connection, details and
     * throttle checks.
     */
    fun connectBillingClient() {
        if (!isConnected && !isConnecting) {
            MgLog.d("BillingClient connecting...")
            isConnecting = true
            billingClient.startConnection(billingClientStateListener)
            CommonDataDepot.getRoleInfoLiveData().observeForever { roleInfo ->
                roleInfo?.let {
                    queryInAppPurchases()
                    querySubsPurchases()
                }
            }
        }
    }

    private fun reconnectBillingClient() {
        // Delay is 30000 ms, the same retry interval the detail queries use.
        RunnableHandler.postDelayed({
            MgLog.d("BillingClient reconnecting...")
            connectBillingClient()
        }, 30000)
    }

    /**
     * The stored lists are replaced only when both arguments are different objects from them.
     * Passing the stored lists back, for example, re-runs the queries without clearing anything.
     * If only one argument differs, neither list changes.
     */
    internal fun querySkuDetailsInternal(inAppSkuList: List<String>, subSkuList: List<String>) {
        if (this.inAppSkuList !== inAppSkuList && this.subSkuList !== subSkuList) {
            this.inAppSkuList.clear()
            this.subSkuList.clear()
            this.inAppSkuList.addAll(inAppSkuList)
            this.subSkuList.addAll(subSkuList)
        }

        if (this.inAppSkuList.isNotEmpty()) {
            // onSuccess runs once the block returns, but the detail query reports through a
            // callback, so the map may still be empty; queryInAppPurchases then returns without
            // querying.
            RunnableHandler.runWithCoroutine(block = {
                instance.queryInAppSkuDetails()
            }, onSuccess = {
                //里面有role才去查询商店并消耗
                if (CommonDataDepot.getRoleInfoLiveData().value != null) {
                    instance.queryInAppPurchases()
                }
            })
        }

        // Subscriptions follow the same path, with their own list, map and purchase query.
        if (this.subSkuList.isNotEmpty()) {
            RunnableHandler.runWithCoroutine(block = {
                instance.querySubSkuDetails()
            }, onSuccess = {
                //里面有role才去查询
                if (CommonDataDepot.getRoleInfoLiveData().value != null) {
                    instance.querySubsPurchases()
                }
            })
        }
    }

    /**
     * Queries only when connected, the in-app list is not empty
     * and no details have been loaded yet; retries after 30s on failure.
     */
    private suspend fun queryInAppSkuDetails() {
        // Because an empty map is required, details load at most once per process; a later SKU
        // list does not refresh them.
        if (isConnected
            && inAppSkuList.isNotEmpty()
            && inAppSkuDetails.isEmpty()
        ) {
            // One Product entry per stored SKU id, each typed "inapp".
            val skuDetailsParamsList = mutableListOf<QueryProductDetailsParams.Product>()
            inAppSkuList.forEach {
                val skuDetailsParams = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType("inapp")
                    .build()
                skuDetailsParamsList.add(skuDetailsParams)
            }

            //查询商品的基本信息，比如商品标识符(SKU)和参考价格
            val payLoad = QueryProductDetailsParams.newBuilder()
                .setProductList(skuDetailsParamsList)
                .build()
            billingClient.queryProductDetailsAsync(payLoad) { result, skuDetailsResult ->
                val code = result.responseCode
                // An empty result counts as failure. The retry runs through the same guards 30 s
                // later, so if the client disconnected in the meantime the retries simply stop.
                if (code != 0 || skuDetailsResult.isEmpty()) {
                    RunnableHandler.postDelayed({
                        RunnableHandler.runWithCoroutine(block = {
                            instance.queryInAppSkuDetails()
                        })
                    }, 30000)
                } else {
                    // Map is rebuilt keyed by productId; if two entries share an id, the later one
                    // wins.
                    val detailsList = ArrayList<ProductDetails>()
                    detailsList.addAll(skuDetailsResult)
                    inAppSkuDetails.clear()
                    for (details in detailsList) {
                        inAppSkuDetails[details.productId] = details
                    }
                }
            }
        }
    }

    /**
     * Queries only when connected, the subscription list is not empty
     * and no details have been loaded yet; retries after 30s on failure.
     */
    private fun querySubSkuDetails() {
        // Same guard as the in-app query, but on the subscription list and map.
        if (isConnected
            && subSkuList.isNotEmpty()
            && subSkuDetails.isEmpty()
        ) {
            val skuDetailsParamsList = mutableListOf<QueryProductDetailsParams.Product>()
            subSkuList.forEach {
                val skuDetailsParams = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType("inapp")
                    .build()
                skuDetailsParamsList.add(skuDetailsParams)
            }

            //查询商品的基本信息，比如商品标识符(SKU)和参考价格
            val payLoad = QueryProductDetailsParams.newBuilder()
                .setProductList(skuDetailsParamsList)
                .build()
            billingClient.queryProductDetailsAsync(payLoad) { result, skuDetailsResult ->
                val code = result.responseCode
                if (code != 0 || skuDetailsResult.isEmpty()) {
                    RunnableHandler.postDelayed({
                        RunnableHandler.runWithCoroutine(block = {
                            instance.querySubSkuDetails()
                        })
                    }, 30000)
                } else {
                    // Each insert is wrapped so that an exception on one entry is printed and the
                    // remaining entries are still stored.
                    subSkuDetails.clear()
                    for (details in skuDetailsResult) {
                        try {
                            subSkuDetails[details.productId] = details
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    suspend fun launchBillingFlow(
        activity: Activity,
        goodsId: String,
        platformUId: String,
        platformOrderId: String
    ) {
        // With no connection, the order is reported at once as NOTCONNECT together with the last
        // connectErrorCode, e.g. "<des> 9" after a disconnect.
        if (isConnected) {
            // ProductDetails is made by passing a two-field map through Gson, so only productType
            // and productId are set; the cached detail maps are not read here.
            val productFields = mapOf("productType" to "inapp", "productId" to goodsId)
            val productJson = GsonUtil.getInstance().toJson(productFields)
            val skuDetails = GsonUtil.getInstance().fromJson(productJson, ProductDetails::class.java)

            // Ids are Base64-encoded with DEFAULT flags, which adds a line break. handlePurchase
            // decodes the developer payload back into the platform order id.
            val obfuscatedAccountId = Base64.encodeToString(platformUId.toByteArray(), Base64.DEFAULT)
            val obfuscatedOrderId = Base64.encodeToString(platformOrderId.toByteArray(), Base64.DEFAULT)
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setDeveloperPayload(obfuscatedOrderId)
                .setProductDetailsParamsList(
                    listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .build()))
                .build()
            // 0 only means the flow started; its outcome arrives later through
            // purchasesUpdatedListener, so only nonzero codes are reported here.
            var responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
            if (responseCode != 0) {
                var newDeveloperMessage = getMsgFromBillingResult(responseCode)
                // 7 = ITEM_ALREADY_OWNED
                if (7 == responseCode) {
                    responseCode = PayStatusCode.PRODUCTOWNED.code
                    newDeveloperMessage = PayStatusCode.PRODUCTOWNED.des
                }
                storePayPresenter.onStorePayResult(
                    platformOrderId,
                    goodsId,
                    responseCode,
                    newDeveloperMessage
                )
            }
        } else {
            storePayPresenter.onStorePayResult(
                platformOrderId,
                goodsId,
                PayStatusCode.NOTCONNECT.code,
                PayStatusCode.NOTCONNECT.des + " " + connectErrorCode
            )
        }
    }

    /**
     * Produces "NAME(code)" text, e.g. 4 gives "ITEM_UNAVAILABLE(4)"; an unlisted code such as 12
     * gives "OTHER ERROR(12)".
     */
    private fun getMsgFromBillingResult(responseCode: Int): String {
        return when (responseCode) {
            3 -> "BILLING_UNAVAILABLE($responseCode)"
            6 -> "ERROR($responseCode)"
            5 -> "DEVELOPER_ERROR($responseCode)"
            -2 -> "FEATURE_NOT_SUPPORTED($responseCode)"
            7 -> "ITEM_ALREADY_OWNED($responseCode)"
            8 -> "ITEM_NOT_OWNED($responseCode)"
            4 -> "ITEM_UNAVAILABLE($responseCode)"
            2 -> "SERVICE_UNAVAILABLE($responseCode)"
            1 -> "USER_CANCELED($responseCode)"
            else -> "OTHER ERROR($responseCode)"
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        // One coroutine handles the whole list in order, one purchase after another.
        RunnableHandler.runWithCoroutine(block = {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        })
    }

    private suspend fun handlePurchase(purchase: Purchase) {
        // Purchases with an empty sku are neither consumed nor reported.
        if (purchase.sku.isNotEmpty()) {
            // Stamping the time holds off both purchase queries for 30 s, so a fresh purchase is
            // not picked up a second time by a query.
            lastPurchaseTime = System.currentTimeMillis()
            val productId = purchase.sku
            val initialJson = purchase.originalJson
            // (2)消耗商品 让其可以继续购买
            with(ConsumeParams.newBuilder()) {
                // A null token is sent as an empty string.
                setPurchaseToken(purchase.token ?: "")
            }.build().also { consumeParams ->
                billingClient.consumeAsync(consumeParams) { resultCode, outToken ->
                    MgLog.d("consumePurchase$resultCode")
                }
            }
            // the developer payload carries the Base64-encoded platform order id
            var orderId = (purchase.developerPayload ?: "")
            // A blank payload is passed on unchanged; otherwise the decode reverses
            // launchBillingFlow's encoding.
            if (orderId.isNotBlank()) {
                val bytes = Base64.decode(orderId, Base64.DEFAULT)
                orderId = String(bytes)
            }
            // originalJson goes with the success report, and the order id is the decoded platform
            // order id.
            storePayPresenter.onStorePayResult(orderId, productId, CommonStatusCode.SUCCESS.code, CommonStatusCode.SUCCESS.des, initialJson, "")
        }
    }

    /**
     * Set before the query and cleared in its callback, so the in-app queries never overlap.
     */
    private var isQueryInAppPurchasesing = false

    //不要和购买同时查询或消耗
    private var lastPurchaseTime = 0L
    private var lastQueryInAppPurchasesTime = 0L

    /**
     * Runs only when connected with in-app details loaded, no query in flight, and both timestamps
     * older than 30 s. Example: a purchase at t=100000 ms blocks a call at t=120000 (gap 20000),
     * while a call at t=131000 goes ahead if the last query is also more than 30 s old.
     */
    private fun queryInAppPurchases() {
        if (isConnected && inAppSkuDetails.isNotEmpty()) {
            val newTime = System.currentTimeMillis()
            if (!isQueryInAppPurchasesing && (newTime - lastPurchaseTime > 30000) && (newTime - lastQueryInAppPurchasesTime > 30000)) {
                isQueryInAppPurchasesing = true
                lastQueryInAppPurchasesTime = System.currentTimeMillis()
                val params = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
                billingClient.queryPurchasesAsync(params) { result, list ->
                    isQueryInAppPurchasesing = false
                    val code = result.responseCode
                    if (code == 0 && list.isNotEmpty()) {
                        MgLog.d("queryInAppPurchases")
                        // Every returned purchase goes to handlePurchases, whether or not its SKU
                        // is in inAppSkuDetails.
                        handlePurchases(list) //这边不检测skuDetails里是否有
                    }
                }
            }
        }
    }

    private var isQuerySubsPurchasesing = false

    //不要和购买同时查询或消耗
    private var lastQuerySubsPurchasesTime = 0L

    /**
     * Same gating as queryInAppPurchases, with its own flag and timestamp but the shared
     * lastPurchaseTime. It requests the "subs" product type and needs subscription details to be
     * loaded.
     */
    private fun querySubsPurchases() {
        if (isConnected && subSkuDetails.isNotEmpty()) {
            val newTime = System.currentTimeMillis()
            if (!isQuerySubsPurchasesing && (newTime - lastPurchaseTime > 30000) && (newTime - lastQuerySubsPurchasesTime > 30000)) {
                isQuerySubsPurchasesing = true
                lastQuerySubsPurchasesTime = System.currentTimeMillis()
                val params = QueryPurchasesParams.newBuilder().setProductType("subs").build()
                billingClient.queryPurchasesAsync(params) { result, list ->
                    isQuerySubsPurchasesing = false
                    val code = result.responseCode
                    if (code == 0 && list.isNotEmpty()) {
                        MgLog.d("querySubsPurchases")
                        handlePurchases(list)
                    }
                }
            }
        }
    }

    /**
     * After a 1 s delay on each resume, both purchase queries run. Their throttles mean that
     * resumes less than 30 s apart do not query again.
     */
    override fun onGameActivityResume(activity: Activity) {
        super.onGameActivityResume(activity)
        RunnableHandler.postDelayed({
            instance.queryInAppPurchases()
            instance.querySubsPurchases()
        }, 1000)
    }
}
