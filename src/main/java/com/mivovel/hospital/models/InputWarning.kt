/*
 * Warning strings for input; all default to empty, so it can be built without arguments.
 */
package com.mivovel.hospital.models

data class InputWarning(
        var warning_input: String="",
        var warning_input_detail: String="",
        var warning_input_ok: String=""
    )
