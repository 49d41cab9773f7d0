/*
 * Initializes the SDK with the base API once a device id and an ad id are at hand. It also keeps
 * retrying the ad-id upload on a timer until the server accepts it. sdkInit waits briefly for both
 * ids and falls back to a random device id. When the ad id is blank or an upload is still pending,
 * it sets a preferences flag and starts polling, then posts the init request. The polling timer is
 * held in one shared field. A separate helper downloads an image URL into a cache file and decodes
 * it into a bitmap.
 */
package com.prinoren.task

import android.graphics.Bitmap
import android.net.Uri

import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.request.UpdateAdjustAdIdData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.bean.response.UpdateAdjustAdIdResult
import com.prinoren.task.constant.TaskConfig

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Timer
import java.util.UUID

import kotlin.math.min

import kotlinx.coroutines.yield

internal object InitTaskPresenter {
    /** 广告标识更新定时器句柄 */
    private var timer: Timer? = null

    /**
     * The ad-id polling it may start runs on its own timer and does not hold back this result. A
     * null post response becomes a FAIL_NORESPONE result.
     */
    suspend fun sdkInit(reqInitData: ReqInitData): ReqInitResult {
        val currentTime = System.currentTimeMillis()
        //广告标识或设备标识缺失时等待获取
        if (BasicInfo.instance.adjustAdId.isNullOrBlank() || BasicInfo.instance.deviceId.isNullOrBlank()) {
            //最多等待5s
            var waitTime = 0L
            // Both ids are re-checked about every 50 ms. The loop ends when both are present or
            // waitTime reaches 5000 ms, so the worst case is about 5 s plus one sleep.
            while ((BasicInfo.instance.adjustAdId.isNullOrBlank() || BasicInfo.instance.deviceId.isNullOrBlank())
                && waitTime < 5 * 1000
            ) {
                waitTime = System.currentTimeMillis() - currentTime
                try {
                    Thread.sleep(50)
                } catch (e: Throwable) {
                    // If sleeping throws, yield() lets other coroutines run, and it throws if this
                    // coroutine was cancelled.
                    yield()
                }
            }
            MgLog.d("sdkInit 等待时间是$waitTime ms")
        }
        //DeviceId缺省使用随机数
        if (BasicInfo.instance.deviceId.isNullOrBlank()) {
            // Removing the dashes from the 36-character UUID leaves 32 hex characters. The id is
            // stored encoded under "adDeviceId" as well as kept in memory.
            val deviceId = UUID.randomUUID().toString().replace("-", "")
            SharedPreferencesUtils.setString(
                "adDeviceId",
                Base64Coder.compressAndEncode(deviceId, true)
            )
            BasicInfo.instance.deviceId = deviceId
        }

        // 此处特殊逻辑为避免万一上报失败，补偿多次上传。
        if (BasicInfo.instance.adjustAdId.isNullOrBlank() ||
            SharedPreferencesUtils.getBoolean("KEY_NEED_UPDATE_ADID", false) == true
        ) {
            // The flag is set before polling starts and is cleared only after a successful upload.
            // An upload that has not succeeded by the next sdkInit is therefore started again.
            SharedPreferencesUtils.setBoolean("KEY_NEED_UPDATE_ADID", true)
            updateAdid()
        }

        return OkHttpUtil.instance.postJsonData(
            TaskConfig.buildBaseApiUrl("/sdk/Operate/init"),
            reqInitData,
            ReqInitResult::class.java
        ) ?: ReqInitResult(
            res = BaseResult(
                CommonStatusCode.FAIL_NORESPONE.code,
                CommonStatusCode.FAIL_NORESPONE.des
            )
        )
    }

    /**
     * 更新广告标识信息
     * @param delay 第一次检查广告标识时的延时。单位毫秒，默认1000毫秒
     * @param period 检查广告标识的时间间隔。单位毫秒，默认3000毫秒
     */
    private fun updateAdid(delay: Long = 1 * 1000, period: Long = 3 * 1000) {
        CountDown.cancel(timer)
        timer = Timer()
        // While the ad id is blank, each tick does nothing and polling goes on every period.
        CountDown.startCount(timer!!, delay, period) { _ ->
            if (!BasicInfo.instance.adjustAdId.isNullOrBlank()) {
                // The timer is stopped before uploading, so one tick with an ad id sends exactly
                // one request.
                timer?.cancel()
                timer = null
                RunnableHandler.runWithCoroutine(onStart = {}, task = { updateAdid(UpdateAdjustAdIdData()) }, resultCallback = {
                    if (it.res.isSuccess()) {
                        SharedPreferencesUtils.remove("KEY_NEED_UPDATE_ADID")
                    } else updateAdid(15 * 1000)
                })
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun bitmapFromUri(imageUri: Uri): Bitmap? {
        return try {
            val url = URL(imageUri.toString())
            // The connection is wrapped with Firebase Performance instrumentation before the
            // HttpURLConnection cast.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            val tmp =
                "${ContextUtil.applicationContext.cacheDir.path}/share.tmp"
            val file = File(tmp)
            if (file.exists()) {
                file.delete()
            }
            val output = FileOutputStream(file)
            val buffer = ByteArray(1024 * 4)
            var size = 0
            // The stream is copied in 4 KB chunks until read returns -1 at end of stream.
            while (input.read(buffer).also { size = it } != -1) {
                output.write(buffer, 0, size)
            }
            output.close()
            input.close()
            ResourceUtil.decodeBitmap(
                file.path,
                min(1080, ScreenUtil.getInstance(ContextUtil.applicationContext).screenHeight)
            )
        } catch (e: Throwable) {
            // Any failure, from the URL through decoding, is printed and turns into a null bitmap.
            e.printStackTrace()
            null
        }
    }

    private suspend fun updateAdid(updateAdjustAdid: UpdateAdjustAdIdData): UpdateAdjustAdIdResult {
        // As with the other posts, a null response becomes a FAIL_NORESPONE result, so the
        // callback in updateAdid always has a res to check.
        return OkHttpUtil.instance.postJsonData(
            TaskConfig.buildAdvancedApiUrl("/sdk/User/updateAdId"),
            updateAdjustAdid,
            UpdateAdjustAdIdResult::class.java
        ) ?: UpdateAdjustAdIdResult(
            BaseResult(
                CommonStatusCode.FAIL_NORESPONE.code,
                CommonStatusCode.FAIL_NORESPONE.des
            )
        )
    }
}
