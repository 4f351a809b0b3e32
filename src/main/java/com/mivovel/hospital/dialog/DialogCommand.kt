/*
 * Shows a non-cancelable dialog with the logged-in user name and an editable command field
 * prefilled from the constructor argument. Each of its two buttons hands a string to the
 * registered OnDialogDismissListener and then closes the dialog. The back button hands over an
 * empty string, and the send button hands over the field's current text. setDialogDismissListener
 * must be called before a button is pressed, because neither button acts while no listener is set.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.GlobalVar

class DialogCommand(var activity: Activity, var logout_command: String) : Dialog(activity),
    View.OnClickListener {

    private var mOnDismissListener: OnDialogDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_command)
        val window = window
        // The window is stretched to full width and its decor background made transparent, so only
        // the layout's own drawing shows.
        val decorView = window!!.decorView
        decorView.setBackgroundResource(android.R.color.transparent)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        setCancelable(false)
        // Throws if GlobalVar.profile is null when the dialog is created.
        findViewById<TextView>(R.id.user_name).setText("Username Login: " + GlobalVar.profile!!.user_name)
        val etCommand = findViewById<EditText>(R.id.etCommand)
        etCommand.setText(logout_command)
        val btBack = findViewById<ImageButton?>(R.id.btBack)
        btBack?.setOnClickListener(this)
        val btSend = findViewById<Button?>(R.id.btSend)
        btSend?.setOnClickListener(this)
    }

    fun setDialogDismissListener(listener: OnDialogDismissListener) {
        this.mOnDismissListener = listener
    }

    /**
     * Buttons are told apart by identity against the views found in the layout. The listener is
     * called before dismiss, so it runs while the dialog is still showing.
     */
    override fun onClick(v: View) {
        if (v === findViewById<ImageButton>(R.id.btBack)) {
            if (mOnDismissListener != null) {
                mOnDismissListener?.onDismiss("")
                dismiss()
            }
        } else if (v === findViewById<Button>(R.id.btSend)) {
            if (mOnDismissListener != null) {
                mOnDismissListener?.onDismiss(findViewById<EditText?>(R.id.etCommand)?.text.toString())
                dismiss()
            }
        }
    }

    interface OnDialogDismissListener {
        fun onDismiss(command: String)
    }
}
