/*
 * Pairs a list of stations with a single custom station service object, as a ReturnResponse
 * subtype.
 */
package com.mivovel.hospital.models.receive

import com.mivovel.hospital.models.ReturnResponse

data class P_StationList2(
    val station_list: ArrayList<M_Station2>,
    val mCustomStationService: M_CustomStationService2
): ReturnResponse()
