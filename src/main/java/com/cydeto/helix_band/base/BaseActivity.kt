/*
 * Supplies shared behaviour to the app's activities and implements MvpView. In onCreate it hides
 * the keyboard, creates the API service, opens a main-thread handler and loads the
 * "helix_firebase" preferences. showLoading and hideLoading manage one dialog; a runnable on the
 * handler cancels it after 10 seconds. Navigation helpers add an optional bundle under
 * PAYLOAD_BUNDLE and play slide animations. onDestroy cancels the dialog and the pending timeout.
 */
package com.cydeto.helix_band.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.network.ApiServices
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.DialogUtil
import com.cydeto.helix_band.utils.Utils

abstract class BaseActivity : AppCompatActivity(), MvpView {

    /**
     * Null until onCreate runs; subclasses should read these only after calling super.onCreate.
     */
    var apiServices: ApiServices?=null
    var serviceGenerator: ServiceGenerator?=null
    private var handler: Handler? = null

    var loadingDialog: Dialog? = null


    var context: Activity? = null
    /**
     * Timeout for the loading dialog; showLoading posts it and hideLoading removes it, so it runs
     * only if the dialog was never hidden.
     */
    private val runnable = Runnable {
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
        }
    }

    var pref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        context = this
        Utils.hideSoftKeyboard(context)

        serviceGenerator = ServiceGenerator.getInstance()
        apiServices = ServiceGenerator.createServiceIID(ApiServices::class.java)

        // Bound to the main looper so the timeout runs on the UI thread, where the dialog must be
        // cancelled.
        handler = Handler(Looper.getMainLooper())


        //Initializing the shared preferences with specific value
        pref = getApplicationContext().getSharedPreferences("helix_firebase", Context.MODE_PRIVATE);
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reads connection state from the BleConnectHelper singleton rather than from this activity.
     */
    fun isConnected(): Boolean = BleConnectHelper.getInstance().isConnected

    /**
     * Starts the activity through the passed one, but the slide animation is applied to this
     * activity; when they are the same, the new screen slides in from the right.
     */
    fun goToActivity(activity: Activity, classActivity: Class<*>,bundle: Bundle?) {
        Utils.hideSoftKeyboard(activity)
        val i = Intent(activity, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        activity.startActivity(i)
        // Called right after startActivity so the slide replaces the default transition.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    companion object {
        const val PAYLOAD_BUNDLE = "bundle"
        const val SHARED_PREF = "helix_firebase"
    }

    open fun hideKeyboard() {
        val view = currentFocus
        if (view != null) {
            val imm =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }


    /**
     * Builds the Intent from the stored context, then starts the new screen and finishes the
     * passed activity, so back does not return to it.
     */
    fun goToActivityWithFinish(activity: Activity, classActivity: Class<*>,bundle: Bundle?) {
        val i = Intent(context, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        Utils.hideSoftKeyboard(activity)
        activity.startActivity(i)
        activity.finish()
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * Uses the reverse slide so closing looks like going back.
     */
    fun finishActivityWithTransition() {
        finish()
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Shows a new dialog unless the stored one is still showing, and posts the 10 second timeout;
     * hideLoading removes the timeout and dismisses the stored dialog.
     */
    override fun showLoading() {
        if (loadingDialog?.isShowing != true) loadingDialog = DialogUtil.showLoadingDialog(context)
        // Every call posts another timeout, and the first one to fire cancels the dialog shown at
        // that moment.
        handler?.postDelayed(runnable, 10000)

    }

    /**
     * Removes every posted timeout before dismissing, so a stale one cannot cancel a dialog opened
     * later.
     */
    override fun hideLoading() {
        handler?.removeCallbacks(runnable)
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }


    override fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun goToActivitySingle(activity: Activity, classActivity: Class<*>, bundle: Bundle?) {
        val i = Intent(activity, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        // With CLEAR_TOP, if the target is already in the task, the activities above it are
        // finished instead of a new copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        activity.startActivity(i)
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * The View parameter fits the signature of a layout onClick handler and is not read.
     */
    fun Back(v: View?) {
        finish()
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * Cancels the dialog and drops the pending timeout so neither touches a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
        }
        handler?.removeCallbacks(runnable)
    }

    /**
     * No-op defaults, so subclasses override only the callbacks they use.
     */
    override fun getBundle(s: String, bundle: Bundle) {}

    override fun getClickPosition(position: Int, type :String) {}

    override fun getProviderHint(providerName: String?, hint: String?) {

    }
}
