/*
 * Records stress readings per machine and date in tbl_continuous_stress, following the same layout
 * as the heart-rate table. add_record inserts a row, getGraph selects one date or an inclusive
 * range for one machine, delete removes a date, and update_key edits one column of one row. Read
 * rows are mapped into ContinuousHeartRateModel, and every method logs and swallows its
 * exceptions, returning 0, an empty or partial list, or false.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.ContinuousHeartRateModel

class TBL_CONTINUOUS_STRESS(var context: Context) {
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null

    init {
        mdb = DB_Handler(this.context)
    }

    /**
     * The stress value arrives as a Float and goes into a text column, so 12.5 is stored
     * as "12.5".
     */
    fun add_record(
        machine_id: String?,
        stress: Float,
        workoutDate: String?,
        workoutTime: String?
    ): Long {
        // Stays 0 when the insert throws; otherwise it holds mdb.insert's result.
        var returnResult: Long = 0
        try {
            val values = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_CONTINUOUS_STRESS, stress)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)
            returnResult = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
        }

        return returnResult
    }

    fun getGraph(
        date1: String,
        date2: String,
        isSport: String?,
        machineId: String?
    ): List<ContinuousHeartRateModel> {
        val list = ArrayList<ContinuousHeartRateModel>()

        try {
            var query = ""

            // quotes are doubled so the values stay single SQL literals
            var date_1 = date1.replace("'", "''")
            var date_2 = date2.replace("'", "''")
            // A null machineId leaves machine_Id null, which the concatenation writes as null, so
            // the query looks for machine_id = 'null'.
            val machine_Id = machineId?.replace("'", "''")

            // An empty date1 leaves query as the empty string, which is still handed to fetch; an
            // empty date2 switches to an exact match on date1.
            if (date_1.isNotEmpty()) {
                // BETWEEN includes both end dates and compares date_workout as text, so the range
                // follows the order of the stored strings.
                query = if (date_2.isNotEmpty()) {
                    "SELECT * FROM $TBL_NAME WHERE $KEY_Date BETWEEN " + "'" + date_1 + "'" + " AND " + "'" + date_2 + "' AND " + KEY_Machine_Id + " = '" + machine_Id + "'"
                } else {
                    "SELECT * FROM $TBL_NAME WHERE $KEY_Date = " + "'" + date_1 + "' AND " + KEY_Machine_Id + " = '" + machine_Id + "'"
                }
            }

            val c = mdb!!.fetch(query)
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        val id = c.getInt(c.getColumnIndex(KEY_ID))
                        val machine_id = c.getString(c.getColumnIndex(KEY_Machine_Id))
                        val stress = c.getString(c.getColumnIndex(KEY_CONTINUOUS_STRESS))
                        val date = c.getString(c.getColumnIndex(KEY_Date))
                        val workoutTime = c.getString(c.getColumnIndex(KEY_WorkoutTime))

                        // Stress readings reuse ContinuousHeartRateModel, with the stress text in
                        // the third argument, the slot that TBL_CONTINUOUS_HEART fills with
                        // heart_rate.
                        list.add(
                            ContinuousHeartRateModel(
                                id,
                                machine_id,
                                stress,
                                date,
                                workoutTime
                            )
                        )
                    } while (c.moveToNext())
                }
                c.close()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error- update :" + e.message)
        }

        return list
    }

    fun delete(date: String): Boolean {
        var result = false
        try {
            // Every row with exactly that date_workout text is removed, for all machines.
            val query = "DELETE FROM $TBL_NAME WHERE $KEY_Date = '${date.replace("'", "''")}'"

            mdb!!.query(query)
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
        }

        return result
    }

    fun update_key(id: String, key: String, value: String): Boolean {
        var result = false
        try {
            // quotes are doubled so the value stays a single SQL literal
            val query = "update $TBL_NAME set $key = '${value.replace("'", "''")}' where  id=$id"
            // Only value is quoted, so update_key("4", "countinous_stress", "30.5") runs update
            // tbl_continuous_stress set countinous_stress = '30.5' where  id=4.
            mdb!!.query(query)
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
        }

        return result
    }

    companion object {
        const val TAG = "TBL_location"
        const val TBL_NAME = "tbl_continuous_stress"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        /**
         * Tables built from CREATE_TABLE use this exact column name, so renaming the constant
         * without recreating the table breaks reads and writes.
         */
        const val KEY_CONTINUOUS_STRESS = "countinous_stress"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"
        /**
         * time_workout has REAL affinity, so a numeric-looking time string is stored as a number:
         * "1230" is kept as 1230.0.
         */
        const val CREATE_TABLE =
            "Create table if not exists " + TBL_NAME + "(" + KEY_ID + " integer primary key , " +
                    KEY_Machine_Id + "  text,  " +
                    KEY_CONTINUOUS_STRESS + " text, " +
                    KEY_WorkoutTime + " real default(0), " +
                    KEY_Date + " text);"

        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }

}
