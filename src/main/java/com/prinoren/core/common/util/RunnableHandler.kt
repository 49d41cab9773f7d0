package com.prinoren.core.common.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * The main thread's handler, and the SDK's coroutines: each runWithCoroutine runs its hook on the
 * main thread, its work on an IO thread, then hands the work's result to its callback on the main
 * thread. A failing piece of work is logged, and its callback is skipped.
 */
object RunnableHandler {
    private val handler = Handler(Looper.getMainLooper())

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, e -> MgLog.e(e, "runWithCoroutine failed: ${e.message}") })

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    @JvmStatic
    fun postDelayed(r: Runnable, delay: Long) {
        handler.postDelayed(r, delay)
    }

    @JvmStatic
    fun removeCallbacks(r: Runnable) {
        handler.removeCallbacks(r)
    }

    private fun <T> launch(onStart: (() -> Unit)?, work: suspend () -> T, callback: ((T) -> Unit)?) {
        scope.launch {
            onStart?.invoke()
            val result = withContext(Dispatchers.IO) { work() }
            callback?.invoke(result)
        }
    }

    /** Work whose end nobody waits for. */
    fun runWithCoroutine(finally: suspend () -> Unit) = launch(null, finally, null)

    @JvmName("runBlock")
    fun runWithCoroutine(block: suspend () -> Unit, onSuccess: (() -> Unit)? = null) =
        launch(null, block) { onSuccess?.invoke() }

    @JvmName("runBlockForResult")
    fun <T> runWithCoroutine(onStart: () -> Unit, block: suspend () -> T, onResult: (T) -> Unit) =
        launch(onStart, block, onResult)

    @JvmName("runCoroutine")
    fun <T> runWithCoroutine(onStart: (() -> Unit)? = null, coroutine: suspend () -> T, callback: ((T) -> Unit)? = null) =
        launch(onStart, coroutine, callback)

    @JvmName("runTask")
    fun <T> runWithCoroutine(onStart: (() -> Unit)?, task: suspend () -> T, resultCallback: (T) -> Unit) =
        launch(onStart, task, resultCallback)

    /** A is the activity that onStart shows its loading on. */
    @JvmName("runTaskOnActivity")
    fun <A : Activity, T> runWithCoroutine(onStart: () -> Unit, task: suspend () -> T, callback: (T) -> Unit) =
        launch(onStart, task, callback)

    /** success gets the result and the view model, or null once that is gone. */
    @JvmName("runTaskForViewModel")
    fun <T, V> runWithCoroutine(block: () -> Unit, task: suspend () -> T, Weak: WeakReference<V>, success: (T, V?) -> Unit) =
        launch(block, task) { success(it, Weak.get()) }

    /** As above, for work whose result may be null: callback gets only a result that is there. */
    @JvmName("runTaskOnActivityForViewModel")
    fun <A : Activity, V, T> runWithCoroutine(onStart: () -> Unit, task: suspend () -> T, weak: WeakReference<V>, callback: (T & Any, V?) -> Unit) =
        launch(onStart, task) { result -> if (result != null) callback(result, weak.get()) }
}
