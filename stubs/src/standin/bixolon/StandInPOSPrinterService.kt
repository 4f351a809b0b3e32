// Stand-in for the Bixolon JavaPOS device service: the POSPrinter service that jpos.POSPrinter
// connects to for the logical names SRP-352plusIII and SPP-R200plusIII, its factory, and the JCL
// registry populator that registers them (named in jpos/res/jpos.properties on the class path).
package standin.bixolon

import jpos.JposConst
import jpos.JposException
import jpos.POSPrinterConst
import jpos.config.JposEntry
import jpos.config.simple.AbstractRegPopulator
import jpos.config.simple.SimpleEntry
import jpos.events.ErrorEvent
import jpos.events.StatusUpdateEvent
import jpos.loader.JposServiceInstance
import jpos.loader.JposServiceInstanceFactory
import jpos.services.EventCallbacks
import jpos.services.POSPrinterService115
import java.lang.reflect.Proxy
import java.net.URL
import java.util.Enumeration

/**
 * Receipt station only, synchronous output. Members not written here answer JPOS_E_ILLEGAL, as a
 * device without the capability would.
 */
class StandInPOSPrinterService(val logicalName: String, private val lineWidth: Int) :
        POSPrinterService115 by unsupported(), JposServiceInstance {

    @Volatile private var callbacks: EventCallbacks? = null
    @Volatile private var claimed = false
    @Volatile private var enabled = false
    @Volatile private var powerNotify = JposConst.JPOS_PN_DISABLED

    private val device get() = BixolonStandIn.device(logicalName)

    override fun open(name: String, cb: EventCallbacks) {
        callbacks = cb
        BixolonStandIn.openServices.add(this)
    }

    override fun close() {
        checkOpen()
        enabled = false
        claimed = false
        callbacks = null
        BixolonStandIn.openServices.remove(this)
    }

    override fun deleteInstance() {
        if (callbacks != null) close()
    }

    override fun claim(timeout: Int) {
        checkOpen()
        // The timeout is ignored here: a device claimed by another open control fails at once with
        // JPOS_E_CLAIMED. A UnifiedPOS claim instead waits up to timeout milliseconds and then
        // fails with JPOS_E_TIMEOUT.
        if (BixolonStandIn.openServices.any { it !== this && it.logicalName == logicalName && it.claimed })
            throw JposException(JposConst.JPOS_E_CLAIMED, "$logicalName is claimed by another control")
        when (device.powerState) {
            JposConst.JPOS_PS_OFF, JposConst.JPOS_PS_OFF_OFFLINE ->
                throw JposException(JposConst.JPOS_E_NOHARDWARE, "$logicalName is switched off")
        }
        claimed = true
    }

    override fun release() {
        checkOpen()
        if (!claimed) throw JposException(JposConst.JPOS_E_NOTCLAIMED, "$logicalName is not claimed")
        enabled = false
        claimed = false
    }

    override fun getClaimed(): Boolean = claimed

    override fun getDeviceEnabled(): Boolean = enabled

    override fun setDeviceEnabled(enable: Boolean) {
        checkOpen()
        if (!claimed) throw JposException(JposConst.JPOS_E_NOTCLAIMED, "$logicalName is not claimed")
        enabled = enable
    }

    override fun getState(): Int = if (callbacks == null) JposConst.JPOS_S_CLOSED else JposConst.JPOS_S_IDLE

    override fun getDeviceServiceVersion(): Int = 1015000

    override fun getDeviceServiceDescription(): String = "Stand-in POSPrinter service"

    override fun getPhysicalDeviceName(): String = logicalName

    override fun getPhysicalDeviceDescription(): String = "Stand-in for a Bixolon $logicalName"

    override fun getCapPowerReporting(): Int = JposConst.JPOS_PR_ADVANCED

    override fun getPowerNotify(): Int = powerNotify

    override fun setPowerNotify(notify: Int) {
        checkOpen()
        if (enabled) throw JposException(JposConst.JPOS_E_ILLEGAL, "PowerNotify is set while disabled")
        powerNotify = notify
    }

    override fun getRecLineWidth(): Int = lineWidth

    override fun getRecLinesToPaperCut(): Int = 4

    /**
     * The data is stored as sent, escape sequences included, rather than printed; BixolonStandIn
     * strips the sequences only when the text is read back.
     */
    override fun printNormal(station: Int, data: String) {
        checkReady(station)
        BixolonStandIn.record(BixolonStandIn.Printed.Text(logicalName, station, data))
    }

    override fun printBarCode(station: Int, data: String, symbology: Int, height: Int, width: Int, alignment: Int, textPosition: Int) {
        checkReady(station)
        if (data.isEmpty()) throw JposException(JposConst.JPOS_E_ILLEGAL, "no bar code data")
        BixolonStandIn.record(BixolonStandIn.Printed.Barcode(logicalName, station, data, symbology, height, width, alignment, textPosition))
    }

    override fun printMemoryBitmap(station: Int, data: ByteArray, type: Int, width: Int, alignment: Int) {
        checkReady(station)
        if (width > lineWidth)
            throw JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_TOOBIG, "$width dots is wider than $lineWidth")
        BixolonStandIn.record(BixolonStandIn.Printed.Bitmap(logicalName, station, data.copyOf(), type, width, alignment))
    }

    override fun cutPaper(percentage: Int) {
        checkReady(POSPrinterConst.PTR_S_RECEIPT)
        BixolonStandIn.record(BixolonStandIn.Printed.Cut(logicalName, percentage))
    }

    internal fun fireStatus(status: Int): Boolean {
        val cb = callbacks
        if (cb == null || !enabled) return false
        if (status in JposConst.JPOS_SUE_POWER_ONLINE..JposConst.JPOS_SUE_POWER_OFF_OFFLINE && powerNotify != JposConst.JPOS_PN_ENABLED) return false
        cb.fireStatusUpdateEvent(StatusUpdateEvent(cb.eventSource, status))
        return true
    }

    internal fun fireError(errorCode: Int, errorCodeExtended: Int): Boolean {
        val cb = callbacks
        if (cb == null || !enabled) return false
        cb.fireErrorEvent(ErrorEvent(cb.eventSource, errorCode, errorCodeExtended, JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY))
        return true
    }

    private fun checkOpen() {
        if (callbacks == null) throw JposException(JposConst.JPOS_E_CLOSED, "$logicalName is closed")
    }

    private fun checkReady(station: Int) {
        checkOpen()
        if (!claimed) throw JposException(JposConst.JPOS_E_NOTCLAIMED, "$logicalName is not claimed")
        if (!enabled) throw JposException(JposConst.JPOS_E_DISABLED, "$logicalName is disabled")
        if (station != POSPrinterConst.PTR_S_RECEIPT) throw JposException(JposConst.JPOS_E_ILLEGAL, "receipt station only")
        val device = device
        when (device.powerState) {
            JposConst.JPOS_PS_OFFLINE -> throw JposException(JposConst.JPOS_E_OFFLINE, "$logicalName is off line")
            JposConst.JPOS_PS_OFF, JposConst.JPOS_PS_OFF_OFFLINE -> throw JposException(JposConst.JPOS_E_NOHARDWARE, "$logicalName is switched off")
        }
        if (device.coverOpen) throw JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_COVER_OPEN, "cover open")
        if (device.recEmpty) throw JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_REC_EMPTY, "receipt paper empty")
    }
}

private fun unsupported(): POSPrinterService115 =
    Proxy.newProxyInstance(POSPrinterService115::class.java.classLoader, arrayOf(POSPrinterService115::class.java)) { _, method, _ ->
        throw JposException(JposConst.JPOS_E_ILLEGAL, "${method.name} is not supported by the stand-in")
    } as POSPrinterService115

/** Named by each registry entry's serviceInstanceFactoryClass. */
class StandInServiceFactory : JposServiceInstanceFactory {
    override fun createInstance(logicalName: String, entry: JposEntry): JposServiceInstance =
        StandInPOSPrinterService(logicalName, (entry.getPropertyValue(LINE_WIDTH_PROP) as String).toInt())
}

private const val LINE_WIDTH_PROP = "recLineWidth"

/** The JCL registry: one POSPrinter entry per model in BixolonStandIn.MODELS. */
class StandInRegPopulator : AbstractRegPopulator(StandInRegPopulator::class.java.name) {

    override fun load() {
        clearAllJposEntries()
        for ((model, lineWidth) in BixolonStandIn.MODELS) {
            val entry = SimpleEntry(model, this)
            entry.addProperty(JposEntry.SI_FACTORY_CLASS_PROP_NAME, StandInServiceFactory::class.java.name)
            entry.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME, StandInPOSPrinterService::class.java.name)
            entry.addProperty(JposEntry.DEVICE_CATEGORY_PROP_NAME, "POSPrinter")
            entry.addProperty(JposEntry.JPOS_VERSION_PROP_NAME, "1.15")
            entry.addProperty(JposEntry.VENDOR_NAME_PROP_NAME, "stand-in")
            entry.addProperty(JposEntry.PRODUCT_NAME_PROP_NAME, model)
            entry.addProperty(LINE_WIDTH_PROP, lineWidth.toString())
            addJposEntry(model, entry)
        }
    }

    /**
     * The file name is ignored and the entries are rebuilt from MODELS, and the save methods below
     * write nothing. The JCL's own populators, by contrast, read and write a registry file.
     */
    override fun load(fileName: String) = load()

    override fun save(entries: Enumeration<*>) {}

    override fun save(entries: Enumeration<*>, fileName: String) {}

    override fun getEntriesURL(): URL? = null

    override fun getClassName(): String = javaClass.name

    override fun getName(): String = "Bixolon stand-in entries"
}
