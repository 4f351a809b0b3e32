/*
 * Exposes FirebaseCrashlytics.getInstance() as a no-argument function, so code that takes a () ->
 * FirebaseCrashlytics can be handed this object.
 */
package com.mivovel.hospital.selfservice

import com.google.firebase.crashlytics.FirebaseCrashlytics

object FirebaseCrashlyticsProvider : () -> FirebaseCrashlytics {
    override fun invoke(): FirebaseCrashlytics {
        return FirebaseCrashlytics.getInstance()
    }
}
