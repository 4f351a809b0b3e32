/*
 * A header bar for the app's screens that shows the hospital name, the app version, and icons for
 * network and printer connection state. Building the view inflates the header layout, fills in the
 * name and version, and, outside the layout editor, sets the printer icon from a global flag.
 * registerBroadcastReceiver starts a connectivity subscription that updates the Wi-Fi icon and
 * statusInternet until unRegisterBroadcastReceiver disposes it. The printer icon is set from
 * either a passed flag or a global Sunmi flag, depending on which printer is selected, and
 * statusPrinter() and statusInternet() return the last values cached by those updates.
 */
package com.mivovel.hospital

import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.printer.StatusPrinterBluetoothReceiver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.view_layout_header.view.*

import timber.log.Timber

class HeaderLayout : LinearLayout {
    private var dixposable: Disposable? = null
    /**
     * Holds the connectivity subscription from checkConnectionWifi; unRegisterBroadcastReceiver
     * disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Stays false until the first connectivity emission arrives after registerBroadcastReceiver.
     */
    private var statusInternet = false
    private var statusPrinter = false
    private var mCallback: OnHeaderListener? = null

    interface OnHeaderListener {
        fun shareHeaderPrinter(status: Boolean)
    }

    /**
     * All three constructors run the same steps; the printer check is skipped in edit mode, so the
     * layout preview does not read global printer state.
     */
    constructor(context: Context) : super(context) {
        this.initialize()
        if (!isInEditMode) {
            Timber.e("HeaderLayoutInternet 1: ")
            checkBluetoothConnection()
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.initialize()
        if (!isInEditMode) {
            Timber.e("HeaderLayoutInternet 1: ")
            checkBluetoothConnection()
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.initialize()
        if (!isInEditMode) {
            Timber.e("HeaderLayoutInternet 1: ")
            checkBluetoothConnection()
        }
    }


    /**
     * Inflating with a null root drops the XML root's layout params, so explicit MATCH_PARENT by
     * WRAP_CONTENT params are passed to addView; setDataHeader must run after addView because the
     * synthetic view lookups search this view's children.
     */
    private fun initialize() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_layout_header, null)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setDataHeader()
    }


    /**
     * White for input pages, light gray for every other page.
     */
    fun setBackground(context: Context, isPageInput: Boolean) {
        if (isPageInput) {
            navApp.setBackgroundColor(context.resources.getColor(R.color.colorWhite))
        } else {
            navApp.setBackgroundColor(context.resources.getColor(R.color.colorGrayLight))
        }
    }


    fun setDataHeader() {
        // The name is shown with one leading space.
        tvPlaceName.text = " " + GlobalVar.profile.hospital_name
        tvVersion.text = getVersionName()
    }

    /**
     * Gives "UAT 1.2" when serverMode is SERVER_UAT and the package version is 1.2, "V 1.2" in any
     * other mode, and an empty string if the package lookup throws.
     */
    private fun getVersionName(): String {
        var versionName = ""
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionName = when (GlobalVar.serverMode) {
                Constant.SERVER_UAT -> "UAT " + pInfo.versionName
                else -> "V " + pInfo.versionName
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }


    /**
     * Starts connectivity monitoring and refreshes the printer icon from the global flag.
     */
    fun registerBroadcastReceiver(context: Context) {
        checkConnectionWifi()
        checkBluetoothConnection()
    }

    fun unRegisterBroadcastReceiver(context: Context) {
        // Stops Wi-Fi icon updates; the printer icon is refreshed once more afterwards.
        disposable?.dispose()
        checkBluetoothConnection()
    }


    fun checkBluetoothConnection(){
        // Uses the cached global flag; the no-argument checkConnectionPrinter asks the receiver
        // for the current state instead.
        checkConnectionPrinter(GlobalVar.isConnectPrinter)
    }

    private fun checkConnectionWifi() {
        try {
            // Network checks run on the io scheduler and results arrive on the main thread, so the
            // ImageView can be updated directly; each emission sets both the icon and
            // statusInternet.
            disposable = ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ connectivity ->
                    statusInternet = when (connectivity.available()) {
                        true -> {
                            ivWIFI.setImageResource(R.drawable.img_wifi_conect)
                            true
                        }
                        false -> {
                            ivWIFI.setImageResource(R.drawable.img_wifi_notconnect)
                            false
                        }
                    }
                    Timber.e("STATUS_INTERNET " + connectivity.available())
                }, Throwable@{ t ->
                    Timber.e("STATUS_INTERNET Throwable  " + t.message)
                    return@Throwable
                })


        }catch (ex: Exception){
            // Setup failures are reported to Crashlytics, and disposable keeps whatever value it
            // had before.
            FirebaseCrashlytics.getInstance().recordException(ex)
        }
    }



    /**
     * The loop keeps the last entry marked isSelect, so if several are marked, the later one wins,
     * and if none are marked, the name stays empty. Only "Bixolon" uses booleanstatus; any other
     * name, including empty, uses GlobalVar.isConnectPrinterSunmi and ignores the parameter. For
     * example, with Bixolon selected and false passed, the icon shows not-connected and
     * statusPrinter becomes false.
     */
    fun checkConnectionPrinter(booleanstatus: Boolean) {
        var typePrinter = ""
        for (data in GlobalVar.dataPrinter) {
            if (data.isSelect) {
                typePrinter = data.name
                Timber.e("checkConnectionPrinter 0: $typePrinter")
            }
        }
        Timber.e("checkConnectionPrinter : $typePrinter")
        when (typePrinter) {
            "Bixolon" -> {
                statusPrinter = when (booleanstatus) {
                    true -> {
                        ivPrinter.setImageResource(R.drawable.img_printer_connect)
                        Timber.e("checkConnectionPrinter 1: $booleanstatus")
                        true
                    }
                    false -> {
                        ivPrinter.setImageResource(R.drawable.img_printer_notconnect)
                        Timber.e("checkConnectionPrinter 1: $booleanstatus")
                        false
                    }
                }
            }
            else -> {
                statusPrinter = when (GlobalVar.isConnectPrinterSunmi) {
                    true -> {
                        ivPrinter.setImageResource(R.drawable.img_printer_connect)
                        Timber.e("checkConnectionPrinter 3: " + GlobalVar.isConnectPrinterSunmi)
                        true
                    }
                    false -> {
                        ivPrinter.setImageResource(R.drawable.img_printer_notconnect)
                        Timber.e("checkConnectionPrinter 4: " + GlobalVar.isConnectPrinterSunmi)
                        false
                    }
                }
            }
        }
        // Logs the passed flag even when the Sunmi branch decided the status.
        Log.e("STATUS_PRINTER : ", booleanstatus.toString())
    }

    fun checkConnectionPrinter() {
        // Queries the receiver for the live Bluetooth state instead of reading the global flag.
        val isConnected = StatusPrinterBluetoothReceiver.isConnected(context)
        checkConnectionPrinter(isConnected)
    }

    private fun setStatusBluetoothListener(listener: StatusPrinterBluetoothReceiver.StatusPrinterBluetoothReceiverListener) {
        StatusPrinterBluetoothReceiver.statusPrinterBluetoothReceiverListener = listener
    }

    /**
     * Returns the value cached by the last checkConnectionPrinter call, not a live check.
     */
    fun statusPrinter(): Boolean {
        return statusPrinter
    }

    fun statusInternet(): Boolean {
        return statusInternet
    }


}
