/*
 * Checks the login screen and what a login sets up. It covers the first fragment each user gets,
 * the refusals for an empty or wrong password, how URLRequest.endpointSelfService is built from
 * the profile, the relabelling when the language file is newer, and how CheckParameter parses
 * parameter strings. Each login goes through Kiosk, which launches the manifest's launcher
 * activity against HospitalServer and builds the MainActivity it starts. GlobalVar keeps the
 * profile and language between steps, so an assertion on it reads whatever the latest login left
 * there.
 */
package com.mivovel.hospital

import android.app.AlertDialog
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.URLRequest
import com.mivovel.hospital.selfservice.BaseActivity
import com.mivovel.hospital.selfservice.CheckParameter
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.input.InputFragment
import com.mivovel.hospital.selfservice.scan.ScanFragment
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Returns the fragment in frameContent as soon as MainActivity is built. Unlike Kiosk.loginAs,
     * it does not wait for the language file.
     */
    private fun firstScreen(user: String, station: String): Any? {
        val login = Kiosk.launch()
        Kiosk.logIn(login, user, "1234", station)
        Kiosk.waitFor("MainActivity") { shadowOf(login).peekNextStartedActivity() != null }
        val main = Kiosk.next(login) as AppCompatActivity
        assertTrue(main is MainActivity)
        return main.supportFragmentManager.findFragmentById(R.id.frameContent)
    }

    @Test
    fun loggingInOpensTheUsersFirstScreen() {
        assertTrue(firstScreen("services", "ST01") is StationServiceFragment)
        // Checked right after the services login, before later logins overwrite GlobalVar.profile.
        assertEquals("services", GlobalVar.profile.user_login)
        assertNotNull("station list cached", com.orhanobut.hawk.Hawk.get("P_StationList2"))
        assertTrue(firstScreen("input", "ST02") is InputFragment)
        assertTrue(firstScreen("checkin", "ST03") is ScanFragment)
    }

    @Test
    fun refusedLogins() {
        val login = Kiosk.launch() as BaseActivity
        // An empty password is refused on the screen itself: the alert carries
        // warning_all_information and only the password field gets an error, while the username
        // keeps none.
        Kiosk.logIn(login, "services", "", "ST01")
        val empty = Kiosk.alert()
        assertEquals(login.string.login.warning_all_information, shadowOf(empty!!).message.toString())
        assertNull(login.findViewById<EditText>(R.id.etUsername).error)
        assertEquals(login.string.login.required, login.findViewById<EditText>(R.id.etPassword).error.toString())
        // The alert is closed so that the server's refusal can be told apart from it below.
        empty!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        Kiosk.logIn(login, "services", "wrong", "ST01")
        // The refusal comes back asynchronously, so this waits until the last alert is a different
        // object (!==) from the first one.
        Kiosk.waitFor("the server's refusal") { Kiosk.alert() !== empty }
        val refused = Kiosk.alert()
        assertEquals(login.string.login.warning_information_correct, shadowOf(refused).message.toString())
        // A refused login must start no activity.
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun theSelfServiceBaseFollowsTheLoginAnswer() {
        Kiosk.loginAs("services", "ST01")
        val profile = GlobalVar.profile
        // When the server sets zone_links_api, the endpoint is that base followed by SelfService/.
        assertEquals(profile.zone_links_api + "SelfService/", URLRequest.endpointSelfService)
        profile.zone_links = "https://zone.hospital.example/"
        // With zone_links_api empty and zone_links set, the endpoint becomes zone_links followed
        // by Hospital20_V2/SelfService/. When both are empty, it falls back to the fixed API base.
        profile.zone_links_api = ""
        GlobalVar.profile = profile
        assertEquals("https://zone.hospital.example/Hospital20_V2/SelfService/", URLRequest.endpointSelfService)
        profile.zone_links = ""
        GlobalVar.profile = profile
        assertEquals("https://api.hospital.example/Hospital20_V2/SelfService/", URLRequest.endpointSelfService)
    }

    @Test
    fun theHospitalsNewerLanguageFileRelabelsTheForm() {
        val login = Kiosk.launch() as BaseActivity
        // Language version 2 comes from the hospital, and the login button and required label must
        // show its texts.
        Kiosk.waitFor("the newer language file") { login.string.version == "2" }
        assertEquals("จำเป็นต้องกรอก", login.string.login.required)
        assertEquals(login.string.login.login, login.findViewById<android.widget.Button>(R.id.btnLogin).text.toString())
        assertEquals(2, GlobalVar.dataHospital.lang.size)
    }

    @Test
    fun parametersChooseTheFirstScreenAndTheTicket() {
        // Comma-separated key:value pairs: scan:submit sets scan to submit, and print_amount:3
        // sets receipt_amount to 3.
        val scan = CheckParameter().separateParameters("scan:submit,print_amount:3", 0)
        assertEquals("submit", scan.scan)
        assertEquals(3, scan.receipt_amount)
        // input_require gives required fields and input gives optional ones, in that order, and
        // the unknown xx adds no field. Without print_amount, receipt_amount keeps the 5 passed
        // in.
        val input = CheckParameter().separateParameters("input_require:hn_number/tel_number,input:id/xx", 5)
        assertEquals(listOf("ref_number_hn", "phone_num", "citizen_id"), input.inputData.map { it.ref })
        assertEquals(listOf(true, true, false), input.inputData.map { it.is_require })
        assertEquals(5, input.receipt_amount)
        // With queq_logo:hide and 0 passed in, receipt_amount comes out as 2.
        assertEquals(2, CheckParameter().separateParameters("queq_logo:hide", 0).receipt_amount)
        // Rooms are split on / and then on =, and 202==Floor 3 still yields Floor 3.
        val rooms = CheckParameter().separateParameters("receipt_comment_room:201=Floor 2/202==Floor 3", 0)
        assertEquals(listOf(201 to "Floor 2", 202 to "Floor 3"), rooms.mRoomList.map { it.room_id to it.room_name })
    }
}
