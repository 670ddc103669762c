/*
 * Keeps the app's SQLite database file: it creates the tables on first open, rebuilds part of the
 * schema when the version changes, and gives the table classes four entry points. Writes through
 * insert, update and query each open a fresh connection with open() and close it before returning.
 * Reads through fetch use one connection cached in the companion object and leave the returned
 * cursor open. Each constructor call stores its Context in the shared companion field that open()
 * needs, so an instance must exist before any write, and failures are logged and turned into 0 or
 * null results instead of being thrown.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DB_Handler(con: Context) :
    SQLiteOpenHelper(con, DB_NAME, null, Version) {
    val TAG = "DB_Handler"
    private val DB_FILEPATH = "/data/data/com.cydeto.helix_band/databases/" + DB_NAME

    init {
        // Every new instance overwrites the shared context, so open() builds its helper from
        // whichever context was stored last.
        context = con
    }

    companion object {
        const val DB_NAME = "db_arcab.db"
        private const val Version = 4
        private val mInstance: DB_Handler? = null
        /**
         * These cached connections live in the companion, so all instances share them, and the
         * first instance to ask opens them.
         */
        private var db_writer: SQLiteDatabase? = null
        private var db_reader: SQLiteDatabase? = null
        private lateinit var context: Context

    }

    /**
     * Opens the writable connection on first use and then returns the same object without checking
     * whether it is still open.
     */
    val instanceWriter: SQLiteDatabase?
        get() {
            if (db_writer == null) {
                db_writer = this.writableDatabase
            }
            return db_writer
        }

    /**
     * The reader is also obtained with writableDatabase, so fetch reads through a writable
     * connection that is cached after the first call.
     */
    val instanceReader: SQLiteDatabase?
        get() {
            if (db_reader == null) {
                db_reader = writableDatabase
            }
            return db_reader
        }

    /**
     * Runs when the file has no schema, and again from onUpgrade, where "if not exists" lets
     * tables that survived keep their rows. All statements share one try, so an exception skips
     * every statement after it and is only logged.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.execSQL("Create table if not exists tbl_graph(id integer primary key , machine_id  text,  steps text,calories  real default(0), isUploaded integer default(0), travel_distance  real default(0),  time_workout real default(0), isSport real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_bp(id integer primary key , machine_id  text,  systolic  text,  diastolic text,time_workout real default(0), date_workout text);")
            db.execSQL(TBL_BO.CREATE_TABLE)
            db.execSQL("Create table if not exists tbl_heart(id integer primary key , machine_id  text,  heart text,time_workout real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_sleep(id integer primary key , machine_id  text,  lightsleep  text,  deepsleep text,time_workout real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_sports(id integer primary key , machine_id  text,  steps text,calories  real default(0), isUploaded integer default(0), travel_distance  real default(0),  time_workout real default(0), time_total real default(0), isSport real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_contacts(id integer primary key , contact_id  text,  name text, number text, image text);")
            db.execSQL("Create table if not exists tbl_continuous_heart(id integer primary key , machine_id  text,  heart_rate text, time_workout real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_continuous_temperature(id integer primary key , machine_id  text,  Temperature text, time_workout real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_stress(id integer primary key , machine_id  text,  stress text,time_workout real default(0), date_workout text);")
            db.execSQL("Create table if not exists tbl_continuous_stress(id integer primary key , machine_id  text,  countinous_stress text, time_workout real default(0), date_workout text);")
            db.execSQL(TBL_BODY_TEMP.CREATE_TABLE)
        } catch (e: Exception) {
            Log.e(TAG, "Error: " + e.message)
        }
    }

    /**
     * A version bump drops only the seven tables named here, tbl_body_temp included. The tables
     * tbl_bp, tbl_heart, tbl_sleep, tbl_sports and tbl_bo keep their rows and old columns, because
     * onCreate's "if not exists" skips them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (newVersion > oldVersion) {
            db.execSQL("Drop table if exists tbl_graph;")
            db.execSQL("Drop table if exists tbl_continuous_heart;")
            db.execSQL("Drop table if exists tbl_continuous_temperature;")
            db.execSQL("Drop table if exists tbl_contacts;")
            db.execSQL("Drop table if exists tbl_stress;")
            db.execSQL("Drop table if exists tbl_continuous_stress;")
            db.execSQL(TBL_BODY_TEMP.DELETE_TABLE)
        }
        onCreate(db)
    }

    @Throws(SQLException::class)
    fun open(): SQLiteDatabase {
        return DB_Handler(context).writableDatabase
    }

    override fun close() {
        super.close()
    }

    /**
     * Returns the new row id, -1 when SQLiteDatabase.insert reports a failed insert, or 0 when
     * opening or inserting throws; the finally block closes the connection when an exception
     * skipped the close inside try.
     */
    fun insert(cv: ContentValues?, tbl: String): Long {
        Log.i(TAG, "TABLE :$tbl")
        var id: Long = 0
        var db: SQLiteDatabase? = null
        try {
            db = open()
            id = db!!.insert(tbl, null, cv)
            db.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error: 172: " + e.message)
        } finally {
            if (db != null && db.isOpen()) {
                db.close()
            }
        }
        return id
    }

    /**
     * Runs the SQL exactly as given, with no bind arguments, on the cached reader. The cursor is
     * returned unclosed, so the caller must close it, and the result is null when the query
     * throws.
     */
    fun fetch(query: String): Cursor? {
        Log.i(TAG, "STR :$query")
        var mCursor: Cursor? = null
        try {
            val db = instanceReader
            mCursor = db!!.rawQuery(query, null)
        } catch (e: Exception) {
            Log.e(TAG, "Error: 182: " + e.message)
        }
        return mCursor
    }

    /**
     * key is a where clause whose ? marks are filled in order from arr; returns the number of rows
     * changed, or 0 on failure.
     */
    fun update(tbl: String, cv: ContentValues?, key: String?, arr: Array<String>?): Int {
        Log.i(TAG, "TABLE :$tbl")
        var count = 0
        var db: SQLiteDatabase? = null
        try {
            db = open()
            count = db!!.update(tbl, cv, key, arr)
            db.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error: 182: " + e.message)
        } finally {
            if (db != null && db.isOpen()) {
                db.close()
            }
        }
        return count
    }

    /**
     * Runs one statement that returns no rows on a fresh connection; errors are only logged, so
     * the caller gets no sign that the statement failed.
     */
    fun query(str: String) {
        Log.i(TAG, "SQL :$str")
        var db: SQLiteDatabase? = null
        try {
            db = open()
            db!!.execSQL(str)
            db.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error: 182: " + e.message)
        } finally {
            if (db != null && db.isOpen()) {
                db.close()
            }
        }
    }
}
