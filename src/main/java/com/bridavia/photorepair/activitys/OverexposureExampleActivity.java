/*
 * Overexposure-repair example screen on the shared example base; its click handler ignores every
 * click.
 */
package com.bridavia.photorepair.activitys;

import android.view.View;

//过曝修复
public class OverexposureExampleActivity extends BaseExampleActivity implements View.OnClickListener {

	private final String TAG = OverexposureExampleActivity.class.getSimpleName();

	@Override
	public void onClick(View v) {
	}
}
