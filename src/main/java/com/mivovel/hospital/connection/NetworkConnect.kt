/*
 * Wraps Retrofit for one Activity. A constructor builds the Retrofit instance and the service
 * proxy of type T, service() hands out that proxy, and callService enqueues a Call made from it.
 * While a call is in flight, a non-cancelable progress dialog may be shown. Both the response and
 * failure callbacks forward the result to the CallBack first and then dismiss the dialog. Because
 * the isDialog flag is read when the dialog is created, setDialog has to be called before
 * callService.
 */
package com.mivovel.hospital.connection

import android.app.Activity
import android.app.ProgressDialog

import com.mivovel.hospital.helper.ConnectChecked
import com.mivovel.hospital.listener.CallBack

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

public class NetworkConnect<T> {

    private var isShowProgressDialog = true
    private var isDialog = true
    private var retrofit: Retrofit? = null
    /**
     * The Retrofit-generated implementation of the service interface; it stays null if the second
     * constructor catches an exception.
     */
    private var t: T? = null
    private var dialog: ProgressDialog? = null
    private var activity: Activity? = null

    /**
     * Uses the shared logging client and registers the RxJava2 adapter, so service methods may
     * return RxJava types as well as Call.
     */
    constructor(activity: Activity, baseUrl: String, service: Class<T>) {
        this.activity = activity
        this.retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpClient.okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        this.t = this.retrofit!!.create(service)
    }

    /**
     * Only the certificates in the stream are trusted. No RxJava2 adapter is registered here, so
     * service methods must return Call. On GeneralSecurityException or IOException, retrofit and t
     * stay null and service() returns null.
     */
    constructor(activity: Activity, baseUrl: String, inputCertificates:InputStream, service: Class<T>){
        this.activity = activity
        try {
            this.retrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(HttpClient.getOkHttpClient(inputCertificates))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            this.t = this.retrofit!!.create(service)
        }catch (e: GeneralSecurityException){
            this.retrofit = null
            e.printStackTrace()
        }catch (e: IOException){
            this.retrofit = null
            e.printStackTrace()
        }
    }

    private fun createProgressDialog(): NetworkConnect<T> {
        // Skipped when a dialog already exists on this instance or when setDialog(false) was
        // called.
        if (dialog == null && isDialog) {
            dialog = ProgressDialog(this.activity)
            dialog!!.setMessage("loading...")
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        return this
    }

    fun <M> callService(service: Call<M>,callBack: CallBack<M>){
        // When the device is offline, nothing is enqueued and neither CallBack method runs.
        if (ConnectChecked.isConnected(activity!!)) {
            if (isShowProgressDialog) {
                createProgressDialog()
            }
            // enqueue runs the request off the calling thread; on Android, Retrofit's default
            // executor delivers these callbacks on the main thread, where the dialog is dismissed.
            service.enqueue(object: Callback<M>{
                override fun onResponse(call: Call<M>, response: Response<M>) {
                    // Non-2xx responses go to onError. A successful response must have a non-null
                    // body.
                    if (response.isSuccessful) {
                        callBack.onSuccess(call, response.body()!!)
                    } else {
                        callBack.onError(call, HttpException(response))
                    }
                    dismissProgressDialog()
                }

                override fun onFailure(call: Call<M>, t: Throwable) {
                    callBack.onError(call, t)
                    dismissProgressDialog()
                }
            })
        }
    }

    fun service(): T? {
        return t
    }

    /**
     * An exception from dismiss is logged, not rethrown, so a failed dismissal does not escape the
     * Retrofit callback.
     */
    private fun dismissProgressDialog() {
        if (dialog != null) {
            if (dialog!!.isShowing) {
                try {
                    dialog!!.dismiss()
                    gc()
                } catch (e: Exception) {
                    Timber.e("Exception progress : " + e.message)
                }

            }
        }
    }

    /**
     * Set this before callService; false stops createProgressDialog from building a dialog.
     */
    fun setDialog(dialog:Boolean){
        this.isDialog = dialog
    }

    /**
     * Asks the runtime for a collection and for pending finalizers to run after each dismissal;
     * the VM is free to ignore these requests.
     */
    private fun gc() {
        System.gc()
        System.runFinalization()
        Runtime.getRuntime().gc()
    }

}
