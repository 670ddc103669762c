package com.cydeto.helix_band.activity.ui

import android.content.ContentValues
import android.hardware.Camera
import android.os.Bundle
import android.provider.MediaStore
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.caltenex.ble.conn.listener.CRPCameraOperationListener
import com.cydeto.helix_band.Factory.ConnectionListener.BleConnectionStateListener
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.MessageEvent
import com.cydeto.helix_band.utils.PreferencesUtils
import com.kct.bluetooth.KCTBluetoothManager
import com.kct.command.BLEBluetoothManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The band's remote shutter: a full-screen camera preview that takes a photo and saves it to the
 * gallery when the band's shutter fires or the preview is tapped. Closing it takes the band out of
 * its camera mode.
 */
class ActivityCamera : BaseActivity(), SurfaceHolder.Callback {

    private var camera: Camera? = null
    private var holder: SurfaceHolder? = null
    private var taking = false

    private val cameraListener = object : CRPCameraOperationListener {
        override fun onTakePhoto() {
            runOnUiThread { takePhoto() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preview = SurfaceView(this)
        preview.holder.addCallback(this)
        preview.setOnClickListener { takePhoto() }
        setContentView(preview)
    }

    override fun onResume() {
        super.onResume()
        try {
            camera = Camera.open()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
        if (camera == null) showMessage("Camera not available")
        holder?.let { startPreview(it) }
        EventBus.getDefault().register(this)
        // The band's shutter reaches this screen only; the tab that opened it sets its own
        // listener again when it resumes.
        if (isConnected()) BleConnectHelper.getInstance().bleConnection?.setCameraOperationListener(cameraListener)
    }

    override fun onPause() {
        super.onPause()
        if (isConnected()) BleConnectHelper.getInstance().bleConnection?.setCameraOperationListener(null)
        EventBus.getDefault().unregister(this)
        camera?.release()
        camera = null
        taking = false
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) leaveBandCamera()
    }

    /**
     * Band "one" tells a photo request as a "TakePhoto Event" notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceEventMainThread(event: MessageEvent?) {
        if (event != null && event.type == MessageEvent.DEVICE_NOTI_INFO && event.`object` == "TakePhoto Event") {
            takePhoto()
        }
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        holder = surfaceHolder
        startPreview(surfaceHolder)
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        holder = null
        camera?.stopPreview()
    }

    private fun startPreview(surfaceHolder: SurfaceHolder) {
        val cam = camera ?: return
        try {
            // The back camera of a phone sits a quarter turn from portrait.
            cam.setDisplayOrientation(90)
            cam.setPreviewDisplay(surfaceHolder)
            cam.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * One photo at a time; a shutter press while one is being taken is dropped.
     */
    private fun takePhoto() {
        val cam = camera ?: return
        if (taking) return
        taking = true
        try {
            cam.takePicture(null, null) { data, c ->
                savePhoto(data)
                taking = false
                c?.startPreview()
            }
        } catch (e: RuntimeException) {
            e.printStackTrace()
            taking = false
        }
    }

    private fun savePhoto(data: ByteArray?) {
        val jpeg = data ?: return
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        try {
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            contentResolver.openOutputStream(uri!!)!!.use { it.write(jpeg) }
            showMessage("Photo saved")
        } catch (e: Exception) {
            e.printStackTrace()
            showMessage("Photo not saved")
        }
    }

    /**
     * The counterpart of the camera mode the Device tab put the band in.
     */
    private fun leaveBandCamera() {
        if (PreferencesUtils().getHelixBand(this) == "one") {
            val manager = KCTBluetoothManager.getInstance()
            if (manager.connectState == BleConnectionStateListener.STATE_CONNECTED) {
                val bytes = when (manager.deviceType) {
                    1 -> BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(0)
                    2 -> BLEBluetoothManager.BLE_COMMAND_a2d_sendMTKCamera_pack(0)
                    else -> null
                }
                if (bytes != null) manager.sendCommand_a2d(bytes)
            }
        } else if (isConnected()) {
            BleConnectHelper.getInstance().bleConnection?.exitCameraView()
        }
    }
}
