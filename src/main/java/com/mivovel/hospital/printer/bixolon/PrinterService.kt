package com.mivovel.hospital.printer.bixolon

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.selfservice.BaseActivity

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * Opens the model in GlobalVar.printerName on BaseActivity.printerInstance, which
 * startServiceBixolon sets right after starting this service.
 */
class PrinterService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // printerOpen closes whatever printer was open before.
        val isConnect = BaseActivity.printerInstance?.printerOpen(GlobalVar.printerName) ?: false
        Timber.e("PrinterService open ${GlobalVar.printerName} : $isConnect")
        GlobalVar.isConnectPrinter = isConnect
        EventBus.getDefault().postSticky(PrinterStatus.PrinterConnected(isConnect))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        BaseActivity.printerInstance?.printerClose()
        super.onDestroy()
    }
}
