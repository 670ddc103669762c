package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.MvpView

/**
 * namelist holds step targets and imageList holds the matching labels, both read at the same
 * index.
 */
class GoalsAdapter(val context: Context, private val namelist: List<Int>,private val imageList: List<String>, private val mvpView: MvpView) :
    RecyclerView.Adapter<GoalsAdapter.MyViewHolder>() {


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist.get(position),imageList.get(position),mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalsAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.set_goals_row, parent, false)
        return MyViewHolder(v)
    }

    /**
     * The count comes from namelist only, so imageList must be at least as long or binding goes
     * out of range.
     */
    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems( names: Int,  images: String,  mvpView: MvpView, position: Int ) {
           // For example, 5000 is shown as "Steps 5000".
           itemView.findViewById<TextView>(R.id.tv_steps).text = "Steps "+names
            itemView.findViewById<TextView>(R.id.textViewNames).text = images

            // A tap anywhere on the row reports its bound position.
            itemView.setOnClickListener(View.OnClickListener {
                mvpView.getClickPosition(position,"")

            })

        }
    }
}
