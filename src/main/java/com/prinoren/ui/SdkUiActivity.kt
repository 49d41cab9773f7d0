/*
 * Hosts SDK pages in one activity: the launching intent names a page and optionally a fragment
 * class, which is built by reflection and passed to SdkUiViewModel for display. The companion
 * field holds the newest created instance and is cleared only when that same instance is
 * destroyed. Activity results go to the fragment in R.id.fragment_container, then to the
 * application; back presses go only to the view model.
 */
package com.prinoren.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.ui.fragment.BaseFragment

class SdkUiActivity: AppCompatActivity() {
    var sdkUiViewModel: SdkUiViewModel?=null

    companion object {
        var sdkUiActivity:SdkUiActivity?=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        sdkUiActivity  = this
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdkui_activity)

        sdkUiViewModel = ViewModelProvider(this).get(SdkUiViewModel::class.java)

        // Only on a fresh start; after recreation, fragments restored by the fragment manager are
        // left as they are.
        if(savedInstanceState == null) {
            showFragment()
        }
        val tvVersion = findViewById<TextView>(R.id.sdk_version)
        tvVersion.text = "v${BasicInfo.instance.sdkVersion}"
    }

    override fun onNewIntent( intent:Intent) {
        super.onNewIntent(intent)
        // showFragment reads the activity's intent, so without this the previous extras would be
        // shown again.
        setIntent(intent)

        showFragment()
    }

    private fun showFragment() {
        val page = intent.getStringExtra("KEY_ACTIVITY_PAGE")

        var fragment:BaseFragment?=null
        val fragmentName = intent.getStringExtra("KEY_ACTIVITY_FRAGMENT")
        if(!TextUtils.isEmpty(fragmentName)) {
            // Instantiate the fragment class named in the intent through its no-arg constructor
            try {
                val clazz = if(fragmentName!=null) Class.forName(fragmentName) else null
                val constructor = clazz?.getDeclaredConstructor()
                val fragmentObj = if(clazz!=null && constructor!=null) constructor.newInstance() else null
                // A missing class, no no-arg constructor or a non-BaseFragment throws here; the
                // stack trace is printed and fragment stays null, so the page is shown by name
                // alone.
                fragment = fragmentObj as BaseFragment
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }

        // Without a page extra nothing is shown, even if a fragment was built.
        if(!TextUtils.isEmpty(page)) {
            if(fragment!=null && sdkUiViewModel!=null) {
                sdkUiViewModel!!.showFragment(this, page!!, fragment, intent.extras, false)
            } else {
                sdkUiViewModel?.showFragment(this, page!!, intent.extras, false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            ScreenUtil.getInstance(this).requestFullScreen(this)
        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        curFragment?.onActivityResult(requestCode, resultCode, data)

        (application as BaseSdkApplication).onActivityForResult(this, requestCode, resultCode, data)
    }

    override fun attachBaseContext(base: Context) {
        // The locale-changed context must wrap base before attachment so the activity's resources
        // resolve through it.
        super.attachBaseContext(ResourceUtil.changeLocale(base, null))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // super is not called, so back handling rests entirely with the view model.
        sdkUiViewModel?.onBackPressed()
    }

    val curFragment: BaseFragment? get() {
        // Null when the container holds no fragment.
        return supportFragmentManager.findFragmentById(R.id.fragment_container) as BaseFragment?
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var view = currentFocus
        if (view != null) {
            view.clearFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // A touch while a view has focus clears it and hides the keyboard, returning the hide
            // result instead of passing the event on.
            return imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        if(sdkUiViewModel!=null) {
            sdkUiViewModel = null
        }
        // The identity check keeps a newer instance that already replaced the reference from being
        // cleared.
        if(sdkUiActivity===this) {
            sdkUiActivity = null
        }
        super.onDestroy()
    }
}
