/*
 * Shows the available languages in a vertical list and leaves the screen by popping the back stack
 * once the adapter reports a choice. The host activity passed in supplies the context for both the
 * layout manager and the adapter. The hospital language data is copied from GlobalVar when the
 * view is created.
 */
package com.mivovel.hospital.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.R
import com.mivovel.hospital.adapter.LanguageAdapter
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguageHospital
import com.mivovel.hospital.selfservice.R as SelfServiceR
import kotlin.properties.Delegates

class LanguageFragment(val host: Activity) : Fragment() {

    /**
     * Because of the notNull delegate, reading this before onViewCreated throws
     * IllegalStateException.
     */
    var dataHospital: DataConfigLanguageHospital by Delegates.notNull()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.language_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataHospital = GlobalVar.dataHospital
        requireView().findViewById<RecyclerView>(SelfServiceR.id.recyclerLanguage).layoutManager = LinearLayoutManager(host)
        // The adapter calls this lambda after a choice; the safe call skips the pop when
        // fragmentManager is null.
        requireView().findViewById<RecyclerView>(SelfServiceR.id.recyclerLanguage).adapter = LanguageAdapter(host) {
           fragmentManager?.popBackStack()
        }
    }


}
