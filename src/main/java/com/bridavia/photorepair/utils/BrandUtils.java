package com.bridavia.photorepair.utils;

import android.os.Build;

public class BrandUtils {

    /**
     * Compares Build.MANUFACTURER and Build.BRAND against the brand strings below, ignoring case;
     * either field matching is enough.
     */
    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
