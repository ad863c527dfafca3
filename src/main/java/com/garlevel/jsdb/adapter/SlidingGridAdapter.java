/*
 * Fills a settings grid with five entries, pairing each string resource in label with the drawable
 * at the same index in img. getView builds each cell from that index.
 */
package com.garlevel.jsdb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.jsdb.R;

public class SlidingGridAdapter extends BaseAdapter {

	/**
	 * label and img are parallel arrays. getCount uses label's length, so img must stay at least
	 * as long or getView throws for the extra positions.
	 */
	int[] label = { R.string.font_setting, R.string.mode_setting,
			R.string.version_up, R.string.clear_cache, R.string.about_us };

	int[] img = { R.drawable.font_setting, R.drawable.night_mode,
			R.drawable.version_up, R.drawable.clear_cache,
			R.drawable.about_us };

	Context context;
	LayoutInflater inflater;

	public SlidingGridAdapter(Context context) {

		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return label.length;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so every call inflates a new cell instead of reusing a recycled
		// one.
		View view = inflater.inflate(R.layout.sliding_gridview_item, null);
		ImageView imgeView = (ImageView) view.findViewById(R.id.label_img);
		TextView textView = (TextView) view.findViewById(R.id.label_name);
		imgeView.setBackgroundResource(img[position]);
		textView.setText(label[position]);
		return view;
	}

}
