/*
 * Rows are inflated from history_items and filled in bindItems from the reading at the row's
 * position: workoutDate goes through Utils.changeFormatToDate from "yyyy-MM-dd" to the display
 * date, and workouttime goes through Utils.getTime. Nothing is cached per row, so each bind
 * overwrites all three texts of a recycled view.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.MvpView
import com.cydeto.helix_band.model.BOModel
import com.cydeto.helix_band.utils.Utils

/**
 * Read-only list of blood oxygen readings, in the history_items rows of the other history lists.
 */
class SPOHistoryAdapter(val context: Context, private val namelist: List<BOModel>, private val mvpView: MvpView) :
    RecyclerView.Adapter<SPOHistoryAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.history_items, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(names: List<BOModel>, position: Int) {
            // A workoutDate that does not parse as "yyyy-MM-dd" is shown exactly as it is stored.
            itemView.findViewById<TextView>(R.id.textViewDate).text = Utils.changeFormatToDate(names[position].workoutDate, "yyyy-MM-dd")
            // For example, "14:05:00" gives "02:05 PM", with the AM/PM marker in the device's
            // locale; a time in neither stored form is shown unchanged.
            itemView.findViewById<TextView>(R.id.textViewTime).text = Utils.getTime(names[position].workouttime)
            // For example, a bo of "98" is shown as "98 %".
            itemView.findViewById<TextView>(R.id.tv_Value).text = names[position].bo + " %"
        }
    }
}
