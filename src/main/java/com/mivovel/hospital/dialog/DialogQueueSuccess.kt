/*
 * Shows a queue-submitted confirmation dialog that cannot be cancelled, with title and description
 * taken from the language configuration for the given activity; the content view is set first so
 * the id lookups find its text views.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.widget.TextView
import com.mivovel.hospital.R
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.selfservice.R as SelfServiceR

class DialogQueueSuccess(var activity: Activity) : Dialog(activity) {
    init {
        setContentView(R.layout.dialog_add_queue_success)
        val window = this.window!!
        window.decorView.setBackgroundResource(android.R.color.transparent)
        val string = getDataConfigLanguage(activity)

        val tvAddQueq = findViewById<TextView>(SelfServiceR.id.tv_add_queq)
        tvAddQueq.text = string.main.submit_queue_complete

        val tvDesQueq = findViewById<TextView>(SelfServiceR.id.tv_des_queq)
        tvDesQueq.text = string.main.detail_submit_queue_complete

        // The width is set to full screen and the height to wrap content, shown over the
        // transparent decor background set above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps won't close it, so callers must dismiss it themselves.
        setCancelable(false)
    }
}
