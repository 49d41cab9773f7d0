/*
 * Runs the floating user-center panel for a logged-in player. initView reads the login, config and
 * role LiveData in CommonDataDepot, fills the fragment's views and moves between the main content
 * panel and one inner sub-panel (service, gift, setting or WhatsApp) by switching visibility.
 * Click handlers open browser links or SDK pages through sdkUiViewModel.showFragment, copy text to
 * the clipboard, or start RunnableHandler coroutines whose results come back here. initView stores
 * the fragment that setVipPoint later writes into, and it starts getVipPoint, whose result sets
 * currentPoint for the WhatsApp gates. Many paths use !! on the login result, the config and
 * SdkUiActivity.sdkUiActivity, so they throw if those are not loaded.
 */
package com.prinoren.ui.presenter.impl

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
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
import com.prinoren.core.ui.widget.PixelationLinearLayout
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.VipTaskPresenter
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.GetGiftResult
import com.prinoren.task.bean.response.VipPointResult
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiPresenter
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.FloatCenterFragment
import com.prinoren.ui.model.FloatCenterPageData
import com.prinoren.ui.presenter.IFloatCenterPresenter
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.Locale

class FloatCenterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val floatCenterPageData: FloatCenterPageData
) : IFloatCenterPresenter {

    /**
     * Set by initView; setVipPoint updates views only while this is non-null, so points that
     * arrive before initView are stored but not shown.
     */
    private var floatCenterFragment : FloatCenterFragment ?= null
    /****giftcode ***/
    private var giftCode: String ?= null
    /**
     * Null until setVipPoint runs; both WhatsApp click gates treat null as 0 points.
     */
    private var currentPoint: Float ?= null
    private var vipPointResult: VipPointResult ?=  null
    /**
     * The part of the config whatsAppId before the first "|"; it stays empty unless that value has
     * at least two parts, and copyWhatsappID does nothing while it is empty.
     */
    private var whatsAppId : String = ""

    /**
     * Looks up a resource named "nickname_" plus the lowercased platform name and puts it into the
     * platform-type format; a platformName of "Abc" looks up "nickname_abc". Throws if no login
     * result is loaded.
     */
    private fun getPlatformTypeDes(): String {
        val loginResult = CommonDataDepot.loginResultLiveData.value!!
        val platform = PlatformDef.getPlatformDefById(loginResult.platformId)
        val lowerPlatformName = platform.platformName.lowercase(Locale.getDefault())
        val platformTypeDesFormat = ResourceUtil.findStringByName("userCenter_platformType_des")
        val platformName = ResourceUtil.findStringByName("nickname_$lowerPlatformName")
        return String.format(platformTypeDesFormat, platformName)
    }

    /**
     * Unlike getPlatformTypeDes this uses a safe call, so a missing login result passes a null uid
     * into the format instead of throwing.
     */
    private fun getPlatformUIdDes(): String {
        val format = ResourceUtil.findStringByName("userCenter_platformUId_des")
        val loginResult = CommonDataDepot.loginResultLiveData.value
        return String.format(format, loginResult?.platformUId)
    }

    /**
     * A null or empty phone is swapped for the "unbound" text before formatting, so the line
     * always has a value to show.
     */
    private fun parsePhone(phone: String?): String {
        val format = ResourceUtil.findStringByName("userCenter_phone_des")
        return String.format(
            format,
            if(TextUtils.isEmpty(phone)) ResourceUtil.findStringByName("userCenter_phone_unbound") else phone
        )
    }

    /**
     * Same rule as parsePhone: a null or empty email becomes the "unbound" text.
     */
    private fun parseEmail(email: String?): String {
        val format = ResourceUtil.findStringByName("userCenter_email_des")
        return String.format(
            format,
            if(TextUtils.isEmpty(email)) ResourceUtil.findStringByName("userCenter_email_unbound") else email
        )
    }

    /**
     * user ID, Phone Number message, and the copy function
     */
    override fun initView(floatCenterFragment: FloatCenterFragment) {
        // Stored first so that setVipPoint, reached from the getVipPoint call at the end of this
        // method, can find the views.
        this.floatCenterFragment = floatCenterFragment
        val config = CommonDataDepot.configLiveData.value
        // The config value is expected as "id|qrcode text": "123|abc" gives whatsAppId "123" and
        // qrcodeName "abc". A null config or a value without "|" leaves both empty, and parts
        // after the second are ignored.
        val whatsApp = config?.whatsAppId?.split("|")
        var qrcodeName = ""
        if ((whatsApp?.size ?: 0) >= 2) {
            whatsAppId = whatsApp?.get(0)?:""
            qrcodeName = whatsApp?.get(1)?:""
        }
        // contentPanel is the main page; each entry below hides it and shows floatCenter_inner
        // with one sub-panel and a title.
        val contentPanel = floatCenterFragment.findView(R.id.contentPanel)

        val floatCenter_inner = floatCenterFragment.findView(R.id.floatCenter_inner)
        val floatCenter_inner_title = floatCenterFragment.findViewById(R.id.floatCenter_inner_title) as PixelationTextView?
        val back = floatCenterFragment.findView(R.id.back)
        back?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }
        val floatCenter_serviceCenter = floatCenterFragment.findView(R.id.floatCenter_serviceCenter)
        val floatCenter_giftCenter = floatCenterFragment.findView(R.id.floatCenter_giftCenter)
        val floatCenter_settingCenter = floatCenterFragment.findView(R.id.floatCenter_settingCenter)
        val floatCenter_whatsapp = floatCenterFragment.findView(R.id.floatCenter_whatsapp)
        val floatCenter_inner_back = floatCenterFragment.findView(R.id.floatCenter_inner_back)

        // Hides all four sub-panels rather than tracking which one is open, so this one handler
        // closes any of them and brings back the main page and its back button.
        floatCenter_inner_back?.setOnClickListener {
            contentPanel?.visibility = View.VISIBLE
            floatCenter_inner?.visibility = View.GONE
            back?.visibility = View.VISIBLE
            floatCenter_serviceCenter?.visibility = View.GONE
            floatCenter_giftCenter?.visibility = View.GONE
            floatCenter_settingCenter?.visibility = View.GONE
            floatCenter_whatsapp?.visibility = View.GONE
        }

        // The outer back button is hidden while an inner panel is open, so only
        // floatCenter_inner_back leads back to the main page.
        val floatCenter_service = floatCenterFragment.findView(R.id.floatCenter_service)
        floatCenter_service?.setOnClickListener {
            contentPanel?.visibility = View.GONE
            floatCenter_inner_title?.text = ResourceUtil.findStringByName("floatCenter_service")
            floatCenter_inner?.visibility = View.VISIBLE
            back?.visibility = View.GONE
            floatCenter_serviceCenter?.visibility = View.VISIBLE
        }
        val floatCenter_gift = floatCenterFragment.findView(R.id.floatCenter_gift)
        // Without role info the gift entry is hidden; its click listener below is still attached
        // in both cases.
        if(floatCenter_gift != null) {
            val roleInfo = CommonDataDepot.roleInfoLiveData.value
            if(roleInfo != null) {
                val vipPoints = CommonDataDepot.configLiveData.value?.vipPoints
                val giftDetails = CommonDataDepot.configLiveData.value?.giftDetails
                // The gift entry needs both the vipPoints and the giftDetails text, plus a role id
                // and server id.
                floatCenter_gift.visibility = if (!TextUtils.isEmpty(giftDetails) && !vipPoints.isNullOrEmpty() && !TextUtils.isEmpty(roleInfo.roleId)
                    && !TextUtils.isEmpty(roleInfo.serverId)) View.VISIBLE else View.GONE
            } else {
                floatCenter_gift.visibility = View.GONE
            }
            floatCenter_gift.setOnClickListener {
                contentPanel?.visibility = View.GONE
                floatCenter_inner_title?.text = ResourceUtil.findStringByName("floatCenter_gift")
                floatCenter_inner?.visibility = View.VISIBLE
                back?.visibility = View.GONE
                floatCenter_giftCenter?.visibility = View.VISIBLE
            }
        }
        val floatCenter_setting = floatCenterFragment.findView(R.id.floatCenter_setting)
        if(floatCenter_setting != null) {
            floatCenter_setting.setOnClickListener {
                contentPanel?.visibility = View.GONE
                floatCenter_inner_title?.text = ResourceUtil.findStringByName("floatCenter_setting")
                floatCenter_inner?.visibility = View.VISIBLE
                back?.visibility = View.GONE
                floatCenter_settingCenter?.visibility = View.VISIBLE
            }
        }

        // Throws if no login result is loaded, because of the !! on loginResultLiveData.
        floatCenterFragment.findView(R.id.vip_btn_whatsapp_single)?.let {
            // shown only while no web play address is configured
            it.visibility = if ((CommonDataDepot.loginResultLiveData.value!!.webPlayAddress).isNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            it.setOnClickListener {
                val config = CommonDataDepot.configLiveData.value
                // currentPoint is only set by setVipPoint after getVipPoint succeeds; until then it
                // counts as 0. The gate is the vipExp of the first vipPoints entry, and lower
                // points get a tip instead of the panel.
                val floatMinLevel = (config?.vipPoints?.get(0)?.vipExp)!!.toFloat()
                val currentLevel = currentPoint ?: 0f
                // With a first vipExp of 500 and 320 points, 500 > 320, so only the tip shows; at
                // 500 points or more the WhatsApp panel opens.
                if(floatMinLevel > currentLevel) {
                    MgToast.showLongTimeToast(SdkUiActivity.sdkUiActivity!!,ResourceUtil.findStringByName("vipCenter_vip_tips"))
                    return@setOnClickListener
                }

                contentPanel?.visibility = View.GONE
                back?.visibility = View.GONE
                floatCenter_inner_title?.text = ResourceUtil.findStringByName("vipCenter_vip_service")
                floatCenter_inner?.visibility = View.VISIBLE
                floatCenter_whatsapp?.visibility = View.VISIBLE
            }
        }
        (floatCenterFragment.findViewById("platformUIdDes") as PixelationTextView?)?.let {
            it.setOnClickListener { copyID() }
            it.setHtml(getPlatformUIdDes())
        }
        (floatCenterFragment.findViewById("platformTypeDes") as PixelationTextView?)?.let {
            it.setHtml(getPlatformTypeDes())
        }
        // Bound to the fragment's lifecycle, so the email and phone lines are refreshed each time
        // the login result changes while the panel is shown, for example after binding from the
        // pages opened here.
        CommonDataDepot.loginResultLiveData.observe(floatCenterFragment, Observer {
            if(it != null) {
                (floatCenterFragment.findViewById("emailDes") as PixelationTextView?)?.let { view ->
                    view.setHtml(parseEmail(it.email))
                }
                (floatCenterFragment.findViewById("phoneDes") as PixelationTextView?)?.let { view ->
                    view.setHtml(parsePhone(it.phone))
                }
            }
        })
        // On the OPPO store build the email line and the switch-account button are both hidden.
        val isOppoStore = PlatformDef.OPPO == PlatformDef.STOREPLATFORM

        val emailDes = floatCenterFragment.findView("emailDes")

        emailDes?.visibility = if (isOppoStore) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // With a blank currentVersion the play entry is hidden only when floatActivity is exactly
        // false; a null floatActivity keeps it visible, and any non-blank version shows it.
        val floatCenterPlay = floatCenterFragment.findView("floatCenter_play")
        if(floatCenterPlay != null) {
            val version = (CommonDataDepot.configLiveData.value!!).currentVersion
            val isHidden = if (version.isNullOrBlank()) {
                (CommonDataDepot.loginResultLiveData.value!!).floatActivity == false
            } else {
                false
            }
            if (isHidden) {
                floatCenterPlay.visibility = View.GONE
            } else {
                floatCenterPlay.visibility = View.VISIBLE
                // Opens the shop address through openWebPay, which does nothing unless
                // floatActivity is true.
                floatCenterFragment.findView("vip_btn_activity")?.setOnClickListener {
                    openWebPay()
                }
                floatCenterFragment.findView("vip_btn_whatsapp")?.let {
                    // Same points gate and same panel switch as vip_btn_whatsapp_single above.
                    it.setOnClickListener {
                        val config = CommonDataDepot.configLiveData.value
                        val floatMinLevel = (config?.vipPoints?.get(0)?.vipExp)!!.toFloat()
                        val currentLevel = currentPoint ?: 0f
                        if(floatMinLevel > currentLevel) {
                            MgToast.showLongTimeToast(SdkUiActivity.sdkUiActivity!!,ResourceUtil.findStringByName("vipCenter_vip_tips"))
                            return@setOnClickListener
                        }

                        contentPanel?.visibility = View.GONE
                        back?.visibility = View.GONE
                        floatCenter_inner_title?.text = ResourceUtil.findStringByName("vipCenter_vip_service")
                        floatCenter_inner?.visibility = View.VISIBLE
                        floatCenter_whatsapp?.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Off the OPPO store, switching account logs out through SdkUiPresenter.
        floatCenterFragment.findView("floatCenter_switch")?.let {
            if (isOppoStore) { //OPPO
                it.visibility = View.GONE
            } else {
                it.setOnClickListener { switchAccount() }
            }
        }

        /*FB community*/
        floatCenterFragment.findView(R.id.vipCenter_vip_fb_community)?.setOnClickListener { openCommunity() }
        // The fans entry and vip_btn_more both open the manual customer-service address.
        floatCenterFragment.findView(R.id.vipCenter_vip_fb_fans)?.setOnClickListener { openManualCs() }
        /*Discord*/
        floatCenterFragment.findView(R.id.vipCenter_vip_discord)?.setOnClickListener { openDiscordCommunity() }
        // vip_btn_bind goes to openBindPtPages, which fetches a gift code when an email is bound;
        // vipCenter_bind_account goes to openBindPtPage, which shows a tip in that case.
        floatCenterFragment.findView(R.id.vip_btn_bind)?.setOnClickListener { openBindPtPages() }
        floatCenterFragment.findView(R.id.vip_btn_more)?.setOnClickListener { openManualCs() }
        floatCenterFragment.findView(R.id.vipCenter_bind_account)?.setOnClickListener { openBindPtPage() }
        floatCenterFragment.findView(R.id.vipCenter_bind_phone)?.setOnClickListener { openBindPhonePage() }
        floatCenterFragment.findView(R.id.vipCenter_change_pwd)?.setOnClickListener { openChangePwdPage() }
        floatCenterFragment.findView(R.id.vipCenter_agreement_service)?.setOnClickListener {
            showAgreement("termsofservice", ResourceUtil.findStringByName("agreement_service"))
        }
        floatCenterFragment.findView(R.id.vipCenter_agreement_privacy)?.setOnClickListener {
            showAgreement("privacypolicy", ResourceUtil.findStringByName("agreement_privacy"))
        }
        floatCenterFragment.findView(R.id.vipCenter_csCenter_del_self)?.setOnClickListener { openDelSelf() }

        // With a blank currentVersion the activity entry is hidden when no gamePopAddress is set;
        // a non-blank version always shows it. showNotice does nothing without that address.
        val floatCenterActivity = floatCenterFragment.findView(R.id.floatCenter_activity)
        if(floatCenterActivity != null) {
            val version = (CommonDataDepot.configLiveData.value!!).currentVersion
            val isHidden : Boolean = if(version.isNullOrBlank()) {
                (CommonDataDepot.configLiveData.value!!).gamePopAddress.isNullOrBlank()
            } else {
                false
            }
            floatCenterActivity.visibility = if(isHidden)
                View.GONE
            else
                View.VISIBLE
            floatCenterActivity.setOnClickListener { showNotice() }
        }

        (floatCenterFragment.findViewById(R.id.vip_gift_detail) as TextView?)?.let {
            it.text = (CommonDataDepot.configLiveData.value)?.giftDetails
        }
        (floatCenterFragment.findViewById(R.id.vip_whatsapp_qrcode) as ImageView?)?.let {
            // The QR code is drawn at size 300 from the text after "|"; a null bitmap clears the
            // image when no QR text is configured.
            it.setImageBitmap(if(qrcodeName.isNotEmpty()) { CodeUtils.createQRCode(qrcodeName, 300) } else { null })
        }
        (floatCenterFragment.findViewById(R.id.vip_whatsapp_id) as TextView?)?.let {
            val format = ResourceUtil.findStringByName("vipCenter_vip_whatsapp")
            // Formatted even when whatsAppId is empty, so the id line then shows the format with
            // an empty value.
            val whatsapp = String.format(format, whatsAppId)
            it.text = whatsapp
        }
        (floatCenterFragment.findViewById(R.id.vip_whatsapp_copy) as Button?)?.let {
            it.setOnClickListener { copyWhatsappID() }
        }
        val roleInfo = CommonDataDepot.roleInfoLiveData.value
        if(roleInfo != null) {
            MgLog.d(GsonUtil.instance.toJson(CommonDataDepot.roleInfoLiveData.value))
            val vipPoints = CommonDataDepot.configLiveData.value?.vipPoints
            // The role view and the points request need the same data as the gift entry except
            // giftDetails; every other case hides the role view and sends no request.
            if (!vipPoints.isNullOrEmpty() && !TextUtils.isEmpty(roleInfo.roleId)
                && !TextUtils.isEmpty(roleInfo.serverId)
                ) {
                floatCenterFragment.findView(R.id.floatCenter_roleView)?.let {
                    it.visibility = View.VISIBLE
                }
                getVipPoint()
            } else {
                floatCenterFragment.findView(R.id.floatCenter_roleView)?.let {
                    it.visibility = View.GONE
                }
            }
        } else {
            floatCenterFragment.findView(R.id.floatCenter_roleView)?.let {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Requires a loaded config (!!); with no address or no game activity the tap does nothing. The
     * page opens on the game activity, not on SdkUiActivity.
     */
    fun openCommunity() {
        val communityAddress = (CommonDataDepot.configLiveData.value)!!.communityAddress
        if (communityAddress != null && ContextUtil.isGameActivityInitialized) {
            SDKBrowser.openUrl(ContextUtil.gameActivity, communityAddress)
        }
    }

    /**
     * Same rules as openCommunity, using the Discord address.
     */
    fun openDiscordCommunity() {
        val communityDiscordAddress =
            (CommonDataDepot.configLiveData.value)!!.communityDiscordAddress

        if (communityDiscordAddress != null && ContextUtil.isGameActivityInitialized) {
            SDKBrowser.openUrl(ContextUtil.gameActivity, communityDiscordAddress)
        }
    }

    /**
     * Same rules as openCommunity, using the manual customer-service address.
     */
    fun openManualCs() {
        val manualCsAddress = (CommonDataDepot.configLiveData.value)!!.manualCsAddress

        if (manualCsAddress != null && ContextUtil.isGameActivityInitialized) {
            SDKBrowser.openUrl(ContextUtil.gameActivity, manualCsAddress)
        }
    }

    /**
     * ID copy
     */
    override fun copyID() {
        // Copies the platformUId under the clip label "ID" and shows the copied tip; requires both
        // a login result and SdkUiActivity.sdkUiActivity.
        val clipboardManager =
            (SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        val uid: String? = (CommonDataDepot.loginResultLiveData.value)!!.platformUId
        val clipData = ClipData.newPlainText("ID", uid)
        clipboardManager.setPrimaryClip(clipData)
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            ResourceUtil.findStringByName("platformUId_copy")
        )
    }

    /**
     * Returns without a toast when no WhatsApp id was parsed; otherwise it copies the id and shows
     * the same tip text as copyID.
     */
    fun copyWhatsappID() {
        if(whatsAppId.isEmpty())
            return
        val clipboardManager =
            (SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        val clipData = ClipData.newPlainText("ID", whatsAppId)
        clipboardManager.setPrimaryClip(clipData)
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            ResourceUtil.findStringByName("platformUId_copy")
        )
    }

    /**
     * close personal center
     */
    override fun close() {
        // Closes the panel by finishing the SDK activity, if one exists.
        SdkUiActivity.sdkUiActivity ?.finish()
    }

    /**
     * Allowed when the login platform is PT or an email is bound; a non-PT account with an email
     * passes, while a missing login result or a non-PT account without email gets the incompatible
     * tip.
     */
    override fun openChangePwdPage() {
        if ((CommonDataDepot.loginResultLiveData.value == null
                || CommonDataDepot.loginResultLiveData.value!!.platformId != PlatformDef.PT.platformId)
            && CommonDataDepot.loginResultLiveData.value?.email.isNullOrBlank()
        ) {
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_change_pwd_incompatible")
            )
            return
        }
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_CHANGEPWD"
        )
    }

    /**
     * A bound phone only gets a tip. Otherwise the cached area result is reused only if it was
     * stored for the current language and regions; any mismatch or empty cache triggers a new
     * request.
     */
    override fun openBindPhonePage() {
        if ((CommonDataDepot.loginResultLiveData.value?.phone).isNullOrBlank()) {
            if (CommonDataDepot.areaResult != null
                && (CommonDataDepot.areaResult!!.language == BasicInfo.instance.language)
                && (CommonDataDepot.areaResult!!.regions == BasicInfo.instance.regions)
            ) {
                sdkUiViewModel.showFragment(
                    SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_BINDPHONE"
                )
            } else {
                // The three blocks run in order: show loading, call getArea with the auth token,
                // then handle the result after hiding loading.
                RunnableHandler.runWithCoroutine<FragmentActivity, GetAreaResult>({
                    MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
                }, {
                    UserTaskPresenter.getArea(CommonDataDepot.loginResultLiveData.value!!.authToken)
                }, {
                    MgXLoading.hideLoading()
                    if (it.res.isSuccess) {
                        CommonDataDepot.areaResult = it
                        // Stamping the cache with the current language and regions lets the
                        // recursive call below pass the cache check and open the bind page instead
                        // of requesting again.
                        CommonDataDepot.areaResult!!.language = BasicInfo.instance.language
                        CommonDataDepot.areaResult!!.regions = BasicInfo.instance.regions

                        openBindPhonePage()
                    } else if (!TextUtils.isEmpty(it.res.msg)) {
                        // A failure shows the server message, or the generic no-response text when
                        // the message is empty.
                        MgToast.showLongTimeToast(ContextUtil.currentActivity, it.res.msg!!)
                    } else {
                        MgToast.showLongTimeToast(
                            ContextUtil.currentActivity, CommonStatusCode.FAIL_NORESPONE.des
                        )
                    }
                })
            }
        } else {
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_tips_phone_bound")
            )
        }
    }

    /**
     * With no email bound this opens the bind page flagged as coming from the user center; with an
     * email bound it fetches or re-copies the gift code instead.
     */
    fun openBindPtPages() {
        if ((CommonDataDepot.loginResultLiveData.value?.email).isNullOrBlank()) {
            val bundle = Bundle()
            bundle.putBoolean("isFromUserCenter", true)
            sdkUiViewModel.showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_BINDPT",
                bundle
            )
        } else {
            getGift()
        }
    }

    /**
     * Only the first successful request stores a code; a success with a blank code shows nothing,
     * and failures toast the server message or the generic no-response text.
     */
    fun getGift() {
        if(giftCode.isNullOrBlank()) {
            RunnableHandler.runWithCoroutine(
                {
                    MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
                },
                { VipTaskPresenter.getGift()},
                WeakReference<SdkUiViewModel>(sdkUiViewModel),
                { it: GetGiftResult, viewModel: SdkUiViewModel? ->
                    MgXLoading.hideLoading()
                    if (it.res.isSuccess) {
                        if(!it.giftCode.isNullOrBlank()) {
                            giftCode = it.giftCode!!
                            copyGiftCode(giftCode!!)
                        }
                    } else if (!TextUtils.isEmpty(it.res.msg)) {
                        MgToast.showLongTimeToast(
                            ContextUtil.currentActivity,
                            it.res.msg!!
                        )
                    } else {
                        MgToast.showLongTimeToast(
                            ContextUtil.currentActivity,
                            CommonStatusCode.FAIL_NORESPONE.des
                        )
                    }
                })
        } else {
            copyGiftCode(giftCode!!)
        }
    }

    /**
     * Copies the code and shows it inside the vipCenter_gift_copy format, so the player sees which
     * code was copied.
     */
    fun copyGiftCode(giftCode: String) {
        val clipboardManager =
            SdkUiActivity.sdkUiActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("ID", giftCode)
        clipboardManager.setPrimaryClip(clipData)
        val format = ResourceUtil.findStringByName("vipCenter_gift_copy")

        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!,
            String.format(format,giftCode)
        )
    }

    /**
     * Same bind-page branch as openBindPtPages, but an already bound email gets the bound tip
     * instead of the gift flow.
     */
    override fun openBindPtPage() {
        if ((CommonDataDepot.loginResultLiveData.value?.email).isNullOrBlank()) {
            val bundle = Bundle()
            bundle.putBoolean("isFromUserCenter", true)
            sdkUiViewModel.showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_BINDPT",
                bundle
            )
        } else {
            MgToast.showLongTimeToast(
                SdkUiActivity.sdkUiActivity!!,
                ResourceUtil.findStringByName("userCenter_tips_bindPt_bound")
            )
        }
    }

    override fun switchAccount() {
        SdkUiPresenter.getInstance().logout()
    }

    /**
     * Opens the customer-service center page on the SDK activity.
     */
    override fun openCsPage() {
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_CSCENTER"
        )
    }

    /**
     * Runs only when floatActivity is true; a null or false value, or a missing platfromAddress,
     * does nothing. Addresses containing facebook.com open through SDKBrowser, the rest through
     * openWebView with the data parameter added.
     */
    override fun openWebPay() {
        val isWebShop = (CommonDataDepot.loginResultLiveData.value)!!.floatActivity
        if (isWebShop == true) {
            var curUrl = CommonDataDepot.loginResultLiveData.value?.platfromAddress
            if(curUrl !=null) {
                if(curUrl.contains("facebook.com")) {
                    SDKBrowser.openUrl(SdkUiActivity.sdkUiActivity!!, curUrl)
                } else {
                    openWebView(curUrl)
                }
            }
        }
    }

    /**
     * A success stores the result and passes its points to setVipPoint. A failure first backs out
     * of the current page, then toasts the server message or the generic no-response text.
     */
    override fun getVipPoint() {
        RunnableHandler.runWithCoroutine<FragmentActivity, SdkUiViewModel, VipPointResult?>({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            VipTaskPresenter.getVipPoint()
        }, WeakReference(sdkUiViewModel), { it, viewModel ->
            MgXLoading.hideLoading()
            if(it.res.isSuccess) {
                vipPointResult = it
                setVipPoint(it.vipPoints)
            } else {
                sdkUiViewModel.onBackPressed()
                if (!TextUtils.isEmpty(it.res.msg)) {
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        it.res.msg!!
                    )
                } else {
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        CommonStatusCode.FAIL_NORESPONE.des
                    )
                }
            }
        })
    }

    /**
     * The level is the first entry whose vipExp exceeds the points. With thresholds V1 = 100, V2 =
     * 300, V3 = 600: 50 points hit V1 (index 0), keep the default texts and show 50% of 100; 400
     * points hit V3, giving (400-300)*100/(600-300) = 33% with labels V2 to V3; 700 points match
     * no entry and take the MAX branch.
     */
    override fun setVipPoint(points: Float) {
        currentPoint = points
        var currentLevel = ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var currentVipLevel = ResourceUtil.findStringByName("vipCenter_vip_normal_user")
        var nextVipLevel = ResourceUtil.findStringByName("vipCenter_vip_vip_user")
        var goldPack = ResourceUtil.findStringByName("vipCenter_vip_vip")
        val config = CommonDataDepot.configLiveData.value
        val vipPoints = config?.vipPoints
        if(vipPoints != null) {
            var level = vipPoints.firstOrNull { it.vipExp!!.toFloat()> points  }
            // With no matching level the target is 0 and the float division below gives Infinity,
            // but the MAX branch then overwrites vipExp with 100.
            var target = level?.vipExp?:0
            // Progress from zero toward the target, cut down by toInt: 50 of 100 points gives 50.
            var vipExp = (points*100/target).toInt()
            var seek = target.toString()
            // indexOf(null) is -1, so this branch runs once the points reach the last threshold.
            // It reads the entry before the last, or the last itself when it is the only one. The
            // bar is pinned at 100% and the target shows "MAX".
            if(vipPoints.indexOf(level) == -1) {
                val last = vipPoints.last()
                val previousLevel = vipPoints.getOrElse(vipPoints.indexOf(last)-1) { last }
                currentLevel = previousLevel.vipLevel?:""
                currentVipLevel = last.vipLevel?:""
                nextVipLevel = last.vipLevel?:""
                goldPack = last.vipLevel?:""
                seek = "MAX"
                vipExp = 100
            } else if (vipPoints.indexOf(level) == 0) {
                // first level: progress is measured from zero
            } else {
                // Progress is measured inside the band between the previous threshold and this
                // one, not from zero.
                val previousLevel = vipPoints[vipPoints.indexOf(level)-1]
                currentLevel = previousLevel.vipLevel?:""
                currentVipLevel = previousLevel.vipLevel?:""
                nextVipLevel = level?.vipLevel?:""
                val previousVipExp = previousLevel.vipExp?:0
                seek = (target).toString()
                goldPack = previousLevel.vipLevel?:""
                vipExp = ((points-previousVipExp)*100/(target-previousVipExp)).toInt()
            }
            // Without a stored fragment only currentPoint changes and no view is updated.
            floatCenterFragment?.let {
                (it.findViewById(R.id.vip_gold_text) as TextView?)?.text = goldPack
                (it.findViewById(R.id.vip_level_exp_progress) as PixelationTextView?)?.text = formatFloat(points)
                val progressNextFormat = ResourceUtil.findStringByName("vipCenter_vip_progress")
                (it.findViewById(R.id.vip_level_exp_progress_next) as PixelationTextView?)?.text = String.format(progressNextFormat,seek)
                val levelFormat = ResourceUtil.findStringByName("vipCenter_vip_level")
                (it.findViewById(R.id.vip_account_level) as TextView?)?.text = String.format(levelFormat,currentVipLevel)
                val progress_seek = it.findViewById(R.id.progress_seek) as PixelationTextView?
                val progress_seek_shadow = it.findViewById(R.id.progress_seek_shadow) as PixelationTextView?
                val progress_bg = it.findViewById(R.id.progress_bg) as PixelationLinearLayout?
                if(progress_seek != null) {
                    // The percent label is written, and the same value divided by 100 becomes the
                    // shadow label's horizontal bias, so 33% places it at 0.33 of the way along.
                    progress_seek.text = String.format("%d%%", vipExp)
                    val params = progress_seek_shadow?.layoutParams as ConstraintLayout.LayoutParams
                    params.horizontalBias = vipExp/100f
                    progress_seek_shadow!!.layoutParams = params
                }
                (it.findViewById(R.id.vip_level_cur) as TextView?)?.text = currentLevel
                (it.findViewById(R.id.vip_level_next) as TextView?)?.text = nextVipLevel
            }

        }
    }

    /**
     * Whole values lose the decimal part: 12.0 shows as "12", while 12.5 stays "12.5".
     */
    private fun formatFloat(value: Float): String {
        return if (value % 1 == 0f) {
            value.toInt().toString()
        } else {
            value.toString()
        }
    }

    /**
     * Same routing as openWebPay: facebook.com addresses open through SDKBrowser, others in the
     * web view with the data parameter. Requires a loaded config and does nothing without an
     * address.
     */
    fun openDelSelf() {
        val cancelUserAddress =
            (CommonDataDepot.configLiveData.value)!!.cancelUserAddress
        if (cancelUserAddress != null) {
            if (cancelUserAddress.contains("facebook.com")) {
                SDKBrowser.openUrl(
                    SdkUiActivity.sdkUiActivity!!, cancelUserAddress
                )
            } else {
                openWebView(cancelUserAddress)
            }
        }
    }

    /**
     * The flag is compared without case; any other flag still opens the agreement page, with an
     * empty bundle.
     */
    fun showAgreement(flag: String, text: String) {
        val bundle = Bundle()
        if (flag.equals("termsofservice", ignoreCase = true)) {
            bundle.putString("url", (CommonDataDepot.configLiveData.value)!!.serviceAddress)
            bundle.putString("title", text)
        } else if (flag.equals("privacypolicy", ignoreCase = true)) {
            bundle.putString("url", (CommonDataDepot.configLiveData.value)!!.privacyAddress)
            bundle.putString("title", text)
        }
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!,
            "TAG_PAGE_AGREEMENT",
            bundle
        )
    }

    /**
     * Appends "vertical" or "horizontal" straight onto gamePopAddress, depending on whether the
     * current activity is in portrait; every other orientation counts as horizontal. Nothing
     * happens without a config or an address.
     */
    fun showNotice() {
        val configResult = CommonDataDepot.configLiveData.value
        configResult?.gamePopAddress?.let {
            val bundle = Bundle()
            bundle.putString(
                "url",
                if (ContextUtil.currentActivity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    it + "vertical"
                } else {
                    it + "horizontal"
                }
            )
            sdkUiViewModel.showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_NOTICE",
                bundle
            )
        }
    }

    /**
     * Gathers app, device and login fields, plus role fields when a role is loaded, into a map,
     * turns it into JSON, compresses and Base64-encodes it through Base64Coder, URL-encodes the
     * result and sends it as the data query parameter to the web view page. Throws if no login
     * result is loaded.
     */
    private fun openWebView(url: String) {
        val map = HashMap<String, Any?>()
        map["gameId"] = BasicInfo.instance.gameId
        map["channelId"] = BasicInfo.instance.channelId
        map["channelIdSecond"] = BasicInfo.instance.channelIdSecond
        map["sdkVersion"] = BasicInfo.instance.sdkVersion
        map["terminal"] = BasicInfo.instance.terminal
        map["manufacturer"] = BasicInfo.instance.manufacturer
        map["model"] = BasicInfo.instance.model
        map["adjustAdId"] = BasicInfo.instance.adjustAdId
        map["versionName"] = BasicInfo.instance.versionName
        map["packageName"] = BasicInfo.instance.packageName
        map["language"] = BasicInfo.instance.language
        map["regions"] = BasicInfo.instance.regions
        map["platformUId"] = CommonDataDepot.loginResultLiveData.value!!.platformUId
        map["platformToken"] = CommonDataDepot.loginResultLiveData.value!!.platformToken
        map["authToken"] = CommonDataDepot.loginResultLiveData.value!!.authToken

        //Character information
        val roleInfo = CommonDataDepot.roleInfoLiveData.value
        if (roleInfo != null) {
            map["serverId"] = roleInfo.serverId
            map["serverName"] = roleInfo.serverName
            map["roleId"] = roleInfo.roleId
            map["roleName"] = roleInfo.roleName
            map["roleLevel"] = roleInfo.roleLevel
            map["vipLevel"] = roleInfo.vipLevel
        }
        val dataJson = GsonUtil.instance.toJson(map)
        val encodedData = URLEncoder.encode(Base64Coder.compressAndEncode(dataJson, true), "UTF-8")
        val builder = StringBuilder(url)
        // The separator depends on whether the address already has a query: one with "?" gets
        // "&data=", any other gets "?data=".
        if (url.contains("?")) {
            builder.append("&data=")
            builder.append(encodedData)
        } else {
            builder.append("?data=")
            builder.append(encodedData)
        }
        val urlFinish = if (builder.startsWith("http")) {
            builder.toString()
        } else {
            "https://$builder"
        }

        val bundle = Bundle()
        bundle.putString("url", urlFinish)
        // the data parameter carries the login tokens, so only the base address is logged
        MgLog.d("webUrl:$url")
        sdkUiViewModel.showFragment(
            SdkUiActivity.sdkUiActivity!!,
            "TAG_PAGE_WEBVIEW",
            bundle
        )
    }
}
