/*
 * Shared helpers for the app's screens: loading the language configuration, checking color
 * strings, building version labels, hiding the keyboard, and starting or stopping PrinterService
 * only when its running state calls for it. The padding helpers measure text with getLength, which
 * skips Thai vowel and tone marks, so printTextLeft, printTextRight and printTextMatch pad to
 * printed columns rather than char counts. setStationService flattens stations into one list of
 * header and service rows, filtered by the station ids held in GlobalVar.parameters. The last
 * functions give the same helpers their other call form under distinct JVM names so both forms can
 * coexist.
 */
package com.mivovel.hospital

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.gson.Gson
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.models.receive.M_Station2
import com.mivovel.hospital.printer.bixolon.PrinterService
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern
import timber.log.Timber

fun getDataConfigLanguage(context: Context): DataConfigLanguage {

    val gson = Gson()

    val inputStream: InputStream = context.resources.openRawResource(R.raw.self_service_th)
    val reader = BufferedReader(InputStreamReader(inputStream))

    // The bundled raw resource is parsed on every call, even when the global copy below replaces
    // it; use closes the reader and its stream.
    var obj = reader.use { gson.fromJson(it, DataConfigLanguage::class.java) }

    // A non-empty version marks GlobalVar.dataLanguage as loaded, and it then wins over the
    // bundled file.
    if (GlobalVar.dataLanguage.version != "") {
        Timber.d("getDataConfigLanguage : 1")
        obj = GlobalVar.dataLanguage
    } else {
        Timber.d("getDataConfigLanguage : 2")
    }

    return obj
}

fun checkCodeColor(color: String): String {
    val color = color.trim()

    // Strings over 7 chars must be # plus 8 hex digits in lowercase only, others # plus 6 hex
    // digits of either case, and matches needs the whole string to fit; e.g. "#FF8800" is kept, "
    // #80ff8800 " is trimmed and kept, "#80FF8800" becomes #000000.
    val pattern: Pattern = if (color.length > 7) {
        Pattern.compile("#[0-9a-f]{8}")
    } else {
        Pattern.compile("#[0-9a-fA-F]{6}")
    }

    val matcher: Matcher = pattern.matcher(color)

    val outcome = matcher.matches()
    Timber.d( "checkCodeColor extension:  $pattern , $matcher , $outcome , $color" )

    return if (outcome) color else "#000000"
}

/**
 * Compares the fully qualified class name against every service the ActivityManager reports, so
 * only services of this exact class count.
 */
fun <T: Service> Context.isServiceRunning(serviceClass: Class<T>): Boolean =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .getRunningServices(Integer.MAX_VALUE)
        .filter { it -> serviceClass.name == it.service.className }
        .isNotEmpty()

fun hideKeyboard(activity: Activity) {
    // With nothing focused, a new View stands in so the call still has a view to take a window
    // token from.
    val view = activity.currentFocus ?: View(activity)
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun getVersionName(isLogin: Boolean, context: Context): String {

    try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // The label depends on GlobalVar.serverMode and isLogin: versionName 1.4 gives "SIT 1.4"
        // or "S1.4" in SIT mode, and any mode other than SIT or UAT gives "VERSION 1.4" or "V1.4".
        return if (GlobalVar.serverMode == Constant.SERVER_SIT) {
            if (isLogin) "SIT " + packageInfo.versionName else "S" + packageInfo.versionName
        } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
            if (isLogin) "UAT " + packageInfo.versionName else "U" + packageInfo.versionName
        } else {
            if (isLogin) "VERSION " + packageInfo.versionName else "V" + packageInfo.versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    // Reached only when the package lookup fails, so callers then get an empty label.
    return ""

}

fun Context.startPrinterService() {

    Timber.e("startPrinterService 1: ")
    val printerService = Intent(this, PrinterService::class.java)

    // Checking first keeps repeated calls from sending another start intent to a service that is
    // already running.
    if (!isServiceRunning(PrinterService::class.java)) {
        Timber.e("startPrinterService 2: ")

        startService(printerService)
    }
}

fun Context.stopPrinterService() {

    // Stops only a running service, mirroring the check in startPrinterService.
    if (isServiceRunning(PrinterService::class.java)) {
            stopService(Intent(this, PrinterService::class.java))
    }
}

//Print Left

fun printTextLeft(text: String, textSize: Int): String {
    // Appends spaces until the measured width reaches textSize; e.g. "AB" with 5 gives "AB   ".
    // Text already wider makes count negative, so it comes back unchanged and is never cut.
    var textLeft = text
    val length = getLength(text)
    val count = textSize - length
    var i = 0
    while (i < count) {
        textLeft = "${textLeft} "
        i++
    }
    return textLeft
}



//Print Right
fun printTextRight(text: String, textSize: Int): String {
    // Builds the same padding as printTextLeft but puts it before the text, so "AB" with 5 gives "
    // AB".
    var textRight = ""
    val length = getLength(text)
    val count = textSize - length
    for (i in 0 until count) {
        textRight = "${textRight} "
    }
    return "$textRight$text"
}

//get Length of Text
fun getLength(text: String): Int {
    // Splitting on the empty regex leaves empty strings at the ends, which the filter drops, so
    // list holds one single-character string per character and list[i] lines up with text[i].
    val list = text.split(Regex(""))
        .filter { it.isNotEmpty() }.toTypedArray()

    // Thai vowel and tone marks that take no column of their own
    val zeroWidthMarks = listOf("\u0e38", "\u0e39", "\u0e34", "\u0e35", "\u0e37", "\u0e36", "\u0e31", "\u0e4d", "\u0e48", "\u0e49", "\u0e4a", "\u0e4b", "\u0e4c", "\u0e3a", "\u0e47")
    // Characters in zeroWidthMarks add no width, so Thai text measures by its printed columns rather
    // than its char count.
    var number = 0

    // Counts every character except the listed marks, e.g. U+0E01 followed by U+0E34 has length 2
    // but measures 1.
    for (i in 0 until text.length) {
        if (!zeroWidthMarks.contains(list[i])) number++
    }
    return number
}

//Matching format Text Length
fun printTextMatch(text: String, textSize: Int): String {
    // Fills to textSize with underscores instead of spaces, e.g. "AB" with 5 gives "AB___"; wider
    // text is returned as is.
    val length = getLength(text)
    val count = textSize - length
    var numDash = ""
    for (i in 0 until count) {
        numDash = "${numDash}_"
    }
    return "$text$numDash"
}

fun setStationService(station_list: ArrayList<M_Station2>) : ArrayList<M_CustomStationService2> {


    val list: ArrayList<M_CustomStationService2> = ArrayList()

    // When GlobalVar.parameters names station ids, only matching stations are kept, in
    // station_list order; an empty id list keeps every station. Stations without queue items are
    // skipped in both branches.
    if (GlobalVar.parameters.mStationServiceList.size > 0) {
        for (i in station_list.indices) {
            if (station_list[i].queue_self_list.size > 0) {
                for (j in GlobalVar.parameters.mStationServiceList.indices) {
                    // Each id string goes through toInt, so a non-numeric id throws
                    // NumberFormatException; an id listed twice adds that station's rows twice.
                    if (station_list[i].station_id == GlobalVar.parameters.mStationServiceList[j].toInt()) {
                        // A header row carries the station id, code and name with -1 and empty
                        // strings in the service fields and both flags false; the service rows
                        // after it leave code and name empty and set the last flag true.
                        list.add(M_CustomStationService2(station_list[i].station_id,station_list[i].station_code,station_list[i].station_name,-1,"","","",-1,-1,"","",-1,false,false))
                        for (k in station_list[i].queue_self_list.indices) {
                            // No catch surrounds this, so a null name ends the whole call with an
                            // exception here, unlike in the else branch.
                            list.add(M_CustomStationService2(station_list[i].queue_self_list[k].station_id,"","",station_list[i].queue_self_list[k].queq_self_service_id,station_list[i].queue_self_list[k].code,station_list[i].queue_self_list[k].name!!,station_list[i].queue_self_list[k].desc,station_list[i].queue_self_list[k].queue_type_id,station_list[i].queue_self_list[k].room_id,station_list[i].queue_self_list[k].font_color,station_list[i].queue_self_list[k].icon_url,station_list[i].queue_self_list[k].customer_level_id,false,true))
                        }
                    }
                }
            }
        }
    } else {
        for (i in station_list.indices) {
            if (station_list[i].queue_self_list.size > 0) {
                list.add(M_CustomStationService2(station_list[i].station_id,station_list[i].station_code,station_list[i].station_name,-1,"","","",-1,-1,"","",-1,false,false))
                for (j in station_list[i].queue_self_list.indices) {
                    try {
                        list.add(M_CustomStationService2(station_list[i].queue_self_list[j].station_id,"","",station_list[i].queue_self_list[j].queq_self_service_id,station_list[i].queue_self_list[j].code,station_list[i].queue_self_list[j].name!!,station_list[i].queue_self_list[j].desc,station_list[i].queue_self_list[j].queue_type_id,station_list[i].queue_self_list[j].room_id,station_list[i].queue_self_list[j].font_color,station_list[i].queue_self_list[j].icon_url,station_list[i].queue_self_list[j].customer_level_id,false,true))
                    } catch (e : Exception){
                        Timber.e("Exception : " + e.message + " , " + e.cause)
                        // Any failure building the row, such as a null name, adds the same row
                        // with an empty name, so every queue item still gets a row.
                        list.add(M_CustomStationService2(station_list[i].queue_self_list[j].station_id,"","",station_list[i].queue_self_list[j].queq_self_service_id,station_list[i].queue_self_list[j].code,"",station_list[i].queue_self_list[j].desc,station_list[i].queue_self_list[j].queue_type_id,station_list[i].queue_self_list[j].room_id,station_list[i].queue_self_list[j].font_color,station_list[i].queue_self_list[j].icon_url,station_list[i].queue_self_list[j].customer_level_id,false,true))
                    }

                }
            }
        }
    }

    return list
}

/**
 * Adds the listener to the fragment's manager and removes it when the fragment's view is
 * destroyed, so a view made again does not leave an earlier listener behind.
 */
fun Fragment.addOnBackStackChangedListenerWhileViewExists(listener: FragmentManager.OnBackStackChangedListener) {
    // The manager is captured now so the observer removes the listener from the same manager it
    // was added to; viewLifecycleOwner requires the view to exist, so this must be called while
    // the fragment has one.
    val manager = parentFragmentManager
    manager.addOnBackStackChangedListener(listener)
    viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) manager.removeOnBackStackChangedListener(listener)
    })
}

// The same functions in the other call form that the screens use.
@JvmName("dataConfigLanguageOf")
fun Context.getDataConfigLanguage(): DataConfigLanguage = getDataConfigLanguage(this)

@JvmName("stationServiceOf")
fun ArrayList<M_Station2>.setStationService(): ArrayList<M_CustomStationService2> = setStationService(this)

@JvmName("startPrinterServiceOf")
fun startPrinterService(context: Context) = context.startPrinterService()

@JvmName("stopPrinterServiceOf")
fun stopPrinterService(context: Context) = context.stopPrinterService()
