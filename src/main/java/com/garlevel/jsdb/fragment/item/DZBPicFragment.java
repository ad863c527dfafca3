/*
 * Fragment that lays out one e-paper page in code: a padded page name on white above a picture
 * that fills the remaining height. setData fills the two fields that onCreateView later reads to
 * set the name and start the image load.
 */
package com.garlevel.jsdb.fragment.item;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.PaperPage;
import com.garlevel.jsdb.tools.PublicValue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One e-paper page: its name above the page picture. The pictures of a paper lie under
 * "img/" + paperName + "/" on the image server.
 */
public class DZBPicFragment extends Fragment {
	private String imgUrl;
	private String pageName;

	/**
	 * Must be called before the view is created.
	 */
	public void setData(PaperPage page, String paperName) {
		// With paper name "A" and picture path "01.jpg", the URL is IMAGE_SERVER_PATH followed by
		// "img/A/01.jpg".
		imgUrl = PublicValue.IMAGE_SERVER_PATH + "img/" + paperName + "/" + page.getPicUrl();
		pageName = page.getPageName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView name = new TextView(getActivity());
		name.setText(pageName);
		name.setTextSize(15);
		name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// 8 dp in pixels, for example 16 px at density 2.0.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		name.setPadding(padding, padding, padding, padding);
		layout.addView(name);
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the picture all the height left under the name.
		layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error)
				.showImageForEmptyUri(R.drawable.image_start_error)
				.showImageOnFail(R.drawable.image_start_error).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imgUrl, image, options);
		return layout;
	}
}
