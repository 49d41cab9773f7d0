/*
 * POSTs a body as JSON through one shared OkHttp client and parses the reply into the requested
 * class, running on the IO dispatcher. Every failure ends as null rather than an exception: a
 * network error, a non-2xx status, a blank body or JSON that does not parse. Callers cannot tell
 * these cases apart except through the log.
 */
package com.prinoren.core.common.util.http

import com.prinoren.core.common.util.MgLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/** Talks JSON to the SDK's server. */
class OkHttpUtil private constructor() {
    /**
     * A stalled connect, read or write throws after 15 seconds, and the catch below turns that
     * into null.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /** POSTs body as JSON and parses the answer into clazz; null on any failure. */
    suspend fun <T> postJsonData(url: String, body: Any, clazz: Class<T>): T? = withContext(Dispatchers.IO) {
        try {
            val json = GsonUtil.instance.toJson(body)
            MgLog.d("POST $url $json")
            val request = Request.Builder().url(url).post(json.toRequestBody(JSON)).build()
            // use closes the response and its body on every path, even when fromJson throws.
            client.newCall(request).execute().use { response ->
                val answer = response.body?.string()
                MgLog.d("${response.code} $url $answer")
                if (response.isSuccessful && !answer.isNullOrBlank()) GsonUtil.instance.fromJson(answer, clazz) else null
            }
        } catch (e: Exception) {
            MgLog.e(e, "POST $url failed: ${e.message}")
            null
        }
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        @JvmField
        val instance = OkHttpUtil()

        @JvmStatic
        fun getInstance(): OkHttpUtil = instance
    }
}
