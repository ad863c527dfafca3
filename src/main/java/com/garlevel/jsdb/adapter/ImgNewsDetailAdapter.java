/*
 * Builds every pager page in code: a black FrameLayout filled by a fit-centred picture, with a
 * semi-transparent caption bar pinned to the bottom. instantiateItem creates pages on demand and
 * destroyItem removes them. The page view itself is the key that isViewFromObject compares.
 */
package com.garlevel.jsdb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.NewsFile;
import com.garlevel.jsdb.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per picture of a picture news item: the medium-size picture over a black
 * background, with the title and "n/total" along the bottom.
 */
public class ImgNewsDetailAdapter extends PagerAdapter {
	private List<NewsFile> imgList;
	private String title;
	private Context context;
	private DisplayImageOptions options;

	public ImgNewsDetailAdapter(List<NewsFile> imgList, String title, Context context) {
		this.imgList = imgList;
		this.title = title;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error)
				.showImageForEmptyUri(R.drawable.image_start_error)
				.showImageOnFail(R.drawable.image_start_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager instead of failing.
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(context);
		page.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView text = new TextView(context);
		// position is zero-based, so the third of five pictures reads "title  3/5".
		text.setText(title + "  " + (position + 1) + "/" + imgList.size());
		text.setTextColor(Color.WHITE);
		text.setTextSize(16);
		// 10 dp in pixels; at density 2.0 that is 20 px on every side.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// Alpha 0x88 is 136 of 255, about 53% opaque black, so the picture still shows behind the
		// caption.
		text.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
		page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		NewsFile file = imgList.get(position);
		// The URL joins IMAGE_SERVER_PATH, the file's path, the medium-size part and the file
		// name, in that order.
		ImageLoader.getInstance().displayImage(PublicValue.IMAGE_SERVER_PATH + file.getFilePath()
				+ PublicValue.IMG_SIZE_M + file.getFileName(), image, options);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
