/*
 * Shows a full-screen warning fragment with a transparent window background, whose title, detail
 * and OK texts come from the language config. typeWarning picks the section: INPUT reads the input
 * section, and any other value reads waring_input. The caller's error string is appended to the
 * title. Tapping the OK text dismisses the fragment.
 */
package com.mivovel.hospital.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivovel.hospital.R
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguage

class DialogFragmentWarningInputData(
    private val typeWarning: TypeWarning,
    private val error: String
) : DialogFragment() {

    private var string: DataConfigLanguage? = null

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the dialog fills the whole screen
        // each time the fragment starts.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        return inflater.inflate(R.layout.dialog_warning_input_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        string = requireContext().getDataConfigLanguage()

        // With warning_input "Warning" and error "E12", INPUT gives "Warning1 : E12" and other
        // types give "Warning2  : E12" with two spaces. A null section or entry makes the title
        // begin with "null".
        if (typeWarning == TypeWarning.INPUT) {
            view.findViewById<TextView>(R.id.textWarning).text =
                string?.input?.warning_input + "1" + " : " + error
            view.findViewById<TextView>(R.id.textWarningDetail).text =
                string?.input?.warning_input_detail
            view.findViewById<TextView>(R.id.textOK).text = string?.input?.warning_input_ok
        } else {
            view.findViewById<TextView>(R.id.textWarning).text =
                string?.waring_input?.warning_input + "2" + "  : " +error
            view.findViewById<TextView>(R.id.textWarningDetail).text =
                string?.waring_input?.warning_input_detail
            view.findViewById<TextView>(R.id.textOK).text =
                string?.waring_input?.warning_input_ok
        }

        view.findViewById<TextView>(R.id.textOK).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }

        })
    }
}
