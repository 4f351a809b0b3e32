/*
 * Adds patient, queue, station, room and waiting-count fields to the inherited ReturnResponse
 * members.
 */
package com.mivovel.hospital.models.request

import com.mivovel.hospital.models.ReturnResponse

import java.io.Serializable

/**
 * Generated equals and hashCode compare only these constructor properties, not inherited ones.
 */
data class ResponseCheckInNewQueue(
    var queue_number: String,
    var citizen_id: String,
    var ref_number: String,
    var patient_name: String,
    var queue_date: String,
    var queue_time: String,
    var station_name: String,
    var room_name: String,
    var qr_url: String,
    var queue_waiting: Int,
    var receipt_desc: String,
) : ReturnResponse(), Serializable
