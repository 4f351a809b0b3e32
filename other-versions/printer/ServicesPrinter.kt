/*
 * Keeps one process-wide BixolonPrinterApi and the Handler that receives its printer events, and
 * other code fetches the printer through getBixolonPrinterApi. Each new service instance's init
 * disconnects and clears the cached API and installs a new Handler, and onHandleIntent then builds
 * the API around that handler. The handler turns state-change messages into a connected flag, kept
 * both on the API and in GlobalVar, and sends a local STATUS_PRINT broadcast with it. On a lost or
 * failed connection it reconnects to the first paired address, and device-set messages fill the
 * paired address list and start the first connection.
 */
package com.mivovel.hospital.printer

import android.app.IntentService
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bixolon.printer.BixolonPrinter
import com.mivovel.hospital.helper.GlobalVar
import timber.log.Timber

class ServicesPrinter : IntentService(ServicesPrinter::class.java.name) {
    private val TAG = "ServicesPrinter"

    companion object {

        /**
         * This cache is shared by every service instance and by every caller of
         * getBixolonPrinterApi. init clears it and onHandleIntent fills it.
         */
        private var bixolonPrinterApi: BixolonPrinterApi? = null
        /**
         * This handler is passed to every BixolonPrinterApi built here, and only init assigns it.
         */
        private var mHandler: Handler? = null

        /**
         * Returns the cached API when there is one. Otherwise, if a handler exists, it builds a
         * new BixolonPrinterApi on each call without storing it, and it returns null when neither
         * exists.
         */
        fun getBixolonPrinterApi(context: Context): BixolonPrinterApi? {
            return if (bixolonPrinterApi != null) {
                bixolonPrinterApi
            } else {

                if (mHandler != null) {
                    BixolonPrinterApi(mHandler!!, context)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Runs for each new service instance: disconnects and drops any cached printer, so that
     * onHandleIntent builds a new one, and always installs a fresh handler, because mHandler is
     * cleared just before the null check.
     */
    init{
        try {
            mHandler = null
            if (bixolonPrinterApi != null) {
                bixolonPrinterApi!!.disconnect()
                bixolonPrinterApi = null
            }
            if (mHandler == null) {
                Timber.i("Handler BixolonPrinter mHandler")
                // Clearing the global flag here lets the next device-set message reach its connect
                // logic, because that branch only runs while this flag is false.
                GlobalVar.isConnectPrinter = false
                // The Handler constructor given no Looper binds to the looper of the thread that
                // creates the service, so this callback runs on that thread.
                mHandler = Handler(Handler.Callback { message ->
                    when (message.what) {
                        BixolonPrinter.MESSAGE_STATE_CHANGE -> {
                            Timber.i("Handler BixolonPrinter.MESSAGE_STATE_CHANGE")
                            // Connected marks the printer ready, while connecting and none both
                            // clear the flag and report loading. Any other arg1 value is ignored.
                            when (message.arg1) {
                                BixolonPrinter.STATE_CONNECTED -> {
                                    Timber.i("Handler BixolonPrinter.STATE_CONNECTED")
                                    updateStatusPrinter(true)
                                    setStatusPrinter(BixolonPrinterApi.STASUS_PRINTERREADY)
                                }
                                BixolonPrinter.STATE_CONNECTING -> {
                                    Timber.i("Handler BixolonPrinter.STATE_CONNECTING")
                                    updateStatusPrinter(false)
                                    setStatusPrinter(BixolonPrinterApi.STASUS_LOADING)
                                }
                                BixolonPrinter.STATE_NONE -> {
                                    Timber.i("Handler BixolonPrinter.STATE_NONE")
                                    updateStatusPrinter(false)
                                    setStatusPrinter(BixolonPrinterApi.STASUS_LOADING)
                                }
                            }
                        }
                        // The numeric what and arg1 cases here only write to the log.
                        3 -> when (message.arg1) {
                            10 -> Timber.i("Handler BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT")
                            11 -> Timber.i("Handler BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT")
                            19 -> Timber.i("Handler BixolonPrinter.PROCESS_DEFINE_NV_IMAGE")
                            20 -> Timber.i("Handler BixolonPrinter.PROCESS_REMOVE_NV_IMAGE")
                            21 -> Timber.i("Handler BixolonPrinter.PROCESS_UPDATE_FIRMWARE")
                        }
                        BixolonPrinter.MESSAGE_READ -> Timber.i("Handler BixolonPrinter.MESSAGE_READ")
                        BixolonPrinter.MESSAGE_DEVICE_NAME -> Timber.i("Handler BixolonPrinter.MESSAGE_DEVICE_NAME -  " + message.data.getString("device_name"))
                        BixolonPrinter.MESSAGE_TOAST -> {
                            Timber.i("Handler BixolonPrinter.MESSAGE_TOAST - " + message.data.getString("toast")!!)

                            // The printer library reports these states only as toast text
                            when (message.data.getString("toast")?.trim()?.toUpperCase()) {
                                "Requested that Bluetooth be enabled".trim().toUpperCase() -> {
                                    Timber.d("MESSAGE_TOAST handleMessage() returned: in")
                                    BluetoothUtil.startBluetooth()
                                }
                                "Device connection was lost".trim().toUpperCase() -> {
                                    // The lost-connection and failed-connection cases retry in the
                                    // same way: they report loading and then reconnect the inner
                                    // printer to the first stored paired address.
                                    setStatusPrinter(BixolonPrinterApi.STASUS_LOADING)
                                    getBixolonPrinterApi(applicationContext)?.bixolonPrinterApi
                                        ?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                }
                                "Unable to connect device".trim().toUpperCase() -> {
                                    setStatusPrinter(BixolonPrinterApi.STASUS_LOADING)
                                    getBixolonPrinterApi(applicationContext)?.bixolonPrinterApi
                                        ?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                }
                            }
                        }
                        // The whole branch is skipped while GlobalVar records a connected printer.
                        BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET -> if (!GlobalVar.isConnectPrinter) {
                            Timber.i("Handle BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET")
                            // A null device set means the library found no paired printers, so the
                            // status is set to disconnected with no paired printers.
                            if (message.obj == null) {
                                Timber.e("Handler  BixolonPrinterApi.STASUS_THEREARENTPAIREDPRINTERS")
                                updateStatusPrinter(false)
                                setStatusPrinter(BixolonPrinterApi.STASUS_THEREARENTPAIREDPRINTERS)
                            } else {
                                // Only an API that is not yet connected collects addresses and
                                // connects.
                                if (!getBixolonPrinterApi(applicationContext)!!.isConnectedPrinter) {
                                    Timber.e("Handler else")
                                    // Each device's address is added to pairedPrinters unless that
                                    // address is already stored.
                                    for (device in message.obj as Set<BluetoothDevice>) {
                                        if (getBixolonPrinterApi(applicationContext) != null) {
                                            if (!getBixolonPrinterApi(applicationContext)?.pairedPrinters?.contains(device.address)!!) {
                                                getBixolonPrinterApi(applicationContext)?.pairedPrinters?.add(device.address)
                                                Timber.e("Handler else2")
                                            }

                                            // A connection starts only while exactly one address
                                            // is stored. For example, when the calls return the
                                            // cached API and its list starts empty, a set of
                                            // devices A and B first adds A, the size becomes 1 and
                                            // connect(A) runs; then B is added, the size becomes 2
                                            // and no further connect happens.
                                            if (getBixolonPrinterApi(applicationContext)!!.pairedPrinters.size == 1) {
                                                getBixolonPrinterApi(applicationContext)?.bixolonPrinterApi?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                                Timber.e("Handler else3")
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        BixolonPrinter.MESSAGE_PRINT_COMPLETE -> Timber.i("Handler BixolonPrinter.MESSAGE_PRINT_COMPLETE")
                        BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP -> Timber.i("Handler BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP")
                        BixolonPrinterApi.MESSAGE_START_WORK -> Timber.i("Handler MESSAGE_START_WORK")
                        BixolonPrinterApi.MESSAGE_END_WORK -> Timber.i("Handler MESSAGE_END_WORK")
                        BixolonPrinter.MESSAGE_USB_DEVICE_SET -> {
                            Timber.i("Handler BixolonPrinter.MESSAGE_USB_DEVICE_SET")
                        }
                        BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET -> {
                            Timber.i("Handler BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET")
                            // A network device-set message with no device shows a short toast, and
                            // one with a device is only logged.
                            if (message.obj == null) {
                                Toast.makeText(applicationContext, "No connectable device", Toast.LENGTH_SHORT).show()
                            }
                        }
                        else -> Timber.i("Handler BixolonPrinter. " + message.what)
                    }
                    // Returning false leaves the message unconsumed, so Handler.handleMessage
                    // still runs after this callback.
                    false
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the cached printer API on the first intent of each service instance, since init
     * drops the old one; if no handler exists, the cache stays null.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (bixolonPrinterApi == null) {
            bixolonPrinterApi = if (mHandler != null) BixolonPrinterApi(
                mHandler!!,
                applicationContext
            ) else null
        }
    }

    /**
     * Without a cached API, this only logs an error. With one, only STASUS_PRINTERREADY enters the
     * inner branch, so the loading statuses sent by the handler have no effect here.
     */
    private fun setStatusPrinter(status: Int) {
        if (bixolonPrinterApi != null) {
            if (status == BixolonPrinterApi.STASUS_PRINTERREADY) {
                bixolonPrinterApi!!.bixolonPrinterApi?.let {
                    bixolonPrinterApi!!.bixolonPrinterApi = it
                }
            }
        } else {
            Timber.e("${TAG} : NOT CONNECT")
        }
    }

    /**
     * Does nothing when no API can be obtained. Otherwise it writes the flag to the API and to
     * GlobalVar, then sends a local STATUS_PRINT broadcast so receivers registered for that action
     * through LocalBroadcastManager learn of the change.
     */
    private fun updateStatusPrinter(isConnect: Boolean) {
        if (getBixolonPrinterApi(applicationContext) != null) {
            getBixolonPrinterApi(applicationContext)!!.isConnectedPrinter = isConnect
            GlobalVar.isConnectPrinter = isConnect
            val intent = Intent("STATUS_PRINT")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            Timber.d("Handler : " + isConnect)
        }
    }

    /**
     * The companion's cached API and handler stay in place after destruction; they are replaced
     * only when a new instance runs init.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

}
