package com.prinoren.core.common.util

import android.content.Context
import android.content.SharedPreferences

/** The SDK's own key-value store. */
object SharedPreferencesUtils {
    private const val NAME = "prinoren_sdk"

    private val sp: SharedPreferences
        get() = ContextUtil.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** "" when the key is not there. */
    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getString(key: String, default: String): String? = sp.getString(key, default)

    fun setString(key: String, value: String?) {
        sp.edit().putString(key, value).apply()
    }

    fun remove(key: String) {
        sp.edit().remove(key).apply()
    }

    /** default when the key is not there. */
    fun getBoolean(key: String, default: Boolean?): Boolean? =
        if (sp.contains(key)) sp.getBoolean(key, false) else default

    /** null removes the key. */
    fun setBoolean(key: String, value: Boolean?) {
        if (value == null) remove(key) else sp.edit().putBoolean(key, value).apply()
    }

    fun getInteger(key: String, default: Int?): Int? = if (sp.contains(key)) sp.getInt(key, 0) else default

    /** 0 when the key is not there. */
    fun getInt(key: String): Int = sp.getInt(key, 0)

    fun setInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    /** Writes every entry at once; a null value removes its key. */
    fun setMap(map: Map<String, Any?>) {
        val editor = sp.edit()
        for ((key, value) in map) {
            when (value) {
                null -> editor.remove(key)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
    }
}
