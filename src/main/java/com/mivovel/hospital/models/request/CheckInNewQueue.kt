/*
 * Mutable data holder for a queue reference, type, station, room and QR URL.
 */
package com.mivovel.hospital.models.request

data class CheckInNewQueue(
    var ref_number: String,
    var queue_type_id: Int,
    var station_id: Int,
    var room_id: Int,

    var qr_url: String
)
