/*
 * Activity with no behaviour beyond the base class's onCreate, and it sets no layout.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;

import com.bridavia.photorepair.base.BaseActivity;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
