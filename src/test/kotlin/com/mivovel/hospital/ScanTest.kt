package com.mivovel.hospital

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.dialog.DialogSuccess
import com.mivovel.hospital.selfservice.DetailSuccessFragment
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.scan.ScanFragment
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bixolon.BixolonStandIn

/**
 * Scanning at the kiosk from login to the result (jobs 7 and 8). The scanner types into the scan
 * field and the screen handles the text a second after the last change, so each scan waits in
 * real time. Users: checkin (ST03), checkinprint (ST02), submit (station 101, room 202: service C
 * only), submitmulti (station 101, room 201: services A and B).
 */
@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @Before
    fun emptyPrinter() = BixolonStandIn.clear()

    private fun dialogs(main: MainActivity) = main.supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

    /** Does what the patient does and returns the one dialog that it opens. */
    private fun answer(main: MainActivity, action: () -> Unit): DialogFragment {
        val before = dialogs(main).toSet()
        action()
        Kiosk.waitFor("a dialog") { (dialogs(main) - before).isNotEmpty() }
        return (dialogs(main) - before).single()
    }

    private fun scan(main: MainActivity, text: String) =
        answer(main) { main.findViewById<EditText>(R.id.editQueueScan).setText(text) }

    private fun text(dialog: DialogFragment, id: Int) = dialog.requireView().findViewById<TextView>(id).text.toString()

    private fun assertWarning(dialog: DialogFragment, message: String) {
        assertTrue(dialog is DialogFragmentWarningInputData)
        assertTrue(text(dialog, R.id.textWarning), text(dialog, R.id.textWarning).contains(message))
    }

    /** A queue taken at the services kiosk (station 101), its number read from the printed ticket. */
    private fun takeQueue(): String {
        val main = Kiosk.loginAs("services", "ST01")
        val before = BixolonStandIn.tickets().size
        Kiosk.tapRow(main, R.id.rvStation, 1, R.id.layoutService)
        Kiosk.waitFor("the ticket") { BixolonStandIn.tickets().size >= before + 2 }
        return Regex("\\b[A-Z]\\d{3}\\b").find(BixolonStandIn.text(BixolonStandIn.tickets().last()))!!.value
    }

    /** The scan of a queue taken earlier succeeds, and the server has it as checked in. */
    private fun checksIn(user: String, station: String) {
        val number = takeQueue()
        val main = Kiosk.loginAs(user, station)
        assertTrue(Kiosk.fragment(main) is ScanFragment)
        assertTrue(scan(main, number) is DialogSuccess)
        assertWarning(scan(Kiosk.loginAs(user, station), number), "Queue already checked in: $number")
    }

    @Test
    fun checkinScanChecksInAQueueTakenEarlier() = checksIn("checkin", "ST03")

    @Test
    fun checkinPrintScanChecksInAQueueTakenEarlier() = checksIn("checkinprint", "ST02")

    @Test
    fun unknownCodeShowsTheServersMessage() =
        assertWarning(scan(Kiosk.loginAs("checkin", "ST03"), "NO-SUCH-QUEUE"), "Queue not found: NO-SUCH-QUEUE")

    /** The detail sheet of a new queue, and the one ticket (print_amount 1) printed for it. */
    private fun assertSheetAndTicket(sheet: DialogFragment, room: String, code: String): Pair<Int, Int> {
        assertTrue(sheet is DetailSuccessFragment)
        assertEquals("Outpatient Department", text(sheet, R.id.textStationName))
        assertEquals(room, text(sheet, R.id.textRoomName))
        val number = text(sheet, R.id.textQueueNumberDetail)
        assertTrue(number, number.matches(Regex("$code\\d{3}")))
        Kiosk.waitFor("the ticket") { BixolonStandIn.tickets().size == 1 }
        val ticket = BixolonStandIn.text(BixolonStandIn.tickets().single())
        assertTrue(ticket, ticket.contains(number) && ticket.contains(room))
        return number.substring(1).toInt() to text(sheet, R.id.textWaiting).toInt()
    }

    @Test
    fun submitScanGivesTheDetailSheetAndATicket() {
        val main = Kiosk.loginAs("submit", "ST01")
        assertTrue(Kiosk.fragment(main) is ScanFragment)
        val url = scan(main, "https://www.queq.me/QueqQRPortal?id=REF123")
        val (number, waiting) = assertSheetAndTicket(url, "Room 2 (Surgery)", "C")
        url.requireView().findViewById<TextView>(R.id.textBack).performClick()
        BixolonStandIn.clear()
        // the next patient scans a citizen id: the next number, one more queue waiting before it
        val id = scan(main, "1100700000002")
        assertEquals(number + 1 to waiting + 1, assertSheetAndTicket(id, "Room 2 (Surgery)", "C"))
    }

    @Test
    fun submitScanWithSeveralServicesOpensTheServiceListAndATapChecksIn() {
        val main = Kiosk.loginAs("submitmulti", "ST01")
        main.findViewById<EditText>(R.id.editQueueScan).setText("1100700000001")
        Kiosk.waitFor("the service list") { Kiosk.fragment(main) is StationServiceFragment }
        val sheet = answer(main) { Kiosk.tapRow(main, R.id.rvStation, 1, R.id.layoutService) }
        assertEquals(2, main.findViewById<RecyclerView>(R.id.rvStation).adapter!!.itemCount)
        assertSheetAndTicket(sheet, "Room 1 (Internal Medicine)", "B")
    }
}
