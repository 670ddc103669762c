/*
 * Shows user events in a RecyclerView. Each row gets the event name, the date reformatted to
 * dd/MM/yyyy by Utils.changeFormatToDate, and an icon chosen from the event type. Edit and delete
 * buttons report back through the MvpView given to the constructor. Edit calls getClickPosition
 * with the row index, and delete calls getProviderHint with the index as a string, so the caller
 * maps the index back into its own list. The list is fixed at construction, and no method here
 * replaces it.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.MvpView
import com.cydeto.helix_band.model.DtUserEventItem
import com.cydeto.helix_band.utils.Utils

class EventsAdapter(val context: Context,  private val namelist: List<DtUserEventItem>, private val mvpView: MvpView) :
    RecyclerView.Adapter<EventsAdapter.MyViewHolder>() {


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.event_row, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looks the views up with findViewById on every bind instead of caching them in the
         * holder.
         */
        fun bindItems( names: List<DtUserEventItem>,  mvpView: MvpView, position: Int ) {
           itemView.findViewById<TextView>(R.id.tv_event_name).text = names.get(position).eventName
            itemView.findViewById<TextView>(R.id.tv_event_date).text = Utils.changeFormatToDate(names.get(position).eventDate,"dd/MM/yyyy")
            // The type match is exact and case-sensitive, so any other value, including "birthday"
            // in lower case, falls through to the star icon.
            if(names.get(position).eventType == "Anniversary"){
                itemView.findViewById<ImageView>(R.id.img_event_type).setImageResource(R.drawable.anniversory)
            }else if(names.get(position).eventType == "Birthday"){
                itemView.findViewById<ImageView>(R.id.img_event_type).setImageResource(R.drawable.birthday)
            }else if(names.get(position).eventType == "Event"){
                itemView.findViewById<ImageView>(R.id.img_event_type).setImageResource(R.drawable.ic_baseline_check_box_24)

            }else{
                itemView.findViewById<ImageView>(R.id.img_event_type).setImageResource(R.drawable.ic_baseline_star_24)
            }
            // The listener is set again on each bind and captures the bind-time position, so the
            // reported index can lag if rows shift without a rebind.
            itemView.findViewById<ImageView>(R.id.imgEdit).setOnClickListener(View.OnClickListener {
                mvpView.getClickPosition(position,"")

            })
            itemView.findViewById<ImageView>(R.id.img_delete).setOnClickListener(View.OnClickListener {
                // The index goes out as a string, so row 3 sends "3".
                mvpView.getProviderHint(position.toString(), "")
            })


        }
    }
}
