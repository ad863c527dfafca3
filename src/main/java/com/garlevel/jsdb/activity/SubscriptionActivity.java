/*
 * Three-tab subscription screen. A ViewPager holds one SubscriptionItemFragment per category type,
 * and three buttons both show and drive the current page. A button tap moves the pager, a page
 * change repaints the buttons through select, and select(0) paints the first state because the
 * listener is registered only after the adapter.
 */
package com.garlevel.jsdb.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.fragment.item.SubscriptionItemFragment;

/**
 * 订阅管理：与 SubscriptionFragment 相同的三类（2、3、4），每类一页分类列表，点击订阅或取消
 */
public class SubscriptionActivity extends FragmentActivity implements View.OnClickListener {
	Button backBtn;
	/**
	 * buttons[i] is the tab for page i and for type[i]; select and onClick index both by position,
	 * so the two arrays must stay the same length.
	 */
	Button[] buttons = new Button[3];
	ViewPager viewPager;
	int[] type = { 2, 3, 4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscription_manage);
		backBtn = (Button) findViewById(R.id.back);
		buttons[0] = (Button) findViewById(R.id.subscription_type1);
		buttons[1] = (Button) findViewById(R.id.subscription_type2);
		buttons[2] = (Button) findViewById(R.id.subscription_type3);
		viewPager = (ViewPager) findViewById(R.id.subscription_pager);
		viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
		backBtn.setOnClickListener(this);
		for (Button button : buttons) {
			button.setOnClickListener(this);
		}
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(0);
	}

	/**
	 * 当前页的按钮显示红底
	 */
	private void select(int position) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(i == position ? R.drawable.subscription_text_bg_red : R.drawable.subscription_text_bg_white);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backBtn) {
			finish();
		}
		for (int i = 0; i < buttons.length; i++) {
			if (v == buttons[i]) {
				viewPager.setCurrentItem(i);
			}
		}
	}

	class Adapter extends FragmentStatePagerAdapter {
		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The state adapter asks for a fresh fragment whenever it needs one, and each gets its
			// category from type, so page 1 lists type 3.
			SubscriptionItemFragment fragment = new SubscriptionItemFragment();
			fragment.setCatogory(type[position]);
			return fragment;
		}

		@Override
		public int getCount() {
			return type.length;
		}
	}
}
