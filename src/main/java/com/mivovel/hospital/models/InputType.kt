/*
 * The keyboard kind of one form field, held in ListData.inputType.
 */
package com.mivovel.hospital.models

enum class InputType {
    TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
    TYPE_CLASS_NUMBER
}
