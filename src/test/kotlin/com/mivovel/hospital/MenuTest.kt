/*
 * Covers the hidden menu opened by a long press on the header, for the services user on ST01:
 * choosing a language, staff commands typed into the logout dialog (Logout, re login, set printer
 * show), the fragment back stack after repeated openings, and changing the printer model. openMenu
 * waits for the login and the two-language list before the long press, so the menu rows exist.
 * command and press click views and then run the main looper. printerServiceRuns fills
 * ActivityManager's running-service list so the app finds PrinterService running.
 */
package com.mivovel.hospital

import android.app.ActivityManager
import android.content.ComponentName
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mivovel.hospital.dialog.DialogQueueSuccess
import com.mivovel.hospital.dialog.LanguageFragmentHome
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.printer.bixolon.PrinterService
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.bixolon.BixolonStandIn

/**
 * The hidden menu behind a long press on the header (services user: first screen is the service
 * list).
 */
@RunWith(RobolectricTestRunner::class)
class MenuTest {

    /** Logs in and long-presses the header; the language list has arrived from the server. */
    private fun openMenu(): MainActivity {
        // loginAs also waits for the language file, so the relabelled texts checked later are
        // already in place.
        val main = Kiosk.loginAs("services", "ST01")
        // Two languages are needed because the language test reads row 1 as English.
        Kiosk.waitFor("the hospital's language list") { GlobalVar.dataHospital.lang.size == 2 }
        main.findViewById<View>(R.id.header).performLongClick()
        Kiosk.waitFor("the menu") { Kiosk.fragment(main) is LanguageFragmentHome }
        return main
    }

    /** Types a staff command into DialogFragmentLogout (opened from the menu's logout row). */
    private fun command(main: MainActivity, text: String) {
        // The logout row opens the command dialog, and etCommand only exists once that dialog's
        // view is attached, hence the wait.
        main.findViewById<View>(R.id.logout).performClick()
        Kiosk.waitFor("the command dialog") { main.findViewById<EditText>(R.id.etCommand) != null }
        main.findViewById<EditText>(R.id.etCommand).setText(text)
        main.findViewById<View>(R.id.submitLogout).performClick()
    }

    /**
     * Android lists the app's own running services (isServiceRunning reads them); Robolectric
     * lists none unless told. The printer service runs since the login (Kiosk.next ran it).
     */
    private fun printerServiceRuns() {
        val app = RuntimeEnvironment.getApplication()
        // Replaces Robolectric's empty list with a single entry for PrinterService.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(
                ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, PrinterService::class.java) }))
    }

    private fun press(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        // later(0) runs the tasks already due without moving the clock.
        Kiosk.later(0)
    }

    @Test
    fun choosingEnglishClosesTheMenuAndRelabelsTheServiceList() {
        val main = openMenu()
        val english = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerLanguageHome)
        Kiosk.waitFor("the rows") { english.findViewHolderForAdapterPosition(1) != null }
        assertEquals("English", english.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.txtLang).text.toString())
        Kiosk.tapRow(main, R.id.recyclerLanguageHome, 1, R.id.txtLang)
        Kiosk.waitFor("the service list again") { Kiosk.fragment(main) is StationServiceFragment }
        // Choosing English sets langCode to en, shows the header again and relabels the service
        // list's prompt.
        assertEquals("en", GlobalVar.langCode)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.header).visibility)
        assertEquals("Please select a service", main.findViewById<TextView>(R.id.tvTxtPleaseSelectQueue).text.toString())
    }

    @Test
    fun logoutCommandOpensTheLoginScreen() {
        val main = openMenu()
        command(main, "Logout")
        // Logout finishes MainActivity, empties the token and starts ActivityLogin, which
        // Kiosk.next then builds.
        assertTrue(main.isFinishing)
        assertEquals("", GlobalVar.userToken)
        assertTrue(Kiosk.next(main) is ActivityLogin)
    }

    @Test
    fun reLoginCommandLogsInAgainAndReturnsToTheFirstScreen() {
        val main = openMenu()
        val before = Kiosk.fragment(main)
        val token = GlobalVar.userToken
        command(main, "re login")
        // The server's answer arrives asynchronously, so the test waits for the success toast and
        // then expects a new token.
        Kiosk.waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "re login success" }
        assertNotEquals(token, GlobalVar.userToken)
        // backLogout closes the command dialog and back closes the menu. The first screen must
        // then be a new StationServiceFragment, not the one shown before.
        press(main, R.id.backLogout)
        press(main, R.id.back)
        Kiosk.waitFor("the first screen") { Kiosk.fragment(main) is StationServiceFragment && Kiosk.fragment(main) !== before }
        assertFalse(GlobalVar.isReLogin)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.header).visibility)
    }

    /**
     * Counts the listeners in FragmentManager's private mBackStackChangeListeners field by
     * reflection, so it depends on that field name in AndroidX.
     */
    private fun backStackListeners(main: MainActivity) = (FragmentManager::class.java
            .getDeclaredField("mBackStackChangeListeners").apply { isAccessible = true }
            .get(main.supportFragmentManager) as List<*>).size

    @Test
    fun theServiceListComesBackWholeAfterTheMenu() {
        val main = openMenu()
        press(main, R.id.back)
        val listeners = backStackListeners(main)
        // Two more open-and-close rounds must leave the listener count unchanged.
        repeat(2) {
            main.findViewById<View>(R.id.header).performLongClick()
            Kiosk.later(0)
            press(main, R.id.back)
        }
        assertEquals(listeners, backStackListeners(main))
        Kiosk.tapRow(main, R.id.rvStation, 1, R.id.layoutService)
        Kiosk.waitFor("the success box") { ShadowDialog.getShownDialogs().any { it is DialogQueueSuccess } }
        // One tap must give exactly one success box.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is DialogQueueSuccess })
        // Moves the clock 1.1 s so the success box's delayed work runs before the back press.
        Kiosk.later(1100)
        main.onBackPressed()
        Kiosk.later(0)
        assertTrue("back on the first screen keeps it", Kiosk.fragment(main) is StationServiceFragment)
    }

    @Test
    fun choosingThePrinterModelReopensThePrinter() {
        val main = openMenu()
        printerServiceRuns()
        assertEquals(listOf("SRP-352plusIII"), BixolonStandIn.openDevices())
        // The printer row stays hidden until the set printer show command.
        assertEquals(View.GONE, main.findViewById<View>(R.id.printer).visibility)
        command(main, "set printer show")
        press(main, R.id.backLogout)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.printer).visibility)
        press(main, R.id.printer)
        // The back view is looked up inside fl_logout because the menu has its own back view with
        // the same id.
        main.findViewById<View>(R.id.fl_logout).findViewById<View>(R.id.back).performClick()
        Kiosk.later(0)
        // Confirming the model that is already open must start no service.
        assertNull("the same model is not reopened", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService())
        press(main, R.id.printer)
        main.findViewById<View>(R.id.radioR200).performClick()
        main.findViewById<View>(R.id.fl_logout).findViewById<View>(R.id.back).performClick()
        Kiosk.later(0)
        // Choosing R200 starts the printer service, which runServices creates so that it opens the
        // new model.
        Kiosk.runServices()
        assertEquals(listOf("SPP-R200plusIII"), BixolonStandIn.openDevices())
    }
}
