// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig and
// FirebaseRemoteConfigValue). No console can be reached here: the values that the console would
// publish are held in memory, fetchAndActivate makes the published values the active ones, and
// getValue answers from the active values (source REMOTE) or, for an unknown key, the static
// default (source STATIC), converting as Firebase does.
// Test hook: publishForTest(values), the values the console publishes.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

class FirebaseRemoteConfig private constructor() {
    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_REMOTE = 2

        private val single by lazy { FirebaseRemoteConfig() }
        private var published: Map<String, String> = emptyMap()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig {
            FirebaseApp.getInstance()
            return single
        }

        @JvmStatic
        fun publishForTest(values: Map<String, String>) {
            published = HashMap(values)
        }
    }

    private var active: Map<String, String> = emptyMap()

    /** True when the fetch brought values other than the active ones. */
    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != published
        active = published
        return Tasks.forResult(changed)
    }

    fun getValue(key: String): FirebaseRemoteConfigValue =
        active[key]?.let { FirebaseRemoteConfigValue(it, VALUE_SOURCE_REMOTE) }
            ?: FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC)
}

class FirebaseRemoteConfigValue internal constructor(private val value: String, val source: Int) {
    private val truthy = setOf("1", "true", "t", "yes", "y", "on")
    private val falsy = setOf("0", "false", "f", "no", "n", "off", "")

    fun asString() = value

    fun asBoolean(): Boolean = when (value.lowercase()) {
        in truthy -> true
        in falsy -> false
        else -> throw IllegalArgumentException("[Value: $value] cannot be converted to a boolean.")
    }

    fun asLong(): Long = if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) 0L else value.trim().toLongOrNull()
        ?: throw IllegalArgumentException("[Value: $value] cannot be converted to a long.")

    fun asDouble(): Double = if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) 0.0 else value.trim().toDoubleOrNull()
        ?: throw IllegalArgumentException("[Value: $value] cannot be converted to a double.")
}
