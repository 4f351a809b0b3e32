/*
 * Five display strings for a success detail, all required at construction.
 */
package com.mivovel.hospital.models

data class DetailSuccess (
        var succes:String,
        var service:String,
        var queue_number:String,
        var queue_waiting:String,
        var accept:String
)
