/*
 * Hosts a ViewPager with one NewsItemFragment per Category in PublicValue.CATEGORYS, and a
 * PagerSlidingTabStrip that shows the category names as tabs. rootView is cached in the fragment,
 * so the pager, tab strip and adapter are built only on the first onCreateView. Later calls detach
 * the cached view from its old parent and return it. The left_side bar broadcasts
 * "jsdb_action_main" with action_id 1.
 */
package com.garlevel.jsdb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.Category;
import com.garlevel.jsdb.fragment.item.NewsItemFragment;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.PagerSlidingTabStrip;

import java.util.List;

public class NewsFragment extends Fragment implements View.OnClickListener  {
	Context context; 
	ViewPager pager;
	PagerSlidingTabStrip category;
	FragmentViewPageAdapter adapter;
	
	LinearLayout left_side;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// reuse the cached view, detaching it from its previous parent
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		} else {
		
		rootView = inflater.inflate( R.layout.fragment_news, null);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		category = (PagerSlidingTabStrip) rootView.findViewById(R.id.category);
		left_side = (LinearLayout) rootView.findViewById(R.id.left_side);
		left_side.setOnClickListener(this);
		Tools.getScreenWidth(getActivity());
		// The tab strip is sized from PublicValue.WIDTH, read right after Tools.getScreenWidth
		// runs.
		category.tabStripWidth = PublicValue.WIDTH;

		// Pages are held by the child fragment manager, so they belong to this fragment rather
		// than the activity.
		adapter = new FragmentViewPageAdapter(getChildFragmentManager(), PublicValue.CATEGORYS);
		pager.setAdapter(adapter);
		category.setViewPager(pager);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class FragmentViewPageAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Number of getItemPosition answers still owed POSITION_NONE after the last
		 * notifyDataSetChanged.
		 */
		int count = 0;
		private List<Category> categorys;
		public FragmentViewPageAdapter(FragmentManager fm, List<Category> categorys) {
			super(fm);
			this.categorys = categorys;
		}

		@Override
		public Fragment getItem(int position) {
			Category cate = categorys.get(position);
			NewsItemFragment item = new NewsItemFragment();
			// Each page gets the category id, a fixed 0, its own pager position and the category
			// name.
			item.setCategory(cate.getId(), 0, position,cate.getCname());
			return item;
		}

		@Override
		public int getCount() {
			return categorys.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return categorys.get(position).getCname();
		}
		
		// after notifyDataSetChanged, report every page as changed so it gets recreated
		@Override
		public int getItemPosition(Object object) {
			if (count > 0) {
				count --;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
		@Override
		public void notifyDataSetChanged() {
			// For example, with 5 categories the count becomes 5, the next 5 getItemPosition calls
			// return POSITION_NONE, and later calls fall back to the default.
			this.count = getCount();
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		if(view == left_side) {
			Intent intent = new Intent("jsdb_action_main");
			intent.putExtra("action_id", 1);
			MyApplication.getInstance().sendBroadcast(intent);
		}
		
	}

}
