/*
 * Describes one submitted queue entry as a ReturnResponse subtype: its identifiers, date and time,
 * station, room, QR link, receipt text and contact details, with queue_waiting defaulting to zero.
 */
package com.mivovel.hospital.models.receive

import com.mivovel.hospital.models.ReturnResponse

class M_SubmitQueue (
    var queue_number : String,
    var ref_number_hn : String,
    var ref_number_vn : String,
    var citizen_id : String,
    var queue_date : String,
    var queue_time : String,
    var station_name : String,
    var room_id : Int,
    var room_name : String,
    var qr_url : String,
    var queue_waiting : Int = 0,
    var receipt_desc : String,
    var phone_num : String,
    var name : String
    ): ReturnResponse()
