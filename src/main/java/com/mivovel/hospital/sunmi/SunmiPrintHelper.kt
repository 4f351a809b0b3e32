/*
 * The printer callback sets and clears a volatile SunmiPrinterService and mirrors the connection
 * in GlobalVar.isConnectPrinterSunmi. print reads that service once, then lays out one centered
 * ticket per copy in print_amount, following the GlobalVar.parameters switches and the language's
 * print labels. Until onConnected has arrived after initSunmiPrinterService, print only logs.
 */
package com.mivovel.hospital.sunmi

import android.app.Activity
import android.content.Context

import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.CuteR
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.sunmi.peripheral.printer.SunmiPrinterCallback
import com.sunmi.peripheral.printer.SunmiPrinterManager
import com.sunmi.peripheral.printer.SunmiPrinterService

import timber.log.Timber

/**
 * The Sunmi built-in printer. The ticket follows MainActivity.printQueue's rules in a shorter form.
 */
class SunmiPrintHelper private constructor() {

    /**
     * Volatile, so a write made by the callback is seen by the next print call.
     */
    @Volatile
    private var printerService: SunmiPrinterService? = null

    private val printerCallback = object : SunmiPrinterCallback {
        override fun onConnected(service: SunmiPrinterService) {
            printerService = service
            GlobalVar.isConnectPrinterSunmi = true
            Timber.d("Sunmi printer connected")
        }

        override fun onDisconnected() {
            printerService = null
            GlobalVar.isConnectPrinterSunmi = false
            Timber.e("Sunmi printer disconnected")
        }
    }

    fun initSunmiPrinterService(context: Context) {
        // When binding fails, printerService stays null and print only logs.
        if (!SunmiPrinterManager.bindService(context.applicationContext, printerCallback)) {
            GlobalVar.isConnectPrinterSunmi = false
            Timber.e("Sunmi printer service not bound")
        }
    }

    fun print(activity: Activity, submitQueue: M_SubmitQueue) {
        // Copied to a local, so a disconnect during the loop cannot null it underneath.
        val printer = printerService
        if (printer == null) {
            Timber.e("Sunmi printer not connected")
            return
        }
        val parameters = GlobalVar.parameters
        val label = GlobalVar.dataLanguage.print
        // A print_amount of 0 prints nothing; a value of 2 prints two full tickets, each with its
        // own cut.
        for (printNumber in 0 until parameters.print_amount) {
            printer.setAlignment(SunmiPrinterService.ALIGN_CENTER)
            if (parameters.receipt_show_department) {
                // "A::B" prints as two lines, "A" and then "B"; a name without "::" prints whole
                // on one line.
                printer.line(submitQueue.station_name.substringBefore("::"), SIZE_TITLE)
                if (submitQueue.station_name.contains("::")) {
                    printer.line(submitQueue.station_name.substringAfter("::"), SIZE_TITLE)
                }
            }
            printer.line(submitQueue.queue_number.trim(), SIZE_QUEUE)
            if (parameters.print_barcode) {
                printer.printBitmap(CuteR.ProductNormalBarcode(submitQueue.queue_number, 250, 50))
                printer.lineWrap(1)
            }
            if (parameters.receipt_wait_queue) {
                printer.line("${label.queue_before_you} ${submitQueue.queue_waiting} ${label.queue}", SIZE_TEXT)
            }
            // This switch is compared to the string "show", unlike the Boolean switches.
            if (parameters.receipt_show_room == "show") {
                printer.line(submitQueue.room_name, SIZE_TITLE)
            }
            // Only non-empty values print, in the order phone, HN, VN, citizen id, each after its
            // label.
            listOf(label.phone to submitQueue.phone_num, label.hn to submitQueue.ref_number_hn,
                    label.vn to submitQueue.ref_number_vn, label.id to submitQueue.citizen_id)
                    .filter { it.second.isNotEmpty() }
                    .forEach { printer.line("${it.first} ${it.second}", SIZE_TITLE) }
            if (parameters.receipt_show_qrcode) {
                printer.printQRCode("https://www.queq.me/QueqQRPortal?id=" + submitQueue.qr_url, 8)
                printer.lineWrap(1)
            }
            // take(5) turns "14:35:20" into "14:35".
            printer.line("${Convert.printDate(submitQueue.queue_date, GlobalVar.langCode)}   ${submitQueue.queue_time.take(5)}", SIZE_TEXT)
            printer.lineWrap(3)
            printer.cutPaper()
        }
    }

    /**
     * Every line sets its own size, so no line depends on the size left by the line before.
     */
    private fun SunmiPrinterService.line(text: String, size: Float) {
        setFontSize(size)
        printText(text + "\n")
    }

    companion object {
        private const val SIZE_TEXT = 24f
        private const val SIZE_TITLE = 32f
        private const val SIZE_QUEUE = 72f

        /**
         * lazy builds one helper per process on the first getInstance call, and the private
         * constructor allows no others.
         */
        private val helper: SunmiPrintHelper by lazy { SunmiPrintHelper() }

        fun getInstance(): SunmiPrintHelper = helper
    }
}
