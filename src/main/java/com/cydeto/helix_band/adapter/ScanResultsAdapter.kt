package com.cydeto.helix_band.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.caltenex.ble.scan.bean.CRPScanDevice
import com.cydeto.helix_band.R

/**
 * Bands found by the scan, one row per address, shown as "name (address)". A tap hands the row's
 * view to the listener, which maps it back to a position.
 */
class ScanResultsAdapter : RecyclerView.Adapter<ScanResultsAdapter.MyViewHolder>() {

    interface OnAdapterItemClickListener {
        fun onAdapterViewClick(view: View?)
    }

    private val data: MutableList<CRPScanDevice> = ArrayList()
    private var onAdapterItemClickListener: OnAdapterItemClickListener? = null

    /**
     * A device already listed under the same address replaces the old entry.
     */
    fun addScanResult(device: CRPScanDevice) {
        for (i in data.indices) {
            if (data[i].device.address == device.device.address) {
                data[i] = device
                notifyItemChanged(i)
                return
            }
        }
        data.add(device)
        notifyItemInserted(data.size - 1)
    }

    fun clearScanResults() {
        data.clear()
        notifyDataSetChanged()
    }

    fun getItemAtPosition(position: Int): CRPScanDevice = data[position]

    fun setOnAdapterItemClickListener(listener: OnAdapterItemClickListener) {
        onAdapterItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_scan_layout, parent, false)
        v.setOnClickListener { onAdapterItemClickListener?.onAdapterViewClick(it) }
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val device = data[position].device
        holder.itemView.findViewById<TextView>(R.id.textViewDevice).text = "${device.name} (${device.address})"
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
