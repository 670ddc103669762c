/*
 * Callbacks that BaseActivity and BaseFragment implement for loading state, messages, bundles,
 * hints and clicks.
 */
package com.cydeto.helix_band.base

import android.os.Bundle

interface MvpView {
    fun showLoading()

    fun hideLoading()

    fun showMessage(message: String)

    fun getBundle(s: String, bundle: Bundle)

    fun getProviderHint(providerName: String?, hint: String?)

    fun getClickPosition(position: Int, type :String)

}
