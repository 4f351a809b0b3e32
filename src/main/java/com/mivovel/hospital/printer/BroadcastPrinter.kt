/*
 * Receives broadcasts and only logs their extras with Timber; setStatusPrintListener stores a
 * callback, but onReceive never invokes it, so registering one triggers nothing.
 */
package com.mivovel.hospital.printer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import timber.log.Timber

class BroadcastPrinter : BroadcastReceiver() {
    private var callBackStatusPrinter: ((isConnect: Boolean) -> Unit)? = null
    private val TAG = "BroadcastPrinter"
    override fun onReceive(context: Context, intent: Intent?) {
        intent?.apply {
            Timber.d("$TAG , ${extras}")
        }
    }

    fun setStatusPrintListener(listener: (isConnect: Boolean) -> Unit) {
        this.callBackStatusPrinter = listener
    }

}
