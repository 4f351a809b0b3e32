/*
 * Provides the shared base for the self-service screens. In onCreate it keeps the screen on, loads
 * the language strings, tags crash reports and sets a default font, and it also offers
 * slide-animated navigation helpers. Login runs as a chain: onCallServiceLogin starts the hospital
 * config fetch, which may pull a newer language file, and then posts the login request. On success
 * it stores the profile, logos and an auth file, then calls onCallServiceStation, which either
 * opens MainActivity or marks a re-login; reLogin replays the same chain from the saved auth file.
 * A polling stream sets checkClickInternet, which login reads to refuse requests while offline,
 * and the companion holds one printer instance and status callback shared by every subclass.
 */
package com.mivovel.hospital.selfservice

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.startPrinterService
import com.mivovel.hospital.RequestUrl
import com.mivovel.hospital.connection.NetworkConnect
import com.mivovel.hospital.helper.CallService
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.helper.ImageFile
import com.mivovel.hospital.helper.URLRequest
import com.mivovel.hospital.listener.CallBack
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestLogin
import com.mivovel.hospital.printer.bixolon.BixolonPrinter
import com.mivovel.hospital.printer.bixolon.PrinterStatus

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import retrofit2.Call

import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(){
    /**
     * Holds the connection polling subscription so that onDestroy can stop it together with the
     * activity.
     */
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Stays 0 until the first poll, then becomes 1 after an online poll and 2 after an offline
     * one. Only 2 blocks a login request, so a login tried before the first poll (2 s delay) still
     * goes ahead.
     */
    private var checkClickInternet = 0
    /**
     * Set to true only by a successful station request made during re-login; nothing in this class
     * sets it back.
     */
    var isReLogin: Boolean = false
    /**
     * Reading this before it is assigned throws. onCreate sets it, and reQuestConfigLanguage
     * reloads it after a new language file arrives.
     */
    var string : DataConfigLanguage by Delegates.notNull()

    companion object {
        // The setter stores the callback and forwards it only to a printer instance that already
        // exists. A callback set before startServiceBixolon is kept just in this field by this
        // setter.
        var observableStatusPrinter: ((PrinterStatus) -> Unit)? = null
            set(observableStatusPrinter) {
                field = observableStatusPrinter
                if (BaseActivity.printerInstance != null){
                    BaseActivity.printerInstance!!.set_observableStatusPrinter(observableStatusPrinter)
                }
                Timber.e( "PrinterStatus base : " + GlobalVar.isConnectPrinter)
            }

        // Written only by startServiceBixolon. Each call replaces it with a new instance that all
        // activities see through the companion.
        var printerInstance: BixolonPrinter? = null
            private set
    }


    /**
     * Created on first use, by reLogin reading the auth files or by setUserFile writing them.
     */
    val autoLogin: AutoLogin by lazy { AutoLogin() }
    private val firebaseCrashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

    abstract fun setStatusHeaderPrinter(printerConnected: Boolean)
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access should come from a single
     * thread.
     */
    val bluetoothAdapter: BluetoothAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    /**
     * Wrapping the base context lets the ViewPump interceptor set up in onCreate apply the font to
     * every view this activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this@BaseActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // GlobalVar is set up before setCrashlytic, which reads GlobalVar.profile and
        // GlobalVar.serverMode.
        GlobalVar(this@BaseActivity)
        GlobalVar.getInstance(this@BaseActivity)
        string = getDataConfigLanguage(this)
        setCrashlytic()
        // ViewPump.init is global and runs again on every activity creation. It makes THSarabunNew
        // bold the default font unless a view sets the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/THSarabunNew_Bold.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
    }

    override fun onDestroy() {
        // Clearing disposes the polling subscription, so it stops updating this activity's views
        // once the activity is gone.
        mCompositeDisposable.clear()
        super.onDestroy()
    }

    fun startServicePrinter() { }

    /**
     * Starts the printer service and replaces the shared printerInstance. This method does not
     * hand the current observableStatusPrinter to the new instance.
     */
    fun startServiceBixolon() {
        Timber.e("startServiceBixolon : ")
        startPrinterService(this@BaseActivity)
        printerInstance = BixolonPrinter(applicationContext)
    }

    /**
     * setUserId is called twice and the second value wins. For example, server mode X with version
     * 1.2 gives the id "Version X  1.2", with two spaces.
     */
    private fun setCrashlytic(){
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        firebaseCrashlytics.setUserId(versionName)
        firebaseCrashlytics.setCustomKey("Hospital", GlobalVar.profile.hospital_name)
        firebaseCrashlytics.setCustomKey("Version", "${GlobalVar.serverMode}  $versionName")
        firebaseCrashlytics.setCustomKey("User Login", GlobalVar.profile.user_login)
        firebaseCrashlytics.setCustomKey("Parameter", GlobalVar.profile.parameter)
        firebaseCrashlytics.setUserId("Version ${GlobalVar.serverMode}  $versionName")
    }


    /**
     * The new screen slides in from the right, and this activity stays on the back stack.
     */
    fun nextActivity(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
    }

    /**
     * Because this activity finishes right after the launch, pressing back on the new screen does
     * not return here.
     */
    fun nextActivityAndFinish(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left)
        finish()
    }

    /**
     * Hands the intent back to the calling activity's result handler and plays the reverse,
     * left-to-right slide.
     */
    fun previousActivityAndFinish(intent: Intent, resultCode: Int) {
        setResult(resultCode, intent)
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    fun previousActivity(resultCode: Int){
        setResult(resultCode)
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    fun previousActivity() {
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * Plays the same reverse slide as previousActivity when the user presses back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
    }

    /**
     * The dialog is built inside runOnUiThread so that network callbacks can call this method. It
     * cannot be cancelled, so OK is the only way to close it, and when isTokenExpire is true, OK
     * opens ActivityLogin and finishes this activity.
     */
    fun doShowError(message: String, isTokenExpire: Boolean, activity: Activity){
        runOnUiThread {
            val alertDialog = AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok) { dialog, _ ->
                        dialog.dismiss()
                        if (isTokenExpire) {
                            nextActivityAndFinish(Intent(applicationContext, ActivityLogin::class.java),
                                    Constant.REQUEST_CODE_DEFAULT)
                        }
                    }
                    .create()
            hideNavigationAndStatusBarWhenDialogShow(alertDialog)
        }
    }

    /**
     * The prefix follows the server mode. For example, in UAT mode version 2.1 gives "UAT 2.1"
     * when isLogin is true and "U2.1" otherwise. Any mode other than SIT or UAT uses
     * "VERSION"/"V", and "" is returned if the package info cannot be found.
     */
    fun getVersionName(isLogin: Boolean): String {

        try {
            val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)

            return if (GlobalVar.serverMode == Constant.SERVER_SIT) {
                if(isLogin){"SIT " + pInfo.versionName}else {"S"+pInfo.versionName}
            } else if (GlobalVar.serverMode == Constant.SERVER_UAT) {
                if(isLogin){"UAT "+pInfo.versionName}else {"U"+pInfo.versionName}
            } else {
                if(isLogin){"VERSION "+pInfo.versionName}else {"V"+pInfo.versionName}
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return ""
    }

    fun reQuestConfigHospital(){
        // Adding the current time as the t query parameter makes each URL unique, so a cache
        // cannot serve an older config file.
        val currentDate = Date()
        val timeMilli = currentDate.time
        val configUrL = RequestUrl.urlFileConfigLanguage
        Fuel.get("$configUrL?t=$timeMilli").responseString { _, response, result ->
            val (data,error) = result
            if(data !=null){
                val g = Gson()
                val userDataString = data.toString()
                val resultHospital = g.fromJson(userDataString, DataConfigLanguageHospital::class.java)

               // Each language entry whose code matches GlobalVar.langCode and whose version
               // differs from the loaded dataLanguage triggers a download of that entry's link.
               for (i in resultHospital.lang.indices){
                  if(GlobalVar.langCode == resultHospital.lang[i].code){
                      Timber.d("dataConfig 1.1: "+resultHospital.lang[i].code+" , "+ resultHospital.lang[i].link + "  " + resultHospital.lang[i].version +" , "+ GlobalVar.dataLanguage.version)
                      if( GlobalVar.dataLanguage.version != resultHospital.lang[i].version){
                          Timber.d("dataConfig 1.2: "+resultHospital.lang[i].code+" , "+ resultHospital.lang[i].link)
                          reQuestConfigLanguage(resultHospital.lang[i].link)
                      }
                  }
               }

                // dataHospital is replaced only after a successful download; on failure the
                // previous config stays and the error is just logged.
                GlobalVar.dataHospital = resultHospital
                Timber.d(  "resultHospital : "+result)

            }else{
                Timber.d("dataConfig 1.3: $error")
            }
        }
    }

    /**
     * Uses the same time-stamped URL as reQuestConfigHospital. A failed download is ignored, and
     * the current language data stays in place.
     */
    private fun reQuestConfigLanguage(url: String){
        val currentDate = Date()
        val timeMilli = currentDate.time
        Timber.d("resultLanguage url: \"${"$url?t=$timeMilli"}")

        Fuel.get("$url?t=$timeMilli").responseString{_, _, result ->
            val (data,error) = result
            if (data != null){
                val g = Gson()
                val userDataString = data.toString()
                val resultLanguage = g.fromJson(userDataString, DataConfigLanguage::class.java)
                Timber.e("reQuestConfigLanguage : "+g.toJson(resultLanguage))
                GlobalVar.dataLanguage = resultLanguage
                Timber.d(  "resultLanguage : "+result)
                // Reloads the strings from the new data. On the login screen,
                // langLoginInterface(false) is then called so that screen can refresh its text.
                string = getDataConfigLanguage(this)

                if(this is ActivityLogin) {
                    langLoginInterface(false)
                    Timber.d( "reQuestConfigLanguage : 1")
                }

            }
        }
    }

    /**
     * Checks the network every 10 s after a 2 s delay. The check runs on an io thread and the icon
     * update on the main thread. The layout must contain both status image ids: the first is shown
     * when offline and the second when online.
     */
    fun initStreamCheckConnection() {

        mCompositeDisposable.add(
                Observable.interval(2000, 10000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .map {
                            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            connectivityManager.activeNetworkInfo?.isConnected == true
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { getConnectInternet ->
                            if (getConnectInternet != null) {
                                if (getConnectInternet) {
                                    checkClickInternet = 1
                                    findViewById<ImageView>(R.id.imvConnectionStatus1).visibility =
                                            View.GONE
                                    findViewById<ImageView>(R.id.imvConnectionStatus2).visibility =
                                            View.VISIBLE
                                } else {
                                    checkClickInternet = 2
                                    findViewById<ImageView>(R.id.imvConnectionStatus1).visibility =
                                            View.VISIBLE
                                    findViewById<ImageView>(R.id.imvConnectionStatus2).visibility =
                                            View.GONE
                                }
                            }
                        }
        )
    }

    fun reLogin(){
        val authFileString = autoLogin.readAuthFile()
        val authFileStringLang = autoLogin.readAuthFileLang()

        // Proceeds only when both the credentials file and the language file are non-empty.
        if (authFileString != "" && authFileStringLang != "") {

            // The password may hold commas: the user name ends at the first comma, the station
            // code and server mode are the last two fields.
            val (username, password, stationCode, serverMode) =
                Regex("(.*?),(.*),(.*?),(.*?)").matchEntire(authFileString)!!.destructured

            // Server mode and language are restored first, because the login request sends
            // GlobalVar.langCode and setUserFile writes GlobalVar.serverMode back to the file.
            GlobalVar.serverMode = serverMode
            GlobalVar.langCode = authFileStringLang

            /**
             * Call API.
             */
            onCallServiceLogin(username, password, stationCode, this, true)
        }
    }

    fun onCallServiceLogin(login_name: String, password: String, station_code: String, activity: Activity, isCheckReLogin: Boolean){
        Timber.e("onCallServiceLogin : 1" )
        // The config fetch is not awaited; the login request below runs alongside it.
        reQuestConfigHospital()
        val connectionCallbackLogin = object : CallBack<M_Login> {
            override fun onSuccess(call: Call<M_Login>, response: M_Login) {
                try {
                    // Only return code "0000" stores the session; any other code shows the
                    // incorrect-information dialog.
                    if (response.return_code == "0000") {
                        //Clear previous Input data sheet in case login OK
                        Hawk.delete("DATA_INPUT")
                        GlobalVar.profile = response
                        GlobalVar.profile.user_login = login_name //set username for use
                        GlobalVar.userToken = response.user_token
                        // If this step or any later one throws, the catch shows a toast in the
                        // current language and clears GlobalVar.
                        GlobalVar.parameters = CheckParameter()
                                .separateParameters(response.parameter, response.receipt_amount)
                        Timber.d( "GlobalVar.parameters: " + GlobalVar.parameters.inputData + " / " + GlobalVar.parameters.print_amount)
                        setParamImage(response)
                        // The credentials are saved before the station request, so a later reLogin
                        // can use them even if that request fails.
                        setUserFile(login_name, password, station_code, GlobalVar.langCode)
                        onCallServiceStation(activity, isCheckReLogin)
                    }else {
                        buildErrorMessageDialog(string.login.warning_information_correct,
                                string.login.warning_information_correct_ok)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Timber.e("Exception 1: ${e.message}")

                    // The toast language is chosen by comparing langCode with the eng string
                    // resource.
                    if (GlobalVar.langCode == this@BaseActivity.resources.getString(R.string.eng)) {
                        Toast.makeText(activity, getString(R.string.eng_parameter_wrong), Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(activity, getString(R.string.thai_parameter_wrong), Toast.LENGTH_LONG).show()
                    }

                    GlobalVar.clearALL()
                }
            }
            override fun onError(call: Call<M_Login>, t: Throwable) {
                t.printStackTrace()
                Timber.e("Exception 2: ${t.message}")
                buildErrorMessageDialog(string.login.warning_connect_internet,
                        string.login.warning_connect_internet_ok)
            }
        }

        if(!login_name.isEmpty() && !password.isEmpty() && !station_code.isEmpty()) {
            // Only the state after an offline poll (2) blocks the request; states 0 and 1 both let
            // it through.
            if (checkClickInternet == 2){
                buildErrorMessageDialog(string.login.warning_connect_internet,
                        string.login.warning_connect_internet_ok)
            }else{
                val connect = NetworkConnect(this,URLRequest.endpointAuthen, CallService::class.java)
                connect.callService(
                        connect.service()!!.reqLogin(M_RequestLogin(login_name, password,
                                station_code, GlobalVar.langCode)), connectionCallbackLogin)
            }
        } else {
            // Besides the dialog, each empty field gets a required error. The etUsername,
            // etPassword and etPincode ids must exist in the current layout.
            buildErrorMessageDialog(string.login.warning_all_information,
                    string.login.warning_all_information_ok)

            if (login_name.isEmpty()) findViewById<EditText>(R.id.etUsername).error = string.login.required
            if (password.isEmpty()) findViewById<EditText>(R.id.etPassword).error = string.login.required
            if (station_code.isEmpty()) findViewById<EditText>(R.id.etPincode).error = string.login.required
        }

    }

    /**
     * Requests the station list with the token stored by the login success path, so it must run
     * after GlobalVar.userToken is set.
     */
    private fun onCallServiceStation(activity: Activity, isCheckReLogin: Boolean){

        val connectionCallbackStation = object : CallBack<P_StationList2> {
            override fun onSuccess(call: Call<P_StationList2>, response: P_StationList2) {
               //region Station
                when (response.returnCode) {
                    "0000" -> {
                        // Saved under the key "P_StationList2" so it can be read back later.
                        Hawk.put("P_StationList2", response) //Keep data to hawk

                        // Re-login stays on the current screen and sets both re-login flags; a
                        // fresh login opens MainActivity and finishes this one.
                        if (isCheckReLogin){
                            GlobalVar.isReLogin = true //Set re-login true for check action to main activity
                            isReLogin = true
                            Toast.makeText(activity, "re login success", Toast.LENGTH_SHORT).show()
                        }else{
                            nextActivityAndFinish(Intent(applicationContext, MainActivity::class.java),
                                    Constant.REQUEST_CODE_DEFAULT)
                        }
                    }

                    "9001" -> {
                        // Passes isTokenExpire as true, so OK sends the user to ActivityLogin.
                        doShowError(response.returnMessage,true,activity)
                    }
                    else -> {
                        Toast.makeText(applicationContext, response.returnMessage, Toast.LENGTH_SHORT).show()
                    }
                }
                //endregion

            }

            override fun onError(call: Call<P_StationList2>, t: Throwable) {
                // Errors are only printed; the user sees no dialog or toast.
                t.printStackTrace()
            }
        }

        val connect = NetworkConnect(this,URLRequest.endpointSelfService, CallService::class.java)
        connect.callService(connect.service()!!.reqStation(GlobalVar.userToken, M_RequestEmptyObject()),
                connectionCallbackStation)

    }

    /**
     * Clears the old logos before saving the new app logo and the printer logo from the login
     * response.
     */
    private fun setParamImage(response: M_Login): Pair<ImageFile, ImageFile> {
        val imageFile = ImageFile(this)
        imageFile.ClearAllLogo()
        imageFile.MakeDefaultFolder()
        imageFile.SaveLogoApp(response.hospital_logo)

        val imageFileRecept = ImageFile(this)
        imageFileRecept.SaveLogoPrinter(response.print_logo)

        return Pair(imageFile, imageFileRecept)
    }

    private fun setUserFile(username: String, password: String, station_code: String, lang: String) {
        autoLogin.createdFolder()
        // Written as "user,password,station,mode" on one line, the format reLogin parses back. The
        // language code goes to its own file.
        val authFileString = "$username,$password,$station_code,${GlobalVar.serverMode}"
        autoLogin.clearAuthFileLang() //clear file before set new
        autoLogin.clearAuthFileUser() //clear file before set new
        autoLogin.writeAuthFile(authFileString)
        autoLogin.writeAuthFileLang(lang)
    }

    fun buildErrorMessageDialog(message: String, textOk: String) {

        val alertDialog = AlertDialog.Builder(this).setCancelable(false)
                .setMessage(message)
                .setPositiveButton(textOk) { dialog, _ -> dialog.dismiss() }
                .create()

        hideNavigationAndStatusBarWhenDialogShow(alertDialog)

    }

    fun hideNavigationAndStatusBarWhenDialogShow(alertDialog: Dialog){
        // Making the window unfocusable while it is shown keeps the dialog from pulling the system
        // bars back. The immersive flags are then applied to the dialog's own decor view, and the
        // focus flag is cleared so the dialog can take focus again.
        alertDialog.window!!.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        alertDialog.show()
        alertDialog.window!!.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        alertDialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Returns true when every character is at or below ' ', which covers spaces and control
     * characters. For example, "  \t" moves startIndex to 3, past endIndex 2, and gives "" (true),
     * while " a " keeps "a" (false). An empty string skips the loop and is also true.
     */
    fun isEmptyString(str: String): Boolean {
        var endIndex = str.length - 1
        var startFound = false
        var startIndex = 0

        // Trim characters up to ' ' from both ends
        while (startIndex <= endIndex) {
            // Until a non-space is found, the loop scans forward from the start; after that it
            // scans backward from the end.
            val c = str[if (!startFound) startIndex else endIndex]
            val isSpace = c <= ' '

            if(!startFound) {
                if (!isSpace) startFound = true else startIndex++
            }
            else {
                if (!isSpace) break else endIndex--

            }
        }
        val newStr = str.subSequence(startIndex, endIndex + 1)
        if (newStr.toString() == "") return true
        return false
    }
}
