/*
 * Drives the input user's form in Robolectric: it logs in as input on ST02, types into the
 * EditText rows of recyclerInputData, presses confirm and checks which screen follows. The ticket
 * test follows the typed HN and phone through the station list to the ticket read back from
 * BixolonStandIn, then waits for the form to come back. The other two tests check that a row
 * rebound to another position writes under its new field, and that an empty required field keeps
 * the form open with a warning dialog.
 */
package com.mivovel.hospital

import android.text.InputType
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.adapter.InputDataAdapter
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.input.InputFragment
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.bixolon.BixolonStandIn

/**
 * The input user's form: HN and phone required, citizen id optional (input_require:hn_number/
 * tel_number,input:id).
 */
@RunWith(RobolectricTestRunner::class)
class InputTest {

    /**
     * Fills rows 0 to texts.size - 1 in order, so the texts must follow the adapter's row order
     * (HN, then phone). It first waits for the last row it needs, because
     * findViewHolderForAdapterPosition gives null for a row that is not laid out yet and the !!
     * would throw.
     */
    private fun type(main: MainActivity, vararg texts: String) {
        val rows = main.findViewById<RecyclerView>(R.id.recyclerInputData)
        Kiosk.waitFor("the fields") { rows.findViewHolderForAdapterPosition(texts.size - 1) != null }
        texts.forEachIndexed { i, text ->
            rows.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<EditText>(R.id.edtHint).setText(text)
        }
        main.findViewById<android.view.View>(R.id.textConfirm).performClick()
        // The condition is true at once, so this only idles the main looper one time, letting the
        // work posted by the confirm click run before the caller looks at the fragment.
        Kiosk.waitFor("the next screen") { true }
    }

    @Test
    fun theTypedDetailsReachTheTicket() {
        // Cleared first so that tickets()[0] below is the ticket this test printed.
        BixolonStandIn.clear()
        val main = Kiosk.loginAs("input", "ST02")
        assertTrue(Kiosk.fragment(main) is InputFragment)
        val rows = main.findViewById<RecyclerView>(R.id.recyclerInputData)
        // Three rows: HN and phone, both required, then the optional citizen id.
        assertEquals(3, rows.adapter!!.itemCount)
        rows.scrollToPosition(2)
        Kiosk.waitFor("the citizen id field") { rows.findViewHolderForAdapterPosition(2) != null }
        val citizenId = rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<EditText>(R.id.edtHint)
        // The mask keeps only the class bits, so a text field with extra flags still counts as
        // TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT, citizenId.inputType and InputType.TYPE_MASK_CLASS)
        // Back to the top so that rows 0 and 1 are laid out for type().
        rows.scrollToPosition(0)
        type(main, "HN4455", "0899998888")
        assertTrue(Kiosk.fragment(main) is StationServiceFragment)
        // Row 5 must be the service whose name the ticket check below expects, Medicine pick-up.
        Kiosk.tapRow(main, R.id.rvStation, 5, R.id.layoutService)
        Kiosk.waitFor("the ticket") { BixolonStandIn.tickets().isNotEmpty() }
        val ticket = BixolonStandIn.text(BixolonStandIn.tickets()[0])
        assertTrue(ticket, ticket.contains("HN4455") && ticket.contains("0899998888") && ticket.contains("Medicine pick-up"))
        // Moves the main looper's clock 1.1 s ahead so the delayed return to the form runs.
        Kiosk.later(1100)
        assertTrue("back to the form for the next patient", Kiosk.fragment(main) is InputFragment)
    }

    @Test
    fun aRowBoundToAnotherFieldKeepsWhatIsTypedUnderThatField() {
        val main = Kiosk.loginAs("input", "ST02")
        val rows = main.findViewById<RecyclerView>(R.id.recyclerInputData)
        Kiosk.waitFor("the fields") { rows.findViewHolderForAdapterPosition(1) != null }
        val adapter = rows.adapter as InputDataAdapter
        val row = rows.findViewHolderForAdapterPosition(0) as InputDataAdapter.ItemHolder
        // Binds the holder of row 0 to position 1, as recycling would. Typing then has to land
        // only under data[1].ref, the field the row now shows.
        adapter.onBindViewHolder(row, 1)
        row.edtHint.setText("0811112222")
        assertEquals(listOf(adapter.data[1].ref), adapter.listData.map { it.ref })
    }

    @Test
    fun aMissingRequiredFieldIsRefused() {
        val main = Kiosk.loginAs("input", "ST02")
        // Only the HN is typed, so the phone stays empty and type() waits for row 0 alone.
        type(main, "HN4455")
        assertTrue(Kiosk.fragment(main) is InputFragment)
        assertTrue(main.supportFragmentManager.fragments.any { it is DialogFragmentWarningInputData })
    }
}
