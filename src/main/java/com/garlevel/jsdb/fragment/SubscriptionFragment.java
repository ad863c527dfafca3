/*
 * Shows three MySubscriptionItemFragment pages in a ViewPager, each given the category from type
 * at its position. Three buttons select pages, and swipes are tracked by onPageSelected, so both
 * paths paint the selected button red and the others white. The setting text opens
 * SubscriptionActivity, and left_side broadcasts "jsdb_action_main" with action_id 5.
 */
package com.garlevel.jsdb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.activity.SubscriptionActivity;
import com.garlevel.jsdb.fragment.item.MySubscriptionItemFragment;

@SuppressLint("ResourceAsColor")
public class SubscriptionFragment extends Fragment implements View.OnClickListener {

	LinearLayout left_side;
	TextView setting;
	Button gongxu, unit, people;
	ViewPager viewPager;
	/**
	 * Index is the page position: getItem gives page 1 category 3. getCount follows its length,
	 * but the button highlighting covers only three pages.
	 */
	int[] type = { 2, 3, 4 };
	ViewPagerFragmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscription, null);
		left_side = (LinearLayout) view.findViewById(R.id.left_side);
		setting = (TextView) view.findViewById(R.id.subscription_setting);
		gongxu = (Button) view.findViewById(R.id.gongxu);
		unit = (Button) view.findViewById(R.id.unit);
		people = (Button) view.findViewById(R.id.people);
		viewPager = (ViewPager) view.findViewById(R.id.dingyue_viewpager);
		// Pages are managed by this fragment's child manager.
		adapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		left_side.setOnClickListener(this);
		setting.setOnClickListener(this);
		gongxu.setOnClickListener(this);
		unit.setOnClickListener(this);
		people.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position 0 highlights gongxu and 1 highlights unit; every position of 2 or more
				// falls to the else branch and highlights people.
				if(position == 0) {
					gongxu.setBackgroundResource(R.drawable.subscription_text_bg_red);
					unit.setBackgroundResource(R.drawable.subscription_text_bg_white);
					people.setBackgroundResource(R.drawable.subscription_text_bg_white);
				}
				else if(position == 1) {
					gongxu.setBackgroundResource(R.drawable.subscription_text_bg_white);
					unit.setBackgroundResource(R.drawable.subscription_text_bg_red);
					people.setBackgroundResource(R.drawable.subscription_text_bg_white);
				}
				else {
					gongxu.setBackgroundResource(R.drawable.subscription_text_bg_white);
					unit.setBackgroundResource(R.drawable.subscription_text_bg_white);
					people.setBackgroundResource(R.drawable.subscription_text_bg_red);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		return view;
	}

	@Override
	public void onClick(View view) {
		if(view == left_side) {
			Intent intent = new Intent("jsdb_action_main");
			intent.putExtra("action_id", 5);
			MyApplication.getInstance().sendBroadcast(intent);
		}
		// These are separate ifs rather than an else chain, but a view matches at most one of
		// them, so only one branch runs.
		if (view == setting) {
			Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
			startActivity(intent);
		}
		if(view == gongxu) {
			// Setting the backgrounds here as well covers a tap on the page already shown, where
			// ViewPager does not call onPageSelected.
			viewPager.setCurrentItem(0);
			gongxu.setBackgroundResource(R.drawable.subscription_text_bg_red);
			unit.setBackgroundResource(R.drawable.subscription_text_bg_white);
			people.setBackgroundResource(R.drawable.subscription_text_bg_white);
		}
		if(view == unit) {
			viewPager.setCurrentItem(1);
			gongxu.setBackgroundResource(R.drawable.subscription_text_bg_white);
			unit.setBackgroundResource(R.drawable.subscription_text_bg_red);
			people.setBackgroundResource(R.drawable.subscription_text_bg_white);
		}
		if(view == people) {
			viewPager.setCurrentItem(2);
			gongxu.setBackgroundResource(R.drawable.subscription_text_bg_white);
			unit.setBackgroundResource(R.drawable.subscription_text_bg_white);
			people.setBackgroundResource(R.drawable.subscription_text_bg_red);
		}
		
	}

	class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

		public ViewPagerFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built each time the state adapter needs the page; the category is
			// set before it is returned.
			MySubscriptionItemFragment fragment = new MySubscriptionItemFragment();
			fragment.setCatogory(type[position]);
			return fragment;
		}

		@Override
		public int getCount() {
			return type.length;
		}
	}
}
