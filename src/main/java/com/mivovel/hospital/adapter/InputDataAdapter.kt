/*
 * Builds one editable row for each configured input field in GlobalVar.parameters.inputData,
 * skipping fields whose ref contains "scan", and collects what the user types into listData. Each
 * bind reloads the language strings into string, sets the label and hint for the row's ref, picks
 * the keyboard type and shows the warning text for required fields. A TextWatcher on each holder
 * calls updateList after every edit, which inserts or updates one ListData entry per ref. Pressing
 * Done on the last row reports to the listener set through setOnClickListener, which must be
 * registered before that happens.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.R
import com.mivovel.hospital.getDataConfigLanguage
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.InputType
import com.mivovel.hospital.models.ListData
import kotlin.properties.Delegates
import timber.log.Timber

class InputDataAdapter(private val activity: Activity) :
    RecyclerView.Adapter<InputDataAdapter.ItemHolder>() {
    /**
     * Rows shown, in inputData order; getItemCount and every bind index into this list.
     */
    var data by Delegates.notNull<ArrayList<ListData>>()
    var dataUnion by Delegates.notNull<ArrayList<ListData>>()
    /**
     * Values typed so far, one entry per ref, in the order each field was first edited; fields
     * that were never edited have no entry.
     */
    var listData by Delegates.notNull<MutableList<ListData>>()

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onBindViewHolder first
     * assigns it.
     */
    var string by Delegates.notNull<DataConfigLanguage>()
    private var onClickListener: OnClickListener? = null

    init {
        // Only input fields whose ref does not contain "scan" get a row.
        data = GlobalVar.parameters.inputData.filter { c -> !c.ref.contains("scan") } as ArrayList<ListData>
        listData = ArrayList()
        dataUnion = ArrayList()
        listData.clear()
        Timber.e("adapterItem : init")
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        val textHeader = view.findViewById(R.id.textHeader) as TextView
        val edtHint = view.findViewById(R.id.edtHint) as EditText
        val textWarning = view.findViewById(R.id.textWarning) as TextView
        var watcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_input_data, parent, false)

        return ItemHolder(itemView)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        string = getDataConfigLanguage(activity)

        Timber.d("languageInterface adapter input : ${string.input.waring_input_data}")
        Timber.e("parameters.inputData : ${data[position].ref}")


        Timber.e("adapterItem : ${data[position].ref}")



        // A recycled row drops the watcher of the position it showed before.
        holder.edtHint.removeTextChangedListener(holder.watcher)
        // The watcher keeps the position of this bind and reads ref, is_require and inputType from
        // data at that index each time the text changes.
        holder.watcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Input is trimmed before it is stored, so typing " 081 " records "081".
                updateList(
                    s.toString().trim(),
                    data[position].ref,
                    data[position].is_require,
                    position,
                    data[position].inputType
                )


                Timber.d("updateListHint : ${listData.size} , $listData --- ${s}")
            }

        }
        holder.edtHint.addTextChangedListener(holder.watcher)

        Timber.d("updateListClear : ${listData.size} -- $listData")



        holder.textWarning.text = string.input.waring_input_data

        // Only these four refs get a label and hint; a row with any other ref has neither set
        // here.
        when (data[position].ref) {
            "ref_number_hn" -> {
                holder.textHeader.text = string.input.ref_number_hn
                holder.edtHint.hint = string.input.ref_number_hn_hint
            }
            "ref_number_vn" -> {
                holder.textHeader.text = string.input.ref_number_vn
                holder.edtHint.hint = string.input.ref_number_vn_hint
            }
            "phone_num" -> {
                holder.textHeader.text = string.input.phone_num
                holder.edtHint.hint = string.input.phone_num_hint
            }
            "citizen_id" -> {
                holder.textHeader.text = string.input.citizen_id
                holder.edtHint.hint = string.input.citizen_id_hint

            }


        }

        // Number fields get a numeric keyboard. Every other field is text with the email-address
        // variation.
        if (data[position].inputType == InputType.TYPE_CLASS_NUMBER) {
            holder.edtHint.inputType = android.text.InputType.TYPE_CLASS_NUMBER

        }else{
            holder.edtHint.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }



        // Only the last row listens for the keyboard action. There, IME_ACTION_DONE calls
        // shareClickListener(true), and the !! throws NullPointerException if no listener was set.
        // Returning false leaves the event unconsumed.
        if (position == data.size - 1) {
            holder.edtHint.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onClickListener!!.shareClickListener(true)

                    }
                    return false
                }
            })
        }


        // The warning text set above is shown only for required fields.
        if (data[position].is_require) {
            holder.textWarning.visibility = View.VISIBLE
        } else {
            holder.textWarning.visibility = View.GONE
        }

    }


    /**
     * Upserts by ref: an unknown ref appends a new ListData, while a known one has its text, ref
     * and is_require overwritten and keeps the inputType it was first added with. Example: typing
     * "0" and then "08" into phone_num first appends ListData("0", "phone_num", ...), then changes
     * that entry's text to "08", leaving the size at 1.
     */
    private fun updateList(input: String, ref: String, isRequire: Boolean, position: Int,inputType : InputType) {
        val index = listData.indexOfFirst { it.ref == ref }
        if (listData.isEmpty() || index == -1) {
            listData.add(ListData(input, ref, isRequire,inputType))
            Timber.d("updateList3.2  : " + listData + " / " + ref)
        }else {
            listData[index].text = input
            listData[index].ref = ref
            listData[index].is_require = isRequire
            Timber.d("updateList3.1  : " + listData[index].text + " / " + listData[index].ref + " , " + index)
        }

        Timber.d("updateListIndex : ${index} , ${listData.size} -- $listData")


        Timber.d("updateList4 : ${listData.size} , $listData --- $ref -- $index / ${position}")

    }


    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    interface OnClickListener {
        fun shareClickListener(isDone: Boolean)
    }

}
