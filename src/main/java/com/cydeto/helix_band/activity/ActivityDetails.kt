/*
 * Lists the stored sports records of one type, newest first, under a header that shows the step
 * count passed in. onCreate reads the "steps" and "sportsType" extras and then calls init. init
 * queries TBL_SPORTS for that type, sorts the rows by workouttime, reverses them and hands them to
 * ActivityAdapter in mode 2.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.ActivityAdapter
import com.cydeto.helix_band.databases.TBL_SPORTS
import com.cydeto.helix_band.model.SportsModel

class ActivityDetails : AppCompatActivity() {
    lateinit var layoutManager: LinearLayoutManager
    private lateinit var activityAdapter: ActivityAdapter
    var steps:String?=null
    var sportsType:String?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // Without extras, steps and sportsType stay null and the header text keeps its layout
        // value.
        val extras: Bundle? = intent.extras
        if (extras != null) {
            steps= extras.getString("steps")
            sportsType= extras.getString("sportsType")
            findViewById<TextView>(R.id.textView20_).text = steps
        }
        findViewById<ImageView>(R.id.iVBack).setOnClickListener {
            finish()
        }
        init()
    }

    fun init(){

        // The double-bang throws if the intent carried no "sportsType"; the cast to MutableList
        // allows the in-place sort and reverse below.
        val sportsList = TBL_SPORTS(this).getSpecificSportsData(sportsType!!) as MutableList<SportsModel>
        Log.e("size", sportsList.size.toString())
        layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvActivityDetails).layoutManager = layoutManager
        // The list is sorted ascending and then reversed, so times 3, 1, 2 become 1, 2, 3 and
        // finally 3, 2, 1. Lists of zero or one item skip the sort, and reversing them changes
        // nothing.
        if(sportsList.size > 1) {
            sportsList.sortBy { sportsModel -> sportsModel.workouttime }
        }
        sportsList.reverse()
        activityAdapter = ActivityAdapter(this, sportsList, 2)
        findViewById<RecyclerView>(R.id.rvActivityDetails).adapter = activityAdapter

    }

}
