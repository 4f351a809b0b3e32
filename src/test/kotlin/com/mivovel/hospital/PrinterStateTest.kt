/*
 * Checks how the printer's state shows on the kiosk: the header's printer icon and the toasts
 * raised by status reports sent through BixolonStandIn.reportStatus. Before each test, the sticky
 * EventBus events and BixolonStandIn are cleared, so each login starts from a printer with no
 * earlier report. The first test checks the state right after login. The second plays a sequence
 * of reports, watches the toasts and the icon follow them, and then checks that a pause and resume
 * does not show the last report again.
 */
package com.mivovel.hospital

import android.widget.ImageView
import androidx.test.platform.app.InstrumentationRegistry
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.printer.ConnectivityReceiver
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import jpos.JposConst
import jpos.POSPrinterConst
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.bixolon.BixolonStandIn

/**
 * The Bixolon printer's state as the kiosk shows it: the header's printer icon and the toasts.
 */
@RunWith(RobolectricTestRunner::class)
class PrinterStateTest {

    /** EventBus outlives a test: drop the printer states an earlier test left sticky. */
    @Before
    fun freshPrinter() {
        EventBus.getDefault().removeAllStickyEvents()
        BixolonStandIn.clear()
    }

    /**
     * createdFromResId gives the drawable resource the icon was loaded from, so it can be compared
     * with R.drawable ids.
     */
    private fun printerIcon(main: MainActivity): Int =
        shadowOf(main.findViewById<ImageView>(R.id.ivPrinter).drawable).createdFromResId

    @Test
    fun afterStartTheHeaderShowsThePrinterConnected() {
        val main = Kiosk.loginAs("services", "ST01")
        // Login opens exactly one device, the one named by GlobalVar.printerName.
        assertEquals(listOf(GlobalVar.printerName), BixolonStandIn.openDevices())
        assertTrue(GlobalVar.isConnectPrinter)
        assertEquals(R.drawable.img_printer_connect, printerIcon(main))
        // A single child shows that the header's content was added only once.
        assertEquals("one header content", 1, main.findViewById<HeaderLayout>(R.id.header).childCount)
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any { it.broadcastReceiver is ConnectivityReceiver })
    }

    @Test
    fun printerReportsBecomeToasts() {
        val main = Kiosk.loginAs("services", "ST01")
        val toasts = listOf(
                POSPrinterConst.PTR_SUE_REC_EMPTY to "กระดาษเครื่องพิมพ์หมด!",
                POSPrinterConst.PTR_SUE_REC_NEAREMPTY to "กระดาษเครื่องพิมพ์ใกล้หมด",
                JposConst.JPOS_SUE_POWER_OFFLINE to "เครื่องพิมพ์ไม่พร้อมทำงาน",
                JposConst.JPOS_SUE_POWER_ONLINE to "เครื่องพิมพ์พร้อมทำงาน",
                JposConst.JPOS_SUE_POWER_OFF to "Printer : OFF",
                JposConst.JPOS_SUE_POWER_ONLINE to "Printer : ON")
        // Each report must reach exactly one listener (reportStatus returns 1).
        // JPOS_SUE_POWER_ONLINE appears twice with different expected toasts, so the text it gives
        // depends on the report before it.
        for ((status, toast) in toasts) {
            assertEquals(1, BixolonStandIn.reportStatus(status))
            Kiosk.waitFor(toast) { ShadowToast.getTextOfLatestToast() == toast }
            if (status == JposConst.JPOS_SUE_POWER_OFF) {
                // The icon changes only on POWER_OFF. The ONLINE report that follows turns it back
                // to connected, as checked after the loop.
                assertEquals(R.drawable.img_printer_notconnect, printerIcon(main))
            }
        }
        assertEquals(R.drawable.img_printer_connect, printerIcon(main))
        val shown = ShadowToast.shownToastCount()
        // Pausing and resuming must not show a toast again for the sticky last report.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        Kiosk.later(0)
        assertEquals("no toast again for an old report", shown, ShadowToast.shownToastCount())
    }
}
