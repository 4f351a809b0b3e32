package com.mivovel.hospital.models

/**
 * One language of the hospital's list: its code, the label shown, the link to its file and the
 * file's version.
 */
data class LanguageConfig(
        var code: String,
        var label: String,
        var link: String,
        var version: String
)
