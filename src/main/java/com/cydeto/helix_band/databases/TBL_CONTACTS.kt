/*
 * Keeps a local list of contacts in tbl_contacts, using its own DB_Handler for inserts, reads and
 * deletes. add_record writes one row per contact, getData returns all rows sorted by contact_id,
 * and delete removes rows by contact_id or clears the table. Each method catches and logs its own
 * exceptions.
 */
package com.cydeto.helix_band.databases

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.cydeto.helix_band.model.Contact

class TBL_CONTACTS(var context: Context) {
    var mdb: DB_Handler?
    var db: SQLiteDatabase? = null

    init {
        mdb = DB_Handler(this.context)
    }

    fun add_record(
        contact_id: Int?,
        name: String?,
        number: String?,
        image: String?

    ): Long {
        var returnResult: Long = 0
        try {
            val values = ContentValues()
            // contact_id is an Int put into a text column, so 7 is stored as "7"; getData reads it
            // back with getInt.
            values.put(KEY_CONTACT_Id, contact_id)
            values.put(KEY_NAME, name)
            values.put(KEY_NUMBER, number)
            values.put(KEY_IMAGE, image)
            returnResult = mdb!!.insert(values, TBL_NAME)

        } catch (e: Exception) {
            Log.e(TAG, "Error :" + e.message)
        }

        return returnResult
    }

    fun getData(): List<Contact> {
        val list = ArrayList<Contact>()

        try {
            // contact_id has TEXT affinity, so the ascending sort compares text and "10" comes
            // before "9".
            val query = "select * from " + TBL_NAME + " ORDER BY " + KEY_CONTACT_Id + " ASC"
            Log.e(TAG, "Query:" + query)
            val c = mdb!!.fetch(query)
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        val number = c.getString(c.getColumnIndex(KEY_NUMBER))
                        val name = c.getString(c.getColumnIndex(KEY_NAME))
                        val image = c.getString(c.getColumnIndex(KEY_IMAGE))
                        val id = c.getInt(c.getColumnIndex(KEY_CONTACT_Id))
                        // Contact takes number, name, image and then id, an order that differs
                        // from add_record's parameters; the id passed here is contact_id, not the
                        // row's id column.
                        list.add(
                            Contact(
                                number,
                                name,
                                image,
                                id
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

    fun delete(id: Int): Boolean {
        var result = false
        try {
            var query = "Delete from " + TBL_NAME + " "
            // Only a negative id skips the WHERE clause and deletes every contact; 0 and above
            // match on contact_id, not on the id primary key.
            if (id >= 0) {
                query += " where $KEY_CONTACT_Id=$id ;"
            }

            mdb!!.query(query)
            // true only means the statement ran without throwing, not that a contact was found.
            result = true
        } catch (e: Exception) {
            Log.e(TAG, "Error- delete :" + e.message)
        }

        return result
    }

    companion object {
        const val TAG = "TBL_CONTACTS"
        const val TBL_NAME = "tbl_contacts"
        const val KEY_ID = "id"
        const val KEY_CONTACT_Id = "contact_id"
        const val KEY_NAME = "name"
        const val KEY_NUMBER = "number"
        const val KEY_IMAGE = "image"

        const val CREATE_TABLE =
            "Create table if not exists " + TBL_NAME + "(" + KEY_ID + " integer primary key , " +
                    KEY_CONTACT_Id + "  text,  " +
                    KEY_NAME + " text, " +
                    KEY_NUMBER + " text, " +
                    KEY_IMAGE + " text);"

        const val DELETE_TABLE = "Drop table if exists " + TBL_NAME + ";"
    }
}
