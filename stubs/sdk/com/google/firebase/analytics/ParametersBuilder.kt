// Stand-in for Firebase Analytics' event parameter builder (com.google.firebase.analytics
// .ParametersBuilder): it fills the Bundle that logEvent takes.
package com.google.firebase.analytics

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}
