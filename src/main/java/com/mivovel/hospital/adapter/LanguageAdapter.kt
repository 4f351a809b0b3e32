/*
 * Shows each language listed in the hospital config as a tappable row and highlights the one whose
 * code equals GlobalVar.langCode. Tapping a row downloads that language's config with Fuel and
 * parses it with Gson. On success it stores the version, code and parsed data in GlobalVar,
 * replaces the saved language through AutoLogin, then runs the callback. The row list is read from
 * GlobalVar.dataHospital once, at construction, so it must already be set and later replacements
 * are not seen. A parse error shows a toast, and an empty result is only logged.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivovel.hospital.AutoLogin
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.DataConfigLanguage
import com.mivovel.hospital.models.DataConfigLanguageHospital
import java.util.Date
import kotlin.properties.Delegates
import kotlin.text.substringAfter
import timber.log.Timber

class LanguageAdapter(val activity: Activity, private val callback: () -> Unit) :
    RecyclerView.Adapter<LanguageAdapter.ItemHolder>() {

    /**
     * notNull throws if read before assignment; the init block assigns it before any RecyclerView
     * call can read it.
     */
    private var dataHospital by Delegates.notNull<DataConfigLanguageHospital>()

    init {
        this.dataHospital = GlobalVar.dataHospital
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ItemHolder(view)
    }

    override fun getItemCount(): Int {
        return dataHospital.lang.size
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.textLang.text = dataHospital.lang.get(position).label
        // Only the row whose code equals the current GlobalVar.langCode gets the submit colour;
        // every other row is reset to black, because recycled holders keep their previous colour.
        if (GlobalVar.langCode == dataHospital.lang.get(position).code) {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorSubmitLogin))
        } else {
            holder.textLang.setTextColor(activity.resources.getColor(R.color.colorBlack))
        }
        holder.textLang.setOnClickListener {
            // The link, code and label are read from the list at click time, using the position
            // captured when the row was bound.
            reQuestConfig(dataHospital.lang.get(position).link, dataHospital.lang.get(position).code, dataHospital.lang.get(position).label)
            Timber.d("langCode adapter: -----------" + GlobalVar.langCode + "---------")
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textLang: TextView = itemView.findViewById(R.id.txtLang)
    }

    private fun reQuestConfig(urlLanguage: String, langCode: String, langName: String) {
        // timestamp parameter makes every request fetch a fresh copy
        val url = "$urlLanguage?t=${Date().time}"
        Fuel.get(url)
            .responseString { _, _, result ->
                val (data, _) = result
                if (data != null) {
                    try {
                        val dataConfigLanguage = Gson().fromJson(data, DataConfigLanguage::class.java)
                        Timber.d("reQuestConfig Success: " + result)

                        // GlobalVar is updated before callback() runs, so the callback already
                        // sees the new version, code and language data.
                        GlobalVar.versionLanguageConfig = dataConfigLanguage.version
                        GlobalVar.langCode = langCode

                        val auto = AutoLogin()
                        // The stored language is cleared and then rewritten, so it holds only the
                        // new code.
                        auto.clearAuthFileLang()
                        auto.writeAuthFileLang(langCode)

                        GlobalVar.dataLanguage = dataConfigLanguage
                        callback()
                        Timber.d("GlobalVar.langCode adapter: " + GlobalVar.langCode + " , ")
                    } catch (jx: JsonSyntaxException) {
                        jx.printStackTrace()

                        // For a link ending in "/hp/en.json" the message reads "Please check the
                        // format : en.json "; if "hp/" is absent, substringAfter returns the whole
                        // link.
                        val conf = "Please check the format : " + urlLanguage.substringAfter("hp/") + " "

                        Timber.d("reQuestConfig JsonSyntaxException: $jx")
                        Toast.makeText(
                            activity,
                            conf,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {
                    Timber.d("reQuestConfig Data : Null")
                }
            }
    }
}
