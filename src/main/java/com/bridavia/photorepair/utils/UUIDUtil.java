/*
 * Returns the device's Android ID, or, when none can be read, a random id that is created once and
 * stored in ACache under "deviceUUID" so later calls return the same value.
 */
package com.bridavia.photorepair.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class UUIDUtil {

    /**
     * 设备的 Android ID；读不到时用一次生成并缓存下来的 UUID 代替。
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        ACache cache = ACache.get(context);
        id = cache.getAsString("deviceUUID");
        if (TextUtils.isEmpty(id)) {
            // With the dashes removed, the random UUID becomes a 32-character hex string.
            id = UUID.randomUUID().toString().replace("-", "");
            cache.put("deviceUUID", id);
        }
        return id;
    }
}
