/*
 * Manages the user's emergency contacts and SOS message, which are stored on a server, and mirrors
 * the list locally. `init` loads the list through `hitGetEmergencyNumbers`, which fills `list`,
 * binds a `NumberAdapter` and writes the list as JSON to default shared preferences. Adding starts
 * at `textViewAdd`: once READ_CONTACTS is granted, a contact picker opens, `onActivityResult`
 * reads the contact's phone rows and `hitAddNumber` sends one number, then reloads. Removing goes
 * through `getClickPosition` and `hitRemoveNumber`, and the message dialog sends `hitAddMsg`.
 * Every request carries the user id and a bearer token from `PreferencesUtils`.
 */
package com.cydeto.helix_band.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.NumberAdapter
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.model.ResponseGetEmergencyNumbers
import com.cydeto.helix_band.utils.PreferencesUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SOSActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only this code makes `onRequestPermissionsResult` show its toast; the contacts request in
     * `onClick` uses `PERMISSION_CONTACTS_REQUEST_CODE` instead.
     */
    private val PERMISSION_REQUEST = 101
    protected val PERMISSION_CONTACTS_REQUEST_CODE = 13
    var layoutManager: LinearLayoutManager? = null
    /**
     * Holds the entries from the last successful fetch. Each reload assigns a new list, and that
     * instance is the one handed to the adapter and indexed by `getClickPosition`.
     */
    private var list = mutableListOf<ResponseGetEmergencyNumbers>()
    /**
     * Set when the first number of a picked contact is sent, so only one add request goes out per
     * pick. It is cleared when the add request is answered or fails.
     */
    private var once=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sos)
        init()
    }

    /**
     * The vertical layout manager is attached before the first fetch, so the adapter bound in the
     * callback already has a layout. Listeners are set only for the edit icon and the add label.
     */
    private fun init() {
        findViewById<TextView>(R.id.title_txt).text = "SOS"
        layoutManager = LinearLayoutManager(this)
        layoutManager!!.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerViewEmergency).layoutManager = layoutManager
        hitGetEmergencyNumbers()
        findViewById<ImageView>(R.id.imageViewEdit).setOnClickListener(this)
        findViewById<TextView>(R.id.textViewAdd).setOnClickListener(this)


    }

    /**
     * For request 101, a denial in the first result slot produces a toast. Any other request code
     * passes through with no action.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this,
                    "You don't have required permission to send a message",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Shows the loader and posts the name and number. A 200 answer triggers a full reload, which
     * shows the loader again and rebinds the adapter. An error answer shows the server's text.
     * Both callbacks clear `once`, so another pick can be sent.
     */
    private fun hitAddNumber(name: String, mobile: String) {
        showLoading()
        val call = apiServices!!
            .executeAddEmergencyNumber(
                PreferencesUtils().getUserId(this),
                mobile,
                name,
                "Bearer ${PreferencesUtils().getToken(this)}"
            )
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    hideLoading()
                    once=false
                    val gson = GsonBuilder()
                        .create()
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            hitGetEmergencyNumbers()
                        } else {
                            // The error body is parsed as a JSON string, so the server must send a
                            // quoted string here. A body in any other shape throws, and the catch
                            // below prints the exception.
                            val msg: String = gson.fromJson(
                                response.errorBody()!!.string(),
                                String::class.java
                            )
                            showMessage(msg)
                        }
                    } else {
                        val msg: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                once=false
            }
        })
    }

    override fun getClickPosition(position: Int, type: String) {
        super.getClickPosition(position, type)
        // position is an index into the current list. The server is sent that entry's id, not the
        // position.
        hitRemoveNumber(list[position].id.toString())
    }

    /**
     * Shows no loader and gives no feedback on success, because the dialog has already put the new
     * text on the label. Only an error answer is shown, using the server's string.
     */
    private fun hitAddMsg(msg: String) {
        val call = apiServices!!
            .executeAddEmergencyMsg(
                PreferencesUtils().getUserId(this),
                msg,
                "Bearer ${PreferencesUtils().getToken(this)}"
            )
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    val gson = GsonBuilder()
                        .create()
                    if (!response.isSuccessful) {
                        val msg: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
            }
        })
    }

    /**
     * Sends the entry id chosen in `getClickPosition`. A 200 answer confirms with a toast and
     * reloads the list, so the removed row vanishes only after the refetch.
     */
    private fun hitRemoveNumber(callId: String) {
        showLoading()
        val call = apiServices!!
            .executeRemoveNumber(
                PreferencesUtils().getUserId(this),
                callId,
                "Bearer ${PreferencesUtils().getToken(this)}"
            )
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    hideLoading()
                    val gson = GsonBuilder()
                        .create()
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            showMessage("Number removed successfully")
                            hitGetEmergencyNumbers()
                        }
                    } else {
                        val msg: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
            }
        })
    }

    /**
     * The check rejects only an empty field, so a message of spaces is accepted. A valid message
     * updates `textViewMsg` at once, closes the dialog and then posts, so the label changes even
     * if the request later fails.
     */
    public fun showDialogSOS(context: Context?) {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.message_dialog)
        val editText: EditText = dialog.findViewById(R.id.edMsg)
        // The window is sized and made transparent after `setContentView`, so the layout's own
        // background shows with full width.
        val button: TextView = dialog!!.findViewById(R.id.textViewUpdateMsg)

        dialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.show()
        button?.setOnClickListener {
            if (editText.text.toString().length == 0) {
                showMessage("Please enter valid message")
            } else {
                findViewById<TextView>(R.id.textViewMsg).text = editText.text.toString()
                dialog.dismiss()
                hitAddMsg(editText.text.toString())
            }
        }
    }

    /**
     * Fetches the user's numbers as a raw `JsonArray`, which Gson maps to
     * `ResponseGetEmergencyNumbers` items. A 200 answer replaces `list`, rebinds the adapter and
     * saves the list under the key "numbers".
     */
    private fun hitGetEmergencyNumbers() {
        showLoading()
        val call = apiServices!!
            .executeUserEmergencyNumber(
                PreferencesUtils().getUserId(this),
                "Bearer ${PreferencesUtils().getToken(this)}"
            )
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                try {
                    hideLoading()
                    val gson = GsonBuilder()
                        .create()
                    if (response.isSuccessful) {
                        val list = gson.fromJson(
                            response.body(),
                            Array<ResponseGetEmergencyNumbers>::class.java
                        ).toList()
                        // A successful status other than 200 leaves the list, the adapter and the
                        // saved copy unchanged.
                        if (response.code() == 200) {
                            // This empties the old list instance that the previous adapter still
                            // holds before the field is pointed at the new one.
                            this@SOSActivity.list.clear()
                            this@SOSActivity.list=list.toMutableList()
                            // The label takes the first entry's message before the "Help" default
                            // is applied, so a blank message shows blank here but is stored as
                            // "Help". An empty array carries no message and leaves the label as it is.
                            if (this@SOSActivity.list.isNotEmpty()) {
                            findViewById<TextView>(R.id.textViewMsg).text=this@SOSActivity.list[0].message
                            if(this@SOSActivity.list[0].message ==null || this@SOSActivity.list[0].message =="")
                            {
                                this@SOSActivity.list[0].message ="Help"
                            }
                            }
                            val adapter = context?.let {
                                NumberAdapter(
                                    it,
                                    this@SOSActivity.list,
                                    this@SOSActivity
                                )
                            }
                            findViewById<RecyclerView>(R.id.recyclerViewEmergency).adapter = adapter
                            // Saved after the "Help" default is applied, so the stored first entry
                            // never has a blank message.
                            saveArrayList(this@SOSActivity.list,"numbers")
                        }
                    } else {
                        val msg: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                hideLoading()
            }
        })
    }
    /**
     * Writes the list as one JSON array string under `key` with `apply`, which commits in the
     * background. Each call overwrites the earlier value for that key.
     */
    fun saveArrayList(list: List<ResponseGetEmergencyNumbers>, key: String?) {
        val prefs: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val gson = Gson()
        val json = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageViewBack -> {
                finish()
            }
            R.id.imageViewEdit -> {
                showDialogSOS(this)
            }
            R.id.textViewAdd -> {
                // Without permission, this only asks for it and returns. The picker opens on a
                // later tap, after access is granted.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_CONTACTS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_CONTACTS),
                        PERMISSION_CONTACTS_REQUEST_CODE
                    )
                } else {
                    hideKeyboard()
                    val intent = Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI
                    )
                    // Request code 1 is the one `onActivityResult` checks for.
                    startActivityForResult(intent, 1)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or any result that is not OK, returns before the request code is
        // checked.
        if (resultCode != RESULT_OK) {
            return
        }

        if (requestCode == 1) {
            try {
                // A null intent, a null URI or a null cursor throws here. The catch at the end
                // turns that into the "Invalid number." toast.
                val contactData = data?.data!!
                val c = contentResolver.query(contactData, null, null, null, null)!!
                // Only the first row of the picked contact's cursor is read.
                if (c.count > 0 && c.moveToNext()) {
                    val contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                    val contactName =
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    val hasPhone =
                        c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    // HAS_PHONE_NUMBER is read as text and converted to a number. A zero skips the
                    // phone query, so nothing is sent and no message is shown.
                    if (hasPhone.toInt() > 0) {
                        val pCur = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(contactId),
                            null
                        )!!
                        // Every phone row is iterated, but once limits sending to the first
                        // number. Later picks are ignored until the add request ends.
                        while (pCur.moveToNext()) {
                            val phoneNo =
                                pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            // The name sent is the display name from the phone row, not
                            // `contactName` from the contact row.
                            val displayName =
                                pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            Log.d(
                                ">>>>",
                                "onActivityResult: $displayName<><$phoneNo"
                            )
                            if(!once) {
                                once=true
                                hitAddNumber(displayName, phoeNumberWithOutCountryCode(phoneNo))
                            }
                        }
                        pCur.close()
                    }
                }
                c.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
                showMessage("Invalid number.")
            }
            return
        }
    }

    /**
     * A leading "+" drops the country code, whose length (one to three digits) follows from its
     * first digits as E.164 assigns them. For example, "+91 98765 43210" becomes "9876543210" and
     * "+15551234567" becomes "5551234567". Otherwise only whitespace is removed, so
     * "0 98765 43210" becomes "09876543210". Dashes and parentheses are kept either way.
     */
    fun phoeNumberWithOutCountryCode(phoneNumberWithCountryCode: String): String {
        return if (phoneNumberWithCountryCode.startsWith("+")) {
            // Whitespace is removed first, so the `^\+` anchor meets the digits directly: "+ 91
            // 98765" becomes "+9198765" and then "98765". A prefix not in the list falls to
            // `\d{3}`, so "+2135550100" loses "213" and becomes "5550100".
            phoneNumberWithCountryCode.replace("\\s".toRegex(), "")
                .replace("^\\+(1|7|2[07]|3[0-469]|4[013-9]|5[1-8]|6[0-6]|8[1246]|9[0-58]|\\d{3})".toRegex(), "")
        } else {
            phoneNumberWithCountryCode.replace("\\s".toRegex(), "")
        }
    }

}
