/*
 * Runs a VIP center screen. It wires tab switching, back navigation and button handlers onto a
 * fragment, fetches the player's VIP points, and renders level, progress and gift pack text from
 * the configured level table. initView must run first, because it stores the fragment and the
 * WhatsApp id that setVipPoint, copyID and the WhatsApp button later read. Server calls go through
 * RunnableHandler.runWithCoroutine behind a loading indicator. A non-blank gift code is cached
 * after it first arrives. Links open either in the browser or in an in-app web page fragment whose
 * URL carries a compressed, encoded bundle of device, login and role data.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.prinoren.browser.SDKBrowser
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.CodeUtils
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.http.GsonUtil
import com.prinoren.core.ui.widget.PixelationCheckedTextView
import com.prinoren.core.ui.widget.PixelationLinearLayout
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.VipTaskPresenter
import com.prinoren.task.bean.response.GetGiftResult
import com.prinoren.task.bean.response.VipPointResult
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.model.VipCenterPageData
import com.prinoren.ui.presenter.IVipCenterPresenter
import java.lang.ref.WeakReference
import java.net.URLEncoder

/**
 * Holds per-screen state in its private fields and reads shared configuration and login data from
 * CommonDataDepot on each use rather than copying it.
 */
class VipCenterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val vipCenterPageData: VipCenterPageData
) : IVipCenterPresenter{

    /**
     * Filled by initView from the first part of the configured value. It stays empty when the
     * value has no separator, and copyID then does nothing.
     */
    private var whatsAppId : String = ""

    /**
     * Null until getGift receives a non-blank code. Once set, getGift skips the request and only
     * copies the cached code again.
     */
    private var mGiftCode : String? = null

    /**
     * Set by initView. setVipPoint writes views only through this reference, so points applied
     * before initView update no view.
     */
    private var mVipCenterFragment : VipCenterFragment? = null

    /**
     * Holds the last successful point response. initView requests points only while this is null.
     */
    private var mVipPointResult : VipPointResult? = null

    /**
     * Set by setVipPoint and read by the WhatsApp button, which compares it with the first level's
     * required exp.
     */
    private var mPoint : Float? = null

    override fun initView(vipCenterFragment : VipCenterFragment) {
        this.mVipCenterFragment = vipCenterFragment
        // Configured as "id|qrCodeContent"; both parts are only taken when present
        val whatsAppInfo = CommonDataDepot.configLiveData.value?.whatsAppId?.split("|")
        // Stays empty when no QR content is configured, and the image view is then given a null
        // bitmap.
        var whatsAppQrCodeUrl = ""
        // For example "abc|xyz" yields id "abc" and QR content "xyz". A value without "|" gives
        // one part, and both strings stay empty. Parts after the second are ignored.
        if ((whatsAppInfo?.size ?: 0) >= 2) {
            whatsAppId = whatsAppInfo?.get(0) ?: ""
            whatsAppQrCodeUrl = whatsAppInfo?.get(1) ?: ""
        }

        // The casts are nullable, so a layout without one of these views skips its listener
        // instead of failing.
        val tabGift = vipCenterFragment.findViewById(R.id.vip_tab_gift) as PixelationCheckedTextView?
        val tabService = vipCenterFragment.findViewById(R.id.vip_tab_service) as PixelationCheckedTextView?
        val tabContactUs = vipCenterFragment.findViewById(R.id.vip_tab_contactus) as PixelationCheckedTextView?

        val viewGift = vipCenterFragment.findView(R.id.vip_view_gift)
        val viewService = vipCenterFragment.findView(R.id.vip_view_service)
        val viewContactUs = vipCenterFragment.findView(R.id.vip_view_contactus)
        val viewWhatsApp = vipCenterFragment.findView(R.id.vip_view_whatsapp)

        // The WhatsApp panel opens from the service panel, so back first returns to the service
        // panel and only otherwise leaves the page.
        vipCenterFragment.findView(R.id.back)?.setOnClickListener {
           if(viewWhatsApp?.visibility == View.VISIBLE) {
               viewService?.visibility = View.VISIBLE
               viewWhatsApp.visibility = View.GONE
           } else {
               sdkUiViewModel.onBackPressed()
           }
        }
        // Each tab handler checks its own tab, unchecks the other two and shows only its own
        // panel. The WhatsApp panel is always hidden because it sits under the service tab.
        tabGift?.setOnClickListener {
            tabGift.setChecked(true)
            tabService?.setChecked(false)
            tabContactUs?.setChecked(false)
            viewGift?.visibility = View.VISIBLE
            viewService?.visibility = View.GONE
            viewContactUs?.visibility = View.GONE
            viewWhatsApp?.visibility = View.GONE
        }
        tabService?.setOnClickListener {
            tabGift?.setChecked(false)
            tabService.setChecked(true)
            tabContactUs?.setChecked(false)
            viewGift?.visibility = View.GONE
            viewService?.visibility = View.VISIBLE
            viewContactUs?.visibility = View.GONE
            viewWhatsApp?.visibility = View.GONE
        }
        tabContactUs?.setOnClickListener {
            tabGift?.setChecked(false)
            tabService?.setChecked(false)
            tabContactUs.setChecked(true)
            viewGift?.visibility = View.GONE
            viewService?.visibility = View.GONE
            viewContactUs?.visibility = View.VISIBLE
            viewWhatsApp?.visibility = View.GONE
        }

        // Compares the points against the first configured level's exp. For example, with a first
        // level of 100, 80 points shows the tips toast, while 100 points swaps the service panel
        // for the WhatsApp panel.
        vipCenterFragment.findView(R.id.vip_btn_whatsapp)?.setOnClickListener {
            val firstLevelExp = CommonDataDepot.configLiveData.value?.vipPoints?.get(0)?.vipExp!!.toFloat()
            if (firstLevelExp > mPoint!!){
                MgToast.showLongTimeToast(SdkUiActivity.sdkUiActivity!!,ResourceUtil.findStringByName("vipCenter_vip_tips"))
            }else{
                viewService?.visibility = View.GONE
                viewWhatsApp?.visibility = View.VISIBLE
            }
        }
        // The bind button either opens the bind page or claims the gift, depending on whether the
        // login has an email.
        vipCenterFragment.findView(R.id.vip_btn_bind)?.setOnClickListener {
            openBindPtPage()
        }
        vipCenterFragment.findView(R.id.vip_btn_more)?.setOnClickListener {
            openManualCs()
        }
        vipCenterFragment.findView(R.id.vip_btn_activity)?.setOnClickListener {
            openWebPay()
        }
        vipCenterFragment.findView(R.id.vipCenter_vip_fb_community)?.setOnClickListener {
            openCommunity()
        }
        // The fans button and the more button both open the manual support address.
        vipCenterFragment.findView(R.id.vipCenter_vip_fb_fans)?.setOnClickListener {
            openManualCs()
        }
        vipCenterFragment.findView(R.id.vipCenter_vip_discord)?.setOnClickListener {
            openDiscordCommunity()
        }
        vipCenterFragment.findView(R.id.vip_whatsapp_copy)?.setOnClickListener {
            copyID()
        }

        (vipCenterFragment.findViewById(R.id.vip_whatsapp_qrcode) as ImageView?)?.setImageBitmap(
            if(whatsAppQrCodeUrl.isNotEmpty()) CodeUtils.createQRCode(whatsAppQrCodeUrl, 300) else null
        )

        (vipCenterFragment.findViewById(R.id.vip_gift_detail) as TextView?)?.text =
            CommonDataDepot.configLiveData.value?.giftDetails

        (vipCenterFragment.findViewById(R.id.vip_whatsapp_id) as TextView?)?.text =
            String.format(ResourceUtil.findStringByName("vipCenter_vip_whatsapp"), whatsAppId)

        (vipCenterFragment.findViewById(R.id.vip_account_id) as TextView?)?.text = String.format(
            ResourceUtil.findStringByName("vipCenter_vip_id"),
            CommonDataDepot.loginResultLiveData.value?.platformUId
        )

        // The fetch result reaches the screen through setVipPoint in the success handler.
        if (mVipPointResult == null) getVipPoint()
    }

    /**
     * block shows the loading indicator, task performs the request, and success hides the
     * indicator and handles the result. The view model is passed only as a WeakReference.
     */
    override fun getVipPoint() {
        RunnableHandler.runWithCoroutine<VipPointResult, SdkUiViewModel>(
            block = {
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            },
            task = {
                VipTaskPresenter.getVipPoint()
            },
            Weak = WeakReference(sdkUiViewModel),

            success = { resp, _ ->
                MgXLoading.hideLoading()
                if (resp.res.isSuccess) {
                    // Caching the whole response stops later initView calls from fetching again.
                    // The points then drive the level display.
                    mVipPointResult = resp
                    setVipPoint(resp.vipPoints)
                } else {
                    // On failure the page is left first, and then either the server's message or
                    // the generic no-response text is toasted.
                    sdkUiViewModel.onBackPressed()
                    if (!TextUtils.isEmpty(resp.res.msg)) {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            resp.res.msg!!
                        )
                    } else {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            CommonStatusCode.FAIL_NORESPONE.des
                        )
                    }
                }
            },
        )
    }

    /**
     * Finds the first level whose exp exceeds the points, then derives the current and next level
     * names, the progress percentage and the target text from its neighbours.
     */
    override fun setVipPoint(point :Float) {
        mPoint = point

        val vipPoints = CommonDataDepot.configLiveData.value?.vipPoints

        // These defaults remain when the points are below the first level: normal user as current
        // and VIP user as next.
        var vipLevelCur : String? = ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var currentVipLevel : String? = ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var nextVipLevel : String? = ResourceUtil.findStringByName("vipCenter_vip_vip_user")
        var goldPack : String? = ResourceUtil.findStringByName("vipCenter_vip_vip")
        // Without a level table the point is still kept in mPoint, but no view is updated.
        if (vipPoints == null) {
            return
        }
        var progressMin = 0
        // First level whose required exp is above the current points
        val nextVipPoint = vipPoints.firstOrNull {
            it.vipExp!! > point
        }
        // This is 0 when no level exceeds the points, and that branch never divides by it.
        val progressRealMax = nextVipPoint?.vipExp ?: 0
        var progress = 100
        var progressMaxText = progressRealMax.toString()

        val nextVip = vipPoints.indexOf(nextVipPoint)
        // -1 means no level needs more exp than point. The last entry is shown as the level, the
        // one before it (or the last, when it is the only one) as current, progress stays 100 and
        // the target reads "MAX".
        if(nextVip == -1) {
            // Already at the highest level
            val lastVip = vipPoints.last()
            // For example, with levels at 100, 500 and 2000 exp and 2500 points, the last entry
            // (2000) gives the current and next names, and the 500 entry gives vipLevelCur.
            vipLevelCur = vipPoints.getOrElse(vipPoints.indexOf(lastVip) - 1) { lastVip }.vipLevel ?: ""
            currentVipLevel = lastVip.vipLevel ?: ""
            nextVipLevel = lastVip.vipLevel ?: ""
            progressMaxText = "MAX"
            goldPack = currentVipLevel
        } else if(nextVip == 0) {
            // Progress counts from zero toward the first level, so 40 points against a first level
            // of 100 gives 40.
            progress = ((point - progressMin)*100/progressRealMax).toInt()
        } else {
            vipLevelCur = vipPoints[nextVip - 1].vipLevel ?: ""
            currentVipLevel = vipPoints[nextVip - 1].vipLevel ?: ""
            nextVipLevel = nextVipPoint?.vipLevel ?: ""
            progressMin = vipPoints[nextVip - 1].vipExp ?: 0
            progressMaxText = progressRealMax.toString()
            // For example, with levels at 100, 500 and 2000 and 300 points, next is index 1:
            // (300-100)*100/(500-100) = 50. Because the match uses >, exactly 500 points already
            // targets index 2 and gives 0. toInt truncates any fraction.
            progress = ((point - progressMin)*100/(progressRealMax - progressMin)).toInt()
            goldPack = currentVipLevel
        }

        mVipCenterFragment?.apply {
            (findViewById(R.id.vip_gold_text) as TextView?)?.text = goldPack
            (findViewById(R.id.vip_level_exp_progress) as PixelationTextView?)?.text = formatFloat(point)
            (findViewById(R.id.vip_level_exp_progress_next) as PixelationTextView?)?.text = String.format(
                ResourceUtil.findStringByName(
                    "vipCenter_vip_progress"
                ), progressMaxText
            )
            (findViewById(R.id.vip_account_level) as TextView?)?.text = String.format(
                ResourceUtil.findStringByName("vipCenter_vip_level"),
                currentVipLevel
            )

            // The label shows the percentage, and the shadow's horizontal bias places it along the
            // bar, so 50 becomes a bias of 0.5.
            val seekTV = findViewById(R.id.progress_seek) as PixelationTextView?
            val seekShadow = findViewById(R.id.progress_seek_shadow) as PixelationTextView?
            val progressBg = findViewById(R.id.progress_bg) as PixelationLinearLayout?
            if(seekTV != null) {
                seekTV.text = String.format("%d%%", progress)
                val layoutParams = seekShadow!!.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.horizontalBias = progress / 100f
                seekShadow.layoutParams = layoutParams
            }

            (findViewById(R.id.vip_level_cur) as TextView?)?.text = vipLevelCur
            (findViewById(R.id.vip_level_next) as TextView?)?.text = nextVipLevel
        }
    }

    /**
     * Whole values drop the trailing ".0": 120f gives "120", while 120.5f stays "120.5".
     */
    private fun formatFloat(value: Float): String {
        return if (value % 1 == 0f) {
            value.toInt().toString()
        } else {
            value.toString()
        }
    }

    /**
     * Does nothing while no WhatsApp id was parsed. Otherwise it puts the id on the clipboard
     * under the label "ID" and shows a confirmation toast.
     */
    override fun copyID() {
        if (whatsAppId.isNotEmpty()) {
            val clipboard = SdkUiActivity.sdkUiActivity!!.getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            val clip = ClipData.newPlainText("ID", whatsAppId)
            clipboard.setPrimaryClip(clip)
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("platformUId_copy")
            )
        }
    }

    /**
     * Unlike copyID this has no empty check, and the toast text includes the copied code.
     */
    override fun copyGiftCode(giftCode: String) {
        val clipboard = SdkUiActivity.sdkUiActivity!!.getSystemService(
            Context.CLIPBOARD_SERVICE
        ) as ClipboardManager
        val clip = ClipData.newPlainText("ID", giftCode)
        clipboard.setPrimaryClip(clip)
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            String.format(ResourceUtil.findStringByName("vipCenter_gift_copy"), giftCode)
        )
    }

    /**
     * Finishes the hosting activity if one is currently set.
     */
    override fun close() {
        SdkUiActivity.sdkUiActivity?.finish()
    }

    /**
     * PT platform logins go straight to the change password page. Other logins need a non-blank
     * email, or they get the incompatible toast instead.
     */
    override fun openChangePwdPage() {
        if(CommonDataDepot.loginResultLiveData.value?.platformId == PlatformDef.PT.platformId) {
            SdkUiActivity.sdkUiActivity!!.let {
                sdkUiViewModel.showFragment(it,"TAG_PAGE_CHANGEPWD")
            }
            return
        }
        if(CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()) {
            MgToast.showLongTimeToast(SdkUiActivity.sdkUiActivity!!,ResourceUtil.findStringByName("userCenter_change_pwd_incompatible"))
        }else {
            SdkUiActivity.sdkUiActivity!!.let {
                sdkUiViewModel.showFragment(it,"TAG_PAGE_CHANGEPWD")
            }
        }
    }

    /**
     * Logins without an email get the bind page, flagged as opened from the user center. Logins
     * with an email go on to the gift claim.
     */
    override fun openBindPtPage() {
        if(CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()) {
            val bundle = Bundle()
            bundle.putBoolean("isFromUserCenter",true)
            SdkUiActivity.sdkUiActivity!!.let {
                sdkUiViewModel.showFragment(it, "TAG_PAGE_BINDPT", bundle)
            }
        } else {
            getGift()
        }
    }


    /**
     * A cached code is copied without a request, and only the first successful fetch reaches the
     * server.
     */
    override fun getGift() {
        if (mGiftCode != null) {
            copyGiftCode(mGiftCode!!)
            return
        }
        RunnableHandler.runWithCoroutine<GetGiftResult,SdkUiViewModel>(
            block = {
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            },
            task = {
                VipTaskPresenter.getGift()
            },
            Weak = WeakReference(sdkUiViewModel),
            success = {
                    resp, _ ->
                MgXLoading.hideLoading()
                if (resp.res.isSuccess) {
                    // A success with a blank code shows nothing and leaves the cache null, so the
                    // next tap requests again.
                    if (!resp.giftCode.isNullOrBlank()) {
                        resp.giftCode?.let {
                            mGiftCode = it
                            copyGiftCode(it)
                        }
                    }
                } else {
                    // Unlike a failed point fetch, a failed gift request keeps the page open and
                    // only shows a toast.
                    if (!TextUtils.isEmpty(resp.res.msg)) {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            resp.res.msg!!
                        )
                    } else {
                        MgToast.showLongTimeToast(
                            ContextUtil.getCurrentActivity(),
                            CommonStatusCode.FAIL_NORESPONE.des
                        )
                    }
                }
            },
        )
    }

    /**
     * Logout is handled entirely by the SdkUiPresenter singleton.
     */
    override fun switchAccount() {
        SdkUiPresenter.getInstance().logout()
    }

    /**
     * Opens the support center fragment inside the current activity.
     */
    override fun openCsPage() {
        SdkUiActivity.sdkUiActivity!!.let {
            sdkUiViewModel.showFragment(it,"TAG_PAGE_CSCENTER")
        }
    }

    /**
     * This and the next two methods read one address from the config and open it in the browser as
     * is. A null address does nothing.
     */
    override fun openCommunity() {
        val communityAddress =
            CommonDataDepot.configLiveData.value!!.communityAddress
        if (communityAddress != null) {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!,communityAddress)
        }
    }

    override fun openDiscordCommunity() {
        val communityDiscordAddress =
            CommonDataDepot.configLiveData.value!!.communityDiscordAddress
        if (communityDiscordAddress != null) {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!,communityDiscordAddress)
        }
    }

    override fun openManualCs() {
        val manualCsAddress =
            CommonDataDepot.configLiveData.value!!.manualCsAddress
        if (manualCsAddress != null) {
            SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!,manualCsAddress)
        }
    }

    /**
     * Addresses containing "facebook.com" open in the browser without the data parameter. Any
     * other address goes through openWebView, and a null address does nothing.
     */
    override fun openWebPay() {
        val url = CommonDataDepot.configLiveData.value!!.webPlayAddress
        url?.let {
            if (it.contains("facebook.com")) {
                SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, it)
                return
            }
            openWebView(it)
        }
    }

    /**
     * Collects device, login and optional role fields into one map, serialises it and appends it
     * to the address as the data query parameter.
     */
    private fun openWebView(url:String) {
        val params = HashMap<String,Any?>()
        params["gameId"] = BasicInfo.instance.gameId
        params["channelId"] = BasicInfo.instance.channelId
        params["channelIdSecond"] = BasicInfo.instance.channelIdSecond
        params["sdkVersion"] = BasicInfo.instance.sdkVersion
        params["terminal"] = BasicInfo.instance.terminal
        params["manufacturer"] = BasicInfo.instance.manufacturer
        params["model"] = BasicInfo.instance.model
        params["adjustAdId"] = BasicInfo.instance.adjustAdId
        params["versionName"] = BasicInfo.instance.versionName
        params["packageName"] = BasicInfo.instance.packageName
        params["language"] = BasicInfo.instance.language
        params["regions"] = BasicInfo.instance.regions
        params["platformUId"] = CommonDataDepot.loginResultLiveData.value!!.platformUId
        params["platformToken"] = CommonDataDepot.loginResultLiveData.value!!.platformToken
        params["authToken"] = CommonDataDepot.loginResultLiveData.value!!.authToken
        // Role fields are added only when role info exists; otherwise those keys are absent from
        // the JSON.
        CommonDataDepot.roleInfoLiveData.value?.let { roleInfo ->
            params["serverId"] = roleInfo.serverId
            params["serverName"] = roleInfo.serverName
            params["roleId"] = roleInfo.roleId
            params["roleName"] = roleInfo.roleName
            params["roleLevel"] = roleInfo.roleLevel
            params["vipLevel"] = roleInfo.vipLevel
        }
        // The JSON is compressed and encoded by Base64Coder, then URL-encoded so it can sit in the
        // query string.
        val dataEncoded = URLEncoder.encode(
            Base64Coder.compressAndEncode(
                GsonUtil.getInstance().toJson(params),
                true
            ),
            Charsets.UTF_8.name()
        )
        val sb =StringBuilder().also {
            it.append(url)
            if(url.contains("?")) {
                it.append("&data=$dataEncoded")
            }else {
                it.append("?data=$dataEncoded")
            }
            if(!it.startsWith("http")) {
                it.insert(0,"https://")
            }
        }
        val bundle = Bundle()
        bundle.putString("url", sb.toString())
        // The data parameter carries the login tokens, so only the base address is logged
        MgLog.d("webUrl:$url")
        // The web view fragment receives the finished address in the bundle under the key "url".
        SdkUiActivity.sdkUiActivity!!.let {
            sdkUiViewModel.showFragment(it,"TAG_PAGE_WEBVIEW", bundle)
        }
    }

}
