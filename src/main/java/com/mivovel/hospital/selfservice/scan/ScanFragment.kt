/*
 * Fragment for a self-service kiosk that reads a scanned code from an input field and sends it to
 * the server, either as a queue update or as a new queue check-in, chosen by
 * GlobalVar.parameters.scan. onActivityCreated builds the network client and view model, loads the
 * stored station list and attaches a debounced TextWatcher; the settled text goes to
 * checkConnectApi, which picks the request. fetchUpdateQueue and fetchCheckInNewQueue observe the
 * view model's results and show success or warning dialogs. isCheckConnect gates new scans while a
 * request is running, and checkDupFetchData lets only the first response after a scan act.
 */
package com.mivovel.hospital.selfservice.scan

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.setStationService
import com.mivovel.hospital.connection.NetworkConnect
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.dialog.DialogSuccess
import com.mivovel.hospital.dialog.TypeWarning
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.ServiceApi
import com.mivovel.hospital.helper.URLRequest
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.CheckInNewQueue
import com.mivovel.hospital.models.request.UpdateQueue
import com.mivovel.hospital.selfservice.DetailSuccessFragment
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.NavigationFragment
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.selfservice.station.ResponseData
import com.mivovel.hospital.selfservice.station.StationDataSourceImpl
import com.mivovel.hospital.selfservice.station.StationServiceViewModel

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import timber.log.Timber

class ScanFragment : Fragment() {

    /**
     * Filled from the "param1" argument in onCreate, which newInstance puts in the arguments
     * bundle.
     */
    private var param1: Boolean = false
    private var navigationFragment: NavigationFragment? = null
    private lateinit var api: NetworkConnect<ServiceApi>
    private var viewModel : StationServiceViewModel? = null
    private var progress: ProgressDialog? = null
    /**
     * Set true when a scan is sent and cleared after the first response is handled. Each fetch
     * call registers another observer on the same stream, so one response can reach several
     * observers; only the first of them acts.
     */
    private var checkDupFetchData = false
    private var string: DataConfigLanguage? = null
    /**
     * Station entries from the Hawk-stored P_StationList2, mapped by setStationService; the submit
     * branch filters them by the profile's first station and room.
     */
    private var mCustomStationService = arrayListOf<M_CustomStationService2>()
    /**
     * Gate for checkConnectApi. The watcher sets it true right before each call, and any
     * dialogLoading call that hides the loader sets it false.
     */
    internal var isCheckConnect = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onResume() {
        super.onResume()
        Timber.e("onResume 1: ")
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        string = activity!!.getDataConfigLanguage()
        hideNavigation()


        // In the check-in modes the "SelfService/" segment is stripped from the base endpoint, so
        // those requests go to the parent path; other modes keep the endpoint as is.
        val url = when (GlobalVar.parameters.scan) {
            "checkin","checkin_print" -> URLRequest.endpointSelfService.replace("SelfService/", "")
            else -> URLRequest.endpointSelfService
        }

        api = NetworkConnect(activity!!, url, ServiceApi::class.java)
        val apiService =
            StationDataSourceImpl(
                api.service() as ServiceApi,
                GlobalVar.userToken
            )

        val factory = StationServiceViewModel.Factory(activity!!.application, apiService)
        viewModel = ViewModelProvider(this, factory)[StationServiceViewModel::class.java]
        mCustomStationService = Hawk.get<P_StationList2>("P_StationList2").station_list.setStationService()

        val textStation : TextView = requireView().findViewById(R.id.textStation)
        // first() throws NoSuchElementException if the profile has no stations; the same holds for
        // every later first() on this list.
        textStation.text = GlobalVar.profile.station_list.first().station_name
        val textScan : TextView = requireView().findViewById(R.id.textScan)
        textScan.text = string?.main?.scan
        Timber.e("string.main.scan : " + string?.main?.scan)

        setProgress()

        // Focus goes to this field so the scanner's keystrokes land in it, and any leftover text
        // is cleared before the watcher is attached.
        requireView().findViewById<EditText>(R.id.editQueueScan).requestFocus()
        requireView().findViewById<EditText>(R.id.editQueueScan).setText("")
        requireView().findViewById<EditText>(R.id.editQueueScan).addTextChangedListener (object :
            TextWatcher {
            // Restarted on every change, so the handler runs only after 1000 ms with no further
            // input. For example, a scanner typing "1234" within a second yields one call with
            // "1234", not four.
            private var timer = Timer()
            override fun afterTextChanged(s: Editable?) {
                timer.cancel()
                timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so the view work is moved to
                        // the UI thread, unless the fragment has left its activity meanwhile.
                        activity?.runOnUiThread {
                            if (s.toString().isNotEmpty()) {
                                // Clearing the field fires afterTextChanged again with empty text.
                                // That reschedules a timer whose run sees an empty string and does
                                // nothing.
                                requireView().findViewById<EditText>(R.id.editQueueScan).setText("")
                                isCheckConnect = true
                                Timber.e("onResume 3: $s")
                                checkConnectApi(s.toString())
                            }
                        }
                    }
                }, 1000)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Opens the gate for the first scan; after that the watcher reopens it before each
        // request.
        isCheckConnect = true
    }

    private fun hideNavigation() {
        activity!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        activity!!.window!!.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
    }

    private fun setProgress(){

        // Not cancelable, so the user cannot dismiss the loader while a request is still running.
        progress = ProgressDialog(context).apply {
            setMessage("Loading...")
            setCancelable(false)
        }
    }


    /**
     * Sends one scanned value. It returns without doing anything while isCheckConnect is false,
     * and in every branch the loader is shown first and later hidden, either here or by a response
     * observer.
     */
    internal fun checkConnectApi(input: String){
        if (isCheckConnect) {

            dialogLoading(true)
            var citizen_id = ""
            var ref_number = ""
            checkDupFetchData = true
            Timber.e("onResume 3: $input")

            // A scanned URL carries the reference number after "id="; anything else is the citizen id
            if (input.contains("http") && input.contains("id")) {
                ref_number = input.substringAfter("id=")
            } else {
                citizen_id = input
            }


            // The update request carries the raw scanned input, not the parsed citizen id or
            // reference, together with the first station's ids and a fixed 0.
            val requestUpdateQueue =
                UpdateQueue(
                    input,
                    GlobalVar.profile.station_list.first().station_uid,
                    GlobalVar.profile.station_list.first().room_uid,
                    0
                )
            Timber.e("GlobalVar.parameters.scan : "+GlobalVar.parameters.scan)
            when (GlobalVar.parameters.scan) {
                "checkin", "checkin_print" -> fetchUpdateQueue(requestUpdateQueue)

                "submit" -> {
                    // Keeps the entries for the profile's first station and room. The next first()
                    // throws if nothing matches.
                    val stationFilter = mCustomStationService.filter {
                        it.station_id == GlobalVar.profile.station_list.first().station_id && it.room_id == GlobalVar.profile.station_list.first().room_id
                    }

                    val requestCheckInNewQueue =
                        CheckInNewQueue(
                            citizen_id,
                            stationFilter.first().queue_type_id,
                            GlobalVar.profile.station_list.first().station_id,
                            GlobalVar.profile.station_list.first().room_id,
                            ref_number
                        )
                    //multi station
                    if (stationFilter.size > 1) {
                        dialogLoading(false)
                        Hawk.put("CheckInNewQueue", requestCheckInNewQueue)

                        navigationFragment?.replaceStationServiceFragment(true,citizen_id,ref_number)

                        Timber.e("stationFilter scan : case 1")
                    } else {
                        Timber.e("stationFilter scan : case 2")
                        fetchCheckInNewQueue(requestCheckInNewQueue)
                    }
                }
                else -> dialogLoading(false)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getBoolean("param1")
        }
    }

    /**
     * Sends an update request and reacts to its result. Detail shows the success dialog, Fail
     * shows a warning with the server message, and any other non-null result only clears the flag.
     */
    private fun fetchUpdateQueue(request : UpdateQueue){

        viewModel!!.updateQueue.observe(this){ data ->
            if (data != null) {
                dialogLoading(false)
                when (data) {
                    is ResponseData.Detail -> {
                        if (checkDupFetchData) setDialogSuccess()
                        checkDupFetchData = false
                    }
                    is ResponseData.Fail -> {
                        if (checkDupFetchData) {
                            val dialogWarn = DialogFragmentWarningInputData(TypeWarning.SCAN,data.data.message!!)
                            dialogWarn.show(fragmentManager!!,dialogWarn.tag)
                        }
                        checkDupFetchData = false
                    }
                    else -> checkDupFetchData = false
                }
            }
        }
        viewModel!!.fetchReqUpdateQueue(request)
    }

    /**
     * Sends a new check-in request. On Detail it shows DetailSuccessFragment with the response and
     * prints a queue ticket; on Fail it shows a warning with the server message.
     */
    private fun fetchCheckInNewQueue(requestCheckInNewQueue: CheckInNewQueue){

        Timber.e("fetchCheckInNewQueue observe : ")
        Timber.e("onActivityCreated : fetchCheckInNewQueue")
        viewModel!!.checkInNewQueue.observe(this){ data ->
            if (data != null) {
                dialogLoading(false)
                when (data) {
                    is ResponseData.Detail -> {
                        if (checkDupFetchData) {

                            Timber.e("fetchCheckInNewQueue Detail: " + Gson().toJson(data.data.qr_url)+" / $checkDupFetchData "+Date().time)
                            val fragment = DetailSuccessFragment(){}

                            val bundle = Bundle()
                            // The whole response object is passed to the detail dialog as a
                            // Serializable argument.
                            bundle.putSerializable("checkInNewQueue", data.data)
                            fragment.arguments = bundle
                            fragment.show(fragmentManager!!, fragment.tag)
                            // A printing error is only logged, so the detail dialog opened above
                            // stays on screen either way.
                            try {
                                val queue = M_SubmitQueue(
                                    data.data.queue_number,
                                    data.data.ref_number,
                                    "", //prefix
                                    data.data.citizen_id,
                                    data.data.queue_date,
                                    data.data.queue_time,
                                    data.data.station_name.substringBefore("(") + ":: "+
                                            data.data.room_name, //station_name
                                    -1,   // station_time(int) auto
                                    data.data.room_name,
                                    data.data.qr_url,
                                    data.data.queue_waiting,
                                    "",   //token (auto)
                                    "",
                                    ""   // url (Auto)
                                )
                                MainActivity.printQueue(context!!, queue)
                                Timber.e("Bixolon : Printer")
                            }catch (e:Exception)
                            {
                                Timber.e("Error Bixolon : "+e.message)
                            }
                        }else checkDupFetchData = false

                    }
                    is ResponseData.Fail ->
                        if (checkDupFetchData) {
                            Timber.e("fetchCheckInNewQueue Fail: " + Gson().toJson(data.data.message))
                            val dialogWarn = DialogFragmentWarningInputData(TypeWarning.SCAN,data.data.message!!)
                            dialogWarn.show(fragmentManager!!,dialogWarn.tag)

                        }else checkDupFetchData = false
                    else -> checkDupFetchData = false
                }
                // Cleared after every non-null response, whichever branch ran, so later deliveries
                // to this or older observers are ignored until the next scan.
                checkDupFetchData = false
            }
        }
        viewModel!!.fetchReqCheckInNewQueue(requestCheckInNewQueue)
    }

    /**
     * Shows the loader only for true when it is not already visible. Every other call dismisses it
     * and clears isCheckConnect, including a true call while it is already showing.
     */
    private fun dialogLoading(status : Boolean){
        progress?.let {
            if(status && !it.isShowing){
                Timber.e("dialogLoading 1: $status ")
                it.show()
            }else {
                Timber.e("dialogLoading 2: $status ")
                isCheckConnect = false
                it.dismiss()
            }
        }
    }

    /**
     * Shows the success dialog, then after 2000 ms dismisses it and pops the back stack to return
     * to the previous screen. Handler() binds to the looper of the calling thread, which here is
     * the UI thread of the observer.
     */
    private fun setDialogSuccess() {
        val dialogSuccess = DialogSuccess()
        dialogSuccess.show(fragmentManager!!, dialogSuccess.tag)

        try {
            Handler().postDelayed({
                dialogSuccess.dismiss()
                if (fragmentManager != null)
                fragmentManager!!.popBackStack()
            }, 2000)
        }catch (e : Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val host = activity

        // navigationFragment is set only when the host activity implements NavigationFragment;
        // otherwise it stays null.
        if (host is NavigationFragment) navigationFragment = host
    }

    companion object {
        /**
         * Puts param1 into the arguments bundle so onCreate can read it back.
         */
        fun newInstance(param1 : Boolean) = ScanFragment().apply {
            arguments = Bundle().apply {
                putBoolean("param1", param1)
            }
        }
    }
}
