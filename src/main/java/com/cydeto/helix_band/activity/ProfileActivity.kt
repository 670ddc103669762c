/*
 * Shows and edits the user's profile. On creation it wires the form's click handlers and fetches
 * the stored profile, which fills the fields and the round avatar. Gender, height and weight come
 * back from their own screens through onActivityResult, and the two dates come from date pickers.
 * A new avatar comes from a pick dialog or the gallery and always passes through a square crop
 * screen. The fields dobDate, anniveDate, height, weight, bmiCalculated, profileImagePath and
 * requestFile hold those choices until Done validates the form and hitRegistration sends them as
 * one multipart update.
 */
package com.cydeto.helix_band.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.cydeto.helix_band.R
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.model.ResponseGetProfile
import com.cydeto.helix_band.utils.FileUtils
import com.cydeto.helix_band.utils.PreferencesUtils
import com.cydeto.helix_band.utils.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickCancel
import com.vansuita.pickimage.listeners.IPickClick
import com.vansuita.pickimage.listeners.IPickResult
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_profile.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for every form row, and as the pick dialog's result and cancel
 * listener, so all those events land in this one instance.
 */
@Suppress("NAME_SHADOWING")
class ProfileActivity : BaseActivity(), View.OnClickListener, IPickResult, IPickCancel {

    /**
     * HEIGHT and WEIGHT serve both as request codes and as the "type" extra sent to their screens.
     * With GENDER = 1 they must stay distinct from each other, from 1113 and 1115, and from the
     * crop request code, or onActivityResult would run the wrong branch.
     */
    companion object {
        const val TAG = "ProfileActivity"
        val HEIGHT = 2
        val WEIGHT = 3
    }

    /**
     * Date of birth as sent to the server. The picker writes it as year-month-day with unpadded
     * month and day, for example "1990-3-7"; getProfile fills it from the server value.
     */
    var dobDate: String? = null
    var anniveDate: String? = null
    private val GENDER = 1
    /**
     * bmi() divides weight by the square of this value, and getProfile multiplies the server value
     * by 3.28 for the foot label. Zero means it is not set yet.
     */
    var height: Float = 0.0f
    /**
     * Used only for the height label; height is what gets sent and used for BMI.
     */
    var heightFoot: Float = 0.0f
    var weight: Float = 0.0f
    /**
     * Stays 0.0 until weight and height are both non-zero. Otherwise it keeps its last computed
     * value, which is what gets sent.
     */
    var bmiCalculated: Float = 0.0F

    private val TAKE_PHOTO_CODE = 1113 // Define a constant value for the request code
    private val PICK_IMAGE_REQUEST = 1115
    /**
     * Local path of the avatar. It is read from preferences or set from the crop result, and saved
     * back to preferences when the form is submitted.
     */
    private var profileImagePath: String? = null
    /**
     * Cropped image to upload. While it is null, the update carries no image part.
     */
    private var requestFile: File? = null
    private var userGender: String? = null
    /**
     * Holds the parsed profile response; only its first element is read.
     */
    private var list: MutableList<ResponseGetProfile> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
        getProfile()
    }

    /**
     * Prefers the locally stored image path. If that is blank, it clears the field to "" and shows
     * the default picture for the stored gender; a gender other than "M" or "F" leaves the current
     * image in place.
     */
    private fun updateUserProfileImage() {
        // This local reads gender from preferences and shadows the userGender field, which is left
        // untouched.
        val userGender = PreferencesUtils().getUSERGender(context!!)
        profileImagePath = PreferencesUtils().getUSERProfileImage(context!!)
        if (!profileImagePath.isNullOrBlank()) {
            val profileImageFile = File(profileImagePath!!)
            Glide.with(context!!).load(profileImageFile).apply(
                RequestOptions().placeholder(R.drawable.male_select)
                    .error(R.drawable.male_select)
            ).circleCrop().into(ac_profile_img)
        } else {
            profileImagePath = ""
            if (userGender == "M") {
                ac_profile_img.setImageResource(R.drawable.male_select)
            } else if (userGender == "F") {
                ac_profile_img.setImageResource(R.drawable.female)
            }
        }
    }

    /**
     * Every row routes to onClick, which tells them apart by view id.
     */
    private fun init() {
        imageViewBack.setOnClickListener(this)
        cons_gender.setOnClickListener(this)
        cons_dob.setOnClickListener(this)
        cons_anniversary.setOnClickListener(this)
        cons_height.setOnClickListener(this)
        cons_weight.setOnClickListener(this)
        imageViewDone.setOnClickListener(this)
        imageViewCam.setOnClickListener(this)
    }

    /**
     * Checks run top to bottom, and the first failure shows its message and returns false. The
     * mobile number must be exactly 10 characters, so "98765" fails. The two dates are optional.
     */
    private fun isValid(): Boolean {
        when {
            edNameProfile.text.toString()
                .equals("") -> {
                showMessage("Please enter name")
                return false
            }

            edMobProfile.text.toString()
                .equals("") -> {
                showMessage("Please enter mobile number")
                return false
            }

            edMobProfile.text.toString()
                .length != 10 -> {
                showMessage("Please enter valid mobile number")
                return false
            }

            textViewGenderProf.text.toString()
                .equals("") -> {
                showMessage("Please select gender")
                return false
            }

            textViewHeightProf.text.toString()
                .equals("") -> {
                showMessage("Please select height")
                return false
            }

            textViewWeightProf.text.toString()
                .equals("") -> {
                showMessage("Please select weight")
                return false
            }

            else -> {
                return true
            }
        }
    }

    /**
     * Gender, height and weight open separate screens with their request codes; their answers
     * arrive in onActivityResult, not here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imageViewBack -> {
                finish()
            }
            R.id.cons_gender -> {
                startActivityForResult(
                    Intent(applicationContext, GenderActivity::class.java),
                    GENDER
                )
            }

            R.id.cons_dob -> {
                setDate(textViewDobProf)
            }

            R.id.cons_anniversary -> {
                setAnniversaryDate(textViewAnniversaryProf)
            }

            // Height opens HeightWeightActivity and weight opens WeightHeightActivity, each with
            // its own "type" extra.
            R.id.cons_height -> {
                startActivityForResult(
                    Intent(applicationContext, HeightWeightActivity::class.java).putExtra(
                        "type",
                        HEIGHT
                    ), HEIGHT
                )
            }

            R.id.cons_weight -> {
                startActivityForResult(
                    Intent(
                        applicationContext,
                        WeightHeightActivity::class.java
                    ).putExtra("type", WEIGHT), WEIGHT
                )
            }

            // Nothing is sent unless every required field passes isValid.
            R.id.imageViewDone -> {
                if (isValid())
                    hitRegistration()
            }
            R.id.imageViewCam -> {
                showDialog()
            }
        }
    }

    //For Camera, Gallery
    private fun showDialog() {
        val setup = PickSetup()
            .setTitle("Choose")
            .setCancelTextColor(R.color.colorAccent)
        val dialog = PickImageDialog.build(setup)
        dialog.setOnPickCancel(this)
        dialog.setOnPickResult(this)
        // A gallery tap skips the dialog's own result. It starts an ACTION_PICK with
        // PICK_IMAGE_REQUEST and closes the dialog. A camera tap is handed back to the dialog,
        // whose result comes to onPickResult.
        dialog.setOnClick(object : IPickClick {
            override fun onGalleryClick() {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, PICK_IMAGE_REQUEST)
                dialog.dismiss()
            }

            override fun onCameraClick() {
                dialog.onCameraClick()
            }
        })
        dialog.show(supportFragmentManager)
    }

    /**
     * Sends the picked image to a 1:1 crop. Its result returns under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    override fun onPickResult(pickResult: PickResult?) {
        CropImage.activity(pickResult?.uri).setCropShape(CropImageView.CropShape.RECTANGLE)
            .setAspectRatio(1, 1).start(context!!)
    }

    /**
     * Collects the form into text/plain request bodies plus an optional image part, then sends one
     * update call. The loader shown here is hidden in both callbacks.
     */
    private fun hitRegistration() {
        showLoading()
        // Only the exact label "Female" maps to "F"; any other label, blank included, maps to "M".
        userGender = if (textViewGenderProf.text.toString() == "Female") {
            "F"
        } else {
            "M"
        }
        var requestBody: RequestBody? = null
        var prof_body: MultipartBody.Part? = null
        // The image part is built only once a cropped file exists; otherwise null is passed for
        // it.
        if (requestFile != null) {
            requestBody = requestFile!!.asRequestBody("image/*".toMediaTypeOrNull())
            prof_body =
                MultipartBody.Part.createFormData("imageFile", requestFile!!.name, requestBody)
        }
        // Path and gender are saved before the request is sent, so they are kept even when the
        // update fails.
        if (!profileImagePath.isNullOrBlank()) {
            PreferencesUtils().putUSERProfileImage(applicationContext, profileImagePath!!)
        }
        if (!userGender.isNullOrBlank()) {
            PreferencesUtils().putUSERGender(applicationContext, userGender!!)
        }

         val name = edNameProfile.text.toString()
         val name_body: RequestBody? =
             name.toRequestBody("text/plain".toMediaTypeOrNull())
        val ht: RequestBody? = height.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        val wt: RequestBody? =
            weight.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        // The BMI sent is the one of the height and weight shown.
        if (weight != 0.0f && height != 0.0f) {
            // If either value is zero, the previous bmiCalculated is sent instead, which is 0.0
            // when none was ever computed.
            bmiCalculated = bmi()
        }
        val bmi_body: RequestBody? = bmiCalculated.toString().toRequestBody(
            "text/plain".toMediaTypeOrNull()
        )
        // With no date chosen or loaded, the part is null.
        val dob_body: RequestBody? = dobDate?.let {
            it.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }

        // The !! cannot fail, because userGender was assigned just above.
        val gender_body: RequestBody? = userGender!!.toRequestBody("text/plain".toMediaTypeOrNull())

        val anniversary_body: RequestBody? = anniveDate?.let {
            it.toRequestBody(
                "text/plain".toMediaTypeOrNull()
            )
        }

        val phone = edMobProfile.text.toString()
        val phone_body: RequestBody? =
            phone.toRequestBody("text/plain".toMediaTypeOrNull())
        // With no stored id, the userId part is null.
        val id=PreferencesUtils().getUserId(applicationContext)
        val userId: RequestBody? =  if(id!=null) id.toRequestBody("text/plain".toMediaTypeOrNull())
            else null

        val call = apiServices!!.executeUpdateProfile(
            name_body, ht, dob_body, gender_body, anniversary_body, phone_body,
            userId, wt, bmi_body, prof_body, "Bearer " + PreferencesUtils().getToken(applicationContext)
        )
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                hideLoading()
                try {
                    val gson = GsonBuilder().create()
                    // Only status 200 counts as success. Any other status reads the error body as
                    // a JSON string and shows it, and any exception while handling is printed and
                    // swallowed.
                    if (response.code() == 200) {
                        // The name is stored only after success, and then the screen closes.
                        PreferencesUtils().putUSERName(applicationContext,edNameProfile.text.toString())
                        showMessage("Profile Updated Successfully")
                        finish()
                    } else {
                        val errorMessage: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(errorMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                showMessage(t.message!!)
            }
        })
    }

    // Date Set
    fun setDate(label: TextView) {
        val mYear: Int
        val mMonth: Int
        val mDay: Int
        val c: Calendar = Calendar.getInstance()!!
        mMonth = c.get(Calendar.MONTH)
        mYear = c.get(Calendar.YEAR)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        // Opens on today's date. monthOfYear is zero-based, so picking 5 January 2000 stores
        // "2000-1-5", and the label shows it reformatted by Utils.changeFormatToDate.
        val datePickerDialog = DatePickerDialog(
            context!!,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                dobDate = year.toString() + "-" + (monthOfYear + 1).toString() + "-" + dayOfMonth.toString()
                label.text = dobDate?.let { Utils.changeFormatToDate(it, "yyyy-MM-dd") }
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
        // Set after show(); it keeps future dates out of the picker.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

    }

    /**
     * Same flow as setDate, but it writes anniveDate.
     */
    fun setAnniversaryDate(label: TextView) {
        val mYear: Int
        val mMonth: Int
        val mDay: Int
        val c: Calendar = Calendar.getInstance()!!
        mMonth = c.get(Calendar.MONTH)
        mYear = c.get(Calendar.YEAR)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        val datePickerDialog = DatePickerDialog(
            context!!,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                anniveDate = (year.toString() + "-" + (monthOfYear + 1).toString() + "-"
                        + dayOfMonth.toString())
                label.text = anniveDate?.let { Utils.changeFormatToDate(it, "yyyy-MM-dd") }
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()

    }

    /**
     * Branches on the request code. The gender, height, weight and gallery branches act only on
     * RESULT_OK; the camera and crop branches do not check it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GENDER) {
            if (resultCode == Activity.RESULT_OK) {
                // "Male" is stored as "M" and any other value as "F". The store must come before
                // updateUserProfileImage, which reads gender back from preferences.
                val result = data?.getStringExtra("gender")!!
                textViewGenderProf.text = result
                if (result == "Male") {
                    PreferencesUtils().putUSERGender(context!!, "M")
                } else {
                    PreferencesUtils().putUSERGender(context!!, "F")
                }
                updateUserProfileImage()
            }
        } else if (requestCode == HEIGHT) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra gives 0.0, which leaves BMI uncomputed.
                height = data!!.getFloatExtra("height", 0.0f)
                heightFoot = data.getFloatExtra("heightFoot", 0.0f)
                textViewHeightProf.text = "$heightFoot foot"
            }
        } else if (requestCode == WEIGHT) {
            if (resultCode == Activity.RESULT_OK) {
                // Without data, weight keeps its old value, but the label is still rewritten.
                if (data != null) {
                    weight = data.getFloatExtra("weight", 0.0f)
                }
                textViewWeightProf.text = "$weight Kg"
                // For example, weight 70 and height 1.75 give 22.857…, which bmi() rounds up to
                // 22.86 before it is stored in preferences.
                if(weight!=0.0f && height!=0.0f){
                    bmiCalculated = bmi()
                    PreferencesUtils().putBmi(applicationContext,bmiCalculated)

                }

            }
        } else if (requestCode == TAKE_PHOTO_CODE) {
            // Reads a file path from the "data" extra, wraps it as a file URI and sends it to the
            // same square crop.
            var image: Any? = null
            image= data?.getStringExtra("data")
            val fileUri = Uri.fromFile(File(image as String))
            CropImage.activity(fileUri).setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(1, 1).start(context!!)
        } else if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The gallery URI goes to the same crop.
            val image = data?.data
            CropImage.activity(image).setCropShape(CropImageView.CropShape.RECTANGLE)
                .setAspectRatio(1, 1).start(context!!)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) { //CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
            // Turns the crop's result intent back into a crop result.
            val result = CropImage.getActivityResult(data)
            // No result when the crop screen was cancelled
            if (result == null) return
            try {
                // If the conversion throws, requestFile keeps its previous value.
                requestFile = FileUtils.getFile(applicationContext, result.uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The preview is shown even when the file conversion above failed.
            Glide.with(context!!).load(result.uri).apply(
                RequestOptions().placeholder(R.drawable.male_select)
                    .error(R.drawable.male_select)
            ).circleCrop().into(ac_profile_img)

            // Stored now and written to preferences only when the form is submitted.
            profileImagePath = result.uri.path!!
        }
    }

    /**
     * Fetches the profile by stored user id and token. The JSON array is parsed into
     * ResponseGetProfile objects, and the first one fills the form and the fields that
     * hitRegistration sends.
     */
    private fun getProfile() {
        showLoading()
        val call = apiServices!!.executeGetUserDetails(PreferencesUtils().getUserId(applicationContext),"Bearer " + PreferencesUtils().getToken(applicationContext))
        call.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                try {
                    hideLoading()
                    val gson = GsonBuilder().create()
                    if (response.isSuccessful) {
                        val list = gson.fromJson(
                            response.body(),
                            Array<ResponseGetProfile>::class.java
                        ).toList()
                        // Nested inside isSuccessful, so a success code other than 200 parses the
                        // body but fills nothing.
                        if (response.code() == 200) {
                            this@ProfileActivity.list.clear()
                            this@ProfileActivity.list = list.toMutableList()
                            edNameProfile.setText(this@ProfileActivity.list[0].name)
                            edMobProfile.setText(this@ProfileActivity.list[0].mobileNo)
                            if (this@ProfileActivity.list[0].dob != null) {
                                if (!this@ProfileActivity.list[0].dob.equals("")) {
                                    // The label gets the display form, while dobDate gets the
                                    // Utils.changeFormatDateHyphen form that hitRegistration sends
                                    // back.
                                    textViewDobProf.text = Utils.changeFormatToDate(
                                        this@ProfileActivity.list[0].dob,
                                        "dd/MM/yyyy"
                                    )
                                    dobDate = this@ProfileActivity.list[0].dob?.let {
                                        Utils.changeFormatDateHyphen(
                                            this@ProfileActivity.list[0].dob,
                                            "dd/MM/yyyy"
                                        )
                                    }
                                }
                            }
                            // A server image's URL is stored as the profile image URL. Without one,
                            // the local path or the gender default is used.
                            if (!this@ProfileActivity.list[0].imagePath.equals("") && this@ProfileActivity.list[0].imagePath != null) {
                                PreferencesUtils().putUSERProfileImageUrl(applicationContext, this@ProfileActivity.list[0].imagePath!!)
                                Glide.with(context!!).load(this@ProfileActivity.list[0].imagePath)
                                    .apply(RequestOptions().placeholder(R.drawable.male_select).error(R.drawable.male_select))
                                    .circleCrop().into(ac_profile_img)
                            } else  {
                                updateUserProfileImage()
                            }
                            // The comparison ignores case, so "m" or "M" gives "Male"; any other
                            // value, null included, gives "Female".
                            if (this@ProfileActivity.list[0].gender.equals("M",true)) {
                                textViewGenderProf.text = "Male"
                            } else {
                                textViewGenderProf.text = "Female"
                            }
                            if (this@ProfileActivity.list[0].anniversaryDate!=null) {
                                textViewAnniversaryProf.text = Utils.changeFormatToDate(this@ProfileActivity.list[0].anniversaryDate, "dd/MM/yyyy")
                                anniveDate = Utils.changeFormatDateHyphen(this@ProfileActivity.list[0].anniversaryDate, "dd/MM/yyyy")
                            }
                            // For example, a server height of 1.75 gives 1.75 × 3.28 = 5.74, shown
                            // as "5.74 foot".
                            val roundVal = roundOffDecimal((this@ProfileActivity.list[0].height?.times(3.28)))
                            textViewHeightProf.text = "$roundVal foot"
                            textViewWeightProf.text = this@ProfileActivity.list[0].weight.toString() + " Kg"
                            // The raw server values replace height and weight, so BMI on submit
                            // uses them until new ones are chosen.
                            height = this@ProfileActivity.list[0].height.toString().toFloat()
                            weight = this@ProfileActivity.list[0].weight.toString().toFloat()
                        }
                    } else {
                        val errorMessage: String = gson.fromJson(
                            response.errorBody()!!.string(),
                            String::class.java
                        )
                        showMessage(errorMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On a failed call the loader is hidden and the form stays empty; no message is shown.
            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                hideLoading()
            }
        })
    }

    /**
     * Cancelling the pick dialog changes nothing.
     */
    override fun onCancelClick() {

    }

    /** BMI of the weight and height held, rounded up to two decimals. */
    private fun bmi(): Float {
        // Locale.US makes the decimal separator a dot, so toFloat can parse the formatted text.
        // With CEILING, 22.851 becomes 22.86. Callers only call it when height and weight are both
        // non-zero.
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(weight / (height * height)).toFloat()
    }

    fun roundOffDecimal(number: Double?): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return df.format(number).toDouble()
    }


}
