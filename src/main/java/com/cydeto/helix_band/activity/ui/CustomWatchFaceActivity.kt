/*
 * Lets the user design a custom watch face for a BLE band and send it. The user chooses where the
 * time sits, what appears above and below it, the text color and a cropped background image, and a
 * local preview mirrors each choice. The band's layout info, queried once at startup, is the
 * shared state that the option sheets, the color strip, the cropper and the upload all edit or
 * read; every use checks isInitialized because the query is asynchronous and is skipped when no
 * band is connected. An image goes from the pick dialog or gallery to cropImage, which writes one
 * private file; onActivityResult then stores its URI and refreshes the preview. The set button
 * sends display, layout and then background, with fileTransferListener driving a progress dialog
 * that initViews must have built first.
 */
package com.cydeto.helix_band.activity.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.cydeto.helix_band.R
import com.cydeto.helix_band.adapter.TextColorAdapter
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.BitmapUtils
import com.cydeto.helix_band.utils.ClickingInterface
import com.cydeto.helix_band.utils.FileUtils
import com.cydeto.helix_band.utils.PrefManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.caltenex.ble.conn.bean.CRPWatchFaceBackgroundInfo
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo
import com.caltenex.ble.conn.listener.CRPFileTransListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.bundle.PickSetup
import com.vansuita.pickimage.dialog.PickImageDialog
import com.vansuita.pickimage.listeners.IPickCancel
import com.vansuita.pickimage.listeners.IPickClick
import com.vansuita.pickimage.listeners.IPickResult
import com.yalantis.ucrop.UCrop

import java.io.File

import kotlinx.android.synthetic.main.activity_custom_watch_face.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as its own click listener, as the ClickingInterface callback for the color adapter and as
 * the result and cancel listener for the pick dialog, so all of these events arrive at the methods
 * below.
 */
class CustomWatchFaceActivity : AppCompatActivity(), View.OnClickListener, ClickingInterface,
    IPickResult, IPickCancel {

    // TEXT COLORS
    val textColorList = listOf(
        R.color.white,
        R.color.black,
        R.color.red,
        R.color.aqua,
        R.color.purple_200,
        R.color.blue,
        R.color.yellow
    )

    /**
     * Set only in the CropImage branch of onActivityResult, and left as it was when
     * FileUtils.getFile throws.
     */
    private var requestFile: File? = null

    /**
     * Built at the end of initViews and shown only while a background upload runs; onDestroy reads
     * it, so it has to exist before the activity can be destroyed.
     */
    private lateinit var progressDialog: AlertDialog

    /**
     * Inflated as the progress dialog's content; the transfer listener writes the reported 0 to
     * 100 progress into it.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Holds the selected text color as an index into textColorList across launches.
     */
    lateinit var prefManager: PrefManager

    /**
     * Null until a crop succeeds, and reset to null when a crop is cancelled while the saved file
     * exists; the set button uploads a background only when this is non-null.
     */
    var croppedImageURI : Uri? = null

    /**
     * Assigned only inside the queryWatchFaceLayout callback, so it stays uninitialized when no
     * band was connected at startup or the reply has not yet arrived.
     */
    private lateinit var watchFaceLayoutInfo: CRPWatchFaceLayoutInfo
    /**
     * 0 means the time is shown above and 1 below; onClick uses it to decide which pair of content
     * sheets to open, and it is updated even when no layout info exists.
     */
    private var timePosition = 0

    /**
     * Request code matched in onActivityResult for a result that carries a file path in its "data"
     * string extra.
     */
    private val TAKE_PHOTO_CODE = 1113

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_watch_face)
        // Runs after setContentView because the synthetic view properties used in initViews
        // resolve views from the inflated layout.
        initViews()
    }

    private fun initViews() {

        // Created before the adapter because the adapter is given the saved color index read from
        // it.
        prefManager = PrefManager(this)

        xTvChooseFromGallery.setOnClickListener(this)
        xTvSetWatchFace.setOnClickListener(this)

        // CONS TIME POSITION
        consTimePosition.setOnClickListener(this)

        // CONS ABOVE AND BELOW
        consAboveTime.setOnClickListener(this)
        consBelowTime.setOnClickListener(this)

        // Lays the color swatches out in a single horizontal row.
        recyclerView.layoutManager = LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.HORIZONTAL
        }

        // The activity is passed twice, once as the Context and once as the ClickingInterface that
        // receives getClickPosition; the last argument is the saved color index.
        recyclerView.adapter = TextColorAdapter(
            this,
            textColorList,
            this,
            prefManager.getColor()
        )

        imageView13.setOnClickListener (this)

        // GET WATCH INFO
        getWatchFaceLayout()

        // Shows the image left by an earlier crop if the file still exists, otherwise the default
        // logo.
        setWatchFaceImageView()

        // Inflated with no parent so it can become the dialog's view; the dialog is created here
        // but shown only when a transfer starts.
        progressBar = LayoutInflater.from(this)
            .inflate(R.layout.progress_bar_layout, null) as ProgressBar
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle("Uploading Watch Face...")
        dialog.setView(progressBar)
        progressDialog = dialog.create()
    }

    /**
     * Tints all six preview images, both the above-time and below-time sets, so switching the time
     * position keeps the chosen color; for example, position 2 resolves R.color.red. The type
     * argument is not used.
     */
    override fun getClickPosition(position: Int, type: String) {
        tvDateAbove.setColorFilter(ContextCompat.getColor(this, textColorList[position]))
        tvMidTime.setColorFilter(ContextCompat.getColor(this, textColorList[position]))
        tvAboveHeartRate.setColorFilter(ContextCompat.getColor(this, textColorList[position]))
        tvDateBelow.setColorFilter(ContextCompat.getColor(this, textColorList[position]))
        tvMidTimeBelow.setColorFilter(ContextCompat.getColor(this, textColorList[position]))
        tvBelowHeartRate.setColorFilter(ContextCompat.getColor(this, textColorList[position]))

        // The resolved ARGB value goes into the layout sent to the band; if the layout has not
        // arrived yet, getWatchFaceLayout applies the saved index once it does.
        if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.textColor = resources.getColor(textColorList[position])

        prefManager.setColor(position)
    }

    /**
     * Reads the same fixed file path that cropImage writes and deleteWatchFaceFile removes.
     */
    private fun setWatchFaceImageView(){
        runOnUiThread {
            val cw = ContextWrapper(applicationContext)
            val directory = cw.getDir(DIRECTORY_NAME, MODE_PRIVATE)
            val mypath = File(directory, "$IMAGE_FILE_NAME.jpg")
            // DISPLAY IMAGE
            try {
                if (mypath.exists()){
                    // ImageView skips reloading when handed the URI it already shows, so it is
                    // cleared first to force a fresh crop at the same path to be redrawn.
                    xIvWatchFace.setImageURI(null)
                    xIvWatchFace.setImageURI(Uri.fromFile(mypath))
                }else{
                    xIvWatchFace.setImageResource(R.drawable.rsz_logo_text)
                }
            } catch (e: Exception) {
                // Any failure to load the file falls back to the default logo rather than leaving
                // the preview empty.
                e.printStackTrace()
                xIvWatchFace.setImageResource(R.drawable.rsz_logo_text)
            }
        }
    }

    /**
     * Picking Above stores 0 and shows only the above-time preview, picking Below stores 1 and
     * shows only the below-time preview; both also set timePosition so the content sheets opened
     * afterwards match the choice.
     */
    private fun showBottomSheetTimePosition() {
        val dialogView = layoutInflater.inflate(R.layout.time_position_bottomsheet, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        // The sheet's container is made transparent so that only the inflated layout's own
        // background shows.
        dialog.window!!.findViewById<FrameLayout>(com.cydeto.helix_band.R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)

        // Dialog.findViewById returns a nullable view, so the !! uses below throw if the sheet
        // layout lacks any of these ids.
        val xBtDismiss = dialog.findViewById<Button>(R.id.xBtDismiss)
        val tvAbove = dialog.findViewById<TextView>(R.id.tvAbove)
        val tvBelow = dialog.findViewById<TextView>(R.id.tvBelow)
        tvAbove!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timePosition = 0
            tvTimePosValue.text = "Above"
            cons_Time_Above.visibility = View.VISIBLE
            cons_Time_Below.visibility = View.GONE
            dialog.dismiss()
            timePosition = 0
        }
        tvBelow!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timePosition = 1
            tvTimePosValue.text = "Below"
            cons_Time_Above.visibility = View.GONE
            cons_Time_Below.visibility = View.VISIBLE
            dialog.dismiss()
            timePosition = 1
        }
        xBtDismiss!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Used while the time is above. It maps None, Date, Sleep, Heart Rate and Steps to
     * timeTopContent codes 0 to 4, sets the label in tvAboveTime and shows the matching icon in
     * tvDateAbove.
     */
    private fun showBottomSheetTimeAboveTopContent() {
        val dialogView = layoutInflater.inflate(R.layout.above_below_time_bottomsheet, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.window!!.findViewById<FrameLayout>(com.cydeto.helix_band.R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)

        val xBtDismiss = dialog.findViewById<Button>(R.id.xBtDismiss)
        val tvNone = dialog.findViewById<TextView>(R.id.tvNone)
        val tvDate = dialog.findViewById<TextView>(R.id.tvDate)
        val tvSleep = dialog.findViewById<TextView>(R.id.tvSleep)
        val tvHeartRate = dialog.findViewById<TextView>(R.id.tvHeartRate)
        val tvSteps = dialog.findViewById<TextView>(R.id.tvSteps)
        tvNone!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 0
            tvAboveTime.text = "None"
            // INVISIBLE rather than GONE keeps the slot's space, so the rest of the preview does
            // not shift.
            tvDateAbove.visibility = View.INVISIBLE
            dialog.dismiss()
        }
        tvDate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 1
            tvAboveTime.text = "Date"
            tvDateAbove.visibility = View.VISIBLE
            tvDateAbove.setImageResource(R.drawable.ic_text_date)

            dialog.dismiss()
        }
        tvSleep!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 2
            tvAboveTime.text = "Sleep"
            tvDateAbove.visibility = View.VISIBLE
            tvDateAbove.setImageResource(R.drawable.ic_text_sleep)

            dialog.dismiss()
        }
        tvHeartRate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 3
            tvAboveTime.text = "Heart Rate"
            tvDateAbove.visibility = View.VISIBLE
            tvDateAbove.setImageResource(R.drawable.ic_text_hr)

            dialog.dismiss()
        }
        tvSteps!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 4
            tvAboveTime.text = "Steps"
            tvDateAbove.visibility = View.VISIBLE
            tvDateAbove.setImageResource(R.drawable.ic_text_steps)

            dialog.dismiss()
        }
        xBtDismiss!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Used while the time is above. It writes the same 0 to 4 codes into timeBottomContent, sets
     * the label in tvBelowTime and draws the icon in tvAboveHeartRate.
     */
    private fun showBottomSheetTimeAboveBottomContent() {
        val dialogView = layoutInflater.inflate(R.layout.above_below_time_bottomsheet, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.window!!.findViewById<FrameLayout>(com.cydeto.helix_band.R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)

        val xBtDismiss = dialog.findViewById<Button>(R.id.xBtDismiss)
        val tvNone = dialog.findViewById<TextView>(R.id.tvNone)
        val tvDate = dialog.findViewById<TextView>(R.id.tvDate)
        val tvSleep = dialog.findViewById<TextView>(R.id.tvSleep)
        val tvHeartRate = dialog.findViewById<TextView>(R.id.tvHeartRate)
        val tvSteps = dialog.findViewById<TextView>(R.id.tvSteps)
        tvNone!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 0
            tvBelowTime.text = "None"
            tvAboveHeartRate.visibility = View.INVISIBLE
            dialog.dismiss()
        }
        tvDate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 1
            tvBelowTime.text = "Date"
            tvAboveHeartRate.visibility = View.VISIBLE
            tvAboveHeartRate.setImageResource(R.drawable.ic_text_date)

            dialog.dismiss()
        }
        tvSleep!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 2
            tvBelowTime.text = "Sleep"
            tvAboveHeartRate.visibility = View.VISIBLE
            tvAboveHeartRate.setImageResource(R.drawable.ic_text_sleep)

            dialog.dismiss()
        }
        tvHeartRate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 3
            tvBelowTime.text = "Heart Rate"
            tvAboveHeartRate.visibility = View.VISIBLE
            tvAboveHeartRate.setImageResource(R.drawable.ic_text_hr)

            dialog.dismiss()
        }
        tvSteps!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 4
            tvBelowTime.text = "Steps"
            tvAboveHeartRate.visibility = View.VISIBLE
            tvAboveHeartRate.setImageResource(R.drawable.ic_text_steps)

            dialog.dismiss()
        }
        xBtDismiss!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Used while the time is below. It writes timeTopContent and the tvAboveTime label like the
     * above-time version, but draws the icon in tvDateBelow, which belongs to the below-time
     * preview.
     */
    private fun showBottomSheetTimeBelowTopContent() {
        val dialogView = layoutInflater.inflate(R.layout.above_below_time_bottomsheet, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.window!!.findViewById<FrameLayout>(com.cydeto.helix_band.R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)

        val xBtDismiss = dialog.findViewById<Button>(R.id.xBtDismiss)
        val tvNone = dialog.findViewById<TextView>(R.id.tvNone)
        val tvDate = dialog.findViewById<TextView>(R.id.tvDate)
        val tvSleep = dialog.findViewById<TextView>(R.id.tvSleep)
        val tvHeartRate = dialog.findViewById<TextView>(R.id.tvHeartRate)
        val tvSteps = dialog.findViewById<TextView>(R.id.tvSteps)
        tvNone!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 0
            tvAboveTime.text = "None"
            tvDateBelow.visibility = View.INVISIBLE
            dialog.dismiss()
        }
        tvDate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 1
            tvAboveTime.text = "Date"
            tvDateBelow.visibility = View.VISIBLE
            tvDateBelow.setImageResource(R.drawable.ic_text_date)

            dialog.dismiss()
        }
        tvSleep!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 2
            tvAboveTime.text = "Sleep"
            tvDateBelow.visibility = View.VISIBLE
            tvDateBelow.setImageResource(R.drawable.ic_text_sleep)

            dialog.dismiss()
        }
        tvHeartRate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 3
            tvAboveTime.text = "Heart Rate"
            tvDateBelow.visibility = View.VISIBLE
            tvDateBelow.setImageResource(R.drawable.ic_text_hr)

            dialog.dismiss()
        }
        tvSteps!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeTopContent = 4
            tvAboveTime.text = "Steps"
            tvDateBelow.visibility = View.VISIBLE
            tvDateBelow.setImageResource(R.drawable.ic_text_steps)

            dialog.dismiss()
        }
        xBtDismiss!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Used while the time is below. It writes the 0 to 4 codes into timeBottomContent, sets the
     * tvBelowTime label and draws the icon in tvBelowHeartRate.
     */
    private fun showBottomSheetTimeBelowBottomContent() {
        val dialogView = layoutInflater.inflate(R.layout.above_below_time_bottomsheet, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(dialogView)
        dialog.window!!.findViewById<FrameLayout>(com.cydeto.helix_band.R.id.design_bottom_sheet)
            .setBackgroundResource(android.R.color.transparent)

        val xBtDismiss = dialog.findViewById<Button>(R.id.xBtDismiss)
        val tvNone = dialog.findViewById<TextView>(R.id.tvNone)
        val tvDate = dialog.findViewById<TextView>(R.id.tvDate)
        val tvSleep = dialog.findViewById<TextView>(R.id.tvSleep)
        val tvHeartRate = dialog.findViewById<TextView>(R.id.tvHeartRate)
        val tvSteps = dialog.findViewById<TextView>(R.id.tvSteps)
        tvNone!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 0
            tvBelowTime.text = "None"
            tvBelowHeartRate.visibility = View.INVISIBLE
            dialog.dismiss()
        }
        tvDate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 1
            tvBelowTime.text = "Date"
            tvBelowHeartRate.visibility = View.VISIBLE
            tvBelowHeartRate.setImageResource(R.drawable.ic_text_date)

            dialog.dismiss()
        }
        tvSleep!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 2
            tvBelowTime.text = "Sleep"
            tvBelowHeartRate.visibility = View.VISIBLE
            tvBelowHeartRate.setImageResource(R.drawable.ic_text_sleep)

            dialog.dismiss()
        }
        tvHeartRate!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 3
            tvBelowTime.text = "Heart Rate"
            tvBelowHeartRate.visibility = View.VISIBLE
            tvBelowHeartRate.setImageResource(R.drawable.ic_text_hr)

            dialog.dismiss()
        }
        tvSteps!!.setOnClickListener {
            if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.timeBottomContent = 4
            tvBelowTime.text = "Steps"
            tvBelowHeartRate.visibility = View.VISIBLE
            tvBelowHeartRate.setImageResource(R.drawable.ic_text_steps)

            dialog.dismiss()
        }
        xBtDismiss!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Does nothing when no band is connected, so every later check on watchFaceLayoutInfo stays
     * false and choices affect only the preview. Exceptions thrown while issuing the query are
     * logged, not shown to the user.
     */
    private fun getWatchFaceLayout(){
        try {
            if (isConnected()) {
                BleConnectHelper.getInstance().bleConnection.queryWatchFaceLayout { layoutInfo ->
                    val height = layoutInfo.height
                    val width = layoutInfo.width

                    // After this assignment the sheets and color strip start writing into the
                    // band's own layout object.
                    watchFaceLayoutInfo = layoutInfo

                    // This is to set the saved text color of the watch face
                    if (::watchFaceLayoutInfo.isInitialized) watchFaceLayoutInfo.textColor = resources.getColor(textColorList[prefManager.getColor()])

                    // The preview views are updated in a main-thread coroutine because the view
                    // updates must run on the main thread, whichever thread delivers the callback.
                    CoroutineScope(Dispatchers.Main).launch {
                        // Reflect the band's current time position in the preview
                        timePosition = layoutInfo.timePosition
                        tvTimePosValue.text = if (timePosition == 0) "Above" else "Below"
                        cons_Time_Above.visibility = if (timePosition == 0) View.VISIBLE else View.GONE
                        cons_Time_Below.visibility = if (timePosition == 0) View.GONE else View.VISIBLE
                    }

                    Log.d(TAG, "height: $height, width: $width")
                    Log.i(TAG, "Compression type: ${layoutInfo.compressionType}")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
        }
    }

    /**
     * Dispatches by view id; the two content rows open different sheets depending on timePosition,
     * so each row edits whichever preview is visible.
     */
    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.imageView13 -> {
                finish()
            }

            R.id.consTimePosition -> {
                showBottomSheetTimePosition()
            }

            R.id.consAboveTime -> {
                if (timePosition == 0) {
                    showBottomSheetTimeAboveTopContent()
                } else {
                    showBottomSheetTimeBelowTopContent()
                }
            }
            R.id.consBelowTime -> {
                if (timePosition == 0) {
                    showBottomSheetTimeAboveBottomContent()
                } else {
                    showBottomSheetTimeBelowBottomContent()
                }
            }

            R.id.xTvChooseFromGallery -> {
                showDialog()
            }

            R.id.xTvSetWatchFace -> {
                if (isConnected()) {
                    // The calls go out in a fixed order: display watch face 1, then the layout if
                    // it was received, then the background only if a crop exists. Without a
                    // layout, sendWatchFaceBackground decodes the image but sends nothing.
                    BleConnectHelper.getInstance().bleConnection.sendDisplayWatchFace(1)

                    if (::watchFaceLayoutInfo.isInitialized)
                        BleConnectHelper.getInstance().bleConnection.sendWatchFaceLayout(watchFaceLayoutInfo)

                    if (croppedImageURI != null) sendWatchFaceBackground(croppedImageURI!!)
                }
            }
        }
    }

    /**
     * The gallery button is overridden to launch ACTION_PICK under GALLERY_REQUEST_CODE, so that
     * result comes through onActivityResult, while the camera button is left to the library, whose
     * result arrives in onPickResult.
     */
    private fun showDialog() {
        val dialog = PickImageDialog.build(PickSetup().apply {
            setTitle("Choose")
            setCancelTextColor(R.color.colorAccent)
        })

        dialog.setOnPickCancel(this)

        dialog.setOnClick(object : IPickClick {
            override fun onGalleryClick() {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, GALLERY_REQUEST_CODE);

                dialog.dismiss();
            }

            override fun onCameraClick() {
                dialog.onCameraClick()
                // User touched pick from camera button.
            }
        })

        dialog.setOnPickResult(this);
        dialog.show(supportFragmentManager);
    }

    /**
     * The !! throws if the library delivers a null result; otherwise the picked image goes
     * straight to the cropper.
     */
    override fun onPickResult(pickResult: PickResult?) {
        val selectedImage = pickResult!!.uri
        cropImage(selectedImage)
    }

    /**
     * Handles four result sources: the gallery pick, the UCrop result, the TAKE_PHOTO_CODE file
     * path and the CropImage result. Only the last three share one if/else chain.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {
            try {
                val selectedImage = data!!.data
                cropImage(selectedImage!!)
            } catch (e: Exception) {
                e.printStackTrace()
                // A missing or unreadable gallery result is reported with a toast instead of
                // crashing.
                Toast.makeText(this, "Error Loading Image", Toast.LENGTH_SHORT).show()
            }
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // UCrop returns the destination set in cropImage, so this URI points at the same
                // private file the preview reads.
                croppedImageURI = UCrop.getOutput(data!!)
                Log.i(TAG, "Cropped Image URI : $croppedImageURI")

                setWatchFaceImageView()
            } else if (resultCode == UCrop.RESULT_ERROR) {
                 Toast.makeText(this, "Error Getting Cropped Image URI", Toast.LENGTH_SHORT).show()
            }else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling a crop deletes the saved file, which may hold an earlier successful
                // crop, so the preview returns to the default image.
                val cw = ContextWrapper(applicationContext)
                val directory = cw.getDir(DIRECTORY_NAME, MODE_PRIVATE)
                val mypath = File(directory, "$IMAGE_FILE_NAME.jpg")
                if (mypath.exists()) {
                    Log.e("delete file", mypath.delete().toString())
                    croppedImageURI = null

                }
                xIvWatchFace.setImageResource(R.drawable.rsz_logo_text)
            }
        }
        else if (requestCode == TAKE_PHOTO_CODE) {

            // Builds a file URI from the path in the "data" extra and sends it through the same
            // UCrop flow as gallery picks.
            val uri = Uri.fromFile(File(data?.getStringExtra("data")))
            cropImage(uri)

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Result from the CropImage cropper: the preview is loaded through Glide as a circle
            // with a placeholder, and the URI becomes the upload source.
            val result = CropImage.getActivityResult(data)
            try {
                requestFile = FileUtils.getFile(applicationContext, result.uri)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Glide.with(this).load(result.uri)
                .apply(RequestOptions().placeholder(R.drawable.male_select)
                    .error(R.drawable.male_select)).circleCrop()
                .into(xIvWatchFace)
            // The !! throws if the cropper result carries no URI.
            croppedImageURI = result.uri!!
        }
    }

    /**
     * The crop is square and, once the band has reported its layout, capped at the band's size
     * (e.g. a 240x240 layout gives at most 240x240); the upload scales it to that size anyway. It
     * always overwrites the single saved file.
     */
    private fun cropImage(selectedImage: Uri) {
        // Builds the same directory and file name used by setWatchFaceImageView and
        // deleteWatchFaceFile.
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir(DIRECTORY_NAME, MODE_PRIVATE)
        val mypath = File(directory, "$IMAGE_FILE_NAME.jpg")

        val imageUri = Uri.fromFile(mypath)
        // start(this) launches UCrop for a result, which returns under UCrop.REQUEST_CROP and is
        // handled in onActivityResult.
        UCrop.of(selectedImage, imageUri)
            .withAspectRatio(1f, 1f)
            .apply { if (::watchFaceLayoutInfo.isInitialized) withMaxResultSize(watchFaceLayoutInfo.width, watchFaceLayoutInfo.height) }
            .start(this)
    }

    /**
     * Decodes the cropped image in full, then passes it to BitmapUtils.changeBitmapSize with the
     * band's width and height, and passes that result again with thumWidth and thumHeight, so the
     * thumbnail comes from the band-sized bitmap, not the original. The band's compressionType is
     * sent unchanged, and fileTransferListener reports progress.
     */
    private fun sendWatchFaceBackground(croppedUri: Uri) {
        // Convert Uri into Bitmap using ContentResolver and InputStream
        val inputStream = contentResolver.openInputStream(croppedUri)
        val bitmap = BitmapFactory.decodeStream(inputStream)

        if (isConnected()) {
            Log.e("init", ::watchFaceLayoutInfo.isInitialized.toString())
            if (::watchFaceLayoutInfo.isInitialized) {

                val originalBackgroundBitmap = BitmapUtils.changeBitmapSize(
                    bitmap,
                    watchFaceLayoutInfo.width,
                    watchFaceLayoutInfo.height
                )
                val backgroundThumbnailBitmap = BitmapUtils.changeBitmapSize(
                    originalBackgroundBitmap,
                    watchFaceLayoutInfo.thumWidth,
                    watchFaceLayoutInfo.thumHeight
                )
                val compressionType = watchFaceLayoutInfo.compressionType

                val backgroundInfo = CRPWatchFaceBackgroundInfo(
                    originalBackgroundBitmap,
                    backgroundThumbnailBitmap,
                    compressionType
                )
                BleConnectHelper.getInstance().bleConnection.sendWatchFaceBackground(
                    backgroundInfo,
                    fileTransferListener
                )
            }
        }
    }

    /**
     * Each callback moves its UI work onto the main thread. Starting resets the bar and shows a
     * non-cancellable dialog, progress updates the bar, and completion or an error dismisses the
     * dialog.
     */
    private val fileTransferListener: CRPFileTransListener = object : CRPFileTransListener {

        override fun onTransProgressStarting() {
            runOnUiThread {
                Log.d(TAG, "onTransProgressStarting")
                progressBar.progress = 0
                progressDialog.show()
                progressDialog.setCancelable(false)
            }
        }

        override fun onTransProgressChanged(progress: Int) {
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    Log.d(TAG, "onTransProgressChanged: $progress")
                    progressBar.progress = progress
                }
                // Reaching 100 closes the dialog directly; a later onTransCompleted from the
                // library only dismisses an already closed dialog, which has no effect.
                if (progress == 100) {
                    withContext(Dispatchers.Main) {
                        onTransCompleted()
                    }
                }
            }
        }

        override fun onTransCompleted() {
            runOnUiThread {
                Log.d(TAG, "onTransCompleted")
                progressDialog.dismiss()

            }
        }

        override fun onError(errorCode: Int) {
            runOnUiThread {
                Log.d(TAG, "onError: $errorCode")

                progressDialog.dismiss()
                // The toast uses the activity as context because this inside the object expression
                // is the listener.
                Toast.makeText(this@CustomWatchFaceActivity, "Error Uploading Watch Face", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Acts only while an upload is still showing its dialog: it aborts the band transfer if still
     * connected and removes the saved crop file, so a half-sent image is not left behind.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
            if (isConnected()) BleConnectHelper.getInstance().bleConnection.abortWatchFaceBackground()
            deleteWatchFaceFile()
        }
    }

    /**
     * Cancelling the pick dialog leaves the preview and the stored URI unchanged.
     */
    override fun onCancelClick() {
    }

    /**
     * The result of delete is ignored, so a missing file is not an error here.
     */
    private fun deleteWatchFaceFile() {
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir(DIRECTORY_NAME, Context.MODE_PRIVATE)
        val filePath = File(directory, "$IMAGE_FILE_NAME.jpg")
        filePath.delete()
    }

    /**
     * Guards every BLE call in this activity; a false result turns uploads and the layout query
     * into no-ops.
     */
    fun isConnected(): Boolean {
        return BleConnectHelper.getInstance().isConnected
    }
    companion object {
        const val TAG = "CustomWatchFaceActivity"
        /**
         * Passed to getDir, which creates an app-private directory on first use; with
         * IMAGE_FILE_NAME and ".jpg" it names the one file every crop overwrites.
         */
        const val DIRECTORY_NAME = "watch_faces"
        const val IMAGE_FILE_NAME = "WATCH_FACE"
        /**
         * The gallery pick is launched with this code, and onActivityResult sends its result on to
         * the cropper.
         */
        const val GALLERY_REQUEST_CODE = 100
    }
}
