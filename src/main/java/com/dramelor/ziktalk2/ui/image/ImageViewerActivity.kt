/*
 * Shows the bundled invite_bg drawable in a pinch-zoom view: onCreate decodes it into a bitmap and
 * hands it to ImagePinchView, and each window focus change passes the bitmap's pixel size to that
 * view.
 */
package com.dramelor.ziktalk2.ui.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dramelor.ziktalk2.R
import com.dramelor.ziktalk2.ui.widget.ImagePinchView

class ImageViewerActivity : AppCompatActivity() {
    private var bitmap: Bitmap? = null
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view by id, caching the result.
    fun <T : View> findView(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        @Suppress("UNCHECKED_CAST")
        return view as T
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_image_viewer)
        val options = BitmapFactory.Options()
        // false is the default, so the full bitmap is decoded and not only its bounds.
        options.inJustDecodeBounds = false
        bitmap = BitmapFactory.decodeResource(applicationContext.resources,
                R.drawable.invite_bg, options)
        findView<ImagePinchView>(R.id.uiImagePinchView).setImageBitmap(bitmap)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on gaining and on losing focus, so both size calls repeat each time, e.g. with 1080
        // and 1920 for a 1080x1920 bitmap.
        if (bitmap != null) {
            findView<ImagePinchView>(R.id.uiImagePinchView).run {
                setImageSize(bitmap!!.width.toFloat(), bitmap!!.height.toFloat())
                updateImageSize(bitmap!!.width.toFloat(), bitmap!!.height.toFloat())
            }
        }
    }
}
