/*
 * Scales bitmaps to an exact size and writes them to disk as JPEG or PNG files. zoomImg stretches
 * each axis on its own, so the aspect ratio is not kept. bitmapToFile creates the target folder,
 * replaces any file of the same name, and returns null when writing fails.
 */
package com.solnero.iecore.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object BitmapUtil {
    fun zoomImg(origin: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        // Separate factors per axis: a 200x100 source scaled to 100x100 gives scaleW 0.5 and
        // scaleH 1.0, so the width is squashed.
        val scaleW = targetWidth * 1.0f / width
        val scaleH = targetHeight * 1.0f / height
        matrix.postScale(scaleW, scaleH, 0f, 0f)
        // Drawing goes into a new ARGB_8888 bitmap, so origin is left unchanged.
        val newBMP = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBMP)
        canvas.drawBitmap(origin, matrix, null)

        return newBMP
    }


    /**
     * 说明：保存Bitmap到指定目录[bitmap]
     * @param bitmap
     */
    fun bitmapToFile(bitmap: Bitmap, path: String, name: String): File? {
        //如果存在，是创建不了的，创建文件夹
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs() //创建文件夹
        }
        val f = File(file, name)
        if (f.exists()) {
            f.delete()
        }
        var format = Bitmap.CompressFormat.JPEG

        // The format comes only from the name's ending: anything ending in png, in any case,
        // becomes PNG, and everything else becomes JPEG at quality 100.
        if (name.toLowerCase(Locale.getDefault()).endsWith("png")) {
            format = Bitmap.CompressFormat.PNG
        }
        var out: FileOutputStream? = null //输出到文件流
        try {
            f.createNewFile()
            out = FileOutputStream(f)
            bitmap.compress(format, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            runCatching { out?.close() }
            return null
        }
        return f
    }
}
