/*
 * Holds display and receipt settings with built-in defaults; every property is a mutable var so
 * callers can overwrite single values after creating an instance.
 */
package com.mivovel.hospital.models.receive

import com.mivovel.hospital.models.ListData

class M_Parameters {
    /**
     * Color settings are hex strings in #RRGGBB form.
     */
    var queue_font_color: String = "#07437d"
    var title_font_color: String = "#07437d"
    var title_and_queue_color: String = "#07437d"
    var title_depasment_color: String = "#585759"
    var text_heading: String = "กรุณากดเลือกประเภทบัตรคิว"
    var logout_command: String = "Logout"
    /**
     * This and queq_logo, screen_display_station and scan are text values such as show or hide
     * rather than Booleans.
     */
    var receipt_show_room: String = "show"//string
    var receipt_show_department: Boolean = true
    var receipt_show_qrcode: Boolean = true
    var receipt_comment_line1: String = ""
    var receipt_comment_line2: String = ""
    var receipt_comment_room: String = ""
    var receipt_wait_queue: Boolean = true
    var receipt_amount: Int = 2
    var receipt_style: String = "normal"
    var station_service: String = ""
    var bottom_img: String = ""
    var bottom_text: String = ""
    var lang_code: String = "th"
    var print_barcode: Boolean = false
    var print_amount: Int = 2
    var input: String = ""
    var input_require: String = ""
    /**
     * Each of these collections starts empty until filled.
     */
    var inputData = ArrayList<ListData>()
    var queq_logo: String = "show"
    var mRoomList: ArrayList<M_Room> = ArrayList()
    var mStationServiceList: ArrayList<String> = ArrayList<String>()
    var screen_display_station: String = "show"
    var scan: String = "hide"
    var print_user: Boolean = false


}
