/*
 * Launches the app through Kiosk.launch and expects the first activity to be ActivityLogin, with
 * its username, password and PIN fields visible. It then checks that Kiosk.screenshot under the
 * name start gives a non-empty result. Robolectric runs it with native graphics on a 360 by 640 dp
 * xhdpi screen.
 */
package com.mivovel.hospital

import android.view.View
import android.widget.EditText
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the app starts from its manifest and its launcher shows the login
 * form, drawn to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartTest {

    @Test
    fun showsTheLoginForm() {
        val activity = Kiosk.launch()
        assertTrue(activity is ActivityLogin)
        for (field in listOf(R.id.etUsername, R.id.etPassword, R.id.etPincode)) {
            assertEquals(View.VISIBLE, activity.findViewById<EditText>(field).visibility)
        }
        assertTrue(Kiosk.screenshot(activity, "start").length() > 0)
    }
}
