/*
 * Keeps up to eight favorite contacts in TBL_CONTACTS and mirrors them to the band over BLE.
 * onCreate asks for contact access, loads the stored list, and asks a connected band for its
 * quick-contact config. The add button opens ContactsActivity (request 100) only once that config
 * is known and fewer than eight contacts are stored. The picked contact gets a free slot id from
 * getContactId, is saved, sent to the band and the list is reloaded. Tapping a row opens a dialog
 * that removes the contact from the table, the shared list and the band.
 */
package com.cydeto.helix_band.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.app.AlertDialog

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.FavoriteContactsAdapter
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.databases.TBL_CONTACTS
import com.cydeto.helix_band.model.Contact
import com.cydeto.helix_band.utils.ClickingInterface
import com.cydeto.helix_band.utils.PermissionUtils
import com.cydeto.helix_band.utils.UtilityClass
import com.caltenex.ble.conn.bean.CRPContactConfigInfo
import com.caltenex.ble.conn.bean.CRPContactInfo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FavoriteContactsActivity : AppCompatActivity(), ClickingInterface {
    /**
     * Set only by the checkSupportQuickContact callback; until then the add button refuses and
     * onActivityResult saves without sending or reloading.
     */
    lateinit var mQuickContactConfigInfo: CRPContactConfigInfo
    lateinit var favAdapter: FavoriteContactsAdapter
    /**
     * Replaced as a whole by getData, while the confirmation dialog edits it in place; its
     * positions must match the adapter rows.
     */
    var list: MutableList<Contact> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.favorite_contacts_layout)
        val contactsLayoutManager = LinearLayoutManager(this)
        contactsLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rvContacts).layoutManager = contactsLayoutManager
        findViewById<RecyclerView>(R.id.rvContacts).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvContacts).isNestedScrollingEnabled = false
        requestPermissions()

        findViewById<ImageView>(R.id.ivBackHeart).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.consContacts).setOnClickListener {
            if (::mQuickContactConfigInfo.isInitialized) {
                if (list.size < 8)
                    startActivityForResult(
                        Intent(this, ContactsActivity::class.java), 100
                    )
                else {
                    UtilityClass.showMessage(this, "Max 8 contacts can be selected.")
                }
            } else {
                UtilityClass.showMessage(this, "Please Connect Device")
            }
        }

        // When no band is connected the config is never requested, so every tap on the add button
        // shows "Please Connect Device".
        if (isConnected()) {
            BleConnectHelper.getInstance().bleConnection.checkSupportQuickContact { mQuickContactConfigInfo = it }
        }
        getData()

    }

    fun isConnected(): Boolean = BleConnectHelper.getInstance().isConnected
    fun requestPermissions() {
        if (!PermissionUtils.hasSelfPermissions(this, Manifest.permission.READ_CONTACTS)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), 101)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                val number = data?.getStringExtra("number")
                val name = data?.getStringExtra("name")
                val contactId = getContactId()

                // The limit message appears only when a slot number was found and the list already
                // holds eight entries.
                if (contactId >= 0 && list.size >= 8)
                    UtilityClass.showMessage(this, "Max 8 contacts can be selected.")
                else {
                    // The record is written before the config check, so it is stored even when
                    // nothing can be sent to the band.
                    TBL_CONTACTS(this).add_record(contactId, name, number, "")
                    try {
                        if (::mQuickContactConfigInfo.isInitialized) {
                            // The band reports the size it uses for a contact's picture; it is
                            // passed back unchanged with each contact.
                            val maxHeight: Int = mQuickContactConfigInfo.getHeight()
                            val maxWidth: Int = mQuickContactConfigInfo.getWidth()
                            val crpContactInfo = CRPContactInfo()
                            crpContactInfo.address = 0
                            crpContactInfo.height = maxHeight
                            crpContactInfo.width = maxWidth
                            // The slot number from getContactId is both the table key and the
                            // band's contact id, so later deletes address the same entry on both
                            // sides.
                            crpContactInfo.id = contactId
                            crpContactInfo.number = number
                            crpContactInfo.name = name
                            if (isConnected())
                                BleConnectHelper.getInstance().bleConnection.sendContact(crpContactInfo)
                            // Runs on the main thread: hides the loader and rereads the table so
                            // the new row appears.
                            GlobalScope.launch(Dispatchers.Main) {
                                findViewById<View>(R.id.loaderHeart).visibility = View.GONE
                                getData()
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    // Returns the first free slot (0..7) not used by a stored contact id, or -1 when all are taken
    private fun getContactId(): Int {
        // A slot stays null until a stored id maps to it; with stored ids 0, 1 and 3 the loop
        // below returns 2.
        val fullIdList = arrayOfNulls<Boolean>(8)
        list.forEach {
            try {
                // An id of 9 marks slot 1; a negative id gives a negative index, and the exception
                // is swallowed.
                fullIdList[it.id % 8] = true
            } catch (e: Exception) {
            }
        }
        for (i in 0..7) {
            if (fullIdList[i] == null) {
                return i
            }
        }
        return -1
    }

    private fun getData() {
        // When the table is empty the adapter keeps showing what it had.
        list = TBL_CONTACTS(this).getData() as MutableList<Contact>
        if (list.isNotEmpty()) {
            fillAdapter(list)
        }
    }

    private fun fillAdapter(list: List<Contact>) {
        try {
            // The first call creates and attaches the adapter; later calls only hand it the new
            // list.
            if (!::favAdapter.isInitialized) {
                favAdapter = FavoriteContactsAdapter(this, list, this)
                findViewById<RecyclerView>(R.id.rvContacts).adapter = favAdapter
            } else {
                favAdapter.updatelist(list)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The type argument is ignored; every click opens the removal dialog.
     */
    override fun getClickPosition(position: Int, type: String) {
        try {
            confirmationDialog(position)?.show()
        } catch (e: Exception) {

        }
    }

    private fun confirmationDialog(position: Int): AlertDialog? {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Remove Favorite Contact")
        builder.setMessage("Would you like to remove this contact from favorite?")
        builder.setPositiveButton("Yes", { dialogInterface, i ->
            if (list.isNotEmpty()) {
                // The id is read before removeAt so the same id reaches the table and the band.
                val id = list[position].id
                TBL_CONTACTS(this).delete(id)
                // Removing in place keeps the list in step with the adapter without a table
                // reload.
                list.removeAt(position)
                favAdapter.updatelist(list)
                // Without a connection the band keeps the contact while the app has already
                // dropped it.
                if (isConnected()) {
                    BleConnectHelper.getInstance().bleConnection.deleteContact(id)
                    BleConnectHelper.getInstance().bleConnection.deleteContactAvatar(id)
                }
            }
        })
        builder.setNegativeButton("No", { dialogInterface, i -> })
        return builder.create()
    }

}
