/*
 * Holds the hospital's list of LanguageConfig entries.
 */
package com.mivovel.hospital.models

data class DataConfigLanguageHospital(
        var lang: ArrayList<LanguageConfig>
)
