/*
 * Activity screen where the user picks which notification sources are forwarded, with one switch
 * per source, each backed by a boolean preference in PreferencesUtils. onCreate sets the layout
 * and calls init to attach the switch listeners. It shows a dialog if this app is not an enabled
 * notification listener, and only then restores each switch from its preference. Because the
 * listeners are attached first, restoring a switch that differs from its unchecked default fires
 * its listener, which writes the same value back. onResume asks for a battery-optimization
 * exemption once listener access exists.
 */
package com.cydeto.helix_band.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.utils.PreferencesUtils
import org.greenrobot.eventbus.EventBus

class NotificationAlert : BaseActivity(), View.OnClickListener {
    /**
     * Key of the secure setting that lists enabled notification listeners, and the settings action
     * that opens the listener-access page.
     */
    private val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
    private val ACTION_NOTIFICATION_LISTENER_SETTINGS =
        "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_alert)
        init()
        if (!isNotificationServiceEnabled) {
            // Kept in a field so the dialog built below is reachable after it is shown; it is only
            // created when access is missing on this create.
            enableNotificationListenerAlertDialog =
                buildNotificationServiceAlertDialog()
            enableNotificationListenerAlertDialog?.show()

        }

        val wapp = findViewById<SwitchCompat>(R.id.switch_Whatsapp)
        val checkwapp = PreferencesUtils().getWhatsApp(this@NotificationAlert)
        // The getter's result is forced non-null, so a null from PreferencesUtils throws
        // NullPointerException here; the same holds for each switch below.
        wapp.isChecked = checkwapp!!

        val insta = findViewById<SwitchCompat>(R.id.switch_Insta)
        val checkInsta = PreferencesUtils().getInsta(this@NotificationAlert)
        insta.isChecked = checkInsta!!

        val skype = findViewById<SwitchCompat>(R.id.switch_Skype)
        val checkSkype = PreferencesUtils().getSkype(this@NotificationAlert)
        skype.isChecked = checkSkype!!

        val fb = findViewById<SwitchCompat>(R.id.switch_fb)
        val checkFb = PreferencesUtils().getFb(this@NotificationAlert)
        fb.isChecked = checkFb!!

        val msg = findViewById<SwitchCompat>(R.id.switch_sms)
        val checkMsg = PreferencesUtils().getMSG(this@NotificationAlert)
        msg.isChecked = checkMsg!!

        val call = findViewById<SwitchCompat>(R.id.switch_Call)
        val checkCall = PreferencesUtils().getCall(this@NotificationAlert)
        call.isChecked = checkCall!!
    }

    private var enableNotificationListenerAlertDialog: AlertDialog? = null
    /** Set once the exemption has been asked for, so a declined request is not repeated on return. */
    private var batteryExemptionAsked = false
    override fun onResume() {
        super.onResume()
        // Once notification access is granted, ask (once per screen) to be exempted from battery
        // optimizations
        if (isNotificationServiceEnabled && !batteryExemptionAsked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isIgnoringBatteryOptimizations exists only from API 23, which is why the SDK check
            // above guards this block.
            val intent = Intent()
            val pkg = packageName
            val pm =
                getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!pm.isIgnoringBatteryOptimizations(pkg)) {
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                intent.data = Uri.parse("package:$pkg")
                // The flag is set before launching, because returning from the system prompt calls
                // onResume again and would otherwise relaunch it.
                batteryExemptionAsked = true
                startActivity(intent)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun init() {
        // Sets the screen title and the explanatory text, and makes that text open the
        // notification-listener settings page when tapped.
        findViewById<TextView>(R.id.title_txt).text = "Notification Alert"

        findViewById<TextView>(R.id.textViewNotif).text =
            Html.fromHtml("Turn on the switch to synchronize related information to smart bracelet.\n If the message is pushed abnormally,it can be restart <u><font color='cyan'>Notification Access</u>  Service to repair")

        findViewById<TextView>(R.id.textViewNotif).setOnClickListener {
            startActivity(Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS))
        }

        // Each switch listener stores the new checked state under its own preference key, so the
        // preference always follows the switch; the two branches differ only in the boolean they
        // write.
        findViewById<SwitchCompat>(R.id.switch_Whatsapp)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putWhatsApp(this@NotificationAlert, true)
                } else {
                    PreferencesUtils().putWhatsApp(this@NotificationAlert, false)
                }

            }

        findViewById<SwitchCompat>(R.id.switch_Insta)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putInsta(
                        this@NotificationAlert,
                        true
                    )
                } else {
                    PreferencesUtils().putInsta(
                        this@NotificationAlert,
                        false
                    )
                }

            }

        findViewById<SwitchCompat>(R.id.switch_Skype)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putSkype(
                        this@NotificationAlert,
                        true
                    )
                } else {
                    PreferencesUtils().putSkype(
                        this@NotificationAlert,
                        false
                    )
                }

            }

        // The Call switch follows the same pattern and writes through putCall.
        findViewById<SwitchCompat>(R.id.switch_Call)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putCall(
                        this@NotificationAlert,
                        true
                    )
                } else {
                    PreferencesUtils().putCall(
                        this@NotificationAlert,
                        false
                    )
                }
            }

        findViewById<SwitchCompat>(R.id.switch_sms)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putMsg(this@NotificationAlert, true)
                } else {
                    PreferencesUtils().putMsg(this@NotificationAlert, false)
                }
            }

        findViewById<SwitchCompat>(R.id.switch_fb)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked!!) {
                    PreferencesUtils().putFb(this@NotificationAlert, true)
                } else {
                    PreferencesUtils().putFb(this@NotificationAlert, false)
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering from the default EventBus happens only when the stored band preference
        // equals "one"; any other value leaves the bus untouched.
        if (PreferencesUtils().getHelixBand(this) == "one") {
            EventBus.getDefault().unregister(this);
        }

    }

    // True if this app is among the enabled notification listeners
    private val isNotificationServiceEnabled: Boolean
        /**
         * The secure setting holds flattened component names joined by colons. For example,
         * "com.a/com.a.Svc:com.b/.L" splits into two entries. Each entry is unflattened and its
         * package compared with this app's package, and the first match returns true. A null or
         * empty setting returns false, and entries that fail to parse are skipped.
         */
        private get() {
            val pkgName = packageName
            val flat =
                Settings.Secure.getString(contentResolver, ENABLED_NOTIFICATION_LISTENERS)

            if (!TextUtils.isEmpty(flat)) {
                val names =
                    flat?.split(":".toRegex())?.toTypedArray()
                for (i in names!!.indices) {
                    val cn = ComponentName.unflattenFromString(names[i])
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.packageName)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

    /**
     * Builds, but does not show, the access-request dialog. Yes opens the listener settings page,
     * and No only dismisses it.
     */
    private fun buildNotificationServiceAlertDialog(): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.notification_listener_service)
        alertDialogBuilder.setMessage(R.string.notification_listener_service_explanation)
        alertDialogBuilder.setPositiveButton("Yes") { dialog, i ->
            startActivity(
                Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS)
            )
        }
        alertDialogBuilder.setNegativeButton("No") { dialog, i -> }
        return alertDialogBuilder.create()
    }

    /**
     * Only the back view id is handled, and it closes the screen. Any other id, or a null view,
     * does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
        }
    }
}
