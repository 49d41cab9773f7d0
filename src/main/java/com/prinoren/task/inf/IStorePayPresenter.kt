/*
 * Runs an app-store purchase on top of a server order. pay creates the server order, stores its
 * identifiers in companion fields and calls the implementation's launchStorePay. It then polls
 * until onStorePayResult, which the implementation calls when the store answers, leaves a
 * StorePayResult behind. onStorePayResult works out the goods type from the SKU lists that
 * querySkuDetails filled. It saves the purchase locally, notifies the server, and deletes the
 * local copy once the server accepts it, while uploadLocalRecord resends any copies left over. The
 * companion holds this shared state, one in-flight order at a time, and forwards its calls to a
 * single implementation created by reflection.
 */
package com.prinoren.task.inf

import android.app.Activity
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.DBTaskPresenter
import com.prinoren.task.PayTaskPresenter
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.response.PayNotifyResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.db.InGameOrder
import com.prinoren.task.db.OutsideGameOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.Locale

interface IStorePayPresenter {

    var payChannelId: Int

    /**
     * Abstract; the companion's initStorePay forwards here on the reflected instance.
     */
    fun initStorePay()

    /**
     * Receives the trimmed, deduplicated lists built by querySkuDetails: the in-app list merges
     * pre, inapp and gift SKUs in first-seen order, and the sub list holds only subscriptions.
     */
    fun querySkuDetailsInternal(inAppSkuList : List<String>, subSkuList : List<String>)

    /**
     * Null arrays are skipped. An entry is dropped if it is blank or equals "null" in any case
     * after trimming, so " Null " is dropped while " sku1 " is kept as "sku1". Each kept SKU is
     * appended to its category list without a duplicate check, and nothing here clears those
     * lists. A SKU listed under both pre and inapp lands in both category lists but is queried
     * once.
     */
    fun querySkuDetails(
        preSkuList: Array<String>?,
        inAppSkuList: Array<String>?,
        giftSkuList: Array<String>?,
        subSkuList: Array<String>?
    ) {
        val inAppSkuListToQuery = ArrayList<String>()
        val subSkuListToQuery = ArrayList<String>()

        preSkuList?.apply {
            forEach {
                if (it.isNotBlank() && it.trim().toUpperCase(Locale.getDefault()) != "NULL") {
                    val preSku = it.trim()
                    preProductList.add(preSku)
                    if (!inAppSkuListToQuery.contains(preSku)) {
                        inAppSkuListToQuery.add(preSku)
                    }
                }
            }
        }
        inAppSkuList?.apply {
            forEach {
                if (it.isNotBlank() && it.trim().toUpperCase(Locale.getDefault()) != "NULL") {
                    val inAppSku = it.trim()
                    inappProductList.add(inAppSku)
                    if (!inAppSkuListToQuery.contains(inAppSku)) {
                        inAppSkuListToQuery.add(inAppSku)
                    }
                }
            }
        }
        giftSkuList?.apply {
            forEach {
                if (it.isNotBlank() && it.trim().toUpperCase(Locale.getDefault()) != "NULL") {
                    val giftSku = it.trim()
                    giftProductList.add(giftSku)
                    if (!inAppSkuListToQuery.contains(giftSku)) {
                        inAppSkuListToQuery.add(giftSku)
                    }
                }
            }
        }
        subSkuList?.apply {
            forEach {
                if (it.isNotBlank() && it.trim().toUpperCase(Locale.getDefault()) != "NULL") {
                    val subscriptionSku = it.trim()
                    subsProductList.add(subscriptionSku)
                    if (!subSkuListToQuery.contains(subscriptionSku)) {
                        subSkuListToQuery.add(subscriptionSku)
                    }
                }
            }
        }
        querySkuDetailsInternal(inAppSkuListToQuery, subSkuListToQuery)

        // A new observer is registered on each call and is never removed. Each non-null role info
        // posted afterwards, and the current value if one is already set, triggers
        // uploadLocalRecord.
        CommonDataDepot.roleInfoLiveData.observeForever {
            it?.run { uploadLocalRecord() }
        }
    }

    /**
     * Resends purchases saved by onStorePayResult whose notify call failed or never completed.
     * In-game records are replayed with SUCCESS and their stored amount and currency. A record is
     * deleted only when the server reports success, so failed ones stay for the next trigger.
     */
    fun uploadLocalRecord() {
        RunnableHandler.runWithCoroutine(finally = {
            getAllInGameOrders().apply {
                forEach {
                    val result = PayTaskPresenter.inGamePayNotify(
                        getGoodsType(it.goodsId),
                        it.platformOrderId,
                        CommonStatusCode.SUCCESS.code,
                        it.goodsId,
                        it.purchaseAmount,
                        it.purchaseCurrency,
                        it.purchaseData,
                        it.purchaseSign
                    )
                    if (result.res.isSuccess) {
                        deleteInGameOrder(it)
                    }
                }
            }
        })

        // Runs as a separate coroutine from the in-game pass. Exceptions here are caught and
        // printed, while the in-game pass has no catch.
        RunnableHandler.runWithCoroutine(finally = {
            try {
                getAllOutsideGameOrders().apply {
                    forEach {
                        val result = PayTaskPresenter.outsideGamePayNotify(
                            getGoodsType(it.goodsId),
                            CommonStatusCode.SUCCESS.code,
                            it.goodsId,
                            it.purchaseData,
                            it.purchaseSign
                        )
                        if (result.res.isSuccess) {
                            deleteOutsideGameOrder(it)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    /**
     * Default does nothing but invoke the callback with the same arguments.
     */
    fun prePay(
        activity: Activity,
        paymentInfo: PaymentInfo,
        preCallback: (activity: Activity, paymentInfo: PaymentInfo) -> Unit
    ) {
        preCallback(activity, paymentInfo)
    }

    suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult {
        // Requires a login result to be present; the !! throws otherwise.
        paymentInfo.platformToken = CommonDataDepot.loginResultLiveData.value!!.platformToken
        val result = PayTaskPresenter.createOrder(paymentInfo)
        if (!result.res.isSuccess) {
            // When order creation fails, the result is stored at once and the store is never
            // launched, so the wait below returns it on its first check.
            makePayResult(
                StorePayResult(
                    paymentInfo.platformUId,
                    null,
                    result.res.code,
                    result.res.msg,
                    paymentInfo.gameOrderId,
                    paymentInfo.gameExt
                )
            )
        }
        else {
            // The Companion fields are set before the launch so onStorePayResult can match the
            // store's answer to this order. On a failure that carries no order ID, they also
            // supply the missing IDs. amount and currency are not set here.
            paymentInfo.platformOrderId = result.platformOrderId!!
            paymentInfo.goodsId = result.goodsId!!
            platformUId = paymentInfo.platformUId
            platformOrderId = paymentInfo.platformOrderId
            goodsId = paymentInfo.goodsId
            gameOrderId = paymentInfo.gameOrderId
            gameExt = paymentInfo.gameExt

            launchStorePay(activity, paymentInfo, result.notifyUrl)
        }
        // Polls every 100 ms with no timeout. The slot is cleared after reading so the next pay
        // waits for a fresh result.
        return withContext(Dispatchers.IO) {
            // wait until the store reports the result of this payment
            while (storePayResult == null) {
                delay(100)
            }
            val payResult = storePayResult!!
            storePayResult = null
            payResult
        }
    }

    suspend fun launchStorePay(activity: Activity, paymentInfo: PaymentInfo, notifyUrl: String?)

    /**
     * Called by the implementation with the store's outcome. The purchase is saved locally before
     * the server call, so a crash or failure in between leaves a record for uploadLocalRecord.
     */
    suspend fun onStorePayResult(
        platformOrderId: String?,
        goodsId: String?,
        code: Int,
        msg: String? = null,
        purchaseData: String? = null,
        purchaseSign: String? = null
    ) {
        var tPlatformOrderId = platformOrderId
        var tGoodsId = goodsId
        // Only failed payments fall back to the tracked order. If no order is tracked either,
        // nothing is sent and no result is made.
        if (code != CommonStatusCode.SUCCESS.code) {
            if (tPlatformOrderId == null) {
                tPlatformOrderId = Companion.platformOrderId
                tGoodsId = Companion.goodsId
            }
            if (tPlatformOrderId == null) {
                return
            }
        }

        // Logs and returns without notifying the server or producing a result.
        if (tGoodsId == null) {
            MgLog.e("goodsId 为空！")
            return
        }

        val goodsType = getGoodsType(tGoodsId)
        val result: PayNotifyResult
        var insertLocalPayRecord: Any? = null
        // PRE and GIFT purchases that carry both data and signature are keyed by purchaseSign and
        // need no order ID. Everything else, including failures without data, takes the in-game
        // branch.
        if ((goodsType == StoreGoodsType.PRE || goodsType == StoreGoodsType.GIFT) && purchaseData != null && purchaseSign != null) {
            // The same encoded value is stored and uploaded, so a later retry sends an identical
            // payload.
            val purchaseDataToUpload = Base64Coder.compressAndEncode(Base64Coder.encodeString(purchaseData), true)
            // If a record with this signature already exists, none is inserted and nothing is
            // deleted here; uploadLocalRecord keeps handling the existing one.
            insertLocalPayRecord = if (getOutsideGameOrder(purchaseSign) == null) {
                OutsideGameOrder(tGoodsId, purchaseDataToUpload, purchaseSign).apply {
                    insertOutsideGameOrder(this)
                }
            }
            else {
                null
            }

            result = PayTaskPresenter.outsideGamePayNotify(goodsType, code, tGoodsId, purchaseDataToUpload, purchaseSign)
            if (result.res.isSuccess && insertLocalPayRecord != null) {
                deleteOutsideGameOrder(insertLocalPayRecord as OutsideGameOrder)
            }
        }
        else {
            var purchaseDataToUpload: String? = null
            // Only a success code stores a record and attaches purchase data, which must then be
            // non-null. A failure is notified with null data and nothing is saved.
            if (code == CommonStatusCode.SUCCESS.code) {
                purchaseDataToUpload = Base64Coder.compressAndEncode(Base64Coder.encodeString(purchaseData!!), true)
                if (getInGameOrder(tPlatformOrderId!!) == null) {
                    insertLocalPayRecord = InGameOrder(
                        tPlatformOrderId,
                        tGoodsId,
                        purchaseDataToUpload,
                        purchaseSign ?: "",
                        amount ?: 0,
                        currency ?: ""
                    ).apply {
                        insertInGameOrder(this)
                    }
                }
            }

            // amount and currency come from the Companion fields, which start as 0 and null and
            // fall back to 0 and "".
            result = PayTaskPresenter.inGamePayNotify(
                goodsType,
                tPlatformOrderId!!,
                code,
                tGoodsId,
                amount ?: 0,
                currency ?: "",
                purchaseDataToUpload,
                purchaseSign
            )
            if (result.res.isSuccess && insertLocalPayRecord != null) {
                deleteInGameOrder(insertLocalPayRecord as InGameOrder)
            }
        }

        // Only the order that pay() is waiting on produces a result, once. Notifications for any
        // other order ID are still sent to the server, but nothing is reported back to the caller.
        if (Companion.platformOrderId == tPlatformOrderId) {
            // Clearing the ID first means a repeated notification for the same order produces no
            // second result.
            Companion.platformOrderId = null
            // On success, the server's code and message are reported; on failure, the store's code
            // and msg are reported. For example, a user cancel yields the cancel code even though
            // the server call succeeded.
            makePayResult(StorePayResult(
                Companion.platformUId!!,
                tPlatformOrderId,
                if (code == CommonStatusCode.SUCCESS.code) result.res.code else code,
                if (code == CommonStatusCode.SUCCESS.code) result.res.msg else msg,
                Companion.gameOrderId!!,
                Companion.gameExt!!
            ))
        }
    }

    /**
     * Fills the slot that pay polls.
     */
    private fun makePayResult(storePayResult: StorePayResult) {
        Companion.storePayResult = storePayResult
    }

    /**
     * Thin wrappers over DBTaskPresenter, kept as interface methods so an implementation can
     * replace the storage.
     */
    public fun insertInGameOrder(inGameOrder: InGameOrder) {
        DBTaskPresenter.insertInGameOrder(inGameOrder)
    }

    public fun deleteInGameOrder(inGameOrder: InGameOrder) {
        DBTaskPresenter.deleteInGameOrder(inGameOrder)
    }

    public fun getInGameOrder(platformOrderId: String): InGameOrder? {
        return DBTaskPresenter.getInGameOrder(platformOrderId)
    }

    public fun getAllInGameOrders() = DBTaskPresenter.getAllInGameOrders()

    public fun insertOutsideGameOrder(outsideGameOrder: OutsideGameOrder) {
        DBTaskPresenter.insertOutsideGameOrder(outsideGameOrder)
    }

    public fun deleteOutsideGameOrder(outsideGameOrder: OutsideGameOrder) {
        DBTaskPresenter.deleteOutsideGameOrder(outsideGameOrder)
    }

    public fun getOutsideGameOrder(purchaseSign: String): OutsideGameOrder? {
        return DBTaskPresenter.getOutsideGameOrder(purchaseSign)
    }

    public fun getAllOutsideGameOrders() = DBTaskPresenter.getAllOutsideGameOrders()

    companion object {
        // Category lists filled by querySkuDetails and read only by getGoodsType; they live in the
        // companion, so every instance shares them.
        private val preProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val inappProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val giftProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        private val subsProductList by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ArrayList<String>() }
        // State of the one tracked order, written by pay and read by onStorePayResult.
        var platformUId: String? = null
        var platformOrderId: String? = null
        var goodsId: String? = null
        var amount: Int? = 0
        var currency: String? = null
        var gameOrderId: String? = null
        var gameExt: String? = null
        // Handoff slot between onStorePayResult or makePayResult and the polling loop in pay.
        var storePayResult: StorePayResult? = null

        // Checks pre, then gift, then subs, so a SKU in both pre and gift counts as PRE. Any SKU
        // found in none of them, including inapp SKUs and unknown ones, is INAPP.
        private fun getGoodsType(goodsId: String): StoreGoodsType {
            return if (preProductList.contains(goodsId)) {
                StoreGoodsType.PRE
            } else if (giftProductList.contains(goodsId)) {
                StoreGoodsType.GIFT
            }
            else if (subsProductList.contains(goodsId)){
                StoreGoodsType.SUBS
            }
            else {
                StoreGoodsType.INAPP
            }
        }

        // The concrete presenter class is named by the string resource "pay_presenter". It is
        // created by reflection once and shared by every companion call.
        private val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ReflectUtil.getClassInstance(ResourceUtil.findStringByName("pay_presenter"))!! as IStorePayPresenter
        }

        fun initStorePay() {
            instance.initStorePay()
        }

        // Passes null for subscriptions, so no SUBS SKUs are registered through this entry point,
        // and missing goods leave every list untouched.
        fun querySkuDetails(reqInitResult: ReqInitResult) {
            instance.querySkuDetails(
                reqInitResult.goods?.pre,
                reqInitResult.goods?.inapp,
                reqInitResult.goods?.gift,
                null
            )
        }

        fun prePay(
            activity: Activity,
            paymentInfo: PaymentInfo,
            preCallback: (activity: Activity, paymentInfo: PaymentInfo) -> Unit
        ) {
            instance.prePay(activity, paymentInfo, preCallback)
        }

        // Suspends until the reflected instance produces a StorePayResult, as described in the
        // interface's pay.
        suspend fun pay(activity: Activity, paymentInfo: PaymentInfo): StorePayResult {
            return instance.pay(activity, paymentInfo)
        }
    }
}
