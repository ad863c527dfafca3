/*
 * setViewPager builds one TextView tab per adapter page in a horizontal LinearLayout inside this
 * scroll view and installs a page change listener. During a swipe, onPageScrolled stores the page
 * and fraction and redraws, and onDraw slides the underline between the current tab and the next.
 * When a page is selected, select recolours the tabs, resets the fraction and scrolls the row.
 * setViewPager needs the pager to already have its adapter, and calling it again rebuilds the
 * tabs.
 */
package com.garlevel.jsdb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of tabs, one per page title of the bound ViewPager. Tapping a tab selects its
 * page; the current tab is shown in red with a line under it that follows the pager's scrolling.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** Width the tabs share when they all fit; set by the owner before setViewPager. */
	public int tabStripWidth;

	private static final int SELECTED_COLOR = Color.rgb(0xd3, 0x2f, 0x2f);
	private static final int NORMAL_COLOR = Color.rgb(0x33, 0x33, 0x33);

	private LinearLayout tabs;
	private ViewPager pager;
	/**
	 * current and offset are shared by the listener, select and onDraw. They hold the tab the
	 * underline starts from and how far, 0 to 1, it has moved toward the next tab.
	 */
	private int current = 0;
	private float offset = 0;
	private Paint indicatorPaint = new Paint();

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// fillViewport lets the tab row stretch to at least the strip's width when the tabs are
		// narrower than it.
		setFillViewport(true);
		// ViewGroups skip onDraw by default; this turns it on so the underline gets painted.
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		PagerAdapter adapter = pager.getAdapter();
		tabs.removeAllViews();
		int count = adapter.getCount();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			if (tabStripWidth > 0) {
				// Each tab gets an equal share as its minimum width: with tabStripWidth 720 and 4
				// pages, each tab is at least 180 px. Longer titles still grow past that, and then
				// the row scrolls.
				tab.setMinWidth(tabStripWidth / count);
			}
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// ViewPager keeps only one listener set this way, so any earlier one set through
		// setOnPageChangeListener is replaced.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page of the pair being scrolled, so a swipe from page 2
				// toward page 3 reports 2 with the offset rising from 0 to 1.
				current = position;
				offset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Colours the tabs for the page already showing, since onPageSelected only fires on later
		// changes.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		current = position;
		offset = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		// A position with no tab gives null here; the colour loop has still run, but no scroll
		// happens.
		View tab = tabs.getChildAt(position);
		if (tab != null) {
			// Keeps the selected tab in the middle of the strip where the row can scroll.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabs.getChildAt(current);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabs.getChildAt(current + 1);
		// The edges move linearly toward the next tab. With the current tab at 0 to 100, the next
		// at 100 to 250 and offset 0.4, the underline runs from 40 to 160. With no next tab or
		// offset 0, it stays under the current tab.
		if (next != null && offset > 0) {
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		// 3 dp tall, drawn along the bottom edge of the strip.
		float height = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}
}
