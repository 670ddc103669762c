package com.cydeto.helix_band.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivityDetails
import com.cydeto.helix_band.model.SportsModel

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Shows one row per SportsModel, in the list's own order, with sport name and icon, start time,
 * distance, steps, calories and duration. flag equal to 1 makes each row open ActivityDetails when
 * tapped.
 */
class ActivityAdapter(
    val context: Context, private val activityList: List<SportsModel>, val flag: Int
) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {
    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {


        // attachToRoot is false because RecyclerView adds the row to parent itself. parent is
        // still passed so the layout's own LayoutParams are applied.
        val view: View = LayoutInflater.from(context).inflate(R.layout.activity_layout, parent, false)
        return ActivityViewHolder(view)


    }


    //this method is binding the data on the list
    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {

        // The whole list and the position are passed so the holder reads its own item, and flag
        // decides whether the row becomes clickable.
        holder.bindItems(context, activityList, position, flag)

    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        // The row count is the size of the list given to the constructor, so it follows that list
        // as passed in.
        return activityList.size
    }


    //the class is holding the list view
    class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun roundOffDecimal(number: Double?): Double {
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            return df.format(number).toDouble()
        }

        /**
         * Fills every field of the row from activityList[position]. Each call resets all the text
         * views, while ivSport changes only for listed sport codes.
         */
        fun bindItems(context: Context, activityList: List<SportsModel>, position: Int, flag: Int) {
            var template: String? = null
            // steps stay null when the sport type is not one of the known ones
            var sports: String? = null
            // calories is put on screen exactly as stored, with no rounding or unit added.
            var calories = activityList[position].calories
            // The raw distance is divided by 1000 and rounded to two places, so 1234 is shown as
            // "1.23". A whole result prints with one decimal because Double.toString keeps it, so
            // 3000 shows as "3.0".
            val Distance = roundOffDecimal(activityList[position].travel_distance.toDouble() / 1000).toString()
            // The date and time fields are joined with one space and together must match this
            // pattern, milliseconds included. Text that does not parse makes parse throw
            // ParseException, which nothing in bindItems catches. Both formats use the device's
            // default locale and time zone, so the parsed moment is shown back at the same local
            // clock time.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            // The row shows the day, the month number without padding, a 12-hour time and an AM/PM
            // marker. The year and seconds are dropped.
            val fmt = SimpleDateFormat("dd/M hh:mm a")
            val result = fmt.format(sdf.parse("${activityList[position].workoutDate} ${activityList[position].workouttime}" + "")!!)
            // totaltime is split as whole seconds. For example, 3725 gives 1 hour, 2 minutes and 5
            // seconds, shown as "01h:02m:05s". %02d only sets a minimum width, so 100 hours or
            // more prints with three or more digits.
            val timeI = activityList[position].totaltime.toLong()
            var hours = timeI / 3600
            val minutes = timeI % 3600 / 60
            val seconds = timeI % 3600 % 60
            var totalTime = String.format("%02dh:%02dm:%02ds", hours, minutes, seconds)
            val time: String
            // Kotlin's / and % keep the sign of the dividend, so a negative totaltime gives
            // negative parts. For example, -65 gives 0, -1 and -5, which prints as "00h:-1m:-5s".
            // Any minus sign in the text makes the row show "00h:00m:00s" instead.
            if (!totalTime.contains("-")) {
                time = String.format("%02dh:%02dm:%02ds", hours, minutes, seconds)

            } else time = "00h:00m:00s"
            // The duration text is also printed to standard output, which on Android goes to
            // logcat.
            println(time)


            // Codes are matched by value, so the order of the branches does not matter. Codes with
            // no branch here run nothing: 30 to 36, 38 to 49, 106, 112 and anything above 124. For
            // those, template and sports stay null and ivSport is not touched, so a recycled row
            // keeps the icon of the item it last showed.
            when (activityList[position].isSport.toInt()) {
                0 -> {
                    template = context.getString(R.string.Walking)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.running_shoes)
                }
                1 -> {
                    template = context.getString(R.string.Running)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.running_shoes_)
                }
                2 -> {
                    template = context.getString(R.string.Outdoor_Cycling)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.cycle)
                }
                // Codes 60, 66 and 68 share the physical_training icon, and 51 and 52 share
                // rollerskate, so only the label tells those rows apart.
                3 -> {
                    template = context.getString(R.string.Rope)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.skipping)
                }
                4 -> {
                    template = context.getString(R.string.Badminton)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.shuttlecock)
                }
                5 -> {
                    template = context.getString(R.string.Basketball)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.basketball)
                }
                6 -> {
                    template = context.getString(R.string.Football)
                    sports = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.football)
                }
                7 -> {
                    template = context.getString(R.string.Swimming)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.swimming)
                }
                8 -> {
                    template = context.getString(R.string.Climbing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_climbing)
                }
                9 -> {
                    template = context.getString(R.string.Tennis)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_tennis)
                }
                10 -> {
                    template = context.getString(R.string.Rugby)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_rugby)
                }
                11 -> {
                    template = context.getString(R.string.Golf)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_golf)
                }
                12 -> {
                    template = context.getString(R.string.Yoga)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_yoga)
                }
                13 -> {
                    template = context.getString(R.string.Workout)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_workout)
                }
                14 -> {
                    template = context.getString(R.string.Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_dance)
                }
                15 -> {
                    template = context.getString(R.string.Baseball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_baseball)
                }

                16 -> {
                    template = context.getString(R.string.Elliptical)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_elliptical_machine)
                }
                17 -> {
                    template = context.getString(R.string.Indoor_Cycling)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_indoor_cycling)
                }
                18 -> {
                    template = context.getString(R.string.Free_Training)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_free_rowing)
                }

                19 -> {
                    template = context.getString(R.string.Rowing_Machine)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_trail_running)
                }
                20 -> {
                    template = context.getString(R.string.Trail_Running)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_trail_running)
                }
                21 -> {
                    template = context.getString(R.string.Skiing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.skipping)
                }

                22 -> {
                    template = context.getString(R.string.Bowling)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.bowling)
                }
                23 -> {
                    template = context.getString(R.string.Dumbbelles)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.dumbells)
                }
                24 -> {
                    template = context.getString(R.string.Sit_ups)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sit_up)
                }

                25 -> {
                    template = context.getString(R.string.On_Foot)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.onemanwalking)
                }
                26 -> {
                    template = context.getString(R.string.Indoor_Walking)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.indoor_walking)
                }
                27 -> {
                    template = context.getString(R.string.Indoor_Running)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.indoor_running)
                }
                28 -> {
                    template = context.getString(R.string.Cricket)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.cricket)
                }
                29 -> {
                    template = context.getString(R.string.Kabaddi)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kabaddi)
                }
                50 -> {
                    template = context.getString(R.string.Rock_Climbing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.climbing)
                }

                51 -> {
                    template = context.getString(R.string.Skate_Boarding)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.rollerskate)
                }
                52 -> {
                    template = context.getString(R.string.Roller_Skate)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.rollerskate)
                }
                53 -> {
                    template = context.getString(R.string.Parkour)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.parkour)
                }
                54 -> {
                    template = context.getString(R.string.ATV)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.atv)
                }
                55 -> {
                    template = context.getString(R.string.Paragliding)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.paragliding)
                }
                56 -> {
                    template = context.getString(R.string.Triathlon)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.triathlon)
                }
                57 -> {
                    template = context.getString(R.string.Stair_Climber)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stair_climber)
                }
                58 -> {
                    template = context.getString(R.string.Stair_Climbing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stair_climbing)
                }
                59 -> {
                    template = context.getString(R.string.Stepper)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stepper)
                }
                60 -> {
                    template = context.getString(R.string.Core_Training)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                61 -> {
                    template = context.getString(R.string.Flexibility)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.flexibility)
                }
                62 -> {
                    template = context.getString(R.string.Pilates)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.pilates)
                }
                63 -> {
                    template = context.getString(R.string.Gymnastics)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.gymnastics)
                }
                64 -> {
                    template = context.getString(R.string.Stretching)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stretching)
                }
                65 -> {
                    template = context.getString(R.string.Strength)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.strength)
                }
                66 -> {
                    template = context.getString(R.string.Cross_Training)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                67 -> {
                    template = context.getString(R.string.Aerobics)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.aerobics)
                }
                68 -> {
                    template = context.getString(R.string.Physical_Training)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                69 -> {
                    template = context.getString(R.string.Wall_Ball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.wall_ball)
                }
                70 -> {
                    template = context.getString(R.string.Barbell)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.barbell)
                }
                71 -> {
                    template = context.getString(R.string.Dead_lift)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.deadlift)
                }

                72 -> {
                    template = context.getString(R.string.Upper_Body)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.upper_body)
                }
                73 -> {
                    template = context.getString(R.string.Functional_Training)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.functional_training)
                }
                74 -> {
                    template = context.getString(R.string.Burpee)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.burpee)
                }
                75 -> {
                    template = context.getString(R.string.Back_Exercise)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.back_exercise)
                }
                76 -> {
                    template = context.getString(R.string.Lower_body)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.lower_body)
                }
                77 -> {
                    template = context.getString(R.string.Abs)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.abs)
                }
                78 -> {
                    template = context.getString(R.string.HIIT)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hiit)
                }
                79 -> {
                    template = context.getString(R.string.Weightlifting)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.weightlifting)
                }

                80 -> {
                    template = context.getString(R.string.Square_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.square_dancing)
                }
                81 -> {
                    template = context.getString(R.string.Belly_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.belly_dance)
                }
                82 -> {
                    template = context.getString(R.string.Ballet)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.ballet)
                }
                83 -> {
                    template = context.getString(R.string.Zumba)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.zumba_dance)
                }
                84 -> {
                    template = context.getString(R.string.Latin_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.latin_dance)
                }
                85 -> {
                    template = context.getString(R.string.Street_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.street_dance)
                }
                86 -> {
                    template = context.getString(R.string.Folk_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.folk_dance)
                }
                87 -> {
                    template = context.getString(R.string.Jazz_Dance)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.jazz_dance)
                }

                88 -> {
                    template = context.getString(R.string.Boxing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.boxing)
                }
                89 -> {
                    template = context.getString(R.string.Wrestling)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.wrestlingg)
                }
                90 -> {
                    template = context.getString(R.string.Martial_Arts)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.martial_arts)
                }
                91 -> {
                    template = context.getString(R.string.Tai_Chi)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.tai_chi)
                }
                92 -> {
                    template = context.getString(R.string.Muay_Thai)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.muay_thai)
                }

                93 -> {
                    template = context.getString(R.string.Judo)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.judo)
                }
                94 -> {
                    template = context.getString(R.string.Taekwondo)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.taekwondo)
                }
                95 -> {
                    template = context.getString(R.string.Karate)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.karate)
                }
                96 -> {
                    template = context.getString(R.string.Kickboxing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kick_boxing)
                }
                97 -> {
                    template = context.getString(R.string.Fencing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.fencing)
                }
                98 -> {
                    template = context.getString(R.string.Kendo)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kendo)
                }

                99 -> {
                    template = context.getString(R.string.Volley_Ball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.volleyball)
                }
                100 -> {
                    template = context.getString(R.string.Soft_Ball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.soft_ball)
                }
                101 -> {
                    template = context.getString(R.string.Hockey)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hockey)
                }
                102 -> {
                    template = context.getString(R.string.Table_Tennis)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.table_tennis)
                }
                103 -> {
                    template = context.getString(R.string.Handball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.handball)
                }
                104 -> {
                    template = context.getString(R.string.Squash)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.squash)
                }
                105 -> {
                    template = context.getString(R.string.Billiards)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.billiard)
                }

                107 -> {
                    template = context.getString(R.string.Beach_Soccer)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.beach_soccer)
                }

                108 -> {
                    template = context.getString(R.string.Beach_Volley_Ball)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.beach_volleyball)
                }
                109 -> {
                    template = context.getString(R.string.Sepak_Takraw)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sepak_takraw)
                }

                110 -> {
                    template = context.getString(R.string.Ice_Skating)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.iceskating)
                }
                111 -> {
                    template = context.getString(R.string.Curling)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.curling)
                }
                113 -> {
                    template = context.getString(R.string.Snowmobile)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.snowmobile)
                }
                114 -> {
                    template = context.getString(R.string.Ice_Hockey)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.icehockey)
                }
                115 -> {
                    template = context.getString(R.string.Bobsleigh)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.bobsleigh)
                }

                116 -> {
                    template = context.getString(R.string.Sledding)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sledding)
                }
                117 -> {
                    template = context.getString(R.string.Archery)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.archery)
                }
                118 -> {
                    template = context.getString(R.string.Darts)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.darts)
                }
                119 -> {
                    template = context.getString(R.string.Tug_of_War)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.tugofwar)
                }
                120 -> {
                    template = context.getString(R.string.Hula_Hoop)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hulahoop)
                }
                121 -> {
                    template = context.getString(R.string.Kite_Flying)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.frisbee)
                }
                122 -> {
                    template = context.getString(R.string.Horse_Riding)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.horseriding)
                }
                123 -> {
                    template = context.getString(R.string.Frisbee)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.frisbee)
                }
                124 -> {
                    template = context.getString(R.string.Fishing)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.fishing)
                }
                // Code 37 is the only value between 29 and 50 with a branch. Its place at the end
                // has no effect on matching, but each code value must appear only once, since when
                // runs the first branch that matches.
                37 -> {
                    template = context.getString(R.string.Other_Winter_Sports)
                    sports = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.otherwintersports)
                }
            }



            // For an unlisted sport code template is null, and TextView treats null as an empty
            // string, so the label goes blank rather than failing.
            itemView.findViewById<TextView>(R.id.textView43).text = (template) //sport Type
            itemView.findViewById<TextView>(R.id.textView44).text = (result) //time
            itemView.findViewById<TextView>(R.id.textView45).text = (Distance) //distance

            // sports is null for unlisted codes, which leaves the steps field blank. In every
            // listed branch it is the item's steps value, whatever the sport.
            itemView.findViewById<TextView>(R.id.textView48).text = (sports) //steps
            itemView.findViewById<TextView>(R.id.textView52).text = (calories) //calories
            itemView.findViewById<TextView>(R.id.textView50).text = (time.toString()) //Duration

            // flag is fixed for the whole adapter, so either every row gets this listener or none
            // does. With any value other than 1, no listener is attached here.
            if (flag == 1) {
                // The listener captures position and activityList at bind time. Each rebind of
                // this holder replaces it with one for the new position.
                itemView.setOnClickListener {
                    // context is expected to be an Activity, since no FLAG_ACTIVITY_NEW_TASK is
                    // set on this intent.
                    val myIntent = Intent(context, ActivityDetails::class.java)
                    // ActivityDetails has to read these extras under the same keys. steps is null
                    // for unlisted sport codes. sportsType carries the raw isSport value, not
                    // the toInt() form used by the when above.
                    myIntent.putExtra("steps", sports)
                    myIntent.putExtra("sportsType", activityList[position].isSport)

                    context.startActivity(myIntent)
                }
            }

        }
    }
}//adapter class ends here. . . .
