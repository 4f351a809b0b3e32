/*
 * Body of CallService.reqLogin: user, password, station code and language code.
 */
package com.mivovel.hospital.models.request

data class M_RequestLogin(
    var login_name: String,
    var password: String,
    var station_code: String,
    var lang: String
)
