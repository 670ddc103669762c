/*
 * Applies one CRPWatchFaceLayoutInfo to the preview views of CustomWatchFaceActivity when invoked
 * as a Function0. timePosition picks which of two preview containers is shown, and which set of
 * three ImageViews is tinted and filled. timeTopContent and timeBottomContent then each pick a
 * label text and a drawable for one slot. The only state it touches is the activity's views,
 * textColorList and prefManager, all read fresh on each call. So invoking it again with another
 * info object redraws every slot whose code falls in the handled range.
 */
package com.cydeto.helix_band.activity.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.cydeto.helix_band.R
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo

/**
 * Holds a single layout snapshot and the activity it updates; invoking the same instance again
 * reapplies that snapshot, with only the tint able to differ if the color preference has changed.
 */
internal class WatchFaceLayoutUpdate(
    private val info: CRPWatchFaceLayoutInfo,
    private val activity: CustomWatchFaceActivity
) : Function0<Unit> {

    /**
     * Branches on timePosition first, then separately on timeTopContent and timeBottomContent, so
     * the two slots never affect each other; a timePosition other than 0 or 1 changes no view at
     * all.
     */
    override operator fun invoke() {
        // Code 0 puts the time in the above preview; every view is looked up by id again on each
        // call rather than kept in a field.
        if (info.timePosition == 0) {
            activity.findViewById<TextView>(R.id.tvTimePosValue).text = "Above"
            activity.findViewById<ConstraintLayout>(R.id.cons_Time_Above).visibility =
                View.VISIBLE
            // GONE rather than INVISIBLE takes the unused container out of layout so it occupies
            // no space, while the slot images further down use INVISIBLE and keep their place.
            activity.findViewById<ConstraintLayout>(R.id.cons_Time_Below).visibility = View.GONE

            // The tint is reapplied on every call, so a changed color preference shows on the next
            // update. prefManager.getColor() is used directly as the index into textColorList.
            activity.findViewById<ImageView>(R.id.tvDateAbove).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )
            // tvMidTime gets the same tint as the two slot images, so the whole above preview
            // shares one text color.
            activity.findViewById<ImageView>(R.id.tvMidTime).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )
            // tvAboveHeartRate is the bottom-slot image of the above preview: its drawable is
            // chosen by timeBottomContent below, so it is not tied to heart rate.
            activity.findViewById<ImageView>(R.id.tvAboveHeartRate).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )

            // Codes 0 to 4 map to None, Date, Sleep, Heart Rate and Steps; a code outside that
            // range matches no branch and leaves the label and image from the previous call in
            // place.
            if (info.timeTopContent == 0) {
                // For code 0 only visibility changes: the old drawable stays set but hidden, and
                // INVISIBLE keeps the view's space so views placed around it do not move.
                activity.findViewById<ImageView>(R.id.tvDateAbove).visibility =
                    View.INVISIBLE
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "None"
            } else if (info.timeTopContent == 1) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Date"
                // Visibility is set back to VISIBLE before the drawable because an earlier call
                // with code 0 may have hidden this image.
                activity.findViewById<ImageView>(R.id.tvDateAbove).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateAbove)
                    .setImageResource(R.drawable.ic_text_date)
            } else if (info.timeTopContent == 2) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Sleep"
                activity.findViewById<ImageView>(R.id.tvDateAbove).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateAbove)
                    .setImageResource(R.drawable.ic_text_sleep)
            } else if (info.timeTopContent == 3) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Heart Rate"
                activity.findViewById<ImageView>(R.id.tvDateAbove).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateAbove)
                    .setImageResource(R.drawable.ic_text_hr)
            } else if (info.timeTopContent == 4) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Steps"
                activity.findViewById<ImageView>(R.id.tvDateAbove).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateAbove)
                    .setImageResource(R.drawable.ic_text_steps)
            }

            // Example: timeBottomContent = 3 sets tvBelowTime to Heart Rate, makes
            // tvAboveHeartRate visible and gives it ic_text_hr.
            if (info.timeBottomContent == 0) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "None"
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate).visibility =
                    View.INVISIBLE
            } else if (info.timeBottomContent == 1) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Date"
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate)
                    .setImageResource(R.drawable.ic_text_date)
            } else if (info.timeBottomContent == 2) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Sleep"
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate)
                    .setImageResource(R.drawable.ic_text_sleep)
            } else if (info.timeBottomContent == 3) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Heart Rate"
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate)
                    .setImageResource(R.drawable.ic_text_hr)
            } else if (info.timeBottomContent == 4) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Steps"
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvAboveHeartRate)
                    .setImageResource(R.drawable.ic_text_steps)
            }

        } else if (info.timePosition == 1) {
            // The below branch mirrors the above one, using the below container and its own three
            // images, but both branches write the same label TextViews, tvAboveTime and
            // tvBelowTime.
            activity.findViewById<TextView>(R.id.tvTimePosValue).text = "Below"
            activity.findViewById<ConstraintLayout>(R.id.cons_Time_Above).visibility =
                View.GONE
            activity.findViewById<ConstraintLayout>(R.id.cons_Time_Below).visibility =
                View.VISIBLE

            // The color rule is the same as in the above branch: the index comes straight from
            // prefManager.getColor() on each call.
            activity.findViewById<ImageView>(R.id.tvDateBelow).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )
            activity.findViewById<ImageView>(R.id.tvMidTimeBelow).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )
            activity.findViewById<ImageView>(R.id.tvBelowHeartRate).setColorFilter(
                ContextCompat.getColor(
                    activity,
                    activity.textColorList[activity.prefManager.getColor()]
                )
            )

            // Example: timePosition = 1, timeTopContent = 3, timeBottomContent = 0 shows
            // cons_Time_Below, puts ic_text_hr in tvDateBelow with the label Heart Rate, and sets
            // tvBelowTime to None with tvBelowHeartRate hidden.
            if (info.timeTopContent == 0) {
                activity.findViewById<ImageView>(R.id.tvDateBelow).visibility =
                    View.INVISIBLE
                // tvAboveTime labels the top slot here too, even though the image it describes is
                // tvDateBelow.
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "None"
            } else if (info.timeTopContent == 1) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Date"
                activity.findViewById<ImageView>(R.id.tvDateBelow).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateBelow)
                    .setImageResource(R.drawable.ic_text_date)
            } else if (info.timeTopContent == 2) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Sleep"
                activity.findViewById<ImageView>(R.id.tvDateBelow).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateBelow)
                    .setImageResource(R.drawable.ic_text_sleep)
            } else if (info.timeTopContent == 3) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Heart Rate"
                activity.findViewById<ImageView>(R.id.tvDateBelow).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateBelow)
                    .setImageResource(R.drawable.ic_text_hr)
            } else if (info.timeTopContent == 4) {
                activity.findViewById<TextView>(R.id.tvAboveTime)
                    .text = "Steps"
                activity.findViewById<ImageView>(R.id.tvDateBelow).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvDateBelow)
                    .setImageResource(R.drawable.ic_text_steps)
            }

            // tvBelowHeartRate is the bottom-slot image of the below preview and, like its
            // counterpart above, can take any of the four drawables.
            if (info.timeBottomContent == 0) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "None"
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate).visibility =
                    View.INVISIBLE
            } else if (info.timeBottomContent == 1) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Date"
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate)
                    .setImageResource(R.drawable.ic_text_date)
            } else if (info.timeBottomContent == 2) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Sleep"
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate)
                    .setImageResource(R.drawable.ic_text_sleep)
            } else if (info.timeBottomContent == 3) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Heart Rate"
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate).visibility =
                    View.VISIBLE
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate)
                    .setImageResource(R.drawable.ic_text_hr)
            } else if (info.timeBottomContent == 4) {
                activity.findViewById<TextView>(R.id.tvBelowTime)
                    .text = "Steps"
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate).visibility =
                    View.VISIBLE
                // The images of the hidden above container are not touched in this branch, so they
                // keep whatever an earlier above-position call left in them.
                activity.findViewById<ImageView>(R.id.tvBelowHeartRate)
                    .setImageResource(R.drawable.ic_text_steps)
            }
        }
    }

}
