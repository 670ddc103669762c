/*
 * Lets the user pick a phone contact from the device's contacts, narrow the list by typed text,
 * confirm, and hand the contact's name, number and id back to the caller as an activity result.
 * onCreate builds the ContactAdapter, wires the search box, cancel and back controls, then reads
 * the contacts on the spot and fills the adapter, showing the empty label when the adapter ends up
 * with no items. getContactList strips formatting from each number, keeps only the first row for
 * each stripped number and leaves out numbers containing * or #. A row click opens
 * confirmationDialog, which reads the chosen contact from the adapter at the clicked position.
 */
package com.cydeto.helix_band.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.ContactAdapter
import com.cydeto.helix_band.model.Contact
import com.cydeto.helix_band.utils.ClickingInterface
import com.cydeto.helix_band.utils.UtilityClass

import java.util.ArrayList
import java.util.HashMap

class ContactsActivity() : AppCompatActivity(){

    var list: List<Contact> = ArrayList()

    private lateinit var adapter: ContactAdapter

    /**
     * Limits the query to the three columns that getContactList reads.
     */
    private val PROJECTION = arrayOf(
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_contact)

        try {
            val clickListener = object: ClickingInterface {
                override fun getClickPosition(position: Int, type: String) {
                    confirmationDialog(position)?.show()
                }

            }
            adapter = ContactAdapter(findViewById(R.id.rv), clickListener)
            findViewById<RecyclerView>(R.id.rv).adapter = adapter
        } catch (e: Exception) {

        }

        findViewById<EditText>(R.id.editTextTextPersonName).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Each edit filters on the trimmed text, so "  ann " filters as "ann".
                adapter.getFilter().filter(s.toString().trim())
            }

        })
        // Clears the search text, hides the keyboard and resets the adapter filter, so the full
        // list comes back.
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            findViewById<EditText>(R.id.editTextTextPersonName).text?.clear()
            UtilityClass.hideSoftKeyboard(this)

            adapter.getFilter().filter("")
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // The loading view is hidden again in getContactList's finally block, once the cursor has
        // been read and closed.
        findViewById<View>(R.id.syncActivityLoading).visibility = View.VISIBLE
        fillAdapter(getContactList())
        if (adapter.getItemCount() == 0) {
            findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.empty).visibility = View.GONE
        }
    }
    /**
     * "Yes" returns RESULT_OK with the name, number and id extras and closes the screen; "No" only
     * dismisses the dialog and the screen stays open.
     */
    private fun confirmationDialog(position: Int): AlertDialog? {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add Favorite Contact")
        builder.setMessage("Would you like to add this contact as favorite?")

        builder.setPositiveButton(
            "Yes"
        ) { _, _ ->
            val intent = Intent()
            intent.putExtra("name", adapter.getItem(position).name)
            intent.putExtra("number", adapter.getItem(position).mobile)
            intent.putExtra("id", adapter.getItem(position).id)
            setResult(RESULT_OK, intent)
            finish()
        }
        builder.setNegativeButton(
            "No"
        ) { _, _ -> }
        return builder.create()
    }

    private fun fillAdapter(list: List<Contact>) {
        try {
            adapter.addAll(list)
        } catch (e: Exception) {
        }


    }

    fun getContactList(): List<Contact> {
        val phones = contentResolver
            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null)

        // Keyed by stripped number; only key presence is checked, and the stored name is just the
        // first one seen for that number.
        val seenNumbers: MutableMap<String, String?> = HashMap()

        val list: MutableList<Contact> = ArrayList()
        if (phones != null) {
            try {
                val indexName =
                    phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val indexNumber = phones
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                val indexId = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)

                while (phones.moveToNext()) {
                    // A null name or number fails the assignment to a non-null String and throws;
                    // the inner catch then skips only that row and the loop carries on.
                    try {
                        val name: String = phones.getString(indexName)
                        val number: String = phones.getString(indexNumber)

                        // strip formatting characters so duplicates compare equal
                        val normalizedNumber =
                            number.replace("(", "").replace(")", "").replace("-", "").replace(" ", "")
                                .replace(".", "")
                        if (!seenNumbers.containsKey(normalizedNumber)) {
                            // Numbers with * or # are still recorded in seenNumbers, so later rows
                            // with the same number are skipped as well.
                            if (!normalizedNumber.contains("*") && !normalizedNumber.contains("#")) {

                                val contact = Contact(normalizedNumber, name.toString(), "", phones.getInt(indexId))
                                list.add(contact)
                            }
                            seenNumbers[normalizedNumber] = name
                        }
                    } catch (e: Exception) {
                    }
                }
            } finally {
                // Runs even if reading the cursor throws, so the cursor is closed and the loading
                // view hidden in every case once the query has returned a cursor.
                phones.close()
                findViewById<View>(R.id.syncActivityLoading).visibility = View.GONE
            }
        }
        return list
    }
}
