/*
 * Computes MD5 hex digests of strings and files, and converts bitmaps to and from Base64 text.
 * Both digest methods render the 16-byte digest through BigInteger, then left-pad it with fillMD5
 * to a fixed 32 hex characters.
 */
package com.solnero.iecore.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

object ProjectUtil {

    //生成MD5值加密
    fun getMD5(str: String): String {
        try {
            //生成一个MD5加密计算摘要
            val md = MessageDigest.getInstance("MD5")
            //计算md5函数
            md.update(str.toByteArray())
            //一个byte是八位二进制，也就是2位十六进制字符，所以byte[]b = md.digest() 的b数组应该有16个元素
            //BigInteger将摘要转换成十六进制字符串

            return fillMD5(BigInteger(1, md.digest()).toString(16))
        } catch (e: Exception) {
            throw RuntimeException("MD5加密错误:" + e.message, e)
        }

    }

    fun fillMD5(md5: String): String {
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
        // characters. Each call prepends one 0 until the length reaches 32.
        return if (md5.length == 32) md5 else fillMD5("0$md5")
    }

    /**
     * 获取文件Md5
     *
     * @param file
     * @return the hex digest, or "" when hashing fails
     */
    @Throws(IOException::class)
    fun getMd5(file: File): String {
        var md5Result: String
        val fileInputStream = FileInputStream(file)
        val outputStream = ByteArrayOutputStream()
        try {
            // The file is read in one call into a buffer sized by available(), and md5 is then
            // updated with that whole buffer.
            val b = ByteArray(fileInputStream.available())
            val len = fileInputStream.read(b)
            outputStream.write(b, 0, len)
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(b)
            md5Result = BigInteger(1, md5.digest()).toString(16)
            //补0
            md5Result = fillMD5(md5Result)
        } catch (e: Exception) {
            // Any failure while hashing yields an empty string. Only opening the file, before the
            // try, can throw out of this method.
            md5Result = ""
        } finally {
            fileInputStream.close()
            outputStream.close()
        }
        return md5Result
    }


    /**
     *  bitmap转为base64
     * @param bitmap
     * @return null when the bitmap is recycled or cannot be written
     */
    fun bitmap2Base64(bitmap :Bitmap):String ?{
        var result:String? = null
        var baos :ByteArrayOutputStream?
        if(!bitmap.isRecycled) {
            try {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                // NO_WRAP keeps the result on one line with no newline characters.
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    /**
     *  base64转为bitmap
     * @param base64
     * @return null when the data is no image
     */
    fun base64toBitmap(base64:String):Bitmap?{
        // DEFAULT decoding accepts the single-line output of bitmap2Base64. Malformed Base64 makes
        // decode throw IllegalArgumentException instead of returning null.
        val data :ByteArray = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }
}
