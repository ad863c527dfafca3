/*
 * Turns ViewPager's sideways paging into vertical paging without touching its scroll logic. The
 * constructor's transformer replaces each page's horizontal offset with a vertical one. The touch
 * overrides swap and rescale each event's coordinates, so the base class reads an up-down drag as
 * a left-right one.
 */
package com.garlevel.android.view.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down. The pages keep their horizontal layout but a transformer
 * moves each one into a vertical column, and touch events have their x and y swapped so a
 * vertical swipe drives the horizontal paging.
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position < -1 || position > 1) {
					page.setAlpha(0);
				} else {
					page.setAlpha(1);
					// Cancels the horizontal shift and stacks the page by its height instead.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(page.getHeight() * position);
				}
			}
		});
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Maps y onto the x range and x onto the y range. On a 1080x1920 view, a touch at (0,
		// 1920) becomes (1920/1920*1080, 0/1080*1920) = (1080, 0).
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Children get the event with its own coordinates back.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
