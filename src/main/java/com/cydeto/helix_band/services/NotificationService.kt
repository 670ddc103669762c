/*
 * onNotificationPosted checks whether the user's switch for the posting app is on, then picks the
 * link by the stored band. For "one" it goes through the KCT manager, split by device type, and
 * for "two" through BleConnectHelper's connection. Nothing is queued or retried, so a notification
 * posted while the band is not connected is dropped.
 */
package com.cydeto.helix_band.services

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.PreferencesUtils
import com.caltenex.ble.conn.bean.CRPMessageInfo
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import com.mediatek.ctrl.notification.NotificationController

/**
 * The notification listener NotificationAlert asks access for. A posted notification of an app
 * switched on there goes to the band as a message ("title:text"), the way MyObserver sends an SMS.
 */
class NotificationService : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        // Both Facebook packages share one switch; a null notification or any other package gives
        // false.
        val on = when (sbn?.packageName) {
            "com.whatsapp" -> PreferencesUtils().getWhatsApp(this)
            "com.instagram.android" -> PreferencesUtils().getInsta(this)
            "com.skype.raider" -> PreferencesUtils().getSkype(this)
            "com.facebook.katana", "com.facebook.orca" -> PreferencesUtils().getFb(this)
            else -> false
        }
        if (on != true) return
        val extras = sbn!!.notification.extras
        // A missing title or text prints as "null"; for example, a notification with only text
        // "Hello" gives "null:Hello".
        val msg = "${extras.getCharSequence(Notification.EXTRA_TITLE)}:${extras.getCharSequence(Notification.EXTRA_TEXT)}"
        // Any other stored band value, or none, sends nothing.
        if (PreferencesUtils().getHelixBand(this) == "one") {
            if (KCTBluetoothManager.getInstance().connectState == BleConnectionStateListener.STATE_CONNECTED) {
                // Device types other than 1 and 2 send nothing.
                if (KCTBluetoothManager.getInstance().deviceType == 1) {
                    KCTBluetoothManager.getInstance()
                        .sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_sendNotificationData_pack(1, msg))
                } else if (KCTBluetoothManager.getInstance().deviceType == 2) {
                    NotificationController.getInstance(this).sendSmsMessage(msg, "123456789")
                }
            }
        } else if (PreferencesUtils().getHelixBand(this) == "two") {
            if (BleConnectHelper.getInstance().isConnected) {
                val messageInfo = CRPMessageInfo()
                messageInfo.setHs(false)
                messageInfo.setSmallScreen(false)
                messageInfo.setMessage(msg)
                messageInfo.setType(0x01)
                messageInfo.versionCode = 0xB1
                // The message goes out with the fields set above, and no reply or failure is
                // checked here.
                BleConnectHelper.getInstance().bleConnection.sendMessage(messageInfo)
            }
        }
    }
}
