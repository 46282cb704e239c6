/*
 * Provides file helpers for saving bitmaps, building unique time-based file names, and turning a
 * picked Uri into a readable local path. getFileAbsolutePath tries the Uri's own path first, then
 * the provider's _data column, and otherwise copies the content into the app cache. Both
 * saveBitmap and getFileAbsolutePath print the stack trace on failure and signal it with their
 * return value (null or an empty string) instead of throwing.
 */
package com.bridavia.photorepair.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class MiscUtil {

    /**
     * Shared by every caller of getCurrentName, so the suffix number keeps rising for the life of
     * the process and is never reset.
     */
    private static final AtomicInteger sCounter = new AtomicInteger();

    /**
     * 以 PNG 保存到 dir/name，返回文件绝对路径，失败返回 null
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        File folder = new File(dir);
        // The result is ignored; if the folder still cannot be created, FileOutputStream throws,
        // and the method returns null.
        folder.mkdirs();
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按时间生成文件名，序号保证同一毫秒内连续调用也不重名
     */
    static String getCurrentName(String prefix, String suffix) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        // For example, prefix IMG_ and suffix .png on the seventh call give IMG_<time>_7.png, so
        // two calls in the same millisecond still differ.
        return prefix + time + "_" + sCounter.incrementAndGet() + suffix;
    }

    public static String getCurrentPhotoName() {
        return getCurrentName("IMG_", ".png");
    }

    /**
     * file: 直接取路径；content: 先查 _data 列，取不到时把内容复制到缓存目录（保留原文件名）。失败返回空串。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A Uri with no scheme is treated as a bare file path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // The _data path is used only when the file it names can actually be read;
                // otherwise the method falls through to copying.
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null && new File(cursor.getString(dataIndex)).canRead()) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            // When the provider gives no display name, the last path segment is used; if that is
            // also null, String.valueOf below turns it into the name "null".
            name = uri.getLastPathSegment();
        }
        // getName keeps only the last path component, so the copy always lands directly in
        // cache/picked, and a later pick with the same name overwrites it.
        File file = new File(new File(context.getCacheDir(), "picked"), new File(String.valueOf(name)).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the partial copy so a failed read leaves no truncated file behind.
            file.delete();
            return "";
        }
    }
}
