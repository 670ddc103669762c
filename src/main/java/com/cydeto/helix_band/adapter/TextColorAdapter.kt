package com.cydeto.helix_band.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.utils.ClickingInterface

/**
 * Row of round colour swatches for the watch-face text. colors holds colour resource ids; the
 * selected one has a thick ring, and a tap selects it and reports its index.
 */
class TextColorAdapter(
    val context: Context,
    private val colors: List<Int>,
    private val clickingInterface: ClickingInterface,
    private var selectedIndex: Int
) : RecyclerView.Adapter<TextColorAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val density = context.resources.displayMetrics.density
        val size = (40 * density).toInt()
        val swatch = View(context)
        val params = RecyclerView.LayoutParams(size, size)
        params.setMargins(size / 5, size / 5, size / 5, size / 5)
        swatch.layoutParams = params
        return MyViewHolder(swatch)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val density = context.resources.displayMetrics.density
        val circle = GradientDrawable()
        circle.shape = GradientDrawable.OVAL
        circle.setColor(ContextCompat.getColor(context, colors[position]))
        // A thin grey ring keeps white visible; the chosen colour gets a thick one.
        val ring = if (position == selectedIndex) 4 else 1
        circle.setStroke((ring * density).toInt(), Color.GRAY)
        holder.itemView.background = circle
        holder.itemView.setOnClickListener {
            selectedIndex = holder.adapterPosition
            notifyDataSetChanged()
            clickingInterface.getClickPosition(selectedIndex, "")
        }
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
