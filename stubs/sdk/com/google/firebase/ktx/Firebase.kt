// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase), the receiver of
// the KTX extensions such as Firebase.analytics.
package com.google.firebase.ktx

object Firebase
