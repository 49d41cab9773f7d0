// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging). No
// messaging server can be reached here; the registration token is made once per install and kept
// in the app's own preferences, as FCM keeps it, and handed out as a completed Task.
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {
    companion object {
        @JvmStatic
        fun getInstance() = FirebaseMessaging(FirebaseApp.getInstance().applicationContext)
    }

    val token: Task<String>
        get() {
            val prefs = context.getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE)
            val token = prefs.getString("token", null)
                ?: (UUID.randomUUID().toString() + ":APA91b" + UUID.randomUUID().toString().replace("-", ""))
                    .also { prefs.edit().putString("token", it).apply() }
            return Tasks.forResult(token)
        }
}
