// Stand-in for the Sunmi built-in printer service (a device service, not available here): a small
// API of its own, bound at once, that keeps what it was sent so a run can read the tickets back.
package com.sunmi.peripheral.printer

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

interface SunmiPrinterService {
    /** ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT, for what follows. */
    fun setAlignment(alignment: Int)

    /** Text size in points, for what follows; the printer starts at DEFAULT_FONT_SIZE. */
    fun setFontSize(size: Float)

    fun printText(text: String)

    fun printBitmap(bitmap: Bitmap)

    fun printQRCode(data: String, moduleSize: Int)

    fun lineWrap(lines: Int)

    fun cutPaper()

    companion object {
        const val ALIGN_LEFT = 0
        const val ALIGN_CENTER = 1
        const val ALIGN_RIGHT = 2
        const val DEFAULT_FONT_SIZE = 24f
    }
}

interface SunmiPrinterCallback {
    fun onConnected(service: SunmiPrinterService)

    fun onDisconnected()
}

object SunmiPrinterManager {

    /** Always succeeds; onConnected follows on the main looper. */
    @JvmStatic
    fun bindService(context: Context, callback: SunmiPrinterCallback): Boolean {
        SunmiStandIn.bound.add(callback)
        Handler(Looper.getMainLooper()).post {
            if (callback in SunmiStandIn.bound) callback.onConnected(SunmiStandIn.service)
        }
        return true
    }

    @JvmStatic
    fun unbindService(context: Context, callback: SunmiPrinterCallback) {
        SunmiStandIn.bound.remove(callback)
    }
}

/**
 * Read-back for a run: everything is static and thread-safe.
 */
object SunmiStandIn {

    sealed class Printed {
        data class Text(val text: String, val alignment: Int, val fontSize: Float) : Printed()
        class Bitmap(val bitmap: android.graphics.Bitmap, val alignment: Int) : Printed()
        data class QrCode(val data: String, val moduleSize: Int, val alignment: Int) : Printed()
        data class LineWrap(val lines: Int) : Printed()
        object Cut : Printed()
    }

    internal val bound = CopyOnWriteArrayList<SunmiPrinterCallback>()
    private val printed = ArrayList<Printed>()

    @JvmStatic
    fun printed(): List<Printed> = synchronized(printed) { ArrayList(printed) }

    /** What was printed split after each cut; a last list without a cut is still in the printer. */
    @JvmStatic
    fun tickets(): List<List<Printed>> {
        val tickets = ArrayList<List<Printed>>()
        var ticket = ArrayList<Printed>()
        for (item in printed()) {
            ticket.add(item)
            if (item === Printed.Cut) {
                tickets.add(ticket)
                ticket = ArrayList()
            }
        }
        if (ticket.isNotEmpty()) tickets.add(ticket)
        return tickets
    }

    @JvmStatic
    @JvmOverloads
    fun text(items: List<Printed> = printed()): String =
        items.filterIsInstance<Printed.Text>().joinToString("") { it.text }

    /** Forgets what was printed; alignment and size go back to the start. */
    @JvmStatic
    fun clear() {
        synchronized(printed) {
            printed.clear()
            service.reset()
        }
    }

    /** The printer service goes away: every bound callback hears onDisconnected on the main looper. */
    @JvmStatic
    fun disconnect() {
        val callbacks = bound.toList()
        bound.clear()
        Handler(Looper.getMainLooper()).post { callbacks.forEach { it.onDisconnected() } }
    }

    internal val service = StandInService()

    internal class StandInService : SunmiPrinterService {
        private var alignment = SunmiPrinterService.ALIGN_LEFT
        private var fontSize = SunmiPrinterService.DEFAULT_FONT_SIZE

        fun reset() {
            alignment = SunmiPrinterService.ALIGN_LEFT
            fontSize = SunmiPrinterService.DEFAULT_FONT_SIZE
        }

        override fun setAlignment(alignment: Int) = synchronized(printed) { this.alignment = alignment }

        override fun setFontSize(size: Float) = synchronized(printed) { fontSize = size }

        override fun printText(text: String) = record { Printed.Text(text, alignment, fontSize) }

        override fun printBitmap(bitmap: Bitmap) = record { Printed.Bitmap(bitmap, alignment) }

        override fun printQRCode(data: String, moduleSize: Int) = record { Printed.QrCode(data, moduleSize, alignment) }

        override fun lineWrap(lines: Int) = record { Printed.LineWrap(lines) }

        override fun cutPaper() = record { Printed.Cut }

        private fun record(item: () -> Printed) {
            synchronized(printed) { printed.add(item()) }
        }
    }
}
