/*
 * Bitmap helpers for decoding a file at a reduced size, decoding base64 image text and rotating.
 */
package com.bridavia.photorepair.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

public class BitmapUtils {

    /**
     * 按目标宽高采样解码（采样率取 2 的幂，解码结果不小于目标宽高）
     */
    public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // The sample size doubles while the halved size still covers the request. For example,
        // 4000x3000 with a 1000x1000 request gives halves of 2000x1500. Size 1 passes the check,
        // size 2 fails because 750 < 1000, so it stops at 2 and decodes 2000x1500.
        while (halfWidth / sampleSize >= reqWidth && halfHeight / sampleSize >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap base64ToBitmap(String base64) {
        // DEFAULT also accepts NO_WRAP text. decodeByteArray returns null when the bytes are not
        // an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The new bitmap is sized to the rotated bounds, so 90 degrees on a 400x300 bitmap gives
        // 300x400; filtering smooths angles other than right angles.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
