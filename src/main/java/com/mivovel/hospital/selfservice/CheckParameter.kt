/*
 * Parses a comma-separated list of key:value settings into an M_Parameters object, filling plain
 * string and boolean fields and turning some values into lists of rooms, input fields and station
 * services. separateParameters walks the entries once, takes the first branch whose key matches,
 * and hands list building to the private helpers. After the loop it settles receipt_amount from
 * print_amount, the caller's value or a default of 2. The class keeps no state between calls, so
 * each call builds a fresh object.
 */
package com.mivovel.hospital.selfservice

import com.mivovel.hospital.models.InputType
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_Room
import timber.log.Timber

class CheckParameter {
    private val TAG = javaClass.simpleName

    /**
     * Each matched entry needs a colon, because the branches read element [1] of its split and
     * throw without one, and a value stops at its next colon. Keys are tested by prefix in branch
     * order and the first match wins. Apart from print_amount, entries are not trimmed before the
     * test, so a space after a comma stops a key from matching. The receipt_amount argument is
     * used only as a fallback after the loop.
     */
    fun separateParameters(parameters: String, receipt_amount: Int): M_Parameters {

        val eParameters = M_Parameters()

        val strArr = parameters.split(",")
        for (s in strArr) {
            if (s.startsWith("receipt_comment_room")) {
                eParameters.receipt_comment_room = s.trim().split(":")[1]
                // A value holding '=' becomes a room list; any other value gives a single
                // placeholder room with id 0 and name "null".
                if (eParameters.receipt_comment_room.contains("=") || (eParameters.receipt_comment_room.contains("=="))) {
                    eParameters.mRoomList = getRoomFromCommentRoom(eParameters.receipt_comment_room)
                } else {
                    val mutable = mutableListOf<M_Room>()
                    mutable.add(M_Room(0, "null"))
                    eParameters.mRoomList = ArrayList(mutable)
                }

            } else if (s.startsWith("print_user")) {
                // Only the exact text "true" gives true; any other value gives false.
                eParameters.print_user = when (s.split(":")[1]) {
                    "true" -> true
                    "false" -> false
                    else -> false
                }

            } else if (s.startsWith("scan")) {
                eParameters.scan = s.trim().split(":")[1]
            } else if (s.contains("input")) {
                val inputRequire = ArrayList<ListData>()
                val inputNot = ArrayList<ListData>()
                eParameters.input = s.trim().split(":")[1]
                if (s.startsWith("input_require")) {
                    inputRequire.addAll(getInput(eParameters.input, true))
                } else {
                    inputNot.addAll(getInput(eParameters.input, false))
                }
                // A union with the empty list yields the distinct fields of this entry, which are
                // appended, so several input entries add up in inputData.
                eParameters.inputData.addAll(inputRequire.union(inputNot)) // arr required + not

            } else if (s.startsWith("queq_logo")) {
                eParameters.queq_logo = s.split(":")[1]
            } else if (s.startsWith("queue_font_color")) {
                eParameters.queue_font_color = s.split(":")[1]
            } else if (s.startsWith("title_font_color")) {
                eParameters.title_font_color = s.split(":")[1]
            } else if (s.startsWith("text_heading")) {
                eParameters.text_heading = s.split(":")[1]
            } else if (s.startsWith("logout_command")) {
                eParameters.logout_command = s.split(":")[1]
            } else if (s.startsWith("receipt_style")) {
                eParameters.receipt_style = s.split(":")[1]
            } else if (s.startsWith("receipt_show_room")) {
                eParameters.receipt_show_room = s.split(":")[1]
            } else if (s.startsWith("receipt_show_department")) {
                // Unlike print_user, an unknown value defaults to true here, as it does for
                // receipt_show_qrcode and receipt_wait_queue.
                eParameters.receipt_show_department = when (s.split(":")[1]) {
                    "true" -> true
                    "false" -> false
                    else -> true
                }
            } else if (s.startsWith("receipt_show_qrcode")) {
                eParameters.receipt_show_qrcode = when (s.split(":")[1]) {
                    "true" -> true
                    "false" -> false
                    else -> true
                }

            } else if (s.startsWith("receipt_comment_line1")) {
                eParameters.receipt_comment_line1 = s.split(":")[1]
            } else if (s.startsWith("receipt_comment_line2")) {
                eParameters.receipt_comment_line2 = s.split(":")[1]
            } else if (s.startsWith("bottom_img")) {
                try {
                    // A URL value holds its own colon, so the split is [key, scheme, rest] and the
                    // scheme is put back before element [2]. https is tested first because an
                    // https value also contains "http". A value with neither leaves bottom_img
                    // unchanged, and a failure sets it to empty.
                    if(s.contains("https")) {
                        eParameters.bottom_img = "https:" + s.split(":")[2]
                    }else if(s.contains("http")) {
                        eParameters.bottom_img = "http:" + s.split(":")[2]
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    eParameters.bottom_img = ""
                }
            } else if (s.startsWith("screen_display_station")) {
                eParameters.screen_display_station = s.split(":")[1]
            } else if (s.startsWith("bottom_text")) {
                eParameters.bottom_text = s.split(":")[1]
            } else if (s.startsWith("lang_code")) {
                eParameters.lang_code = s.split(":")[1]
            } else if (s.startsWith("print_barcode")) {
                eParameters.print_barcode = getBoolean(s.split(":")[1])
            } else if (s.startsWith("receipt_wait_queue")) {
                eParameters.receipt_wait_queue = when (s.split(":")[1]) {
                    "true" -> true
                    "false" -> false
                    else -> true
                }
            } else if (s.startsWith("station_service")) {
                eParameters.station_service = s.split(":")[1]
                // Turns the '/'-separated value into the list of station names.
                eParameters.mStationServiceList = getServiceStation(eParameters.station_service)
                Timber.e("station_service : ${eParameters.mStationServiceList}")

            } else if (s.trim().startsWith("print_amount")) {
                eParameters.print_amount =
                    s.split(":")[1].toInt()
            }
        }
        // print_amount wins whenever the raw text contains that key; otherwise a nonzero caller
        // value is used, else 2. For example, with no print_amount entry, receipt_amount 3 gives 3
        // and receipt_amount 0 gives 2.
        if(parameters.contains("print_amount")){
            eParameters.receipt_amount = eParameters.print_amount
        }else if(receipt_amount != 0){
            eParameters.receipt_amount = receipt_amount
        }else{
            eParameters.receipt_amount = 2
        }
        return eParameters
    }

    /**
     * Parses values such as 1=A/2==B: segments are split on '/', "==" is collapsed to "=", and
     * each id=name pair becomes M_Room(1, "A") and M_Room(2, "B"). A non-numeric id throws
     * NumberFormatException, and a segment without '=' throws on [1].
     */
    private fun getRoomFromCommentRoom(commentRoom: String): ArrayList<M_Room> {
        val list = ArrayList<M_Room>()
        val removeSlash = commentRoom.split("/")
        for (s in removeSlash.indices) {
            val replace = removeSlash[s].replace("==", "=").split("=")
            list.add(M_Room(replace[0].toInt(), replace[1]))
        }
        return list
    }

    /**
     * Maps each '/'-separated token to a ListData with an empty value, a field key and an input
     * type, all carrying the same isRequire flag. Unknown tokens are skipped and the result keeps
     * token order. Some tokens share a key with different input types, e.g. id and id_number both
     * give citizen_id.
     */
    private fun getInput(text: String, isRequire: Boolean): ArrayList<ListData> {
        val list = ArrayList<ListData>()
        val removeSlash = text.trim().split("/")
        for (s in removeSlash.indices) {
            when (removeSlash[s]) {
                "id" -> list.add(ListData("", "citizen_id", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "vn" -> list.add(ListData("", "ref_number_vn", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "tel" -> list.add(ListData("", "phone_num", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))

                "vn_scan" -> list.add(ListData("", "vn_number", isRequire, InputType.TYPE_CLASS_NUMBER))
                "hn_scan" -> list.add(ListData("", "hn_number", isRequire, InputType.TYPE_CLASS_NUMBER))
                "id_scan" -> list.add(ListData("", "citizen", isRequire, InputType.TYPE_CLASS_NUMBER))


                "vn_number" -> list.add(ListData("", "ref_number_vn" , isRequire, InputType.TYPE_CLASS_NUMBER))
                "hn_number" -> list.add(ListData("", "ref_number_hn", isRequire, InputType.TYPE_CLASS_NUMBER))
                "id_number" -> list.add(ListData("", "citizen_id", isRequire, InputType.TYPE_CLASS_NUMBER))
                "tel_number" -> list.add(ListData("", "phone_num", isRequire, InputType.TYPE_CLASS_NUMBER))

                "hn" -> list.add(ListData("", "ref_number_hn", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "tel_scan" -> list.add(ListData("", "phone", isRequire, InputType.TYPE_CLASS_NUMBER))
            }
        }
        return list
    }

    /**
     * Text without '/' gives a one-element list holding the whole text, so empty text gives a list
     * with one empty string.
     */
    private fun getServiceStation(text: String): ArrayList<String> {
        val list: ArrayList<String> = ArrayList()
        if (text.contains("/")) {
            val strArr = text.split("/")

            strArr.forEach {
                list.add(it)
            }
        } else {
            list.add(text)
        }
        return list
    }


    /**
     * Exact, case-sensitive match, so "True" gives false.
     */
    private fun getBoolean(command: String): Boolean {
        return command == "true"
    }

    /**
     * Splits on '$' rather than '/', keeping every piece, including empty ones.
     */
    private fun getStationService(stationSerice: String): ArrayList<String> {
        val listStation = ArrayList<String>()
        listStation.addAll(stationSerice.split("$"))
        return listStation
    }


}
