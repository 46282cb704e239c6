/*
 * Activity for a specified operation that only runs the base onCreate; it sets no layout and
 * handles no input.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;

import com.bridavia.photorepair.base.BaseActivity;

//指定操作
public class SpecifiedOperateActivity extends BaseActivity {

	private final String TAG = SpecifiedOperateActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
