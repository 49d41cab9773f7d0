/*
 * Holds the state and navigation logic shared by the SDK's UI activity. It lazily builds one
 * presenter per page, each bound to this view model and usually to its own page-data object. Page
 * changes all go through showFragment, which hides the current fragment and reuses or creates the
 * tagged one in a single container; popBackToPage and onBackPressed unwind the back stack that
 * showFragment builds. Guest, account and platform logins all finish in handleLoginResult, which
 * records the last login, posts the result to CommonDataDepot and then either runs the real-name
 * step or opens the bind prompt. The activity is read through the static
 * SdkUiActivity.sdkUiActivity, and most methods return quietly when it is null.
 */
package com.prinoren.ui

import android.os.Bundle
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXDialog
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.inf.ISdkRealnamePresenter
import com.prinoren.ui.fragment.AlertBindFragment
import com.prinoren.ui.fragment.BaseFragment
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.fragment.ChangePwdFragment
import com.prinoren.ui.fragment.CsCenterFragment
import com.prinoren.ui.fragment.FindPwdFragment
import com.prinoren.ui.fragment.FloatCenterFragment
import com.prinoren.ui.fragment.LoginHomeFragment
import com.prinoren.ui.fragment.NoticeFragment
import com.prinoren.ui.fragment.PtLoginFragment
import com.prinoren.ui.fragment.PtRegisterFragment
import com.prinoren.ui.fragment.QuickLoginFragment
import com.prinoren.ui.fragment.ResetPwdFragment
import com.prinoren.ui.fragment.SelectHomeFragment
import com.prinoren.ui.fragment.UserCenterFragment
import com.prinoren.ui.fragment.VipCenterFragment
import com.prinoren.ui.fragment.WebViewFragment
import com.prinoren.ui.model.BindPhonePageData
import com.prinoren.ui.model.BindPtPageData
import com.prinoren.ui.model.ChangePwdPageData
import com.prinoren.ui.model.CsCenterPageData
import com.prinoren.ui.model.FindPwdPageData
import com.prinoren.ui.model.FloatCenterPageData
import com.prinoren.ui.model.PtLoginPageData
import com.prinoren.ui.model.PtRegisterPageData
import com.prinoren.ui.model.QuickLoginPageData
import com.prinoren.ui.model.ResetPwdPageData
import com.prinoren.ui.model.UserCenterPageData
import com.prinoren.ui.model.VipCenterPageData
import com.prinoren.ui.presenter.IAgreementPresenter
import com.prinoren.ui.presenter.IAlertBindPresenter
import com.prinoren.ui.presenter.IBindPhonePresenter
import com.prinoren.ui.presenter.IBindPtPresenter
import com.prinoren.ui.presenter.IChangePwdPresenter
import com.prinoren.ui.presenter.ICsCenterPresenter
import com.prinoren.ui.presenter.IFindPwdPresenter
import com.prinoren.ui.presenter.IFloatCenterPresenter
import com.prinoren.ui.presenter.ILoginHomePresenter
import com.prinoren.ui.presenter.IPtLoginPresenter
import com.prinoren.ui.presenter.IPtRegisterPresenter
import com.prinoren.ui.presenter.IQuickLoginPresenter
import com.prinoren.ui.presenter.IResetPwdPresenter
import com.prinoren.ui.presenter.ISelectHomePresenter
import com.prinoren.ui.presenter.IUserCenterPresenter
import com.prinoren.ui.presenter.IVipCenterPresenter
import com.prinoren.ui.presenter.impl.AgreementPresenter
import com.prinoren.ui.presenter.impl.AlertBindPresenter
import com.prinoren.ui.presenter.impl.BindPhonePresenter
import com.prinoren.ui.presenter.impl.BindPtPresenter
import com.prinoren.ui.presenter.impl.ChangePwdPresenter
import com.prinoren.ui.presenter.impl.CsCenterPresenter
import com.prinoren.ui.presenter.impl.FindPwdPresenter
import com.prinoren.ui.presenter.impl.FloatCenterPresenter
import com.prinoren.ui.presenter.impl.LoginHomePresenter
import com.prinoren.ui.presenter.impl.PtLoginPresenter
import com.prinoren.ui.presenter.impl.PtRegisterPresenter
import com.prinoren.ui.presenter.impl.QuickLoginPresenter
import com.prinoren.ui.presenter.impl.ResetPwdPresenter
import com.prinoren.ui.presenter.impl.SelectHomePresenter
import com.prinoren.ui.presenter.impl.UserCenterPresenter
import com.prinoren.ui.presenter.impl.VipCenterPresenter

/**
 * Open so a subclass can replace onBackPressed or add behaviour; presenters declared with by lazy
 * are created on first access and then kept for the view model's lifetime, so a page's data object
 * persists across repeated visits to that page.
 */
open class SdkUiViewModel : ViewModel() {

    val loginHomePresenter: ILoginHomePresenter by lazy {
        // Unlike most presenters here, this one receives a live data seeded with true instead of a
        // page-data object.
        LoginHomePresenter(this, MutableLiveData(true))
    }

    val quickLoginPresenter: IQuickLoginPresenter by lazy {
        QuickLoginPresenter(this, QuickLoginPageData())
    }

    val alertBindPresenter: IAlertBindPresenter by lazy {
        // Built with only the view model and no page-data object, like the agreement and
        // select-home presenters.
        AlertBindPresenter(this)
    }

    val agreementPresenter: IAgreementPresenter by lazy {
        AgreementPresenter(this)
    }

    val bindPtPresenter: IBindPtPresenter by lazy {
        BindPtPresenter(
            this,
            BindPtPageData()
        )
    }

    val ptLoginPresenter: IPtLoginPresenter by lazy {
        PtLoginPresenter(
            this,
            PtLoginPageData()
        )
    }

    val ptRegisterPresenter: IPtRegisterPresenter by lazy {
        PtRegisterPresenter(
            this,
            PtRegisterPageData()
        )
    }

    val findPwdPresenter: IFindPwdPresenter by lazy {
        FindPwdPresenter(
            this,
            FindPwdPageData()
        )
    }

    val resetPwdPresenter: IResetPwdPresenter by lazy {
        ResetPwdPresenter(
            this,
            ResetPwdPageData()
        )
    }


    val floatCenterPresenter: IFloatCenterPresenter by lazy {
        FloatCenterPresenter(
            this,
            FloatCenterPageData()
        )
    }

    val userCenterPresenter: IUserCenterPresenter by lazy {
        UserCenterPresenter(
            this,
            UserCenterPageData()
        )
    }

    val vipCenterPresenter: IVipCenterPresenter by lazy {
        VipCenterPresenter(
            this,
            VipCenterPageData()
        )
    }

    val changePwdPresenter: IChangePwdPresenter by lazy {
        ChangePwdPresenter(
            this,
            ChangePwdPageData()
        )
    }

    val bindPhonePresenter: IBindPhonePresenter by lazy {
        BindPhonePresenter(
            this,
            BindPhonePageData()
        )
    }

    val csCenterPresenter: ICsCenterPresenter by lazy {
        CsCenterPresenter(
            this,
            CsCenterPageData()
        )
    }

    val selectHomePresenter: ISelectHomePresenter by lazy {
        SelectHomePresenter(this)
    }


    /**
     * Removes the current fragment outright instead of hiding it, so it is not left behind under
     * the next page. commitNow applies the removal before the caller's next transaction starts,
     * and the state-loss variant avoids the exception a normal commit throws after the activity
     * saved its state. Any Throwable is printed and swallowed, so a failed removal leaves the
     * caller's flow running.
     */
    protected fun removeCurFragment() {
        try {
            val curFragment = SdkUiActivity.sdkUiActivity?.curFragment
            if (curFragment != null) {
                SdkUiActivity.sdkUiActivity!!.supportFragmentManager.beginTransaction()
                    .remove(curFragment).commitNowAllowingStateLoss()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * When the tag is unknown to the fragment manager, the page is created fresh via showFragment.
     * Otherwise the stack is unwound to it: for login home every entry is popped, which works
     * because showFragment never records login home on the back stack, so it is the base layer
     * left showing.
     */
    fun popBackToPage(sdkUiActivity: SdkUiActivity, pageTag: String) {
        val fragment = sdkUiActivity.supportFragmentManager.findFragmentByTag(pageTag)
        if (fragment == null) {
            showFragment(sdkUiActivity, pageTag)
        } else {
            if ("TAG_PAGE_LOGIN_HOME" == pageTag) {
                sdkUiActivity.supportFragmentManager.popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            } else {
                // Pops every entry above the one named pageTag and keeps that entry itself. Only
                // ALERTBIND and LOGIN_PT are recorded under their tag names; for any other tag no
                // entry matches and nothing is popped.
                sdkUiActivity.supportFragmentManager.popBackStackImmediate(pageTag, 0)
            }
        }
    }

    /**
     * Back handling in priority order: an open dialog or loading indicator consumes the press
     * first. Top-level pages close the whole SDK UI, inner pages pop one step, and the login entry
     * pages either return to login home or cancel the login.
     */
    open fun onBackPressed() {
        val sdkUiActivity = SdkUiActivity.sdkUiActivity ?: return
        // Each overlay check returns after hiding, so one press closes one overlay and never also
        // navigates.
        if (MgXDialog.isShowing()) {
            MgXDialog.hideDialog()
            return
        }

        if (MgXLoading.isShowing()) {
            MgXLoading.hideLoading()
            return
        }

        if ("TAG_PAGE_USERCENTER" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_FLOAT" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_VIPCENTER" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_NOTICE" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_SELECT" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_WEBVIEW" == sdkUiActivity.curFragment?.tag) {
            SdkUiPresenter.instance.closeSdkUi()
        } else if ("TAG_PAGE_BINDPT" == sdkUiActivity.curFragment?.tag && bindPtPresenter.bindPtPageData.isFromPayment) {
            // 支付触发，关闭界面
            SdkUiPresenter.instance.closeSdkUi()
        } else if (sdkUiActivity.curFragment != null && ("TAG_PAGE_LOGIN_HOME" != sdkUiActivity.curFragment?.tag && "TAG_PAGE_ALERTBIND" != sdkUiActivity.curFragment?.tag && "TAG_PAGE_LOGIN_QUICK" != sdkUiActivity.curFragment?.tag)
        ) {
            // Example: LOGIN_PT (named entry) then FINDPWD then RESETPWD; Back on reset pops both
            // later entries and leaves the account login page, instead of returning to
            // find-password.
            if ("TAG_PAGE_RESETPWD" == sdkUiActivity.curFragment?.tag) {
                popBackToPage(sdkUiActivity, "TAG_PAGE_LOGIN_PT")
            } else {
                sdkUiActivity.supportFragmentManager.popBackStack()
            }
        } else {
            // These two pages are removed and the stack is reset to login home. Reaching the else
            // means login home is current or no fragment is current, and the press cancels the
            // login.
            if ("TAG_PAGE_ALERTBIND" == sdkUiActivity.curFragment?.tag || "TAG_PAGE_LOGIN_QUICK" == sdkUiActivity.curFragment?.tag) {
                removeCurFragment()
                popBackToPage(sdkUiActivity, "TAG_PAGE_LOGIN_HOME")
            } else {
                SdkUiPresenter.instance.userLoginCancel()
            }
        }
    }

    /**
     * Opens the page for a tag and builds its fragment on first use. The tag decides the fragment
     * class and whether the step is added to the back stack.
     */
    fun showFragment(
        sdkUiActivity: SdkUiActivity,
        tag: String,
        bundle: Bundle? = null,
        withAnim: Boolean = true
    ) {
        // An empty tag is logged and ignored.
        if (TextUtils.isEmpty(tag)) {
            MgLog.e("跳转的fragmentTag为空！")
            return
        }

        val curFragment = sdkUiActivity.curFragment
        // Requesting the page that is already visible does nothing, so repeated taps do not stack
        // duplicate transactions.
        if (curFragment != null && curFragment.isVisible && TextUtils.equals(
                tag,
                curFragment.tag
            )
        ) {  // 当前界面已显示
            return
        }

        // A fragment already in the manager under this tag is reused; in that case no back-stack
        // entry is added, since addToBackStack is called only in the creation branch below.
        var nextFragment = sdkUiActivity.supportFragmentManager.findFragmentByTag(tag) as BaseFragment?
        val transaction = sdkUiActivity.supportFragmentManager.beginTransaction()

        if (withAnim) {
            // Enter, exit, pop-enter and pop-exit animations, resolved by resource name at
            // runtime.
            transaction.setCustomAnimations(
                ResourceUtil.findAnimIdByName("fragment_slide_left_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_left_out"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_out")
            )
        }

        // 隐藏之前的Fragment
        if (curFragment != null) {
            transaction.hide(curFragment)
        }

        // 添加下一个Fragment
        if (nextFragment == null) {
            // Login home and quick login are never put on the back stack, so popping cannot go
            // below them. ALERTBIND and LOGIN_PT are recorded under their own names so
            // popBackToPage can return to them by tag. All others get unnamed entries. An unlisted
            // tag leaves nextFragment null and nothing is committed, so the current page stays
            // shown.
            when (tag) {
                "TAG_PAGE_LOGIN_HOME" -> {
                    nextFragment = BaseFragment.newInstance(LoginHomeFragment::class.java)
                }

                "TAG_PAGE_ALERTBIND" -> {
                    nextFragment = BaseFragment.newInstance(AlertBindFragment::class.java)
                    transaction.addToBackStack("TAG_PAGE_ALERTBIND")
                }

                "TAG_PAGE_AGREEMENT" -> {
                    // The agreement page uses the same WebViewFragment class as TAG_PAGE_WEBVIEW
                    // but under its own tag, so the two are separate instances.
                    nextFragment = BaseFragment.newInstance(WebViewFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_LOGIN_QUICK" -> {
                    nextFragment = BaseFragment.newInstance(QuickLoginFragment::class.java)
                }

                "TAG_PAGE_LOGIN_PT" -> {
                    nextFragment = BaseFragment.newInstance(PtLoginFragment::class.java)
                    transaction.addToBackStack("TAG_PAGE_LOGIN_PT")
                }

                "TAG_PAGE_BINDPT" -> {
                    nextFragment = BaseFragment.newInstance(BindPtFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_REGISTER" -> {
                    nextFragment = BaseFragment.newInstance(PtRegisterFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_FINDPWD" -> {
                    nextFragment = BaseFragment.newInstance(FindPwdFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_RESETPWD" -> {
                    nextFragment = BaseFragment.newInstance(ResetPwdFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_CHANGEPWD" -> {
                    nextFragment = BaseFragment.newInstance(ChangePwdFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_BINDPHONE" -> {
                    nextFragment = BaseFragment.newInstance(BindPhoneFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_WEBVIEW" -> {
                    nextFragment = BaseFragment.newInstance(WebViewFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_NOTICE" -> {
                    nextFragment = BaseFragment.newInstance(NoticeFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_FLOAT" -> {
                    nextFragment = BaseFragment.newInstance(FloatCenterFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_USERCENTER" -> {
                    nextFragment = BaseFragment.newInstance(UserCenterFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_VIPCENTER" -> {
                    nextFragment = BaseFragment.newInstance(VipCenterFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_CSCENTER" -> {
                    nextFragment = BaseFragment.newInstance(CsCenterFragment::class.java)
                    transaction.addToBackStack(null)
                }

                "TAG_PAGE_SELECT" -> {
                    nextFragment = BaseFragment.newInstance(SelectHomeFragment::class.java)
                    transaction.addToBackStack(null)
                }
            }
        }

        if (nextFragment != null) {
            // The bundle is applied only to a fragment not yet added; a reused fragment keeps its
            // earlier arguments and the new bundle is ignored.
            if (!sdkUiActivity.supportFragmentManager.fragments.contains(nextFragment)) {
                // 在add前设置页面数据
                nextFragment.arguments = bundle
                transaction.add(R.id.fragment_container, nextFragment, tag)
            }

            transaction.show(nextFragment)
            // The commit is queued, not immediate, and allowing state loss means the change can be
            // dropped if the activity's saved state is later restored.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * 页面跳转
     *
     * @param tag         页面tag
     * @param fragment    跳转的Fragment
     * @param bundle      页面数据
     * @param withAnim    是否带动画
     */
    fun showFragment(
        sdkUiActivity: SdkUiActivity,
        tag: String,
        fragment: Fragment?,
        bundle: Bundle? = null,
        withAnim: Boolean = true
    ) {

        if (TextUtils.isEmpty(tag)) {
            MgLog.e("跳转的fragmentTag为空！")
            return
        }

        val curFragment = sdkUiActivity.curFragment
        if (curFragment != null && curFragment.isVisible && TextUtils.equals(
                tag,
                curFragment.tag
            )
        ) {  // 当前界面已显示
            return
        }

        // This overload takes a caller-built fragment and never calls addToBackStack, so the step
        // it commits cannot be undone by popping the back stack. A null fragment commits nothing.
        val transaction = sdkUiActivity.supportFragmentManager.beginTransaction()

        if (withAnim) {
            transaction.setCustomAnimations(
                ResourceUtil.findAnimIdByName("fragment_slide_left_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_left_out"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_in"),
                ResourceUtil.findAnimIdByName("fragment_slide_right_out")
            )
        }

        // 隐藏之前的Fragment
        if (curFragment != null) {
            transaction.hide(curFragment)
        }

        // 添加下一个Fragment
        if (fragment != null) {
            if (!sdkUiActivity.supportFragmentManager.fragments.contains(fragment)) {
                // 在add前设置页面数据
                fragment.arguments = bundle
                transaction.add(R.id.fragment_container, fragment, tag)
            }
            transaction.show(fragment)
            transaction.commitAllowingStateLoss()
        }

    }

    /**
     * 处理登录结果
     */
    fun handleLoginResult(loginResult: LoginResult) {
        // On success the result is recorded and posted, then routed to the real-name step or to
        // binding. On failure null is posted and the user is notified unless the login was
        // cancelled or timed out.
        if (loginResult.res.isSuccess) {
            // A quick-login result takes the platform type stored by the previous login, so the
            // saved type keeps naming the real platform. Example: a guest login saved its platform
            // id; the next quick login gets that id and saves it again.
            if (loginResult.platformId == PlatformDef.QUICK.getPlatformId()) {
                // 快速登录平台类型采用记录的
                loginResult.platformId =
                    IThirdAuthPresenter.getLastLoginInfo("lastLoginPlatformType").toInt()
            }

            // These are the same keys read back above, so the next quick login finds this login's
            // platform type.
            val lastLoginMap = ArrayMap<String, Any?>()
            lastLoginMap["lastLoginPlatformUid"] = loginResult.platformUId
            lastLoginMap["lastLoginPlatformToken"] = loginResult.platformToken
            lastLoginMap["lastLoginPlatformType"] = loginResult.platformId
            lastLoginMap["lastLoginThirdUId"] = loginResult.thirdUId
            IThirdAuthPresenter.setLastLoginInfo(lastLoginMap)
            // postValue delivers asynchronously on the main thread, and it is posted before the
            // real-name or bind step, so observers get the result even when the bind prompt
            // follows.
            CommonDataDepot.loginResultLiveData.postValue(loginResult)
            if (loginResult.isSkipBind || loginResult.isNoNeedBind) {
                // 跳过绑定或无需绑定时进行实名认证
                ISdkRealnamePresenter.realName(loginResult) {
                    SdkUiPresenter.instance.onLogin(loginResult)
                }
            } else {  // 进入绑定界面
                SdkUiActivity.sdkUiActivity?.let {
                    // The current page is removed, not hidden, before the bind prompt opens.
                    removeCurFragment()
                    showFragment(it, "TAG_PAGE_ALERTBIND")
                }
            }
        } else {
            // Null is posted on every failure, including cancel and timeout, so observers can
            // clear a previous result.
            CommonDataDepot.loginResultLiveData.postValue(null)
            // 取消或超时不提示
            if (CommonStatusCode.CANCEL.code == loginResult.res.code
                || CommonStatusCode.TIMEOUT.code == loginResult.res.code
            ) {
                // 取消登录
            } else {
                // 显示失败信息
                MgToast.showLongTimeToast(
                    ContextUtil.getGameActivity(), loginResult.res.msg ?: loginResult.res.code.toString()
                )
            }
        }
    }


    /**
     * 第三方登录
     */
    fun thirdLogin(platformDef: PlatformDef) {
        // The account platform opens its login page instead of calling a service. Guest and the
        // listed platforms run asynchronously and end in handleLoginResult. Any other platform
        // value does nothing.
        if (platformDef == PlatformDef.PT) {
            showFragment(
                SdkUiActivity.sdkUiActivity!!,
                "TAG_PAGE_LOGIN_PT"
            )
        } else if (platformDef == PlatformDef.GUEST) {
            // The result's platform id is overwritten with GUEST's before handling, so the
            // quick-login substitution in handleLoginResult does not apply here.
            RunnableHandler.runWithCoroutine(onStart = {
                SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
            }, block = {
                UserTaskPresenter.guestLogin()
            }, onResult = { loginResult: LoginResult ->
                loginResult.platformId = platformDef.getPlatformId()
                MgXLoading.hideLoading()
                handleLoginResult(loginResult)
            })
        } else if (platformDef == PlatformDef.GP
            || platformDef == PlatformDef.FB
            || platformDef == PlatformDef.HUAWEI
            || platformDef == PlatformDef.OPPO
            || platformDef == PlatformDef.QOO
            || platformDef == PlatformDef.NAVER
            || platformDef == PlatformDef.LD
            || platformDef == PlatformDef.NOWGG
            || platformDef == PlatformDef.YL
            || platformDef == PlatformDef.STARCORE
            || platformDef == PlatformDef.MUMU
        ) {
            // The loading indicator is shown only for GP, FB, HUAWEI, NAVER and NOWGG, but
            // hideLoading runs for every result.
            RunnableHandler.runWithCoroutine(onStart = {
                // 以下平台登录时不显示loading
                if (platformDef != PlatformDef.OPPO
                    && platformDef != PlatformDef.LD
                    && platformDef != PlatformDef.QOO
                    && platformDef != PlatformDef.YL
                    && platformDef != PlatformDef.STARCORE
                    && platformDef != PlatformDef.MUMU
                ) {
                    SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
                }
            }, block = {
                platformLogin(platformDef)
            }, onResult = { loginResult: LoginResult ->
                loginResult.platformId = platformDef.getPlatformId()
                MgXLoading.hideLoading()
                handleLoginResult(loginResult)

                // 登录失败时，启用登录盒子则进入登录盒子，否则回到登录首页
                val loginBox = CommonDataDepot.sdkConfigLiveData.value?.ui?.loginBox
                if (!loginResult.res.isSuccess && IThirdAuthPresenter.useLoginBox(loginBox)) {
                    SdkUiPresenter.instance.onLogin(loginResult)
                } else if (!loginResult.res.isSuccess) {
                    val currTag = SdkUiActivity.sdkUiActivity?.curFragment?.tag
                    if ("TAG_PAGE_LOGIN_HOME" != currTag) {
                        SdkUiActivity.sdkUiActivity?.let { showFragment(it, "TAG_PAGE_LOGIN_HOME") }
                    }
                }
            })
        }
    }

    /**
     * The platform's sign-in from the current page, then the server's third-party login with the
     * id and token it gave. A failed or cancelled sign-in is itself the result.
     */
    suspend fun platformLogin(platformDef: PlatformDef): LoginResult {
        val sdkUiActivity = SdkUiActivity.sdkUiActivity
        // The current fragment is passed so the platform's sign-in can start from the visible
        // page; it may be null when no activity exists.
        val authResult = IThirdAuthPresenter.reqAuth(false, platformDef.platformName, sdkUiActivity, sdkUiActivity?.curFragment)
        if (authResult.statusCode != CommonStatusCode.SUCCESS.code) {
            // The auth status code and description are carried over unchanged, so a cancel or
            // timeout from the platform reaches handleLoginResult with the same code and is not
            // shown as a toast.
            return LoginResult(BaseResult(authResult.statusCode, authResult.statusDes))
        }
        // Only a successful sign-in reaches the server, using the platform id and the third-party
        // uid and token from the auth result.
        return UserTaskPresenter.thirdLogin(platformDef.getPlatformId(), authResult.thirdUId, authResult.thirdToken)
    }
}
