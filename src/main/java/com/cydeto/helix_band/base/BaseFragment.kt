/*
 * Fragment version of the shared screen behaviour, implementing MvpView. The API service is
 * created in onCreate. The host activity is stored in context at onCreate, onCreateView and
 * onViewCreated, and the handler is created in onViewCreated. showLoading and hideLoading share
 * one dialog with a 10 second cancel timeout, and onDestroyView cancels both dialog and timeout.
 * Navigation helpers attach an optional bundle under PAYLOAD_BUNDLE and run slide animations on
 * the host activity.
 */
package com.cydeto.helix_band.base

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cydeto.helix_band.R
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.network.ApiServices
import com.cydeto.helix_band.network.ServiceGenerator
import com.cydeto.helix_band.utils.DialogUtil
import com.cydeto.helix_band.utils.Utils

abstract class BaseFragment : Fragment(), MvpView {

    var apiServices: ApiServices?=null
    var serviceGenerator: ServiceGenerator?=null
    var context: Activity? = null
    var handler: Handler?= null
    /**
     * Null while the fragment is not attached to an activity.
     */
    val lifecycleActivity: FragmentActivity? get() = activity

    /**
     * Cancels the loading dialog when the 10 second timeout posted by showLoading fires.
     */
    private val runnable = Runnable {
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
        }
    }

    var loadingDialog: Dialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context is refreshed at each creation step so it points to the current host after the
        // fragment is re-created.
        context = lifecycleActivity
        Utils.hideSoftKeyboard(lifecycleActivity)
        // The no-argument Handler binds to the calling thread's looper; onViewCreated runs on the
        // main thread, so timeouts run there.
        handler = Handler()
    }

    /**
     * The API service is ready before any view exists, so it can be used from onCreateView onward.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = lifecycleActivity
        serviceGenerator = ServiceGenerator.getInstance()
        apiServices = ServiceGenerator.createServiceIID(ApiServices::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        context = lifecycleActivity
        return super.onCreateView(inflater, container, savedInstanceState)

    }

    /**
     * Reads connection state from the BleConnectHelper singleton.
     */
    fun isConnected(): Boolean = BleConnectHelper.getInstance().isConnected

    fun goToActivity(activity: Activity, classActivity: Class<*>, bundle: Bundle?) {
        Utils.hideSoftKeyboard(activity)
        val i = Intent(activity, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        activity.startActivity(i)
        // requireActivity throws if the fragment is detached, so call this only while it is
        // attached.
        requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    companion object {
        const val PAYLOAD_BUNDLE = "bundle"
    }


    /**
     * The Intent is built from the stored context, while start and finish go through the passed
     * activity.
     */
    fun goToActivityWithFinish(activity: Activity, classActivity: Class<*>,bundle: Bundle?) {
        val i = Intent(context, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        Utils.hideSoftKeyboard(activity)
        activity.startActivity(i)
        activity.finish()
        requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    override fun showLoading() {
        // The handler is null until onViewCreated, so calling this earlier shows the dialog with
        // no timeout.
        if (loadingDialog?.isShowing != true) loadingDialog = DialogUtil.showLoadingDialog(context)
        handler?.postDelayed(runnable, 10000)

    }

    override fun hideLoading() {
        // Removing every posted timeout first stops a stale one from cancelling a later dialog.
        handler?.removeCallbacks(runnable)

        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }


    override fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Tied to the view's lifetime, not the fragment's, because the dialog and handler belong to
     * the view phase.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (loadingDialog != null) {
            loadingDialog!!.cancel()
        }
        handler?.removeCallbacks(runnable)
    }

    fun goToActivitySingle(activity: Activity, classActivity: Class<*>,bundle: Bundle?) {
        val i = Intent(activity, classActivity)
        if (bundle != null){
            i.putExtra(PAYLOAD_BUNDLE, bundle)
        }
        // CLEAR_TOP finishes the activities above an existing copy of the target instead of
        // stacking a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        activity.startActivity(i)
        requireActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
    }

    /**
     * The View parameter fits a layout onClick handler signature and is not read.
     */
    fun Back(v: View?) {
        requireActivity().finish()
        // The !! throws if the fragment is detached by the time the transition is set.
        lifecycleActivity!!.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
    }

    /**
     * No-op defaults, so subclasses override only the callbacks they need.
     */
    override fun getBundle(s: String, bundle: Bundle) {
    }

    override fun getClickPosition(position: Int, type :String) {

    }

    override fun getProviderHint(providerName: String?, hint: String?) {
    }
}
