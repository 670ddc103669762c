/*
 * Tells a connected wristband about phone calls when a phone-state broadcast arrives. When it is
 * ringing with a non-empty number, it resolves a contact name and checks the stored call
 * preference and band kind. It then sends the name, or else the number, through the KCT stack for
 * band "one", or as a type 0x00 CRPMessageInfo for band "two". Offhook and idle states reach only
 * band "two", through sendCall0ffHook.
 */
package com.cydeto.helix_band.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.util.Log
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.ble.BleConnectHelper
import com.caltenex.ble.conn.bean.CRPMessageInfo
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import com.mediatek.ctrl.notification.NotificationController

class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(" onReceive: ", "flag1")
        // A missing state extra gives null, which matches no branch, so the broadcast is ignored.
        val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE)
        var bs: ByteArray? = null
        if (state == TelephonyManager.EXTRA_STATE_RINGING) {
            Log.d("Ringing", "Phone is ringing")

            // An absent or empty number ends handling for this ring.
            val number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)
            if (number != null && !number.equals("", ignoreCase = true)) {
                Log.e("MYREceiverNumbwr", number)

                Log.d("TAG", "onReceiveEvent: " + number)
                var name = getContactName(number.toString(), context)

                val callstatus = PreferencesUtils().getCall(context)
                // A null stored preference makes the !! throw, and no catch surrounds this branch.
                if (callstatus!!){
                    if (PreferencesUtils().getHelixBand(context) == "one") {

                        // contact name if known, otherwise the number
                        val callName = if (name != null && name != ""){
                            name
                        }else{
                            number.toString()
                        }

                        if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                            if (KCTBluetoothManager.getInstance().deviceType == 1) {
                                if (!callName.contains(":null")) {
                                    // Type 0 marks a call, where MyObserver packs SMS text with 1.
                                    bs = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(
                                        0,
                                        callName
                                    )
                                }
                            } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                                // This path leaves bs null, so the a2d send below is skipped.
                                NotificationController.getInstance(context)
                                    .sendCallMessage("123456789", "call", callName, 1)
                            }
                            if (bs != null) {
                                KCTBluetoothManager.getInstance().sendCommand_a2d(bs)
                                Log.d("<<<>>", "CallName: $name")
                            }
                        }
                    } else if (PreferencesUtils().getHelixBand(context) == "two") {
                        val messageInfo = CRPMessageInfo()
                        messageInfo.setHs(false)
                        messageInfo.setSmallScreen(false)

                        // Same fallback as callName: the contact name when found, else the raw
                        // number.
                        if (name != null && name != ""){
                            messageInfo.setMessage(name)
                        }else{
                            messageInfo.setMessage(number.toString())
                        }
                        messageInfo.setType(0x00)
                        messageInfo.versionCode = 0xB1
                        if (isConnected) BleConnectHelper.getInstance()
                            .bleConnection
                            .sendMessage(messageInfo)
                        Log.d("<<<>>", "CALLNAMe: $name")

                    }
                }
            }


        } else if (state == TelephonyManager.EXTRA_STATE_OFFHOOK || state == TelephonyManager.EXTRA_STATE_IDLE) {

            // Both offhook and idle send the same command, and only band "two" is told.
            if (PreferencesUtils().getHelixBand(context) == "two") {

                // Connection failures are printed and ignored, so onReceive returns normally.
                try {
                    if (isConnected) BleConnectHelper.getInstance().bleConnection.sendCall0ffHook()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    val isConnected: Boolean
        get() = BleConnectHelper.getInstance().isConnected

    /**
     * Same lookup as in MyObserver, except exceptions are caught here and give "", which onReceive
     * treats as no known name.
     */
    fun getContactName(phoneNumber: String?, context: Context): String {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )
        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        var contactName = ""
        try {
            val cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null)


            cursor?.apply {
                if (moveToFirst()) {
                    contactName = getString(0)
                }
                close()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        return contactName
    }
}
