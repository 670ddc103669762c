/*
 * Lists emergency contacts, by name and number, in a RecyclerView, and reports taps on each row's
 * remove icon through MvpView.getClickPosition with the row index. The list is fixed at
 * construction. This adapter removes nothing itself, so the caller must change its data and
 * refresh the view.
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
import com.cydeto.helix_band.model.ResponseGetEmergencyNumbers

class NumberAdapter(val context: Context, private val namelist: List<ResponseGetEmergencyNumbers>, private val mvpView: MvpView) :
    RecyclerView.Adapter<NumberAdapter.MyViewHolder>() {


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bindItems(namelist,mvpView,position)
    }

    /**
     * The row is inflated against the parent without attaching it, so the parent's layout params
     * apply and RecyclerView can add the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.sos_add_number_row, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return namelist.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems( names: List<ResponseGetEmergencyNumbers>,  mvpView: MvpView, position: Int ) {
            itemView.findViewById<TextView>(R.id.textViewName).text = names[position].name
            itemView.findViewById<TextView>(R.id.textViewNumber).text = names[position].emergencyNumber

            // Captures the bind-time position, so if rows shift without a rebind, the index sent
            // can point at a different entry.
            itemView.findViewById<ImageView>(R.id.imageViewRemove).setOnClickListener(View.OnClickListener {

                mvpView.getClickPosition(position,"")
            })

        }
    }
}
