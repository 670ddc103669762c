/*
 * Lets a user sign in or start registration by email and password, by Google or by Facebook. The
 * Google and Facebook paths both end in hitCheckUserExists with the social account ID, a name, an
 * optional email and a one-letter source tag. If that check succeeds, hitLogin is called with the
 * ID in place of the email and an empty password; otherwise the details go to
 * ActivityRegistration. The email form toggles between sign-in, which calls hitLogin directly, and
 * sign-up, which validates and hands the email and password to ActivityRegistration. init must run
 * after setContentView, because it wires the layout's views and creates the Facebook callback
 * manager that onActivityResult needs.
 */
package com.cydeto.helix_band.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.View

import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.model.ResponseLogin
import com.cydeto.helix_band.utils.PreferencesUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginSignUpActvity : BaseActivity(),View.OnClickListener {
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Request code that onActivityResult checks to recognise the Google sign-in result; other
     * results are handled only by the Facebook callback manager.
     */
    private val RC_SIGN_IN = 1
    /**
     * Created in init and given every activity result, so the Facebook login callback registered
     * with it receives the outcome of logInWithReadPermissions.
     */
    var callbackManager: CallbackManager? = null

    /**
     * Only ever set to true or false; false, the starting state, means the form is in sign-in
     * mode.
     */
    var isSignUp: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        init()

    }

    /**
     * Builds the Google client with an email request, wires both social buttons and registers the
     * Facebook login callback, then makes this activity the click listener for the submit area and
     * the mode toggle.
     */
    private fun init() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(applicationContext, gso)

        google_lin_lay.setOnClickListener { signIn() }

        fb_lin_lay.setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(
                this,
                listOf("public_profile", "email")
            );
        }

        // The manager must exist before registerCallback and before any activity result arrives,
        // since onActivityResult dereferences it with !!.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager!!, object :
            FacebookCallback<LoginResult> {
            override fun onCancel() {

            }

            override fun onError(exception: FacebookException) {
                showMessage(exception.message.toString())
            }

            // Reads the global current token rather than the one in loginResult; if there is no
            // token, nothing happens and no message is shown.
            override fun onSuccess(loginResult: LoginResult) {

                Log.d ("API123", "${AccessToken.getCurrentAccessToken () == null} ??")
                val currentAccessToken = AccessToken.getCurrentAccessToken()
                if (currentAccessToken != null) {
                    getUserProfile(currentAccessToken)
                }


            }
        })

        rlNext.setOnClickListener(this)
        textViewSignUp.setOnClickListener(this)
    }

    /**
     * Asks the Graph API for the logged-in user's first name, last name, email and ID. Only the
     * ID, first name and email are passed on to hitCheckUserExists, with tag "F".
     */
    private fun getUserProfile(currentAccessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(
            currentAccessToken
        ) { `object`, response ->
            Log.d("TAG", "${`object`}")
            try {
                // A failed request answers with no object.
                if (`object` == null) throw JSONException("The Facebook profile could not be read")
                // getString throws JSONException when a field is absent, so a missing first name,
                // last name or ID ends in the outer catch, which shows that message.
                var first_name = `object`?.getString("first_name");
                var last_name = `object`?.getString("last_name");
                var email : String? = null
                // The email field may be missing when the user did not grant it
               try {
                   email  = `object`?.getString("email");
               } catch (e: JSONException) {
                   e.printStackTrace()
               }
                var id = `object`?.getString("id");

                Log.d("TAG", "getUserProfile: "+email)
                hitCheckUserExists(id.toString(),first_name.toString(),email,"F")

            } catch (e: JSONException) {
                e.printStackTrace()
              showMessage(e.message.toString())
            }
        }
        // The fields parameter limits the response to the four values read in the callback above.
        val parameters = Bundle()
        parameters.putString("fields", "first_name,last_name,email,id")
        request.parameters = parameters
        request.executeAsync()
    }


    private fun signIn() {
        val signInIntent = mGoogleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Every result goes to the Facebook callback manager first; only a result carrying the Google
     * request code is then decoded here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager!!.onActivityResult(requestCode, resultCode, data)

        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled; its
                // message is shown and the status code is logged.
                val account = task.getResult(ApiException::class.java)

                if (account != null) {
                    Log.d("TAG", "onActivityResult1: "+account.displayName)
                    Log.d("TAG", "onActivityResult2: "+account.email)
                    Log.d("TAG", "onActivityResult3: "+account.id)
                    // toString turns a null ID or display name into the text "null", while the
                    // email stays nullable and is passed through as it is; the tag is "G".
                    hitCheckUserExists(account.id.toString(),account.displayName.toString(),account.email,"G")
                }
            } catch (e: ApiException) {

                showMessage(e.message.toString())

                Log.e("TAG", "signInResult:failed code=" + e.statusCode)
            }
        }
    }

    /**
     * Depending on isSignUp, the submit area either validates and forwards sign-up data to
     * registration, with an empty social ID and name and tag "N", or validates and logs in; the
     * sign-up link flips the mode.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
           R.id.rlNext -> {
               if (isSignUp==true) {
                   if (isValidSignUp()) {
                       val bundle = Bundle()
                       bundle.putString("email", ed_email.text.toString())
                       bundle.putString("password", ed_password.text.toString())
                       bundle.putString("socialID", "")
                       bundle.putString("name", "")
                       bundle.putString("loginBy", "N")
                       goToActivity(this, ActivityRegistration::class.java, bundle)
                   }
               } else {
                   if (isValid()) {
                       hitLogin(ed_email.text.toString(), ed_password.text.toString(),"N")
                   }

               }

           }
            R.id.textViewSignUp -> {

                // Leaving sign-up hides the confirm-password field and shows the sign-in texts;
                // entering sign-up does the reverse.
                if (isSignUp!!)
                {
                    isSignUp=false
                    txtInput_ConfPass.visibility=View.GONE
                    textViewSignIN_UP.text="SIGNIN"
                    textViewSignUp.text=getString(R.string.dont_have_an_account)
                }
                else
                {
                    isSignUp=true
                    txtInput_ConfPass.visibility=View.VISIBLE
                    textViewSignIN_UP.text="SIGNUP"
                    textViewSignUp.text=getString(R.string.have_an_account)
                }

            }
        }

    }


    /**
     * Checks in order for a non-empty email, an email-pattern match and a non-empty password,
     * stopping at the first failure with one message. For example, "abc" passes the first check
     * and fails the second.
     */
    private fun isValid(): Boolean {

        if (ed_email.text.toString().equals("", true)) {
            showMessage("Please enter email");
            return false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(ed_email.text.toString()).matches()) {
            showMessage("Please enter valid email");
            return false
        }
        if (ed_password.text.toString().equals("", true)) {
            showMessage("Please enter password");
            return false
        }
        return true
    }
    /**
     * Runs the same three checks as isValid, then requires a non-empty confirm password equal to
     * the password after trimming both and ignoring case. For example, "Secret " and "secret"
     * pass.
     */
    private fun isValidSignUp(): Boolean {

        if (ed_email.text.toString().equals("", true)) {
            showMessage("Please enter email");
            return false
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(ed_email.text.toString()).matches()) {
            showMessage("Please enter valid email");
            return false
        }
        if (ed_password.text.toString().equals("", true)) {
            showMessage("Please enter password");
            return false
        }

        if (ed_conf_password.text.toString().equals ("", true)) {
            showMessage("Please enter confirm password");
            return false
        }
        if (!ed_conf_password.text.toString ().trim ().equals(ed_password.text.toString ().trim (), true)){
            showMessage("Password and confirm password does not match.");
            return false
        }

        return true
    }

    /**
     * Sends the credentials with the source tag and the stored "regId" preference, which defaults
     * to empty, and handles the reply asynchronously.
     */
    private fun hitLogin(email: String, password: String,loginBy:String) {
        showLoading ()
        val call = apiServices!!.executeLogin(
            email, password,
            "password", "2", pref?.getString("regId", ""),loginBy
        )
        call.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideLoading ()
                showMessage(t.message!!)
            }

            override fun onResponse(
                call: Call<JsonElement>,
                response: Response<JsonElement>
            ) {
                hideLoading ()
                try {
                    val gson = GsonBuilder().create()

                    // On a 200, the body is parsed as ResponseLogin and its token, user ID and
                    // name are stored before MainActivity opens. Other success codes show a
                    // message taken from the body or the error body.
                    if (response.isSuccessful)
                    {
                        var mError: ResponseLogin? = null
                        if (response.code() == 200)
                        {
                            val mResponse =
                                gson.fromJson<ResponseLogin>(response.body(), ResponseLogin::class.java)
                            PreferencesUtils().putToken (context!!, mResponse.accessToken)
                            PreferencesUtils().putUserID (context!!, mResponse.userID)
                            PreferencesUtils().putUSERName (context!!, mResponse.name)
                            // Weight, height and BMI are stored only when weight and height are
                            // both non-empty. toFloat throws NumberFormatException on non-numeric
                            // text, which lands in the catch below and is shown as a message.
                            if(mResponse.weight!="" && mResponse.height!=""){
                                PreferencesUtils().putWeight (context!!,mResponse.weight?.toFloat())
                                PreferencesUtils().putHeight (context!!,mResponse.height?.toFloat())
                                PreferencesUtils().putBmi (context!!,mResponse.bmi?.toFloat())
                            }



                            showMessage("Login Successfully")

                            goToActivity(context!!, MainActivity::class.java,null)
                            // Closes this activity and those below it in the task, so Back does
                            // not return to the login screen.
                            finishAffinity()

                        }
                        else if (response.body() != null) {
                           var mResponse = response.body()
                           // The body's string value is parsed again by Gson as a JSON string and
                           // shown as the message.
                           var json= gson.fromJson<String>(mResponse!!.asString, String::class.java)
                            showMessage(json)
                        }
                        else if (response.errorBody() != null) {
                              mError = gson.fromJson<ResponseLogin>(response.errorBody()!!.string(), ResponseLogin::class.java)

                            showMessage(mError.error_description.toString())
                        }
                        else
                        {  var mError = gson.fromJson<String>(response.errorBody()!!.string(), String::class.java)
                            showMessage(mError)
                        }
                    }
                    else {
                        // For an unsuccessful status, the error body is read as ResponseLogin and
                        // its error_description is shown.
                        val mError =
                            gson.fromJson<ResponseLogin>(response.errorBody()!!.string(), ResponseLogin::class.java)

                        showMessage(mError.error_description.toString())

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(e.message.toString())
                }


            }
        })

    }

    /**
     * Asks the server whether a user with this social ID and source exists. A 200 logs in through
     * hitLogin, with the social ID as the email and an empty password. Any unsuccessful status
     * opens ActivityRegistration prefilled with the email, name, ID and tag and an empty password.
     * A successful status other than 200 leads to nothing visible.
     */
    private fun hitCheckUserExists(id: String, name: String, personEmail: String?, loginBy: String) {
                showLoading ()
        val call = apiServices!!.executeCheckUserExists( id,loginBy   )
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading ()
                showMessage(t.message!!)
            }

            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                hideLoading ()
                try {


                    // Known social users log in with their social ID; unknown ones go to registration
                    if (response.isSuccessful)
                    {
                        if (response.code() == 200)
                        {
                          hitLogin(id,"",loginBy)
                        }

                    }
                    else {

                        val bundle = Bundle()
                        bundle.putString("email",personEmail)
                        bundle.putString("name",name)
                        bundle.putString("password","")
                        bundle.putString("socialID",id)
                        bundle.putString("loginBy",loginBy)
                        goToActivity(context!!, ActivityRegistration::class.java,bundle)


                    }

                } catch (e: Exception) {
                    // Exceptions here are only printed and never shown to the user.
                    e.printStackTrace()

                }


            }
        })
    }
}
