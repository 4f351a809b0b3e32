/*
 * A mutable record that ties one station to one room by id, uid and name.
 */
package com.mivovel.hospital.models.receive

data class StationList(
    var station_id: Int,
    var station_uid: String,
    var station_name: String,
    var room_id: Int,
    var room_uid: String,
    var room_name: String
)
