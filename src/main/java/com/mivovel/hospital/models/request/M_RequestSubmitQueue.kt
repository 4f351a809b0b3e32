/*
 * Body of StationDataSourceImpl.reqSubmitQueue: the chosen service's ids and code, the language,
 * and the patient's entered values.
 */
package com.mivovel.hospital.models.request

data class M_RequestSubmitQueue(
    var citizen_id: String,
    var queue_type_id: Int,
    var station_id: Int,
    var room_id: Int,
    var lang: String,
    var code: String,
    var customer_level_id: Int,
    var ref_number_hn: String,
    var ref_number_vn: String,
    var phone_num: String
)
