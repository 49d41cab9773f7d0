package com.prinoren.core.common.util.http

import com.google.gson.Gson

/** The SDK's one Gson. */
object GsonUtil {
    @JvmField
    val instance: Gson = Gson()

    @JvmStatic
    fun getInstance(): Gson = instance
}
