/*
 * A room's numeric id and name, as the server returns them.
 */
package com.mivovel.hospital.models.receive

data class M_Room(
    var room_id: Int,
    var room_name: String
)
