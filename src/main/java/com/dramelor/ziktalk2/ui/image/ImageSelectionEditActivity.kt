/*
 * Lets the user rotate, reset and crop a photo read from ImageSelectionActivity.inputFile, writes
 * the crop as a JPEG to ImageSelectionActivity.outputFile, then opens
 * ImageSelectionConfirmActivity. onCreate decodes the bitmap, shows it in PhotoImageView and
 * registers a global-layout listener on the fit area. onGlobalLayout then passes the bitmap size
 * and the fit area's rectangle to the view, and either restores a saved transform or starts from
 * the image size. The view's transform survives recreation as a serialized PhotoImageViewData, and
 * onDestroy removes the listener again.
 */
package com.dramelor.ziktalk2.ui.image

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.data.PhotoImageViewData
import com.dramelor.ziktalk2.enums.ImageModeType
import com.dramelor.ziktalk2.ui.reusable.Bartender
import com.dramelor.ziktalk2.ui.widget.PhotoImageView
import java.io.FileInputStream
import java.io.FileOutputStream

class ImageSelectionEditActivity : Activity(), View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Decoded in onCreate and again in onRestoreInstanceState; onClick and onGlobalLayout read it
     * with !!, so they expect a decoded bitmap.
     */
    private var bitmap: Bitmap? = null
    /**
     * Transform snapshot from a saved bundle; when set, onGlobalLayout restores it instead of
     * sizing the view to the image.
     */
    private var photoData: PhotoImageViewData? = null
    /**
     * Compared with ImageModeType.MAIN_IMAGE.value to choose the fit area width, and passed on to
     * the confirm screen.
     */
    private var mode = 0
    private var title: String? = null
    /**
     * Created on the first findView call; maps view ids to views for this activity instance.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view by id, caching the result.
    fun <T : View> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id whose lookup gave null is stored as null, so the next call looks it up again
        // instead of using the map.
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        // The cast is unchecked, so asking for the wrong view type fails where the caller uses the
        // result, not here.
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // RESULT_OK from the confirm screen is passed up and closes this screen; RESULT_HOME
        // closes it without setting a result; any other code, such as a back press, returns here
        // so the user can keep editing.
        if (requestCode == NEXT_STEP) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
            } else if (resultCode != RESULT_HOME) {
                return
            }
            finish()
        }
    }

    override fun onClick(v: View) {
        // Buttons are told apart by comparing with the cached views, which are the same instances
        // onCreate registered as listeners.
        if (v == findView<Button>(R.id.uiRotation90Left)) {
            findView<PhotoImageView>(R.id.uiPhotoImageView).rotate()
        } else if (v == findView<Button>(R.id.uiReset)) {
            // Reset gives the view the bitmap's own size, e.g. 1200 and 800 for a 1200x800 photo.
            findView<PhotoImageView>(R.id.uiPhotoImageView).run { reset(bitmap!!.width.toFloat(), bitmap!!.height.toFloat()) }
        } else if (v == findView<Button>(R.id.uiDone)) {
            var ret = false
            val photoImageView = findView<PhotoImageView>(R.id.uiPhotoImageView)
            // Done does nothing while the view is animating, and also nothing when cropBitmap
            // returns null, since ret stays false.
            if (!photoImageView.mFlagAnimation) {
                val croppedBitmap = photoImageView.cropBitmap(bitmap)
                if (croppedBitmap != null) {
                    val fos = FileOutputStream(ImageSelectionActivity.outputFile)
                    // JPEG at quality 75 out of 100; the file is written and closed before the
                    // confirm screen is started.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos)
                    fos.close()
                    ret = true
                }
            }
            if (ret) {
                startActivityForResult(ImageSelectionConfirmActivity.createIntent(this, mode, title, null), NEXT_STEP)
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onDestroy() {
        super.onDestroy()
        bitmap = null
        // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older versions only have
        // removeGlobalOnLayoutListener. Removing it stops onGlobalLayout from running after bitmap
        // has been set to null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            findView<FrameLayout>(R.id.uiFitArea).viewTreeObserver
                    .removeOnGlobalLayoutListener(this)
        } else {
            findView<FrameLayout>(R.id.uiFitArea).viewTreeObserver
                    .removeGlobalOnLayoutListener(this)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_image_selection_edit)
        // A non-null bundle means recreation; the saved transform is kept for onGlobalLayout to
        // apply.
        if (bundle != null) {
            photoData = bundle.getSerializable(ARG_TM_DATA) as PhotoImageViewData
        }
        // Extras must be present, as createIntent supplies them; without them this line throws.
        mode = intent.extras!!.getInt(ARG_MODE)
        title = intent.extras!!.getString(ARG_TITLE, null)
        findView<Bartender>(R.id.uiBar).findViewById<TextView>(R.id.uiTitle).text = title
        bitmap = BitmapFactory.decodeStream(FileInputStream(ImageSelectionActivity.inputFile))
        findView<PhotoImageView>(R.id.uiPhotoImageView).setImageBitmap(bitmap)
        // Other modes narrow the fit area to 180dp converted to pixels by screen density, e.g. 180
        // × 2.0 = 360px on a density-2 screen.
        if (mode != ImageModeType.MAIN_IMAGE.value) {
            val layoutParams = findView<FrameLayout>(R.id.uiFitArea).layoutParams
            layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180f, resources.displayMetrics).toInt()
            findView<FrameLayout>(R.id.uiFitArea).layoutParams = layoutParams
        }
        // The fit area's size and position exist only after layout, so bounds are set in
        // onGlobalLayout.
        findView<FrameLayout>(R.id.uiFitArea).viewTreeObserver
                .addOnGlobalLayoutListener(this)
        findView<Button>(R.id.uiRotation90Left).setOnClickListener(this)
        findView<Button>(R.id.uiReset).setOnClickListener(this)
        findView<Button>(R.id.uiDone).setOnClickListener(this)
    }

    /**
     * Runs after every layout pass of the tree, not just the first, so bounds are reapplied
     * whenever layout changes.
     */
    override fun onGlobalLayout() {
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        val contentView = window.findViewById<View>(Window.ID_ANDROID_CONTENT)
        val top = contentView.top
        val width = bitmap!!.width.toFloat()
        val height = bitmap!!.height.toFloat()
        val xy = IntArray(2)
        findView<FrameLayout>(R.id.uiFitArea).getLocationOnScreen(xy)
        val x = xy[0].toFloat()
        // The content view's top is subtracted from the screen y, e.g. a screen y of 300 with a
        // top of 75 gives 225.
        val y = (xy[1] - top).toFloat()
        val w = findView<FrameLayout>(R.id.uiFitArea).width.toFloat()
        val h = findView<FrameLayout>(R.id.uiFitArea).height.toFloat()
        findView<PhotoImageView>(R.id.uiPhotoImageView).setBounds(width, height, x, y, w, h)
        // photoData is not cleared here, so a restored transform is reapplied on each layout pass.
        if (photoData != null) {
            findView<PhotoImageView>(R.id.uiPhotoImageView).restoreState(photoData!!)
            findView<PhotoImageView>(R.id.uiPhotoImageView).updateMatrix()
        } else {
            findView<PhotoImageView>(R.id.uiPhotoImageView).setImageSize(width, height)
        }
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        // Decodes the file again next to reading the saved transform; onCreate has already decoded
        // it once.
        bitmap = BitmapFactory.decodeStream(FileInputStream(ImageSelectionActivity.inputFile))
        photoData = bundle.getSerializable(ARG_TM_DATA) as PhotoImageViewData
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Captures the view's current transform so a recreated activity shows the same crop.
        val tmData = PhotoImageViewData()
        findView<PhotoImageView>(R.id.uiPhotoImageView).saveState(tmData)
        bundle.putSerializable(ARG_TM_DATA, tmData)
    }

    companion object {
        /**
         * Request code for the confirm screen; onActivityResult acts only on this code.
         */
        const val NEXT_STEP = 0
        private const val RESULT_HOME = 1
        private const val ARG_MODE = "ARG_MODE"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_TM_DATA = "ARG_TM_DATA"

        /**
         * Supplies both extras onCreate reads; a null title leaves the bar title empty.
         */
        fun createIntent(context: Context?, mode: Int, title: String?): Intent {
            val intent = Intent(context, ImageSelectionEditActivity::class.java)
            intent.putExtra(ARG_MODE, mode)
            intent.putExtra(ARG_TITLE, title)
            return intent
        }
    }
}
