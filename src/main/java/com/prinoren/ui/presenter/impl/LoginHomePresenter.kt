/*
 * Collects the guest button, the email button and one generated button per thirdAuthPresenters
 * entry into one list, then ties the enabled state of all of them to agreeChecked. The checkbox
 * writes agreeChecked and an observer reads it, so the buttons follow both the box and any other
 * writer of that live data. Each button only calls sdkUiViewModel.thirdLogin with its own
 * platform.
 */
package com.prinoren.ui.presenter.impl

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.LoginHomeFragment
import com.prinoren.ui.presenter.ILoginHomePresenter
import java.util.Locale

/**
 * The login home: guest, email and one button per third-party platform registered in
 * thirdAuthPresenters. The buttons work only while the agreement box (agreeChecked) is ticked.
 */
class LoginHomePresenter(
    sdkUiViewModel: SdkUiViewModel,
    private val agreeChecked: MutableLiveData<Boolean>
) : LoginPagePresenter(sdkUiViewModel), ILoginHomePresenter {

    override fun initView(fragment: LoginHomeFragment) {
        val buttons = ArrayList<View>()
        fragment.findView(R.id.login_home_guest)?.let {
            it.setOnClickListener { sdkUiViewModel.thirdLogin(PlatformDef.GUEST) }
            buttons.add(it)
        }
        fragment.findView(R.id.login_home_email)?.let {
            it.setOnClickListener { sdkUiViewModel.thirdLogin(PlatformDef.PT) }
            buttons.add(it)
        }
        val thirdPanel = fragment.findView(R.id.login_home_third) as ViewGroup?
        ResourceUtil.findStringArrayByName("thirdAuthPresenters")?.forEach {
            // Only the text before the first comma names the platform; for the entry "abc , x"
            // only "abc" is looked up.
            val platformDef = PlatformDef.getPlatformDefByName(it.split(",")[0].trim())
            // The label key is nickname_ plus the platform name lowercased with the English
            // locale, so device locale casing rules cannot change the key.
            val name = ResourceUtil.findStringByName("nickname_" + platformDef.platformName.lowercase(Locale.ENGLISH))
            val button = AppCompatButton(fragment.requireContext())
            button.text = String.format(ResourceUtil.findStringByName("login_home_third"), name)
            button.setOnClickListener { sdkUiViewModel.thirdLogin(platformDef) }
            thirdPanel?.addView(button)
            buttons.add(button)
        }
        (fragment.findView(R.id.login_home_agree) as CheckBox?)?.let {
            // The box starts from the stored value, so a tick survives the view being rebuilt; a
            // null value counts as unticked.
            it.isChecked = agreeChecked.value == true
            it.setOnCheckedChangeListener { _, checked -> agreeChecked.value = checked }
        }
        // Observing with viewLifecycleOwner delivers the current value once the view is started,
        // which sets the first enabled state, and stops with the view, so rebuilt views do not
        // keep old observers.
        agreeChecked.observe(fragment.viewLifecycleOwner) { checked ->
            buttons.forEach { it.isEnabled = checked == true }
        }
    }
}
