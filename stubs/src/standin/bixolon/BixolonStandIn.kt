// Stand-in for the Bixolon receipt printers (SRP-352plusIII, SPP-R200plusIII) behind JavaPOS: keeps
// what the app sent so a run can read the tickets back, and lets a run report printer states.
package standin.bixolon

import jpos.JposConst
import jpos.POSPrinterConst
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Everything is static and thread-safe. Devices start ready: power on, paper in, cover shut.
 */
object BixolonStandIn {

    /** The registered logical names and their receipt line width in dots (80 mm and 58 mm paper). */
    @JvmField
    val MODELS: Map<String, Int> = linkedMapOf("SRP-352plusIII" to 576, "SPP-R200plusIII" to 384)

    sealed class Printed {
        abstract val logicalName: String

        data class Text(override val logicalName: String, val station: Int, val data: String) : Printed() {
            /** data without its JavaPOS escape sequences (ESC|N, ESC|cA, ESC|bC, ESC|2vC, ESC|4lF ...) */
            val plain: String get() = data.replace(ESCAPE_SEQUENCE, "")
        }

        /** data is the image file as sent (type PTR_BMT_BMP, _JPEG or _GIF). */
        class Bitmap(override val logicalName: String, val station: Int, val data: ByteArray,
                     val type: Int, val width: Int, val alignment: Int) : Printed()

        data class Barcode(override val logicalName: String, val station: Int, val data: String, val symbology: Int,
                           val height: Int, val width: Int, val alignment: Int, val textPosition: Int) : Printed()

        data class Cut(override val logicalName: String, val percentage: Int) : Printed()
    }

    private val ESCAPE_SEQUENCE = Regex("\u001B\\|!?[0-9]*[a-z]*[A-Z]")
    private val printed = ArrayList<Printed>()
    private val devices = ConcurrentHashMap<String, Device>()
    internal val openServices = CopyOnWriteArrayList<StandInPOSPrinterService>()

    @JvmStatic
    fun printed(): List<Printed> = synchronized(printed) { ArrayList(printed) }

    /** What was printed split after each cut; a last list without a cut is still in the printer. */
    @JvmStatic
    fun tickets(): List<List<Printed>> {
        val tickets = ArrayList<List<Printed>>()
        var ticket = ArrayList<Printed>()
        for (item in printed()) {
            ticket.add(item)
            if (item is Printed.Cut) {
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
        items.filterIsInstance<Printed.Text>().joinToString("") { it.plain }

    /** Forgets what was printed and makes every device ready again. */
    @JvmStatic
    fun clear() {
        synchronized(printed) { printed.clear() }
        devices.clear()
    }

    /** Logical names opened by a JavaPOS control right now. */
    @JvmStatic
    fun openDevices(): List<String> = openServices.map { it.logicalName }

    /**
     * The printers report a StatusUpdateEvent status (JposConst.JPOS_SUE_POWER_*, POSPrinterConst.PTR_SUE_*):
     * the device state changes (an empty or offline printer refuses to print) and each enabled
     * control gets the event (power ones only with PowerNotify enabled). Returns the events delivered.
     */
    @JvmStatic
    fun reportStatus(status: Int): Int = MODELS.keys.sumOf { reportStatus(it, status) }

    @JvmStatic
    fun reportStatus(logicalName: String, status: Int): Int {
        device(logicalName).apply(status)
        return openServices.filter { it.logicalName == logicalName }.count { it.fireStatus(status) }
    }

    /** Fires an output ErrorEvent to each enabled control. Returns the events delivered. */
    @JvmStatic
    @JvmOverloads
    fun reportError(errorCode: Int, errorCodeExtended: Int = 0): Int =
        openServices.count { it.fireError(errorCode, errorCodeExtended) }

    internal fun record(item: Printed) {
        synchronized(printed) { printed.add(item) }
    }

    internal fun device(logicalName: String): Device = devices.getOrPut(logicalName) { Device() }

    internal class Device {
        @Volatile var powerState = JposConst.JPOS_PS_ONLINE
        @Volatile var recEmpty = false
        @Volatile var coverOpen = false

        fun apply(status: Int) {
            when (status) {
                JposConst.JPOS_SUE_POWER_ONLINE, JposConst.JPOS_SUE_POWER_OFF,
                JposConst.JPOS_SUE_POWER_OFFLINE, JposConst.JPOS_SUE_POWER_OFF_OFFLINE -> powerState = status
                POSPrinterConst.PTR_SUE_REC_EMPTY -> recEmpty = true
                POSPrinterConst.PTR_SUE_REC_NEAREMPTY, POSPrinterConst.PTR_SUE_REC_PAPEROK -> recEmpty = false
                POSPrinterConst.PTR_SUE_COVER_OPEN, POSPrinterConst.PTR_SUE_REC_COVER_OPEN -> coverOpen = true
                POSPrinterConst.PTR_SUE_COVER_OK, POSPrinterConst.PTR_SUE_REC_COVER_OK -> coverOpen = false
            }
        }
    }
}
