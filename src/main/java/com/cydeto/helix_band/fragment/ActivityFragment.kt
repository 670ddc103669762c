/*
 * Shows the user's stored workout history as a vertical list, newest first, under a profile
 * picture. onViewCreated loads the picture, then reads all sports rows into listSports, the same
 * list object the adapter shows, so later reloads must change that list in place and then notify
 * the adapter. A ClickEvent posted on the EventBus shows a loading view and starts a Timer. Three
 * seconds later updateData runs the reload on the main thread and hides the loader. The bus
 * registration spans onCreate to onDestroy, so events can arrive while no view exists.
 */
package com.cydeto.helix_band.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.ActivityAdapter
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.model.SportsModel
import com.cydeto.helix_band.utils.ClickEvent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caltenex.ble.conn.type.CRPHistoryDynamicRateType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.Timer
import java.util.TimerTask

class ActivityFragment : Fragment() {
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var activityAdapter: ActivityAdapter
    /**
     * Backing list handed to ActivityAdapter in init(); updateData clears and refills this
     * instance rather than replacing it.
     */
    private lateinit var listSports: MutableList<SportsModel>

    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Log.e("cameActivity", "onCreateView")
        return inflater.inflate(R.layout.fragment_activity_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserImage()
        init()
    }

    override fun onResume() {
        super.onResume()
        // When the band is connected, asks it for its latest dynamic heart-rate record of type
        // FIRST_HEART_RATE; nothing in this fragment reads the reply.
        if (isConnected()) {
            BleConnectHelper.getInstance().getBleConnection()
                .queryLastDynamicRate(CRPHistoryDynamicRateType.FIRST_HEART_RATE)
            BleConnectHelper.getInstance().getBleConnection()
                .queryLastDynamicRate(CRPHistoryDynamicRateType.FIRST_HEART_RATE)
        }
    }

    fun isConnected(): Boolean {
        return BleConnectHelper.getInstance().isConnected
    }

    fun init() {
        // Every stored sports row becomes the adapter's list; the view must already exist, as
        // requireView() below needs it.
        listSports = TBL_SPORTS(requireContext()).sportsData as MutableList<SportsModel>

        layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.rvActivity).layoutManager = layoutManager


        // Newest workouts first
        if (listSports.size > 1) listSports.sortBy { it.workouttime }
        // The ascending sort followed by reverse gives descending order: workout times 5, 9, 2
        // sort to 2, 5, 9 and end as 9, 5, 2. With zero or one row the sort is skipped and reverse
        // changes nothing.
        listSports.reverse()

        activityAdapter = ActivityAdapter(requireContext(), listSports, 1)
        requireView().findViewById<RecyclerView>(R.id.rvActivity).adapter = activityAdapter

    }

    /**
     * Picks the picture in order: a saved local file path, else a saved remote URL, else a
     * drawable chosen by gender. Glide shows male_select while loading and on failure, and crops
     * the result to a circle.
     */
    private fun loadUserImage() {
        val filePath = PreferencesUtils().getUSERProfileImage(requireContext())

        if (!filePath.isNullOrBlank()) {
            val file = File(filePath)

            Glide
                .with(this)
                .load(filePath)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.male_select)  // Resource for placeholder
                        .error(R.drawable.male_select)
                ).circleCrop()

                .into(requireView().findViewById<ImageView>(R.id.imageView3))

        } else {

            val gender = PreferencesUtils().getUSERGender(requireContext())

            val image = PreferencesUtils().getUSERProfileImageUrl(requireContext())
            // Both null and empty count as no URL, which falls through to the gender drawable.
            if (image != "" && image != null) {
                Glide
                    .with(this)
                    .load(image)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.male_select)  // Resource for placeholder
                            .error(R.drawable.male_select)
                    ).circleCrop()

                    .into(requireView().findViewById<ImageView>(R.id.imageView3))
            } else {
                // Only "M" and "F" set an image; any other gender leaves whatever the layout
                // already shows.
                if (gender == "M") {
                    requireView().findViewById<ImageView>(R.id.imageView3)
                        .setImageResource(R.drawable.male_select)
                } else if (gender == "F") {
                    requireView().findViewById<ImageView>(R.id.imageView3)
                        .setImageResource(R.drawable.female)

                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here rather than with the view means a ClickEvent can come in before the
        // view exists or after it is destroyed.
        EventBus.getDefault().register(this)

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun updateData() {
        try {
            // This runs on the Timer's background thread. The list change and notifyDataSetChanged
            // are moved to the main thread, as RecyclerView requires. If the fragment is detached,
            // activity is null and nothing runs; if its view is gone by the time the block runs,
            // the block does nothing and init() reloads the list when the view is created again.
            activity?.runOnUiThread {
                if (view == null) return@runOnUiThread
                // Clearing and refilling the list the adapter already holds keeps the adapter
                // pointed at current data without building a new one.
                listSports.clear()
                val sportsList = TBL_SPORTS(requireContext()).sportsData as MutableList<SportsModel>

                if (sportsList.size > 1) sportsList.sortBy { it.workouttime }
                sportsList.reverse()
                listSports.addAll(sportsList)
                activityAdapter.notifyDataSetChanged()
                // Hides the loader shown by onClickEvent once the fresh rows are in place.
                requireView().findViewById<View>(R.id.syncActivityLoading).visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {

        }

    }

    /**
     * Every ClickEvent starts a reload; the "Sport" check only decides whether an extra log line
     * is written.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickEvent(event: ClickEvent) {
        Log.d("ONClicke", "" + event.message)
        if (event.message.equals("Sport")) {
            Log.d("came", "fetchSportsData")
        }
        try {
            // Delivery is on the main thread, so this block runs at once; with no view,
            // requireView throws into the catch below and no timer is scheduled.
            requireActivity().runOnUiThread {
                requireView().findViewById<View>(R.id.syncActivityLoading).visibility = View.VISIBLE
            }
            // Reload the sports list after a delay
            val timer = java.util.Timer()
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    updateData()
                }
            }
            // Each event gets its own Timer with a 3000 ms delay, so two events 1 second apart
            // cause two reloads, at 3 and 4 seconds.
            timer.schedule(timerTask, 3000)
        } catch (e: Exception) {
        }
    }

}
