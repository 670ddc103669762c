/*
 * Stores per-sport workout records in the tbl_sports SQLite table through a DB_Handler opened in
 * the constructor, and reads them back as SportsModel lists. add_record inserts rows and marks
 * each one as not uploaded. There are three read paths: sportsData gives totals per sport,
 * getGraph filters rows by date, sport and machine, and getSpecificSportsData returns all rows of
 * one sport. Every reader walks its cursor the same way, turns numeric columns into strings for
 * the model, and closes the cursor once iteration ends. Each method that touches the database logs
 * failures under TAG and returns a fallback value instead of throwing.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.SportsModel

/**
 * Each instance builds its own DB_Handler, so mdb is non-null from construction on; the !! in
 * every method relies on nothing setting it back to null afterwards.
 */
class TBL_SPORTS {
    var context: Context
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null

    //****************************************** Trendz Get Graph and Data ********************************************//
    // Totals per sport
    val sportsData: List<SportsModel>
        get() {
            var list: MutableList<SportsModel> = ArrayList()
            try {
                // GROUP BY isSport yields one row per sport. steps, calories, distance and
                // time_total are summed under the aliases steps, cal, distance and workoutTime.
                // id, machine_id, time_workout, date_workout and isUploaded are bare columns that
                // SQLite fills from one row of each group. For example, two rows of sport 2 with
                // steps 100 and 250 give a single row whose steps reads as 350.
                val crs = mdb!!.fetch("SELECT id,machine_id,time_workout,date_workout,isSport,isUploaded,SUM(steps) AS steps,SUM(calories) AS cal,SUM(travel_distance) AS distance,SUM(time_total) AS workoutTime FROM tbl_sports GROUP BY isSport")
                if (crs != null) {
                    if (crs.moveToFirst()) {
                        do {
                            val id: Int = crs.getInt(crs.getColumnIndex(KEY_ID))
                            val machine_id: String = crs.getString(crs.getColumnIndex(KEY_Machine_Id))
                            val steps: String = crs.getString(crs.getColumnIndex("steps"))
                            val calories: String = crs.getString(crs.getColumnIndex("cal"))
                            val date: String = crs.getString(crs.getColumnIndex(KEY_Date))
                            val distance_travel: String = crs.getString(crs.getColumnIndex("distance"))
                            // KEY_WorkoutTime is the bare time_workout column here, while the
                            // alias workoutTime read on the next line holds SUM(time_total); the
                            // two names point at different values.
                            val workoutTime: String = crs.getString(crs.getColumnIndex(KEY_WorkoutTime))
                            // getLong drops any fractional part of the summed total before it
                            // becomes a string, so a sum of 90.7 reads as 90.
                            val time_total: String = crs.getLong(crs.getColumnIndex("workoutTime")).toString()
                            val isSport: String = crs.getString(crs.getColumnIndex(KEY_isSport))
                            val isUploaded: Int = crs.getInt(crs.getColumnIndex(KEY_isUploaded))
                            val model: SportsModel = SportsModel(id, machine_id, steps, calories, date, distance_travel, workoutTime, time_total, isSport, isUploaded)
                            list.add(model)
                        } while (crs.moveToNext())
                    }
                    crs.close()
                }
            } catch (e: Exception) {
                Log.e(TAG, "getSportsData :${e.message}")
            }
            // Empty when the table is empty or the query throws; rows read before an exception
            // stay in the list.
            return list
        }


    constructor(context: Context) {
        this.context = context
        mdb = DB_Handler(this.context)
    }


    /**
     * Stores one workout row and returns the id that DB_Handler.insert gives back, or 0 when an
     * exception is thrown. A null steps, workoutDate, isSport, workoutTime or totalTime is written
     * by ContentValues as SQL NULL.
     */
    fun add_record(machine_id: String?, steps: Int?, calories: Float, distance_travel: Float, workoutDate: String?, isSport: String?, workoutTime: String?, totalTime: Long?): Long {
        var id: Long = 0
        try {
            val values: ContentValues = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_Steps, steps)
            values.put(KEY_Calories, calories)
            values.put(KEY_isUploaded, 0) // 0= not uploaded
            values.put(KEY_distance_travel, distance_travel)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_isSport, isSport)
            values.put(KEY_WorkoutTime, workoutTime)
            values.put(KEY_TotalTime, totalTime)
            id = mdb!!.insert(values, TBL_NAME)
        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
            id = 0
        }
        return id
    }

    /**
     * Returns the rows of one sport and machine whose date_workout lies between date1 and date2
     * inclusive, or equals date1. BETWEEN compares the date strings as text, so the range follows
     * calendar order only when dates are stored in a sortable form such as year-month-day.
     */
    fun getGraph(date1: String, date2: String, isSport: String?, machineId: String?): List<SportsModel> {
        var modal_list: MutableList<SportsModel> = ArrayList()
        try {
            var query: String = ""
            // No start date gives an empty query; no end date matches the single day
            if (date1.isEmpty()) {
                query = ""
            } else if (date2.isNotEmpty()) {
                // A null isSport or machineId becomes the text "null" through toString, so it
                // matches only rows holding that exact text.
                query = "SELECT * FROM " + TBL_NAME +
                        " WHERE " + KEY_Date + " BETWEEN " + DatabaseUtils.sqlEscapeString(date1) + " AND " + DatabaseUtils.sqlEscapeString(date2) +
                        " AND " + KEY_isSport + " = " + DatabaseUtils.sqlEscapeString(isSport.toString()) +
                        " AND " + KEY_Machine_Id + " = " + DatabaseUtils.sqlEscapeString(machineId.toString())
            } else {
                query = "SELECT * FROM " + TBL_NAME +
                        " WHERE " + KEY_Date + " = " + DatabaseUtils.sqlEscapeString(date1) +
                        " AND " + KEY_isSport + " = " + DatabaseUtils.sqlEscapeString(isSport.toString()) +
                        " AND " + KEY_Machine_Id + " = " + DatabaseUtils.sqlEscapeString(machineId.toString())

            }
            // What an empty query string returns is up to DB_Handler.fetch; any exception it
            // throws is logged below and the list stays empty.
            val crs = mdb!!.fetch(query)
            if (crs != null) {
                if (crs.moveToFirst()) {
                    do {
                        val id: Int = crs.getInt(crs.getColumnIndex(KEY_ID))
                        val machine_id: String = crs.getString(crs.getColumnIndex(KEY_Machine_Id))
                        val steps: String = crs.getString(crs.getColumnIndex(KEY_Steps))
                        val calories: String = crs.getString(crs.getColumnIndex(KEY_Calories))
                        val date: String = crs.getString(crs.getColumnIndex(KEY_Date))
                        val distance_travel: String = crs.getString(crs.getColumnIndex(KEY_distance_travel))
                        val workoutTime: String = crs.getString(crs.getColumnIndex(KEY_WorkoutTime))
                        // time_total is read with getLong like the sum in sportsData, so a
                        // fractional stored total loses its decimals.
                        val time_total: String = crs.getLong(crs.getColumnIndex(KEY_TotalTime)).toString()
                        val isSport: String = crs.getString(crs.getColumnIndex(KEY_isSport))
                        val isUploaded: Int = crs.getInt(crs.getColumnIndex(KEY_isUploaded))
                        val model = SportsModel(id, machine_id, steps, calories, date, distance_travel, workoutTime, time_total, isSport, isUploaded)
                        modal_list.add(model)
                    } while (crs.moveToNext())
                }
                crs.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error- update :" + e.message)
        }

        return modal_list
    }

    /**
     * An id above zero removes that single row; zero or a negative id removes every row in the
     * table. Returns true whenever DB_Handler.query runs without throwing, whether or not any row
     * matched.
     */
    fun delete(id: Int): Boolean {
        try {
            var query: String
            if (id > 0)
                query = ("Delete from " + TBL_NAME + "  where " + KEY_ID + "="
                        + id + " ;")
            else
                query = "Delete from $TBL_NAME "
            mdb!!.query(query)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :${e.message}")
            return false

        }

    }

    /**
     * key is placed into the statement as written and must be a column name, such as one of the
     * companion constants. id is also placed as written and should be numeric. Only value is
     * quoted through sqlEscapeString. Returns true when no exception is thrown, even if no row has
     * that id.
     */
    fun update_key(id: String, key: String, value: String): Boolean {
        try {
            val query = "update " + TBL_NAME + " set " + key + " = " + DatabaseUtils.sqlEscapeString(value) + " where  " + KEY_ID + "=" + id
            mdb!!.query(query)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
            return false
        }

    }


    /**
     * Returns every row whose isSport equals sportsId across all dates and machines, or the rows
     * read so far if an exception interrupts the loop.
     */
    fun getSpecificSportsData(sportsId: String): List<SportsModel> {
        var list: MutableList<SportsModel> = ArrayList()

        try {
            val query = "SELECT * FROM " + TBL_NAME + " WHERE " + KEY_isSport + " = " + DatabaseUtils.sqlEscapeString(sportsId)
            val crs = mdb!!.fetch(query)

            if (crs != null) {
                if (crs.moveToFirst()) {
                    do {
                        val id: Int = crs.getInt(crs.getColumnIndex(KEY_ID))
                        val machine_id: String = crs.getString(crs.getColumnIndex(KEY_Machine_Id))
                        val steps: String = crs.getString(crs.getColumnIndex(KEY_Steps))
                        val calories: String = crs.getString(crs.getColumnIndex(KEY_Calories))
                        val date: String = crs.getString(crs.getColumnIndex(KEY_Date))
                        val distance_travel: String = crs.getString(crs.getColumnIndex(KEY_distance_travel))
                        val workoutTime: String = crs.getString(crs.getColumnIndex(KEY_WorkoutTime))
                        val time_total: String = crs.getLong(crs.getColumnIndex(KEY_TotalTime)).toString()
                        val isSport: String = crs.getString(crs.getColumnIndex(KEY_isSport))
                        val isUploaded: Int = crs.getInt(crs.getColumnIndex(KEY_isUploaded))
                        val model: SportsModel = SportsModel(id, machine_id, steps, calories, date, distance_travel, workoutTime, time_total, isSport, isUploaded)
                        list.add(model)
                    } while (crs.moveToNext())
                }
                crs.close()
            }
            return list
        } catch (e: Exception) {
            Log.e(TAG, "getSpecificSportsData${e.message}")
            return list
        }

    }


    /**
     * The insert, the queries and the DDL all build their SQL from these column names, so renaming
     * one changes every statement that uses it.
     */
    companion object {
        //////////////////////////////////////////////////////////// Table Details
        const val TBL_NAME = "tbl_sports"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_Steps = "steps"
        const val KEY_Calories = "calories"
        const val KEY_isUploaded = "isUploaded"
        const val KEY_distance_travel = "travel_distance"
        const val KEY_WorkoutTime = "time_workout"
        const val KEY_TotalTime = "time_total"
        const val KEY_isSport = "isSport"
        const val KEY_Date = "date_workout"

        const val TAG = "TBL_sport"

        /**
         * IF NOT EXISTS leaves an existing table unchanged, so edits to columns or types here only
         * shape a table created afresh, for example after DELETE_TABLE drops the old one. steps is
         * declared text, while calories, distance, both time columns and isSport are real with
         * default 0. The readers fetch all of them as strings regardless of type.
         */
        const val CREATE_TABLE = "Create table if not exists " + TBL_NAME +
                "(" + KEY_ID + " integer primary key , " +
                KEY_Machine_Id + "  text, " +
                " " + KEY_Steps + " text," +
                KEY_Calories + "  real default(0), " +
                KEY_isUploaded + " integer default(0), " +
                KEY_distance_travel + "  real default(0), " +
                " " + KEY_WorkoutTime + " real default(0), " +
                KEY_TotalTime + " real default(0), " +
                KEY_isSport + " real default(0), " +
                KEY_Date + " text" +
                ");"


        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }
}
