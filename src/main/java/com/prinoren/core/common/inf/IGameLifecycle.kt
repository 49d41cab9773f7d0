/*
 * Declares hooks for lifecycle events of the application, of any activity, and separately of the
 * game activity, each taking the Application or Activity involved plus that event's framework
 * arguments. Every method has an empty default body, so an implementer overrides only the events
 * it needs, and the order of calls is left to whoever invokes them.
 */
package com.prinoren.core.common.inf

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration

/**
 * 监听app生命周期事件,实现具体的逻辑代码
 */
interface IGameLifecycle {

    fun onApplicationCreate(application: Application){}

    fun onApplicationAttachBaseContext(application: Application, context: Context){}

    fun onApplicationConfigurationChanged(application: Application, newConfig: Configuration){}

    fun onActivityStart(activity: Activity) {}

    fun onActivityRestart(activity: Activity) {}

    fun onActivityPause(activity: Activity) {}

    fun onActivityResume(activity: Activity) {}

    fun onActivityStop(activity: Activity) {}

    fun onActivityDestroy(activity: Activity) {}

    fun onActivityCreate(activity: Activity) {}

    /**
     * data is nullable because an activity can finish without returning a result intent.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * 游戏activity生命周期回调。
     * 一般监听游戏activity使用下面的方法，本地activity使用上面的接口
     */
    fun onGameActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    fun onGameActivityStart(activity: Activity) {}

    fun onGameActivityStop(activity: Activity) {}

    fun onGameActivityPause(activity: Activity) {}

    fun onGameActivityResume(activity: Activity) {}

    fun onGameActivityRestart(activity: Activity) {}

    fun onGameActivityDestroy(activity: Activity) {}

    fun onGameActivityCreate(activity: Activity) {}

    /**
     * 游戏activity 收到新的intent回调,相当于onNewIntent
     */
    fun onGameActivityNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * As in the framework callback, permissions and grantResults are parallel arrays, so
     * grantResults[i] answers permissions[i].
     */
    fun onGameActivityPermissionResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {}

    fun onActivityNewIntent(activity: Activity, intent: Intent?) {}

    /**
     * 动态权限获取回调
     */
    fun onActivityPermissionResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {}


}
