/*
 * Collects a new user's profile, registers it with a multipart request and then logs the user
 * straight in. init reads the credentials passed in the intent bundle and wires the clicks.
 * Gender, height and weight come back from separate picker activities, and photos come back from a
 * crop screen, all through onActivityResult. These results fill the fields that hitRegistration
 * later reads, and height and weight also update bmiCalculated. The Done click runs isValid, then
 * hitRegistration, and on a 200 it runs hitLogin, which stores the session in preferences and
 * opens MainActivity.
 */
package com.cydeto.helix_band.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.model.ResponseLogin
import com.cydeto.helix_band.utils.FileUtils
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickCancel
import com.vansuita.pickimage.listeners.IPickClick
import com.vansuita.pickimage.listeners.IPickResult
import kotlinx.android.synthetic.main.activity_registration.*
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityRegistration : BaseActivity(), View.OnClickListener, IPickResult, IPickCancel {
    /**
     * GENDER, HEIGHT_WEIGHT and WEIGHT_HEIGHT are request codes that onActivityResult uses to tell
     * results apart, so they must stay distinct from each other, from TAKE_PHOTO_CODE and
     * PICK_IMAGE_REQUEST, and from the crop library's request code.
     */
    private val GENDER = 1
    private val HEIGHT_WEIGHT = 2
    private val WEIGHT_HEIGHT = 101
    /**
     * email, password, socialID, loginBy and name come from the "bundle" extra; each may be null,
     * and a null one is sent as a null part during registration.
     */
    var bundle: Bundle? = null
    var email: String? = null
    var password: String? = null
    var socialID: String? = null
    var name: String? = null
    var loginBy: String? = null
    /**
     * These stay null until the user picks a date, so both dates are optional; once set they hold
     * year-month-day with no zero padding, e.g. month 3 and day 7 give "-3-7".
     */
    var dobDate: String? = null
    var anniveDate: String? = null
    /**
     * Set only after a crop succeeds; while null, registration sends no image part.
     */
    private var requestFile: File? = null
    /**
     * height and weight are the raw picker values used for BMI and upload, heightFoot only feeds
     * the height label, and bmiCalculated stays 0 until both height and weight are non-zero.
     */
    var height: Float = 0.0F
    var heightFoot: Float = 0.0F
    var weight: Float = 0.0F
    var bmiCalculated: Float = 0.0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        init()
    }

    /**
     * Prefills the name from the bundle and shows the male image by default, which matches
     * hitRegistration sending "M" for any label other than "Female".
     */
    fun init() {
        if (intent != null) {
            bundle = intent.getBundleExtra("bundle")
            email = bundle?.getString("email")
            password = bundle?.getString("password")
            socialID = bundle?.getString("socialID")
            loginBy = bundle?.getString("loginBy")
            name = bundle?.getString("name")
            edName.setText(name)
        }
        cons_gender.setOnClickListener(this)
        cons_dob.setOnClickListener(this)
        cons_anniversary.setOnClickListener(this)
        cons_height.setOnClickListener(this)
        cons_weight.setOnClickListener(this)
        imageViewDone.setOnClickListener(this)
        imageViewCamera.setOnClickListener(this)

        ac_reg_profile_img.setImageResource(R.drawable.male_select)
    }

    /**
     * Checks run in order and stop at the first failure, so only one message shows. The mobile
     * check counts characters only and does not check that they are digits. Date of birth,
     * anniversary and photo are not required.
     */
    private fun isValid(): Boolean {
        if (edName.text.toString().equals("", true)) {
            showMessage("Please enter name")
            return false
        } else if (edMob.text.toString().equals("", true)) {
            showMessage("Please enter mobile number")
            return false
        } else if (edMob.text.toString().length != 10) {
            showMessage("Please enter valid mobile number")
            return false
        } else if (textViewGender.text.toString().equals("", true)) {
            showMessage("Please select gender")
            return false
        } else if (textViewHeight.text.toString().equals("", true)) {
            showMessage("Please select height")
            return false
        } else if (textViewWeight.text.toString().equals("", true)) {
            showMessage("Please select weight")
            return false
        }
        return true
    }

    /**
     * Height and weight each open their own picker with a type extra and a separate request code,
     * so onActivityResult can update each one independently.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cons_gender -> {
                startActivityForResult(Intent(applicationContext, GenderActivity::class.java), GENDER)
            }
            R.id.cons_dob -> {
                setDate(textViewDob)
            }
            R.id.cons_anniversary -> {
                setAnniversaryDate(textViewAnniversary)
            }
            R.id.cons_height -> {
                startActivityForResult(Intent(applicationContext, HeightWeightActivity::class.java).putExtra("type", ProfileActivity.HEIGHT), HEIGHT_WEIGHT)
            }
            R.id.cons_weight -> {
                startActivityForResult(Intent(applicationContext, WeightHeightActivity::class.java).putExtra("type", ProfileActivity.WEIGHT), WEIGHT_HEIGHT)
            }
            R.id.imageViewCamera -> {
                showDialog()
            }
            R.id.imageViewDone -> {
                if (isValid()) {
                    hitRegistration()
                }
            }
        }
    }

    /**
     * Request codes handled in onActivityResult for a camera path and the gallery pick.
     */
    private val TAKE_PHOTO_CODE = 1113
    private val PICK_IMAGE_REQUEST = 1115

    /**
     * Gallery is handled here with ACTION_PICK under PICK_IMAGE_REQUEST, and the dialog is
     * dismissed by hand. The camera is left to the dialog itself, whose result reaches
     * onPickResult through the IPickResult this activity implements.
     */
    private fun showDialog() {

        val setup = PickSetup()
        setup.setTitle("Choose")
        setup.setCancelTextColor(R.color.colorAccent)
        val dialog = PickImageDialog.build(setup)
        dialog.setOnPickCancel(this)
        dialog.setOnClick(object : IPickClick {
            override fun onGalleryClick() {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST)
                dialog.dismiss()
            }

            override fun onCameraClick() {
                dialog.onCameraClick()
            }
        }).show(this)
    }

    /**
     * Cancelling keeps any photo already cropped.
     */
    override fun onCancelClick() {

    }

    /**
     * Sends the picked image to the crop screen with a fixed 1:1 frame; the crop result returns
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    override fun onPickResult(pickResult: PickResult?) {
        CropImage.activity(pickResult?.uri).setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(1, 1).start(context!!)
    }


    /**
     * Builds one text/plain part per field. Floats are sent through toString, so 1.75 becomes
     * "1.75" and an unpicked value becomes "0.0". Optional fields stay null when unset.
     */
    private fun hitRegistration() {
        showLoading()
        // Gender is sent as one letter; any label other than "Female" maps to "M".
        var gender = textViewGender.text.toString()
        if (gender == "Female") {
            gender = "F"
        } else {
            gender = "M"
        }

        val body: MultipartBody.Part? = if (requestFile != null) {
            val requestBody = requestFile!!.asRequestBody("image/*".toMediaTypeOrNull())
            MultipartBody.Part.createFormData("imageFile", requestFile!!.name, requestBody)
        } else {
            null
        }
        val name = edName.text.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val height = height.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val weight = weight.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        var dob: RequestBody? = null
        if (dobDate != null) {
            dob = dobDate!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        var emailBody: RequestBody? = null
        if (email != null) {
            emailBody = email!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        var passwordBody: RequestBody? = null
        if (password != null) {
            passwordBody = password!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        var loginByBody: RequestBody? = null
        if (loginBy != null) {
            loginByBody = loginBy!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        var socialIdBody: RequestBody? = null
        if (socialID != null) {
            socialIdBody = socialID!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }

        val genderBody = gender.toRequestBody("text/plain".toMediaTypeOrNull())
        var anniversaryBody: RequestBody? = null
        if (anniveDate != null) {
            anniversaryBody = anniveDate!!.toRequestBody("text/plain".toMediaTypeOrNull())
        }
        val phone = edMob.text.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val bmi = bmiCalculated.toString().toRequestBody("text/plain".toMediaTypeOrNull())

        // Arguments are positional, so their order must match the parameter order of
        // executeRegistration.
        val call = apiServices!!.executeRegistration(name, emailBody, passwordBody, height, dob, genderBody, anniversaryBody, loginByBody, phone, socialIdBody, body, weight,bmi)

        call.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideLoading()
                showMessage(t.message!!)
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                hideLoading()
                try {
                    val gson = GsonBuilder().create()
                    if (response.code() == 200) {
                        // Only a 200 is treated as success. The login reuses the email (the social ID
                        // for a social sign-up), password and loginBy from the intent bundle.
                        hitLogin(if (socialID.isNullOrEmpty()) email.toString() else socialID!!, password.toString(), loginBy.toString())
                    } else {
                        // The error body is parsed as a bare JSON string; any other shape throws
                        // and lands in the catch, which shows the exception message instead.
                        val errorMessage = gson.fromJson(response.errorBody()!!.string(), String::class.java)
                        showMessage(errorMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(e.message.toString())
                }
            }
        })
    }

    /**
     * Sends the fixed grant type "password" and "2", plus the stored regId, which defaults to
     * empty when none is saved.
     */
    private fun hitLogin(email: String, password: String, loginBy: String) {
        showLoading()
        val call = apiServices!!.executeLogin(email, password, "password", "2", pref?.getString("regId", ""), loginBy)

        call.enqueue(object : Callback<JsonElement> {
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                hideLoading()
                showMessage(t.message!!)
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                hideLoading()
                try {
                    val gson = GsonBuilder().create()
                    // Only a 200 reads the body; other 2xx codes go to the inner else, and non-2xx
                    // responses show error_description parsed from the error body.
                    if (response.isSuccessful) {
                        if (response.code() == 200) {
                            val responseLogin = gson.fromJson(response.body(), ResponseLogin::class.java)
                            PreferencesUtils().putToken(context!!, responseLogin.accessToken)
                            PreferencesUtils().putUserID(context!!, responseLogin.userID)
                            PreferencesUtils().putUSERName(context!!, responseLogin.name)

                            // Weight, height and BMI are stored only when neither weight nor
                            // height comes back as an empty string.
                            if (!responseLogin.weight.equals("") && !responseLogin.height.equals("")) {
                                PreferencesUtils().putWeight(context!!, responseLogin.weight?.toFloat())
                                PreferencesUtils().putHeight(context!!, responseLogin.height?.toFloat())
                                PreferencesUtils().putBmi(context!!, responseLogin.bmi?.toFloat())
                            }
                            showMessage("Login Successfully")
                            goToActivity(context!!, MainActivity::class.java, null)
                            // Finishes this activity and those beneath it in the same affinity, so
                            // Back from MainActivity does not return to registration.
                            finishAffinity()
                        } else {
                            val errorMessage = gson.fromJson(response.errorBody()!!.string(), String::class.java)
                            showMessage(errorMessage)
                        }
                    } else {
                        val errorResponse = gson.fromJson(response.errorBody()!!.string(), ResponseLogin::class.java)
                        showMessage(errorResponse.error_description.toString())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(e.message.toString())
                }
            }
        })
    }

    /**
     * Opens on today's date and blocks future dates. DatePicker months are zero-based, so +1 is
     * needed; March arrives as 2 and is stored as 3. The label shows the date after
     * Utils.changeFormatToDate parses it with the yyyy-MM-dd pattern.
     */
    fun setDate(label: TextView) {
        val c = Calendar.getInstance()
        val mMonth = c.get(Calendar.MONTH)
        val mYear = c.get(Calendar.YEAR)
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            dobDate = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth)
            label.text = Utils.changeFormatToDate(dobDate, "yyyy-MM-dd")
        }, mYear, mMonth, mDay)
        datePickerDialog.show()
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
    }

    /**
     * Same flow as setDate, but it writes anniveDate so the two dates never overwrite each other.
     */
    fun setAnniversaryDate(label: TextView) {
        val c = Calendar.getInstance()
        val mMonth = c.get(Calendar.MONTH)
        val mYear = c.get(Calendar.YEAR)
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(context!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            anniveDate = String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth)
            label.text = Utils.changeFormatToDate(anniveDate, "yyyy-MM-dd")
        }, mYear, mMonth, mDay)
        datePickerDialog.show()
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == GENDER) {
            if (resultCode == RESULT_OK) {
                // Also saves "F" or "M" to preferences right away, before registration. A value
                // other than "Female" or "Male" changes only the label.
                val genderType = data?.getStringExtra("gender")!!
                textViewGender.text = genderType
                if (genderType == "Female") {
                    ac_reg_profile_img.setImageResource(R.drawable.female)
                    PreferencesUtils().putUSERGender(context!!, "F")
                } else if (genderType == "Male") {
                    ac_reg_profile_img.setImageResource(R.drawable.male_select)
                    PreferencesUtils().putUSERGender(context!!, "M")
                }
            }
        } else if (requestCode == HEIGHT_WEIGHT) {
            if (resultCode == RESULT_OK) {
                // The height screen returns height and heightFoot only; the weight picked earlier
                // is kept. This branch only updates the height label.
                height = data?.getFloatExtra("height", 0F)!!
                heightFoot = data.getFloatExtra("heightFoot", 0F)!!
                textViewHeight.text = "$heightFoot Foot"

                // BMI is weight / height², rounded up to two decimals. For example, weight 70 and
                // height 1.75 give 70 / 3.0625 = 22.857…, and CEILING yields 22.86.
                if (height != 0.0f && weight != 0.0f) {
                    val bmi = weight / (height * height)
                    // Locale.US keeps the decimal separator a dot, which toFloat needs; a comma
                    // separator would make the parse throw.
                    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                    df.roundingMode = RoundingMode.CEILING
                    println(df.format(bmi))

                    bmiCalculated = df.format(bmi).toFloat()
                    // The BMI is saved to preferences as soon as it is computed, not when
                    // registration succeeds.
                    PreferencesUtils().putBmi(applicationContext, bmiCalculated)

                }
            }
        } else if (requestCode == WEIGHT_HEIGHT) {
            if (resultCode == RESULT_OK) {
                // Weight defaults to 0 when the extra is missing, which skips the BMI update
                // below.
                weight = data?.getFloatExtra("weight", 0F)!!
                // The weight screen returns weight only; the height picked earlier is kept. This
                // branch only updates the weight label. The BMI is recomputed exactly as in the
                // height branch.
                textViewWeight.text = "$weight Kg"

                if (height != 0.0f && weight != 0.0f) {
                    val bmi = weight / (height * height)
                    val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
                    df.roundingMode = RoundingMode.CEILING
                    println(df.format(bmi))

                    bmiCalculated = df.format(bmi).toFloat()
                    PreferencesUtils().putBmi(applicationContext, bmiCalculated)
                }
            }
        } else if (requestCode == TAKE_PHOTO_CODE) {
            // Builds a file Uri from the path string in the "data" extra and sends it to the same
            // square crop.
            CropImage.activity(Uri.fromFile(File(data?.getStringExtra("data")!!))).setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(1, 1).start(context!!)
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            val path = data?.data
            CropImage.activity(path).setCropShape(CropImageView.CropShape.RECTANGLE).setAspectRatio(1, 1).start(context!!)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            // No result when the crop screen was cancelled
            if (result != null) {
                // FileUtils turns the cropped Uri into the File that hitRegistration uploads.
                // Glide's circleCrop affects only the on-screen image; the uploaded file stays
                // square. The Uri's path is also saved as the profile image preference.
                requestFile = FileUtils.getFile(applicationContext, result.uri)
                Glide.with(context!!).load(result.uri).apply(RequestOptions().placeholder(R.drawable.male_select).error(R.drawable.male_select)).circleCrop().into(ac_reg_profile_img)
                PreferencesUtils().putUSERProfileImage(applicationContext, result.uri.path!!)
            }
        }
    }
}
