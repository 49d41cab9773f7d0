package com.prinoren.sdk.entrance

import android.app.Application
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.core.content.FileProvider
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.inf.IStorePayPresenter
import com.prinoren.ui.R
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Field

/**
 * Test support: MgSDKManager, a singleton that outlives a test, as a new start of the game finds it,
 * and the store presenter read again from the string pay_presenter.
 */
object SdkTest {
    val sdk: MgSDKManager get() = MgSDKManager.instance

    private fun field(owner: Class<*>, name: String): Field = owner.getDeclaredField(name).apply { isAccessible = true }

    fun flag(name: String) = field(MgSDKManager::class.java, name).get(sdk) as Boolean

    fun reset() {
        listOf("isIniting", "isInited", "isWaitToLogin", "isLoging", "isPaying").forEach {
            field(MgSDKManager::class.java, it).set(sdk, false)
        }
        field(MgSDKManager::class.java, "sdkListener").set(sdk, null)
        CommonDataDepot.configLiveData.value = null
        CommonDataDepot.sdkConfigLiveData.value = null
        CommonDataDepot.loginResultLiveData.value = null
        // FileProvider keeps the roots of the first application's cache dir; each test's has its own
        (field(FileProvider::class.java, "sCache").get(null) as HashMap<*, *>).clear()
        // the store presenter's lazy runs its own initializer again on its next use
        val companion = IStorePayPresenter.Companion::class.java
        val lazy = field(companion, "instance\$delegate").get(null)
        val read = companion.getDeclaredMethod("instance_delegate\$lambda\$0").apply { isAccessible = true }
        field(lazy.javaClass, "initializer").set(lazy, { read.invoke(null) })
        field(lazy.javaClass, "_value").set(lazy, field(Class.forName("kotlin.UNINITIALIZED_VALUE"), "INSTANCE").get(null))
    }

    /**
     * The application's resources as the SDK reads them, with the string pay_presenter naming store,
     * until a game activity is registered (ContextUtil then takes the application again).
     */
    fun configureStore(store: String) {
        val app: Application = RuntimeEnvironment.getApplication()
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.pay_presenter) store else super.getString(id)
        }
        ContextUtil.init(object : ContextWrapper(app) {
            override fun getResources() = res
            override fun getApplicationContext() = this
        })
    }
}
