/*
 * Maps the return_code and return_message JSON keys onto two mutable fields via Gson.
 */
package com.mivovel.hospital.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Both fields default to empty strings.
 */
open class ReturnResponse(@field:SerializedName("return_code")
                          var returnCode: String = "",
                          @field:SerializedName("return_message")
                          var returnMessage: String = "") : Serializable
