/*
 * Wraps the tbl_bo table on top of DB_Handler. add_record builds a row from a machine id, a bo
 * value, a date and a time and passes it to DB_Handler.insert. getGraphData reads every row back
 * through DB_Handler.fetch into BOModel objects, while delete and update_key send a delete or a
 * one-column update through DB_Handler. DB_Handler.onCreate runs the companion's CREATE_TABLE, so
 * the column constants here define the real table.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.cydeto.helix_band.model.BOModel

class TBL_BO {
    var mdb: DB_Handler? = null
    var db: SQLiteDatabase? = null
    var context: Context

    constructor(context: Context) {
        this.context = context
        // Each table object gets its own helper, which also resets the context that
        // DB_Handler.open uses.
        mdb = DB_Handler(context)
    }

    /**
     * add record (use to add to database)
     */
    fun add_record(machine_id: String?, bo: Int?, workoutDate: String?, workoutTime: String?): Long {
        var result: Long = 0
        try {
            // bo is an Int stored in a text column, so 97 reads back as "97"; workoutTime goes
            // into a real column, where text such as "12" is stored as the number 12.0.
            val cv = ContentValues()
            cv.put(KEY_Machine_Id, machine_id)
            cv.put(KEY_BO, bo)
            cv.put(KEY_Date, workoutDate)
            cv.put(KEY_WorkoutTime, workoutTime)
            // The result is the new row id, -1 from a failed insert, or 0 when an exception is
            // caught here or inside DB_Handler.insert.
            result = mdb!!.insert(cv, TBL_NAME)
        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
            result = 0
        }
        return result
    }

    /**
     * get all records; the date and machine arguments are not applied to the query
     */
    fun getGraphData(date1: String, date2: String, machineId: String?): List<BOModel> {
        var listBo: MutableList<BOModel> = ArrayList()
        try {
            val query_str = "select * from $TBL_NAME"
            Log.e(TAG, "Query:$query_str")
            val c: Cursor? = mdb!!.fetch(query_str)
            if (c != null) {
                // moveToFirst is false on an empty table, so the loop is skipped and an empty list
                // is returned.
                if (c.moveToFirst()) {
                    do {
                        val id: Int = c.getInt(c.getColumnIndex(KEY_ID))
                        // These are declared as non-null String, so a null column throws here; the
                        // catch below then returns only the rows read before it.
                        val machine_id: String = c.getString(c.getColumnIndex(KEY_Machine_Id))
                        val bo: String = c.getString(c.getColumnIndex(KEY_BO))
                        val date: String = c.getString(c.getColumnIndex(KEY_Date))
                        // time_workout is a real column, so getString returns the number's text
                        // form, such as "12.0".
                        val workoutTime: String = c.getString(c.getColumnIndex(KEY_WorkoutTime))
                        val boModel = BOModel(id, machine_id, bo, date, workoutTime)
                        listBo.add(boModel)
                    } while (c.moveToNext())
                }
                c.close()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error- update :" + e.message)
        }
        return listBo
    }

    /***
     * Delete the record with the given id, or all records when id is not positive
     */
    fun delete(id: Int): Boolean {
        return try {
            var query_str = "Delete from $TBL_NAME "
            // With id 5 the statement becomes "Delete from tbl_bo  where id=5 ;"; with id 0 or
            // below no where clause is added.
            query_str += if (id > 0) {
                " where id=$id ;"
            } else ""
            // DB_Handler.query catches its own errors, so true means only that the call returned.
            mdb!!.query(query_str)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
            false
        }
    }

    /***
     * update any row
     */
    fun update_key(id: String, key: String, `val`: String): Boolean {
        return try {
            val cv = ContentValues()
            // key may name any column, and the value is stored as a string in the row whose id
            // matches through the "id=?" placeholder; the count that update returns is discarded,
            // so true is returned even when no row matches.
            cv.put(key, `val`)
            mdb!!.update(TBL_NAME, cv, "id=?", arrayOf(id))
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
            false
        }
    }

    companion object {
        const val TAG = "TBL_BO"
        const val TBL_NAME = "tbl_bo"
        const val KEY_ID = "id"
        const val KEY_Machine_Id = "machine_id"
        const val KEY_BO = "bo"
        const val KEY_Date = "date_workout"
        const val KEY_WorkoutTime = "time_workout"

        //////////Create and Delete Table Queries
        const val CREATE_TABLE = ("Create table if not exists " + TBL_NAME + "("
                + KEY_ID + " integer primary key , " + KEY_Machine_Id
                + "  text,  " + KEY_BO + " text,"
                + KEY_WorkoutTime + " real default(0), " + KEY_Date + " text);")
        const val DELETE_TABLE = "Drop table if exists $TBL_NAME;"
    }
}
