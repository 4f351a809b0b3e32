// Stand-in for Firebase Crashlytics, a cloud service that needs the maker's Google project: what the
// app reports goes to the log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        Log.i(TAG, "collection enabled: $enabled")
    }

    fun setUserId(id: String) {
        Log.i(TAG, "user id: $id")
    }

    fun setCustomKey(key: String, value: String) {
        Log.i(TAG, "$key: $value")
    }

    fun recordException(throwable: Throwable) {
        Log.e(TAG, "recorded", throwable)
    }

    companion object {
        private const val TAG = "Crashlytics"
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance() = instance
    }
}
