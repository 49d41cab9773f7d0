package com.prinoren.core.common.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The application context, the game's activity, the activity on top and whether the app is in
 * the foreground. BaseSdkApplication sets the context as the app starts; the first activity given
 * to addActivity sets it too when the application is another one.
 */
object ContextUtil {
    private var appContext: Context? = null
    private var gameActivityRef: WeakReference<Activity>? = null
    private var currentActivityRef: WeakReference<Activity>? = null
    private var startedActivities = 0

    @get:JvmName("applicationContextValue")
    val applicationContext: Context
        get() = appContext ?: throw IllegalStateException("ContextUtil has no application context yet")

    fun getApplicationContext(): Context = applicationContext

    @get:JvmName("gameActivityValue")
    val gameActivity: Activity
        get() = gameActivityRef?.get() ?: throw IllegalStateException("The game activity is not registered")

    fun getGameActivity(): Activity = gameActivity

    val isGameActivityInitialized: Boolean
        get() = gameActivityRef?.get() != null

    /** The activity on top, or the game's while none of the SDK's is. */
    @get:JvmName("currentActivityValue")
    val currentActivity: Activity
        get() = currentActivityRef?.get()?.takeUnless { it.isFinishing } ?: gameActivity

    fun getCurrentActivity(): Activity = currentActivity

    fun isAppOnForeground(): Boolean = startedActivities > 0

    fun init(context: Context) {
        val app = context.applicationContext ?: context
        if (appContext === app) return
        // a new application: the activities of the one before are gone with it
        appContext = app
        gameActivityRef = null
        currentActivityRef = null
        startedActivities = 0
        (app as? Application)?.registerActivityLifecycleCallbacks(lifecycle)
    }

    /**
     * Registers the game's activity. With replace false, a game activity that is still alive
     * stays, so the SDK's own activities, which pass through the same calls, don't take its place.
     */
    fun addActivity(activity: Activity, replace: Boolean) {
        init(activity)
        val old = gameActivityRef?.get()
        if (replace || old == null || old.isFinishing || old.isDestroyed) {
            gameActivityRef = WeakReference(activity)
        }
        if (currentActivityRef?.get() == null) {
            currentActivityRef = WeakReference(activity)
        }
    }

    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            startedActivities++
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            if (startedActivities > 0) startedActivities--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivityRef?.get() === activity) currentActivityRef = null
        }
    }
}
