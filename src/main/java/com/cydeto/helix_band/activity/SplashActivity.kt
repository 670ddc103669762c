/*
 * Shows the splash layout for three seconds, then sends the user to `MainActivity` if a token is
 * stored, otherwise to `LoginSignUpActvity`, and finishes so Back cannot return here.
 */
package com.cydeto.helix_band.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.utils.PreferencesUtils

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The token is read when the 3000 ms delay ends, not during `onCreate`.
        Handler(Looper.getMainLooper()).postDelayed({

            if(!TextUtils.isEmpty(PreferencesUtils().getToken(this)))
            {
                goToActivity(this,MainActivity::class.java,null)
                finish()
            }
            else{
                goToActivity(this,LoginSignUpActvity::class.java,null)
                finish()
            }
        }, 3000)
    }
}
