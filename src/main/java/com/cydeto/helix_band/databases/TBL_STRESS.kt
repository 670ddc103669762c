/*
 * Keeps stress readings in the tbl_stress SQLite table through a DB_Handler created per instance,
 * and returns them as StressModel lists. add_record inserts a row with machine, stress value, date
 * and time. getGraphData reads the whole table back, while delete and update_key change rows by
 * id. Failures are logged under TAG and become 0, false, or an empty or partial list rather than
 * being thrown.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.StressModel

class TBL_STRESS {
    var context: Context
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null


    constructor(context: Context) {
        this.context = context
        mdb = DB_Handler(this.context)
    }


    /**
     * stress is written to the stress column. Returns the inserted id, or 0 when an exception is
     * thrown.
     */
    fun add_record(machine_id: String?, stress: Int?, workoutDate: String?, workoutTime: String?): Long {
        var id: Long = 0
        try {
            val values: ContentValues = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_STRESS, stress)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)

            id = mdb!!.insert(values, TBL_NAME)
        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
            id = 0
        }
        return id
    }


    // Reads every stored row; the date and machine arguments are not used
    fun getGraphData(date1: String, date2: String, machineId: String?): List<StressModel> {
        var modal_list: MutableList<StressModel> = ArrayList()
        try {
            var query: String = ""
            query = "select * from $TBL_NAME"
            // Logs the full query text at error level on every call.
            Log.e(TAG, "Query:$query")
            val crs = mdb!!.fetch(query)
            if (crs != null) {
                if (crs.moveToFirst()) {
                    do {
                        val id: Int = crs.getInt(crs.getColumnIndex(KEY_ID))
                        val machine_id: String = crs.getString(crs.getColumnIndex(KEY_Machine_Id))
                        // stress sits in a text column, so an insert of 42 comes back here as the
                        // string "42".
                        val stress: String = crs.getString(crs.getColumnIndex(KEY_STRESS))
                        val date: String = crs.getString(crs.getColumnIndex(KEY_Date))
                        val workoutTime: String = crs.getString(crs.getColumnIndex(KEY_WorkoutTime))
                        val model = StressModel(id, machine_id, stress, date, workoutTime)
                        modal_list.add(model)
                    } while (crs.moveToNext())
                }
                crs.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error- update :" + e.message)
        }

        // Empty when the table has no rows or the query throws; rows read before an exception are
        // kept.
        return modal_list
    }

    /**
     * A positive id deletes that row, while zero or a negative id clears the whole table. The
     * result is true whenever no exception is thrown.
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
     * key and id are placed into the statement unquoted, so they must be a column name and a
     * numeric id; only value is escaped. Returns true even if no row has that id.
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

    companion object {
        //////////////////////////////////////////////////////////// Table Details
        const val TBL_NAME = "tbl_stress"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_STRESS = "stress"
        const val KEY_WorkoutTime = "time_workout"
        const val KEY_Date = "date_workout"

        const val TAG = "TBL_STRESS"

        /**
         * stress is text and time_workout is real with default 0; because of IF NOT EXISTS, edits
         * here affect only a newly created table.
         */
        const val CREATE_TABLE = "Create table if not exists " + TBL_NAME +
                "(" + KEY_ID + " integer primary key , " +
                KEY_Machine_Id + "  text, " +
                " " + KEY_STRESS + " text," +
                KEY_WorkoutTime + " real default(0), " +
                KEY_Date + " text" +
                ");"


        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }
}
