// Stand-in for Facebook Login's login screen (a sign-in service not here): answers at once, RESULT_OK when an account has been placed, else RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(LoginManager.account != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
