/*
 * Holds continuous temperature readings in tbl_continuous_temperature through a DB_Handler made in
 * the constructor, and returns them as ContinuousTemperatureModel lists. add_record writes one
 * reading. getGraph reads one machine's readings for a single day or a date range. delete clears
 * every reading of a date, and update_key edits one column of a row by id. Each method catches
 * exceptions, logs them under TAG and returns 0, false, or the list gathered so far.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.ContinuousTemperatureModel

class TBL_TEMPERATURE {
    var context: Context
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null


    constructor(context: Context) {
        this.context = context
        mdb = DB_Handler(this.context)
    }


    /**
     * Inserts machine, temperature, date and time, and returns the id from DB_Handler.insert, or 0
     * on an exception. The Float temperature lands in a text column, so a later read returns it as
     * text such as "36.5".
     */
    fun add_record(machine_id: String?, temp: Float?, workoutDate: String?, workoutTime: String?): Long {
        var id: Long = 0
        try {
            val values: ContentValues = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_TEMP, temp)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)

            id = mdb!!.insert(values, TBL_NAME)
        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
            id = 0
        }
        return id
    }

    /**
     * isSport is accepted but neither query uses it. Rows are filtered by machine, and by
     * date_workout either equal to date1 or, when date2 is given, between the two dates by text
     * comparison. A null machineId becomes the text "null" through toString.
     */
    fun getGraph(date1: String, date2: String, isSport: String?, machineId: String?): List<ContinuousTemperatureModel> {
        var modal_list: MutableList<ContinuousTemperatureModel> = ArrayList()
        try {
            var query: String = ""
            // No start date gives an empty query; no end date matches the single day
            if (date1.isEmpty()) {
                query = ""
            } else if (date2.isNotEmpty()) {
                query = "SELECT * FROM " + TBL_NAME +
                        " WHERE " + KEY_Date + " BETWEEN " + DatabaseUtils.sqlEscapeString(date1) + " AND " + DatabaseUtils.sqlEscapeString(date2) +
                        " AND " + KEY_Machine_Id + " = " + DatabaseUtils.sqlEscapeString(machineId.toString())
            } else {
                query = "SELECT * FROM " + TBL_NAME +
                        " WHERE " + KEY_Date + " = " + DatabaseUtils.sqlEscapeString(date1) +
                        " AND " + KEY_Machine_Id + " = " + DatabaseUtils.sqlEscapeString(machineId.toString())

            }
            // Whatever DB_Handler.fetch does with an empty query decides the result when date1 is
            // empty; any exception leaves the list empty.
            val crs = mdb!!.fetch(query)
            if (crs != null) {
                if (crs.moveToFirst()) {
                    do {
                        val id: Int = crs.getInt(crs.getColumnIndex(KEY_ID))
                        val machine_id: String = crs.getString(crs.getColumnIndex(KEY_Machine_Id))
                        val temperature: String = crs.getString(crs.getColumnIndex(KEY_TEMP))
                        val date: String = crs.getString(crs.getColumnIndex(KEY_Date))
                        val workoutTime: String = crs.getString(crs.getColumnIndex(KEY_WorkoutTime))
                        val model = ContinuousTemperatureModel(id, machine_id, temperature, date, workoutTime)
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
     * Removes every reading whose date_workout equals date, across all machines. Returns true when
     * no exception is thrown, even if nothing matched.
     */
    fun delete(date: String): Boolean {
        try {
            val query = "DELETE FROM " + TBL_NAME + " WHERE " + KEY_Date + " = " + DatabaseUtils.sqlEscapeString(date)
            mdb!!.query(query)
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :${e.message}")
            return false
        }
    }

    /**
     * key and id go into the statement unquoted, so they must be a column name and a numeric id;
     * value alone is escaped with sqlEscapeString.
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
        const val TBL_NAME = "tbl_continuous_temperature"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_TEMP = "Temperature"
        const val KEY_WorkoutTime = "time_workout"
        const val KEY_Date = "date_workout"

        const val TAG = "TBL_temperature"

        /**
         * Temperature is declared text, so readings are stored and returned as strings. IF NOT
         * EXISTS means changes here only shape a newly created table.
         */
        const val CREATE_TABLE = "Create table if not exists " + TBL_NAME +
                "(" + KEY_ID + " integer primary key , " +
                KEY_Machine_Id + "  text, " +
                " " + KEY_TEMP + " text," +
                " " + KEY_WorkoutTime + " real default(0), " +
                KEY_Date + " text" +
                ");"


        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }
}
