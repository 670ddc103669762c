/*
 * Lets the user pick one of three built-in watch face slots on a connected band and, on listed
 * firmware, browse a paged watch face store and install a face from it. At start it asks the band
 * which slot is shown and highlights it. For listed firmware it chains three calls: firmware
 * version, then supported face types, then store pages of 20 that are appended to a two-column
 * grid, with later pages loaded by a scroll listener. Tapping a grid item downloads the face file
 * with FileDownloader into the app's documents directory, then sends it to the band over BLE while
 * a non-cancelable dialog shows the percent. The shared flags selected and completed block new
 * taps while a transfer runs, and they also stop back and the side menu from leaving.
 */
package com.cydeto.helix_band.activity

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.ui.CustomWatchFaceActivity
import com.cydeto.helix_band.adapter.WatchFaceAdapter
import com.cydeto.helix_band.base.BaseActivity
import com.cydeto.helix_band.ble.BleConnectHelper
import com.cydeto.helix_band.utils.ClickingInterface
import com.cydeto.helix_band.utils.EndlessRecyclerViewScrollListener
import com.cydeto.helix_band.utils.PreferencesUtils
import com.caltenex.ble.conn.bean.CRPCustomizeWatchFaceInfo
import com.caltenex.ble.conn.bean.CRPWatchFaceInfo
import com.caltenex.ble.conn.callback.CRPDeviceWatchFaceStoreCallback
import com.caltenex.ble.conn.listener.CRPFileTransListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WatchFaceActvity : BaseActivity(), View.OnClickListener, ClickingInterface {
    /**
     * Used only by GetFileInfo, whose result joins it with extention, so "download" and ".bin"
     * give "download.bin".
     */
    private var fileName: String? = "download"
    private val extention = ".bin"
    var bandVersion = ""
    private lateinit var progressBar: ProgressBar
    var selected: Boolean = false
    /**
     * Set true when a transfer completes and false on a transfer error. Together with selected it
     * decides whether back and the side menu may leave: they are blocked only while selected is
     * true and completed is false.
     */
    var completed: Boolean = false
    lateinit var watchAdapter: WatchFaceAdapter
    /**
     * This same list instance is passed to the adapter. Store pages are appended here and clicks
     * index into it by position, so its order must match the grid.
     */
    lateinit var watchFaceInfoList: MutableList<CRPWatchFaceInfo.WatchFaceBean>
    /**
     * Holds the firmware version from the first query so onLoadMore can reuse it. It stays empty
     * until that callback arrives.
     */
    var versionInfo = ""

    lateinit var progressDialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_face_actvity)
        // Must run before FileDownloader.getImpl() is used in onSendWatchFaceClicked.
        FileDownloader.setup(this)
        val inflater = LayoutInflater.from(this)
        // The bar is inflated alone and placed inside the dialog, which lets the transfer listener
        // set its progress directly.
        progressBar = inflater.inflate(R.layout.progress_bar_layout, null) as ProgressBar
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Uploading Watch Face...")
        builder.setView(progressBar)
        // Not cancelable, so the user cannot close it mid-upload. Only the transfer callbacks, a
        // download error, the store onError and onDestroy dismiss it.
        progressDialog = builder.setCancelable(false).create()

        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.title_txt).text = "Watch Face"
        findViewById<ConstraintLayout>(R.id.cons_face_one).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_face_two).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cons_face_three).setOnClickListener(this)
        findViewById<ImageView>(R.id.side_menu).setOnClickListener(this)

        // The scroll listener below is built on this same layout manager, so page detection
        // follows the two-column grid.
        val mLayoutManager = GridLayoutManager(this, 2)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_watch_faces).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.rv_watch_faces).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_watch_faces).isNestedScrollingEnabled = false
        watchFaceInfoList =java.util.ArrayList()
        watchAdapter = WatchFaceAdapter(this, watchFaceInfoList,this)
        findViewById<RecyclerView>(R.id.rv_watch_faces).adapter = watchAdapter

        // Compared below against the firmware list to decide between the store grid and the local
        // slots.
        bandVersion = PreferencesUtils().getBandVersion(applicationContext).toString()

        // While disconnected, none of the band queries run, the store is never set up and
        // tvChooseGallery gets no click listener.
        if (isConnected()) {

            // A reply of 1 or 2 highlights that slot, and any other value highlights slot three.
            // The update methods post to the UI thread themselves, because this callback runs from
            // the BLE layer.
            BleConnectHelper.getInstance().bleConnection.queryDisplayWatchFace {
                Log.d(" DeviceActivity.TAG", "onDisplayWatchFace: $it")
                when (it) {
                    1 -> {
                        updateConsOne()
                    }
                    2 -> {
                        updateConsTwo()
                    }
                    else -> {
                        updateConsThree()
                    }
                }
            }

            // Only these firmwares get the watch face store; the others show the local faces
            if (bandVersion.equals("MOY-OLU3-2.0.3", true) ||
                bandVersion.equals("MOY-OLU5-2.0.3", true) ||
                bandVersion.equals("MOY-YDB4-1.9.0", true) ||
                bandVersion.equals("MOY-YDB4-1.7.9", true) ||
                bandVersion.equals("HXW01-YDB2-1.9.1", true) ||
                bandVersion.equals("MOY-YDB2-1.9.1", true) ||
                bandVersion.equals("MOY-KDZ3-2.0.3", true) ||bandVersion.startsWith("MOY-OII3",true) ||
                bandVersion.startsWith("MOY-DCG5-2.0.3",true)||
                bandVersion.startsWith("MOY-CCL3-2.3.5",true) ||
                bandVersion.startsWith("MOY-CCL3-2.3.4",true)
            ) {
                // Hides the three local slots and shows a spinner. The spinner is hidden only when
                // a store page with a list arrives.
                findViewById<ConstraintLayout>(R.id.cons_watch_face).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_watchface).visibility = View.VISIBLE
                // Both closures below capture this var. onLoadMore sees the type list only after
                // querySupportWatchFace has replaced it; before that, it passes the empty list.
                var typeList: List<Int> = java.util.ArrayList()
                // The store query needs both the firmware version and the supported types, so the
                // calls are nested in that order.
                BleConnectHelper.getInstance().bleConnection.queryFrimwareVersion { version ->
                    versionInfo=version
                    BleConnectHelper.getInstance()
                        .bleConnection.querySupportWatchFace { supportWatchFaceInfo ->
                            Log.d(
                                " DeviceActivity.TAG<><>",
                                "onSupportWatchFace: " + supportWatchFaceInfo.supportWatchFaceList.size
                            )
                            typeList = supportWatchFaceInfo.supportWatchFaceList
                            // With no supported types no store query is made, so the spinner stays
                            // visible and the grid stays empty.
                            if(typeList.isNotEmpty()) {
                                Log.e("DeviceActivity.TAG<><>", "1st time")
                                // Loads page 1. The 20 here is only logged, because
                                // queryWatchFaceStore always asks for 20.
                                queryWatchFaceStore(version, typeList, 20, 1)
                            }
                        }
                }

                val scrollListener: EndlessRecyclerViewScrollListener =
                    object : EndlessRecyclerViewScrollListener(mLayoutManager) {
                        // The page number comes from EndlessRecyclerViewScrollListener.
                        // totalItemsCount is only logged, and the request still asks for 20 items.
                        override fun onLoadMore(
                            page: Int,
                            totalItemsCount: Int,
                            view: RecyclerView?
                        ) {
                            Log.e("DeviceActivity.TAG<><>", "onLoadMore= $page")
                            queryWatchFaceStore(
                                versionInfo,
                                typeList,
                                totalItemsCount,
                                page
                            )
                        }
                    }

                findViewById<RecyclerView>(R.id.rv_watch_faces).addOnScrollListener(
                    scrollListener
                )

            } else {
                findViewById<ConstraintLayout>(R.id.cons_watch_face).visibility = View.VISIBLE
            }
            // Opens CustomWatchFaceActivity on either firmware branch, but only when connected at
            // start.
            findViewById<TextView>(R.id.tvChooseGallery).setOnClickListener(View.OnClickListener {
                startActivity(
                    Intent(
                        this,
                        CustomWatchFaceActivity::class.java
                    )
                )
            })
        }
    }

    /**
     * Asks the band for one store page of up to 20 faces that match typeList and version, and
     * appends the result to the grid. itemCount only appears in the log.
     */
    fun queryWatchFaceStore(version: String, typeList:List<Int>, itemCount:Int, pageNo:Int){
        Log.e("WatchStore<><>", " $itemCount $pageNo")
        BleConnectHelper.getInstance()
            .bleConnection.queryWatchFaceStore(
            typeList,
            version,
            20,
            pageNo,
            object : CRPDeviceWatchFaceStoreCallback {
                override fun onWatchFaceStoreChange(watchFaceInfo: CRPWatchFaceInfo?) {
                    // A null result or null list is ignored, so the spinner stays until a page
                    // arrives.
                    if (watchFaceInfo?.getList() != null) {
                        val listWatchFace = watchFaceInfo.getList()
                        if (listWatchFace != null) {
                            Log.d("WatchStore<><>", "onSupportWatchFace: " + listWatchFace.size)
                        };
                        Log.d(" DeviceActivity.TAG<><>", "onSupportWatchFace: " + listWatchFace.firstOrNull()?.preview);
                        Log.d(" DeviceActivity.TAG<><>", "onSupportWatchFace: " + listWatchFace.firstOrNull()?.file);
                        Log.d(" DeviceActivity.TAG<><>", "onSupportWatchFace: " + listWatchFace.firstOrNull()?.id);
                        findViewById<ProgressBar>(R.id.progress_watchface).visibility = View.GONE
                        // The insert position is the item count before appending. For example,
                        // with 20 items shown and 20 new ones, the size becomes 40 and items 20 to
                        // 39 are announced as inserted.
                        val indexNew = watchAdapter.itemCount
                        watchFaceInfoList.addAll(watchFaceInfo.list!!)
                        watchAdapter.notifyItemRangeInserted(
                            indexNew,
                            watchFaceInfoList.size - indexNew
                        )
                    }
                }

                // The store error is shown to the user, and the upload dialog is dismissed as
                // well.
                override fun onError(msg: String) {
                    showMessage(msg)
                    progressDialog.dismiss()
                    Log.d(" DeviceActivity.TAG<><>", "onSupportWatchFace: $msg");
                }
            })
    }

    /**
     * selected blocks a second download and transfer while one is running. It is cleared on
     * download error, on a download that ends with the band gone and on transfer completion or
     * error. While the band is disconnected a tap starts nothing and shows no dialog.
     */
    override fun getClickPosition(position: Int, type: String) {
        // type is not used. position indexes watchFaceInfoList, which is the list the adapter
        // shows.
        if (!selected && isConnected()) {
            onSendWatchFaceClicked(watchFaceInfoList[position])
            progressDialog.show()
            selected = true
        }
    }

    /**
     * Highlights slot one with the stroke drawable and whitens the other two. It runs on the UI
     * thread because the display-face query callback calls it.
     */
    fun updateConsOne() {
        runOnUiThread {

            findViewById<ConstraintLayout>(R.id.cons_face_one).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
            findViewById<ConstraintLayout>(R.id.cons_face_two).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
            findViewById<ConstraintLayout>(R.id.cons_face_three).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
        }
    }

    /**
     * Same as updateConsOne, but slot two gets the stroke.
     */
    fun updateConsTwo() {
        runOnUiThread {

            findViewById<ConstraintLayout>(R.id.cons_face_two).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
            findViewById<ConstraintLayout>(R.id.cons_face_one).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
            findViewById<ConstraintLayout>(R.id.cons_face_three).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
        }
    }

    /**
     * Does nothing unless the band is connected and the store list has items. The face id is
     * captured here for the send step after the download.
     */
    fun onSendWatchFaceClicked(watchFaceInfo: CRPWatchFaceInfo.WatchFaceBean) {
        if (BleConnectHelper.getInstance().isConnected && watchFaceInfoList.isNotEmpty()) {
            val id = watchFaceInfo.id
            val url = watchFaceInfo.file
            // The file name is the part of the URL after its last slash, so a URL ending in
            // /faces/42.bin saves 42.bin. An empty URL makes getFileName return null, and
            // java.io.File throws NullPointerException for a null child name.
            val file = File(
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath,
                getFileName(url)
            )
            FileDownloader.getImpl().create(url)
                .setPath(file.absolutePath)
                .setListener(object : FileDownloadListener() {
                    override fun pending(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {

                    }

                    override fun progress(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {
                        // Only logs download bytes. The dialog bar shows band transfer progress,
                        // not download progress.
                        Log.d("WatchFaceActivity", "progress: $soFarBytes")
                    }

                    override fun paused(
                        task: BaseDownloadTask,
                        soFarBytes: Int,
                        totalBytes: Int
                    ) {

                    }

                    // The transfer starts only if the band is still connected once the download
                    // finishes; otherwise the dialog closes and another face can be picked.
                    override fun completed(task: BaseDownloadTask) {
                        if (BleConnectHelper.getInstance().isConnected) {
                            sendWatchFace(id, file)
                        } else {
                            selected = false
                            progressDialog.dismiss()
                        }
                    }

                    // Clearing selected and closing the dialog lets the user pick another face after
                    // a failed download.
                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        selected = false
                        progressDialog.dismiss()
                        e.printStackTrace()
                    }

                    override fun warn(task: BaseDownloadTask) {}
                }).start()
        }
    }

    /**
     * Wraps the downloaded file and its store id and sends them to the band. The listener drives
     * the dialog bar from 0 to the reported percent and clears selected when the transfer ends in
     * either way.
     */
    private fun sendWatchFace(id: Int, file: File) {
        Log.d("WatchFaceActivity", "sendWatchFace: " + file.path)
        val customizeWatchFaceInfo =
            CRPCustomizeWatchFaceInfo(
                id,
                file
            )
        try {
            BleConnectHelper.getInstance().bleConnection.sendWatchFace(
                customizeWatchFaceInfo,
                object : CRPFileTransListener {
                    override fun onTransProgressStarting() {
                        // Resets the bar so a new transfer does not start from the previous value.
                        progressBar.progress = 0
                    }

                    override fun onTransProgressChanged(percent: Int) {
                        progressBar.progress = percent
                        Log.d("WatchFaceActivity", "onTransProgressChanged: $percent")
                    }

                    override fun onTransCompleted() {
                        // completed true lets back and the side menu leave again.
                        completed = true
                        selected = false
                        // The dialog is dismissed on the main dispatcher because transfer
                        // callbacks come from the BLE layer.
                        CoroutineScope(Dispatchers.Main).launch {
                            progressDialog.dismiss()
                        }
                        Log.d("WatchFaceActivity", "onTransCompleted")
                    }

                    override fun onError(errorCode: Int) {
                        // Clearing selected lets the user pick another face after a failed
                        // transfer.
                        selected = false
                        completed = false
                        CoroutineScope(Dispatchers.Main).launch {
                            progressDialog.dismiss()
                        }
                        Log.d("WatchFaceActivity", "onError: $errorCode")
                    }
                }, 30)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null for an empty URL. A URL with no slash gives lastIndexOf -1, so the substring
     * starts at 0 and the whole string is returned.
     */
    private fun getFileName(url: String): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }
        return url.substring(url.lastIndexOf("/") + 1)
    }

    /**
     * Opens a connection to the first argument in the background. It returns fileName plus
     * extention whatever the server answers, or null if an IOException is thrown.
     */
    inner class GetFileInfo : AsyncTask<String?, Int, String?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg file_url: String?): String? {
            try {
                val url = URL(file_url[0])
                val conection: URLConnection = url.openConnection()
                conection.connect()
                (conection as HttpURLConnection).instanceFollowRedirects = false
                return fileName + extention
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }

    }

    /**
     * Back leaves only when no transfer is selected, or when the selected one has completed. While
     * a transfer is selected but not completed, back is ignored.
     */
    override fun onBackPressed() {
        if (selected) {
            if (completed)
                super.onBackPressed()
        } else
            super.onBackPressed()

    }

    fun updateConsThree() {
        runOnUiThread {
            findViewById<ConstraintLayout>(R.id.cons_face_one).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
            findViewById<ConstraintLayout>(R.id.cons_face_two).setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.white
                )
            )
            findViewById<ConstraintLayout>(R.id.cons_face_three).background =
                ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
        }
    }

    override fun onClick(v: View?) {
        // side_menu follows the same leave rule as onBackPressed. The three slot entries update
        // the highlight at once and then tell the band the slot number.
        when (v?.id) {
            R.id.side_menu -> {
                if (selected) {
                    if (completed)
                        finish()
                } else
                    finish()
            }
            R.id.cons_face_one -> {
                findViewById<ConstraintLayout>(R.id.cons_face_one).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
                findViewById<ConstraintLayout>(R.id.cons_face_two).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                findViewById<ConstraintLayout>(R.id.cons_face_three).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                // The highlight changes even when disconnected, but the band only hears slot 1
                // while connected.
                if (isConnected()) {
                    BleConnectHelper.getInstance().bleConnection.sendDisplayWatchFace(1)
                }
            }
            R.id.cons_face_two -> {
                findViewById<ConstraintLayout>(R.id.cons_face_two).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
                findViewById<ConstraintLayout>(R.id.cons_face_one).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                findViewById<ConstraintLayout>(R.id.cons_face_three).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                // Slot 2 is sent only while connected.
                if (isConnected()) {
                    BleConnectHelper.getInstance().bleConnection.sendDisplayWatchFace(2)
                }
            }
            R.id.cons_face_three -> {
                findViewById<ConstraintLayout>(R.id.cons_face_one).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                findViewById<ConstraintLayout>(R.id.cons_face_two).setBackgroundColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.white
                    )
                )
                findViewById<ConstraintLayout>(R.id.cons_face_three).background =
                    ContextCompat.getDrawable(applicationContext, R.drawable.black_stroke_drawable)
                // Slot 3 is sent only while connected.
                if (isConnected()) {
                    BleConnectHelper.getInstance().bleConnection.sendDisplayWatchFace(3)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A showing dialog means a download or transfer is under way, so only then is the band
        // transfer aborted and the file cleanup run.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
            if (isConnected()) {
                BleConnectHelper.getInstance().bleConnection.abortWatchFaceBackground()
            }
            deleteWatchFaceFile()
        }
    }

    /**
     * Deletes WATCH_FACE.jpg from the app-private directory that getDir opens under the name
     * watch_faces. getDir creates that directory if it is missing, and a missing file only makes
     * delete return false, which is ignored.
     */
    private fun deleteWatchFaceFile() {
        val contextWrapper = ContextWrapper(applicationContext)
        val directory: File = contextWrapper.getDir(
            "watch_faces",
            Context.MODE_PRIVATE
        )
        File(directory, "WATCH_FACE.jpg").delete()
    }
}
