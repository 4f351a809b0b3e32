/*
 * Mutable holder pairing an hn_number with station and room uids and a status.
 */
package com.mivovel.hospital.models.request

data class UpdateQueue(
    var hn_number: String,
    var station_uid: String,
    var room_uid: String,
    var status : Int
)
