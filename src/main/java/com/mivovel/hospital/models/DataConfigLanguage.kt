/*
 * Groups localized UI text by screen section, alongside a version string.
 */
package com.mivovel.hospital.models

data class DataConfigLanguage(
        var version: String,
        var login: Login,
        var input: Input,
        var waring_input: InputWarning,
        var main: Main,
        var detail: DetailSuccess,
        var print: Print
)
