package com.mivovel.hospital

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.HospitalServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the kiosk as Android would: the stand-in server runs on this machine and the launcher
 * activity named in the manifest is created.
 */
object Kiosk {

    fun launch(): Activity {
        HospitalServer.ensureStarted()
        onAndroidsMainThread()
        val context = RuntimeEnvironment.getApplication()
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, launcher).setup().visible().get()
    }

    /**
     * On a device Retrofit hands its answers to the main thread; it tells a device by the VM's name.
     */
    private fun onAndroidsMainThread() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, Kiosk::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive on other threads.
     */
    fun waitFor(what: String, seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    fun logIn(login: Activity, user: String, password: String, station: String) {
        login.findViewById<EditText>(R.id.etUsername).setText(user)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<EditText>(R.id.etPincode).setText(station)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    /**
     * The activity the app started last, created and shown.
     */
    fun next(from: Activity): Activity {
        val intent: Intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get()
        runServices()
        return activity
    }

    /**
     * Logs in from the launcher and returns the MainActivity it opens, with the printer service
     * running and the hospital's language file in.
     */
    fun loginAs(user: String, station: String): MainActivity {
        val login = launch()
        logIn(login, user, "1234", station)
        waitFor("MainActivity") { shadowOf(login).peekNextStartedActivity() != null }
        val main = next(login) as MainActivity
        waitFor("the language file") { GlobalVar.dataLanguage.version != "" }
        return main
    }

    /**
     * Creates the services that the app started, as Android would.
     */
    fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Taps a view of a row of a list on the screen.
     */
    fun tapRow(activity: Activity, list: Int, position: Int, view: Int) {
        val recycler = activity.findViewById<RecyclerView>(list)
        recycler.scrollToPosition(position)
        waitFor("row $position") { recycler.findViewHolderForAdapterPosition(position) != null }
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(view).performClick()
    }

    /**
     * The message box shown last (the loading box aside).
     */
    fun alert(): AlertDialog? = ShadowDialog.getShownDialogs().filter { it is AlertDialog && it !is ProgressDialog }
        .lastOrNull() as AlertDialog?

    fun fragment(activity: AppCompatActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.frameContent)

    /**
     * Lets time pass on the main thread, for the app's delayed work.
     */
    fun later(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screens/$name.png")
        out.parentFile.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
