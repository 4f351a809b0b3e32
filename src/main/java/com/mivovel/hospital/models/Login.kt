package com.mivovel.hospital.models

/**
 * Texts of the login screen and its dialogs.
 */
data class Login(
        var username: String,
        var password: String,
        var station_code: String,
        var login: String,
        var required: String,
        var warning_all_information: String,
        var warning_all_information_ok: String,
        var warning_connect_internet: String,
        var warning_connect_internet_ok: String,
        var warning_information_correct: String,
        var warning_information_correct_ok: String
)
