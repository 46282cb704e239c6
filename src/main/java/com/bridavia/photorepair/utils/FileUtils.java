/*
 * Copies a file byte for byte, returning true on success and false instead of throwing.
 */
package com.bridavia.photorepair.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 复制文件，目标目录不存在时先创建
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        // getParentFile is null for a bare file name, and then there is no folder to create.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        // Opening the destination replaces any existing content, and try-with-resources closes
        // both streams.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable source or an unwritable destination ends here, and the method returns
            // false.
            return false;
        }
    }
}
