/*
 * Opens the system app-details settings screen for this app so the user can change its permissions
 * there.
 */
package com.bridavia.photorepair.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingPermissionUtils {

    /**
     * 打开本应用的系统设置详情页，用户在那里修改权限
     */
    public static void toPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme with this app's package name selects which app's details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
