/*
 * Shows a logout confirmation fragment with the user name, labels taken from the language config
 * and a command field. Submitting either changes the printer visibility flag, for "set printer"
 * commands, or passes the trimmed command to MainActivity.logoutDialogFragment. Cancelling pops
 * the fragment manager's back stack, and so does a 15-second timer started with the view. The
 * timer's subscription is kept in disposable and disposed in onDestroyView, so the timer is
 * cancelled when the view is torn down.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivovel.hospital.R
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.hideKeyboard
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.selfservice.MainActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DialogFragmentLogout(val activity: Activity) : DialogFragment() {

    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_fragment_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each label is null if the config, its main section or that entry is null, and a null
        // text leaves the view empty.
        val string = requireContext().getDataConfigLanguage()
        view.findViewById<TextView>(R.id.user_name).text = GlobalVar.profile?.user_name
        view.findViewById<TextView>(R.id.textView).text = string?.main?.confirm_logout
        view.findViewById<EditText>(R.id.etCommand).hint = string?.main?.command
        view.findViewById<Button>(R.id.backLogout).text = string?.main?.cancel_logout
        view.findViewById<Button>(R.id.submitLogout).text = string?.main?.confirm_logout

        view.findViewById<Button>(R.id.backLogout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closes the dialog by popping the top back-stack entry rather than by calling
                // dismiss.
                this@DialogFragmentLogout.fragmentManager?.popBackStack()

            }

        })

        view.findViewById<Button>(R.id.submitLogout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The keyboard is hidden before either branch, so it goes away even when the
                    // command only changes the printer flag.
                    hideKeyboard(activity)
                    // Any trimmed text containing "set printer" never reaches logout. Only the
                    // exact untrimmed strings "set printer hide" and "set printer show" change
                    // isShowPrinter; anything else, e.g. with a trailing space, is ignored.
                    if (requireView().findViewById<EditText>(R.id.etCommand).text.toString()
                            .trim().contains("set printer")
                    ) {
                        when (requireView().findViewById<EditText>(R.id.etCommand).text.toString()) {
                            "set printer hide" -> {
                                GlobalVar.isShowPrinter = false
                            }
                            "set printer show" -> {
                                GlobalVar.isShowPrinter = true
                            }
                            else -> {

                            }
                        }
                    } else if (activity is MainActivity) {
                        // Reached only when the text doesn't contain "set printer"; the is-check
                        // smart-casts activity so logoutDialogFragment can be called on it. This
                        // handler itself does not close the dialog.
                        activity.apply {
                            logoutDialogFragment(
                                requireView().findViewById<EditText>(R.id.etCommand).text.toString().trim()
                            )
                        }
                    }
                }
            })

        // Any earlier subscription is disposed first, so a repeated onViewCreated doesn't leave
        // two timers running.
        if (disposable != null) disposable?.dispose()
        // Fires once after 15000 ms and is observed on the main thread, because popping the back
        // stack touches fragments.
        disposable = Observable.timer(15000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long?> {
                override fun accept(aLong: Long?) {
                    this@DialogFragmentLogout.fragmentManager?.popBackStack()

                }
            })
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
}
