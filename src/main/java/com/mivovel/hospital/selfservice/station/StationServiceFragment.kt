/*
 * Shows the list of queue services the user can pick, and turns a tap into either a queue
 * submission or a check-in, then prints the ticket and shows the result. Setup runs from
 * onActivityCreated, which uses GlobalVar.parameters.scan to choose the API base URL and build the
 * ViewModel. initView then wires the adapter, loads the station list from the Hawk cache or the
 * network, and registers the result observer, if any, that fits the scan mode. Taps go through the
 * adapter callback to the ViewModel, and its LiveData results come back to observeSubmitQueue or
 * fetchCheckInNewQueue. Those observers close the loading dialog, print, and show success or error
 * dialogs. The companion values from newInstance, GlobalVar, and the qrUrl and
 * isShowDialogErrorMSG fields are the state these paths share.
 */
package com.mivovel.hospital.selfservice.station

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.addOnBackStackChangedListenerWhileViewExists
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.setStationService
import com.mivovel.hospital.adapter.AdapterStationService
import com.mivovel.hospital.connection.NetworkConnect
import com.mivovel.hospital.dialog.DialogErrorMSG
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.dialog.DialogQueueSuccess
import com.mivovel.hospital.dialog.TypeWarning
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.ServiceApi
import com.mivovel.hospital.helper.URLRequest
import com.mivovel.hospital.language.language
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.CheckInNewQueue
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue
import com.mivovel.hospital.models.request.UpdateQueue
import com.mivovel.hospital.printer.BroadcastPrinter
import com.mivovel.hospital.printer.StatusPrinterBluetoothReceiver
import com.mivovel.hospital.selfservice.ActivityLogin
import com.mivovel.hospital.selfservice.DetailSuccessFragment
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.NavigationFragment
import com.mivovel.hospital.selfservice.R
import com.mivovel.hospital.sunmi.SunmiPrintHelper
import com.thekhaeng.pushdownanim.PushDownAnim

import kotlinx.android.synthetic.main.activity_station_service.*

import kotlin.properties.Delegates

import timber.log.Timber

class StationServiceFragment : Fragment(),  View.OnClickListener {
    /**
     * Set in onActivityCreated; Delegates.notNull throws IllegalStateException if it is read
     * before that.
     */
    private var api by Delegates.notNull<NetworkConnect<ServiceApi>>()
    private var broadcastPrinter by Delegates.notNull<BroadcastPrinter>()
    /**
     * Language texts, loaded in onActivityCreated and reloaded by languageInterface whenever the
     * back stack changes.
     */
    var string by Delegates.notNull<DataConfigLanguage>()
    private val TAG = "ActivityStationService"
    /**
     * Set in onAttach only when the host is a NavigationFragment, and used only by the back-stack
     * listener.
     */
    private var navigationFragment: NavigationFragment? = null
    private lateinit var adapterStation: AdapterStationService
    private lateinit var mParameterName: M_Parameters
    private lateinit var mProfile: M_Login
    private var viewModel: StationServiceViewModel? = null
    private lateinit var pStationList: P_StationList2
    /**
     * The list the adapter is built with. Station data reaches the adapter later through
     * setActivityList.
     */
    private var dataList: ArrayList<M_CustomStationService2> = ArrayList()
    /**
     * Station list converted by setStationService, either from the Hawk cache or from the
     * service-list response.
     */
    private var mCustomStationService: ArrayList<M_CustomStationService2> = ArrayList()
    private var progress: ProgressDialog? = null
    private var statusPrinterBluetoothReceiver: StatusPrinterBluetoothReceiver? = null



    /**
     * Runs at construction, so broadcastPrinter is set before any lifecycle callback.
     */
    init {
        broadcastPrinter = BroadcastPrinter()
    }
    /**
     * These values live on the companion, not in the arguments Bundle, which stays empty. Every
     * instance shares them, and the latest newInstance call overwrites the values used by all
     * instances. activity is cleared on detach, so it keeps no activity alive.
     */
    companion object {
        var activity: Activity? = null
        var isSubmitNewQueue = false
        var refNumber = ""
        var qrUrlCheckIn = ""
        /**
         * Stores the values on the companion and attaches an empty Bundle, so nothing here
         * survives in the fragment's saved arguments.
         */
        fun newInstance(activity: Activity, isSubmitNewQueue:Boolean, refNumber: String, qrUrl: String): StationServiceFragment {
            val fragment = StationServiceFragment()
            val args = Bundle()
            this.activity = activity
            this.isSubmitNewQueue = isSubmitNewQueue
            this.qrUrlCheckIn = qrUrl
            this.refNumber = refNumber
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If activity is not a NavigationFragment, navigationFragment stays null. The back-stack
        // listener's checkDataInput call then throws, and its catch absorbs that.
        when (activity) {
            is NavigationFragment -> {
                this.navigationFragment = activity as NavigationFragment
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_station_service, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the shared companion reference, so it keeps no detached activity alive.
        Companion.activity = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Every activity!! below throws if no activity is available. The API and ViewModel must exist
     * before initView, whose callbacks and observers use viewModel!!.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        string = getDataConfigLanguage(activity!!)
        // In the two check-in modes, every occurrence of SelfService/ is removed from the
        // self-service endpoint. Any other scan value keeps the endpoint unchanged.
        val urlAPI = when(GlobalVar.parameters.scan){
            "checkin", "checkin_print" -> URLRequest.endpointSelfService.replace("SelfService/","")
            else -> URLRequest.endpointSelfService
        }
        api = NetworkConnect(activity!!, urlAPI, ServiceApi::class.java)
        // The provider is scoped to this fragment, so the same ViewModel and its LiveData are
        // returned while the fragment lives. The user token is read once, here.
        viewModel = ViewModelProvider(
            this,
            StationServiceViewModel.Factory(
                activity!!.application,
                StationDataSourceImpl(api.service() as ServiceApi, GlobalVar.userToken)
            )
        ).get(
            StationServiceViewModel::class.java
        )
        initView()
    }


    /**
     * Views come from synthetic accessors, so this must run after onCreateView has inflated the
     * layout.
     */
    private fun initView(){
        GlobalVar.getInstance(activity!!)
        ivBack.setOnClickListener(this)
        setProgress()

        // Back is shown only when input data is configured. checkFinish uses the same size test
        // before it pops back to the input screen. INVISIBLE keeps the button's layout space.
        if (GlobalVar.parameters.inputData.size == 0){
            ivBack.visibility = View.INVISIBLE
        } else {
            ivBack.visibility = View.VISIBLE
        }

        mParameterName = GlobalVar.parameters
        mProfile = GlobalVar.profile
        // An empty lang_code leaves the stored language file as it is.
        if (GlobalVar.parameters.lang_code != ""){
            language().writeFileLang(GlobalVar.parameters.lang_code)
        }
        // Color.parseColor throws on an unparsable color string, so the title falls back to
        // title_and_queue_color. If that also fails, the exception leaves initView.
        try {
            tvTxtPleaseSelectQueue.setTextColor(Color.parseColor(mParameterName.title_font_color))
        }catch (e:Exception){
            Timber.d("tvTxtPleaseSelectQueue: ${e.message}")
            tvTxtPleaseSelectQueue.setTextColor(Color.parseColor(mParameterName.title_and_queue_color))
        }
        // The logo URL is trimmed before loading, and an empty value hides the image and frees its
        // space.
        if (mProfile.hospital_logo != "") {
            ivPlaceLogo.visibility = View.VISIBLE
            Glide.with(this).load(mProfile.hospital_logo.trim()).into(ivPlaceLogo)
            Log.e("hospital_logo", mProfile.hospital_logo.trim())
        } else {
            ivPlaceLogo.visibility = View.GONE
        }

        if(GlobalVar.parameters.scan == "submit"){
            dataList.filter {
                it.station_id == GlobalVar.profile.station_list.first().station_id
                && it.room_id == GlobalVar.profile.station_list.first().room_id
            }
        }

        // A tap that sends a request shows the non-cancelable loading dialog first. Only the
        // observers dismiss it, once a response arrives.
        adapterStation = AdapterStationService(
            activity!!,
            dataList
        ) {

            // In submit mode a tap becomes a check-in request. Every other mode submits a new
            // queue through submitQueue.
            when (GlobalVar.parameters.scan) {
                "submit" -> {
                    val pStationList2 = GlobalVar.profile.station_list
                    // Each profile station whose room and station match the tapped item sends one
                    // request. No match sends nothing and shows no loading dialog. A duplicate
                    // entry sends a second request.
                    for(data in pStationList2.filter { d -> d.room_id == it.room_id && d.station_id == it.station_id }){
                        if(data.station_id == it.station_id && data.room_id == it.room_id){
                            dialogLoading(true,0)
                            // The request takes queue_type_id from the tapped item, but station
                            // and room from the first profile station, plus the refNumber and
                            // qrUrlCheckIn set in newInstance.
                            viewModel!!.fetchReqCheckInNewQueue(checkInNewQueue =
                            CheckInNewQueue(
                                ref_number = refNumber,
                                queue_type_id = it.queue_type_id,
                                station_id = GlobalVar.profile.station_list.first().station_id,
                                room_id = GlobalVar.profile.station_list.first().room_id,
                                qr_url = qrUrlCheckIn
                            )
                            )
                        }
                    }
                    Timber.e("dataListdistinctBy : ${it.room_id} / ${Gson().toJson(it)} ---* ${Gson().toJson(dataList)}")
                }
                else ->{
                    // it.name!! throws if the tapped item has no name.
                    dialogLoading(true,0)
                    submitQueue(it.queue_type_id,it.station_id,it.room_id,it.code,it.customer_level_id,it.name!!)
                }
            }
        }
        // Fills the list from the cache or starts a network fetch. This must come after
        // adapterStation is built, because setActivityList uses it.
        onCallServiceStation()

        // Adds the press-down animation to layoutSubmitQueue and routes its clicks to onClick.
        PushDownAnim.setPushDownAnimTo(layoutSubmitQueue).setOnClickListener(this)

        // Re-applies language and the input check whenever the back stack changes, until the
        // view is destroyed. Any exception is only printed.
        addOnBackStackChangedListenerWhileViewExists(FragmentManager.OnBackStackChangedListener {
            try {
                languageInterface()
                navigationFragment!!.checkDataInput(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
        // Picks the result observer for the mode. Submit watches check-in results, the two
        // check-in modes register none, and every other value watches submit-queue results.
        when (GlobalVar.parameters.scan) {
            "checkin", "checkin_print" -> {
                URLRequest.endpointSelfService.replace("SelfService/","")
            }
            "submit" -> {
                URLRequest.endpointSelfService
                fetchCheckInNewQueue()
            }
            else -> observeSubmitQueue()
        }
    }

    /**
     * step is used only in the log. Calls made before setProgress do nothing, because progress is
     * still null.
     */
    fun dialogLoading(isShow: Boolean, step: Int) {
        if (progress != null){
            // Any call that is not a show while hidden dismisses. So a show request while the
            // dialog is already up also closes it.
            if (isShow && !progress!!.isShowing){
                Timber.e("dialogLoading 1: $isShow -- $step")
                progress!!.show()
            }else{
                Timber.e("dialogLoading 2: $isShow -- $step")
                progress!!.dismiss()
            }
        }
    }

    /**
     * Not cancelable, so the back button cannot close it and only dialogLoading(false, ...) does.
     */
    private fun setProgress() {
        progress = ProgressDialog(context)
        progress!!.setMessage("Loading...")
        progress!!.setCancelable(false)
    }


    /**
     * The observer is bound to the view lifecycle, so it stops with the view. LiveData also
     * delivers the latest value to a newly attached observer.
     */
    private fun observeSubmitQueue() {
        viewModel!!.submitQueue.observe(viewLifecycleOwner, Observer<ResponseData<M_SubmitQueue>>{
            // Any non-null value closes the loading dialog, including a Loading value, which no
            // branch below handles.
            if(it!=null){
                dialogLoading(false, 1)
                when {
                    it is ResponseData.Detail -> {
                        when (it.data.returnCode) {
                            "0000" -> {
                                // On success the adapter's click flag is set and its selection
                                // cleared before the success dialog appears.
                                adapterStation.isClick = true
                                adapterStation.clearSelecter()
                                try {
                                    val progressTime = 1000

                                    // The success dialog closes itself after progressTime (1000
                                    // ms) unless the user dismisses it first.
                                    val printDialog = DialogQueueSuccess(activity!!)
                                    printDialog.show()

                                    val handler = Handler()
                                    // Closes the success dialog after a delay and finishes when the queue was already printed
                                    val runnable = Runnable {
                                        try {
                                            if (printDialog.isShowing) {
                                                printDialog.dismiss()
                                                Timber.e("checkFinish 1: ${it.data.qr_url} / $qrUrl")
                                                if(it.data.qr_url == qrUrl){
                                                    Timber.e("checkFinish 2: ${it.data.qr_url} / $qrUrl")
                                                    checkFinish()
                                                }
                                            }
                                        } catch (e: Exception) {
                                            FirebaseCrashlytics.getInstance().recordException(e)
                                        }
                                    }

                                    // Removing the callback on dismiss means closing the dialog
                                    // early also cancels the delayed checkFinish.
                                    printDialog.setOnDismissListener {
                                        if (GlobalVar.parameters.inputData.size == 0){
                                            adapterStation.isClick = false
                                            Timber.e("checkClickAdapter_3: ${adapterStation.isClick}")
                                        }
                                        handler.removeCallbacks(runnable)
                                    }
                                    // The print code below runs before this delay ends. In the
                                    // Bixolon branch qrUrl already equals this response's qr_url
                                    // when the runnable compares them, so checkFinish runs. The
                                    // Sunmi branch leaves qrUrl unchanged.
                                    handler.postDelayed(runnable, progressTime.toLong())
                                } catch (t: Exception) {
                                    Timber.e("Exception printDialog : ${t.message}")
                                }

                                var dataPrinterName = ""

                                // If several printers are marked selected, the last one in the
                                // list wins. With none selected the name stays empty and the Sunmi
                                // branch runs.
                                for(data in GlobalVar.dataPrinter){
                                    if(data.isSelect){
                                        dataPrinterName = data.name
                                        Timber.e("checkConnectionPrinter 0: $dataPrinterName")
                                    }
                                }
                                if(dataPrinterName == "Bixolon"){
                                    try {
                                        // A ticket prints only for a qr_url not printed before, so
                                        // a redelivered result is not printed twice. Example:
                                        // station_name A and name B print as A::B.
                                        if(it.data.qr_url != qrUrl) {
                                            qrUrl = it.data.qr_url
                                            // This changes the response object itself, so the
                                            // combined name stays in the LiveData value.
                                            it.data.station_name = "${it.data.station_name}::${it.data.name}"
                                            MainActivity.printQueue(context!!,it.data)
                                        }
                                        Timber.e("Bixolon : Printer")

                                    }catch (e: Exception){
                                        Timber.e("Error Bixolon : ${e.message}")
                                    }
                                }else {
                                    try {
                                        // Sunmi printing has no qr_url check, so each delivery of
                                        // a success result prints.
                                        SunmiPrintHelper.getInstance().print(activity!!,it.data)
                                    } catch (e: Exception) {
                                        Timber.e("Error SunmiK1 : ${e.message}")
                                    }
                                }
                            }
                            "9001" -> {
                                // 9001 clears all global state and shows an error whose OK returns
                                // to login.
                                GlobalVar.clearALL()
                                doShowError(
                                    it.data.returnMessage,
                                    true,
                                    activity!!
                                )
                            }
                            else -> {
                                // Any other return code clears the click flag and shows the
                                // server's message without logging out.
                                adapterStation.isClick = false
                                Timber.e("checkClickAdapter_1: ${adapterStation.isClick}")
                                doShowError(
                                    it.data.returnMessage,
                                    false,
                                    activity!!
                                )
                            }
                        }

                    }
                    // For a Fail, message!! throws if the failure has no message.
                    it is ResponseData.Fail -> {
                        dialogLoading(false, 2)
                        adapterStation.isClick = false
                        // A message containing token logs the user out through the OK button of
                        // the error dialog.
                        if (it.data.message!!.contains("token")) {
                            doShowError(
                                "Invalid User Token",
                                true,
                                activity!!
                            )
                        } else {
                            if (it.data.message!!.contains("host")) {
                                Timber.e("fetchSubmitQueue fail 2 : ${it.data} / $isShowDialogErrorMSG")
                                // Host failures raise a dialog only when none of this kind is
                                // open. This keeps repeated failures from stacking dialogs, and
                                // each shown one is also sent to Crashlytics.
                                if (isShowDialogErrorMSG) {
                                    Timber.e("fetchSubmitQueue fail 3 : ${it.data} / $isShowDialogErrorMSG ")
                                    doShowError(
                                        string.main.warning_internet,
                                        string.main.warning_internet_ok
                                    )
                                    FirebaseCrashlytics.getInstance().recordException(it.data)
                                }
                            } else {
                                // Any other failure always shows the internet warning, without a
                                // Crashlytics record.
                                doShowError(
                                    string.main.warning_internet,
                                    string.main.warning_internet_ok
                                )
                            }
                        }
                        Timber.e("doShowError : ${it.data}")
                    }
                }
            }
        })
    }

    /**
     * Registered only in submit mode. Results come from the fetchReqCheckInNewQueue calls made by
     * the adapter callback.
     */
    private fun fetchCheckInNewQueue() {
        viewModel!!.checkInNewQueue.observe(viewLifecycleOwner,
            Observer<ResponseData<ResponseCheckInNewQueue>> {
                if (it != null) {
                    // Closes the loading dialog for any non-null value. A Loading value then falls
                    // into the empty branch.
                    dialogLoading(false, 0)
                    when {
                        it is ResponseData.Detail -> {
                            val completeInform = {
                                checkFinish()
                            }
                            // The detail dialog receives the whole response under the
                            // checkInNewQueue key, and checkFinish runs when it completes.
                            val detail = DetailSuccessFragment(completeInform)
                            val bundle = Bundle()
                            bundle.putSerializable(
                                "checkInNewQueue", it.data
                            )
                            detail.arguments = bundle
                            detail.show(fragmentManager, detail.tag)
                            try {
                                // Prints through MainActivity.printQueue whatever printer is
                                // selected, and only once per qr_url, which it shares with
                                // observeSubmitQueue.
                                if (it.data.qr_url != qrUrl) {
                                    qrUrl = it.data.qr_url
                                    // Arguments are positional. The station name is cut before its
                                    // first ( and joined with the room. Example: Lab (2F) and R1
                                    // give Lab :: R1. A name without ( is kept whole.
                                    val printQueue = M_SubmitQueue(
                                        it.data.queue_number,
                                        it.data.ref_number,
                                        "",
                                        it.data.citizen_id,
                                        it.data.queue_date,
                                        it.data.queue_time,
                                        "${it.data.station_name.substringBefore("(")}:: ${it.data.room_name}",
                                        -1,
                                        it.data.room_name,
                                        it.data.qr_url,
                                        it.data.queue_waiting,
                                        "",
                                        "",
                                        ""
                                    )
                                    MainActivity.printQueue(context!!, printQueue)
                                }
                                Timber.e("Bixolon : Printer")

                            } catch (e: Exception) {
                                Timber.e("Error Bixolon : ${e.message}")
                            }
                        }
                        it is ResponseData.Loading -> {
                        }
                        it is ResponseData.Fail -> {
                            // Fail shows the server message in a SCAN warning; message!! throws if
                            // it is null.
                            val warning = DialogFragmentWarningInputData(
                                TypeWarning.SCAN,
                                it.data.message!!
                            )
                            warning.show(fragmentManager, warning.tag)
                        }
                    }
                }
            })
    }

    /**
     * Last qr_url printed by the Bixolon or check-in path. Empty at start, so the first result
     * always prints.
     */
    var qrUrl = ""

    /**
     * True while no internet error dialog from doShowError(message, textOk) is open.
     */
    var isShowDialogErrorMSG = true

    /**
     * Hands the list to the adapter's addAll, then attaches a vertical LinearLayoutManager and the
     * adapter to rvStation.
     */
    private fun setActivityList(
        dataList: ArrayList<M_CustomStationService2>
    ) {
        adapterStation.addAll(dataList)
        rvStation.layoutManager =
            LinearLayoutManager(activity)
        rvStation.adapter = adapterStation
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. With isTokenExpire and a
     * MainActivity host, OK clears global state, sets result 3000, opens ActivityLogin and
     * finishes.
     */
    internal fun doShowError(message:String, isTokenExpire:Boolean, activity: Activity) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setMessage(message)
        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                if (isTokenExpire) {
                    if(activity is MainActivity){
                        GlobalVar.clearALL()
                        activity.setResult(3000)
                        val intent = Intent(activity, ActivityLogin::class.java)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
            }
        })

        // Fragment.toString starts with the class name, so the dialog shows only when this
        // fragment is the last one in the manager. A null manager yields null, which never
        // matches, and an empty list makes last() throw.
        val fragment = fragmentManager?.fragments?.last()
        if (fragment.toString().contains("StationServiceFragment")) {
            builder.create().show()
        }
    }

    /**
     * The click lock is cleared before the visibility check. The dialog flag is cleared only when
     * the dialog is shown, and its completion sets it back to true.
     */
    internal fun doShowError(message: String, textOk:String) {
        adapterStation.isClick = false
        Timber.e("adapterStation 7.1: ${adapterStation.isClick} / $isShowDialogErrorMSG")
        val fragment = fragmentManager?.fragments?.last()
        if (fragment.toString().contains("StationServiceFragment")) {
            isShowDialogErrorMSG = false
            val completeInform = {
                isShowDialogErrorMSG = true
                Timber.e("adapterStation 7.2: ${adapterStation.isClick} / $isShowDialogErrorMSG")
            }
            DialogErrorMSG(
                activity!!,
                message,
                textOk,
                completeInform
            ).show()
            Timber.e("currentFragment1 : $fragment")
        }else {
            Timber.e("currentFragment2 : $fragment")
        }
    }

    /**
     * Only ivBack is handled. Other views routed here do nothing. fragmentManager!! throws when
     * detached.
     */
    override fun onClick(v: View?) {
        when (v) {
            ivBack -> {
                fragmentManager!!.popBackStack()
            }
        }
    }

    /**
     * The observer is attached before fetchStationService, so the response is not missed. This
     * path skips the submit-mode filter that the cached path applies.
     */
    private fun observeServiceList() {
        viewModel!!.serviceList.observe(viewLifecycleOwner, Observer<ResponseData<P_StationList2>>{

            // Loading only reads the flag, and Fail shows nothing, so after a failed fetch the
            // list stays empty.
            when {
                it is ResponseData.Loading -> {
                    it.isLoading
                }
                it is ResponseData.Detail -> {
                    when (it.data.returnCode) {
                        "0000" -> {
                            if(it!=null){
                                pStationList = it.data
                                mCustomStationService = setStationService(it.data.station_list)
                                setActivityList(mCustomStationService)
                            }
                        }
                        "9001" -> {
                            GlobalVar.clearALL()
                            doShowError(
                                it.data.returnMessage,
                                true,
                                activity!!
                            )
                        }
                        else -> {
                            doShowError(
                                it.data.returnMessage,
                                false,
                                activity!!
                            )
                        }
                    }
                }
                it is ResponseData.Fail -> {
                }
            }
        })

        viewModel!!.fetchStationService(M_RequestEmptyObject())
    }

    /**
     * Collects the patient's entered values and sends one submit-queue request. The response
     * arrives in observeSubmitQueue.
     */
    private fun submitQueue(queue_type_id: Int, station_id: Int, room_id: Int, code: String, customer_level_id: Int, name: String) {
        Timber.e("queue.data.returnCode_3 : $name")
        Timber.e(" $TAG $queue_type_id : $station_id : $room_id : $code : $customer_level_id")

        // Hawk returns null when nothing was stored under DATA_INPUT, and then every field is sent
        // as an empty string.
        val DATA_INPUT = Hawk.get<MutableList<ListData>?>("DATA_INPUT")

        var citizen_id = ""
        var ref_number_vn = ""
        var ref_number_hn= ""
        var phone_num= ""

        if (DATA_INPUT != null) {
            // Unknown refs are ignored. A ref that appears twice keeps its last text.
            for (i in DATA_INPUT){
                when (i.ref) {
                    "citizen_id" -> citizen_id = i.text
                    "ref_number_vn" -> ref_number_vn = i.text
                    "ref_number_hn" -> ref_number_hn = i.text
                    "phone_num" -> phone_num = i.text
                }
            }
        }
        Timber.d("DATA_INPUT phone_num : $DATA_INPUT ")
        // lang comes from GlobalVar.langCode, and name is passed to the ViewModel beside the
        // request.
        viewModel!!.fetchSubmitQueue(M_RequestSubmitQueue(
            citizen_id = citizen_id,
            queue_type_id = queue_type_id,
            station_id = station_id,
            room_id = room_id,
            lang = GlobalVar.langCode,
            code = code,
            customer_level_id = customer_level_id,
            ref_number_hn = ref_number_hn,
            ref_number_vn = ref_number_vn,
            phone_num = phone_num
        ),name
        )
    }

    /**
     * Sends an update-queue request for the first profile station with an empty hn_number and
     * status 0. first() throws if station_list is empty.
     */
    private fun submitQueueAbstract(){
        Timber.d("DATA_INPUT phone_num : $ ")
        val station = GlobalVar.profile.station_list.first()
        viewModel!!.fetchReqUpdateQueue(
            UpdateQueue(
                hn_number = "",
                station_uid = station.station_uid,
                room_uid = station.room_uid,
                status = 0)
        )
    }

    /**
     * Uses the station list cached in Hawk when present, so no service-list request is made.
     * Otherwise it fetches from the server.
     */
    private fun onCallServiceStation() {
        var pStationListNew = Hawk.get<P_StationList2?>("P_StationList2")
        if(pStationListNew != null) {
            try {
                    pStationList = pStationListNew
                    mCustomStationService = setStationService(pStationListNew.station_list)

                    // Submit mode shows only entries for the first profile station, and every
                    // other mode shows the whole list.
                    when (GlobalVar.parameters.scan) {
                        "submit" -> {
                            filterStationList()
                        }
                        else -> {
                            setActivityList(mCustomStationService)
                        }
                    }
            }catch (t: Exception){
                // Any failure here, such as an empty profile station list in filterStationList, is
                // only logged, and the list stays empty.
                Timber.e("Exception P_StationList2 : ${t.message}")
            }

        }else {
            observeServiceList()
        }
    }

    /**
     * Keeps entries whose room and station both match the first profile station. Example: if the
     * first profile station has room 3 and station 7, only items with room 3 and station 7 remain.
     */
    private fun filterStationList() {
        val newList = mCustomStationService.filterTo(ArrayList<M_CustomStationService2>()) { d ->
            d.room_id == GlobalVar.profile.station_list.first().room_id && d.station_id == GlobalVar.profile.station_list.first().station_id }
        Timber.e("stationFilter station : size = ${newList.size} ---* ${Gson().toJson(newList)}")
        setActivityList(newList)
    }

    /**
     * Reloads the language config so text changed on another screen appears when this one returns
     * to the top of the back stack.
     */
    fun languageInterface(){
        string = getDataConfigLanguage(activity!!)
        tvTxtPleaseSelectQueue.text = string.main.select_type
        Timber.d("languageInterface : ${string.main.select_type}")
    }

    /**
     * Called after a completed queue or check-in. With input data configured, it pops back to the
     * input screen; otherwise the user stays on this list.
     */
    internal fun checkFinish() {
        Timber.e("replaceInputFragment: 3")
        if (GlobalVar.parameters.inputData.size > 0) {
            Timber.e("replaceInputFragment: 4 / ${GlobalVar.parameters.inputData.size}")
            fragmentManager?.popBackStack()
        }
    }
}
