package com.prinoren.ui.presenter.impl

import android.widget.TextView
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.BaseFragment

/**
 * What the login pages' presenters share: the text of an input, a page change, a tip, and a
 * server call made under the loading view.
 */
abstract class LoginPagePresenter(val sdkUiViewModel: SdkUiViewModel) {

    protected fun text(fragment: BaseFragment, id: Int): String =
        (fragment.findView(id) as TextView?)?.text?.toString()?.trim() ?: ""

    protected fun showPage(tag: String) {
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, tag)
    }

    protected fun toast(name: String, vararg args: Any?) {
        MgToast.showLongTimeToast(
            SdkUiActivity.sdkUiActivity!!, String.format(ResourceUtil.findStringByName(name), *args)
        )
    }

    /** Runs task under the loading view; on failure the server's message is shown. */
    protected fun <T> request(task: suspend () -> T, res: (T) -> BaseResult, onSuccess: (T) -> Unit) {
        RunnableHandler.runWithCoroutine(onStart = {
            SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
        }, block = task, onResult = { result: T ->
            MgXLoading.hideLoading()
            val baseResult = res(result)
            if (baseResult.isSuccess) {
                onSuccess(result)
            } else {
                SdkUiActivity.sdkUiActivity?.let {
                    MgToast.showLongTimeToast(it, baseResult.msg ?: CommonStatusCode.FAIL_NORESPONE.des)
                }
            }
        })
    }

    /** A login call under the loading view; its result goes to SdkUiViewModel.handleLoginResult. */
    protected fun login(platformDef: PlatformDef, task: suspend () -> LoginResult) {
        RunnableHandler.runWithCoroutine(onStart = {
            SdkUiActivity.sdkUiActivity?.let { MgXLoading.showLoading(it) }
        }, block = task, onResult = { loginResult: LoginResult ->
            loginResult.platformId = platformDef.getPlatformId()
            MgXLoading.hideLoading()
            sdkUiViewModel.handleLoginResult(loginResult)
        })
    }
}
