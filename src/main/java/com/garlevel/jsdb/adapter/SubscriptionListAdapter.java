/*
 * List adapter that draws subscription rows without a layout file. The first time a view slot is
 * used, getView builds a horizontal row and keeps its two TextViews in a Holder set as the row's
 * tag. Every later call only rebinds the name and the mark.
 */
package com.garlevel.jsdb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.Category;

import java.util.List;

/**
 * One row per category: its name, and on the right 已订阅 (white) when subscribed or 订阅 (red)
 * when not. subscribed.get(i) is the flag of categorys.get(i); the owner changes both lists and
 * calls notifyDataSetChanged.
 */
public class SubscriptionListAdapter extends BaseAdapter {
	private Context context;
	private List<Category> categorys;
	private List<Boolean> subscribed;

	public SubscriptionListAdapter(Context context, List<Category> categorys, List<Boolean> subscribed) {
		this.context = context;
		this.categorys = categorys;
		this.subscribed = subscribed;
	}

	@Override
	public int getCount() {
		// The row count follows categorys alone, so subscribed must hold a flag for every category
		// index.
		return categorys == null ? 0 : categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Sizes are in dp scaled by density: at 3.0 the minimum height of 56 becomes 168 px and
		// the side padding of 15 becomes 45 px.
		if (convertView == null) {
			float density = context.getResources().getDisplayMetrics().density;
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setMinimumHeight((int) (56 * density));
			row.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
			holder = new Holder();
			holder.name = new TextView(context);
			holder.name.setTextSize(17);
			holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			// Width 0 with weight 1 lets the name take all the space the mark leaves, which pushes
			// the mark to the right edge.
			row.addView(holder.name, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.mark = new TextView(context);
			holder.mark.setTextSize(14);
			holder.mark.setGravity(Gravity.CENTER);
			holder.mark.setMinWidth((int) (70 * density));
			holder.mark.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
			row.addView(holder.mark);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(categorys.get(position).getCname());
		// Both branches set text, colour and background, because a recycled row still carries the
		// look of the row it showed before.
		if (subscribed.get(position)) {
			holder.mark.setText("已订阅");
			holder.mark.setTextColor(Color.rgb(0x88, 0x88, 0x88));
			holder.mark.setBackgroundResource(R.drawable.subscription_text_bg_white);
		} else {
			holder.mark.setText("订阅");
			holder.mark.setTextColor(Color.WHITE);
			holder.mark.setBackgroundResource(R.drawable.subscription_text_bg_red);
		}
		return convertView;
	}

	private class Holder {
		TextView name, mark;
	}
}
