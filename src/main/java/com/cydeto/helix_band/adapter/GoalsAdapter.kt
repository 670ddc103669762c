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
 * stepGoals holds step targets and goalLabels holds the matching labels, both read at the same
 * index.
 */
class GoalsAdapter(val context: Context, private val stepGoals: List<Int>,private val goalLabels: List<String>, private val mvpView: MvpView) :
    RecyclerView.Adapter<GoalsAdapter.MyViewHolder>() {


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(stepGoals.get(position),goalLabels.get(position),mvpView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalsAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.set_goals_row, parent, false)
        return MyViewHolder(v)
    }

    /**
     * The count comes from stepGoals only, so goalLabels must be at least as long or binding goes
     * out of range.
     */
    override fun getItemCount(): Int {
        return stepGoals.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems( steps: Int,  label: String,  mvpView: MvpView, position: Int ) {
           // For example, 5000 is shown as "Steps 5000".
           itemView.findViewById<TextView>(R.id.tv_steps).text = "Steps "+steps
            itemView.findViewById<TextView>(R.id.textViewNames).text = label

            // A tap anywhere on the row reports its bound position.
            itemView.setOnClickListener(View.OnClickListener {
                mvpView.getClickPosition(position,"")

            })

        }
    }
}
