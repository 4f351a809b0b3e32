/*
 * Drives a Bixolon receipt printer that prints queue tickets. Creating an instance, or calling
 * setHandelBixolon, replaces the one BixolonPrinter kept in the companion and starts the rConnect
 * loop, which keeps calling findBluetoothPrinters through the instance's own handler.
 * activeConnect makes sure that only the newest loop keeps running. The companion's print routines
 * all send commands to that shared printer. printNormalNew builds the ticket from text, bitmap and
 * QR commands. The narrow, 57 mm and short routines mostly fill an inflated layout, render it into
 * one bitmap and print it, and every copy ends with a feed, a cut and a drawer kick. Layout
 * settings come from mParameters and GlobalVar, so both must be loaded before printing, and while
 * no printer is set the safe calls do nothing.
 */
package com.mivovel.hospital.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.bixolon.printer.BixolonPrinter
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.Convert
import com.mivovel.hospital.helper.CuteR
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.ImageFile
import com.mivovel.hospital.language.language
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_SubmitQueue

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.properties.Delegates

import timber.log.Timber

/**
 * Each instance owns a polling loop and a handler, but the printer it opens lives in the
 * companion, so a new instance or a call to setbixolonPrinterApi changes the device that every
 * other instance and every print routine uses. Both handlers are built with the no-argument
 * Handler(), which takes the constructing thread's Looper, so the class must be created on a
 * thread that has one.
 */
class BixolonPrinterApi(handler: Handler,context:Context) {

    /**
     * Delegates.notNull throws IllegalStateException if read before it is set; the init block sets
     * it before anything else, and setHandelBixolon reads it later when it builds a new printer.
     */
    private var context : Context by Delegates.notNull()

    /**
     * Disconnects the shared printer and replaces it with one bound to the given handler, then
     * schedules rConnect on that handler in place of any loop already running.
     */
    fun setHandelBixolon(handler: Handler) {
        // Turns on the library's own logging before the old printer is closed and the new one is
        // opened.
        BixolonPrinter.printLog(true);
        // Closes the previous printer first so that two BixolonPrinter objects never hold the
        // device at the same time; this is skipped when none exists yet.
        bixolonPrinterApi?.disconnect();
        bixolonPrinterApi = BixolonPrinter(context, handler, Looper.getMainLooper());
        // Once rConnect has run, it reposts itself on handlerFindBluetooth, so the pending run has
        // to be removed there as well as on the new handler.
        handlerFindBluetooth?.removeCallbacks(rConnect);
        handler.removeCallbacks(rConnect);
        // Marks this instance's runnable as the current loop, so any other instance's rConnect
        // returns at its next tick.
        activeConnect = rConnect;
        // postAtTime takes an absolute SystemClock.uptimeMillis value, not a delay from now.
        handler.postAtTime(rConnect, 5000);
    }
    /**
     * pairedPrinters is public and starts empty.
     */
    var pairedPrinters: ArrayList<String> = ArrayList()
    /**
     * Disconnects the shared printer if one exists; the field stays set, so rConnect keeps running
     * and its next findBluetoothPrinters call still goes to the same object.
     */
    fun disconnect(){
        if (bixolonPrinterApi != null) {
            if (bixolonPrinterApi!=null) bixolonPrinterApi!!.disconnect();
        }
    }

    /**
     * Polling loop. It first runs from whichever handler posted it, then reposts itself on
     * handlerFindBluetooth every 1000 ms. After that first run, removing it from the caller's
     * handler no longer stops it. Each cycle is 20 ticks of findBluetoothPrinters followed by one
     * tick that disconnects and resets the counter, about 21 seconds in all. It stops once the
     * shared printer is null, or once a newer loop has been started.
     */
    private val rConnect = object : Runnable {
        override fun run() {
            // Identity check against the companion's activeConnect: when another instance or a
            // later setHandelBixolon call has taken over, this run ends without reposting, so the
            // old loop dies on its own.
            if (activeConnect !== this) return

            if (bixolonPrinterApi != null) {
                // action counts ticks: values 0 to 19 search for printers and increment it, and
                // the tick that sees 20 disconnects and sets it back to 0. For example, ticks 1 to
                // 20 search, tick 21 disconnects, and tick 22 starts a new round.
                if (action < 20) {
                    bixolonPrinterApi!!.findBluetoothPrinters();
                    action++;
                } else {
                    bixolonPrinterApi!!.disconnect();
                    action = 0;
                }
                // Reposting on handlerFindBluetooth, and not on the handler that first posted the
                // runnable, is why removing the runnable from the caller's handler after the first
                // run has no effect.
                handlerFindBluetooth!!.postDelayed(this, 1000);
            } else {
                // Reached only when the shared printer is null; clearing action means a restarted
                // loop begins a full round of 20 searches.
                if (bixolonPrinterApi != null){
                    bixolonPrinterApi!!.disconnect();
                }
                action = 0;
                // The loop ends here because nothing reposts it; a new start needs
                // setHandelBixolon or a new instance.
                handlerFindBluetooth!!.removeCallbacks(this);
            }
        }
    }

    /**
     * It must be declared above the init block, because Kotlin runs initializers in source order
     * and init calls removeCallbacks on it before replacing it.
     */
    private var handlerFindBluetooth: Handler? = Handler();
    private var connectedPrinter = false
    var isConnectedPrinter = false
    /**
     * Tick counter that rConnect shares across its runs, in the range 0 to 20; it is internal, so
     * other code in the module can read or reset it.
     */
    internal var action = 0

    /**
     * Order matters: the context is stored first, because later code reads it; the printer is then
     * opened, the loop's handler replaced, Bluetooth started, and only after that is rConnect
     * marked active and posted.
     */
    init {
        this.context = context
        // The new printer overwrites the companion field without disconnecting a printer that an
        // earlier instance may have opened.
        bixolonPrinterApi = BixolonPrinter(context, handler, Looper.getMainLooper())

        handlerFindBluetooth?.removeCallbacks(rConnect)
        // A fresh handler bound to the constructing thread becomes the one on which rConnect
        // reposts itself.
        handlerFindBluetooth = Handler()
        BluetoothUtil.startBluetooth()
        handler.removeCallbacks(rConnect)
        // A newer instance takes over from the loop of any older instance, which stops at its next
        // tick.
        activeConnect = rConnect
        // The first run goes on the caller's handler; postAtTime reads 10000 as uptime in
        // milliseconds, so the time is absolute and not a delay.
        handler.postAtTime(rConnect, 10000)
        Log.e(TAG, "BixolonPrinterApi() returned: new")
    }

    /**
     * Returns the companion's printer, the same object that getbixolonPrinterApi returns; it is
     * null until an instance has been created or a printer has been set.
     */
    fun getBixolonPrinterApi() : BixolonPrinter? {
        return bixolonPrinterApi
    }

    /**
     * Replaces the shared printer for every instance and print routine without disconnecting the
     * old one and without restarting rConnect.
     */
    fun setBixolonPrinterApi(bixolonPrinterAPI :BixolonPrinter) {
        bixolonPrinterApi = bixolonPrinterAPI
    }

    companion object {
        /**
         * These message ids are Int.MAX_VALUE - 2 = 2147483645 and Int.MAX_VALUE - 3 = 2147483644;
         * other code can read them, but only the companion can change them.
         */
        var MESSAGE_START_WORK = Int.MAX_VALUE - 2
            private set
        var MESSAGE_END_WORK = Int.MAX_VALUE - 3
            private set
        /**
         * The status values 1000, 1100 and 1200 are public to read but can be set only inside the
         * companion; the init block below assigns the same values again.
         */
        var STASUS_LOADING = 1000
            private set
        var STASUS_THEREARENTPAIREDPRINTERS = 1100
            private set
        var STASUS_PRINTERREADY = 1200
            private set

        /**
         * lateinit, so any log call through TAG before the companion init block runs would throw;
         * that block sets it the first time the companion is used.
         */
        private lateinit var TAG : String

        /**
         * Replaced with a fresh M_Parameters in the companion init; the print routines read their
         * flags, texts and room list from here, so callers must assign the loaded settings before
         * printing.
         */
        lateinit var mParameters: M_Parameters

        /**
         * The one printer that every instance and print routine shares. Every print call uses ?.
         * or an explicit null check, so with no printer set, the commands are skipped rather than
         * failing.
         */
        private var bixolonPrinterApi: BixolonPrinter? = null

        /**
         * The rConnect of the instance that last set the printer; any older loop ends at its next
         * tick, so only one loop polls at a time.
         */
        private var activeConnect: Runnable? = null

        /**
         * Pause in milliseconds after the logo bitmap in printNormalNew; Thread.sleep blocks
         * whichever thread runs the print.
         */
        private var PRINTING_SLEEP_TIME: Long = 300

        /**
         * Greatest String length that printText sends as a single command; longer text is wrapped
         * at this width.
         */
        private var LINE_CHARS = 42
        private const val LINE_COLUMN_1 = 4
        private const val LINE_COLUMN_2 = 50
        private const val LINE_COLUMN_3 = 10

        /**
         * Readable from outside, with a value of 2200 that is only assigned inside the companion.
         */
        var PRINTING_TIME = 2200
            private set
        /**
         * These three strings are computed on each read, so dateTimeDD, dateTimeMM and dateTimeY
         * give the date of the print call.
         */
        private val date_MM: String get() = SimpleDateFormat("MM").format(Date())
        private val date_Y: String get() = SimpleDateFormat("yyyy").format(Date())
        private val date_D: String get() = SimpleDateFormat("dd").format(Date())



        /**
         * The companion init assigns the same values the declarations already gave; its real
         * effect is setting TAG and creating the initial mParameters.
         */
        init {
            MESSAGE_START_WORK = Int.MAX_VALUE - 2
            MESSAGE_END_WORK = Int.MAX_VALUE - 3

            STASUS_LOADING = 1000
            STASUS_THEREARENTPAIREDPRINTERS = 1100
            STASUS_PRINTERREADY = 1200

            TAG = "bixolonPrinterApi2"
            // A blank M_Parameters, so reading mParameters never throws before real settings are
            // assigned.
            mParameters = M_Parameters()

            PRINTING_SLEEP_TIME = 300

            LINE_CHARS = 42

            PRINTING_TIME = 2200
        }


        /**
         * Hands the queue entry and context to PrintQueueTask and starts it with execute(); the
         * context may be null here.
         */
        fun printQueue(context : Context?, m_submitQueue: M_SubmitQueue) {
            PrintQueueTask(m_submitQueue,context).execute()
        }
        /**
         * Renders an already filled layout and prints it as one bitmap at its measured width.
         */
        private fun print(mContImage : LinearLayout) {

            setRenderXML(mContImage)

            // Reads the drawing cache that setRenderXML has just built; the cache is turned off
            // only after the Bitmap is made from it.
            val mAllBitmapPrinter = Bitmap.createBitmap(mContImage.drawingCache)
            mContImage.isDrawingCacheEnabled = false

            // Nothing is sent when no printer is set, although the bitmap is still built.
            bixolonPrinterApi?.printBitmap(mAllBitmapPrinter, 1, mContImage.measuredWidth, 45, false)
        }


        /**
         * Prints a ticket as a sequence of printer commands, with no layout inflation, once for
         * each copy in GlobalVar.parameters.print_amount. A null queue entry prints nothing. The
         * copy count and the bottom QR content come from GlobalVar.parameters, and every other
         * setting comes from mParameters.
         */
        fun printNormalNew(context: Context, m_submitQueue: M_SubmitQueue?){
            m_submitQueue?.let {

                Log.d("PrintAmount",mParameters.print_amount.toString())

                // A count of 0 or less runs the loop zero times, so no ticket is printed.
                val mNumber = GlobalVar.parameters.print_amount
                for(i in 0 until mNumber) {

                    // True only for copy 0; the bottom section with its QR and text is printed on
                    // the first copy only.
                    var isFirst = i <= 0

                    Timber.d("printNumber : $i")
                    // Decoded for every copy, but printed only when mParameters.queq_logo is
                    // exactly "show".
                    val bitmap_logo = BitmapFactory.decodeResource(context.resources,R.drawable.queqlogo)
                    // Barcode bitmap of the queue number, 250 by 50, printed only when
                    // print_barcode is set.
                    val bitmap_barcode = CuteR.ProductNormalBarcode(m_submitQueue.queue_number,250,50)
                    val bitmap_qr = CuteR.ProductNormal("https://www.ticket-portal.example/TicketPortal?id=${m_submitQueue.qr_url}", false, Color.BLACK)
                    // Change Logo Hospital
                    val ms =  ImageFile(context)
                    // set font small
                    bixolonPrinterApi?.setSingleByteFont(34)

                    // The time taken by the logo command is logged together with the copy index,
                    // to measure how long it takes.
                    val startTimeLogo = System.currentTimeMillis()

                    // The hospital logo from ImageFile is printed at a width of 335, before all
                    // other content on the ticket.
                    bixolonPrinterApi?.printBitmap(ms.LogoPrinterBitmap(), 1, 335, 40, false)
                    val stopTimeLogo = System.currentTimeMillis() - startTimeLogo
                    Timber.e("startTimeLogo: "+stopTimeLogo + " ($i)")

                    // Pauses 300 ms after the logo before the next command is sent.
                    Thread.sleep(PRINTING_SLEEP_TIME) // 300
                    bixolonPrinterApi?.lineFeed(1, false)
                    // get Department
                    if (mParameters.receipt_show_department) {
                        // A station name such as "OPD::Medicine" prints as two lines, "OPD" and
                        // "Medicine", split at the first "::", so "A::B::C" gives "A" and "B::C".
                        // A name without "::" prints as one line with different printText
                        // arguments.
                        if (m_submitQueue.station_name.contains("::")) {
                            val mDepartment = m_submitQueue.station_name.substringBefore("::")
                            val mDepSub = m_submitQueue.station_name.substringAfter("::")

                            Timber.e("lineFeed: $mDepartment / $mDepSub")

                            bixolonPrinterApi?.lineFeed(1, false)
                            bixolonPrinterApi?.printText(mDepartment, 1, 1, 17, false)

                            bixolonPrinterApi?.lineFeed(2, false)
                            bixolonPrinterApi?.printText(mDepSub, 1, 1, 17, false)

                            bixolonPrinterApi?.lineFeed(1, false)
                        } else {
                            bixolonPrinterApi?.lineFeed(1, false)
                            // The second argument of printText is what the printText helper below
                            // calls alignment, and the third is what it calls attribute; here the
                            // attribute is 0, where the split branch uses 1.
                            bixolonPrinterApi?.printText(m_submitQueue.station_name, 1, 0, 16, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                        }
                    }
                    bixolonPrinterApi?.lineFeed(1, false)
                    // get Queue Number
                    bixolonPrinterApi?.printText(m_submitQueue.queue_number.trim { it <= ' ' }, 1, 0, 51, false)
                    // The queue number printed just above has whitespace and control characters
                    // removed from both ends by trim { it <= ' ' }.
                    bixolonPrinterApi?.lineFeed(1, false)
                    // print barcode
                    if (mParameters.print_barcode) {
                        // Printed at a width of 335, the same as the logo.
                        bixolonPrinterApi?.printBitmap(bitmap_barcode, 1, 335, 40, false)
                    }
                    // Queue before
                    if (mParameters.receipt_wait_queue) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        // The line is built from the language table: the queue_before_you text,
                        // the waiting count, and then the queue text.
                        val mQueueWait = GlobalVar.dataLanguage.print.queue_before_you + " " + m_submitQueue.queue_waiting + " " + GlobalVar.dataLanguage.print.queue

                        bixolonPrinterApi?.printText(mQueueWait, 1, 0, 0, false)

                        bixolonPrinterApi?.lineFeed(1, false)
                    }
                    // Matches only the exact string "show"; any other value, including
                    // "only_assign", prints no room line in this routine.
                    if (mParameters.receipt_show_room == "show") {
                        bixolonPrinterApi?.lineFeed(1, false)
                        // Puts the part in parentheses on its own line: "Room 3 (Floor 2)" prints
                        // as "Room 3" and "(Floor 2)" on the next line.
                        val getRoomName = m_submitQueue.room_name.replace(" (", "\n(")
                        bixolonPrinterApi?.printText(getRoomName, 1, 0, 16, false)

                        bixolonPrinterApi?.lineFeed(1, false)
                    }
                    // set Comment Room
                    if (mParameters.receipt_comment_room != "") {

                        // The loop uses its own i, which hides the copy index inside it. An entry
                        // with room_id 0 and the text "null" as its name ends the search, so rooms
                        // listed after it are never matched.
                        for (i in 0 until mParameters.mRoomList.size) {
                            Timber.d("getRoom_id 0: size ${mParameters.mRoomList.size}")
                            // Both conditions must hold: room_id 0 with any other name is still
                            // compared normally.
                            if (mParameters.mRoomList[i].room_id == 0 && mParameters.mRoomList[i].room_name == "null") {
                                Timber.d("getRoom_id 1: null")
                                break
                            }else{
                                Timber.d("getRoom_id 2: ${m_submitQueue.room_id}")
                                // Only the first entry whose room_id matches the queue's room is
                                // printed, and then the search stops.
                                if (mParameters.mRoomList[i].room_id == m_submitQueue.room_id) {
                                    Timber.d("getRoom_id 3: ${m_submitQueue.room_id}")
                                    bixolonPrinterApi?.lineFeed(1, false)
                                    // room_name may hold HTML; Html.fromHtml turns it into plain
                                    // text, so tags are not printed.
                                    bixolonPrinterApi?.printText(Html.fromHtml(mParameters.mRoomList[i].room_name).toString(), 1, 0, 0, false)
                                    bixolonPrinterApi?.lineFeed(2, false)
                                    break
                                }
                            }
                        }
                    }else{
                        Timber.d("getRoom_id 4 : null")
                    }
                    // If building or printing the phone line throws any Exception, the error is
                    // logged and the rest of the ticket still prints.
                    try {

                        val mPhone = GlobalVar.dataLanguage.print.phone + " " + m_submitQueue.phone_num

                        // An empty phone number skips the line entirely, even though the label has
                        // already been built.
                        if (m_submitQueue.phone_num.isNotEmpty()) {
                            bixolonPrinterApi?.lineFeed(1, false)
                            bixolonPrinterApi?.printText(mPhone, 1, 1, 17, false)

                        }
                    } catch (ne: java.lang.Exception) {
                        Timber.e("Exception Printer : ${ne.message}")
                    }
                    // The HN, VN and ID lines below follow the same rule: the language label plus
                    // the value, printed only when the value is not empty.
                    val mRefByHn = GlobalVar.dataLanguage.print.hn + " " + m_submitQueue.ref_number_hn
                    if (m_submitQueue.ref_number_hn.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(mRefByHn, 1, 1, 17, false)
                    }
                    val mRefByVn = GlobalVar.dataLanguage.print.vn + " " + m_submitQueue.ref_number_vn
                    if (m_submitQueue.ref_number_vn.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(mRefByVn, 1, 1, 17, false)
                    }
                    val mRefById = GlobalVar.dataLanguage.print.id + " " + m_submitQueue.citizen_id
                    if (m_submitQueue.citizen_id.isNotEmpty()) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText(mRefById, 1, 1, 17, false)
                    }
                    bixolonPrinterApi?.lineFeed(1, false)
                    if (mParameters.receipt_show_qrcode || mParameters.receipt_comment_line1.isNotEmpty()) {
                        bixolonPrinterApi?.printText("____________________________________________", 1, 0, 0, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                        // receipt_comment_line1
                        if (mParameters.receipt_comment_line1.isNotEmpty()) {
                            bixolonPrinterApi?.printText(mParameters.receipt_comment_line1, 1, 0, 0, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                            Timber.d("receipt_comment_line1 1: " + mParameters.receipt_comment_line1)
                        } else {
                            Timber.d("receipt_comment_line1 2: " + mParameters.receipt_comment_line1)
                        }
                        if (mParameters.receipt_show_qrcode) {
                            val startTimeQr = System.currentTimeMillis()

                            // The QR holds the same ticket-portal address with the queue's qr_url
                            // as its id, as the bitmap_qr built above.
                            bixolonPrinterApi?.printQrCode("https://www.ticket-portal.example/TicketPortal?id=${m_submitQueue.qr_url}", 1, 50, 5, false)

                            Thread.sleep(2)
                            bixolonPrinterApi?.lineFeed(1, false)

                            val stopTimeQr = System.currentTimeMillis() - startTimeQr
                            Timber.e("startTimeQr : $stopTimeQr ($i)")


                            if (mParameters.receipt_comment_line2 != "") {
                                bixolonPrinterApi?.printText(String.format("   %s", mParameters.receipt_comment_line2), 1, 0, 0, false)
                                Timber.e("receipt_comment_line2 1: " + mParameters.receipt_comment_line2)
                            } else {
                                bixolonPrinterApi?.printText(String.format("   %s", GlobalVar.dataLanguage.print.detail_barcode_queue), 1, 0, 0, false)
                                Timber.e("receipt_comment_line2 1: " + mParameters.receipt_comment_line2)
                            }
                        }
                    }
                    bixolonPrinterApi?.lineFeed(1, false)
                    bixolonPrinterApi?.printText("____________________________________________", 1, 0, 0, false)
                    bixolonPrinterApi?.lineFeed(2, false)
                    // Keeps only the first five characters of queue_time, so "09:45:12" becomes
                    // "09:45". A value shorter than five characters throws
                    // StringIndexOutOfBoundsException and ends the print.
                    val mTimeShow = m_submitQueue.queue_time.substring(0, 5)
                    // The date comes from Convert.printDate with the current language code and is
                    // followed by three spaces and the HH:mm time.
                    val time = String.format("%s   %s", Convert.printDate(m_submitQueue.queue_date, GlobalVar.langCode), "" + mTimeShow)
                    bixolonPrinterApi?.printText(time, 1, 0, 0, false)
                    // get user
                    if (mParameters.print_user) {
                        bixolonPrinterApi?.lineFeed(1, false)
                        bixolonPrinterApi?.printText("Self Service (Submit)", 1, 0, 0, false)
                    }
                    bixolonPrinterApi?.lineFeed(1, false)
                    if (mParameters.queq_logo == "show"){
                        bixolonPrinterApi?.printBitmap(bitmap_logo, 1, 135, 20, false)
                    }
                    // The bottom section needs either setting to be non-empty and is printed only
                    // on the first copy.
                    if ((mParameters.bottom_img != "" || mParameters.bottom_text != "") && isFirst) {
                        Timber.e("mParameters 1 : --" + mParameters.bottom_img)
                        bixolonPrinterApi?.printText("____________________________________________", 1, 0, 0, false)

                        bixolonPrinterApi?.lineFeed(1, false)
                        // The QR is built from GlobalVar.parameters.bottom_img, even when only
                        // bottom_text is set.
                        bixolonPrinterApi?.printQrCode(GlobalVar.parameters.bottom_img, 1,50, 5, false)

                        Thread.sleep(2)
                        // The bottom text is indented by three spaces; when it is empty, only the
                        // three spaces are printed.
                        if(mParameters.bottom_text != "") {
                            bixolonPrinterApi?.printText(String.format("   %s", mParameters.bottom_text), 0, 0, 0, false)
                        } else {
                            bixolonPrinterApi?.printText(String.format("   %s", ""), 0, 0, 0, false)
                        }
                        bixolonPrinterApi?.lineFeed(1, false)
                    }

                    // Five line feeds move the last content past the cutter before the paper is
                    // cut.
                    bixolonPrinterApi?.lineFeed(5, false)
                    // Each copy is cut and a drawer kick is sent, so every copy comes out as a
                    // separate ticket.
                    bixolonPrinterApi?.cutPaper(true)
                    bixolonPrinterApi?.kickOutDrawer(1)
                    // Requests a garbage collection after each copy, because every loop pass
                    // decodes and builds new bitmaps.
                    System.gc()
                    Timber.d("printNumber finish: $i")
                }
            }
        }


        //region print normal Small
        private fun printNarrowPaperNormal(context : Context,m_submitQueue: M_SubmitQueue?) {
            // Fills the small receipt layout once, renders it into a single bitmap and prints that
            // bitmap print_amount times; a null entry prints nothing.
            m_submitQueue?.let {
                val layout = LayoutInflater.from(context)
                val vi: View = layout.inflate(R.layout.item_receipt_small_normal_footer, null, false)
                val layout_print = vi.findViewById<ScrollView>(R.id.layout_print)
                val queuePrevious = layout_print.findViewById<TextView>(R.id.queuePrevious)
                val txtCommand = layout_print.findViewById<TextView>(R.id.txtCommand)
                val tvCommentRoom = layout_print.findViewById<TextView>(R.id.tvCommentRoom)
                val txtCommand2 = layout_print.findViewById<TextView>(R.id.txtCommand2)
                val txtHNCode = layout_print.findViewById<TextView>(R.id.txtHNCode)
                val imgCode = layout_print.findViewById<ImageView>(R.id.img_barcode_hn)
                val lineComment = layout_print.findViewById<TextView>(R.id.lineComment)
                val lineFooter = layout_print.findViewById<TextView>(R.id.lineFooter)
                val lineAds = layout_print.findViewById<TextView>(R.id.lineAds)
                val txtCustomer = layout_print.findViewById<TextView>(R.id.txtCustomer)
                val txtAds = layout_print.findViewById<TextView>(R.id.txtAds)
                val txtStation = layout_print.findViewById<TextView>(R.id.txtStation)
                val txtQueQ = layout_print.findViewById<TextView>(R.id.txtQueQ)
                val txtRoom = layout_print.findViewById<TextView>(R.id.txtRoom)
                val txtUser = layout_print.findViewById<TextView>(R.id.txtUser)
                val imgQ = layout_print.findViewById<ImageView>(R.id.img_barcode_q)
                // bitmap_logo is decoded here, but the layout's logo view is not set in this
                // routine.
                var bitmap_logo = BitmapFactory.decodeResource(context.resources, R.drawable.queqlogo)
                val bitmap_barcode = CuteR.ProductNormalBarcode(m_submitQueue.queue_number,250,50)
                val bitmap_qr = CuteR.ProductNormal("https://www.ticket-portal.example/TicketPortal?id=${m_submitQueue.qr_url}", false,Color.BLACK)
                // A QR of bottom_img is built even when bottom_img is empty; it is shown only for
                // a link that is not a .png or .jpg image.
                val bitmap_ads = CuteR.ProductNormal(mParameters.bottom_img, false, Color.BLACK)
                txtStation.text = m_submitQueue.station_name
                txtQueQ.text = m_submitQueue.queue_number
                if (mParameters.print_barcode) {
                    imgQ.visibility = View.VISIBLE
                    imgQ.setImageBitmap(bitmap_barcode)
                } else {
                    imgQ.visibility = View.GONE
                }
                if (mParameters.receipt_wait_queue) {
                    queuePrevious.visibility = View.VISIBLE
                    // This label is a fixed Thai string followed by the waiting count; it does not
                    // come from the language table that printNormalNew uses.
                    queuePrevious.text = "คิวก่อนหน้าคุณ " + m_submitQueue.queue_waiting
                } else {
                    queuePrevious.visibility = View.GONE
                }
                txtRoom.text = m_submitQueue.room_name
                // An empty bottom_text hides the view, which removes its space from the rendered
                // bitmap.
                if (mParameters.bottom_text.isNotEmpty()) {
                    txtAds.text = mParameters.bottom_text
                } else {
                    txtAds.visibility = View.GONE
                }

                val detail_time = layout_print.findViewById<TextView>(R.id.txtTime)
                lineFooter.text = "__________________________________"
                // Same five-character cut of queue_time as in printNormalNew, with the same
                // exception for shorter values.
                val mTimeShow = m_submitQueue.queue_time.substring(0, 5)
                detail_time.text = String.format("%s   %s", Convert.printDate(m_submitQueue.queue_date, GlobalVar.langCode), mTimeShow)
                val ivQRQ = layout_print.findViewById<ImageView>(R.id.img_qr)
                // When the QR is shown, it holds the ticket-portal address built from qr_url.
                if (mParameters.receipt_show_qrcode) {
                    ivQRQ.setImageBitmap(bitmap_qr)
                } else {
                    ivQRQ.visibility = View.GONE
                }
                val img_logo_hos = layout_print.findViewById<ImageView>(R.id.img_logo_hos)
                // An empty bottom_img hides the ad separator line; otherwise the line text is set.
                if (mParameters.bottom_img != "") {
                    lineAds.text = "__________________________________"
                    val ivQRAds = layout_print.findViewById<ImageView>(R.id.ivQRAds)
                    // Only links that are not images are shown as a QR code
                    if (!mParameters.bottom_img.contains(".png") && !mParameters.bottom_img.contains(".jpg")) {
                        ivQRAds.setImageBitmap(bitmap_ads)
                    }
                } else {
                    lineAds.visibility = View.GONE
                }
                // The cache has to be on before buildDrawingCache. UNSPECIFIED lets the view
                // measure to its content size, and layout() places it at that size, so the bitmap
                // is as big as the filled receipt.
                layout_print.isDrawingCacheEnabled = true
                layout_print.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                layout_print.layout(0, 0, layout_print.measuredWidth, layout_print.measuredHeight)
                layout_print.buildDrawingCache(true)
                // The bitmap is taken once, so every copy below prints the same pixels.
                val mContImage = Bitmap.createBitmap(layout_print.drawingCache)
                layout_print.isDrawingCacheEnabled = false
                // A print_amount of 0 or less prints nothing; the loop counts from 0 up to the
                // amount.
                val mNumber = mParameters.print_amount
                var i = 0
                // Each copy sets font 34 twice, prints the bitmap at the layout's measured width
                // with alignment 0, feeds 1 and then 4 lines, cuts, and sends a drawer kick.
                while (i < mNumber) {
                    bixolonPrinterApi?.setSingleByteFont(34)
                    bixolonPrinterApi?.printBitmap(mContImage, 0, layout_print.measuredWidth, 45, false)
                    bixolonPrinterApi?.lineFeed(1, false)
                    bixolonPrinterApi?.setSingleByteFont(34)
                    bixolonPrinterApi?.lineFeed(4, false)
                    bixolonPrinterApi?.cutPaper(true)
                    bixolonPrinterApi?.kickOutDrawer(1)
                    System.gc()
                    i++
                }
            }
        }
        //endregion

        //region print normal 57mm
        private fun printNormal57(context : Context,mSubmitQueue: M_SubmitQueue) {
            Log.d("printNormal57 1", mParameters.bottom_img)
            Log.d("printNormal57 2", mParameters.bottom_text)
            // With no printer set, nothing is inflated or rendered.
            if (bixolonPrinterApi != null) {
                val inflater = LayoutInflater.from(context)
                val vi = inflater.inflate(R.layout.layout_normal_57_2, null, false)
                val layout_normal57_print = vi.findViewById<LinearLayout>(R.id.layout_normal57_print)
                val normal57_img_logo_hp = layout_normal57_print.findViewById<ImageView>(R.id.normal57_img_logo_hp)
                val normal57_Department = layout_normal57_print.findViewById<TextView>(R.id.normal57_Department)
                val normal57_room_name = layout_normal57_print.findViewById<TextView>(R.id.normal57_room_name)
                val normal57_phone = layout_normal57_print.findViewById<TextView>(R.id.normal57_phone)
                val normal57_room_hn = layout_normal57_print.findViewById<TextView>(R.id.normal57_room_hn)
                val normal57_room_vn = layout_normal57_print.findViewById<TextView>(R.id.normal57_room_vn)
                val normal57_room_id = layout_normal57_print.findViewById<TextView>(R.id.normal57_room_id)
                val normal57_Queue = layout_normal57_print.findViewById<TextView>(R.id.normal57_Queue_6)
                val normal57_wait_queue = layout_normal57_print.findViewById<TextView>(R.id.normal57_Wait_Queue)
                val recript_comment_room = layout_normal57_print.findViewById<TextView>(R.id.recript_comment_room)
                val normal57_comment_line_1 = layout_normal57_print.findViewById<TextView>(R.id.normal57_Comment_line_1)
                val img_qr_normal57 = layout_normal57_print.findViewById<ImageView>(R.id.img_qr_normal57)
                val normal57_comment_line_2 = layout_normal57_print.findViewById<TextView>(R.id.normal57_Commwnt_line_2)
                val normal57_Receipt_desc = layout_normal57_print.findViewById<TextView>(R.id.normal57_Receipt_desc)
                val img_line = layout_normal57_print.findViewById<ImageView>(R.id.img_line)
                val img_barcode_normal57 = layout_normal57_print.findViewById<ImageView>(R.id.img_barcode_normal57)
                val normal57_botton_img = layout_normal57_print.findViewById<ImageView>(R.id.normal57_botton_img)
                val normal57_botton_text = layout_normal57_print.findViewById<TextView>(R.id.normal57_botton_text)
                val normal57_botton_img_qrcode = layout_normal57_print.findViewById<ImageView>(R.id.normal57_botton_img_qrcode)
                val normal57_datetime = layout_normal57_print.findViewById<TextView>(R.id.normal57_DateTime)
                val hiden = layout_normal57_print.findViewById<TextView>(R.id.hiden)
                val hiden2 = layout_normal57_print.findViewById<TextView>(R.id.hiden2)
                val hiden3 = layout_normal57_print.findViewById<TextView>(R.id.hiden3)
                // If loading the hospital logo throws, a Toast reports it and the layout is
                // rendered without the logo.
                try {
                    val ms =  ImageFile(context)
                    normal57_img_logo_hp.setImageBitmap(ms.LogoPrinterBitmap())
                } catch (e: Exception) {
                    Toast.makeText(context, "Set logo Hospital ERROR", Toast.LENGTH_LONG).show()
                }
                // Takes the first five characters of queue_time as HH:mm and throws when the value
                // is shorter.
                val mTimeShow =
                    mSubmitQueue.queue_time.substring(0, 5)
                val time = String.format("%s   %s",
                   Convert.printDate(mSubmitQueue.queue_date, GlobalVar.langCode), mTimeShow)
                normal57_datetime.text = time
                // The department view is made visible only when this flag is set; otherwise it
                // keeps the visibility set in the layout file.
                if (mParameters.receipt_show_department) {
                    normal57_Department.setVisibility(View.VISIBLE)
                    // A station name such as "Clinic (Floor 2)" is shown as "Clinic" and "(Floor
                    // 2)" on two lines.
                    val Department = String.format("%s", mSubmitQueue.station_name.replace(" (", "\n("))
                    normal57_Department.text = Department
                }

                // Only the exact value "hide" hides the room; any other value, including an empty
                // one, shows it. printNormalNew needs "show" to print the room.
                if (mParameters.receipt_show_room == "hide") {
                    normal57_room_name.visibility = View.GONE
                } else {
                    normal57_room_name.visibility = View.VISIBLE
                    val getRoomName = mSubmitQueue.room_name.replace(" (", "\n(")
                    normal57_room_name.text = getRoomName
                }
                normal57_Queue.text = mSubmitQueue.queue_number
                if (mParameters.receipt_wait_queue) {
                    normal57_wait_queue.visibility = View.VISIBLE
                    val mQueueWait = GlobalVar.dataLanguage.print.queue_before_you + " " + mSubmitQueue.queue_waiting + " " + GlobalVar.dataLanguage.print.queue

                    normal57_wait_queue.text = mQueueWait
                }
                // Same search as in printNormalNew: the sentinel entry, with room_id 0 and the
                // name "null", hides the comment view, and the first matching room_id shows its
                // text with HTML removed.
                if (mParameters.receipt_comment_room != "") {
                    for (i in 0 until mParameters.mRoomList.size) {
                        if (mParameters.mRoomList[i].room_id == 0 && mParameters.mRoomList[i].room_name == "null") {
                            Log.d( TAG, "getRoom_id - getRoom_name => 0 : nill")
                            recript_comment_room.visibility = View.GONE
                            break
                        } else if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            recript_comment_room.visibility = View.VISIBLE
                            recript_comment_room.text = Html.fromHtml(mParameters.mRoomList[i].room_name).toString()
                            break
                        }
                    }
                }
                if (mParameters.receipt_comment_line1 != "") {
                    normal57_comment_line_1.visibility = View.VISIBLE
                    normal57_comment_line_1.text = mParameters.receipt_comment_line1
                } else {
                    normal57_comment_line_1.visibility = View.GONE
                    hiden3.visibility = View.GONE
                }
                if (mParameters.receipt_show_qrcode) {
                    img_qr_normal57.visibility = View.VISIBLE
                    val bitmap_qr = CuteR.ProductNormal("https://www.ticket-portal.example/TicketPortal?id=${mSubmitQueue.qr_url}", false, Color.BLACK)
                    img_qr_normal57.setImageBitmap(bitmap_qr)
                }
                if (mParameters.receipt_comment_line2 != "") {
                    normal57_comment_line_2.visibility = View.VISIBLE
                    hiden.visibility = View.VISIBLE
                    hiden2.visibility = View.VISIBLE
                    normal57_comment_line_2.text = mParameters.receipt_comment_line2
                } else {
                    normal57_comment_line_2.text = GlobalVar.dataLanguage.print.detail_barcode_queue
                }
                // The receipt description comes from the queue entry, not from mParameters, and
                // its view is shown only when the description is not empty.
                if (mSubmitQueue.receipt_desc != "") {
                    normal57_Receipt_desc.visibility = View.VISIBLE
                    normal57_Receipt_desc.text = mSubmitQueue.receipt_desc
                }
                // The barcode is 335 by 67 and built from the trimmed queue number, and the spacer
                // hiden2 is shown along with it.
                if (mParameters.print_barcode) {
                    img_barcode_normal57.visibility = View.VISIBLE
                    hiden2.visibility = View.VISIBLE
                    val bitmap_barcode = CuteR.ProductNormalBarcode(mSubmitQueue.queue_number.trim { it <= ' ' },335, 67)
                    img_barcode_normal57.setImageBitmap(bitmap_barcode)
                    // This line feed goes to the printer at once, before the rendered bitmap, so
                    // it adds blank paper above the ticket.
                    bixolonPrinterApi?.lineFeed(1, false)
                }
                // The two branches differ in the bottom section and in the second printBitmap
                // argument: 1 when there is no bottom content, and 0 when a bottom image, QR or
                // text is added.
                if (mParameters.bottom_text.isEmpty() && mParameters.bottom_img.isEmpty()) {
                    layout_normal57_print.isDrawingCacheEnabled = true
                    layout_normal57_print.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    layout_normal57_print.layout(0, 0, layout_normal57_print.measuredWidth, layout_normal57_print.measuredHeight)
                    layout_normal57_print.buildDrawingCache(true)
                    val mContImage =
                        Bitmap.createBitmap(layout_normal57_print.drawingCache)
                    layout_normal57_print.isDrawingCacheEnabled = false
                    val mNumber = mParameters.print_amount
                    var i = 1
                    while (i <= mNumber) {
                        bixolonPrinterApi?.printBitmap(
                            mContImage,
                            1,
                            layout_normal57_print.measuredWidth,
                            50,
                            false
                        )
                        bixolonPrinterApi?.lineFeed(5, false)
                        bixolonPrinterApi?.cutPaper(true)
                        bixolonPrinterApi?.kickOutDrawer(1)
                        System.gc()
                        i++
                    }
                } else {
                    img_line.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.img_line))
                    // A bottom_img ending in "png" or "jpg" is downloaded and shown at 300 by 120.
                    // Any other value is encoded as a 120 by 120 QR code.
                    if (mParameters.bottom_img.endsWith("png") || mParameters.bottom_img.endsWith("jpg")) {
                        normal57_botton_img.layoutParams.width = 300
                        normal57_botton_img.layoutParams.height = 120
                        // Downloads the image on the calling thread; when the download or decoding
                        // fails, the view gets null and the area stays blank.
                        normal57_botton_img.setImageBitmap(
                            getBitmapFromURLNewSize(mParameters.bottom_img)
                        )
                    } else {
                        normal57_botton_img_qrcode.layoutParams.width = 120
                        normal57_botton_img_qrcode.layoutParams.height = 120
                        val mLink_qrcode_fire =
                            CuteR.ProductNormal(mParameters.bottom_img, false, Color.BLACK)
                        normal57_botton_img_qrcode.setImageBitmap(mLink_qrcode_fire)
                    }
                    // Bottom text is set only when it has 40 characters or fewer, and is then
                    // limited to two lines at 13 sp; longer text is not shown.
                    if (mParameters.bottom_text.length <= 40) {
                        normal57_botton_text.setLines(2)
                        normal57_botton_text.maxLines = 2
                        normal57_botton_text.textSize = 13f
                        normal57_botton_text.text = mParameters.bottom_text
                    }
                    // The bitmap is rendered only after the bottom views have been resized and
                    // filled, so their new sizes are part of the measured layout.
                    layout_normal57_print.isDrawingCacheEnabled = true
                    layout_normal57_print.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    layout_normal57_print.layout(0, 0, layout_normal57_print.measuredWidth, layout_normal57_print.measuredHeight)
                    layout_normal57_print.buildDrawingCache(true)
                    val mContImage =
                        Bitmap.createBitmap(layout_normal57_print.drawingCache)
                    layout_normal57_print.isDrawingCacheEnabled = false
                    val mNumber = mParameters.print_amount
                    var i = 1
                    while (i <= mNumber) {
                        // Each of the print_amount copies is printed with alignment argument 0 at
                        // the layout's measured width, then fed 5 lines, cut and followed by a
                        // drawer kick.
                        bixolonPrinterApi?.printBitmap(
                            mContImage,
                            0,
                            layout_normal57_print.measuredWidth,
                            50,
                            false
                        )
                        bixolonPrinterApi?.lineFeed(5, false)
                        bixolonPrinterApi?.cutPaper(true)
                        bixolonPrinterApi?.kickOutDrawer(1)
                        System.gc()
                        i++
                    }
                }
            }
        }
        //endregion

        //region print short 80mm
        private fun printShort(context : Context,mSubmitQueue: M_SubmitQueue) {
            // Mixes direct commands with a rendered bitmap. For each copy, it prints the logo,
            // department, room and queue number as text, then fills the footer layout and prints
            // it as a bitmap below them.
            Timber.d(TAG + " : printShort");
            val layout = LayoutInflater.from(context)
            val vi = layout.inflate(R.layout.layout_footer, null, false)
            // The views are inflated once and reused by every copy; each copy sets the same values
            // and visibilities again, so all copies render the same footer.
            val linereceipt_show_q_barcode_short = vi.findViewById<ConstraintLayout>(R.id.layout_short)
            val constraint = vi.findViewById<ConstraintLayout>(R.id.constraintLayout)
            val ivQRShort = linereceipt_show_q_barcode_short.findViewById<ImageView>(R.id.img_qr)
            val tvWaitQueueShort = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.short_Wait_Queue)
            val txtLine1Short = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txt_line1)
            val txtLine2Short = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txt_line2)
            val txtDateTimeShort = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txtDateTime)
            val constraint2 = vi.findViewById<ConstraintLayout>(R.id.constraintLayout2)
            val tvWaitQueueShort2 = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.short_Wait_Queue2)
            val txtLine1Short2 = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txt_line1_2)
            val txtLine2Short2 = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txt_line2_2)
            val txtDateTimeShort2 = linereceipt_show_q_barcode_short.findViewById<TextView>(R.id.txtDateTime2)


            // The logo is loaded once and printed at the top of every copy.
            val bitmap_logo = ImageFile(context).LogoPrinterBitmap()

            // Runs language() before the footer text is read from GlobalVar.dataLanguage.
            language()

            // print_amount sets the number of loop passes; 0 or less prints nothing, not even the
            // logo.
            var mNumber = mParameters.print_amount
            for (i in 0 until mNumber) {
                bixolonPrinterApi?.setSingleByteFont(35)
                bixolonPrinterApi?.printBitmap(bitmap_logo, 1, 335, 40, false)
                bixolonPrinterApi?.lineFeed(1, false)
                if (mParameters.receipt_show_department) {
                    bixolonPrinterApi?.printText(mSubmitQueue.station_name, 1, 1, 16, false)
                    bixolonPrinterApi?.lineFeed(1, false)
                }

                // The room name is always printed here, split at " (" onto two lines, whatever
                // receipt_show_room says.
                val getRoomName = mSubmitQueue.room_name.replace(" (", "\n(")

                bixolonPrinterApi?.printText(getRoomName, 1, 1, 16, false)
                bixolonPrinterApi?.lineFeed(1, false)
                // The queue number is printed untrimmed, with a fourth printText argument of 34.
                bixolonPrinterApi?.printText(mSubmitQueue.queue_number, 1, 0, 34, false)
                bixolonPrinterApi?.lineFeed(1, false)

                // A second room line follows the one above. replace(" (", " (") leaves the name as
                // it is, so "show" prints the room name again on one line.
                if (mParameters.receipt_show_room == "show") {
                    val getRoomName2 = mSubmitQueue.room_name.replace(" (", " (")

                    bixolonPrinterApi?.printText(getRoomName2, 1, 1, 16, false)
                    bixolonPrinterApi?.lineFeed(1, false)
                } else if (mParameters.receipt_show_room == "only_assign") {
                    // The literal contains no " (", so the newline replace does not change whether
                    // a name that equals it matches.
                    if (mSubmitQueue.room_name.replace(" (", "\n(") != "ยังไม่กำหนดห้องตรวจ") {

                        val getRoomName2 = mSubmitQueue.room_name.replace(" (", " (")

                        bixolonPrinterApi?.printText(getRoomName2, 1, 1, 16, false)
                        bixolonPrinterApi?.lineFeed(1, false)
                    }
                }
                // Unlike printNormalNew and printNormal57, this loop has no sentinel check; it
                // prints the first entry whose room_id matches and stops there.
                if (mParameters.receipt_comment_room != "") {
                    for (i in 0 until mParameters.mRoomList.size) {
                        // The inner i hides the copy index only inside this loop.
                        if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            bixolonPrinterApi?.printText(Html.fromHtml(mParameters.mRoomList[i].room_name).toString(), 1, 0, 0, false)
                            bixolonPrinterApi?.lineFeed(1, false)
                            break
                        }
                    }
                }
                // Built for every copy, but used only when receipt_wait_queue is set.
                val mQueueWait = GlobalVar.dataLanguage.print.queue_before_you + " " + mSubmitQueue.queue_waiting + " " + GlobalVar.dataLanguage.print.queue

                //print received queue q
                if (mParameters.receipt_show_qrcode) {
                    // The QR footer (constraint) and the plain footer (constraint2) are
                    // alternatives; exactly one is visible, depending on receipt_show_qrcode.
                    constraint.visibility = View.VISIBLE
                    constraint2.visibility = View.GONE
                    val bitmap_qr = CuteR.ProductNormal("https://www.ticket-portal.example/TicketPortal?id=${mSubmitQueue.qr_url}", false, Color.BLACK)
                    ivQRShort.setImageBitmap(bitmap_qr)

                    if (mParameters.receipt_wait_queue) {
                        tvWaitQueueShort.text = mQueueWait
                        // This line feed goes straight to the printer, so it adds space between
                        // the direct text and the footer bitmap that is printed later.
                        bixolonPrinterApi?.lineFeed(1, false)
                    } else {
                        tvWaitQueueShort.visibility = View.GONE
                    }
                    if (mParameters.receipt_comment_line1 != "") {
                        txtLine1Short.text = mParameters.receipt_comment_line1
                    } else {
                        txtLine1Short.visibility = View.GONE
                    }


                    // The QR footer shows the queue's own date with HH:mm; the plain footer below
                    // shows today's Thai date with the full queue_time.
                    val mTimeShow = mSubmitQueue.queue_time.substring(0, 5)
                    val time = String.format("%s   %s",Convert.printDate(mSubmitQueue.queue_date, GlobalVar.langCode), mTimeShow)
                    txtDateTimeShort.text = time

                    if (mParameters.receipt_comment_line2 != "") {
                        txtLine2Short.visibility = View.VISIBLE
                        txtLine2Short.text = mParameters.receipt_comment_line2
                    } else {
                        txtLine2Short.visibility = View.GONE
                    }
                }
                else{

                    // Without a QR, the plain footer takes its place.
                    constraint.visibility = View.GONE
                    constraint2.visibility = View.VISIBLE
                    if (mParameters.receipt_wait_queue) {
                        tvWaitQueueShort2.text = mQueueWait
                    } else {
                        tvWaitQueueShort2.visibility = View.GONE
                    }
                    if (mParameters.receipt_comment_line1 != "") {

                        txtLine1Short2.text = mParameters.receipt_comment_line1
                    } else {
                        txtLine1Short2.visibility = View.GONE
                    }
                    // Combines the current day, Thai month and Buddhist year with
                    // the full queue_time, e.g. "7 <month> 2567 09:45:12".
                    txtDateTimeShort2.text = "" + dateTimeDD() + " " + dateTimeMM() + " " + dateTimeY() + " " + mSubmitQueue.queue_time

                    if (mParameters.receipt_comment_line2 != "") {
                        txtLine2Short2.visibility = View.VISIBLE
                        txtLine2Short2.text = mParameters.receipt_comment_line2
                    } else {
                        txtLine2Short2.visibility = View.GONE
                    }
                }

                // Renders the footer for this copy; it is measured with UNSPECIFIED so the bitmap
                // matches the visible footer's content size.
                linereceipt_show_q_barcode_short.isDrawingCacheEnabled = true
                linereceipt_show_q_barcode_short.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                linereceipt_show_q_barcode_short.layout(0, 0, linereceipt_show_q_barcode_short.measuredWidth, linereceipt_show_q_barcode_short.measuredHeight)
                linereceipt_show_q_barcode_short.buildDrawingCache(true)
                val mContImage = Bitmap.createBitmap(linereceipt_show_q_barcode_short.drawingCache)
                linereceipt_show_q_barcode_short.isDrawingCacheEnabled = false
                // The footer bitmap goes out below the direct text, with alignment 0 and a fourth
                // printBitmap argument of 65, and then the copy is fed 5 lines, cut and followed
                // by a drawer kick.
                bixolonPrinterApi?.printBitmap(mContImage, 0, linereceipt_show_q_barcode_short.measuredWidth, 65, false)

                bixolonPrinterApi?.lineFeed(5, false)

                bixolonPrinterApi?.cutPaper(true)

                bixolonPrinterApi?.kickOutDrawer(1)
                System.gc()
            }
        }

        //region print short 57mm
        private fun printShort57(context : Context,mSubmitQueue: M_SubmitQueue) {
            // Fills the short 57 mm layout once and prints it print_amount times; nothing happens
            // when no printer is set.
            if (bixolonPrinterApi != null) {
                val layout = LayoutInflater.from(context)
                val vi: View = layout.inflate(R.layout.layout_short_57, null, false)
                val layout_short57_print = vi.findViewById<LinearLayout>(R.id.layout_short57_print)
                val short57_img_logo_hp = layout_short57_print.findViewById<ImageView>(R.id.short57_img_logo_hp)
                val short57_Department = layout_short57_print.findViewById<TextView>(R.id.short57_Department)
                val short57_Queue = layout_short57_print.findViewById<TextView>(R.id.short57_Queue)
                val short57_Room = layout_short57_print.findViewById<TextView>(R.id.short57_Room)
                val short57_Wait_Queue = layout_short57_print.findViewById<TextView>(R.id.short57_Wait_Queue)
                val short57_txt_line_1 = layout_short57_print.findViewById<TextView>(R.id.txt_line_1)
                val short57_txt_line_2 = layout_short57_print.findViewById<TextView>(R.id.txt_line_2)

                val img_qr_short57 = layout_short57_print.findViewById<ImageView>(R.id.img_qr)
                val txtDateTimeShort = layout_short57_print.findViewById<TextView>(R.id.txtDateTime)


                // Runs language() after the logo is loaded and before the texts are filled in.
                val bitmap_logo = ImageFile(context).LogoPrinterBitmap()
                language()

                // Change Logo Hospital
                short57_img_logo_hp.setImageBitmap(bitmap_logo)
                // When the flag is off, the department view keeps the state set in the layout
                // file.
                if (mParameters.receipt_show_department) {
                    short57_Department.setText(mSubmitQueue.station_name)
                }
                short57_Queue.text = mSubmitQueue.queue_number
                // "show" always shows the room on one line. "only_assign" shows it unless it
                // equals the Thai literal for an unassigned room. Any other value leaves the view
                // as the layout file defines it.
                if (mParameters.receipt_show_room == "show") {
                    short57_Room.visibility = View.VISIBLE
                    short57_Room.text = mSubmitQueue.room_name.replace(" (", " (")
                } else if (mParameters.receipt_show_room == "only_assign") {
                    if (mSubmitQueue.room_name.replace(" (", "\n(") != "ยังไม่กำหนดห้องตรวจ") {
                        short57_Room.visibility = View.VISIBLE
                        short57_Room.text = mSubmitQueue.room_name.replace(" (", " (")
                    }
                }
                // The matching room comment is sent as printer text at once, so it comes out above
                // the rendered ticket and is printed only once, not once per copy.
                if (mParameters.receipt_comment_room != "") {
                    for (i in 0 until mParameters.mRoomList.size) {
                        if (mParameters.mRoomList[i].room_id == mSubmitQueue.room_id) {
                            bixolonPrinterApi?.printText(
                                Html.fromHtml(mParameters.mRoomList[i].room_name).toString(),
                                1,
                                0,
                                0,
                                false
                            )
                            bixolonPrinterApi?.lineFeed(1, false)
                            break
                        }
                    }
                }
                // The wait queue, comment lines and date/time are filled only inside this QR
                // branch; without a QR, those views stay as the layout file defines them.
                if (mParameters.receipt_show_qrcode) {
                    img_qr_short57.setImageBitmap(
                        CuteR.ProductNormal(
                            "https://www.ticket-portal.example/TicketPortal?id=${mSubmitQueue.qr_url}",
                            false,
                            Color.BLACK
                        )
                    )
                    if (mParameters.receipt_wait_queue) {
                        short57_Wait_Queue.visibility = View.VISIBLE
                        // Thai uses the string resources around the count. Every other language
                        // code gets a fixed English label followed by the count.
                        if (GlobalVar.langCode == "th") {
                            val s = String.format(
                                "%s %s %s",
                                context.getString(R.string.print_queue_before),
                                mSubmitQueue.queue_waiting,
                                context.getString(R.string.print_queue)
                            )
                            short57_Wait_Queue.text = s
                        } else {
                            short57_Wait_Queue.text =
                                "Queue before " + mSubmitQueue.queue_waiting.toString()
                        }
                    }
                    if (mParameters.receipt_comment_line1 != "") {
                        short57_txt_line_1.visibility = View.VISIBLE
                        short57_txt_line_1.text = mParameters.receipt_comment_line1
                    }
                    if (mParameters.receipt_comment_line2 != "") {
                        short57_txt_line_2.visibility = View.VISIBLE
                        short57_txt_line_2.text = mParameters.receipt_comment_line2
                    }
                    // The date is today's Thai day, month and Buddhist year, followed by the full
                    // queue_time.
                    txtDateTimeShort.text = "" + dateTimeDD() + " " + dateTimeMM() + " " + dateTimeY() + " " + mSubmitQueue.queue_time
                }
                // Rendered once after all views are filled, so every copy prints the same bitmap.
                layout_short57_print.isDrawingCacheEnabled = true
                layout_short57_print.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                layout_short57_print.layout(0, 0, layout_short57_print.measuredWidth, layout_short57_print.measuredHeight)
                layout_short57_print.buildDrawingCache(true)
                val mContImage = Bitmap.createBitmap(layout_short57_print.drawingCache)
                layout_short57_print.isDrawingCacheEnabled = false
                // A count of 0 or less prints nothing; each copy is printed with alignment 0 at
                // the measured width, fed, cut and followed by a drawer kick.
                val mNumber = mParameters.print_amount
                var i = 1
                while (i <= mNumber) {
                    bixolonPrinterApi?.printBitmap(
                        mContImage,
                        0,
                        layout_short57_print.measuredWidth,
                        50,
                        false
                    )
                    bixolonPrinterApi?.lineFeed(5, false)
                    bixolonPrinterApi?.cutPaper(true)
                    bixolonPrinterApi?.kickOutDrawer(1)
                    System.gc()
                    i++
                }
            }
        }

        /**
         * Fetches an image over HTTP and decodes it. It returns null when decoding fails, or when
         * an IOException occurs, including a malformed or null address (MalformedURLException is
         * an IOException).
         */
        private fun getBitmapFromURLNewSize(src: String?): Bitmap? {
            return try {
                // URL(null) throws MalformedURLException, which the catch below turns into a null
                // result.
                val url = URL(src)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                try {
                    // use closes the input stream even when decoding throws; BitmapFactory returns
                    // null for data it cannot decode.
                    input.use { BitmapFactory.decodeStream(it) }
                } finally {
                    // The connection is disconnected whether decoding succeeds or throws.
                    connection.disconnect()
                }
            } catch (e: IOException) {
                // Only the message of the IOException is logged; other exception types are not
                // caught here.
                Log.d(TAG, e.message.toString())
                null
            }
        }

        /**
         * Maps the current two-digit month, "01" to "12", to its Thai abbreviated month name; any
         * other value gives an empty string.
         */
        private fun dateTimeMM(): String {
            return when (date_MM) {
                "01" -> {
                    "ม.ค."
                }
                "02" -> {
                    "ก.พ."
                }
                "03" -> {
                    "มี.ค."
                }
                "04" -> {
                    "เม.ย."
                }
                "05" -> {
                    "พ.ค."
                }
                "06" -> {
                    "มิ.ย."
                }
                "07" -> {
                    "ก.ค."
                }
                "08" -> {
                    "ส.ค."
                }
                "09" -> {
                    "ก.ย."
                }
                "10" -> {
                    "ต.ค."
                }
                "11" -> {
                    "พ.ย."
                }
                "12" -> {
                    "ธ.ค."
                }
                else -> {
                    ""
                }
            }
        }

        //Set Date Thai
        private fun dateTimeDD(): Int {
            // Drops the leading zero: "07" becomes 7. Values from "10" to "31" match none of the
            // loop's cases and are parsed below, so "23" gives 23.
            for (i in 1..9) {
                if (date_D == "0$i") {
                    return i
                }
            }
            // Reads date_D again, and each read formats a new Date.
            return date_D.toInt()
        }

        /**
         * Converts the Gregorian year to the Buddhist era by adding 543, so 2024 becomes 2567.
         */
        private fun dateTimeY(): Int {
            return date_Y.toInt() + 543
        }

        /**
         * Counts the printed columns of a Thai string by skipping the listed Thai combining vowels
         * and tone marks, which take no column of their own. For example, "กิน" has three chars,
         * but the vowel mark is skipped, so the result is 2.
         */
        private fun getLength(text: String): Int {
            var textLength = 0
            // split("") gives an empty string at each end; removing those leaves one entry per
            // UTF-16 char, so chars lines up with the indexes 0 until text.length.
            val chars = text.split("").filter { it.isNotEmpty() }.toTypedArray()
            var rule1: Boolean
            var rule2: Boolean
            var rule3: Boolean
            var rule4: Boolean
            var rule5: Boolean
            var rule6: Boolean
            var rule7: Boolean
            var rule8: Boolean
            var rule9: Boolean
            var rule10: Boolean
            var rule11: Boolean
            var rule12: Boolean
            var rule13: Boolean
            var rule14: Boolean
            var rule15: Boolean
            // Each index is checked against the fifteen marks; a char that matches none of them
            // adds one column.
            for (i in 0 until text.length) {
                rule1 = chars[i] == "ุ"
                rule2 = chars[i] == "ู"
                rule3 = chars[i] == "ิ"
                rule4 = chars[i] == "ี"
                rule5 = chars[i] == "ื"
                rule6 = chars[i] == "ึ"
                rule7 = chars[i] == "ั"
                rule8 = chars[i] == "ํ"
                rule9 = chars[i] == "่"
                rule10 = chars[i] == "้"
                rule11 = chars[i] == "๊"
                rule12 = chars[i] == "๋"
                rule13 = chars[i] == "์"
                rule14 = chars[i] == "ฺ"
                rule15 = chars[i] == "็"
                // True when the char is any one of the fifteen combining marks.
                val isOneSpacial =
                    rule1 || rule2 || rule3 || rule4 || rule5 || rule6 || rule7 || rule8 || rule9 || rule10 || rule11 || rule12 || rule13 || rule14 || rule15
                if (!isOneSpacial) {
                    textLength += 1
                }
            }
            return textLength
        }

        /**
         * Prepares a layout to be read as a bitmap: it enables the cache, measures with
         * UNSPECIFIED, lays the view out at its measured size and builds the cache. A null layout
         * is skipped by the safe calls.
         */
        private fun setRenderXML(mContImage: LinearLayout?) {
            mContImage?.isDrawingCacheEnabled = true
            mContImage?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            mContImage?.layout(0, 0, mContImage.measuredWidth, mContImage.measuredHeight)
            mContImage?.buildDrawingCache(true)
        }

        /**
         * Pads text on the right with spaces up to t_size columns, counted by getLength.
         * printTextLeft("กิน", 4) adds 2 spaces. When the text is already t_size columns or wider,
         * l is 0 or negative and nothing is added.
         */
        private fun printTextLeft(text: String, t_size: Int): String {
            var space = ""
            val l = t_size - getLength(text)
            for (i in 0 until l) {
                space += " "
            }
            return text + space
        }

        /**
         * Same count as printTextLeft, but the spaces go before the text, which aligns it to the
         * right within t_size columns.
         */
        private fun printTextRight(text: String, t_size: Int): String {
            var space = ""
            val l = t_size - getLength(text)
            for (i in 0 until l) {
                space += " "
            }
            return space + text
        }

        /**
         * Fills the rest of the width with underscores instead of spaces, so "ab" at t_size 5
         * becomes "ab___".
         */
        private fun printTextMatch(text: String, t_size: Int): String {
            var space = ""
            val l = t_size - getLength(text)
            for (i in 0 until l) {
                space += "_"
            }
            return text + space
        }


        /**
         * Prints text as one or more lines of at most LINE_CHARS characters, counted with
         * String.length, not getLength. The text is wrapped at the last space of each 42-character
         * window.
         */
        fun printText(textToPrint: String, alignment: Int, attribute: Int) {


           // Text of 42 characters or fewer goes out in one command, with no added newline.
           if (textToPrint.length <= LINE_CHARS ) {

                bixolonPrinterApi?.printText(textToPrint, alignment, attribute, 0, false);
            }
            else {

                 var textToPrint = textToPrint
                // Each pass sends one line and removes it from the front of the text; the loop
                // ends when the rest fits on one line.
                while (textToPrint.length > LINE_CHARS) {
                    // Get text that could fit line
                    val line = textToPrint.substring(0, LINE_CHARS)
                    // Only the first 42 characters are searched, so the break lands at the last
                    // space inside the line width.
                    val spaceIndex = line.lastIndexOf(" ")
                    // A run of 42 characters with no space is cut at exactly 42, and the next pass
                    // starts at character 42.
                    if (spaceIndex < 0) {
                        // No white space to break at, so cut the line at its full width
                        bixolonPrinterApi?.printText(line + "\n", alignment, attribute, 0, false)
                        // substring(LINE_CHARS, length) removes exactly the characters just
                        // printed.
                        textToPrint = textToPrint.substring(LINE_CHARS, textToPrint.length)
                        continue
                    }
                    // Break at the last white space so the line ends on a word boundary
                    val lineToPrint = StringBuilder()
                        .append(
                            line.substring(0, spaceIndex).trim { it <= ' ' }
                        ).append("\n")
                        .toString()

                    bixolonPrinterApi?.printText(lineToPrint, alignment, attribute, 0, false)

                    // lineToPrint is the kept prefix plus one newline, so this drops the prefix
                    // and the space after it. With 40 letters, a space at index 40 and more text
                    // after it, the printed line is 41 characters long, and the next pass starts
                    // at index 41.
                    textToPrint = textToPrint.substring(lineToPrint.length, textToPrint.length)
                }

                // The last part, at most 42 characters, is printed without an added newline.
                bixolonPrinterApi?.printText(textToPrint, alignment, attribute, 0, false)
            }
        }

        /**
         * Same shared printer as the instance's getBixolonPrinterApi, reachable here without an
         * instance.
         */
        fun getbixolonPrinterApi(): BixolonPrinter? {
            return bixolonPrinterApi
        }

        /**
         * this refers to the companion, so this sets the shared field. Passing null stops rConnect
         * at its next tick and turns every print command into nothing.
         */
        fun setbixolonPrinterApi(bixolonPrinterApi: BixolonPrinter?) {
            this.bixolonPrinterApi = bixolonPrinterApi
        }
    }


}
