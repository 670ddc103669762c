/*
 * Keeps process-wide state on the Application's companion: the BLE client, references to the
 * running application, and a shared sport string that starts at "0". onCreate stores the instance
 * and sets up Stetho, so the static accessors work only after it has run.
 */
package com.cydeto.helix_band.app

import android.app.Application
import com.caltenex.ble.CRPBleClient
import com.facebook.stetho.Stetho

class HelixApplication : Application() {


    companion object {

        var mBleClient: CRPBleClient? = null

        private var instance: HelixApplication? = null

        @JvmStatic
        fun get(): HelixApplication = instance as HelixApplication

        private var appinstance: HelixApplication? = null

        /**
         * Goes through get(), then through appInstance, which caches that same object in
         * appinstance.
         */
        fun getInstance(): HelixApplication {
            if (appinstance == null) {
                appinstance = get().appInstance
            }
            return appinstance!!
        }

        var sport: String = "0"
    }

    fun getInstance(): HelixApplication? = instance

    override fun onCreate() {
        super.onCreate()
        instance = this
        Stetho.initializeWithDefaults(this)
    }

    /**
     * The client lives in the companion, so every reader shares one instance, created on first
     * access.
     */
    val bleClient: CRPBleClient get() {
        if (mBleClient == null) {
            mBleClient = CRPBleClient.create(this)
        }
        return mBleClient!!
    }

    val appInstance: HelixApplication?
        get() {
            if (appinstance == null) {
                appinstance = this
            }
            return appinstance
        }

}
