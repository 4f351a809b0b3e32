/*
 * Binds a list of M_CustomStationService2 items into a RecyclerView, where each entry is drawn
 * either as a tappable service row (icon plus name) or as a station heading, chosen by the item's
 * isChild flag. Colors and heading visibility are read from GlobalVar.parameters each time a row
 * is bound. A tap on a service row passes the item to the constructor callback, gated by the
 * shared isClick flag, which the caller must set back to false. Each item's isSelect holds a
 * separate selection state, which setSelecter and clearSelecter change and getServiceSelect reads.
 */
package com.mivovel.hospital.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mivovel.hospital.R
import com.mivovel.hospital.helper.GlobalVar
import com.mivovel.hospital.models.receive.M_CustomStationService2
import com.thekhaeng.pushdownanim.PushDownAnim
import timber.log.Timber

class AdapterStationService(
    private var activity: Activity,
    private var dataList: ArrayList<M_CustomStationService2>,
    private val callbacks: (M_CustomStationService2) -> Unit
) :
    RecyclerView.Adapter<AdapterStationService.ItemHolder>() {

    private var clickListener: ClickListener? = null
    /**
     * Shared by every row: once a service tap sets it to true, taps on all rows are ignored until
     * code outside the adapter sets it back to false.
     */
    var isClick: Boolean = false
    private lateinit var context: Context


    interface ClickListener {
        fun onItemClick(position: Int, view: View)

    }


    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        var tvStationName = view.findViewById(R.id.tvStationName) as TextView
        var ivService = view.findViewById(R.id.ivService) as ImageView
        var tvServiceName = view.findViewById(R.id.tvServiceName) as TextView
        var layoutService = view.findViewById(R.id.layoutService) as RelativeLayout

        init {
            PushDownAnim.setPushDownAnimTo(layoutService).setOnClickListener(this)

        }

        override fun onClick(v: View) {

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_station_services, parent, false)
        return ItemHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        activity.runOnUiThread {

            val custSelectService = dataList[position]
            // Child items are service rows, so the station heading is hidden and the service
            // layout shown; other items are headings, with the service layout hidden.
            if (custSelectService.isChild) {
                holder.tvStationName.visibility = View.GONE
                holder.layoutService.visibility = View.VISIBLE

                holder.tvServiceName.text = custSelectService.name

                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so an unusable queue_font_color falls back to title_and_queue_color.
                try {
                    holder.tvServiceName.setTextColor(Color.parseColor(GlobalVar.parameters.queue_font_color))
                } catch (ex: Exception) {
                    holder.tvServiceName.setTextColor(Color.parseColor(GlobalVar.parameters.title_and_queue_color))

                }


                // A non-empty icon_url is trimmed of surrounding spaces and loaded; an empty one
                // shows the bundled img_default.
                if (custSelectService.icon_url != "") {
                    Glide.with(activity).load(custSelectService.icon_url.trim())
                        .into(holder.ivService)
                } else {
                    Glide.with(activity).load(R.drawable.img_default)
                        .into(holder.ivService)
                }


            } else {
                if (GlobalVar.parameters.screen_display_station == "show") {
                    holder.tvStationName.visibility = View.VISIBLE
                } else {
                    holder.tvStationName.visibility = View.GONE
                }
                holder.layoutService.visibility = View.GONE
                holder.tvStationName.text = custSelectService.station_name
                holder.tvStationName.setTextColor(Color.parseColor(GlobalVar.parameters.title_depasment_color))

            }


            // The listener is set again on every bind, so it captures the item now at this
            // position rather than the one a recycled holder showed before.
            holder.layoutService.setOnClickListener {
                Timber.e("adapterStation_adapter: $isClick")

                // Only the first tap is forwarded until isClick is reset
                if (!isClick) {
                    isClick = true
                    callbacks(custSelectService)
                }
            }
        }


    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    fun addAll(dataList: ArrayList<M_CustomStationService2>) {

        this.dataList = dataList
        notifyDataSetChanged()
    }


    /**
     * Toggles the item at position and clears every other item, so at most one stays selected.
     * Example: with isSelect [false, true, false], setSelecter(1) gives all false and
     * setSelecter(2) gives [false, false, true]; a position outside 0 until size matches nothing
     * and clears all.
     */
    fun setSelecter(position: Int) {
        for (i in 0 until dataList.size) {
            if (position == i) {
                dataList[position].isSelect = !dataList[position].isSelect
            } else {
                dataList[i].isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    fun clearSelecter() {
        for (i in 0 until dataList.size) {
            dataList[i].isSelect = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the first item with isSelect set, or null when none is; GlobalVar.roomName is
     * cleared only when a selected item is found.
     */
    fun getServiceSelect(): M_CustomStationService2? {
        var select: M_CustomStationService2? = null
        for (i in 0 until dataList.size) {
            if (dataList[i].isSelect) {
                select = dataList[i]

                GlobalVar.roomName = ""
                break
            }
        }
        return select
    }

}
