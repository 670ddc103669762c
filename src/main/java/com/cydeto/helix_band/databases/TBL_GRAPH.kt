/*
 * Stores per-device activity rows (steps, calories, distance, date, time, sport flag) in tbl_graph
 * and reads them back as LocationUpdate objects. Every call goes through the DB_Handler built in
 * init: add_record inserts, getGraph filters by date, sport flag and machine id, and delete and
 * update_key run raw statements. The companion constants supply the column names shared by these
 * queries and CREATE_TABLE. Each method logs the exceptions it catches and returns a fallback
 * value instead of throwing.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.cydeto.helix_band.model.LocationUpdate

class TBL_GRAPH(context: Context) {

    var context: Context
    var db: SQLiteDatabase? = null
    /**
     * Handler through which every insert, fetch and statement in this class runs; it is set once
     * in init, and the !! calls below rely on that.
     */
    var mdb: DB_Handler? = null


    init {
        this.context = context
        mdb = DB_Handler(context)
    }

    /**
     * Inserts one activity row with isUploaded forced to 0 and returns what DB_Handler.insert
     * returns, or 0 if an exception was caught and logged.
     */
    fun add_record(
        machine_id: String?,
        steps: Int?,
        calories: Float,
        distance_travel: Float,
        workoutDate: String?,
        isSport: String?,
        workoutTime: String?
    ): Long {
        var id: Long = 0
        try {
            val values = ContentValues()
            values.put(KEY_Machine_Id, machine_id)
            values.put(KEY_Steps, steps)
            values.put(KEY_Calories, calories)
            values.put(KEY_isUploaded, 0)
            values.put(KEY_distance_travel, distance_travel)
            values.put(KEY_Date, workoutDate)
            values.put(KEY_isSport, isSport)
            values.put(KEY_WorkoutTime, workoutTime)
            id = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :${e.message}")
        }

        return id
    }

    fun getGraph(
        date1: String,
        date2: String,
        isSport: String?,
        machineId: String?
    ): List<LocationUpdate> {
        val list = java.util.ArrayList<LocationUpdate>()
        try {
            var query = ""
            // A date1 alone selects rows of exactly that date, and both dates select the inclusive
            // BETWEEN range. Dates are compared as text, so they must share one sortable format
            // for the range to hold. A null isSport or machineId is matched as the text null
            // through toString().
            val query1 = if (date1.isNotEmpty()) {
                if (date2.isNotEmpty()) {
                    "SELECT * FROM ${TBL_GRAPH.TBL_NAME} WHERE ${com.cydeto.helix_band.databases.TBL_GRAPH.KEY_Date} BETWEEN ${DatabaseUtils.sqlEscapeString(date1)} AND ${DatabaseUtils.sqlEscapeString(date2)} AND ${TBL_GRAPH.KEY_isSport} = ${DatabaseUtils.sqlEscapeString(isSport.toString())} AND ${TBL_GRAPH.KEY_Machine_Id} = ${DatabaseUtils.sqlEscapeString(machineId.toString())}"
                } else {
                    "SELECT * FROM ${TBL_GRAPH.TBL_NAME} WHERE ${com.cydeto.helix_band.databases.TBL_GRAPH.KEY_Date} = ${DatabaseUtils.sqlEscapeString(date1)} AND ${TBL_GRAPH.KEY_isSport} = ${DatabaseUtils.sqlEscapeString(isSport.toString())} AND ${TBL_GRAPH.KEY_Machine_Id} = ${DatabaseUtils.sqlEscapeString(machineId.toString())}"
                }


            } else {
                query
            }
            val cursor = mdb!!.fetch(query1)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are looked up by name, so their order in CREATE_TABLE does not
                        // matter; steps, calories, distance, time and isSport are all read back as
                        // strings.
                        list.add(
                            LocationUpdate(
                                cursor.getInt(cursor.getColumnIndex(TBL_GRAPH.KEY_ID)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_Machine_Id)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_Steps)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_Calories)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_Date)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_distance_travel)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_WorkoutTime)),
                                cursor.getString(cursor.getColumnIndex(TBL_GRAPH.KEY_isSport)),
                                cursor.getInt(cursor.getColumnIndex(TBL_GRAPH.KEY_isUploaded))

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
     * Deletes the row with this id when id is positive; 0 or a negative id empties the whole
     * table, so delete(0) clears every row. Returns false only when an exception is caught.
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
     * Sets one column of one row. value and id are quoted with sqlEscapeString, while key goes
     * into the SQL as it stands and so must be a column name of this table. Returns true unless an
     * exception is caught.
     */
    fun update_key(id: String, key: String, value: String): Boolean {
        var result: Boolean
        try {
            val query = "update $TBL_NAME set $key = ${DatabaseUtils.sqlEscapeString(value)} where  $KEY_ID=${DatabaseUtils.sqlEscapeString(id)}"
            mdb!!.query(query)
            result = true

        } catch (e: Exception) {
            Log.e("TBL_location", "Error- delete :${e.message}")
            result = false
        }
        return result
    }

    companion object {

        const val TAG = "TBL_location"
        const val TBL_NAME = "tbl_graph"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_Steps = "steps"
        const val KEY_Calories = "calories"
        const val KEY_distance_travel = "travel_distance"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"
        const val KEY_isSport = "isSport"
        const val KEY_isUploaded = "isUploaded"

        /**
         * id is declared integer primary key, so SQLite assigns it when insert leaves it out;
         * calories, isUploaded, distance, time and isSport default to 0 when they are not
         * supplied.
         */
        const val CREATE_TABLE =
            "Create table if not exists ${TBL_GRAPH.TBL_NAME}(${TBL_GRAPH.KEY_ID} integer primary key , ${TBL_GRAPH.KEY_Machine_Id}  text,  ${TBL_GRAPH.KEY_Steps} text,${TBL_GRAPH.KEY_Calories}  real default(0), ${TBL_GRAPH.KEY_isUploaded} integer default(0), ${TBL_GRAPH.KEY_distance_travel}  real default(0),  ${TBL_GRAPH.KEY_WorkoutTime} real default(0), ${TBL_GRAPH.KEY_isSport} real default(0), ${TBL_GRAPH.KEY_Date} text);"
        const val DELETE_TABLE = "Drop table if exists ${TBL_GRAPH.TBL_NAME};"


    }
}
