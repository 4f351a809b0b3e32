/*
 * Sets up process-wide services once, when the app process starts. It initialises Hawk storage,
 * sends RxJava errors to Crashlytics, starts the Sunmi printer service, limits the app locales to
 * English, and installs Restring and the ViewPump RewordInterceptor so inflated views take their
 * strings from StringsLoader. onTerminate stops the printer service again.
 */
package com.mivovel.hospital.selfservice

import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.APP_LOCALES
import com.mivovel.hospital.StringsLoader
import com.mivovel.hospital.sunmi.SunmiPrintHelper
import com.mivovel.hospital.stopPrinterService
import dev.b3nedikt.restring.Restring
import dev.b3nedikt.restring.RestringConfig
import dev.b3nedikt.reword.RewordInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber
import java.util.ArrayList
import java.util.Locale

class SelfServiceApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Hawk has to be built before any code calls Hawk.put or Hawk.delete, such as the
        // DATA_INPUT key used by the input screen.
        Hawk.init(this).build()
        /**
         *  Check Error RXJAVA
         **/
        RxJavaPlugins.setErrorHandler {
            // With this handler set, errors that RxJava cannot deliver to a subscriber are
            // recorded instead of reaching the thread's uncaught-exception handler.
            FirebaseCrashlytics.getInstance().recordException(it)
        }

        SunmiPrintHelper.getInstance().initSunmiPrinterService(this)

        //Config Language
        val locales: MutableList<Locale> = ArrayList()
        locales.add(Locale("en"))
        // The shared APP_LOCALES list now holds English only.
        APP_LOCALES = locales
        /**
         *  Language
         **/
        Restring.init(
            this, RestringConfig.Builder()
                .stringsLoader(StringsLoader(baseContext))
                .build()
        )

        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(RewordInterceptor)
                .build()
        )
    }

    override fun onTerminate() {
        Timber.d("onTerminate")
        stopPrinterService(this)
        super.onTerminate()
    }
}
