/*
 * Lets the user pick one of two printers with radio buttons, starting from the name stored in
 * GlobalVar.printerName. Each selection writes the chosen name into GlobalVar.printerName at once.
 * The back button then reports through OnChangePrinter whether any selection was made and
 * dismisses the fragment. setOnChangeListener has to be called before back is pressed.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.GlobalVar
import io.reactivex.disposables.Disposable
import kotlin.properties.Delegates

class DialogPrinter(val activity: Activity) : DialogFragment(), RadioGroup.OnCheckedChangeListener {
    private var disposable: Disposable? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_printer, container, false)
    }

    /**
     * Reading this before setOnChangeListener has assigned it throws IllegalStateException.
     */
    private var mCallback by Delegates.notNull<OnChangePrinter>()
    interface OnChangePrinter { fun changePrinter(isChangePrinter: Boolean) }
    fun setOnChangeListener(mCallback: OnChangePrinter) { this.mCallback = mCallback }

    private var isChangePrinter = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any stored name other than "SRP-352plusIII", including null, preselects the R200 button.
        if (GlobalVar.printerName == "SRP-352plusIII") {
            requireView().findViewById<RadioButton>(R.id.radio352).isChecked = true
            requireView().findViewById<RadioButton>(R.id.radioR200).isChecked = false
        } else {
            requireView().findViewById<RadioButton>(R.id.radio352).isChecked = false
            requireView().findViewById<RadioButton>(R.id.radioR200).isChecked = true
        }
        // Attached after the buttons are preset, so only the user's choice counts as a change.
        view.findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener(this)
        requireView().findViewById<Button>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mCallback.changePrinter(isChangePrinter)
                dismiss()
            }
        })
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Stays true once set, even if the user switches back to the first choice, so it reports
        // that a selection was made, not that the printer differs.
        isChangePrinter = true
        when (checkedId) {
            R.id.radio352 -> {
                GlobalVar.printerName = "SRP-352plusIII"
            }
            R.id.radioR200 -> {
                GlobalVar.printerName = "SPP-R200plusIII"
            }
        }
    }
}
