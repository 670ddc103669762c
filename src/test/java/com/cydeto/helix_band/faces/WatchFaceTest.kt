/*
 * Checks the watch-face screens against a band from connectBand whose connection keeps each
 * command as a string in sent, which the asserts compare. WatchFaceActvity marks the band's
 * current built-in face and sends a chosen one. For a band with a face store, it lists the store's
 * faces, downloads the tapped file from a local HttpServer through FileDownloader and sends it
 * with a progress dialog. CustomWatchFaceActivity takes a colour, a time position and a gallery
 * photo cropped by UCropActivity, then sends face, layout and background in that order. Transfer
 * progress comes from calling fileTransListener by hand, and tearDown releases the band after each
 * test.
 */
package com.cydeto.helix_band.faces

import com.cydeto.helix_band.*
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.caltenex.ble.CRPBleClient
import com.caltenex.ble.conn.bean.CRPWatchFaceInfo
import com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo
import com.caltenex.ble.conn.callback.CRPDeviceWatchFaceStoreCallback
import com.cydeto.helix_band.R
import com.cydeto.helix_band.activity.WatchFaceActvity
import com.cydeto.helix_band.activity.ui.CustomWatchFaceActivity
import com.cydeto.helix_band.utils.PrefManager
import com.cydeto.helix_band.utils.PreferencesUtils
import com.liulishuo.filedownloader.services.FileDownloadService
import com.sun.net.httpserver.HttpServer
import com.vansuita.pickimage.bean.PickResult
import com.vansuita.pickimage.dialog.PickImageDialog
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class WatchFaceTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = releaseBand()

    @Test
    fun builtInFaceShowsTheBandsFaceAndSendsTheChosenOne() {
        val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:12")
        // Face 2 is the band's current face, so its tile is expected to carry the black stroke
        // background.
        band.displayWatchFace = 2
        val screen = Robolectric.buildActivity(WatchFaceActvity::class.java).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cons_watch_face).visibility)
        assertEquals(R.drawable.black_stroke_drawable,
            shadowOf(screen.findViewById<View>(R.id.cons_face_two).background).createdFromResId)

        // Tapping face three both sends the command and updates the band's displayed face.
        screen.findViewById<View>(R.id.cons_face_three).performClick()
        assertEquals("sendDisplayWatchFace 3", band.connection.sent.last())
        assertEquals(3, band.displayWatchFace)
    }

    @Test
    fun storeFaceIsDownloadedAndSentWithProgressAfterAFailedOne() {
        // The 3000 bytes vary from byte to byte, so the later compare would catch a truncated or
        // reordered file.
        val face = ByteArray(3000) { (it % 251).toByte() }
        // Port 0 lets the system pick a free loopback port, which is read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val ok = ex.requestURI.path == "/faces/face8.bin"
            // Only face8.bin is served. Every other path gets 404, and a length of -1 sends no
            // body.
            ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) face.size.toLong() else -1)
            if (ok) ex.responseBody.use { it.write(face) }
            ex.close()
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/faces/"
        // The system would bind the app to FileDownloader's service; the test plays that part.
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))
        // The finally block stops the server even when an assertion fails.
        try {
            val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:12")
            band.supportWatchFaceList = listOf(3)
            // Face 7 points at a path the server rejects, and face 8 at the served file.
            band.watchFaceStore = listOf(CRPWatchFaceInfo.WatchFaceBean(7, base + "gone7.bin", ""),
                CRPWatchFaceInfo.WatchFaceBean(8, base + "face8.bin", ""))
            PreferencesUtils().putBandVersion(app, "MOY-OLU3-2.0.3")
            val screen = Robolectric.buildActivity(WatchFaceActvity::class.java).setup().get()
            val grid = screen.findViewById<RecyclerView>(R.id.rv_watch_faces)
            // Both store faces are listed, and the built-in face panel is hidden for this band.
            assertEquals(2, grid.adapter!!.itemCount)
            assertEquals(View.GONE, screen.findViewById<View>(R.id.cons_watch_face).visibility)
            // A page past the last one can come back empty.
            band.connection.getCallback<CRPDeviceWatchFaceStoreCallback>("queryWatchFaceStore")
                .onWatchFaceStoreChange(CRPWatchFaceInfo(emptyList()))
            // An empty store answer must not clear the two faces already listed.
            assertEquals(2, grid.adapter!!.itemCount)

            // Row 0 is face 7. Its failed download shows the dialog, then closes it and leaves
            // nothing selected.
            grid.row(0).findViewById<View>(R.id.cons_container).performClick()
            assertTrue(screen.progressDialog.isShowing)
            waitFor("the failed download to close the dialog", 20) { !screen.progressDialog.isShowing }
            assertFalse(screen.selected)

            grid.row(1).findViewById<View>(R.id.cons_container).performClick()
            waitFor("the face to reach the band", 20) { band.connection.sent.last().startsWith("sendWatchFace id=8 ") }
            // The send command records id=8 and the downloaded file's path after file=, followed
            // by one more space-separated field that substringBeforeLast cuts off.
            val file = File(band.connection.sent.last().substringAfter("file=").substringBeforeLast(" "))
            assertTrue(face.contentEquals(file.readBytes()))
            band.connection.fileTransListener.onTransProgressChanged(40)
            // A transfer progress of 40 must reach the dialog's progress bar without waiting.
            assertEquals(40, progressOf(screen.progressDialog))
            band.connection.fileTransListener.onTransCompleted()
            waitFor("the dialog to close", 20) { !screen.progressDialog.isShowing }

            // The band goes away while the face downloads; later a face is tapped without a band.
            grid.row(1).findViewById<View>(R.id.cons_container).performClick()
            // Losing the link mid-download must close the dialog. With the band gone, the next tap
            // opens nothing and selects nothing.
            band.connection.loseLink()
            waitFor("the dialog to close without a band", 20) { !screen.progressDialog.isShowing }
            grid.row(1).findViewById<View>(R.id.cons_container).performClick()
            assertFalse(screen.progressDialog.isShowing || screen.selected)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun customFaceSendsLayoutAndResizedPhotoWithProgress() {
        val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:12")
        // The band's layout gives the 240x280 background and 120x140 thumbnail sizes that the last
        // command must carry.
        band.watchFaceLayout = CRPWatchFaceLayoutInfo(240, 280, 120, 140, 1)
        val photo = File(app.cacheDir, "photo.png")
        photo.outputStream().use {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val screen = Robolectric.buildActivity(CustomWatchFaceActivity::class.java).setup().get()
        // Row 2 of the colour list is the choice that later sends the red text colour.
        screen.findViewById<RecyclerView>(R.id.recyclerView).row(2).performClick()
        screen.findViewById<View>(R.id.consTimePosition).performClick()
        // Choosing below in the time-position dialog gives timePosition=1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvBelow).performClick()

        screen.findViewById<View>(R.id.xTvChooseFromGallery).performClick()
        shadowOf(screen.mainLooper).idle()
        val pick = screen.supportFragmentManager.findFragmentByTag(PickImageDialog.TAG) as PickImageDialog
        pick.dialog!!.window!!.decorView.withText("Gallery")!!.performClick()
        // The gallery option starts an ACTION_PICK activity for result, which is answered with the
        // photo's file URI.
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        // The crop Intent is run in UCropActivity, and its result code and Intent are handed back
        // to the screen.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        screen.findViewById<View>(R.id.xTvSetWatchFace).performClick()
        val red = ContextCompat.getColor(app, R.color.red)
        // Setting the face sends three commands in order: switch to face 1, then the layout with
        // the chosen position and colour, then the background at the band's sizes.
        assertEquals(listOf("sendDisplayWatchFace 1",
            "sendWatchFaceLayout timePosition=1 timeTopContent=0 timeBottomContent=0 textColor=$red",
            "sendWatchFaceBackground 240x280 thumb=120x140 compressionType=1"), band.connection.sent.takeLast(3))
        val progress = band.connection.fileTransListener
        progress.onTransProgressStarting()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        progress.onTransProgressChanged(60)
        // The new value is polled for rather than read at once.
        waitFor("the progress to show", 20) { progressOf(dialog) == 60 }
        progress.onTransCompleted()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun reopenedCustomFaceSendsTheSavedTextColour() {
        val band = connectBand("MOY-OLU3", "AA:BB:CC:DD:EE:12")
        // A saved colour index of 2 maps to red, the same colour as row 2 in the test above, and
        // is sent without choosing again.
        PrefManager(app).setColor(2)
        val screen = Robolectric.buildActivity(CustomWatchFaceActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.xTvSetWatchFace).performClick()
        assertTrue(band.connection.sent.last().endsWith("textColor=${ContextCompat.getColor(app, R.color.red)}"))
    }

    @Test
    fun withoutALinkedBandTheScreensSendNothing() {
        // placeBand leaves band.connection null, so neither screen here can send anything.
        val band = CRPBleClient.placeBand("MOY-OLU3", "AA:BB:CC:DD:EE:13")
        PreferencesUtils().putBandVersion(app, "MOY-OLU3-2.0.3")
        val faces = Robolectric.buildActivity(WatchFaceActvity::class.java).setup().get()
        // With no link the store grid stays empty, tapping face two leaves it with the black
        // stroke, and the gallery option has no click listener.
        assertEquals(0, faces.findViewById<RecyclerView>(R.id.rv_watch_faces).adapter!!.itemCount)
        faces.findViewById<View>(R.id.cons_face_two).performClick()
        assertEquals(R.drawable.black_stroke_drawable,
            shadowOf(faces.findViewById<View>(R.id.cons_face_two).background).createdFromResId)
        assertFalse(faces.findViewById<View>(R.id.tvChooseGallery).hasOnClickListeners())

        val custom = Robolectric.buildActivity(CustomWatchFaceActivity::class.java).setup().get()
        custom.findViewById<View>(R.id.xTvSetWatchFace).performClick()
        assertNull(band.connection)
        // A camera photo is still cropped without the band's layout.
        custom.onPickResult(PickResult(Uri.fromFile(File(app.cacheDir, "photo.png"))))
        assertEquals(UCropActivity::class.java.name, shadowOf(custom).nextStartedActivityForResult.intent.component!!.className)
    }

    /**
     * Reads the ProgressBar expected as the first child of the dialog's android.R.id.custom frame.
     * Both progress dialogs checked in this file must be built that way.
     */
    private fun progressOf(dialog: AlertDialog) =
        (dialog.findViewById<FrameLayout>(android.R.id.custom).getChildAt(0) as ProgressBar).progress
}
