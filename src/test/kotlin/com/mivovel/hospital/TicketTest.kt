/*
 * Runs a kiosk logged in as the services user through the Kiosk helpers, then reads what reached a
 * printer back from the BixolonStandIn and SunmiStandIn recorders. take taps a service row, waits
 * for both copies and returns their shared text. number and waiting pick that text apart so one
 * ticket can be compared with the next. Other tests call MainActivity.printQueue directly under
 * parameters set in GlobalVar, or change the Hawk-cached list, the user token or the API address
 * to reach the app's error paths.
 */
package com.mivovel.hospital

import android.app.AlertDialog
import android.widget.TextView
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.Printer
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.CheckParameter
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.sunmi.peripheral.printer.SunmiStandIn
import org.robolectric.RobolectricTestRunner
import standin.bixolon.BixolonStandIn

/**
 * From the service list to a printed ticket (services user: station 101, services A and B in room
 * 201, print_amount 2).
 */
@RunWith(RobolectricTestRunner::class)
class TicketTest {

    /**
     * Both recorders are static and keep everything until cleared, so without this a test would
     * also count earlier tests' tickets.
     */
    @Before
    fun emptyPrinters() {
        BixolonStandIn.clear()
        SunmiStandIn.clear()
    }

    /**
     * Relies on print_amount 2: it waits for exactly two more tickets, each a list ending in a
     * cut, then calls Kiosk.later(1100). It fails unless the last two tickets have the same plain
     * text, which it returns.
     */
    private fun take(main: MainActivity, position: Int): String {
        val before = BixolonStandIn.tickets().size
        Kiosk.tapRow(main, R.id.rvStation, position, R.id.layoutService)
        Kiosk.waitFor("two copies") { BixolonStandIn.tickets().size == before + 2 }
        Kiosk.later(1100)
        val copies = BixolonStandIn.tickets().takeLast(2).map { BixolonStandIn.text(it) }
        assertEquals(copies[0], copies[1])
        return copies[0]
    }

    /**
     * Matches the first lone capital followed by exactly three digits: in A012, group 1 is A and
     * group 2 is 012, while A0123 does not match at all. A ticket with no such number fails at the
     * !!.
     */
    private fun number(ticket: String) = Regex("\\b([A-Z])(\\d{3})\\b").find(ticket)!!
    /**
     * Reads the number printed after the localized queue_before_you label and one space, so the
     * label followed by " 4" gives 4.
     */
    private fun waiting(ticket: String) =
        Regex(GlobalVar.dataLanguage.print.queue_before_you + " (\\d+)").find(ticket)!!.groupValues[1].toInt()

    @Test
    fun tappingAServicePrintsTicketsWithConsecutiveNumbers() {
        val main = Kiosk.loginAs("services", "ST01")
        val first = take(main, 1)
        assertTrue(first, first.contains("Outpatient Department") && first.contains("General check-up"))
        assertTrue(first, first.contains("Room 1 ") && first.contains("(Internal Medicine)"))
        // Position 1 is expected to be service A and position 2 service B. A second A ticket must
        // be numbered one higher, such as A007 after A006, with one more person waiting.
        val second = take(main, 1)
        assertEquals("A", number(second).groupValues[1])
        assertEquals(number(first).groupValues[2].toInt() + 1, number(second).groupValues[2].toInt())
        assertEquals(waiting(first) + 1, waiting(second))
        assertEquals("B", number(take(main, 2)).groupValues[1])
    }

    @Test
    fun withSunmiSelectedTheTicketGoesToTheSunmiPrinter() {
        val main = Kiosk.loginAs("services", "ST01")
        // This is set after login. With SunmiK1 the only entry flagged true, both copies are
        // expected on the Sunmi recorder and none on Bixolon.
        GlobalVar.dataPrinter = arrayListOf(Printer("Bixolon", false), Printer("SunmiK1", true))
        val before = SunmiStandIn.tickets().size
        Kiosk.tapRow(main, R.id.rvStation, 2, R.id.layoutService)
        Kiosk.waitFor("the Sunmi ticket") { SunmiStandIn.tickets().size == before + 2 }
        val ticket = SunmiStandIn.text(SunmiStandIn.tickets().last())
        assertTrue(ticket, ticket.contains("Outpatient Department") && Regex("\\bB\\d{3}\\b").containsMatchIn(ticket))
        assertTrue(BixolonStandIn.tickets().isEmpty())
    }

    @Test
    fun parametersAddOrDropLinesOfTheTicket() {
        val main = Kiosk.loginAs("services", "ST01")
        // The queue is built by hand so every printed field is known. The test expects Lab on its
        // own line before Blood::Urine, and Room 5 and (Floor 2) kept while (East) is dropped. It
        // also expects the date in the Thai Buddhist era, where 2026 plus 543 gives 2569, with the
        // seconds cut from 09:35:12.
        val queue = M_SubmitQueue("A123", "HN77", "", "", "2026-12-17", "09:35:12", "Lab::Blood::Urine", 204,
            "Room 5 (Floor 2) (East)", "REF", 4, "", "0812345678", "")
        // The test expects three tickets, with bottom_text on the first copy only and a barcode
        // ending in id= followed by the queue's REF field.
        GlobalVar.parameters = CheckParameter().separateParameters("print_amount:3,bottom_text:Thank you", 0)
        MainActivity.printQueue(main, queue)
        val tickets = BixolonStandIn.tickets()
        assertEquals(3, tickets.size)
        val full = BixolonStandIn.text(tickets[0])
        for (line in listOf("Lab\n", "Blood::Urine", "A123", "Room 5 ", "(Floor 2)", "HN77", "0812345678", "17 ธ.ค. 2569   09:35", "Thank you"))
            assertTrue("$line in $full", full.contains(line))
        assertTrue(tickets[0].any { it is BixolonStandIn.Printed.Barcode && it.data.endsWith("id=REF") })
        assertTrue(!full.contains("East") && !BixolonStandIn.text(tickets[1]).contains("Thank you"))

        BixolonStandIn.clear()
        GlobalVar.parameters = CheckParameter().separateParameters(
            "print_amount:1,receipt_show_department:false,receipt_wait_queue:false,receipt_show_room:hide,receipt_show_qrcode:false", 0)
        MainActivity.printQueue(main, queue)
        val short = BixolonStandIn.text()
        assertTrue(short, short.contains("A123") && !short.contains("Lab") && !short.contains("Room 5")
            && !short.contains(GlobalVar.dataLanguage.print.queue_before_you))
        assertTrue(BixolonStandIn.printed().none { it is BixolonStandIn.Printed.Barcode })
    }

    @Test
    fun serverErrorsOnTheServiceList() {
        val main = Kiosk.loginAs("services", "ST01")
        // a cached list that still names a service the server has since dropped
        val cached = Hawk.get<P_StationList2>("P_StationList2")
        // A copy of the first cached service with queue_type_id 99 is put first in the list.
        // Tapping row 1 is expected to send it, get an alert naming that id, and print nothing.
        val gone = cached.station_list[0].queue_self_list[0].copy(queue_type_id = 99, name = "Closed clinic")
        cached.station_list[0].queue_self_list.add(0, gone)
        Hawk.put("P_StationList2", cached)
        main.replaceStationServiceFragment(false, "", "")
        Kiosk.waitFor("the new list") { (Kiosk.fragment(main) as? StationServiceFragment)?.view != null }
        Kiosk.tapRow(main, R.id.rvStation, 1, R.id.layoutService)
        Kiosk.waitFor("the server's message") { Kiosk.alert() != null }
        assertTrue(shadowOf(Kiosk.alert()).message.toString().contains("queue_type_id 99"))
        assertTrue(BixolonStandIn.tickets().isEmpty())

        GlobalVar.userToken = "expired"
        main.replaceStationServiceFragment(false, "", "")
        Kiosk.waitFor("the new list") { (Kiosk.fragment(main) as? StationServiceFragment)?.view != null }
        // The alert showing now is kept, so the wait below ends only on a different dialog object:
        // the token error, whose positive button is expected to open ActivityLogin.
        val serverMessage = Kiosk.alert()
        Kiosk.tapRow(main, R.id.rvStation, 2, R.id.layoutService)
        Kiosk.waitFor("the token error") { Kiosk.alert() !== serverMessage }
        Kiosk.alert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Kiosk.waitFor("the login screen") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(ActivityLogin::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnreachableServerShowsTheInternetWarning() {
        val main = Kiosk.loginAs("services", "ST01")
        val profile = GlobalVar.profile
        profile.zone_links_api = "https://offline.hospital.example/Hospital20_V2/"
        GlobalVar.profile = profile
        main.replaceStationServiceFragment(false, "", "")
        Kiosk.waitFor("the new list") { (Kiosk.fragment(main) as? StationServiceFragment)?.view != null }
        Kiosk.tapRow(main, R.id.rvStation, 1, R.id.layoutService)
        // A ProgressDialog may be the latest dialog while the request runs, so the wait skips it
        // and ends on the dialog holding warning_internet.
        Kiosk.waitFor("the warning") { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog() !is android.app.ProgressDialog }
        val warning = ShadowDialog.getLatestDialog()
        assertEquals(main.string.main.warning_internet, warning.findViewById<TextView>(R.id.tv_err_msg).text.toString())
    }
}
