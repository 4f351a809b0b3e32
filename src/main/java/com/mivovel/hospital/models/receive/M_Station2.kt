package com.mivovel.hospital.models.receive

data class M_Station2(
    val station_id: Int,
    val station_code: String,
    val station_name: String,
    val queue_self_list: ArrayList<M_QueueSelfService2>
)

/**
 * One service of a station that the kiosk can issue a queue for.
 */
data class M_QueueSelfService2(
    val station_id: Int,
    val queq_self_service_id: Int,
    val code: String,
    val name: String?,
    val desc: String,
    val queue_type_id: Int,
    val room_id: Int,
    val font_color: String,
    val icon_url: String,
    val customer_level_id: Int
)
