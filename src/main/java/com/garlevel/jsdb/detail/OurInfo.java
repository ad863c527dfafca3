/*
 * About screen that shows the version from Tools.getVision after a 版本 label. It closes with the
 * back button or with the swipe-back gesture from BaseActivity.
 */
package com.garlevel.jsdb.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.tools.Tools;

/**
 * 关于我们
 */
public class OurInfo extends BaseActivity {
	Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_our_info);
		setNeedBackGesture(true);
		backBtn = (Button) findViewById(R.id.back);
		TextView version = (TextView) findViewById(R.id.our_info_version);
		version.setText("版本：" + Tools.getVision(this));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
