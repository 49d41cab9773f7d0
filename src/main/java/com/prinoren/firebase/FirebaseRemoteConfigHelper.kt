package com.prinoren.firebase

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.prinoren.core.common.util.MgLog

/**
 * The game's Firebase Remote Config. init fetches and activates the published values once;
 * getConfig answers a key's remote value converted to valueType, or defaultVal when the key has
 * no remote value, the type is unknown or the value does not convert.
 */
object FirebaseRemoteConfigHelper {

    @JvmStatic
    fun getInstance() = this

    fun init(context: Context) {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
            MgLog.d("remote config fetchAndActivate success:${task.isSuccessful}")
        }
    }

    /**
     * valueType, in any case: string, boolean, int, long, float or double.
     */
    fun getConfig(key: String, valueType: String, defaultVal: Any?): Any? {
        val value = FirebaseRemoteConfig.getInstance().getValue(key)
        if (value.source != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            return defaultVal
        }
        return try {
            when (valueType.lowercase()) {
                "string" -> value.asString()
                "boolean" -> value.asBoolean()
                "int" -> value.asLong().toInt()
                "long" -> value.asLong()
                "float" -> value.asDouble().toFloat()
                "double" -> value.asDouble()
                else -> defaultVal
            }
        } catch (e: IllegalArgumentException) {
            defaultVal
        }
    }
}
