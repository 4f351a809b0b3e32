/*
 * Collects app-wide constants in one companion object: preference keys, activity request codes,
 * server mode names, API result codes, scan actions, receipt printer layout and attribute values,
 * and request header names. Callers read them as Constant.NAME without creating an instance.
 */
package com.mivovel.hospital.helper

class Constant {
    companion object {
        val PREF_SELFSERVICE: String = "selfservice"
        val PREF_USER_TOKEN: String = "user_token"
        val PREF_IS_CONNECT_PRINTER: String = "isConnectPrinter"
        val PREF_IS_CONNECT_SUNMI: String = "isConnectPrinterSunmi"
        val PREF_PROFILE: String = "profile"
        val PREF_PARAMETERS: String = "parameters"
        /**
         * Unlike the vals above, these three keys are var, so any code can reassign them at
         * runtime and later reads get the new key.
         */
        var PREF_SERVER_MODE: String = "server_mode"
        var PREF_ZONE_LINK: String = "PREF_ZONE_LINK"
        var PREF_PRINTER_NAME: String = "PREF_PRINTER_NAME"

        val REQUEST_STATION_SERVCE: Int = 100
        val REQUEST_CODE_RE_LOGIN: Int = 101
        val LOGOUT: Int = 102

        val SERVER_SIT: String = "SIT"
        val SERVER_UAT: String = "UAT"
        val SERVER_PRODUCTION: String = "PRODUCTION"

        val ROOMNAME: String = "ROOMNAME"
        val LANG_CODE: String = "LANG_CODE"
        val OLD_LANGUAGE_CODE: String = "OLD_LANGUAGE_CODE"
        val LANG_NAME: String = "LANG_NAME"
        val VERSION: String = "VERSION"

        val DATA_CONFIG_HOSPITAL: String = "DATA_CONFIG_HOSPITAL"
        val DATA_CONFIG_LANGUAGE: String = "DATA_CONFIG_LANGUAGE"
        val DATA_PRINTER: String = "DATA_PRINTER"
        val STATUS_PRINTER: String = "STATUS_PRINTER"
        val STATUS_RE_LOGIN: String = "STATUS_RE_LOGIN"

        /**
         * Success and invalid-token outcomes each exist twice, as Int codes here and as String
         * codes below, so compare against the code of the matching type.
         */
        var RESULT_SUCCESS: Int = 1
        var RESULT_TOKEN_INVALID: Int = -4

        var RETURN_SUCCESS: String = "0000"
        var RETURN_TOKEN_INVALID: String = "9001"

        var RETURN_ERROR: String = "RETURN_ERROR"


        /**
         * const val makes these compile-time constants, so they can serve as when branches.
         */
        const val SCAN_CHECK_IN: String = "checkin"
        const val SCAN_CHECK_IN_PRINT: String = "checkin_print"
        const val SCAN_HIDE: String = "hide"
        const val SCAN_SUBMIT:String = "submit"

        const val PRINTER_TICKER_DELAY = 1000L

        const val ALIGNMENT_CENTER = 2
        const val ALIGNMENT_LEFT = 1
        const val ALIGNMENT_RIGHT = 4

        const val BARCODE_HRI_NONE = -11
        const val BARCODE_HRI_ABOVE = -12
        const val BARCODE_HRI_BELOW = -13

        const val LINE_CHARS = 48
        const val LINE_COLUMN_3 = 10
        /**
         * Column 1 takes what column 3 leaves of the line, 48 - 10 = 38 characters, so the two
         * always add up to LINE_CHARS.
         */
        const val LINE_COLUMN_1 = LINE_CHARS - LINE_COLUMN_3

        val REQUEST_CODE_DEFAULT = 0

        // paper font config
        const val TEXT_ATTRIBUTE_FONT_A = 0
        const val TEXT_ATTRIBUTE_FONT_B = 1
        const val TEXT_ATTRIBUTE_FONT_C = 2

        // paper font size config
        const val TEXT_SIZE_HORIZONTAL1 = 0
        /**
         * Each horizontal size steps up by 0x10, so size n is (n - 1) * 16; for example, size 3 is
         * 0x20 = 32.
         */
        const val TEXT_SIZE_HORIZONTAL2 = 0x10
        const val TEXT_SIZE_HORIZONTAL3 = 0x20
        const val TEXT_SIZE_HORIZONTAL4 = 0x30
        const val TEXT_SIZE_HORIZONTAL5 = 0x40
        const val TEXT_SIZE_HORIZONTAL6 = 0x50
        const val TEXT_SIZE_HORIZONTAL7 = 0x60
        const val TEXT_SIZE_HORIZONTAL8 = 0x70

        const val TEXT_SIZE_VERTICAL1 = 0

        const val TEXT_ATTRIBUTE_EMPHASIZED = 0x10

        /**
         * These attribute values and the font values below use distinct bits, so they can be or-ed
         * together; bold or underline gives 8 | 16 = 24.
         */
        const val ATTRIBUTE_NORMAL = 0
        const val ATTRIBUTE_BOLD = 8
        const val ATTRIBUTE_UNDERLINE = 16
        const val ATTRIBUTE_REVERSE = 32

        const val ATTRIBUTE_FONT_A = 1
        const val ATTRIBUTE_FONT_B = 2
        const val ATTRIBUTE_FONT_C = 4
        const val ATTRIBUTE_FONT_D = 64

        const val QUEQ_HOSPITAL_CUSTOMER = "X-QueqHospital-Customer"
        const val QUEQ_TOKEN_STAFF = "STAFF_TOKEN_PLACEHOLDER"
        const val QUEQ_HOSPITAL_USER_TOKEN = "X-QueqHospital-UserToken"
        const val AES256Key = "AES256_KEY_PLACEHOLDER"
    }
}
