/*
 * Decodes images from content URIs or files into bitmaps whose longer side is at most 1024 pixels,
 * can correct their orientation from EXIF data, and sizes ImageViews before loading images into
 * them with Glide. Both decode methods open the source twice. A bounds-only pass reads the
 * dimensions, then a second stream does the real decode, scaled during decoding through an
 * inDensity/inTargetDensity ratio. Rotation goes through rotateByExif, which reads the orientation
 * tag and passes it to applyOrientation to build a matrix. The object also holds post and comment
 * image widths, each filled from a view's measured width while it is still zero.
 */
package com.dramelor.ziktalk2.global

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.widget.ImageView

import androidx.exifinterface.media.ExifInterface

import com.dramelor.ziktalk2.G
import com.dramelor.ziktalk2.andre.PictureUtils
import com.dramelor.ziktalk2.andre.Utils
import com.dramelor.ziktalk2.ui.widget.RoundedImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object GlobalImage {
    /**
     * Zero means not yet measured, and calculateFixedPostCommentImageWidth only posts a
     * measurement while the value is zero.
     */
    private var postImageWidth: Int = 0
    private var commentImageWidth: Int = 0

    /**
     * Returns null when context is null or decoding fails. JvmOverloads gives Java callers a
     * two-argument form with rotation turned off.
     */
    @JvmOverloads
    fun decodeBitmapFromUri(context: Context?, data: Uri, applyRotateByExif: Boolean = false): Bitmap? {
        var ret: Bitmap? = null

        if (context != null) {
            val itemInputStreamOptionResolver = context.contentResolver.openInputStream(data)

            val opts = BitmapFactory.Options()
            // With inJustDecodeBounds the decoder only reads the header dimensions, but it still
            // consumes the stream, so a fresh stream is opened for the real decode.
            opts.inJustDecodeBounds = true
            BitmapFactory.decodeStream(itemInputStreamOptionResolver, null, opts)
            itemInputStreamOptionResolver!!.close()

            val inputStream = context.contentResolver.openInputStream(data)

            val width = opts.outWidth.toFloat()
            val height = opts.outHeight.toFloat()
            val resizeMax = 1024f

            if (width > resizeMax || height > resizeMax) {
                val density = 10000
                opts.inDensity = density
                // The density ratio makes the decoder scale while decoding. Example: for 4000x3000
                // the width is larger, so the target is (10000 * 1024/4000) = 2560, a scale of
                // 0.256, giving 1024x768. The large base density keeps the ratio precise after the
                // integer truncation.
                opts.inTargetDensity = (density * (if (width > height) resizeMax / width else resizeMax / height)).toInt()
                opts.inJustDecodeBounds = false
                ret = BitmapFactory.decodeStream(inputStream, null, opts)
            } else {
                // Images within 1024 pixels on both sides are decoded at full size with no
                // options.
                ret = BitmapFactory.decodeStream(BufferedInputStream(inputStream))
            }

            // Rotation runs after downscaling, so the matrix works on the smaller bitmap.
            if (applyRotateByExif && ret != null) {
                ret = rotateByExif(ret, context, data)
            }

            inputStream!!.close()
        }

        return ret
    }

    /**
     * Same two-pass decode as decodeBitmapFromUri, but from a file. FileInputStream throws
     * FileNotFoundException if the file cannot be opened.
     */
    @JvmOverloads
    fun decodeBitmapFromFile(imageFileOriginal: File, applyRotateByExif: Boolean = false): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream = FileInputStream(imageFileOriginal)
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeStream(inputStream, null, opts)
        inputStream.close()
        inputStream = FileInputStream(imageFileOriginal)

        val width = opts.outWidth.toFloat()
        val height = opts.outHeight.toFloat()
        val resizeMax = 1024f

        if (width > resizeMax || height > resizeMax) {
            val density = 10000
            opts.inDensity = density
            opts.inTargetDensity = (density * (if (width > height) resizeMax / width else resizeMax / height)).toInt()
            opts.inJustDecodeBounds = false
            bitmap = BitmapFactory.decodeStream(inputStream, null, opts)
        } else {
            bitmap = BitmapFactory.decodeStream(BufferedInputStream(inputStream))
        }

        if (applyRotateByExif && bitmap != null) {
            // A file URI lets rotateByExif open the file through the content resolver like any
            // other URI.
            val uri = Uri.fromFile(imageFileOriginal)
            bitmap = rotateByExif(bitmap, G.context, uri)
        }

        inputStream.close()
        return bitmap
    }

    /**
     * EXIF is read through the content resolver, so content URIs work as well as file URIs. On
     * IOException, or when applyOrientation yields null, the unrotated bitmap is returned.
     */
    private fun rotateByExif(bitmap: Bitmap, context: Context, uri: Uri): Bitmap {
        var rotatedBitmap: Bitmap? = null

        try {
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val exif = ExifInterface(stream)
                rotatedBitmap = applyOrientation(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            }
        } catch (error: IOException) {
            // unreadable EXIF data: keep the bitmap as it is
        }

        return rotatedBitmap ?: bitmap
    }

    /**
     * Returns the same bitmap for normal or unrecognised orientations and a new transformed bitmap
     * otherwise. It returns null on OutOfMemoryError, and rotateByExif then falls back to the
     * original. Each flip case rotates first and then mirrors horizontally with postScale(-1, 1);
     * for example, FLIP_VERTICAL is 180 degrees followed by a horizontal mirror.
     */
    private fun applyOrientation(bitmap: Bitmap, orientation: Int): Bitmap? {
        val m = Matrix()

        when (orientation) {
            ExifInterface.ORIENTATION_NORMAL -> return bitmap
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> m.setScale(-1f, 1f)
            ExifInterface.ORIENTATION_ROTATE_180 -> m.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                m.setRotate(180f)
                m.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                m.setRotate(90f)
                m.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> m.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                m.setRotate(-90f)
                m.postScale(-1f, 1f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> m.setRotate(-90f)
            else -> return bitmap
        }

        var rotatedBitmap: Bitmap? = null

        try {
            // The whole bitmap area is passed together with the matrix.
            rotatedBitmap = PictureUtils.cropBitmapWithMatrix(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        } catch (error: OutOfMemoryError) {
            error.printStackTrace()
        }

        return rotatedBitmap
    }

    /**
     * The image's own size is fitted into the view's maxWidth and maxHeight and written to the
     * layout params. Glide then center-crops to exactly that size, so the view and the loaded
     * image agree.
     */
    fun loadImage(uiImage: ImageView, any: Any?, imageWidth: Int, imageHeight: Int) {
        val imageSize = calculateFitSize(imageWidth, imageHeight, uiImage.maxWidth, uiImage.maxHeight)
        uiImage.layoutParams.width = imageSize.x
        uiImage.layoutParams.height = imageSize.y

        val requestManager = Glide.with(G.context)
        requestManager.load(any).apply(RequestOptions().centerCrop().override(imageSize.x, imageSize.y)).into(uiImage)
    }

    /**
     * post defers reading getWidth until the view's queued runnable runs, because a view that has
     * not been laid out reports 0. Each runnable does nothing if the context is destroyed or
     * detached by then.
     */
    fun calculateFixedPostCommentImageWidth(context: Context?, uiPostImage: ImageView, uiCommentImage: RoundedImageView) {
        if (postImageWidth == 0) {
            uiPostImage.post(object : Runnable {
                override fun run() {
                    if (Utils.isDestroyedOrDetached(context)) {
                        return
                    }
                    GlobalImage.setPostImageWidth(uiPostImage.getWidth())
                }
            })
        }

        if (GlobalImage.getCommentImageWidth() == 0) {
            uiCommentImage.post(object : Runnable {
                override fun run() {
                    if (Utils.isDestroyedOrDetached(context)) {
                        return
                    }
                    GlobalImage.setCommentImageWidth(uiCommentImage.getWidth())
                }
            })
        }
    }

    fun getCommentImageWidth(): Int {
        return this.commentImageWidth
    }

    // Shrinks the size to fit into the maximum bounds while keeping its aspect ratio
    fun calculateFitSize(width: Int, height: Int, maxWidth: Int, maxHeight: Int): Point {
        var newWidth = width
        var newHeight = height

        if (width > maxWidth || height > maxHeight) {
            val widthF = width.toFloat()
            val heightF = height.toFloat()
            val maxWidthF = maxWidth.toFloat()
            val maxHeightF = maxHeight.toFloat()

            // Comparing the two ratios picks the side that overflows most. Example: 2000x1000 into
            // 800x800 gives 2.5 > 1.25, so the width becomes 800 and the height 800 * (1000/2000)
            // = 400.
            if (widthF / maxWidthF > heightF / maxHeightF) {
                if (width > maxWidth) {
                    newHeight = (maxWidthF * (heightF / widthF)).toInt()
                    newWidth = maxWidth
                }
            } else if (height > maxHeight) {
                newWidth = (maxHeightF * (widthF / heightF)).toInt()
                newHeight = maxHeight
            }
        }

        return Point(newWidth, newHeight)
    }

    fun setPostImageWidth(value: Int) {
        this.postImageWidth = value
    }

    fun setCommentImageWidth(value: Int) {
        this.commentImageWidth = value
    }
}
