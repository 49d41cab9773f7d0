/*
 * Measures the display once and keeps it in a lazily created singleton, scaling design pixel
 * values against a 1080-pixel reference on the shorter screen side. Notch state comes from a value
 * kept in shared preferences, or else from a window-insets probe and platform or vendor feature
 * checks, and is then stored with its height. requestFullScreen is the usual entry: it loads or
 * detects the notch state, sets the cutout mode and calls hideNavigationBar. hideNavigationBar
 * picks the system UI flags from the notch state, the useCutout resource flag and the launcher
 * activity's declared orientation. The class also saves PNG screenshots.
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.LinkedHashMap

/**
 * One instance is shared through getInstance, and its notch and orientation results are cached in
 * fields, so later calls read cached answers instead of querying the system again.
 */
class ScreenUtil {
    /**
     * Three states: null means not yet known, which makes callers fall back to shared preferences
     * and then to detection; true or false is the settled answer, persisted under the
     * "hasNotchInScreen" key.
     */
    private var hasNotchInScreen: Boolean? = null
    var res: Resources? = null
    /**
     * Holds the longer display side and screenHeight the shorter one, whatever the current
     * rotation, because init swaps them when needed.
     */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set
    /**
     * Resolved on first read and then cached. With no cutout it becomes 0. With a cutout it is
     * read from preferences, and if nothing was stored it defaults to getHorizontalPX(100.0),
     * which gives 100 when screenHeight is 1080.
     */
    var notchHeight: Int? = null
        get() {
            if (field != null) {
                return field
            }
            field =
                if (this.isHasCutout) SharedPreferencesUtils.getInteger("notchHeight", null)
                else 0
            if (field == null) {
                field = getInstance(ContextUtil.applicationContext).getHorizontalPX(100.0)
            }
            return field
        }

    /**
     * Caches the launcher orientation found by getLauncherOrientation and is never reset, so the
     * package is only queried until a value is stored.
     */
    @Volatile
    private var screenOrientation: Int? = null

    /**
     * Reads the "useCutout" boolean resource on first access, defaulting to false, and reuses that
     * value afterwards.
     */
    val isUseCutout: Boolean by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        return@lazy ResourceUtil.findBoolByName("useCutout", false)
    }

    companion object {
        /**
         * Created under the class lock, and volatile so other threads see the fully initialised
         * instance.
         */
        @Volatile
        private var screenUtil: ScreenUtil? = null

        /**
         * Set by init, so init runs at most once across instances made by getInstance.
         */
        @Volatile
        private var hasInited = false

        /**
         * Scales a design size with getVerticalPX. For example, 36 on a display whose shorter side
         * is 720 gives 24.
         */
        @JvmStatic
        fun countTextSize(context: Context, pxValue: Float): Int {
            return getInstance(context).getVerticalPX(pxValue.toDouble())
        }

        @JvmStatic
        fun getInstance(context: Context): ScreenUtil {
            if (screenUtil == null) {
                synchronized(ScreenUtil::class.java) {
                    if (screenUtil == null) {
                        val created = ScreenUtil()
                        if (!hasInited) {
                            created.init(context)
                        }
                        // published only once measured, so the unlocked check never sees it unset
                        screenUtil = created
                    }
                }
            }
            return screenUtil!!
        }

        /**
         * Short-circuits, so the later checks run only when the earlier ones return false. The
         * result is true if any one of them reports a notch.
         */
        private fun hasNotch(context: Context): Boolean {
            return huaweiHasNotch(context) || oppoHasNotch(context)
                    || vivoHasNotch(context) || hardHasNotch(context)
        }

        private fun hardHasNotch(context: Context): Boolean {
            return context.packageManager
                .hasSystemFeature("android.hardware.notch_support")
        }

        private fun oppoHasNotch(context: Context): Boolean {
            return context.packageManager
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
        }

        /**
         * Looks up a vendor utility class by reflection. Any failure, such as the class being
         * absent on other devices, leaves the result false.
         */
        private fun huaweiHasNotch(context: Context?): Boolean {
            if (context == null) {
                return false
            }
            var ret = false
            try {
                val cl = context.classLoader
                val hwNotchSizeUtil =
                    cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
                val get =
                    hwNotchSizeUtil.getMethod("hasNotchInScreen")
                ret = get.invoke(hwNotchSizeUtil) as Boolean
            } catch (e: Exception) {
            }
            return ret
        }

        /**
         * Same reflection approach as huaweiHasNotch, calling a vendor feature query with a fixed
         * argument. A missing class or method yields false.
         */
        private fun vivoHasNotch(context: Context?): Boolean {
            var ret = false
            if (context == null) {
                return false
            }
            try {
                val cl = context.classLoader
                val ftFeature =
                    cl.loadClass("android.util.FtFeature")
                val get =
                    ftFeature.getMethod("isFeatureSupport", Int::class.java)
                ret = get.invoke(ftFeature, 0x00000020) as Boolean
            } catch (e: Exception) {
            }
            return ret
        }
    }

    /**
     * Stores the real display size, including system bars, with the longer side as screenWidth.
     * For example, a portrait 1080×2340 screen gives screenWidth 2340 and screenHeight 1080. If
     * the window service lookup fails, 1920×1080 is assumed.
     */
    private fun init(context: Context) {
        hasInited = true
        res = context.resources
        try {
            val wm =
                context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            var width = 0
            var height = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bounds = wm.currentWindowMetrics.bounds
                width = bounds.width()
                height = bounds.height()
            } else {
                val dm = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(dm)
                width = dm.widthPixels
                height = dm.heightPixels
            }
            if (width > height) {
                screenWidth = width
                screenHeight = height
            } else {
                screenWidth = height
                screenHeight = width
            }
        } catch (e: Exception) {
            e.printStackTrace()
            screenWidth = 1920
            screenHeight = 1080
        }
    }

    /**
     * Multiplies the value by screenHeight/1080. For example, 100 on a 720-pixel shorter side
     * gives 66.67, which is truncated to 66.
     */
    fun getHorizontalPX(valuePX: Double): Int {
        return (screenHeight * (valuePX / 1080)).toInt()
    }

    fun getVerticalPX(valuePX: Double): Int {
        return (screenHeight * (valuePX / 1080)).toInt()
    }

    /**
     * Uses the non-full-screen layout only for a notched screen when useCutout is off and the
     * launcher orientation is portrait. Every other case goes full screen. Both paths make the
     * bars transparent and keep the screen on.
     */
    fun hideNavigationBar(window: Window?) {
        if (window == null) return

        val decorView: View? = window.decorView
        if (decorView == null) return

        val hasCutout = isHasCutout
        var uiOptions = 0
        if (hasCutout && !isUseCutout && !isLandscape(ContextUtil.applicationContext)
        ) {
            MgLog.d("凹口屏，竖屏游戏启用非全屏模式");
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            exitFullSreen(window)
        } else { // hide statusBar
            // Short-edges mode is only applied on API 28+, where the cutout mode exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasCutout && isUseCutout) {
                setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
            MgLog.d("全屏模式");
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        window.navigationBarColor = Color.TRANSPARENT
        window.statusBarColor = Color.TRANSPARENT
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Checks the activity handling "com.prinoren.action.main" in this package first, then this
     * package's ACTION_MAIN activity, and falls back to sensor landscape. Only the first match of
     * each query is used.
     */
    fun getLauncherOrientation(context: Context): Int {
        if (screenOrientation != null) {
            return screenOrientation!!
        }
        val info = getResolveInfo("com.prinoren.action.main", context)
        if (info?.activityInfo != null) {
            screenOrientation = info.activityInfo.screenOrientation
        } else {
            val defaultInfo = getResolveInfo(Intent.ACTION_MAIN, context)
            screenOrientation = if (defaultInfo?.activityInfo != null) {
                defaultInfo.activityInfo.screenOrientation
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        }
        // An activity without a declared orientation reports UNSPECIFIED, which is treated as
        // sensor landscape here, so isLandscape counts it as landscape.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
        return screenOrientation!!
    }

    /**
     * The intent is limited to the caller's own package. A null context fails at the !! check, and
     * with no matching activity the result is null.
     */
    fun getResolveInfo(action: String?, context: Context?): ResolveInfo? {
        val intent = Intent(action, null as Uri?)
        intent.setPackage(context!!.packageName)
        val queryIntentActivities = context.packageManager.queryIntentActivities(intent, 0)
        return if (queryIntentActivities.isEmpty()) {
            null
        } else queryIntentActivities[0]
    }

    /**
     * Returns the file URI string of cacheDir/screenshot.png, which is overwritten on each call.
     * Returns null if opening the file fails, and an empty string if any other exception escapes,
     * for example while capturing the view.
     */
    fun screenshot(activity: Activity): String? {
        // view that we want to take a screenshot from
        try {
            var path: String? = null
            val rootView = activity.window.decorView.findViewById<View>(android.R.id.content).rootView
            rootView.isDrawingCacheEnabled = true
            rootView.buildDrawingCache(true)
            val bitmap = rootView.getDrawingCache(true)


            // create an image file
            try {
                val outFile = File(activity.cacheDir.absolutePath, "screenshot.png")
                outFile.createNewFile()

                path = outFile.toURI().toString()
                val fos: OutputStream = FileOutputStream(outFile)
                fos.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Caching is switched off and the bitmap recycled only after compression, because the
            // PNG is written from that bitmap.
            rootView.isDrawingCacheEnabled = false
            bitmap.recycle()
            return path
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * 判断启动方向是否为横屏
     */
    fun isLandscape(context: Context): Boolean {
        val screenOrientation = getLauncherOrientation(context)
        // Any orientation other than sensor or one of the portrait variants counts as landscape.
        return if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT &&
                    screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT &&
                    screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT &&
                    screenOrientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        } else {
            val rotation =
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
            // For a sensor orientation, the current display rotation decides: 90 and 270 degrees
            // are landscape.
            if (rotation != Surface.ROTATION_0) {
                if (rotation != Surface.ROTATION_90) {
                    return if (rotation != Surface.ROTATION_180) {
                        rotation == Surface.ROTATION_270
                    } else false
                }
                return true
            }
            false
        }
    }

    /**
     * 申请全屏
     */
    fun requestFullScreen(activity: Activity) {
        // Each stage has its own try block, so a failure in one does not skip the next.
        // requestWindowFeature throws if content was already set, so this must run before
        // setContentView.
        try {
            ContextUtil.addActivity(activity, false)
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            // The notch state is taken from memory first, then from preferences, and only then
            // detected, which may install an insets listener.
            if (hasNotchInScreen == null) {
                hasNotchInScreen = SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
            }
            if (hasNotchInScreen == null) {
                handleNotchInScreen(activity)
            }
            // Short-edges mode is applied only when a notch is known and the useCutout resource
            // allows drawing into it.
            if (this.isHasCutout && isUseCutout) {
                setCutoutMode(activity.window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            hideNavigationBar(activity.window)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun exitFullSreen(window: Window) {
        try {
            // Never mode keeps the window out of the cutout area. Clearing FLAG_FULLSCREEN brings
            // the status bar back.
            setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            var params = window.attributes
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.setAttributes(params)
        } catch (e: Exception) {
            MgLog.e("exitFullSreen 发生异常: " + e.message);
        }
    }

    /**
     * Keyed by activity class name and kept in insertion order. A later registration from the same
     * activity class replaces the earlier listener.
     */
    private val onApplyWindowInsetsListeners: LinkedHashMap<String, OnApplyWindowInsetsListener> =
        LinkedHashMap<String, OnApplyWindowInsetsListener>()

    fun addOnApplyWindowInsetsListener(
        activity: Activity,
        onApplyWindowInsetsListener: OnApplyWindowInsetsListener
    ) {
        onApplyWindowInsetsListeners[activity.javaClass.getName()] =
            onApplyWindowInsetsListener
        // Each call replaces the decor view's listener with one that sends the insets to every
        // stored listener, including those added by other activities. Their return values are
        // ignored and the original insets are passed on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(
            activity.window.decorView
        ) { view: View, windowInsets: WindowInsetsCompat ->
            for (entry in onApplyWindowInsetsListeners.entries) {
                if (entry.value != null) {
                    entry.value.onApplyWindowInsets(view, windowInsets)
                }
            }
            windowInsets
        }
    }

    /**
     * In portrait the stored preference value is loaded when memory holds none. In landscape only
     * the in-memory value counts. An unknown state reads as false.
     */
    val isHasCutout: Boolean
        get() {
            if (!isLandscape(ContextUtil.applicationContext)) {
                if (hasNotchInScreen == null) {
                    hasNotchInScreen = SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
                }
            }
            return hasNotchInScreen != null && hasNotchInScreen!!
        }


    /**
     * 处理刘海屏，获取刘海屏高度
     */
    fun handleNotchInScreen(activity: Activity) {
        // Keeps the in-memory value if there is one, otherwise loads the stored one. Detection
        // below runs only when both are absent.
        hasNotchInScreen = if (hasNotchInScreen == null) {
            SharedPreferencesUtils.getBoolean("hasNotchInScreen", null)
        } else hasNotchInScreen
        if (hasNotchInScreen == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                val window = activity.window
                // Short-edges mode lets the window extend into the cutout area, so the insets
                // below can report the cutout.
                setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) // 设置为允许刘海屏模式
                // Reports the first positive safe inset, checked in the order top, left, right,
                // bottom. For example, top 0 and left 88 give notchHeight 88 and a notch. All
                // zeros give 0 and no notch. Once hasNotchInScreen is set, later inset dispatches
                // skip this block.
                addOnApplyWindowInsetsListener(
                    activity,
                    { view: View, windowInsetsCompat: WindowInsetsCompat ->
                        if (hasNotchInScreen == null) {
                            val displayCutout = windowInsetsCompat.displayCutout
                            if (displayCutout != null) {
                                notchHeight = 0
                                if (displayCutout.safeInsetTop > 0) {
                                    notchHeight = displayCutout.safeInsetTop
                                } else if (displayCutout.safeInsetLeft > 0) {
                                    notchHeight = displayCutout.safeInsetLeft
                                } else if (displayCutout.safeInsetRight > 0) {
                                    notchHeight = displayCutout.safeInsetRight
                                } else if (displayCutout.safeInsetBottom > 0) {
                                    notchHeight = displayCutout.safeInsetBottom
                                }
                                hasNotchInScreen = notchHeight!! > 0
                                if (hasNotchInScreen!!) {
                                    SharedPreferencesUtils.setInt("notchHeight", notchHeight!!)
                                }
                            } else {
                                // With no cutout in the insets, the result falls back to the
                                // feature and reflection checks.
                                hasNotchInScreen = hasNotch(activity)
                            }
                            SharedPreferencesUtils.setBoolean("hasNotchInScreen", hasNotchInScreen)
                            if (hasNotchInScreen!!) {
                                hideNavigationBar(activity.window)
                            }
                        }

                        windowInsetsCompat
                    })
            } else {
                // Below API 27 the insets probe is skipped and the notch state comes only from the
                // feature checks, which is then persisted.
                hasNotchInScreen = hasNotch(activity)
                SharedPreferencesUtils.setBoolean("hasNotchInScreen", hasNotchInScreen)
            }
            // On the insets path this usually runs before the listener has decided, so isHasCutout
            // is still false. The listener then calls hideNavigationBar itself once a notch is
            // found.
            if (this.isHasCutout) {
                hideNavigationBar(activity.window)
            }
        }
    }

    /**
     * layoutInDisplayCutoutMode exists only from API 28. On older platforms the missing field can
     * surface as an Error rather than an Exception, so both are caught and logged.
     */
    private fun setCutoutMode(window: Window, cutoutMode: Int) {
        try {
            val lp: WindowManager.LayoutParams = window.getAttributes()
            lp.layoutInDisplayCutoutMode = cutoutMode
            window.setAttributes(lp)
        } catch (e: Exception) {
            Log.e("MgLog", "setCutoutMode Exception:${e.message}")
        } catch (err: Error) {
            Log.e("MgLog", "setCutoutMode Error:${err.message}")
        }

    }

    /**
     * A single-method interface, so callers can pass a lambda that receives the four safe inset
     * values.
     */
    fun interface SafeInsetListener {
        fun onSafeInsetChange(left: Int, top: Int, right: Int, bottom: Int)
    }
}
