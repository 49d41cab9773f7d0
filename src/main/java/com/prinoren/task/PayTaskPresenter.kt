/*
 * Sends payment requests to the platform's pay endpoints and always hands back a non-null result,
 * building a FAIL_NORESPONE result when the HTTP call returns nothing. createOrder builds its
 * request through createOrderData and posts it. On success it records the platform order id here
 * and the amount and currency on IStorePayPresenter, then fires a checkout event. inGamePayNotify
 * and outsideGamePayNotify post store purchase data for verification to an endpoint chosen by
 * goods type, firing app events along the way. The outside path also needs login and role data
 * from CommonDataDepot.
 */
package com.prinoren.task

import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.PaymentInfo
import com.prinoren.task.bean.request.CreateOrderData
import com.prinoren.task.bean.request.InGamePayNotifyData
import com.prinoren.task.bean.request.OutsidePayNotifyData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.CreateOrderResult
import com.prinoren.task.bean.response.PayNotifyResult
import com.prinoren.task.constant.TaskConfig
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.task.inf.StoreGoodsType
import java.util.Locale

internal object PayTaskPresenter {
    /**
     * Platform order id from the latest successful createOrder; null until one succeeds.
     */
    private var lastPlatformOrderId: String? = null

    /**
     * 创建游戏通平台（游戏内）订单
     */
    suspend fun createOrder(paymentInfo: PaymentInfo): CreateOrderResult {
        val createOrderData = createOrderData(paymentInfo)
        return (OkHttpUtil.getInstance()
            .postJsonData<CreateOrderResult>(
                TaskConfig.buildBaseApiUrl("/sdk/Pay/order"),
                createOrderData,
                CreateOrderResult::class.java
            )?.apply {
                // Only a response whose res reports success updates the shared order state and
                // fires the checkout event; a null response skips this and falls to the
                // FAIL_NORESPONE result.
                if (this.res?.isSuccess == true) {
                    lastPlatformOrderId = platformOrderId
                    // Amount and currency come from the request that was sent, not from the
                    // response.
                    IStorePayPresenter.amount = createOrderData.amount
                    IStorePayPresenter.currency = createOrderData.currency
                    AppEventsPresenter.getInstance().onCheckOutOrder()
                }
            }
            ?: CreateOrderResult(
                BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des)
            ))
    }

    /**
     * Copies the PaymentInfo fields one to one; currency is the only field transformed.
     */
    fun createOrderData(paymentInfo: PaymentInfo): CreateOrderData {
        return CreateOrderData().apply {
            this.platformUId = paymentInfo.platformUId
            this.authToken = paymentInfo.authToken
            this.serverId = paymentInfo.serverId
            this.serverName = paymentInfo.serverName
            this.roleId = paymentInfo.roleId
            this.roleName = paymentInfo.roleName
            this.productCode = paymentInfo.productCode
            this.amount = paymentInfo.amount
            // Currency is upper-cased whatever the device locale, so the remembered currency is
            // upper-case too.
            this.currency = paymentInfo.currency.uppercase(Locale.ENGLISH)
            this.gameOrderId = paymentInfo.gameOrderId
            this.gameExt = paymentInfo.gameExt
            this.notifyAddress = paymentInfo.notifyAddress
            this.platformToken = paymentInfo.platformToken
            this.payChannelId = paymentInfo.payChannelId
        }
    }

    /**
     * 游戏内支付通知回调
     */
    suspend fun inGamePayNotify(
        storeGoodsType: StoreGoodsType,
        platformOrderId: String?,
        purchaseStatus: Int = 0,
        goodsId: String? = null,
        purchaseAmount: Int = 0,
        purchaseCurrency: String? = null,
        purchaseData: String? = null,
        purchaseSign: String? = null
    ): PayNotifyResult {
        val inGamePayNotifyData = InGamePayNotifyData().apply {
            this.platformOrderId = platformOrderId
            this.purchaseStatus = purchaseStatus
            this.goodsId = goodsId
            // A null purchaseData is handed to the decoder as an empty string.
            this.purchaseData = Base64Coder.decodeAndUnCompress(purchaseData ?: "", true)
            this.purchaseSign = purchaseSign
        }
        // Only INAPP uses the in-app verify endpoint; every other goods type goes to the
        // subscription path.
        val apiPath = when (storeGoodsType) {
            StoreGoodsType.INAPP -> "/sdk/Pay/inappOrderVerify"
            else -> "/sdk/Pay/subsOrderVerify"
        }
        val result: PayNotifyResult? = OkHttpUtil.getInstance()
            .postJsonData(
                TaskConfig.buildBaseApiUrl(apiPath),
                inGamePayNotifyData,
                PayNotifyResult::class.java
            )
        // The success event needs both the caller's purchaseStatus equal to the SUCCESS code and a
        // server success. The amount is divided by 100, so 499 is reported as 4.99. A missing
        // currency is reported as USD.
        if (purchaseStatus == CommonStatusCode.SUCCESS.code && result?.res?.isSuccess == true) {
            AppEventsPresenter.getInstance().onPaySucceeded(
                result.isTestOrder,
                platformOrderId,
                result.amount / 100.0,
                result.currency ?: "USD"
            )
        }
        // A null response becomes FAIL_NORESPONE only after the event check, so no event fires for
        // it.
        return result ?: PayNotifyResult(
            BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des)
        )
    }

    /**
     * 游戏外支付通知回调
     */
    suspend fun outsideGamePayNotify(
        storeGoodsType: StoreGoodsType,
        purchaseStatus: Int = 0,
        goodsId: String?,
        purchaseData: String?,
        purchaseSign: String?
    ): PayNotifyResult {
        val loginResult = CommonDataDepot.loginResultLiveData.value
        val roleInfo = CommonDataDepot.roleInfoLiveData.value
        // The goods-type event fires while the path is chosen, before the login check, so it fires
        // even when the call then returns FAIL_NOTLOGGED.
        val apiPath = when (storeGoodsType) {
            StoreGoodsType.PRE -> {
                AppEventsPresenter.getInstance().onPreRegistration()
                "/sdk/Pay/preOrderVerify"
            }
            else -> {
                AppEventsPresenter.getInstance().onGift()
                "/sdk/Pay/giftOrderVerify"
            }
        }
        // Both the login result and the role info must be present; otherwise no request is sent.
        if (loginResult == null || roleInfo == null) {
            return PayNotifyResult(
                BaseResult(CommonStatusCode.FAIL_NOTLOGGED.code, CommonStatusCode.FAIL_NOTLOGGED.des)
            )
        }
        val outsidePayNotifyData = OutsidePayNotifyData().apply {
            this.platformUId = loginResult.platformUId
            this.authToken = loginResult.authToken
            this.serverId = roleInfo.serverId
            this.serverName = roleInfo.serverName
            this.roleId = roleInfo.roleId
            this.roleName = roleInfo.roleName
            this.purchaseStatus = purchaseStatus
            this.goodsId = goodsId
            this.purchaseData = Base64Coder.decodeAndUnCompress(purchaseData, true)
            this.purchaseSign = purchaseSign
        }
        return (OkHttpUtil.getInstance()
            .postJsonData(
                TaskConfig.buildBaseApiUrl(apiPath),
                outsidePayNotifyData,
                PayNotifyResult::class.java
            )
            ?: PayNotifyResult(
                BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des)
            )).also {
            // Runs on the fallback result too, so a null response goes through the same success
            // test before the pre-registration order event.
            if (it.res.isSuccess && storeGoodsType == StoreGoodsType.PRE) {
                AppEventsPresenter.getInstance().onPreRegistrationOrder()
            }
        }
    }

}
