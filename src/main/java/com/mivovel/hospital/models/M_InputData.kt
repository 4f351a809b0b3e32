/*
 * Wraps the ordered list of ListData input fields of the form.
 */
package com.mivovel.hospital.models

data class M_InputData(
        var inputData: ArrayList<ListData>
)
