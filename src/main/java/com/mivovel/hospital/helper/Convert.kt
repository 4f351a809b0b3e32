package com.mivovel.hospital.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Convert {
    private val thaiMonths = arrayOf("ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.", "มิ.ย.",
            "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค.")

    /**
     * The server's "yyyy-MM-dd" as printed on the ticket: "2026-12-17" gives "17 ธ.ค. 2569" (Buddhist
     * year) for "th" and "17 Dec 2026" for any other language. Other text is printed as it came.
     */
    fun printDate(date: String, langCode: String): String {
        val parsed = try {
            SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)
        } catch (e: ParseException) {
            return date
        }
        if (langCode != "th") return SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed)
        val calendar = Calendar.getInstance()
        calendar.time = parsed
        return "${calendar.get(Calendar.DAY_OF_MONTH)} ${thaiMonths[calendar.get(Calendar.MONTH)]} ${calendar.get(Calendar.YEAR) + 543}"
    }
}
