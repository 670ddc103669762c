/*
 * Shows blood-pressure history rows in a RecyclerView. Each row has a date reformatted by
 * Utils.changeFormatToDate with "yyyy-MM-dd", a time formatted by Utils.getTime, and the reading
 * as systolic over diastolic. It shares the history_items layout and its view ids with
 * HeartAdapter.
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
import com.cydeto.helix_band.model.BPModel
import com.cydeto.helix_band.utils.Utils

class HistoryAdapter(val context: Context, private val namelist: List<BPModel>, private val mvpView: MvpView) :
    RecyclerView.Adapter<HistoryAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.history_items, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Receives the whole list and the index, and reads the same item three times.
         */
        fun bindItems( names: List<BPModel>,  mvpView: MvpView, position: Int ) {
            itemView.findViewById<TextView>(R.id.textViewDate).text = Utils.changeFormatToDate(names.get(position).workoutDate,"yyyy-MM-dd")
            itemView.findViewById<TextView>(R.id.textViewTime).text = Utils.getTime(names.get(position).workouttime)
            // The two values are joined with a slash, so systolic 120 and diastolic 80 show as
            // "120/80".
            itemView.findViewById<TextView>(R.id.tv_Value).text = names.get(position).systolic + "/" + names.get(position).diastolic
        }
    }
}
