package com.mivovel.hospital.models

/**
 * Labels printed on the queue ticket.
 */
data class Print(
        var queue_before_you: String,
        var queue: String,
        var phone: String,
        var hn: String,
        var vn: String,
        var id: String,
        var detail_barcode_queue: String,
        var room: String,
        var date: String
)
