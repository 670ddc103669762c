/*
 * Saves light and deep sleep amounts per device in tbl_sleep and reads them back as SleepModel
 * objects through the DB_Handler made in init. getGraphData either totals each day's sleep across
 * a date range or lists one day's raw rows. delete and update_key run raw statements, and every
 * method catches and logs its own exceptions.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.cydeto.helix_band.model.SleepModel

class TBL_SLEEP(context: Context) {

    var context: Context
    var db: SQLiteDatabase? = null
    var mdb: DB_Handler? = null


    init {
        this.context = context
        mdb = DB_Handler(context)
    }

    /**
     * Stores light and deep as given into text columns and returns DB_Handler.insert's result, or
     * 0 after a caught exception.
     */
    fun add_record(
        machine_id: String?,
        light: Int?,
        deep: Int?,
        workoutDate: String?,
        workoutTime: String?
    ): Long {
        var id: Long = 0
        try {
            val values = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_LIGHT, light)
            values.put(KEY_DEEP, deep)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)
            id = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
        }

        return id
    }

    fun getGraphData(date1: String, date2: String, machineId: String?): List<SleepModel> {
        val list = java.util.ArrayList<SleepModel>()
        try {
            var query = ""
            // Both dates give a per-date summary: the machine's rows inside the inclusive range
            // are grouped by date and light and deep are summed, so three rows of one date with
            // light 10, 20 and 30 become one row with light 60. id and time are not aggregated, so
            // SQLite takes them from one row of each group. The filter uses TBL_HEART column
            // constants, which hold the same names as this table's columns.
            val query1 = if (date1.isNotEmpty() && date2.isNotEmpty()) {
                    "SELECT id,${TBL_SLEEP.KEY_Machine_Id},sum(${TBL_SLEEP.KEY_LIGHT}) as ${TBL_SLEEP.KEY_LIGHT},sum(${TBL_SLEEP.KEY_DEEP}) as ${TBL_SLEEP.KEY_DEEP},${TBL_SLEEP.KEY_WorkoutTime},${TBL_SLEEP.KEY_Date} FROM ${TBL_SLEEP.TBL_NAME} WHERE ${TBL_HEART.KEY_Date} BETWEEN ${DatabaseUtils.sqlEscapeString(date1)} AND ${DatabaseUtils.sqlEscapeString(date2)} AND ${TBL_HEART.KEY_Machine_Id} = ${DatabaseUtils.sqlEscapeString(machineId.toString())} GROUP BY ${TBL_HEART.KEY_Date}"
            }
                else if (date1.isNotEmpty()) {
                        "SELECT * FROM ${TBL_SLEEP.TBL_NAME} WHERE ${TBL_HEART.KEY_Date} = ${DatabaseUtils.sqlEscapeString(date1)} AND ${TBL_HEART.KEY_Machine_Id} = ${DatabaseUtils.sqlEscapeString(machineId.toString())}"
                    } else {
                // With date1 empty, the query stays the empty string; with only date1, the branch
                // above returns that date's rows one by one without summing.
                query
            }


            Log.e(TAG, "Query:$query1")
            val cursor = mdb!!.fetch(query1)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The summed columns are aliased back to lightsleep and deepsleep, so this
                        // same name-based mapping fits both query shapes.
                        list.add(
                            SleepModel(
                                cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                                cursor.getString(cursor.getColumnIndex(KEY_Machine_Id)),
                                cursor.getString(cursor.getColumnIndex(KEY_LIGHT)),
                                cursor.getString(cursor.getColumnIndex(KEY_DEEP)),
                                cursor.getString(cursor.getColumnIndex(KEY_Date)),
                                cursor.getString(cursor.getColumnIndex(KEY_WorkoutTime)),

                                )
                        )
                    } while (cursor.moveToNext())

                }

                cursor.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error- update :${e.message}")

        }
        return list
    }

    /**
     * A positive id removes that row; 0 or below removes all sleep rows.
     */
    fun delete(id: Int): Boolean {
        var isDelete: Boolean
        try {

            val query = if (id > 0) "Delete from $TBL_NAME  where ${KEY_ID}=$id ;"
            else "Delete from $TBL_NAME "
            mdb!!.query(query)
            isDelete = true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :${e.message}")
            isDelete = false
        }
        return isDelete
    }

    /**
     * key goes into the statement unquoted and must be a column of tbl_sleep. value and id are
     * quoted, and true means no exception was thrown.
     */
    fun update_key(id: String, key: String, value: String): Boolean {
        var result: Boolean
        try {
            val query = "update $TBL_NAME set $key = ${DatabaseUtils.sqlEscapeString(value)} where  $KEY_ID=${DatabaseUtils.sqlEscapeString(id)}"
            mdb!!.query(query)
            result = true

        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :${e.message}")
            result = false
        }
        return result
    }

    companion object {

        const val TAG = "TBL_SLEEP"
        const val TBL_NAME = "tbl_sleep"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_LIGHT = "lightsleep"
        const val KEY_DEEP = "deepsleep"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"

        const val CREATE_TABLE =
            "Create table if not exists ${TBL_SLEEP.TBL_NAME}(${TBL_SLEEP.KEY_ID} integer primary key , ${TBL_SLEEP.KEY_Machine_Id}  text,  ${TBL_SLEEP.KEY_LIGHT}  text,  ${TBL_SLEEP.KEY_DEEP} text,${TBL_SLEEP.KEY_WorkoutTime} real default(0), ${TBL_SLEEP.KEY_Date} text);"
        const val DELETE_TABLE = "Drop table if exists ${TBL_SLEEP.TBL_NAME};"


    }
}
