/*
 * Builds the home language screen. Labels come from the language configuration, and choosing a
 * language in the list pops this screen. The logout and printer buttons place their dialogs into
 * fl_logout on the back stack. Printer visibility follows GlobalVar.isShowPrinter and is rechecked
 * on each back-stack change. A printer change reported through changePrinter makes the host
 * MainActivity start the printer.
 */
package com.mivovel.hospital.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.R
import com.mivovel.hospital.adapter.LanguageAdapter
import com.mivovel.hospital.addOnBackStackChangedListenerWhileViewExists
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.selfservice.MainActivity
import com.mivovel.hospital.selfservice.R as SelfServiceR
import timber.log.Timber
import kotlin.properties.Delegates

class LanguageFragmentHome(val host: MainActivity) : Fragment(), DialogPrinter.OnChangePrinter {

    /**
     * A new instance replaces this on every printer tap, and this fragment registers itself as its
     * listener.
     */
    private var dialogPrinter: DialogPrinter? = null

    /**
     * This is assigned in onViewCreated and again in languageInterface; reading it earlier throws.
     */
    private var string: DataConfigLanguage by Delegates.notNull()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_language_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must be loaded first, since every label set below reads from it.
        string = getDataConfigLanguage(host)

        requireView().findViewById<TextView>(SelfServiceR.id.imageView8).text = string.main.logout
        requireView().findViewById<TextView>(SelfServiceR.id.textView5).text = string.main.select_language
        requireView().findViewById<Button>(SelfServiceR.id.back).text = string.main.cancel_language
        // This runs once here so visibility is right on first display, before any back-stack
        // change fires the listener.
        checkPrinter()

        requireView().findViewById<RecyclerView>(SelfServiceR.id.recyclerLanguageHome).layoutManager = LinearLayoutManager(host)
        requireView().findViewById<RecyclerView>(SelfServiceR.id.recyclerLanguageHome).adapter = LanguageAdapter(host) {
            fragmentManager?.popBackStack()
        }

        requireView().findViewById<ConstraintLayout>(SelfServiceR.id.logout).setOnClickListener {
            // commitAllowingStateLoss still commits after state is saved, though the change can be
            // lost on restore. Because the transaction is on the back stack, back or popBackStack
            // removes the dialog.
            fragmentManager?.beginTransaction()?.replace(R.id.fl_logout,
                    DialogFragmentLogout(host),
                    null)?.addToBackStack(null)?.commitAllowingStateLoss()
        }

        // This runs on every back-stack change while the view exists, so it refreshes printer
        // visibility and text once a dialog or language pick is popped. Errors are only logged.
        addOnBackStackChangedListenerWhileViewExists {
            try {
                checkPrinter()
                languageInterface()
            } catch (e: Exception) {
                Timber.e("Exception Printer : ${e.message}")
            }
        }

        requireView().findViewById<LinearLayout>(SelfServiceR.id.printer).setOnClickListener {
            dialogPrinter = DialogPrinter(host)
            // The listener is set before the commit so the dialog can report a printer change back
            // to this fragment.
            dialogPrinter?.setOnChangeListener(this)
            fragmentManager?.beginTransaction()?.replace(R.id.fl_logout,
                    dialogPrinter!!,
                    null)?.addToBackStack(null)?.commitAllowingStateLoss()
        }

        requireView().findViewById<Button>(SelfServiceR.id.back).setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    /**
     * Reloads the language configuration and applies select_type, so a language picked in the list
     * shows without recreating the view.
     */
    fun languageInterface() {
        string = getDataConfigLanguage(host)
        requireView().findViewById<TextView>(SelfServiceR.id.tvTxtPleaseSelectQueue).text = string.main.select_type
        Timber.d("languageInterface : ${string.main.select_type}")
    }

    private fun checkPrinter(){
        if (GlobalVar.isShowPrinter) {
            requireView().findViewById<LinearLayout>(SelfServiceR.id.printer).visibility = View.VISIBLE
            Timber.e("isShowPrinter 1 : ${GlobalVar.isShowPrinter}")
        } else {
            requireView().findViewById<LinearLayout>(SelfServiceR.id.printer).visibility = View.GONE
            Timber.e("isShowPrinter 2 : ${GlobalVar.isShowPrinter}")
        }
    }

    /**
     * Only true triggers startPrinter; false is ignored.
     */
    override fun changePrinter(isChangePrinter: Boolean) {
        if (isChangePrinter) {
            host.startPrinter()
        }
    }
}
