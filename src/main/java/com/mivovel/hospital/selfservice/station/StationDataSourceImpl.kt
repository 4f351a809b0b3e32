package com.mivovel.hospital.selfservice.station

import com.mivovel.hospital.ResponseUtil
import com.mivovel.hospital.helper.Constant
import com.mivovel.hospital.helper.ServiceApi
import com.mivovel.hospital.models.ReturnResponse
import com.mivovel.hospital.models.receive.M_SubmitQueue
import com.mivovel.hospital.models.receive.P_StationList2
import com.mivovel.hospital.models.request.CheckInNewQueue
import com.mivovel.hospital.models.request.M_RequestEmptyObject
import com.mivovel.hospital.models.request.M_RequestSubmitQueue
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue
import com.mivovel.hospital.models.request.UpdateQueue

import io.reactivex.Flowable

/**
 * The self-service calls with the user's token. The station list and a submitted queue come with
 * their return code for the screen to read; a scan's call turns any code but success into an
 * error, whose message the scan screen shows.
 */
class StationDataSourceImpl(private val api: ServiceApi, private val userToken: String) {

    fun reqStation(request: M_RequestEmptyObject): Flowable<P_StationList2> =
        api.reqStation(userToken, request)

    fun reqSubmitQueue(request: M_RequestSubmitQueue): Flowable<M_SubmitQueue> =
        api.reqSubmitQueue(userToken, request)

    fun reqCheckInNewQueue(request: CheckInNewQueue): Flowable<ResponseCheckInNewQueue> =
        api.reqCheckInNewQueue(userToken, request).map { ResponseUtil.response(it) }

    fun reqUpdateQueue(request: UpdateQueue): Flowable<ReturnResponse> =
        api.reqUpdateQueue(userToken, Constant.QUEQ_TOKEN_STAFF, request).map { ResponseUtil.response(it) }
}
