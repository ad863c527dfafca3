/*
 * Shows two pages in a ViewPager, switched by the tuiJian and all buttons or by swiping, with the
 * selected button drawn red and the other white. Pages come from the inner adapter, which builds a
 * TechologyItemFragment for each entry of type. The left_side bar broadcasts "jsdb_action_main"
 * with action_id 2.
 */
package com.garlevel.jsdb.fragment;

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

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.fragment.item.TechologyItemFragment;
import com.garlevel.jsdb.fragment.item.TechologyItemFragment1;

import java.util.ArrayList;
import java.util.List;

public class TechnologyFragment extends Fragment implements View.OnClickListener {

	LinearLayout left_side;
	Button tuiJian, all;
	ViewPager viewPager;
	/**
	 * Passed to the adapter: page 0 gets category 0 and page 1 gets category 1, and the array
	 * length sets the page count.
	 */
	int[] type = { 0, 1 };
	ViewPagerFragmentAdapter adapter;
	List<Fragment> listFragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_technology_hall, null);
		left_side = (LinearLayout) view.findViewById(R.id.left_side);
		tuiJian = (Button) view.findViewById(R.id.tuijian);
		all = (Button) view.findViewById(R.id.all);
		viewPager = (ViewPager) view.findViewById(R.id.technology_viewpager);
		listFragments.add(new TechologyItemFragment());
		listFragments.add(new TechologyItemFragment1());
		adapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), type);
		viewPager.setAdapter(adapter);
		left_side.setOnClickListener(this);
		tuiJian.setOnClickListener(this);
		all.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 change the highlight; any other position leaves both
				// buttons as they were.
				if (position == 0) {
					tuiJian.setBackgroundResource(R.drawable.subscription_text_bg_red);
					all.setBackgroundResource(R.drawable.subscription_text_bg_white);
				} else if (position == 1) {

					tuiJian.setBackgroundResource(R.drawable.subscription_text_bg_white);
					all.setBackgroundResource(R.drawable.subscription_text_bg_red);
				}
				viewPager.setCurrentItem(position);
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
	public void onClick(View v) {
		// The else-if chain runs at most one branch per click.
		if (v == left_side) {
			Intent intent = new Intent("jsdb_action_main");
			intent.putExtra("action_id", 2);
			MyApplication.getInstance().sendBroadcast(intent);
		} else if (v == tuiJian) {
			// The highlight is set here too, because tapping the page already shown does not
			// trigger onPageSelected.
			viewPager.setCurrentItem(0);
			tuiJian.setBackgroundResource(R.drawable.subscription_text_bg_red);
			all.setBackgroundResource(R.drawable.subscription_text_bg_white);
		} else if (v == all) {
			viewPager.setCurrentItem(1);
			tuiJian.setBackgroundResource(R.drawable.subscription_text_bg_white);
			all.setBackgroundResource(R.drawable.subscription_text_bg_red);
		}
	}

	class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

		int count = 0;
		int[] type;

		public ViewPagerFragmentAdapter(FragmentManager fm, int[] type) {
			super(fm);
			this.type = type;
		}

		@Override
		public Fragment getItem(int position) {
			// Every page, whatever its position, is a TechologyItemFragment; only the category
			// taken from type differs.
			TechologyItemFragment fragment = new TechologyItemFragment();
			fragment.setCatogory(type[position]);
			return fragment;
		}

		@Override
		public int getCount() {
			return type.length;
		}
	}
}
