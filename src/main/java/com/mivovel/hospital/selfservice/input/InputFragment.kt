/*
 * Shows the screen where the user fills in the input rows defined in
 * GlobalVar.parameters.inputData, with the hospital name, logo and app version. All setup runs in
 * initView, called from onActivityCreated after onCreateView has inflated the layout. The rows are
 * given to the adapter from the parameters on each back-stack change. When the user confirms, the
 * code counts the filled required rows. If enough are filled, it stores the adapter's list in Hawk
 * under DATA_INPUT and asks the host NavigationFragment for the station service screen; otherwise
 * it shows a warning dialog.
 */
package com.mivovel.hospital.selfservice.input

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.orhanobut.hawk.Hawk
import com.mivovel.hospital.adapter.InputDataAdapter
import com.mivovel.hospital.dialog.DialogFragmentWarningInputData
import com.mivovel.hospital.dialog.TypeWarning
import com.mivovel.hospital.addOnBackStackChangedListenerWhileViewExists
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.getVersionName
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.language.language
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.receive.M_Login
import com.mivovel.hospital.printer.BroadcastPrinter
import com.mivovel.hospital.selfservice.NavigationFragment
import com.mivovel.hospital.selfservice.R
import com.thekhaeng.pushdownanim.PushDownAnim
import kotlin.properties.Delegates
import timber.log.Timber

class InputFragment : Fragment(), View.OnClickListener,
    InputDataAdapter.OnClickListener {

    /**
     * This is set in onAttach only when the host is a NavigationFragment. replaceFragment needs it
     * to be non-null on its success path.
     */
    private var navigationFragment: NavigationFragment? = null
    /**
     * Delegates.notNull throws if read before it is set, so the init block assigns it when the
     * fragment is constructed.
     */
    private var broadcastPrinter: BroadcastPrinter by Delegates.notNull()

    private lateinit var adapter: InputDataAdapter
    /**
     * The flag is set and cleared inside a single replaceFragment call, so it blocks re-entry only
     * while that call runs.
     */
    private var isClickConfirm = false

    private lateinit var mProfile: M_Login

    /**
     * languageInterface assigns this again on every call, so the labels follow the current
     * language config.
     */
    var string: DataConfigLanguage by Delegates.notNull()

    init {
        broadcastPrinter = BroadcastPrinter()
    }

    companion object {
        /**
         * This is shared by every instance, set by newInstance and cleared on detach, so it keeps
         * no activity alive. onAttach and initView read the fragment's own attached activity.
         */
        var activity: Activity? = null

        fun newInstance(mActivity: Activity): InputFragment {
            val fragment = InputFragment()
            // The bundle stays empty. The activity goes into the shared companion field, not into
            // the arguments.
            val args = Bundle()
            activity = mActivity
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is NavigationFragment) {
            navigationFragment = activity as NavigationFragment
        }
    }

    override fun onDetach() {
        super.onDetach()
        Companion.activity = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_input_data, container, false)
    }

    override fun onResume() {
        super.onResume()
        Timber.e("recyclerInputData : resume -- " + requireView().findViewById<RecyclerView>(R.id.recyclerInputData))
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView throws IllegalStateException when there is no view. Here onCreateView has
        // already returned the inflated layout.
        Timber.e("recyclerInputData : onActivityCreated -- " + requireView().findViewById<RecyclerView>(R.id.recyclerInputData))
        initView()
    }

    private fun initView() {

        string = activity!!.getDataConfigLanguage()

        // This runs before GlobalVar.profile and GlobalVar.parameters are read below.
        GlobalVar.getInstance(activity!!)

        requireView().findViewById<TextView>(R.id.textConfirm).setOnClickListener(this)

        Timber.e("replaceInputFragment: 2")
        mProfile = GlobalVar.profile

        languageInterface()

        //Get Config Language
        if (GlobalVar.parameters.lang_code != "") {
            language().writeFileLang(GlobalVar.parameters.lang_code)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerInputData).layoutManager =
            LinearLayoutManager(activity)
        adapter = InputDataAdapter(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recyclerInputData).adapter = adapter
        adapter.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvPlaceName).text = mProfile.hospital_name
        requireView().findViewById<TextView>(R.id.tvVersion).text =
            getVersionName(false, activity!!)

        // An empty logo hides the image. Any other value is trimmed and loaded by Glide, which
        // ties the request to this fragment's lifecycle.
        if (mProfile.hospital_logo != "") {
            requireView().findViewById<ImageView>(R.id.imgLogo).visibility = View.VISIBLE
            Glide.with(this)
                .load(mProfile.hospital_logo.trim())
                .into(requireView().findViewById(R.id.imgLogo))

        } else {
            requireView().findViewById<ImageView>(R.id.imgLogo).visibility = View.GONE
        }

        //Animation Button
        PushDownAnim.setPushDownAnimTo(requireView().findViewById<TextView>(R.id.textConfirm))
            .setOnClickListener(this)
        // On every back-stack change while the view exists, this rebinds the adapter, reloads rows
        // from the parameters and refreshes the texts. Errors are only logged.
        addOnBackStackChangedListenerWhileViewExists(object :
            FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                try {
                    // The safe call skips the assignment if findViewById returns null.
                    requireView().findViewById<RecyclerView>(R.id.recyclerInputData)?.adapter =
                        adapter
                    adapter.data = GlobalVar.parameters.inputData
                    languageInterface()
                    // After each back-stack change, the host re-checks this fragment's input.
                    navigationFragment?.checkDataInput(this@InputFragment)

                } catch (e: Exception) {
                    Timber.e("Exception Input: " + e.message)
                    e.printStackTrace()
                }
            }
        })
    }


    private fun languageInterface() {
        string = activity!!.getDataConfigLanguage()
        requireView().findViewById<TextView>(R.id.tvTxtPleaseInputData).text =
            string.input.please_input_data
        requireView().findViewById<TextView>(R.id.textConfirm).text =
            string.input.ok
    }

    private fun replaceFragment() {
        // Deleting first means a failed validation leaves no DATA_INPUT behind from an earlier
        // confirmation.
        Hawk.delete("DATA_INPUT")
        // Validation compares counts, not specific rows. For example, with 3 required parameters
        // and only 2 required rows with non-empty text, 2 >= 3 is false, so the warning dialog is
        // shown.
        val inputEnter = adapter.listData.filter { it.is_require && it.text != "" }
        val inputRequire = GlobalVar.parameters.inputData.filter { it.is_require }
        if (!isClickConfirm) {
            isClickConfirm = true
            if (inputEnter.size >= inputRequire.size) {
                Hawk.put(
                    "DATA_INPUT",
                    adapter.listData
                )
                navigationFragment!!.replaceStationServiceFragment(false, "", "")
            } else {
                val dialog = DialogFragmentWarningInputData(
                    TypeWarning.INPUT,
                    ""
                )
                // The !! throws if the fragment is no longer attached to a manager.
                dialog.show(fragmentManager!!, dialog.tag)
            }
            isClickConfirm = false
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<TextView>(R.id.textConfirm) -> {
                // The confirm button and the adapter callback both go through the same
                // isClickConfirm guard.
                if (!isClickConfirm) replaceFragment()
            }
        }
    }

    /**
     * isDone is not read, so every callback from the adapter runs the same confirmation.
     */
    override fun shareClickListener(isDone: Boolean) {
        if (!isClickConfirm) replaceFragment()
    }


}
