/*
 * Drives the quick login page. On each view build, the last login's platform uid and token are
 * read from IThirdAuthPresenter into the page data, and the uid is formatted into the account
 * line. Enter sends that uid and token pair as a token login. Switch only goes back.
 */
package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.QuickLoginFragment
import com.prinoren.ui.model.QuickLoginPageData
import com.prinoren.ui.presenter.IQuickLoginPresenter

/**
 * Logs in again with the stored account and its token. Switching account leaves for the login
 * home, as back does.
 */
class QuickLoginPresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val quickLoginPageData: QuickLoginPageData
) : LoginPagePresenter(sdkUiViewModel), IQuickLoginPresenter {

    override fun initView(fragment: QuickLoginFragment) {
        // Read again on every initView, so the page shows the account stored most recently, not
        // one kept from an earlier build.
        quickLoginPageData.platformUId = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMUID)
        quickLoginPageData.platformToken = IThirdAuthPresenter.getLastLoginInfo(IThirdAuthPresenter.SP_KEY_LASTLOGINPLATFORMTOKEN)
        (fragment.findView(R.id.quick_login_account) as TextView?)?.text =
            String.format(ResourceUtil.findStringByName("quick_login_account"), quickLoginPageData.platformUId)
        fragment.findView(R.id.quick_login_enter)?.setOnClickListener {
            // QUICK makes handleLoginResult keep the stored platform type.
            login(PlatformDef.QUICK) {
                // The page data is read when the button is tapped, not when the listener is set,
                // so the login uses the pair loaded by the latest initView.
                UserTaskPresenter.tokenLogin(quickLoginPageData.platformUId, quickLoginPageData.platformToken)
            }
        }
        fragment.findView(R.id.quick_login_switch)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
    }
}
