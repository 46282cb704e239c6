/*
 * Shows the about screen. It fills in the version label and the title, wires the back button to
 * onBackPressed, and opens HtmlActivity with a bundled asset page for either the user agreement
 * row or the privacy policy row.
 */
package com.bridavia.photorepair.activitys;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;
import com.bridavia.photorepair.base.BaseApplication;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        ((AppCompatTextView) findViewById(R.id.app_version_tv)).setText("V" + BaseApplication.packageCodeName() + "  ");
        ((AppCompatTextView)findViewById(R.id.top_title)).setText("关于我们");
        findViewById(R.id.top_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.about_user_agreement_cl).setOnClickListener(v -> {
            Intent i = new Intent(AboutActivity.this, HtmlActivity.class);
            // HtmlActivity takes the page location from the "url" extra, and the two rows differ
            // only in which asset file they pass.
            i.putExtra("url", "file:///android_asset/html/用户协议.html");
            startActivity(i);
        });
        findViewById(R.id.about_privacy_policy_cl).setOnClickListener(v -> {
            Intent i = new Intent(AboutActivity.this, HtmlActivity.class);
            i.putExtra("url", "file:///android_asset/html/隐私协议.html");
            startActivity(i);
        });
    }
}
