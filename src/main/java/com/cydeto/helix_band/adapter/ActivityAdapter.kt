/*
 * Shows a list of recorded workouts as scrollable rows and, when enabled, opens a detail screen
 * for the tapped row. The adapter inflates one row layout per view holder. On each bind it hands
 * its context, the whole list, the row position and its flag to the holder's bindItems, which does
 * all the formatting. bindItems turns the stored date, time, duration and distance into display
 * text and maps the numeric sport code to a localized name and an icon. It then writes six text
 * fields and, only when the flag is 1, sets a click handler that launches ActivityDetails with the
 * steps and sport code as extras.
 */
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
 * The adapter keeps only the constructor values. context is used to inflate rows, resolve strings
 * and start ActivityDetails. activityList is read by index on every bind. flag decides, for the
 * whole adapter, whether rows are clickable. Android requires FLAG_ACTIVITY_NEW_TASK when an
 * activity is started from a non-Activity context, and the intent built in bindItems does not add
 * it, so context should be an Activity.
 */
class ActivityAdapter(
    val context: Context, private val activityList: List<SportsModel>, val flag: Int
) : RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder>() {
    //this method is returning the view for each item in the list
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {


        // Passing parent with attachToRoot false lets the inflater build layout params that fit
        // the RecyclerView without adding the view to it. RecyclerView attaches the row itself,
        // and attaching it here as well would fail when the row is added a second time.
        val view: View = LayoutInflater.from(context).inflate(R.layout.activity_layout, parent, false)
        // The holder caches no child views. Every findViewById lookup happens again inside
        // bindItems each time a row is bound.
        return ActivityViewHolder(view)


    }


    //this method is binding the data on the list
    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {

        // The holder gets the whole list and the position rather than a single item, so it indexes
        // activityList itself. The position captured here is also the one the click handler uses
        // later to read isSport.
        holder.bindItems(context, activityList, position, flag)

    }

    //this method is giving the size of the list
    override fun getItemCount(): Int {
        // RecyclerView binds only positions 0 to size minus 1, so bindItems never indexes past the
        // end of the list that was passed to the constructor. An empty list shows no rows, and no
        // binds happen at all.
        return activityList.size
    }


    //the class is holding the list view
    class ActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun roundOffDecimal(number: Double?): Double {
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            return df.format(number).toDouble()
        }

        /**
         * Computes every display value first, then chooses the sport label and icon, then writes
         * the text views, and attaches a click handler last. Because each call overwrites the same
         * views, anything a branch does not set keeps whatever an earlier bind of this recycled
         * view left there.
         */
        fun bindItems(context: Context, activityList: List<SportsModel>, position: Int, flag: Int) {
            // Starts as null and only a matched branch of the when below assigns it. The text view
            // receives it as it stands, so an unlisted code shows an empty label.
            var sportName: String? = null
            // steps stay null when the sport type is not one of the known ones
            var sportSteps: String? = null
            // Calories are shown exactly as stored, with no rounding or unit conversion, unlike
            // the distance and duration.
            var calories = activityList[position].calories
            // The stored distance is divided by 1000 and rounded by roundOffDecimal before it
            // becomes text. For example, 1234 becomes 1.234, then 1.23, shown as "1.23". 5000
            // becomes 5.0 and shows as "5.0", because Double.toString keeps one decimal. 0 shows
            // as "0.0".
            val Distance = roundOffDecimal(activityList[position].travel_distance.toDouble() / 1000).toString()
            // Both formatters are created on each bind with the default locale and time zone.
            // Parsing and formatting therefore happen in the same zone, so the clock time does not
            // shift. Local instances also avoid sharing SimpleDateFormat, which is not
            // thread-safe, across calls.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            // "M" prints the month without padding and "hh" with "a" gives a 12-hour clock with an
            // AM/PM marker. A parsed time of 14:05:09.000 comes out as "02:05 PM" after the day
            // and month.
            val fmt = SimpleDateFormat("dd/M hh:mm a")
            // The date and time are joined with a single space to match the parse pattern. The
            // time part needs milliseconds, because a value such as 14:05:09 with no ".SSS" does
            // not match and parse throws ParseException. The double-bang never fires, because
            // parse throws on failure rather than returning null. SimpleDateFormat is lenient by
            // default, so out-of-range fields roll over instead of failing.
            val result = fmt.format(sdf.parse("${activityList[position].workoutDate} ${activityList[position].workouttime}" + "")!!)
            // The total is treated as a count of seconds and split into hours, minutes and seconds
            // below.
            val timeI = activityList[position].totaltime.toLong()
            // For example, 3725 seconds gives 3725 / 3600 = 1 hour. The remainder 125 gives 125 /
            // 60 = 2 minutes, and 125 % 60 = 5 seconds.
            var hours = timeI / 3600
            val minutes = timeI % 3600 / 60
            val seconds = timeI % 3600 % 60
            // The "%02d" width pads to at least two digits but never truncates, so 3725 gives
            // "01h:02m:05s" and 360000 gives "100h:00m:00s". A negative total such as -5 gives
            // hours 0, minutes 0 and seconds -5, which prints as "00h:00m:-5s".
            var totalTime = String.format("%02dh:%02dm:%02ds", hours, minutes, seconds)
            // Kotlin requires this val to be assigned exactly once. Both arms of the if below do
            // so before it is used.
            val time: String
            // A minus sign can appear only when the total was negative, as in the -5 case above.
            // Such totals are shown as zero duration instead of mixed signed fields. Any
            // non-negative total keeps its formatted value.
            if (!totalTime.contains("-")) {
                time = String.format("%02dh:%02dm:%02ds", hours, minutes, seconds)

            } else time = "00h:00m:00s"
            // println writes to System.out, which Android routes to logcat under the System.out
            // tag. It has no effect on what the row displays.
            println(time)


            // Codes are matched by value, so the order of the branches does not matter. Codes with
            // no branch here run nothing: 30 to 36, 38 to 49, 106, 112 and anything above 124. For
            // those, sportName and sportSteps stay null and ivSport is not touched, so a recycled row
            // keeps the icon of the item it last showed.
            when (activityList[position].isSport.toInt()) {
                // Every listed branch follows the same three steps. It resolves a string resource
                // through the given context, so the label follows the device language at bind
                // time. It copies the item's steps value unchanged. It sets the ivSport drawable.
                0 -> {
                    sportName = context.getString(R.string.Walking)
                    sportSteps = activityList[position].steps

                    // The icon view is looked up by id inside each branch, so the layout must
                    // contain a view with id ivSport of type ImageView, or findViewById returns
                    // null and setImageResource throws.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.running_shoes)
                }
                1 -> {
                    sportName = context.getString(R.string.Running)
                    sportSteps = activityList[position].steps

                    // Codes 0 and 1 use two different drawables, running_shoes and running_shoes_.
                    // Renaming either resource changes only one of these two rows.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.running_shoes_)
                }
                2 -> {
                    sportName = context.getString(R.string.Outdoor_Cycling)
                    sportSteps = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.cycle)
                }
                3 -> {
                    sportName = context.getString(R.string.Rope)
                    sportSteps = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.skipping)
                }
                4 -> {
                    sportName = context.getString(R.string.Badminton)
                    sportSteps = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.shuttlecock)
                }
                5 -> {
                    sportName = context.getString(R.string.Basketball)
                    sportSteps = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.basketball)
                }
                6 -> {
                    sportName = context.getString(R.string.Football)
                    sportSteps = activityList[position].steps

                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.football)
                }
                7 -> {
                    sportName = context.getString(R.string.Swimming)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.swimming)
                }
                8 -> {
                    sportName = context.getString(R.string.Climbing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_climbing)
                }
                9 -> {
                    sportName = context.getString(R.string.Tennis)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_tennis)
                }
                10 -> {
                    sportName = context.getString(R.string.Rugby)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_rugby)
                }
                11 -> {
                    sportName = context.getString(R.string.Golf)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_golf)
                }
                12 -> {
                    sportName = context.getString(R.string.Yoga)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_yoga)
                }
                13 -> {
                    sportName = context.getString(R.string.Workout)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_workout)
                }
                14 -> {
                    sportName = context.getString(R.string.Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_dance)
                }
                15 -> {
                    sportName = context.getString(R.string.Baseball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_baseball)
                }

                // Codes 16 to 29 continue the first run of consecutive codes, and each one sets
                // the icon in the same way as the earlier branches.
                16 -> {
                    sportName = context.getString(R.string.Elliptical)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_elliptical_machine)
                }
                17 -> {
                    sportName = context.getString(R.string.Indoor_Cycling)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_indoor_cycling)
                }
                18 -> {
                    sportName = context.getString(R.string.Free_Training)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_free_rowing)
                }

                19 -> {
                    sportName = context.getString(R.string.Rowing_Machine)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_trail_running)
                }
                20 -> {
                    sportName = context.getString(R.string.Trail_Running)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sport_icons_trail_running)
                }
                21 -> {
                    sportName = context.getString(R.string.Skiing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.skipping)
                }

                22 -> {
                    sportName = context.getString(R.string.Bowling)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.bowling)
                }
                23 -> {
                    sportName = context.getString(R.string.Dumbbelles)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.dumbells)
                }
                24 -> {
                    sportName = context.getString(R.string.Sit_ups)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sit_up)
                }

                25 -> {
                    sportName = context.getString(R.string.On_Foot)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.onemanwalking)
                }
                26 -> {
                    sportName = context.getString(R.string.Indoor_Walking)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.indoor_walking)
                }
                27 -> {
                    sportName = context.getString(R.string.Indoor_Running)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.indoor_running)
                }
                28 -> {
                    sportName = context.getString(R.string.Cricket)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.cricket)
                }
                29 -> {
                    sportName = context.getString(R.string.Kabaddi)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kabaddi)
                }
                // After 29 the next listed code is 50. Code 37 is the only value in between that
                // has a branch, and it appears at the end of this when.
                50 -> {
                    sportName = context.getString(R.string.Rock_Climbing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.climbing)
                }

                51 -> {
                    sportName = context.getString(R.string.Skate_Boarding)
                    sportSteps = activityList[position].steps
                    // Codes 51 and 52 both use the rollerskate drawable, so replacing that
                    // resource changes the icon for both sports.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.rollerskate)
                }
                52 -> {
                    sportName = context.getString(R.string.Roller_Skate)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.rollerskate)
                }
                53 -> {
                    sportName = context.getString(R.string.Parkour)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.parkour)
                }
                54 -> {
                    sportName = context.getString(R.string.ATV)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.atv)
                }
                55 -> {
                    sportName = context.getString(R.string.Paragliding)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.paragliding)
                }
                56 -> {
                    sportName = context.getString(R.string.Triathlon)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.triathlon)
                }
                57 -> {
                    sportName = context.getString(R.string.Stair_Climber)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stair_climber)
                }
                58 -> {
                    sportName = context.getString(R.string.Stair_Climbing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stair_climbing)
                }
                59 -> {
                    sportName = context.getString(R.string.Stepper)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stepper)
                }
                60 -> {
                    sportName = context.getString(R.string.Core_Training)
                    sportSteps = activityList[position].steps
                    // The physical_training drawable is shared by codes 60, 66 and 68. A change to
                    // that resource affects all three labels at once.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                61 -> {
                    sportName = context.getString(R.string.Flexibility)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.flexibility)
                }
                62 -> {
                    sportName = context.getString(R.string.Pilates)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.pilates)
                }
                63 -> {
                    sportName = context.getString(R.string.Gymnastics)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.gymnastics)
                }
                64 -> {
                    sportName = context.getString(R.string.Stretching)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.stretching)
                }
                65 -> {
                    sportName = context.getString(R.string.Strength)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.strength)
                }
                66 -> {
                    sportName = context.getString(R.string.Cross_Training)
                    sportSteps = activityList[position].steps
                    // The same physical_training drawable as code 60 is reused here, so only the
                    // label distinguishes this row from the Core_Training and Physical_Training
                    // rows.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                67 -> {
                    sportName = context.getString(R.string.Aerobics)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.aerobics)
                }
                68 -> {
                    sportName = context.getString(R.string.Physical_Training)
                    sportSteps = activityList[position].steps
                    // This is the third code that uses physical_training, together with 60 and 66.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.physical_training)
                }
                69 -> {
                    sportName = context.getString(R.string.Wall_Ball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.wall_ball)
                }
                70 -> {
                    sportName = context.getString(R.string.Barbell)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.barbell)
                }
                71 -> {
                    sportName = context.getString(R.string.Dead_lift)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.deadlift)
                }

                72 -> {
                    sportName = context.getString(R.string.Upper_Body)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.upper_body)
                }
                73 -> {
                    sportName = context.getString(R.string.Functional_Training)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.functional_training)
                }
                74 -> {
                    sportName = context.getString(R.string.Burpee)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.burpee)
                }
                75 -> {
                    sportName = context.getString(R.string.Back_Exercise)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.back_exercise)
                }
                76 -> {
                    sportName = context.getString(R.string.Lower_body)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.lower_body)
                }
                77 -> {
                    sportName = context.getString(R.string.Abs)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.abs)
                }
                78 -> {
                    sportName = context.getString(R.string.HIIT)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hiit)
                }
                79 -> {
                    sportName = context.getString(R.string.Weightlifting)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.weightlifting)
                }

                // Codes 80 to 87 map dance styles to their own drawables, one for each code, with
                // no sharing.
                80 -> {
                    sportName = context.getString(R.string.Square_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.square_dancing)
                }
                81 -> {
                    sportName = context.getString(R.string.Belly_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.belly_dance)
                }
                82 -> {
                    sportName = context.getString(R.string.Ballet)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.ballet)
                }
                83 -> {
                    sportName = context.getString(R.string.Zumba)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.zumba_dance)
                }
                84 -> {
                    sportName = context.getString(R.string.Latin_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.latin_dance)
                }
                85 -> {
                    sportName = context.getString(R.string.Street_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.street_dance)
                }
                86 -> {
                    sportName = context.getString(R.string.Folk_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.folk_dance)
                }
                87 -> {
                    sportName = context.getString(R.string.Jazz_Dance)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.jazz_dance)
                }

                // Codes 88 to 98 each get their own label and their own drawable.
                88 -> {
                    sportName = context.getString(R.string.Boxing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.boxing)
                }
                89 -> {
                    sportName = context.getString(R.string.Wrestling)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.wrestlingg)
                }
                90 -> {
                    sportName = context.getString(R.string.Martial_Arts)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.martial_arts)
                }
                91 -> {
                    sportName = context.getString(R.string.Tai_Chi)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.tai_chi)
                }
                92 -> {
                    sportName = context.getString(R.string.Muay_Thai)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.muay_thai)
                }

                93 -> {
                    sportName = context.getString(R.string.Judo)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.judo)
                }
                94 -> {
                    sportName = context.getString(R.string.Taekwondo)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.taekwondo)
                }
                95 -> {
                    sportName = context.getString(R.string.Karate)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.karate)
                }
                96 -> {
                    sportName = context.getString(R.string.Kickboxing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kick_boxing)
                }
                97 -> {
                    sportName = context.getString(R.string.Fencing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.fencing)
                }
                98 -> {
                    sportName = context.getString(R.string.Kendo)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.kendo)
                }

                // From 99 upward, codes are listed one by one up to 124, with the gaps noted at
                // the top of this when.
                99 -> {
                    sportName = context.getString(R.string.Volley_Ball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.volleyball)
                }
                100 -> {
                    sportName = context.getString(R.string.Soft_Ball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.soft_ball)
                }
                101 -> {
                    sportName = context.getString(R.string.Hockey)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hockey)
                }
                102 -> {
                    sportName = context.getString(R.string.Table_Tennis)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.table_tennis)
                }
                103 -> {
                    sportName = context.getString(R.string.Handball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.handball)
                }
                104 -> {
                    sportName = context.getString(R.string.Squash)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.squash)
                }
                105 -> {
                    sportName = context.getString(R.string.Billiards)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.billiard)
                }

                107 -> {
                    sportName = context.getString(R.string.Beach_Soccer)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.beach_soccer)
                }

                108 -> {
                    sportName = context.getString(R.string.Beach_Volley_Ball)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.beach_volleyball)
                }
                109 -> {
                    sportName = context.getString(R.string.Sepak_Takraw)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sepak_takraw)
                }

                110 -> {
                    sportName = context.getString(R.string.Ice_Skating)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.iceskating)
                }
                111 -> {
                    sportName = context.getString(R.string.Curling)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.curling)
                }
                113 -> {
                    sportName = context.getString(R.string.Snowmobile)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.snowmobile)
                }
                114 -> {
                    sportName = context.getString(R.string.Ice_Hockey)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.icehockey)
                }
                115 -> {
                    sportName = context.getString(R.string.Bobsleigh)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.bobsleigh)
                }

                116 -> {
                    sportName = context.getString(R.string.Sledding)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.sledding)
                }
                117 -> {
                    sportName = context.getString(R.string.Archery)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.archery)
                }
                118 -> {
                    sportName = context.getString(R.string.Darts)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.darts)
                }
                119 -> {
                    sportName = context.getString(R.string.Tug_of_War)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.tugofwar)
                }
                120 -> {
                    sportName = context.getString(R.string.Hula_Hoop)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.hulahoop)
                }
                121 -> {
                    sportName = context.getString(R.string.Kite_Flying)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.frisbee)
                }
                122 -> {
                    sportName = context.getString(R.string.Horse_Riding)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.horseriding)
                }
                123 -> {
                    sportName = context.getString(R.string.Frisbee)
                    sportSteps = activityList[position].steps
                    // The frisbee drawable is used both here and for code 121, so those two rows
                    // differ only by label.
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.frisbee)
                }
                124 -> {
                    sportName = context.getString(R.string.Fishing)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.fishing)
                }
                // Although it sits last, this branch is matched by value like the others, and it
                // is the only listed code between 29 and 50.
                37 -> {
                    sportName = context.getString(R.string.Other_Winter_Sports)
                    sportSteps = activityList[position].steps
                    itemView.findViewById<ImageView>(R.id.ivSport).setImageResource(R.drawable.otherwintersports)
                }
            }



            // For an unlisted sport code sportName is null, and TextView treats null as an empty
            // string, so the label goes blank rather than failing.
            itemView.findViewById<TextView>(R.id.textView43).text = (sportName) //sport Type
            // result is the reformatted date and time from the parse-and-format step above, never
            // null, because a failed parse throws before this point.
            itemView.findViewById<TextView>(R.id.textView44).text = (result) //time
            // Distance is the rounded, scaled value as a Double string, so it always contains a
            // dot, such as "5.0" or "1.23".
            itemView.findViewById<TextView>(R.id.textView45).text = (Distance) //distance

            // sportSteps is null for unlisted codes, which leaves the steps field blank. In every
            // listed branch it is the item's steps value, whatever the sport.
            itemView.findViewById<TextView>(R.id.textView48).text = (sportSteps) //steps
            // The text view shows calories unchanged. Whatever the stored value holds, including
            // an empty value, appears as it is.
            itemView.findViewById<TextView>(R.id.textView52).text = (calories) //calories
            // time is already a String, so toString returns the same text. It is either the padded
            // h:m:s form or the zero form chosen for negative totals.
            itemView.findViewById<TextView>(R.id.textView50).text = (time.toString()) //Duration

            // Only a flag of exactly 1 makes rows clickable. Because flag is fixed for the whole
            // adapter, every row gets the same treatment. A recycled row therefore never carries a
            // listener from a bind that used a different flag.
            if (flag == 1) {
                // A view holds a single click listener, so each bind replaces the previous one.
                // The new lambda captures this bind's sportSteps, list and position.
                itemView.setOnClickListener {
                    // The explicit intent names ActivityDetails directly, so no intent resolution
                    // takes place.
                    val myIntent = Intent(context, ActivityDetails::class.java)
                    // ActivityDetails has to read these extras under the same keys. steps is null
                    // for unlisted sport codes. sportsType carries the raw isSport value, not
                    // the toInt() form used by the when above.
                    myIntent.putExtra("steps", sportSteps)
                    // Which putExtra overload runs depends on the declared type of isSport.
                    // ActivityDetails must read it with the getter for that same type, or it gets
                    // the default value instead.
                    myIntent.putExtra("sportsType", activityList[position].isSport)

                    // The activity is started from the context passed into bindItems, which is the
                    // adapter's constructor context, with no extra intent flags added.
                    context.startActivity(myIntent)
                }
            }

        }
    }
}//adapter class ends here. . . .
