/*
 * Saves a bitmap as a JPEG into the shared external image collection through a ContentResolver and
 * returns the new item's URI as a string, or null on failure. saveBitmapToGallery first inserts a
 * row with name, dates, description and MIME type, then writes the compressed bytes into that
 * row's stream. It then asks MediaStore for the mini thumbnail and passes it to insertThumbnail,
 * which scales it and stores it as a micro thumbnail row. If any step throws after the row exists,
 * the row is deleted so no empty entry is left behind.
 */
package com.dramelor.ziktalk2.ui.extension

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.Images
import android.provider.MediaStore.Images.Thumbnails
import com.dramelor.ziktalk2.andre.GlobalUtils
import java.io.IOException
import java.text.SimpleDateFormat

object ExtensionFuncs {
    /**
     * Scales the width to targetSize and the height to maxSize independently. For example, a
     * 512x384 source with 50 and 50 gives scales of 50/512 and 50/384, a 50x50 bitmap.
     */
    private fun insertThumbnail(cr: ContentResolver,
                                source: Bitmap,
                                imageId: Long,
                                targetSize: Float, maxSize: Float,
                                kind: Int): Bitmap? {
        val matrix = Matrix()
        val scaleX = targetSize / source.width
        val scaleY = maxSize / source.height
        matrix.setScale(scaleX, scaleY)

        val thumbnail = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        val values = ContentValues(4)
        values.put(
            Thumbnails.KIND,
            kind
        )
        values.put(Thumbnails.IMAGE_ID, imageId.toInt())
        values.put(Thumbnails.HEIGHT, thumbnail.height)
        values.put(Thumbnails.WIDTH, thumbnail.width)

        val uri =
            cr.insert(Thumbnails.EXTERNAL_CONTENT_URI, values)

        // Only IOException is turned into null here; any other exception propagates to the caller,
        // which in saveBitmapToGallery is its catch-all.
        return try {
            val out = cr.openOutputStream(uri!!)
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out!!.close()

            thumbnail
        } catch (ex: IOException) {
            null
        }
    }

    fun saveBitmapToGallery(
        cr: ContentResolver, b: Bitmap?,
        title: String, description: String
    ): String? {
        val currentTime = System.currentTimeMillis()
        // MediaStore DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN below is given
        // in milliseconds.
        val dateSeconds = currentTime / 1000

        val nameString = StringBuilder()
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", GlobalUtils.getCurrentLocale())
        // The name is the title, an underscore, then the local time as yyyyMMdd_HHmmss, so saves
        // in different seconds get different names.
        nameString.append(title).append("_").append(dateFormat.format(currentTime))

        // Add it to media
        val values = ContentValues()
        values.put(Images.Media.DISPLAY_NAME, nameString.toString())
        values.put(Images.Media.TITLE, nameString.toString())
        values.put(Images.Media.DATE_ADDED, dateSeconds)
        values.put(Images.Media.DATE_MODIFIED, dateSeconds)
        values.put(Images.Media.MIME_TYPE, "image/jpeg")
        values.put(Images.Media.DESCRIPTION, description)
        values.put(Images.Media.DATE_TAKEN, currentTime)
        var uri: Uri? = null

        return try {
            uri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values)
            // The row is inserted before the null check, so a null bitmap has to remove it again.
            if (b == null) {
                cr.delete(uri!!, null, null)
                return null
            }
            cr.openOutputStream(uri!!).use {
                // The full image is stored at JPEG quality 50, while the micro thumbnail is
                // written at quality 100.
                b.compress(Bitmap.CompressFormat.JPEG, 50, it)
            }
            val imageId = ContentUris.parseId(uri!!)
            val thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, imageId, Thumbnails.MINI_KIND, null)
            insertThumbnail(cr, thumb, imageId,50f, 50f, Thumbnails.MICRO_KIND)

            uri?.toString()
        } catch (ex: Exception) {
            // Cleanup runs only if the insert returned a URI.
            uri?.let { cr.delete(it, null, null) }
            null
        }
    }

}
