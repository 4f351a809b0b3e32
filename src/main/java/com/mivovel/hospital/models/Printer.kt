/*
 * One printer name and whether it is the selected one.
 */
package com.mivovel.hospital.models

data class Printer(
        var name: String,
        var isSelect: Boolean
)
