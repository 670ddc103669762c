// Stand-in for Google Sign-In's sign-in screen (a sign-in service not here): answers at once, RESULT_OK when an account has been placed, else RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(GoogleSignIn.account != null ? RESULT_OK : RESULT_CANCELED, new Intent());
        finish();
    }
}
