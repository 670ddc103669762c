/*
 * Shows one alarm row per list entry, each with its time and an on/off switch. Flipping a switch
 * reports the row position and the new state, as the text "true" or "false", through the MvpView's
 * getClickPosition. The list is read by reference, so the owner must notify the adapter after
 * changing it.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.MvpView
import com.cydeto.helix_band.model.AlarmListModel

class AlarmsAdapter(
    val context: Context,
    private val namelist: List<AlarmListModel>,
    private val mvpView: MvpView
) : RecyclerView.Adapter<AlarmsAdapter.MyViewHolder>() {
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(names: List<AlarmListModel>, mvpView: MvpView, position: Int) {
            itemView.findViewById<TextView>(R.id.textViewTime).text = names.get(position).time
            // Removing the old listener first stops the isChecked assignment below from firing a
            // recycled row's previous listener, which would report a toggle the user never made.
            itemView.findViewById<SwitchCompat>(R.id.switch_schedule).setOnCheckedChangeListener(null)
            // enable must be non-null for every alarm, or binding the row throws.
            itemView.findViewById<SwitchCompat>(R.id.switch_schedule).isChecked = names.get(position).enable!!
            itemView.findViewById<SwitchCompat>(R.id.switch_schedule).setOnCheckedChangeListener (object:CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        mvpView.getClickPosition(position, "true")
                    } else {
                        mvpView.getClickPosition(position, "false")
                    }
                }

            })
        }
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.alarms_row, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

}
