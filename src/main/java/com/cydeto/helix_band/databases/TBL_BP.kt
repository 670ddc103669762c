/*
 * Stores blood pressure readings in the tbl_bp SQLite table through a DB_Handler that each
 * instance creates. add_record builds a ContentValues row and inserts it, getGraphData reads rows
 * back into BPModel objects, and delete and update_key pass raw SQL strings to mdb.query. Every
 * method catches its own exceptions, logs them under TAG and returns 0, an empty or partial list,
 * or false instead of throwing.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.BPModel

class TBL_BP(var context: Context) {
    /**
     * mdb is set in init, so the !! calls hold as long as no caller assigns null to this public
     * var.
     */
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null

    init {
        mdb = DB_Handler(this.context)
    }

    fun add_record(
        machine_id: String?,
        systolic: Int?,
        diastolic: Int?,
        workoutDate: String?,
        workoutTime: String?
    ): Long {
        // Stays 0 when building or inserting the row throws; otherwise it holds whatever
        // mdb.insert returns.
        var returnResult: Long = 0
        try {
            val values = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            // systolic and diastolic go into text columns, so 120 is stored as "120" and read back
            // by getGraphData as that string.
            values.put(KEY_SYS, systolic)
            values.put(KEY_DIA, diastolic)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)

            returnResult = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
        }

        return returnResult
    }

    fun getGraphData(date1: String, date2: String, machineId: String?): List<BPModel> {
        val list = ArrayList<BPModel>()

        try {
            // The query has no WHERE clause, so each row in tbl_bp becomes one BPModel.
            val query = "select * from " + TBL_NAME
            Log.e(TAG, "Query:" + query)
            val c = mdb!!.fetch(query)
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        val id = c.getInt(c.getColumnIndex(KEY_ID))
                        val machine_id = c.getString(c.getColumnIndex(KEY_Machine_Id))
                        val systolic = c.getString(c.getColumnIndex(KEY_SYS))
                        val diastolic = c.getString(c.getColumnIndex(KEY_DIA))
                        val date = c.getString(c.getColumnIndex(KEY_Date))
                        val workoutTime = c.getString(c.getColumnIndex(KEY_WorkoutTime))

                        list.add(
                            BPModel(
                                id,
                                machine_id,
                                systolic,
                                diastolic,
                                date,
                                workoutTime
                            )
                        )
                    } while (c.moveToNext())
                }
                c.close()
            }

        } catch (e: Exception) {
            // If a column read throws inside the loop, the list keeps the rows added before it and
            // is returned as it is.
            Log.e(TAG, "Error- update :" + e.message)
        }

        return list
    }

    fun delete(id: Int): Boolean {
        var result = false
        try {
            var query = "Delete from " + TBL_NAME + " "
            // For an id of 0 or below no WHERE clause is added, so the statement deletes every row
            // in tbl_bp; id 5 gives Delete from tbl_bp  where id=5 ;.
            if (id > 0) {
                query += " where id=" + id + " ;"
            }

            mdb!!.query(query)
            // true only means the statement did not throw, not that any row matched.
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
            // Only value is quoted; key goes in as a column name and id as bare text, so
            // update_key("5", "systolic", "120") runs update tbl_bp set systolic = '120' where
            // id=5.
            mdb!!.query(query)
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
        }

        return result
    }

    companion object {
        const val TAG = "TBL_BP"
        const val TBL_NAME = "tbl_bp"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_SYS = "systolic"
        const val KEY_DIA = "diastolic"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"
        /**
         * id integer primary key aliases SQLite's rowid, so inserts that omit it get the next id;
         * time_workout has REAL affinity, so a time string that parses as a number, such as
         * "1230", is stored as 1230.0, while "12:30" stays text.
         */
        const val CREATE_TABLE =
            "Create table if not exists " + TBL_NAME + "(" + KEY_ID + " integer primary key , " +
                    KEY_Machine_Id + "  text,  " +
                    KEY_SYS + "  text,  " +
                    KEY_DIA + " text," +
                    KEY_WorkoutTime + " real default(0), " +
                    KEY_Date + " text);"

        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }

}
