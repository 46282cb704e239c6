/*
 * Two fixed "PhotoRepair" folder paths, under the public Pictures directory for photos and under
 * DCIM for videos, computed once when the class is first loaded.
 */
package com.bridavia.photorepair.base;

import android.os.Environment;

import java.io.File;

/**
 * 保存结果的相册目录
 */
public class Constant {

    public static final String PHOTO_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + File.separator + "PhotoRepair";

    public static final String VIDEO_FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + File.separator + "PhotoRepair";
}
