/*
 * Wires the user center page. Each tap is forwarded to the float center presenter held by the view
 * model. An observer on CommonDataDepot's login result fills the platform, uid, email and phone
 * lines through setLine. The observer is bound to the fragment's view lifecycle, so it ends with
 * the view and each rebuilt view registers a new one. An empty email or phone shows the matching
 * unbound text instead.
 */
package com.prinoren.ui.presenter.impl

import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.task.CommonDataDepot
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.UserCenterFragment
import com.prinoren.ui.model.UserCenterPageData
import com.prinoren.ui.presenter.IUserCenterPresenter
import java.util.Locale

/**
 * The user center shows the account lines of the float center and offers its account actions,
 * which it leaves to the float center's presenter.
 */
class UserCenterPresenter(
    val sdkUiViewModel: SdkUiViewModel,
    val userCenterPageData: UserCenterPageData
) : IUserCenterPresenter {

    override fun initView(userCenterFragment: UserCenterFragment) {
        // Fetched once per initView; every listener below calls the presenter returned at that
        // time.
        val floatCenter = sdkUiViewModel.floatCenterPresenter
        userCenterFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        userCenterFragment.findView(R.id.platformUIdDes)?.setOnClickListener { floatCenter.copyID() }
        userCenterFragment.findView(R.id.vipCenter_bind_account)?.setOnClickListener { floatCenter.openBindPtPage() }
        userCenterFragment.findView(R.id.vipCenter_bind_phone)?.setOnClickListener { floatCenter.openBindPhonePage() }
        userCenterFragment.findView(R.id.vipCenter_change_pwd)?.setOnClickListener { floatCenter.openChangePwdPage() }
        userCenterFragment.findView(R.id.userCenter_cs)?.setOnClickListener { floatCenter.openCsPage() }
        userCenterFragment.findView(R.id.floatCenter_switch)?.setOnClickListener { floatCenter.switchAccount() }

        // refreshed on every login result, so a newly bound email or phone shows at once
        CommonDataDepot.loginResultLiveData.observe(userCenterFragment.viewLifecycleOwner, Observer {
            // A null result leaves the four lines as they already are.
            if (it == null) return@Observer
            // The platform's name, lowercased in the default locale, picks the string: a name such
            // as Abc reads the string named nickname_abc.
            val platformName = PlatformDef.getPlatformDefById(it.platformId).platformName
            setLine(userCenterFragment, R.id.platformTypeDes, "userCenter_platformType_des",
                ResourceUtil.findStringByName("nickname_" + platformName.lowercase(Locale.getDefault())))
            // The uid shown here is also what the tap on this same line asks the float center to
            // copy.
            setLine(userCenterFragment, R.id.platformUIdDes, "userCenter_platformUId_des", it.platformUId)
            setLine(userCenterFragment, R.id.emailDes, "userCenter_email_des",
                if (TextUtils.isEmpty(it.email)) ResourceUtil.findStringByName("userCenter_email_unbound") else it.email)
            setLine(userCenterFragment, R.id.phoneDes, "userCenter_phone_des",
                if (TextUtils.isEmpty(it.phone)) ResourceUtil.findStringByName("userCenter_phone_unbound") else it.phone)
        })
    }

    /**
     * Looks up the format string by name and fills it with value; a missing view is skipped, and
     * String.format prints a null value under %s as the text null.
     */
    private fun setLine(fragment: UserCenterFragment, id: Int, formatName: String, value: String?) {
        (fragment.findView(id) as TextView?)?.text = String.format(ResourceUtil.findStringByName(formatName), value)
    }
}
