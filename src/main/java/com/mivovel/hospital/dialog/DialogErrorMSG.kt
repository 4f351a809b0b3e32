/*
 * Builds, at construction time, a non-cancelable dialog that shows an error message and an OK
 * button with caller-supplied text; pressing OK runs the callback and then dismisses the dialog.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.mivovel.hospital.R
import com.mivovel.hospital.getDataConfigLanguage

class DialogErrorMSG(
    activity: Activity, errorMSG: String, textOk: String, private val callBack: (() -> Unit)
) : Dialog(activity),
    View.OnClickListener {

    init {
        setContentView(R.layout.dialog_error_msg)
        val window = window
        val decorView = window!!.decorView
        decorView.setBackgroundResource(android.R.color.transparent)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Back presses and outside touches don't close it, so OK is the only way out and the
        // callback always runs before the dialog goes away.
        setCancelable(false)

        activity.getDataConfigLanguage()

        findViewById<TextView>(R.id.tv_err_msg).text = errorMSG
        findViewById<Button>(R.id.btOK).text = textOk
        findViewById<Button>(R.id.btOK).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v === findViewById<Button>(R.id.btOK)) {
            callBack.invoke()
            dismiss()
        }
    }
}
