/*
 * Lists body temperature readings as history rows, one per entry, showing each reading's date,
 * time and value. Date and time text come from Utils helpers, and the temperature is rounded
 * before display.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.model.BodyTempModel
import com.cydeto.helix_band.utils.Utils
import java.text.DecimalFormat

class BodyTempAdapter(
    val context: Context,
    private val namelist: List<BodyTempModel>
) : RecyclerView.Adapter<BodyTempAdapter.MyViewHolder>() {
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =LayoutInflater.from(context).inflate(R.layout.history_items, parent, false);
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItems(names: List<BodyTempModel>, position: Int) {
            // The pattern keeps at most two decimals and drops trailing zeros: 36.50 shows as
            // "36.5", 37.0 as "37", and 36.456 rounds to "36.46".
            val df = DecimalFormat("##.##")
            val temp = df.format(names.get(position).bodyTemp.toFloat())
            itemView.findViewById<TextView>(R.id.textViewDate).text =
                Utils.changeFormatToDate(names[position].workoutDate, "yyyy-MM-dd")
            itemView.findViewById<TextView>(R.id.textViewTime).text =
                Utils.getTime(names[position].workouttime)

            itemView.findViewById<TextView>(R.id.tv_Value).text =
                "$temp \u2070C"
        }
    }

}
