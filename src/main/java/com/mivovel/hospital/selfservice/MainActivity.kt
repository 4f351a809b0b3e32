/*
 * Hosts the self-service kiosk screens in one content frame and drives the ticket printer.
 * onCreate picks the first fragment from GlobalVar.parameters.scan and the size of inputData. Each
 * replace method swaps the frame and pushes a back-stack entry, and a back-stack listener then
 * re-shows and restyles the header for the fragment on top. Printer status arrives as EventBus
 * PrinterStatus events only while the activity is resumed, because onResume registers and onPause
 * unregisters the subscriber together with the header and connectivity receivers. printQueue in
 * the companion writes one ticket per print_amount copy through printerInstance, with each
 * optional section gated by a GlobalVar.parameters setting.
 */
package com.mivovel.hospital.selfservice

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.HeaderLayout
import com.mivovel.hospital.dialog.LanguageFragmentHome
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.CuteR
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.ImageFile
import com.mivovel.hospital.hideKeyboard
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue
import com.mivovel.hospital.printer.ConnectivityReceiver
import com.mivovel.hospital.printer.bixolon.BixolonPrinter
import com.mivovel.hospital.printer.bixolon.PrinterEventType
import com.mivovel.hospital.printer.bixolon.PrinterService
import com.mivovel.hospital.printer.bixolon.PrinterStatus
import com.mivovel.hospital.selfservice.input.InputFragment
import com.mivovel.hospital.selfservice.scan.ScanFragment
import com.mivovel.hospital.selfservice.station.StationServiceFragment
import com.mivovel.hospital.stopPrinterService
import es.dmoral.toasty.Toasty
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class MainActivity : BaseActivity(), NavigationFragment {

    /**
     * Created on the first long press, then the same instance is reused by every later call to
     * replaceLanguageFragmentHome.
     */
    private val languageFragmentHome: LanguageFragmentHome by lazy {
        LanguageFragmentHome(this)
    }
    /**
     * Registered in onResume and unregistered in onPause, so the two calls must stay paired:
     * Android throws IllegalArgumentException when a receiver that is not registered is
     * unregistered.
     */
    private val connectivityReceiver = ConnectivityReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        Timber.e("NavigationFragment onCreate: " + GlobalVar.parameters.inputData.size + " / data : " + Gson().toJson(GlobalVar.parameters.inputData))
        // Example: "checkin" opens ScanFragment with isPrintQueue false, while "submit" and
        // "checkin_print" both open it with true. Any other value falls back to inputData: a
        // non-empty list opens InputFragment, and an empty one opens StationServiceFragment
        // without a new queue.
        when (GlobalVar.parameters.scan) {
            "checkin" -> {
                Timber.e("parameters.scan 1: " + GlobalVar.parameters.scan + " -- " + GlobalVar.parameters.inputData)
                replaceScanFragment(false)
            }
            "submit" -> {
                replaceScanFragment(true)
            }
            "checkin_print" -> {
                Timber.e("parameters.scan 2: " + GlobalVar.parameters.scan + " -- " + GlobalVar.parameters.inputData)
                replaceScanFragment(true)
            }
            else -> {
                when {
                    GlobalVar.parameters.inputData.size > 0 -> {
                        Timber.e("parameters.scan 3: " + GlobalVar.parameters.scan + " -- " + GlobalVar.parameters.inputData)
                        replaceInputFragment()
                    }
                    else -> {
                        Timber.e("parameters.scan 4: " + GlobalVar.parameters.scan + " -- " + GlobalVar.parameters.inputData)
                        replaceStationServiceFragment(false, "", "")
                    }
                }
            }
        }
        // A long press on the header hides the keyboard, shows the language screen and hides the
        // header. The header comes back only when the back-stack listener below finds an Input,
        // StationService or Scan fragment on top. Returning true consumes the long click, so no
        // normal click follows it.
        header.setOnLongClickListener {
            hideKeyboard(this)
            replaceLanguageFragmentHome(100)
            header.visibility = View.GONE
            true
        }
        // Runs after every back-stack change. A fragment of any other type, such as
        // LanguageFragmentHome, matches no branch, so the header keeps its current visibility.
        supportFragmentManager.addOnBackStackChangedListener {
            try {
                // When the frame is empty, for example after its last entry is popped, the !!
                // throws and the catch below only logs the exception.
                when (supportFragmentManager.findFragmentById(R.id.frameContent)!!) {
                    is InputFragment -> {
                        header.visibility = View.VISIBLE
                        header.setBackground(this, true)
                    }
                    is StationServiceFragment -> {
                        header.visibility = View.VISIBLE
                        header.setBackground(this, false)
                    }
                    is ScanFragment -> {
                        header.visibility = View.VISIBLE
                        header.setBackground(this, true)
                    }
                }
            } catch (e: Exception) {
                Timber.e("supportFragmentManager exception : ${e.message}")
            }
        }
    }

    /**
     * Android creates a service only once and hands each later startService to the running
     * instance's onStartCommand, which is what the second request relies on.
     */
    fun startPrinter() {
        startServiceBixolon()
        // The service runs already, so startServiceBixolon did not start it: start it again so that
        // it opens the chosen model on the new printerInstance.
        startService(Intent(this, PrinterService::class.java))
    }

    /**
     * Being sticky, this also receives the last PrinterStatus posted before registering, once: it
     * is taken off at delivery. ThreadMode.MAIN lets it show toasts and touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun observablePrinter(status: PrinterStatus) {
        // Without this removal, every re-registration in onResume would replay the same stale
        // status and repeat its toast.
        EventBus.getDefault().removeStickyEvent(status)

        Timber.e("observablePrinter: $status / ${GlobalVar.isConnectPrinter}")
        Timber.e("EventBus receive: base --* $status")
        when (status) {
            is PrinterStatus.PrinterConnected -> {
                Timber.e("PrinterStatus connect : $status / ${GlobalVar.isConnectPrinter}")
                // setStatusHeaderPrinter has an empty body in this class, so the visible update
                // comes from checkConnectionPrinter below.
                setStatusHeaderPrinter(GlobalVar.isConnectPrinter)
            }
            is PrinterStatus.PrinterEvent -> {
                Timber.d("PrinterStatus: $status")
                showPrinterMessage(status.eventType)
            }
            is PrinterStatus.Error -> {
                // Errors are only logged and show no toast.
                Timber.e("PrinterStatus: error code ${status.error}")
            }
            else -> {
                Timber.d("PrinterStatus: Unknown")
            }
        }
        // Runs for every status, Error and unknown included, and reads the global flag rather than
        // the event itself.
        val headerLayout = findViewById<HeaderLayout>(R.id.header)
        headerLayout.checkConnectionPrinter(GlobalVar.isConnectPrinter)
    }

    /**
     * Maps six event types to long toasts styled as warning, success or error. Any other event
     * type shows nothing.
     */
    private fun showPrinterMessage(eventType: PrinterEventType) {
        Timber.e("showPrinterMessage : $eventType")
        when (eventType) {
            PrinterEventType.PRINTER_OFF_LINE -> {
                Toasty.warning(this, "เครื่องพิมพ์ไม่พร้อมทำงาน", Toast.LENGTH_LONG, true).show()
            }
            PrinterEventType.PRINTER_ON_LINE -> {
                Toasty.success(this, "เครื่องพิมพ์พร้อมทำงาน", Toast.LENGTH_LONG, true).show()
            }
            PrinterEventType.RECEIPT_PAPER_NEAR_EMPTY -> {
                Toasty.warning(this, "กระดาษเครื่องพิมพ์ใกล้หมด", Toast.LENGTH_LONG, true).show()
            }
            PrinterEventType.RECEIPT_PAPER_EMPTY -> {
                Toasty.error(this, "กระดาษเครื่องพิมพ์หมด!", Toast.LENGTH_LONG, true).show()
            }
            PrinterEventType.POWER_OFF -> {
                Toasty.error(this, "Printer : OFF", Toast.LENGTH_LONG, true).show()
            }
            PrinterEventType.POWER_ON -> {
                Toasty.success(this, "Printer : ON", Toast.LENGTH_LONG, true).show()
            }
            else -> {
            }
        }
    }

    override fun setStatusHeaderPrinter(printerConnected: Boolean) {
    }

    /**
     * commitAllowingStateLoss lets the swap run even after onSaveInstanceState, at the cost that
     * the transaction can be lost if the activity is recreated. The tag lets findFragmentByTag
     * find this fragment.
     */
    override fun replaceScanFragment(isPrintQueue: Boolean) {
        val fragment = ScanFragment.newInstance(isPrintQueue)
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameContent, fragment, "ScanFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    /**
     * Passes this activity in, so the fragment can call back into these navigation methods. Both
     * calls in this class pass empty refNumber and qrUrl.
     */
    override fun replaceStationServiceFragment(isSubmitNewQueue: Boolean, refNumber: String, qrUrl: String) {
        val fragment = StationServiceFragment.newInstance(this, isSubmitNewQueue, refNumber, qrUrl)
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameContent, fragment, "StationServiceFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }


    /**
     * Unlike the other replacements, this one adds no tag, so the fragment can only be found by
     * its container id.
     */
    override fun replaceInputFragment() {
        Timber.e("replaceInputFragment: 1")
        val fragment = InputFragment.newInstance(this)
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameContent, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }


    override fun replaceDetailQueueSuccessFragment(data: ResponseCheckInNewQueue) {

    }

    /**
     * The back-stack name lets popBackStack target this entry by name. Replacing with the one
     * cached instance re-adds the same fragment object each time.
     */
    override fun replaceLanguageFragmentHome(requestCode: Int) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameContent, languageFragmentHome, "LanguageFragmentHome")
                .addToBackStack("languageFragmentHome")
                .commitAllowingStateLoss()
    }

    /**
     * Acts only while isReLogin is set. Clearing the flag first means a repeated call does
     * nothing. The method pops the caller's entry and then makes the same inputData choice as
     * onCreate's fallback, without looking at scan. If fragmentManager is null, the pop is skipped
     * but the replacement still happens.
     */
    override fun checkDataInput(fragment: Fragment) {
        Timber.e("checkDataInput 1: " + GlobalVar.isReLogin + " / " + GlobalVar.parameters.inputData.size)
        if (GlobalVar.isReLogin) {
            GlobalVar.isReLogin = false
            fragment.fragmentManager?.popBackStack()
            if (GlobalVar.parameters.inputData.size > 0) {
                replaceInputFragment()
            } else {
                replaceStationServiceFragment(false, "", "")
            }
        }
    }

    /**
     * Every replace adds a back-stack entry, including the first screen from onCreate. Back on the
     * first screen keeps it, and only an empty back stack reaches the default handling.
     */
    override fun onBackPressed() {
        // Example: with 3 entries, one is popped, leaving 2. With 1 entry, nothing happens. With 0
        // entries, the default handling finishes the activity.
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        }
    }

    /**
     * Commands are matched exactly, and any other string is ignored. "Logout" deletes the stored
     * user auth file, resets the server mode, clears the globals and then switches to the login
     * screen, finishing this one.
     */
    fun logoutDialogFragment(command: String) {
        Timber.d("logoutDialogFragment input: $command")
        when (command) {
            "Logout" -> {
                AutoLogin().clearAuthFileUser()
                GlobalVar.serverMode = Constant.SERVER_PRODUCTION
                GlobalVar.clearALL()
                Timber.e("PREF_USER_TOKEN cleared : ${GlobalVar.userToken.isNullOrEmpty()}")
                nextActivityAndFinish(Intent(this, ActivityLogin::class.java), Constant.REQUEST_CODE_DEFAULT)
            }
            "re login" -> {
                reLogin()
            }
        }
    }

    /**
     * The isRegistered guard is needed because registering the same subscriber twice makes
     * EventBus throw. Registering also delivers any pending sticky PrinterStatus straight away.
     */
    override fun onResume() {
        super.onResume()
        reQuestConfigHospital()
        Timber.e("NavigationFragment onResume")
        startServiceBixolon()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        Timber.e("EventBus base: register")
        header.registerBroadcastReceiver(this)

        // Listens for the platform connectivity-change broadcast while the activity is in the
        // foreground.
        registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

    }

    /**
     * Undoes onResume. The unguarded unregister relies on onResume having registered first. While
     * paused, the printer service is stopped and the printer connection is closed.
     */
    override fun onPause() {
        super.onPause()
        Timber.e("NavigationFragment onPause")
        EventBus.getDefault().unregister(this)
        stopPrinterService(this)
        printerInstance?.printerClose()
        header.unRegisterBroadcastReceiver(this)
        unregisterReceiver(connectivityReceiver)
    }

    /**
     * Wraps the base context so view inflation passes through ViewPump's interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * With immersive sticky, bars that a swipe reveals hide again on their own without clearing
     * these flags.
     */
    private fun hideSystemUI() {
        val decorView: View = window.decorView
        // Hide the status bar.
        val uiOptions = (View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY //*** Immersive mode!!
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decorView.systemUiVisibility = uiOptions
    }

    companion object {

        /**
         * A null submitQueue prints nothing, and a print_amount of zero or less runs no copies.
         * Example: print_amount 2 gives printNumber 0 and 1. Only copy 0 counts as first, so the
         * bottom section appears on the first ticket only.
         */
        fun printQueue(context: Context, submitQueue: M_SubmitQueue?) {
            if (submitQueue != null) {
                Timber.d("PrintAmount : ${GlobalVar.parameters.print_amount} ")
                Timber.e("printQueue : ${Gson().toJson(submitQueue)}")
                val print_amount = GlobalVar.parameters.print_amount
                for (printNumber in 0 until print_amount) {
                    // True only for the first copy.
                    val isFirst = printNumber <= 0
                    Timber.d("printNumber : $printNumber")
                    val bitmap_logo = BitmapFactory.decodeResource(context.resources, R.drawable.logo_queq)
                    // Built from queue_number at 250 by 50, but printed only when print_barcode is
                    // set.
                    val bitmap_barcode = CuteR.ProductNormalBarcode(submitQueue.queue_number, 250, 50)
                    val bitmap_qr = CuteR.ProductNormal("https://www.queq.me/QueqQRPortal?id=" + submitQueue.qr_url, false, Color.BLACK)
                    val readFileCreate = ImageFile(context)

                    // Every call goes through printerInstance?., so each print step is skipped
                    // when no printer instance exists.
                    printerInstance?.printImage(readFileCreate.LogoPrinterBitmap(), 335, 2, 10, 0, 1)
                    printerInstance?.printText("", 2, 1, 1)

                    if (GlobalVar.parameters.receipt_show_department) {
                        // Example: "Clinic::Room A" prints "Clinic" and "Room A" as two lines,
                        // each after two blank lines. Splitting happens at the first "::", so
                        // "A::B::C" prints "A" and "B::C". A name without "::" prints as one line.
                        if (submitQueue.station_name.contains("::")) {
                            val lineFeed1 = submitQueue.station_name.substringBefore("::")
                            val lineFeed2 = submitQueue.station_name.substringAfter("::")
                            Timber.e("lineFeed: $lineFeed1 / $lineFeed2 ----*${submitQueue.station_name}")

                            printerInstance?.printText("\n\n" + lineFeed1, 2, 2, 2)
                            printerInstance?.printText("\n\n" + lineFeed2, 2, 2, 2)
                        } else {
                            printerInstance?.printText("\n" + submitQueue.station_name, 2, 2, 3)
                        }
                    }

                    // The queue number is trimmed and printed with the largest size arguments on
                    // the ticket.
                    printerInstance?.printText("\n\n\n" + submitQueue.queue_number.trim() + "\n", 2, 2, 5)

                    if (GlobalVar.parameters.print_barcode) {
                        printerInstance?.printImage(bitmap_barcode, 500, 2, 10, 0, 1)
                    }

                    if (GlobalVar.parameters.receipt_wait_queue) {
                        // The sentence is built from language strings around the queue_waiting
                        // count.
                        val txtQueueBeforeYou = "${GlobalVar.dataLanguage.print.queue_before_you} ${submitQueue.queue_waiting} ${GlobalVar.dataLanguage.print.queue}"
                        printerInstance?.printText("\n$txtQueueBeforeYou\n", 2, 0, 0)
                    }

                    if (GlobalVar.parameters.receipt_show_room == "show") {
                        printerInstance?.printText("\n", 2, 1, 0)
                        // Example: "Room 5 (Floor 2)" splits into "Room 5 " and "Floor 2)", and
                        // the second line prints as "(Floor 2)". Any text after a second "(" is
                        // dropped.
                        val split = submitQueue.room_name.split("(")
                        printerInstance?.printText(split[0], 2, 2, 2)
                        if (split.size > 1) {
                            printerInstance?.printText("\n(" + split[1].trim(), 2, 2, 2)
                        }
                    }

                    // Show Detail Room
                    if (GlobalVar.parameters.receipt_comment_room != "") {
                        // Searches mRoomList for the ticket's room_id and prints that entry's
                        // room_name with its HTML removed. The search stops at a placeholder entry
                        // whose id is 0 and whose name is the text "null". receipt_comment_room
                        // only turns the search on; its own text is not printed.
                        for (i in 0 until GlobalVar.parameters.mRoomList.size) {
                            Timber.d("getRoom_id 0: size ${GlobalVar.parameters.mRoomList.size}")
                            if (GlobalVar.parameters.mRoomList[i].room_id == 0 && GlobalVar.parameters.mRoomList[i].room_name == "null") {
                                Timber.d("getRoom_id 1: null")
                                break
                            } else {
                                Timber.d("getRoom_id 2: ${submitQueue.room_id}")
                                if (GlobalVar.parameters.mRoomList[i].room_id == submitQueue.room_id) {
                                    Timber.d("getRoom_id 3: ${submitQueue.room_id}")
                                    printerInstance?.printText("\n\n", 2, 0, 1)
                                    printerInstance?.printText(Html.fromHtml(GlobalVar.parameters.mRoomList[i].room_name).toString(), 2, 0, 1)
                                    break
                                }
                            }
                        }
                    } else {
                        Timber.d("getRoom_id 4 : null")
                    }
                    // Any exception while building the phone line is logged, and the rest of the
                    // ticket still prints.
                    try {
                        val phoneNumber = GlobalVar.dataLanguage.print.phone + " ${submitQueue.phone_num}"
                        if (submitQueue.phone_num.isNotEmpty()) {
                            printerInstance?.printText("\n", 2, 1, 2)
                            printerInstance?.printText(phoneNumber, 2, 2, 2)
                        }
                    } catch (e: Exception) {
                        Timber.e("Exception Printer : ${e.message}")
                    }

                    // The HN, VN and ID lines each print only when their value is non-empty, with
                    // the label taken from the current language.
                    val hn = "${GlobalVar.dataLanguage.print.hn} ${submitQueue.ref_number_hn}"
                    if (submitQueue.ref_number_hn.isNotEmpty()) {
                        printerInstance?.printText("\n", 2, 1, 2)
                        printerInstance?.printText(hn, 2, 2, 2)
                    }

                    val vn = "${GlobalVar.dataLanguage.print.vn} ${submitQueue.ref_number_vn}"
                    if (submitQueue.ref_number_vn.isNotEmpty()) {
                        printerInstance?.printText("\n", 2, 1, 2)
                        printerInstance?.printText(vn, 2, 2, 2)
                    }

                    val id = "${GlobalVar.dataLanguage.print.id} ${submitQueue.citizen_id}"
                    if (submitQueue.citizen_id.isNotEmpty()) {
                        printerInstance?.printText("\n", 2, 1, 2)
                        printerInstance?.printText(id, 2, 2, 2)
                    }

                    if (GlobalVar.parameters.receipt_show_qrcode || GlobalVar.parameters.receipt_comment_line1.isNotEmpty()) {
                        printerInstance?.printText("\n____________________________________________", BixolonPrinter.ALIGNMENT_CENTER, 0, 0)
                        if (GlobalVar.parameters.receipt_comment_line1.isNotEmpty()) {
                            printerInstance?.printText("\n${GlobalVar.parameters.receipt_comment_line1}\n", BixolonPrinter.ALIGNMENT_CENTER, 0, 0)
                            Timber.d("receipt_comment_line1 1: ${GlobalVar.parameters.receipt_comment_line1}")
                        } else {
                            Timber.d("receipt_comment_line1 2: ${GlobalVar.parameters.receipt_comment_line1}")
                        }

                        Timber.e("parameters.receipt_comment_line2 : ${GlobalVar.parameters.receipt_comment_line2} ---* ${GlobalVar.dataLanguage.print.detail_barcode_queue} ---* ${GlobalVar.parameters.receipt_comment_line1}")
                        if (GlobalVar.parameters.receipt_show_qrcode) {
                            val dateTime = System.currentTimeMillis()
                            // The QR content is a fixed portal address followed by qr_url.
                            printerInstance?.printBarcode("https://www.queq.me/QueqQRPortal?id=" + submitQueue.qr_url, BixolonPrinter.BARCODE_TYPE_QRCODE, 5, 5, BixolonPrinter.ALIGNMENT_CENTER, Constant.BARCODE_HRI_NONE)
                            printerInstance?.printText("", 2, 0, 2)

                            if (GlobalVar.parameters.receipt_comment_line2 != "") {
                                printerInstance?.printText(String.format("   %s", GlobalVar.parameters.receipt_comment_line2), 2, 0, 2)
                                Timber.e("receipt_comment_line2 1: ${GlobalVar.parameters.receipt_comment_line2}")
                            } else {
                                printerInstance?.printText(String.format("   %s", GlobalVar.dataLanguage.print.detail_barcode_queue), 2, 0, 0)
                                Timber.e("receipt_comment_line2 1: ${GlobalVar.parameters.receipt_comment_line2}")
                            }
                        }
                    }


                    printerInstance?.printText("\n____________________________________________", BixolonPrinter.ALIGNMENT_CENTER, 0, 0)
                    // Takes the first five characters, for example "09:30:15" becomes "09:30".
                    // queue_time must have at least five characters, or substring throws.
                    val timeFrom = submitQueue.queue_time.substring(0, 5)
                    val DatePrint = String.format("%s   %s", Convert.printDate(submitQueue.queue_date, GlobalVar.langCode), timeFrom)
                    printerInstance?.printText("\n$DatePrint", BixolonPrinter.ALIGNMENT_CENTER, 0, 0)

                    //show user in receipt
                    if (GlobalVar.parameters.print_user) {
                        printerInstance?.printText("\n" + "Self Service (" + "Submit" + ")" + "\n", 2, 0, 0)
                    }
                    //show logo in receipt
                    if (GlobalVar.parameters.queq_logo == "show") {
                        printerInstance?.printImage(bitmap_logo, 150, 2, 10, 0, 1)
                    }
                    //show QR or text in receipt
                    if (GlobalVar.parameters.bottom_img != "" || GlobalVar.parameters.bottom_text != "") {
                        if (isFirst) {
                            Timber.e("mParameters 1 : --${GlobalVar.parameters.bottom_img}")
                            printerInstance?.printText("____________________________________________\n", BixolonPrinter.ALIGNMENT_CENTER, 0, 0)
                            printerInstance?.printBarcode(GlobalVar.parameters.bottom_img, BixolonPrinter.BARCODE_TYPE_QRCODE, 5, 5, BixolonPrinter.ALIGNMENT_CENTER, Constant.BARCODE_HRI_NONE)

                            if (GlobalVar.parameters.bottom_text != "") {
                                printerInstance?.printText("\n" + String.format("   %s", GlobalVar.parameters.bottom_text) + "\n", 1, 0, 0)
                            } else {
                                printerInstance?.printText("\n" + String.format("   %s", "") + "\n", BixolonPrinter.ALIGNMENT_LEFT, 0, 0)
                            }
                        }
                    }

                    // A final feed and cut ends each copy, so every loop pass produces one
                    // separate ticket.
                    printerInstance?.printText("\n", BixolonPrinter.ALIGNMENT_LEFT, 0, 2)
                    printerInstance?.cutPaper()
                    Timber.d("printNumber finish: $printNumber")
                }
            }
        }

    }
}
