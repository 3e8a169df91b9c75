/*
 * Shows a user's QR code and scans QR codes from an image picked in the gallery, switching between
 * the two panels inside the fragment's layout and updating the title in the hosting activity's
 * bar. The user panel draws the code for the user id passed in the arguments, and can save it to
 * the gallery or share it as a JPEG through a FileProvider URI. Scanned text either opens a user
 * profile, opens a web URL, or is shown in a dialog; in activity mode it is handed to
 * QRCodeActivity.returnAddress instead. Buttons that need a permission run their action at once
 * when it is granted, or again from onRequestPermissionsResult once it is granted. Every view
 * lookup goes through findCachedView, whose cache is emptied in onDestroyView.
 */
package com.dramelor.ziktalk2.ui.qrCode

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.andre.PictureUtils
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.andre.ZLog
import com.dramelor.ziktalk2.enums.RequestPermission
import com.dramelor.ziktalk2.global.GlobalHelper
import com.dramelor.ziktalk2.global.GlobalImage
import com.dramelor.ziktalk2.ui.dialog.OneButtonDialog
import com.dramelor.ziktalk2.ui.extension.ExtensionFuncs
import com.dramelor.ziktalk2.ui.person.PersonProfileActivity
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

import java.io.File
import java.io.FileOutputStream

class QRCodeFragment : Fragment(), View.OnClickListener {

    private var userId = ""
    private var userName = ""
    private var tabIndex = 0 // 0:user QR code 1:scan
    /**
     * Only set in onViewCreated outside activity mode with a non-empty userId; while it stays
     * null, saving shows the failure toast and sharing returns early.
     */
    private var qrBitmap : Bitmap? = null
    /**
     * Blocks a second profile fetch while one is pending; reset when the fetch fails and in
     * onResume.
     */
    private var isNavigating: Boolean = false
    /**
     * Maps view ids to views found in the current view hierarchy; created lazily by
     * findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        /**
         * Held in the companion, so one value applies to every instance and stays set until
         * setActivityMode changes it.
         */
        private var fromQrActivity = false

        /**
         * Passes no arguments, so onViewCreated ends up with an empty userId and userName.
         */
        fun createActivityMode(): QRCodeFragment {
            val fragment = QRCodeFragment()
            setActivityMode(true)
            return fragment
        }

        /**
         * The three keys are read back in onViewCreated; this leaves fromQrActivity as it is.
         */
        fun newInstance(
            tab: Int,
            id: String,
            name: String
        ): QRCodeFragment {

            val fragment = QRCodeFragment()
            fragment.arguments = Bundle().apply {
                putInt("tab", tab)
                putString("id", id)
                putString("name", name)
            }
            return fragment
        }

        fun setActivityMode(b: Boolean) {
            fromQrActivity = b
        }
    }

    /**
     * Sorts scanned text into a user-id link, a web URL or plain text. Returns at once when the
     * fragment is not attached to an activity.
     */
    private fun handleScanResult(scanResult: String) {
        val context = activity?:return

        if (scanResult.startsWith("ZIKTALK:uid/")) {
            // replace removes every occurrence of the prefix, e.g. "ZIKTALK:uid/abc" gives "abc";
            // bare "ZIKTALK:uid/" gives an empty id and nothing happens.
            val id: String =
                scanResult.replace("ZIKTALK:uid/", "")
            if (id.isNotEmpty()) {
                if (isNavigating) return
                isNavigating = true

                // On success with a non-null profile it opens that profile and finishes the host
                // activity; on success with null, isNavigating stays true until the next onResume.
                GlobalHelper.fetchUserProfile(id, {
                    if (it != null) {
                        PersonProfileActivity.start(context, it.id)
                        context.finish()
                    }
                }, {
                    OneButtonDialog.showWithMessage(
                        requireContext(),
                        G.context.getString(R.string.result), scanResult, R.string.ok)
                    // Re-enables navigation so another scan can retry after the error dialog.
                    isNavigating = false

                })
            }

        } else {
            // Only these two schemes open in a browser; any other text, for example "hello", is
            // just shown in the result dialog.
            if (scanResult.startsWith("http://") || scanResult.startsWith("https://")) {
                Utils.openUrl(context, scanResult)
            } else {
                OneButtonDialog.showWithMessage(
                    requireContext(),
                    G.context.getString(R.string.result), scanResult, R.string.ok)
            }
        }
    }

    /**
     * Called directly from the Save button or after the storage permission is granted. A null
     * bitmap or any exception shows the failure toast; success shows the succeed toast.
     */
    private fun saveQRCodeBitmapToGallery(bitmap: Bitmap?) {
        @Suppress("NAME_SHADOWING") val activity = activity ?: return
        if (bitmap == null) {
            Toast.makeText(
                G.context,
                G.context.getString(R.string.qr_code_save_failed),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        try {
            // Only the bitmap returned here is recycled below, never qrBitmap itself.
            val targetBitmap = PictureUtils.copyBitmap(
                bitmap
            )

            val resolver = activity.contentResolver
            val newImage = ExtensionFuncs.saveBitmapToGallery(
                resolver,
                targetBitmap,
                "ZiktalkUserQRCode_$userId",
                "QR Code Image"
            )
            targetBitmap.recycle()

            // newImage is passed as a path to the media scanner; the callback only logs what was
            // scanned.
            MediaScannerConnection.scanFile(
                activity, arrayOf(newImage), null
            ) { path, uri ->
                ZLog.d("ExternalStorage", "Scanned $path:")
                ZLog.d("ExternalStorage", "-> uri=$uri")
            }
            Toast.makeText(
                G.context,
                G.context.getString(R.string.qr_code_save_succeed),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: Exception) {
            // Also reached when saving throws, in which case the recycle above is skipped.
            Toast.makeText(
                G.context,
                G.context.getString(R.string.qr_code_save_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Sets tabIndex to 1 so onSaveInstanceState keeps the scan panel across recreation. Needs the
     * host activity to contain a Bartender with the id uiBar.
     */
    private fun showScanView() {
        val activity = activity ?: return
        tabIndex = 1

        (activity.findViewById<Bartender>(R.id.uiBar)
            .findCachedView(R.id.uiTitle)  as TextView)
            .text = G.context.getString(R.string.scan_qr_code)

        (findCachedView(R.id.uiHolderUserQRCode)
                as LinearLayout).visibility = View.INVISIBLE
        (findCachedView(R.id.uiHolderScanQRCode)
                as LinearLayout).visibility = View.VISIBLE
    }

    /**
     * The title string's "{s}" placeholder is replaced with userName, which is empty in activity
     * mode.
     */
    private fun showUserQRCodeView() {
        val activity = activity ?: return
        tabIndex = 0

        (activity.findViewById<Bartender>(R.id.uiBar)
            .findCachedView(R.id.uiTitle)  as TextView)
                .text = G.context.getString(R.string.user_qr_code)
            .replace("{s}", userName)

        (findCachedView(R.id.uiHolderScanQRCode)
                as LinearLayout).visibility = View.INVISIBLE
        (findCachedView(R.id.uiHolderUserQRCode)
                as LinearLayout).visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        ZLog.d(
            "QRCodeScanFragment",
            "onCreateView : " + System.identityHashCode(this)
        )

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_qr_code, container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so a recreated view does not get stale
        // references.
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * For the three known request codes, the pending action runs when Utils.isAllZero accepts the
     * grant results; otherwise the method drops out of the when block to the denial toast.
     */
    override fun onRequestPermissionsResult(requestCode : Int,
                                            permissions : Array<String>,
                                            grantResults : IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        when (requestCode) {
            RequestPermission.READ_EXTERNAL_STORAGE.value -> {
                if (Utils.isAllZero(grantResults)) {
                    GlobalHelper.pickImage(activity)
                    return
                }
            }

            RequestPermission.WRITE_EXTERNAL_STORAGE.value -> {
                if (Utils.isAllZero(grantResults)) {
                    saveQRCodeBitmapToGallery(qrBitmap)
                    return
                }
            }

            RequestPermission.CAMERA.value -> {
                if (Utils.isAllZero(grantResults)) {
                    showScanView()
                    return
                }
            }
            else -> {
                // Any other request code is handed to the superclass again and skips the toast.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                return
            }
        }


        // Reached only when one of the three known permissions was not accepted.
        Toast.makeText(G.context,
            R.string.required_permission_denied,
            Toast.LENGTH_SHORT).show()

    }

    /**
     * Returns the cached view if present, otherwise looks it up in the fragment's root view and
     * stores it. Returns null before the view exists or after it is gone, and a miss is looked up
     * again on every call.
     */
    fun findCachedView(id: Int): View? {

        if (null == viewCache) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(id)
        if (null == view) {
            val rootView = this.view ?: return null
            view = rootView.findViewById<View>(id)
            viewCache?.set(id, view)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Lets a scan navigate again after the user returns to this screen.
        isNavigating = false
    }

    override fun  onSaveInstanceState(outState : Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated, where saved state takes priority over the "tab" argument.
        outState.putInt("tab", tabIndex)
    }

    @SuppressLint("ClickableViewAccessibility")
    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments, as in activity mode, give empty strings.
        userId = arguments?.getString("id") ?: ""
        userName = arguments?.getString("name") ?: ""

        if (!fromQrActivity) {
            if (userId.isNotEmpty()) {
                // Uses the same "ZIKTALK:uid/" prefix that handleScanResult checks, so scanning
                // this code leads back to this user's profile.
                qrBitmap = GlobalHelper.createQrCode(
                    "ZIKTALK:uid/$userId"
                )

                (findCachedView(R.id.uiUserQRCodeImage)
                        as ImageView).setImageBitmap(qrBitmap)

                (findCachedView(R.id.uiUserQRCodeImage)
                        as ImageView).visibility = View.VISIBLE
                (findCachedView(R.id.uiGoToUserQRCode)
                        as TextView).text = G.context.getString(
                    if (userId == G.userId)
                        R.string.my_qr_code
                    else
                        R.string.view_qr_code
                )
                (findCachedView(R.id.uiGoToUserQRCode)
                        as TextView).visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.uiUserQRCodeImage)
                        as ImageView).visibility = View.GONE
                (findCachedView(R.id.uiGoToUserQRCode)
                        as TextView).visibility = View.INVISIBLE
            }
        } else { // activity mode

            (findCachedView(R.id.uiUserQRCodeImage)
                    as ImageView).visibility = View.GONE
            (findCachedView(R.id.uiSave)
                    as TextView).visibility = View.GONE
            (findCachedView(R.id.uiShareToOtherApp)
                    as TextView).visibility = View.GONE
            (findCachedView(R.id.uiGoToUserQRCode)
                    as TextView).visibility = View.GONE

            // When the camera is already granted, this sets the scan listeners and returns before
            // the tab restore and the remaining click-listener setup below. When it is not
            // granted, the CAMERA permission result later calls showScanView.
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA,
                    RequestPermission.CAMERA.value,
                    G.context.getString(R.string.request_camera_permission),
                    G.context.getString(R.string.request_permission_confirm))) {

                showScanView()
                (findCachedView(R.id.uiScanQRCode)
                        as TextView).setOnClickListener(this)
                (findCachedView(R.id.uiScanFromGallery)
                        as TextView).setOnClickListener(this)
                // Skips the tab restore and the Save, Share and user-code listeners, whose views
                // are hidden in this mode.
                return
            }
        }



        // Saved state wins; otherwise the "tab" argument, and 0 when neither exists. For example,
        // a restored 1 reopens the scan panel when the camera is granted.
        val tab = (
                if (savedInstanceState != null) savedInstanceState.getInt("tab", 0)
                else arguments?.getInt("tab") ?: 0)

        tabIndex = tab

        if (tab == 0) {
            showUserQRCodeView()
        } else if (tab == 1) {
            // Without camera permission the user panel is shown for now; a later grant switches to
            // scanning through onRequestPermissionsResult.
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA,
                    RequestPermission.CAMERA.value,
                    G.context.getString(R.string.request_camera_permission),
                    G.context.getString(R.string.request_permission_confirm))) {

                showScanView()
            } else {
                showUserQRCodeView()
            }
        } else {
            showUserQRCodeView()
        }

        (findCachedView(R.id.uiSave)
                as TextView).setOnClickListener(this)
        (findCachedView(R.id.uiShareToOtherApp)
                as TextView).setOnClickListener(this)
        (findCachedView(R.id.uiScanQRCode)
                as TextView).setOnClickListener(this)
        (findCachedView(R.id.uiScanFromGallery)
                as TextView).setOnClickListener(this)
        (findCachedView(R.id.uiGoToUserQRCode)
                as TextView).setOnClickListener(this)
    }

    /**
     * Compares the clicked view with each cached button view, so the listener only works for views
     * found through findCachedView.
     */
    override fun onClick(v : View?) {
        // The save is retried from onRequestPermissionsResult when the permission is asked for and
        // then granted.
        if (v == findCachedView(R.id.uiSave)) {
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    RequestPermission.WRITE_EXTERNAL_STORAGE.value,
                    G.context.getString(R.string.request_storage_permission),
                    G.context.getString(R.string.request_permission_confirm))) {

                saveQRCodeBitmapToGallery(qrBitmap)
            }

        } else if (v == findCachedView(R.id.uiShareToOtherApp)) {
            val context = activity?:return
            val shareBitmap = qrBitmap?:return

            val targetBitmap = PictureUtils.copyBitmap(
                shareBitmap
            )
            // Every share writes to the same file in the app cache, so each share overwrites the
            // previous image.
            val cacheFolderPath = context.cacheDir.absolutePath + File.separator + "QRCodes"
            val dir = File(cacheFolderPath)
            if (!dir.exists()) { dir.mkdir() }
            try {
                val bitmapFile = File(
                    cacheFolderPath + "/ZiktalkUserQRCode.jpg")
                val fos = FileOutputStream(bitmapFile)
                // JPEG at quality 75; the copy is recycled after the file is written.
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)
                fos.flush()
                fos.close()
                targetBitmap.recycle()

                // Open Share Activity
                if (bitmapFile.exists()) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    // FileProvider.getUriForFile only works if this authority matches a provider
                    // declared for the app, and throws otherwise; the catch below prints the
                    // trace.
                    intent.putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            context,
                            "com.dramelor.ziktalk2.fronty.provider",
                            bitmapFile))
                    // Lets the app chosen in the share sheet read the file through the content
                    // URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    startActivity(Intent.createChooser(intent, null))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (v  == findCachedView(R.id.uiScanQRCode)) {
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.CAMERA,
                    RequestPermission.CAMERA.value,
                    G.context.getString(R.string.request_camera_permission),
                    G.context.getString(R.string.request_permission_confirm))) {

                // Without the permission, this same call shows the scan panel later from
                // onRequestPermissionsResult.
                showScanView()
            }


        } else if (v == findCachedView(R.id.uiScanFromGallery)) {
            if (GlobalHelper.checkPermission(
                    requireActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    RequestPermission.READ_EXTERNAL_STORAGE.value,
                    G.context.getString(R.string.request_storage_permission),
                    G.context.getString(R.string.request_permission_confirm))) {

                // The picked image comes back through onActivityResult.
                GlobalHelper.pickImage(activity)
            }

        } else if (v == findCachedView(R.id.uiGoToUserQRCode)) {

            showUserQRCodeView()
        }

    }

    /**
     * Ignores every result that is not RESULT_OK and every request code other than 1.
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, data1 : Intent?) {
        if (resultCode != Activity.RESULT_OK)
            return


        // request code 1: image picked from the gallery
        if (requestCode == 1) {
            if (null == data1)
                return

            // Throws if the result has no URI, since the value is forced non-null.
            val data = data1.data!!
            val bitmap = GlobalImage.decodeBitmapFromUri(activity, data)
                ?: return

            val width = bitmap.width
            val height = bitmap.height
            // One Int per pixel, e.g. 1080 x 1080 needs 1,166,400 ints (about 4.7 MB) for ZXing's
            // luminance source.
            val pixelsBuffer = IntArray(width * height)
            bitmap.getPixels(pixelsBuffer, 0, width, 0, 0, width, height)
            try {
                val binaryBitmap = BinaryBitmap(
                    HybridBinarizer(
                        RGBLuminanceSource(
                            width,
                            height,
                            pixelsBuffer
                        )
                    )
                )

                // In activity mode the decoded text goes back to QRCodeActivity; otherwise
                // handleScanResult decides what to do with it.
                if (fromQrActivity)
                    (requireActivity() as QRCodeActivity).returnAddress(
                        MultiFormatReader().decode(binaryBitmap).text)
                else
                    handleScanResult(MultiFormatReader().decode(binaryBitmap).text)

            } catch (e: Exception) {
                // Shown when decoding throws, which MultiFormatReader does when it finds no
                // readable code.
                Toast.makeText(
                    G.context,
                    R.string.image_unrecognized_qr_code,
                    Toast.LENGTH_SHORT)
                    .show()
            }
            // Runs after both a successful decode and a failed one, because the catch does not
            // return.
            bitmap.recycle()
        }
    }
}
