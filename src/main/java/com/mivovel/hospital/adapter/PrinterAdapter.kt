/*
 * Lists the printer choices from GlobalVar.dataPrinter, reusing the language row layout, and
 * colours the selected entry. A tap replaces GlobalVar.dataPrinter with a new two-entry list in
 * which only the tapped printer is selected, then redraws every row. The selection lives only in
 * GlobalVar, and this adapter keeps a reference to the current list.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.Printer
import java.util.ArrayList
import kotlin.collections.arrayListOf
import kotlin.properties.Delegates
import timber.log.Timber

class PrinterAdapter(val activity: Activity) :
    RecyclerView.Adapter<PrinterAdapter.ItemHolder>() {

    private var dataPrinter: ArrayList<Printer> by Delegates.notNull()

    init {
        // A tap assigns a new list to GlobalVar.dataPrinter and reads it back here.
        this.dataPrinter = GlobalVar.dataPrinter

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return dataPrinter.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        Timber.e("dataPrinter : " + dataPrinter.get(position).name +" , "+ dataPrinter.get(position).isSelect)
        holder.textLang.text = dataPrinter.get(position).name
        if(dataPrinter.get(position).isSelect) {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorSubmitLogin))
        } else {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorBlack))
        }
        holder.textLang.setOnClickListener {
            // A tap on "Bixolon" selects Bixolon; a tap on any other name, including "SunmiK1",
            // selects SunmiK1.
            if (dataPrinter.get(position).name == "Bixolon") {
                GlobalVar.dataPrinter = arrayListOf(
                    Printer("Bixolon", true),
                    Printer("SunmiK1", false)
                )
            } else {
                GlobalVar.dataPrinter = arrayListOf(
                    Printer("Bixolon", false),
                    Printer("SunmiK1", true)
                )
            }
            // GlobalVar now holds a new list object, so without this reassignment the adapter
            // would keep binding the old list and the colours would not change.
            dataPrinter = GlobalVar.dataPrinter
            // Every row is rebound, so the old selection loses its highlight and the new one gains
            // it.
            notifyDataSetChanged()
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textLang: TextView = itemView.findViewById(R.id.txtLang)
    }

}
