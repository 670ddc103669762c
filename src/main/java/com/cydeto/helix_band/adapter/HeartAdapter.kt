/*
 * Shows heart-rate history rows in a RecyclerView. Each row has the date reformatted by
 * Utils.changeFormatToDate with "yyyy-MM-dd", the time formatted by Utils.getTime, and the rate
 * with " bpm" appended. It inflates the same history_items layout that HistoryAdapter uses, so
 * both screens share view ids.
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
import com.cydeto.helix_band.model.HeartModel
import com.cydeto.helix_band.utils.Utils

class HeartAdapter(val context: Context, private val namelist: List<HeartModel>, private val mvpView: MvpView) :
    RecyclerView.Adapter<HeartAdapter.MyViewHolder>() {

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeartAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.history_items, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Receives the whole list and the index, and picks the item here.
         */
        fun bindItems( names: List<HeartModel>,  mvpView: MvpView, position: Int ) {
            itemView.findViewById<TextView>(R.id.textViewDate).text = Utils.changeFormatToDate(names.get(position).workoutDate,"yyyy-MM-dd")
            itemView.findViewById<TextView>(R.id.textViewTime).text = Utils.getTime(names.get(position).workouttime)
            // The rate is concatenated as stored, so a heartRate of "72" shows as "72 bpm".
            itemView.findViewById<TextView>(R.id.tv_Value).text = names.get(position).heartRate + " bpm"
        }
    }
}
