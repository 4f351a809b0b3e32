/*
 * Groups sixteen String values into one mutable record with no behaviour.
 */
package com.mivovel.hospital.models

/**
 * Every field must be supplied at construction, since none has a default.
 */
data class Main(
    var select_type: String,
    var select_language: String,
    var cancel_language: String,
    var logout: String,
    var confirm_logout: String,
    var cancel_logout: String,
    var command: String,
    var confirm: String,
    var submit_queue_complete: String,
    var detail_submit_queue_complete: String,
    var warning_printer: String,
    var warning_printer_ok: String,
    var warning_internet: String,
    var warning_internet_ok: String,
    var dialog_success: String,
    var scan: String
)
