package com.mivovel.hospital.models

/**
 * One input field: the typed text, the request field it fills (ref), whether it is required and
 * its keyboard.
 */
data class ListData(
        var text: String,
        var ref: String,
        var is_require: Boolean,
        var inputType: InputType
)
