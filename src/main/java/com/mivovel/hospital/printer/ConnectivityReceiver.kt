/*
 * The intent is never read; each broadcast queries ConnectChecked afresh and only writes the
 * result at debug level, changing no state.
 */
package com.mivovel.hospital.printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.mivovel.hospital.helper.ConnectChecked

import timber.log.Timber

/**
 * Logs each change of the network connection.
 */
class ConnectivityReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("ConnectivityReceiver : connected ${ConnectChecked.isConnected(context)}")
    }
}
