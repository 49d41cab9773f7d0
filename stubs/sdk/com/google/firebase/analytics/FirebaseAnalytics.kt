// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics). No analytics
// server can be reached here, so it records in memory what the app logs: events with their
// parameters and user properties. Like Firebase, it drops an event whose name is not 1-40 letters,
// digits and underscores starting with a letter, or that uses a reserved prefix.
// Test hooks: loggedEvents (name and parameters, oldest first) and userProperties.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Param {
        const val AD_PLATFORM = "ad_platform"
        const val AD_UNIT_NAME = "ad_unit_name"
        const val AD_FORMAT = "ad_format"
        const val AD_SOURCE = "ad_source"
        const val VALUE = "value"
        const val CURRENCY = "currency"
    }

    object Event {
        const val AD_IMPRESSION = "ad_impression"
    }

    companion object {
        private val single by lazy { FirebaseAnalytics() }
        private val NAME = Regex("[A-Za-z][A-Za-z0-9_]{0,39}")
        private val RESERVED_PREFIXES = listOf("firebase_", "google_", "ga_")

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = single
    }

    val loggedEvents = mutableListOf<Pair<String, Bundle>>()
    val userProperties = LinkedHashMap<String, String?>()

    fun logEvent(name: String, params: Bundle?) {
        if (!NAME.matches(name) || RESERVED_PREFIXES.any { name.startsWith(it) }) {
            Log.w("FA", "Invalid event name, event dropped: $name")
            return
        }
        loggedEvents.add(name to Bundle(params ?: Bundle()))
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }
}
