package com.mivovel.hospital

import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bixolon.BixolonStandIn

/**
 * From the service list to a printed ticket (services user: station 101, services A and B in room
 * 201, print_amount 2).
 */
@RunWith(RobolectricTestRunner::class)
class TicketTest {

    @Before
    fun emptyPrinter() = BixolonStandIn.clear()

    private fun take(main: MainActivity, position: Int): String {
        val before = BixolonStandIn.tickets().size
        Kiosk.tapRow(main, R.id.rvStation, position, R.id.layoutService)
        Kiosk.waitFor("two copies") { BixolonStandIn.tickets().size == before + 2 }
        Kiosk.later(1100)
        val copies = BixolonStandIn.tickets().takeLast(2).map { BixolonStandIn.text(it) }
        assertEquals(copies[0], copies[1])
        return copies[0]
    }

    private fun number(ticket: String) = Regex("\\b([A-Z])(\\d{3})\\b").find(ticket)!!
    private fun waiting(ticket: String) =
        Regex(GlobalVar.dataLanguage.print.queue_before_you + " (\\d+)").find(ticket)!!.groupValues[1].toInt()

    @Test
    fun tappingAServicePrintsTicketsWithConsecutiveNumbers() {
        val main = Kiosk.loginAs("services", "ST01")
        val first = take(main, 1)
        assertTrue(first, first.contains("Outpatient Department") && first.contains("General check-up"))
        assertTrue(first, first.contains("Room 1 ") && first.contains("(Internal Medicine)"))
        val second = take(main, 1)
        assertEquals("A", number(second).groupValues[1])
        assertEquals(number(first).groupValues[2].toInt() + 1, number(second).groupValues[2].toInt())
        assertEquals(waiting(first) + 1, waiting(second))
        assertEquals("B", number(take(main, 2)).groupValues[1])
    }
}
