/*
 * Forwards the newest unread inbox SMS to a connected wristband whenever the watched content
 * changes. onChange opens the newest inbox row with queryLastSms and builds "sender:body" with
 * getSmsContent, which closes that cursor, so they must run in that order. It then checks the
 * stored SMS preference and the band kind. Band "one" goes through the KCT stack by device type,
 * and band "two" sends a CRPMessageInfo through BleConnectHelper.
 */
package com.cydeto.helix_band.utils

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.provider.ContactsContract
import android.text.TextUtils
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.ble.BleConnectHelper
import com.caltenex.ble.conn.bean.CRPMessageInfo
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import com.mediatek.ctrl.notification.NotificationController
import java.util.Objects

class MyObserver(handler: Handler, private val mContext: Context): ContentObserver(
    handler
) {

    private val contactId = ""
    private val contactName = ""
    private val smsBodyStr = ""
    private val phoneNoStr = ""
    private val smsDatTime: Long = System.currentTimeMillis()

    /**
     * 当所监听的Uri发生改变时，就会回调此方法
     * @param selfChange 此值意义不大, 一般情况下该回调值false
     */
    override fun onChange(selfChange: Boolean) {
        try {
            // A null result here, when the inbox is empty or its newest message is read, makes
            // requireNonNull throw; the catch below absorbs it and nothing is sent.
            var msg = queryLastSms()
            val msg_content = getSmsContent(Objects.requireNonNull(msg))
            // A null stored preference makes the !! throw, which the same catch absorbs.
            val msgstatus = PreferencesUtils().getMSG(mContext)
            if (msgstatus!!) {
                var band = PreferencesUtils().getHelixBand(mContext)
                var bs: ByteArray? = null
                // Any band value other than "one" or "two" sends nothing.
                if (band == "one") {
                    if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                        if (KCTBluetoothManager.getInstance().deviceType == 1) {
                            // A null body yields text ending in ":null", for example "12345:null".
                            // That text is not packed, bs stays null, and nothing is written
                            // below.
                            if (!msg_content.contains(":null")) {
                                bs = BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(
                                    1,
                                    msg_content
                                )
                            }
                        } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                            // Device type 2 hands the text to the MediaTek controller and leaves
                            // bs null, so the a2d send below is skipped.
                            NotificationController.getInstance(mContext)
                                .sendSmsMessage(msg_content, "123456789")
                        }
                        if (bs != null) {
                            KCTBluetoothManager.getInstance().sendCommand_a2d(bs)
                        }
                    }
                }else if (PreferencesUtils().getHelixBand(mContext) == "two") {
                    if (!msg_content.contains(":null")){
                        val messageInfo = CRPMessageInfo()
                        messageInfo.setHs(false)
                        messageInfo.setSmallScreen(false)
                        messageInfo.setMessage(msg_content)
                        // 0x01 marks an SMS, where MyReceiver uses 0x00 for a call.
                        messageInfo.setType(0x01)
                        messageInfo.versionCode = 0xB1
                        // Without a connection the message is built and then dropped.
                        if (isConnected) BleConnectHelper.getInstance().bleConnection
                            .sendMessage(messageInfo)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onChange(selfChange)
    }

    /**
     * Returning true lets this observer also receive changes it causes itself.
     */
    override fun deliverSelfNotifications(): Boolean {
        return true
    }

     /**
      * Read from the BleConnectHelper singleton on every access.
      */
     val isConnected: Boolean
        get() = BleConnectHelper.getInstance().isConnected

    /**
     * 查询短信数据库获得最新接收到的短信
     */
    @Synchronized
    private fun queryLastSms(): Cursor? {
        // Sorting newest first lets moveToFirst land on the latest inbox message.
        val cursor: Cursor? = mContext.contentResolver.query(
            Uri.parse(SMS_URI_INBOX), null, null, null, DATE_DESC
        )
        return if (cursor != null && cursor.moveToFirst()) {
            //read字段, 0表示未读, 1表示已读
            val read = cursor.getInt(cursor.getColumnIndex(READ))
            Logger.d("read: $read")
            // Only an unread row is returned, still open, and the caller must close it. Otherwise
            // the cursor is closed here.
            if (read == 0) {
                cursor
            } else {
                cursor.close()
                null
            }
        } else {
            cursor?.close()
            null
        }
    }

    /**
     * 根据cursor获得短信内容, 由联系人名称(无名称时为号码)和短信主体以":"拼接而成
     */
    private fun getSmsContent(cursor: Cursor?): String {
        // A null cursor gives null for both fields, so the result becomes "null:null".
        val smsbody: String? = cursor?.getString(cursor.getColumnIndex(BODY))
        val number: String? = cursor?.getString(cursor.getColumnIndex(ADDRESS))
        cursor?.close()
        Logger.d("body: $smsbody")
        Logger.d("number: $number")
        var name = ""
        try {
            name = getContactName(number, mContext)
        }catch (e:Exception){
            e.printStackTrace()
        }
        // Falls back to the address when the lookup found no name or threw. For example, an
        // unknown 12345 with body Hi gives "12345:Hi".
        val cont_name: String? = if (!TextUtils.isEmpty(name)){
            name
        }else{
            number
        }

        val message = "$cont_name:$smsbody"
        Logger.d("messge: $message")
        return message
    }
    /**
     * Returns the first PhoneLookup display name, or "" when nothing matches or the query returns
     * null. Exceptions reach the caller.
     */
    fun getContactName(phoneNumber: String?, context: Context): String {
        val uri = Uri.withAppendedPath(
            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber)
        )

        val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
        var contactName = ""

        context.contentResolver.query(uri, projection, null, null, null)?.apply {
            if (moveToFirst() && moveToFirst()) {
                contactName = getString(0)
            }
            close()
        }

        return contactName
    }

    companion object {
        val SMS_STATUS_URI: Uri = Uri.parse("content://sms")
        private const val SMS_URI = "content://sms/"
        private const val SMS_URI_INBOX = "content://sms/inbox"
        private const val ADDRESS = "address"
        private const val BODY = "body"
        private const val DATE_DESC = "date desc"
        private const val DATE = "date"

        private const val READ = "read"
    }
}
