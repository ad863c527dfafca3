/*
 * Full-screen viewer that loads the URL from the imgSrc extra through the shared ImageLoader and
 * closes on a tap.
 */
package com.garlevel.jsdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garlevel.jsdb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示大图（extra "imgSrc"），点击或返回键关闭
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);
		ImageView image = (ImageView) findViewById(R.id.show_image);
		// One placeholder covers loading, a null or empty URI and failure, so the view is never
		// left blank. Loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error)
				.showImageForEmptyUri(R.drawable.image_start_error)
				.showImageOnFail(R.drawable.image_start_error)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgSrc"), image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
