/*
 * Lists favourite contacts by name and mobile number in a RecyclerView. A tap on a row's user
 * image is reported through ClickingInterface.getClickPosition with the row index. updatelist
 * replaces the whole list and redraws every row. Each MyViewHolder looks its views up once when it
 * is created.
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
import com.cydeto.helix_band.model.Contact
import com.cydeto.helix_band.utils.ClickingInterface

class FavoriteContactsAdapter(val context: Context, private var infoList: List<Contact>,  private val mvpView: ClickingInterface) :
    RecyclerView.Adapter<FavoriteContactsAdapter.MyViewHolder>() {

    var rowIndex: Int = -1
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = infoList!!.get(position).name
        holder.number.text = infoList!!.get(position).mobile
        // The listener is reassigned on every bind and captures that bind's position.
        holder.img_user.setOnClickListener(View.OnClickListener {
            mvpView.getClickPosition(position,"")
        })
    }

    /**
     * notifyDataSetChanged rebinds all visible rows, because no finer change information is given.
     */
    fun updatelist(list: List<Contact>) {
        this.infoList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteContactsAdapter.MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.favorite_contacts_items, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return infoList!!.size
    }

    /**
     * Resolves the three views once per holder, and each later bind reuses them.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var number: TextView
        var img_user: ImageView

        init {
            name = itemView.findViewById<TextView>(R.id.name)
            number = itemView.findViewById<TextView>(R.id.number)
            img_user = itemView.findViewById<ImageView>(R.id.img_user)

        }
    }
}
