/*
 * Permission settings screen titled 设置 with two actions: back closes it through onBackPressed, and
 * tapping the permission_external_set_cl row calls SettingPermissionUtils.toPermission with this
 * activity.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.utils.SettingPermissionUtils;

public class PermissionSetActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_set);

        AppCompatTextView top_title = findViewById(R.id.top_title);
        top_title.setText("设置");

        findViewById(R.id.top_back).setOnClickListener(view -> { onBackPressed(); });
        findViewById(R.id.permission_external_set_cl).setOnClickListener(view ->
                SettingPermissionUtils.toPermission(PermissionSetActivity.this));
    }
}
