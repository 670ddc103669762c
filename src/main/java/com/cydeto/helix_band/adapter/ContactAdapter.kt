/*
 * Shows contacts in a vertical list, which it attaches to the given RecyclerView. It keeps the
 * full list and the subset currently shown. addAll and clear reset the shown subset to the full
 * list, while the filter query or filterList narrow it. Binding, item count and getItem all read
 * only the shown subset, and tapping a row passes its position to the ClickingInterface with an
 * empty string.
 */
package com.cydeto.helix_band.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.model.Contact
import com.cydeto.helix_band.utils.ClickingInterface
import java.util.Locale

class ContactAdapter(recyclerView: RecyclerView, listner: ClickingInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * datalist is every contact added so far, and datalist_filter is what the rows show; after a
     * reset, both names point at the same list object.
     */
    private var datalist: MutableList<Contact?>
    private var datalist_filter: List<Contact?>

    private val event: ClickingInterface

    /**
     * Setting the layout manager here means the owner only has to attach this adapter to the
     * RecyclerView.
     */
    init {
        val llm = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = llm
        datalist = ArrayList()
        datalist_filter = ArrayList()
        event = listner
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_contact, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val myHolder = holder as MyViewHolder
            // The mobile is written first so that a contact with an empty name still shows its
            // number in the name field.
            if (myHolder.name != null) myHolder.name!!.text = datalist_filter[position]?.mobile
            // A missing contact or name throws here and leaves the rest of the row unbound
            if (datalist_filter[position]?.name?.isNotEmpty()!!) if (myHolder.name != null) myHolder.name!!.text =
                datalist_filter[position]?.name
            if (myHolder.number != null) myHolder.number!!.text = datalist_filter[position]?.mobile
            // The position is captured at bind time and indexes the shown subset, not the full
            // list.
            myHolder.itemView.setOnClickListener { event.getClickPosition(position, "") }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns the contact from the shown subset, so after a filter the same position gives a
     * different contact.
     */
    fun getItem(position: Int): Contact {
        return datalist_filter[position]!!
    }

    override fun getItemCount(): Int {
        return datalist_filter.size
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView? = null
        var number: TextView? = null
        var img_user: ImageView? = null

        init {
            name = itemView.findViewById(R.id.name)
            number = itemView.findViewById(R.id.number)
            img_user = itemView.findViewById(R.id.img_user)
        }



    }

    /**
     * Removes no contacts: it only shows the full list again.
     */
    fun clear() {
        datalist_filter = datalist
        notifyDataSetChanged()
    }

    /**
     * Appends to the full list and drops any active filter, so the new contacts show even while a
     * query is in effect.
     */
    fun addAll(item: List<Contact>) {
        if (item.isNotEmpty()) {
            datalist.addAll(item)
        }
        datalist_filter = datalist
        notifyDataSetChanged()
    }

    /** Filter  */
    fun filterList(filteredNames: List<Contact?>) {
        datalist_filter = filteredNames
        notifyDataSetChanged()
    }
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    datalist_filter = datalist
                } else {
                    val filteredList: MutableList<Contact?> = ArrayList()
                    for (row: Contact? in datalist) {
                        // numeric queries match the phone number, others match the name
                        if (isNumeric(charString)) {
                            // A numeric query keeps only an exact match of the whole mobile, so a
                            // partial number such as "98" keeps no one. A contact with a null
                            // mobile throws.
                            if (row?.mobile?.equals(charSequence)!!) {
                                filteredList.add(row)
                            }
                        } else {
                            // A text query matches anywhere in the name, ignoring case in the
                            // default locale, so "an" keeps "Anna". A null name throws.
                            if (row?.name?.lowercase(Locale.getDefault())?.contains(charString.lowercase(Locale.getDefault()))!!) {
                                filteredList.add(row)
                            }
                        }
                    }
                    datalist_filter = filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = datalist_filter
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // The shown subset becomes whatever performFiltering returned, so the list must be
                // mutable for this cast.
                datalist_filter = filterResults.values as MutableList<Contact?>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * A query counts as numeric if it parses as a Double, so "12.5" and "1e3" go to the mobile
     * match, while "98-76" goes to the name match.
     */
    fun isNumeric(strNum: String?): Boolean {
        if (strNum == null) {
            return false
        }
        try {
            strNum.toDouble()
        } catch (nfe: NumberFormatException) {
            return false
        }
        return true
    }
}
