/*
 * Retrofit interface with two POST endpoints; each method only builds an unstarted Call, and
 * nothing is sent until the Call is executed or enqueued.
 */
package com.mivovel.hospital.helper

import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestLogin

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The login calls, run with a callback through NetworkConnect.callService.
 */
interface CallService {

    /**
     * The path is relative to the Retrofit base URL, and the body is serialized by the Retrofit
     * instance's converter.
     */
    @POST("Login_V2")
    fun reqLogin(@Body mRequestLogin: M_RequestLogin): Call<M_Login>

    /**
     * The user token goes in a custom header, while the empty object still supplies a body.
     */
    @POST("GetStationList")
    fun reqStation(@Header("X-QueqHospital-UserToken") authorization: String,
                   @Body mRequestEmptyObject: M_RequestEmptyObject): Call<P_StationList2>
}
