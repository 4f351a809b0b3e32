/*
 * Declares the Retrofit POST endpoints, with each path resolved against the base URL given when
 * Retrofit is built. Login returns a plain Call and sends no token. Station, submit, check-in and
 * update calls put the user token in a request header and return RxJava Flowable, which needs an
 * RxJava call adapter on the Retrofit instance. reqUpdateQueue also sends a second customer
 * header.
 */
package com.mivovel.hospital.helper

import com.mivovel.hospital.models.ReturnResponse
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.CheckInNewQueue
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestLogin
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue
import com.mivovel.hospital.models.request.UpdateQueue

import io.reactivex.Flowable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ServiceApi {

    @POST("svc/topstories/v2/books.json?api-key=YOUR_API_KEY")
    fun test() : Call<P_StationList2>

    /**
     * Sent without the token header; the request body alone carries the login details.
     */
    @POST("Login_V2")
    fun reqLogin(@Body mRequestLogin: M_RequestLogin): Call<M_Login>

    @POST("GetStationList")
    fun reqStation(@Header("X-QueqHospital-UserToken") authorization: String,
                   @Body mRequestEmptyObject: M_RequestEmptyObject) : Flowable<P_StationList2>

    @POST("SubmitQueue_V2")
    fun reqSubmitQueue(@Header("X-QueqHospital-UserToken") authorization: String,
                       @Body mRequestSubmitQueue: M_RequestSubmitQueue) : Flowable<M_SubmitQueue>

    @POST("NewSubmitQueue")
    fun reqNewSubmitQueue(@Header("X-QueqHospital-UserToken") authorization: String,
                          @Body mRequestSubmitQueue: M_RequestSubmitQueue) : Flowable<M_SubmitQueue>

    @POST("CheckInNewQueue")
    fun reqCheckInNewQueue(@Header("X-QueqHospital-UserToken") authorization: String,
                           @Body request: CheckInNewQueue) : Flowable<ResponseCheckInNewQueue>

    /**
     * Both header values are sent as given.
     */
    @POST("Abstract/reqUpdateQueue")
    fun reqUpdateQueue(@Header("X-QueqHospital-UserToken") authorization: String,
                       @Header("X-QueqHospital-Customer") token: String,
                       @Body request: UpdateQueue) : Flowable<ReturnResponse>

}
