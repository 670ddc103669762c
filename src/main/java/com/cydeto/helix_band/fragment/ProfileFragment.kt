/*
 * Shows the user's profile dashboard, with the name, the profile picture and links to goal
 * setting, profile editing and logout. The picture comes from a path stored in preferences when
 * there is one. Otherwise a server request fetches the user's details, fills in the name, stores
 * the gender and picks an image from the returned path or the gender. Both onCreateView and
 * onResume refresh the image, so with no stored path a new view can trigger two fetches. Logout
 * clears preferences, signs out of Google and Facebook, and restarts at the login screen on a
 * cleared task stack.
 */
package com.cydeto.helix_band.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ActivitySetGoal
import com.cydeto.helix_band.activity.LoginSignUpActvity
import com.cydeto.helix_band.activity.ProfileActivity
import com.cydeto.helix_band.base.BaseFragment
import com.cydeto.helix_band.model.ResponseGetProfile
import com.cydeto.helix_band.utils.PreferencesUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import java.io.File
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : BaseFragment() {
    /**
     * Holds the last profile array from the server. It is replaced on each successful fetch, and
     * only element 0 is ever read.
     */
    private var list: MutableList<ResponseGetProfile> = ArrayList()
    /**
     * Built in onViewCreated. Until then it is null, and the safe calls in signOut make sign-out a
     * no-op.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Assigned in onCreateView. updateProfileImage reads it, so that method must not run before
     * inflation.
     */
    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.profile_dashboard, container, false)
        // Loads the picture as soon as the layout is inflated, before onViewCreated attaches the
        // click listeners.
        updateProfileImage()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this fragment, so changes made in ProfileActivity appear. The
        // name is only overwritten when the stored value is non-null.
        updateProfileImage()
        if (PreferencesUtils().getUSERName(requireActivity())!= null){
            requireView().findViewById<TextView>(R.id.textViewDeviceName).text = PreferencesUtils().getUSERName(requireActivity())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        // Writes the stored name without the null check that onResume applies.
        requireView().findViewById<TextView>(R.id.textViewDeviceName).text = PreferencesUtils().getUSERName(requireActivity())
        requireView().findViewById<ConstraintLayout>(R.id.cons_display).setOnClickListener {
            goToActivity(requireActivity(),ActivitySetGoal::class.java, null)
        }
        requireView().findViewById<ImageView>(R.id.imageViewEditProfile).setOnClickListener {
            goToActivity(requireActivity(),ProfileActivity::class.java, null)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cons_logout).setOnClickListener {
            logoutDialog(lifecycleActivity as Activity?)
        }
    }

    private fun updateProfileImage() {
        val imagePath = PreferencesUtils().getUSERProfileImage(requireContext())
        val profileImageView = rootView.findViewById<ImageView>(R.id.db4_profile_img)

        // A null or blank stored path falls through to the server fetch instead of Glide.
        if (!imagePath.isNullOrBlank()) {
            val imgFile = File(imagePath)
            val options = RequestOptions().placeholder(R.drawable.male_select)
                .error(R.drawable.male_select)

            // Glide loads the path string directly. The placeholder shows while it loads, the same
            // drawable appears if loading fails, and circleCrop clips the image to a circle.
            Glide.with(requireContext())
                .load(imagePath)
                .apply(options)
                .circleCrop()
                .into(profileImageView)
        } else {
            getProfile(profileImageView)
        }
    }

    fun logoutDialog(context:Activity?) {
        var builder = AlertDialog.Builder(requireContext())
        builder.setTitle("Logout")
        builder.setMessage("Do you really want to logout?")
        builder.setCancelable(true)

        // Preferences are cleared first so the login screen starts with no saved session. The
        // Google and Facebook sign-outs follow before the login screen opens.
        builder.setPositiveButton("Yes")
        { dialog, which ->
            PreferencesUtils().clearPrefs(requireActivity())
            signOut()
            logoutFromFacebook()
            val intent = Intent(context, LoginSignUpActvity::class.java)
            // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot
            // return to the dashboard after logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            // The activity is passed in as nullable. If it is null, finish is skipped.
            context?.finish()
            dialog.cancel()
        }

        builder.setNegativeButton("No")
        { dialog, which ->
            dialog.cancel()
        }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    fun logoutFromFacebook() {

        // Nothing to revoke when no Facebook session is active.
        if (AccessToken.getCurrentAccessToken() == null) return
        // Asynchronously deletes the app's granted permissions for the current user. Then logOut
        // clears the local session. The early return above skips both calls when no token exists.
        GraphRequest(
            AccessToken.getCurrentAccessToken(),
            "/me/permissions/",
            null,
            HttpMethod.DELETE).executeAsync()
        LoginManager.getInstance().logOut()
    }

    fun signOut() {
        // The completion listener is empty, so the sign-out result is not checked.
        mGoogleSignInClient?.signOut()?.addOnCompleteListener(requireActivity(), object : OnCompleteListener<Void> {
            override fun onComplete(p0: Task<Void>) {

            }
        })
    }

    private fun getProfile(profileImageView: ImageView) {

        // The user id goes in the request and the stored token goes in a Bearer authorization
        // header. The double-bang throws if apiServices is null.
        val call: Call<JsonArray> = apiServices!!.executeGetUserDetails(
            PreferencesUtils().getUserId(requireActivity()),
            "Bearer ${PreferencesUtils().getToken(requireActivity())}"
        )
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                try {
                    val gson: Gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        // Converts the raw JSON array body into ResponseGetProfile objects.
                        val data: Array<ResponseGetProfile> =
                            gson.fromJson(response.body(), Array<ResponseGetProfile>::class.java)//to convert json response into array of object
                        val userList: List<ResponseGetProfile> = data.toList()
                        // This check sits inside isSuccessful and also requires exactly 200. Other
                        // 2xx codes, such as 204, leave the view unchanged.
                        if (response.code() == 200) {
                            list.clear()
                            list = userList.toMutableList()
                            // If the server returns an empty array, get(0) throws, the catch below
                            // swallows it, and the name and image stay as they were.
                            requireView().findViewById<TextView>(R.id.textViewDeviceName).text = list.get(0).name
                            // Saves the gender to preferences for other screens.
                            PreferencesUtils().putUSERGender(context!!,list.get(0).gender.toString())
                            var imagePath = list[0].imagePath
                            // A non-empty image path takes priority. Failing that, gender "M"
                            // shows the male drawable and "F" shows the female one. Any other
                            // value leaves the current image unchanged.
                            if (imagePath != "" && imagePath != null) {
                                Glide.with(context!!)
                                    .load(imagePath)
                                    .apply(
                                        RequestOptions()
                                            .placeholder(R.drawable.male_select)
                                            .error(R.drawable.male_select)
                                    )
                                    .circleCrop()
                                    .into(profileImageView)
                            } else if (list.get(0).gender.toString() == "M"){
                                profileImageView.setImageResource(R.drawable.male_select)
                            }else if (list.get(0).gender.toString() == "F"){
                                profileImageView.setImageResource(R.drawable.female)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception is printed and swallowed. This includes requireView throwing
                    // when the response arrives after the fragment's view is gone.
                    e.printStackTrace()
                }
            }

            // On a network failure the view keeps whatever image and name it already had.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {

            }
        })
    }
}
