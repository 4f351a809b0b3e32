/*
 * Relays printer connection changes to one shared listener, but only while a task whose base
 * activity is MainActivity is running. On each non-null broadcast, onReceive calls isRunning and
 * then passes GlobalVar.isConnectPrinter to the listener held in the companion object. The value
 * comes from that global, not from the intent's contents, so whatever code sets it must do so
 * before the broadcast arrives. The companion's isConnected instead reads the Bluetooth adapter
 * directly.
 */
package com.mivovel.hospital.printer

import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.selfservice.MainActivity

import timber.log.Timber

class StatusPrinterBluetoothReceiver : BroadcastReceiver() {

    companion object{
        /**
         * Static, so one listener serves every receiver instance and stays set until reassigned;
         * when it is null the callback is skipped but the log line still runs.
         */
        var statusPrinterBluetoothReceiverListener:StatusPrinterBluetoothReceiverListener?=null

        /**
         * True while Bluetooth is on with a paired device, the way the receipt printer is reached.
         */
        fun isConnected(context: Context): Boolean {
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            return adapter != null && adapter.isEnabled && adapter.bondedDevices.isNotEmpty()
        }
    }
    private var headerLayout: HeaderLayout? = null

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) return

       if(isRunning(context)){
           statusPrinterBluetoothReceiverListener?.apply {
               onBluetoothConnectionChanged(GlobalVar.isConnectPrinter)
           }
           Timber.e("STATUS_PRINTER broadcast: ${GlobalVar.isConnectPrinter}")
       }
    }

    // True when a running task has MainActivity as its base activity.
    fun isRunning(ctx: Context): Boolean {
        val activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every task the system will report; on newer Android versions
        // getRunningTasks returns only the caller's own tasks.
        val tasks = activityManager.getRunningTasks(Int.MAX_VALUE)
        Timber.e("STATUS_PRINTER broadcast running: ${GlobalVar.isConnectPrinter}")
        for (task in tasks) {
            if (MainActivity::class.java.canonicalName == task.baseActivity?.className)
                return true
        }
        return false
    }

 interface StatusPrinterBluetoothReceiverListener{
    fun onBluetoothConnectionChanged(isConnected: Boolean)
}
}
