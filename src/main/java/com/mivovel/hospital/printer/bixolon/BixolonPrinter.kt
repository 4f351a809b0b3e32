package com.mivovel.hospital.printer.bixolon

import android.content.Context
import android.graphics.Bitmap

import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.GlobalVar

import java.io.ByteArrayOutputStream

import jpos.JposConst
import jpos.JposException
import jpos.POSPrinter
import jpos.POSPrinterConst
import jpos.events.ErrorListener
import jpos.events.StatusUpdateListener

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * The receipt printer through JavaPOS; the logical name is the printer model. A JposException is
 * logged, never thrown, and after a failed open every print call does nothing.
 */
class BixolonPrinter(context: Context) {

    private val posPrinter = POSPrinter()
    private var observableStatusPrinter: ((PrinterStatus) -> Unit)? = null
    @Volatile
    private var isOpen = false
    @Volatile
    private var offLine = false

    init {
        posPrinter.addStatusUpdateListener(StatusUpdateListener { onStatusUpdate(it.status) })
        posPrinter.addErrorListener(ErrorListener {
            Timber.e("Printer error: ${it.errorCode} / ${it.errorCodeExtended}")
            publish(PrinterStatus.Error(it))
        })
    }

    fun set_observableStatusPrinter(callback: ((PrinterStatus) -> Unit)?) {
        observableStatusPrinter = callback
    }

    /**
     * Open, claim and enable. The printer that was open before, this one or an older instance, is
     * closed first: one kiosk drives one printer.
     */
    fun printerOpen(logicalName: String): Boolean {
        openPrinter?.printerClose()
        return try {
            posPrinter.open(logicalName)
            posPrinter.claim(CLAIM_TIMEOUT)
            if (posPrinter.capPowerReporting != JposConst.JPOS_PR_NONE) {
                posPrinter.powerNotify = JposConst.JPOS_PN_ENABLED
            }
            posPrinter.deviceEnabled = true
            isOpen = true
            offLine = false
            openPrinter = this
            Timber.d("printerOpen: $logicalName")
            true
        } catch (e: JposException) {
            Timber.e("printerOpen $logicalName: ${e.errorCode} / ${e.errorCodeExtended} ${e.message}")
            printerClose()
            false
        }
    }

    fun printerClose() {
        isOpen = false
        if (openPrinter === this) openPrinter = null
        if (posPrinter.state == JposConst.JPOS_S_CLOSED) return
        try {
            posPrinter.close()
        } catch (e: JposException) {
            Timber.e("printerClose: ${e.errorCode} ${e.message}")
        }
    }

    /**
     * Every line of text starts with the escape sequences for alignment (ALIGNMENT_*), attribute
     * (Constant.ATTRIBUTE_* flags) and size (Constant.TEXT_SIZE_*: horizontal scale - 1 in the upper
     * four bits, vertical scale - 1 in the lower four).
     */
    fun printText(text: String, alignment: Int, attribute: Int, textSize: Int) {
        send("printText") {
            val format = StringBuilder(ESC + "|N")
            when (alignment) {
                ALIGNMENT_CENTER -> format.append(ESC + "|cA")
                ALIGNMENT_RIGHT -> format.append(ESC + "|rA")
            }
            when {
                attribute and Constant.ATTRIBUTE_FONT_D != 0 -> format.append(ESC + "|4fT")
                attribute and Constant.ATTRIBUTE_FONT_C != 0 -> format.append(ESC + "|3fT")
                attribute and Constant.ATTRIBUTE_FONT_B != 0 -> format.append(ESC + "|2fT")
                attribute and Constant.ATTRIBUTE_FONT_A != 0 -> format.append(ESC + "|1fT")
            }
            if (attribute and Constant.ATTRIBUTE_BOLD != 0) format.append(ESC + "|bC")
            if (attribute and Constant.ATTRIBUTE_UNDERLINE != 0) format.append(ESC + "|uC")
            if (attribute and Constant.ATTRIBUTE_REVERSE != 0) format.append(ESC + "|rvC")
            val horizontal = (textSize shr 4 and 0x07) + 1
            val vertical = (textSize and 0x07) + 1
            if (horizontal > 1) format.append(ESC + "|${horizontal}hC")
            if (vertical > 1) format.append(ESC + "|${vertical}vC")
            val data = text.split("\n").joinToString("\n") { if (it.isEmpty()) it else format.toString() + it }
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, data)
        }
    }

    /**
     * The bitmap scaled to width dots (at most the paper's line width) and sent as a JPEG.
     * brightness, dither and compress are left to the device service.
     */
    fun printImage(bitmap: Bitmap, width: Int, alignment: Int, brightness: Int, dither: Int, compress: Int) {
        send("printImage") {
            val dots = minOf(width, posPrinter.recLineWidth)
            val position = when (alignment) {
                ALIGNMENT_CENTER -> POSPrinterConst.PTR_BM_CENTER
                ALIGNMENT_RIGHT -> POSPrinterConst.PTR_BM_RIGHT
                else -> POSPrinterConst.PTR_BM_LEFT
            }
            posPrinter.printMemoryBitmap(POSPrinterConst.PTR_S_RECEIPT, toJpeg(bitmap, dots), POSPrinterConst.PTR_BMT_JPEG, dots, position)
        }
    }

    /**
     * symbology is a BARCODE_TYPE_* (POSPrinterConst.PTR_BCS_*), hri a Constant.BARCODE_HRI_*
     * (POSPrinterConst.PTR_BC_TEXT_*).
     */
    fun printBarcode(data: String, symbology: Int, width: Int, height: Int, alignment: Int, hri: Int) {
        send("printBarcode") {
            val position = when (alignment) {
                ALIGNMENT_CENTER -> POSPrinterConst.PTR_BC_CENTER
                ALIGNMENT_RIGHT -> POSPrinterConst.PTR_BC_RIGHT
                else -> POSPrinterConst.PTR_BC_LEFT
            }
            posPrinter.printBarCode(POSPrinterConst.PTR_S_RECEIPT, data, symbology, height, width, position, hri)
        }
    }

    /**
     * Feeds the lines between print head and cutter first, so the cut falls below the last line.
     */
    fun cutPaper() {
        send("cutPaper") {
            posPrinter.printNormal(POSPrinterConst.PTR_S_RECEIPT, ESC + "|${posPrinter.recLinesToPaperCut}lF")
            posPrinter.cutPaper(POSPrinterConst.PTR_CP_FULLCUT)
        }
    }

    private inline fun send(call: String, block: () -> Unit) {
        if (!isOpen) {
            Timber.d("$call: printer not open")
            return
        }
        try {
            block()
        } catch (e: JposException) {
            Timber.e("$call: ${e.errorCode} / ${e.errorCodeExtended} ${e.message}")
        }
    }

    /**
     * JavaPOS status -> PrinterEventType:
     * JPOS_SUE_POWER_OFF and _OFF_OFFLINE -> POWER_OFF (switched off or out of reach);
     * JPOS_SUE_POWER_OFFLINE -> PRINTER_OFF_LINE (switched on, not ready);
     * JPOS_SUE_POWER_ONLINE -> PRINTER_ON_LINE after PRINTER_OFF_LINE (ready again), else POWER_ON;
     * PTR_SUE_COVER_OPEN / _REC_COVER_OPEN -> COVER_OPEN, PTR_SUE_COVER_OK / _REC_COVER_OK -> COVER_OK;
     * PTR_SUE_REC_EMPTY -> RECEIPT_PAPER_EMPTY, _REC_NEAREMPTY -> RECEIPT_PAPER_NEAR_EMPTY,
     * _REC_PAPEROK -> RECEIPT_PAPER_OK; PTR_SUE_IDLE -> PRINTER_IDLE. Journal, slip and cartridge
     * states are only logged. The power events also set GlobalVar.isConnectPrinter for the header.
     */
    private fun onStatusUpdate(status: Int) {
        val eventType = when (status) {
            JposConst.JPOS_SUE_POWER_OFF, JposConst.JPOS_SUE_POWER_OFF_OFFLINE -> PrinterEventType.POWER_OFF
            JposConst.JPOS_SUE_POWER_OFFLINE -> PrinterEventType.PRINTER_OFF_LINE
            JposConst.JPOS_SUE_POWER_ONLINE -> if (offLine) PrinterEventType.PRINTER_ON_LINE else PrinterEventType.POWER_ON
            POSPrinterConst.PTR_SUE_COVER_OPEN, POSPrinterConst.PTR_SUE_REC_COVER_OPEN -> PrinterEventType.COVER_OPEN
            POSPrinterConst.PTR_SUE_COVER_OK, POSPrinterConst.PTR_SUE_REC_COVER_OK -> PrinterEventType.COVER_OK
            POSPrinterConst.PTR_SUE_REC_EMPTY -> PrinterEventType.RECEIPT_PAPER_EMPTY
            POSPrinterConst.PTR_SUE_REC_NEAREMPTY -> PrinterEventType.RECEIPT_PAPER_NEAR_EMPTY
            POSPrinterConst.PTR_SUE_REC_PAPEROK -> PrinterEventType.RECEIPT_PAPER_OK
            POSPrinterConst.PTR_SUE_IDLE -> PrinterEventType.PRINTER_IDLE
            else -> {
                Timber.d("Printer status not shown: $status")
                return
            }
        }
        Timber.d("Printer status: $status -> $eventType")
        when (eventType) {
            PrinterEventType.POWER_OFF, PrinterEventType.PRINTER_OFF_LINE -> {
                offLine = eventType == PrinterEventType.PRINTER_OFF_LINE
                GlobalVar.isConnectPrinter = false
            }
            PrinterEventType.POWER_ON, PrinterEventType.PRINTER_ON_LINE -> {
                offLine = false
                GlobalVar.isConnectPrinter = true
            }
            else -> {
            }
        }
        publish(PrinterStatus.PrinterEvent(eventType))
    }

    private fun publish(status: PrinterStatus) {
        EventBus.getDefault().postSticky(status)
        observableStatusPrinter?.invoke(status)
    }

    private fun toJpeg(source: Bitmap, width: Int): ByteArray {
        val scaled = Bitmap.createScaledBitmap(source, width, maxOf(1, source.height * width / source.width), true)
        val jpeg = ByteArrayOutputStream()
        scaled.compress(Bitmap.CompressFormat.JPEG, 100, jpeg)
        return jpeg.toByteArray()
    }

    companion object {
        const val ALIGNMENT_LEFT = 1
        const val ALIGNMENT_CENTER = 2
        const val ALIGNMENT_RIGHT = 4

        const val BARCODE_TYPE_QRCODE = POSPrinterConst.PTR_BCS_QRCODE

        private const val ESC = "\u001b"
        private const val CLAIM_TIMEOUT = 1000

        @Volatile
        private var openPrinter: BixolonPrinter? = null
    }
}
