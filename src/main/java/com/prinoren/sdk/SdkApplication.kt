/*
 * An application class that passes its own lifecycle events, and those of every activity, to the
 * IGameLifecycle objects named in the resource array sdk_game_lifecycle. An activity whose class
 * name starts with com.prinoren. gets the onActivity* hooks; any other activity gets
 * onGameActivity*. A restart is inferred when an activity starts again after it stopped. New
 * intents and permission results arrive only through the two public methods at the end.
 */
package com.prinoren.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.prinoren.core.app.BaseSdkApplication
import com.prinoren.core.common.inf.IGameLifecycle
import com.prinoren.core.common.util.ReflectUtil
import com.prinoren.sdk.entrance.MgSDKManager
import com.prinoren.web.play.R

/**
 * Creates the IGameLifecycle classes that the array sdk_game_lifecycle names and hands them the
 * application's and the activities' events: the SDK's own activities as onActivity*, every other
 * one, the game's, as onGameActivity*.
 */
open class SdkApplication : BaseSdkApplication(), android.app.Application.ActivityLifecycleCallbacks {

    /**
     * Loaded on first use, in attachBaseContext. as? gives null for an instance that is not an
     * IGameLifecycle, and mapNotNull drops it, so the list can be shorter than the array.
     */
    private val gameLifecycles: List<IGameLifecycle> by lazy {
        resources.getStringArray(R.array.sdk_game_lifecycle).mapNotNull {
            ReflectUtil.getClassInstance(it) as? IGameLifecycle
        }
    }

    /** Activities that stopped, so their next start is a restart. */
    private val stoppedActivities = HashSet<Activity>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super, so the base context is attached before the lifecycles are loaded and
        // called.
        gameLifecycles.forEach { it.onApplicationAttachBaseContext(this, base) }
    }

    override fun onCreate() {
        super.onCreate()
        // Callbacks are registered before the lifecycles' onApplicationCreate, so an activity
        // created from inside that hook is still reported.
        registerActivityLifecycleCallbacks(this)
        gameLifecycles.forEach { it.onApplicationCreate(this) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        gameLifecycles.forEach { it.onApplicationConfigurationChanged(this, newConfig) }
    }

    /**
     * A prefix test on the class name: for example, com.prinoren.x.Foo counts as the SDK's, while
     * a class in any other package counts as the game's.
     */
    private fun isSdkActivity(activity: Activity) = activity.javaClass.name.startsWith("com.prinoren.")

    /**
     * The package test runs once per event. Each lifecycle, in array order, gets exactly one of
     * the two hooks.
     */
    private fun dispatch(activity: Activity, own: IGameLifecycle.() -> Unit, game: IGameLifecycle.() -> Unit) {
        val sdkActivity = isSdkActivity(activity)
        gameLifecycles.forEach { if (sdkActivity) it.own() else it.game() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        dispatch(activity, { onActivityCreate(activity) }, { onGameActivityCreate(activity) })
    }

    override fun onActivityStarted(activity: Activity) {
        // remove is true only for an activity that stopped earlier. The first start gives only
        // onStart; each later start gives onRestart and then onStart.
        if (stoppedActivities.remove(activity)) {
            dispatch(activity, { onActivityRestart(activity) }, { onGameActivityRestart(activity) })
        }
        dispatch(activity, { onActivityStart(activity) }, { onGameActivityStart(activity) })
    }

    override fun onActivityResumed(activity: Activity) {
        dispatch(activity, { onActivityResume(activity) }, { onGameActivityResume(activity) })
        // Only game activities go on to MgSDKManager, after every lifecycle has seen the resume.
        if (!isSdkActivity(activity)) {
            MgSDKManager.instance.onGameActivityResumed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        dispatch(activity, { onActivityPause(activity) }, { onGameActivityPause(activity) })
    }

    override fun onActivityStopped(activity: Activity) {
        stoppedActivities.add(activity)
        dispatch(activity, { onActivityStop(activity) }, { onGameActivityStop(activity) })
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Removing the activity here keeps destroyed activities out of the set.
        stoppedActivities.remove(activity)
        dispatch(activity, { onActivityDestroy(activity) }, { onGameActivityDestroy(activity) })
    }

    override fun onActivityForResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        dispatch(activity, { onActivityResult(activity, requestCode, resultCode, data) },
            { onGameActivityResult(activity, requestCode, resultCode, data) })
    }

    fun onActivityNewIntent(activity: Activity, data: Intent?) {
        dispatch(activity, { onActivityNewIntent(activity, data) }, { onGameActivityNewIntent(activity, data) })
    }

    fun onActivityPermissionResult(
        activity: Activity, requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        // Null permission names become empty strings, so the array keeps its length and stays
        // aligned with grantResults.
        val names = Array(permissions.size) { permissions[it] ?: "" }
        dispatch(activity, { onActivityPermissionResult(activity, requestCode, names, grantResults) },
            { onGameActivityPermissionResult(activity, requestCode, names, grantResults) })
    }
}
