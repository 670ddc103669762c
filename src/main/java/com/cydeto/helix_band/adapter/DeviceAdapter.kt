/*
 * Feeds an AdapterView list with scanned Bluetooth LE devices, one row per BluetoothLeDevice, with
 * the row text built as "address(name)". setDeviceList swaps in a new list and asks the view to
 * redraw. getCount and getItem treat a null list as empty. getView reuses convertView and keeps
 * the row's TextView in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.cydeto.helix_band.R
import com.kct.bluetooth.bean.BluetoothLeDevice

class DeviceAdapter(context: Context) : BaseAdapter() {
    var deviceList: List<BluetoothLeDevice>? = null
    var context: Context? = null

    init {
        this.context = context
    }

    /**
     * Calls notifyDataSetChanged so the attached view asks getCount and getView again, and returns
     * this so the call can be chained.
     */
    fun setDeviceList(deviceList: List<BluetoothLeDevice>): DeviceAdapter {
        this.deviceList = deviceList
        notifyDataSetChanged()
        return this

    }

    override fun getCount(): Int {
        return if (deviceList != null) deviceList!!.size else 0
    }

    /**
     * A null list gives null, but a position past the end of a non-null list throws.
     */
    override fun getItem(position: Int): Any? {
        return if (deviceList != null) deviceList!![position] else null
    }

    /**
     * The id is just the position, so ids do not follow a device when setDeviceList reorders or
     * replaces the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View? = null
        var holder: ViewHolder?

        if (convertView == null) {

            // A fresh row stores its holder as the tag, and the cast in the else branch depends on
            // every convertView having been built here.
            holder = ViewHolder()
            view = LayoutInflater.from(context)
                .inflate(R.layout.item_scan_layout, null)
            val deviceName = view!!.findViewById<View>(R.id.textViewDevice) as TextView
            holder.setDeviceName(deviceName)
            view.setTag(holder)
        } else {
            view = convertView
            holder = view.getTag() as ViewHolder
        }
        // If the list, the entry or its device is null, the row is not updated and keeps whatever
        // text a recycled view last showed.
        if (deviceList != null && deviceList!!.get(position) != null && deviceList!!.get(position).device != null) {

            val deviceAddress = deviceList!!.get(position).device.address
            val deviceName = deviceList!!.get(position).device.name
            val result = "$deviceAddress($deviceName)"
            if (result.isNotEmpty()) {
                holder.getDeviceName()?.setText(result)
            } else {
                holder.getDeviceName()?.setText(context!!.getString(R.string.no_know_device))
            }
        }

        return view
    }

     /**
      * Caches the row's TextView so getView finds it once per inflated row.
      */
     class ViewHolder() {
        private var deviceName: TextView? = null


        fun getDeviceName(): TextView? {
            return deviceName
        }

        fun setDeviceName(deviceName: TextView?) {
            this.deviceName = deviceName
        }



    }
}
