/*
 * Shows a full-screen white dialog confirming a new queue check-in. Its labels come from the
 * shared language data in GlobalVar and its details from a ResponseCheckInNewQueue passed in the
 * arguments. Pressing the back text runs the caller's callback and then dismisses the dialog.
 */
package com.mivovel.hospital.selfservice

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.request.ResponseCheckInNewQueue

class DetailSuccessFragment(val callback : () -> Unit) : DialogFragment() {
    /**
     * Read once the view exists; if it is null, the safe calls set each label to null instead of
     * throwing.
     */
    private var string : DataConfigLanguage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Sizes the dialog window to fill the screen each time the fragment starts; nothing happens
     * when there is no dialog.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.WHITE));
        return inflater.inflate(R.layout.fragment_detail_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        string = GlobalVar.dataLanguage
        requireView().findViewById<TextView>(R.id.textSuccess).text = string?.detail?.succes
        requireView().findViewById<TextView>(R.id.textService).text = string?.detail?.service
        requireView().findViewById<TextView>(R.id.textQueueNumber).text = string?.detail?.queue_number
        requireView().findViewById<TextView>(R.id.textQueueBefore).text = string?.detail?.queue_waiting
        requireView().findViewById<TextView>(R.id.textBack).text = string?.detail?.accept

        // The arguments must hold a ResponseCheckInNewQueue under "checkInNewQueue". Missing
        // arguments throw from !!, and a value of another type fails the cast.
        val response = arguments!!.getSerializable("checkInNewQueue") as ResponseCheckInNewQueue
        requireView().findViewById<TextView>(R.id.textStationName).text = response.station_name
        requireView().findViewById<TextView>(R.id.textRoomName).text = response.room_name
        requireView().findViewById<TextView>(R.id.textQueueNumberDetail).text = response.queue_number
        // queue_waiting is converted with toString, while the other fields are set as they are.
        requireView().findViewById<TextView>(R.id.textWaiting).text = response.queue_waiting.toString()

        // The callback runs before dismiss, so the caller acts while the dialog is still shown.
        requireView().findViewById<TextView>(R.id.textBack).setOnClickListener {
            callback()
            dismiss()
        }
    }
}
