/*
 * Returns a whole, cropped, or cropped and transformed bitmap that is a separate object from the
 * source.
 */
package com.dramelor.ziktalk2.andre;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class PictureUtils {
    public static Bitmap copyBitmap(Bitmap src) {
        Bitmap bitmap = Bitmap.createBitmap(src);

        // Bitmap.createBitmap can hand back the source itself, such as when the whole unchanged
        // bitmap is asked for; copying then yields a separate immutable bitmap.
        if (bitmap == src)
            return bitmap.copy(bitmap.getConfig(), false);
        else
            return bitmap;
    }

    public static Bitmap cropBitmap(Bitmap src, int x, int y, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(src, x, y, w, h);

        if (bitmap == src)
            return bitmap.copy(bitmap.getConfig(), false);
        else
            return bitmap;
    }

    public static Bitmap cropBitmapWithMatrix(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
        Bitmap bitmap = Bitmap.createBitmap(src, x, y, w, h, m, filter);

        if (bitmap == src)
            return bitmap.copy(bitmap.getConfig(), false);
        else
            return bitmap;

    }
}
