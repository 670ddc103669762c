/*
 * Keeps heart-rate readings per device in tbl_heart and returns them as HeartModel objects, using
 * the DB_Handler created in init for every query. add_record writes a row, getGraphData reads rows
 * with bound parameters, and delete and update_key run raw statements. Each method catches and
 * logs its own exceptions.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.cydeto.helix_band.model.HeartModel

class TBL_HEART(context: Context) {

    var context: Context
    var db: SQLiteDatabase? = null
    var mdb: DB_Handler? = null


    init {
        this.context = context
        mdb = DB_Handler(context)
    }

    /**
     * The heart rate is stored in the heart column, which is text. Returns the inserted id, or 0
     * when an exception is caught and logged.
     */
    fun add_record(
        machine_id: String?,
        heartRate: Int?,
        workoutDate: String?,
        workoutTime: String?
    ): Long {
        var id: Long = 0
        try {
            val values = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_HEART, heartRate)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_WorkoutTime, workoutTime)
            id = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
        }

        return id
    }

    fun getGraphData(date1: String, date2: String, machineId: String?): List<HeartModel> {
        val list = java.util.ArrayList<HeartModel>()
        try {
            var query = "select * from $TBL_NAME"
            // A date range keeps that machine's rows between the two dates; empty dates keep every row.
            val args = if (date1.isNotEmpty() && date2.isNotEmpty()) arrayOf(date1, date2, machineId.toString()) else null
            // A range needs both dates: if only one is given, the query has no where clause at
            // all. The ? marks are bound by rawQuery, so the dates and machine id need no escaping
            // here; a null machineId is bound as the text null.
            if (args != null) query += " where $KEY_Date between ? and ? and $KEY_Machine_Id = ?"
            Log.e(TAG, "Query:$query")
            // rawQuery binds args to the ? marks in order: date1, date2, then machine id.
            val cursor = mdb!!.instanceReader!!.rawQuery(query, args)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Heart rate and time are read as strings whatever their stored type, and
                        // columns are looked up by name.
                        list.add(
                            HeartModel(
                                cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                                cursor.getString(cursor.getColumnIndex(KEY_Machine_Id)),
                                cursor.getString(cursor.getColumnIndex(KEY_HEART)),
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
     * A positive id deletes that row; any id of 0 or less deletes every row in tbl_heart.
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
     * key is placed in the SQL unquoted and must name a column. value and id are quoted with
     * sqlEscapeString, so update_key("5", KEY_HEART, "72") runs set heart = '72' where id = '5'.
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

        const val TAG = "TBL_HEART"
        const val TBL_NAME = "tbl_heart"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_HEART = "heart"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"

        /**
         * Unlike tbl_graph, this table has no isUploaded or isSport column; heart is text and
         * time_workout defaults to 0.
         */
        const val CREATE_TABLE =
            "Create table if not exists ${TBL_HEART.TBL_NAME}(${TBL_HEART.KEY_ID} integer primary key , ${TBL_HEART.KEY_Machine_Id}  text,  ${TBL_HEART.KEY_HEART} text,${TBL_HEART.KEY_WorkoutTime} real default(0), ${TBL_HEART.KEY_Date} text);"
        const val DELETE_TABLE = "Drop table if exists ${TBL_HEART.TBL_NAME};"


    }
}
