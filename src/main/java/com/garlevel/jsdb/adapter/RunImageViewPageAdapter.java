/*
 * Carousel pager whose pages are plain ImageViews, made in instantiateItem and removed in
 * destroyItem. Each page loads a URI that depends on the column. If the picture belongs to a news
 * item, the page gets a click handler that picks the detail screen by the item's type and passes
 * along the news id, title and column.
 */
package com.garlevel.jsdb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.RunImage;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The carousel pages of a news column: one picture per RunImage. Tapping a picture opens the
 * news item it belongs to, with the same screen by type as the column's list rows.
 */
public class RunImageViewPageAdapter extends PagerAdapter {
	private Context context;
	private List<RunImage> runImages;
	/**
	 * Column id of the hosting list. It decides how the picture URI is built and is sent as the
	 * cid extra to detail screens.
	 */
	private int column;
	private DisplayImageOptions options;

	public RunImageViewPageAdapter(Context context, List<RunImage> runImages, int column) {
		this.context = context;
		this.runImages = runImages;
		this.column = column;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error)
				.showImageForEmptyUri(R.drawable.image_start_error)
				.showImageOnFail(R.drawable.image_start_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return runImages == null ? 0 : runImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final RunImage runImage = runImages.get(position);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// As in NewsAdapter, columns 4 and 29 carry the whole picture URI in the path.
		String uri;
		// For these columns the path is used as it is. For any other column, path "a/" and name
		// "b.jpg" become IMAGE_SERVER_PATH + "a/" + medium-size part + "b.jpg".
		if (column == 4 || column == PublicValue.CID) {
			uri = runImage.getFaceImgPath();
		} else {
			uri = PublicValue.IMAGE_SERVER_PATH + runImage.getFaceImgPath()
					+ PublicValue.IMG_SIZE_M + runImage.getFaceImgName();
		}
		ImageLoader.getInstance().displayImage(uri, image, options);
		// A news id of 0 or below leaves the picture without a click handler, so it only displays.
		if (runImage.getNewsId() > 0) {
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					// Type 1 opens the picture news screen, 3 and 6 the voice screen, and any
					// other type the text news screen.
					switch (runImage.getType()) {
					case 1:
						intent = new Intent(context, ImgNewsDetailActivity.class);
						break;
					case 3:
					case 6:
						intent = new Intent(context, VoiceNewsDetailActivity.class);
						break;
					default:
						intent = new Intent(context, NewsDetailActivity.class);
						break;
					}
					intent.putExtra("newsId", runImage.getNewsId());
					intent.putExtra("title", runImage.getTitle());
					intent.putExtra("cid", column);
					context.startActivity(intent);
				}
			});
		}
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
