package com.mivovel.hospital.models

/**
 * Texts of the patient data form and its warning dialog.
 */
data class Input(
        var please_input_data: String,
        var ok: String,
        var citizen_id: String,
        var citizen_id_hint: String,
        var ref_number_hn: String,
        var ref_number_hn_hint: String,
        var ref_number_vn: String,
        var ref_number_vn_hint: String,
        var phone_num: String,
        var phone_num_hint: String,
        var waring_input_data: String,
        var warning_input: String,
        var warning_input_detail: String,
        var warning_input_ok: String
)
