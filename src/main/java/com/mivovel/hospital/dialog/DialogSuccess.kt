/*
 * A DialogFragment that shows a success message in the configured language. The transparent window
 * background is set when the view is created. The text is filled in once the activity exists,
 * because the language lookup needs the activity.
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
import com.mivovel.hospital.selfservice.R as SelfServiceR
import kotlin.properties.Delegates

class DialogSuccess : DialogFragment() {

    /**
     * Because of the notNull delegate, reading this before onActivityCreated assigns it throws
     * IllegalStateException.
     */
    var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.view_dialog_success, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        string = getDataConfigLanguage(activity!!)
        requireView().findViewById<TextView>(SelfServiceR.id.textSuccess).text = string.main.dialog_success
    }

}
