/*
 * Shows watch-face previews in a RecyclerView and highlights the one the user last tapped. Each
 * row loads its preview URL with Glide. A tap sends the position to the ClickingInterface, stores
 * it in rowIndex and redraws every row, so the next bind gives only the matching row the black
 * stroke background. setItems swaps the backing list and redraws without touching rowIndex.
 */
package com.cydeto.helix_band.adapter

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.utils.ClickingInterface
import com.bumptech.glide.Glide
import com.caltenex.ble.conn.bean.CRPWatchFaceInfo

class WatchFaceAdapter(
    val context: Context,
    private var infoList: List<CRPWatchFaceInfo.WatchFaceBean>,
    private val mvpView: ClickingInterface
) : RecyclerView.Adapter<WatchFaceAdapter.MyViewHolder>() {

    /**
     * Position of the highlighted row. -1 matches no position, since positions start at 0.
     * setItems leaves it as is, so after a list swap the same position stays highlighted.
     */
    var rowIndex = -1


    override fun onBindViewHolder(holder: WatchFaceAdapter.MyViewHolder, position: Int) {
        // Logs the preview URL at error level under the tag "Size".
        Log.e("Size", infoList[position].preview)
        // The logo drawable shows while the image loads and also stays if loading fails;
        // dontAnimate drops the fade-in.
        Glide.with(context)
            .load(Uri.parse(infoList[position].preview))
            .placeholder(R.drawable.rsz_logo_text)
            .dontAnimate()
            .error(R.drawable.rsz_logo_text)
            .into(holder.imgViewWatchFace)


        // The listener captures the position this row had when it was bound. It reports that
        // position with an empty type string.
        holder.consContainer.setOnClickListener {
            mvpView.getClickPosition(
                position, ""
            )
            rowIndex = position
            // Rebinding every row clears the old highlight and draws the new one in a single pass.
            notifyDataSetChanged()
        }

        // Both branches are needed because holders are recycled; without the white reset, a reused
        // view would keep a stale stroke.
        if (rowIndex == position) {
            holder.consContainer.background =
                ContextCompat.getDrawable(context, R.drawable.black_stroke_drawable)
        } else {
            holder.consContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    fun setItems(infoLists: List<CRPWatchFaceInfo.WatchFaceBean>) {
        infoList = infoLists
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WatchFaceAdapter.MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.watch_face_items, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return infoList.size
    }

    /**
     * Looks up the container and image views once, when the holder is created, so binding does not
     * search the view tree.
     */
    inner class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var consContainer: ConstraintLayout = itemView.findViewById(R.id.cons_container)
        var imgViewWatchFace: ImageView = itemView.findViewById(R.id.imageViewFace)
    }
}
