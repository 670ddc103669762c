/*
 * Lists the user's events from a server, refetching them on every resume, and lets the user open
 * an event for editing or delete it. getEvents sends the user id and bearer token through
 * Retrofit, points listEvent at the parsed list and builds a new EventsAdapter over it. The
 * adapter reports back through the MvpView methods: getClickPosition opens AddEventActivity with
 * the event's fields, and getProviderHint starts deleteEvent. deleteEvent removes the list entry
 * at the given position after a 200 reply, so positions must still match the list the adapter
 * shows. A loading indicator is shown before each request and hidden in both callbacks.
 */
package com.cydeto.helix_band.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.AddEventActivity
import com.cydeto.helix_band.adapter.EventsAdapter
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.base.MvpView
import com.cydeto.helix_band.model.DtUserEventItem
import com.cydeto.helix_band.model.ResponseGetUserEvent
import com.cydeto.helix_band.network.ApiServices
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsFragment : BaseFragment(), MvpView {
    var eventsAdapter: EventsAdapter? = null
    /**
     * Replaced, not refilled, on each fetch; the adapter built in getEvents holds the same
     * instance, so removals in deleteEvent show up in it.
     */
    private var listEvent = mutableListOf<DtUserEventItem>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.events_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = LinearLayoutManager(lifecycleActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rv_events).layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.rv_events).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_events).isNestedScrollingEnabled = false

       requireView().findViewById<CalendarView>(R.id.calender).setOnDateChangeListener { calendarView, year, month, dayOfMonth ->
        }

        // Passing a null bundle tells AddEventActivity to create an event rather than edit one.
        requireView().findViewById<TextView>(R.id.tv_add_new).setOnClickListener {
            // Open AddEventActivity without extras to add a new event
            goToActivity(requireActivity(), AddEventActivity::class.java, null)
        }

    }

    /**
     * Fetching on every resume also reloads the list when returning from AddEventActivity after an
     * add or edit.
     */
    override fun onResume() {
        super.onResume()
        getEvents()
    }

    private fun getEvents() {
        showLoading()
        // The !! throws a NullPointerException here if the base class has no service set.
        val apiServices: ApiServices = apiServices!!

        val call: Call<JsonObject> = apiServices.getUserEvent(
            PreferencesUtils().getUserId(requireActivity()),
            "Bearer " + PreferencesUtils().getToken(requireActivity())
        )
        // Retrofit on Android runs these callbacks on the main thread, so views can be touched
        // directly.
        call.enqueue(object : Callback<JsonObject?> {

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                try {
                    hideLoading()
                    val gson = GsonBuilder().create()
                    // isSuccessful accepts any 2xx code, but the list is only replaced on exactly
                    // 200, so for example a 204 leaves the old list shown.
                    if (response.isSuccessful) {
                        val data: ResponseGetUserEvent =
                            gson.fromJson(response.body(), ResponseGetUserEvent::class.java)
                        if (response.code() == 200) {
                            listEvent.clear()
                            // listEvent now refers to a new list object, so a fresh adapter is
                            // needed; the previous adapter still holds the old, now-cleared list.
                            listEvent = data.dtUserEvent as MutableList<DtUserEventItem>

                            // If context is null, no adapter is built and the RecyclerView gets a
                            // null adapter.
                            eventsAdapter = context?.let {
                                EventsAdapter(
                                    it,
                                    listEvent,
                                    this@EventsFragment
                                )
                            }
                            requireView().findViewById<RecyclerView>(R.id.rv_events).adapter =
                                eventsAdapter

                        }

                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            // On network failure only the loader is hidden and the current list stays as it was.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                hideLoading()
            }

        })

    }
    /**
     * eventId identifies the event on the server, while position is used only to drop the local
     * entry once the server confirms.
     */
    private fun deleteEvent(eventId: Int, position: Int) {
        showLoading()
        val apiServices: ApiServices = apiServices!!

        val call: Call<String> = apiServices.deleteUserEvent(
            eventId,
            "Bearer " + PreferencesUtils().getToken(requireActivity())
        )
        call.enqueue(object : Callback<String?> {

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                try {
                    hideLoading()
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            showMessage("Event deleted successfully")
                            // Removes by index, so position must still be valid; a refetch between
                            // the click and the reply could shift it.
                            listEvent.removeAt(position)
                            eventsAdapter?.notifyDataSetChanged()
                        } else {
                            val error = response.errorBody()!!
                            val msg: String = gson.fromJson(error.string(), String::class.java)
                            showMessage(msg)
                        }

                    } else {
                        // A non-2xx error body is read as text and parsed by Gson as a JSON
                        // string, so a body of "Not found" in quotes is shown as Not found.
                        val error = response.errorBody()!!
                        val msg: String = gson.fromJson(error.string(), String::class.java)
                        showMessage(msg)
                    }
                } catch (e: java.lang.Exception) {
                    // Parsing errors are printed and no message is shown.
                    e.printStackTrace()
                }
            }
            override fun onFailure(call: Call<String?>, t: Throwable) {
                hideLoading()
            }
        })
    }

    override fun getClickPosition(position: Int, type: String) {
        super.getClickPosition(position, type)
        // The event's name, date, time, type and id travel as extras; the id's !! throws if the
        // server sent none.
        val bundle = Bundle()
        bundle.putString("name",listEvent[position].eventName)
        bundle.putString("date",listEvent[position].eventDate)
        bundle.putString("time",listEvent[position].eventTime)
        bundle.putString("eventType",listEvent[position].eventType)
        bundle.putInt("userEventId",listEvent[position].userEventId!!)
        goToActivity(requireActivity(), AddEventActivity::class.java, bundle)
    }

    // providerName carries the list position of the event to delete
    override fun getProviderHint(providerName: String?, hint: String?) {
        super.getProviderHint(providerName, hint)
        // The position string becomes an index: "2" sends listEvent[2]'s userEventId to the server
        // and removes index 2 on success; a non-numeric string throws NumberFormatException.
        deleteEvent(listEvent[providerName!!.toInt()].userEventId!!, providerName.toInt())
    }
}
