/*
 * Stands in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which no package
 * registry serves. Written from the app's calls only: a left menu behind the activity's content;
 * showing it moves the content right by the menu's width. A drag from the left edge of the
 * content (TOUCHMODE_MARGIN) opens it, a drag back or a tap on the moved content closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Imitates the SlidingMenu library with a single left menu inside a plain ViewGroup; unlike the
 * library, it moves the content without animation and ignores the mode and slide-style arguments.
 */
public class SlidingMenu extends ViewGroup {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	/** Holds the menu layout; child 0, so it is drawn behind and searched first by findViewById. */
	private FrameLayout behind;
	/** Holds the activity's own views. */
	private FrameLayout above;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int behindOffset;
	private boolean fadeEnabled;
	private float fadeDegree;
	private boolean showing = false;
	/** How far the content is moved right, from 0 (closed) to the menu's width (open). */
	private int contentOffset = 0;
	private GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { Color.TRANSPARENT, Color.argb(0x66, 0, 0, 0) });

	private float downX, downY;
	private boolean tracking, dragging;
	private int touchSlop;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		above = new FrameLayout(context);
		addView(behind);
		addView(above);
		setWillNotDraw(false);
	}

	/**
	 * The body is empty, so the menu always sits on the left, whereas the library's setMode can
	 * also place it on the right or on both sides.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/** The part of the content that stays in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/** How dark the menu is while it is hidden (1 black), lightening as it opens. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/**
	 * Moves the activity's views (the children of android.R.id.content) into this view and puts
	 * this view in their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// The slideStyle argument is ignored, so the content always slides as with
		// SLIDING_CONTENT, whereas the library's SLIDING_WINDOW slides the whole window decor
		// instead.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeView(child);
			above.addView(child);
		}
		// The content needs a solid background so that the menu does not show through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * This stub jumps straight to the open position, whereas the library's showMenu animates the
	 * slide; showContent likewise jumps closed.
	 */
	public void showMenu() {
		showing = true;
		behind.setVisibility(View.VISIBLE);
		contentOffset = getMenuWidth();
		requestLayout();
		invalidate();
	}

	public void showContent() {
		showing = false;
		behind.setVisibility(View.INVISIBLE);
		contentOffset = 0;
		requestLayout();
		invalidate();
	}

	private int getMenuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - behindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = Math.max(0, width - behindOffset);
		behind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = Math.max(0, width - behindOffset);
		if (showing && !dragging) {
			contentOffset = menuWidth;
		}
		behind.layout(0, 0, menuWidth, height);
		above.layout(contentOffset, 0, contentOffset + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (contentOffset <= 0) {
			return;
		}
		if (fadeEnabled && getMenuWidth() > 0) {
			int alpha = (int) (255 * fadeDegree * (1 - contentOffset / (float) getMenuWidth()));
			canvas.save();
			canvas.clipRect(0, 0, contentOffset, getHeight());
			canvas.drawColor(Color.argb(Math.max(0, alpha), 0, 0, 0));
			canvas.restore();
		}
		shadow.setBounds(contentOffset - shadowWidth, 0, contentOffset, getHeight());
		shadow.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// On the moved content every touch is ours; on the closed content only the left edge.
			if (showing && downX >= contentOffset) {
				tracking = true;
				return true;
			}
			// Any touch mode other than TOUCHMODE_MARGIN stops a drag from opening the menu here,
			// whereas the library's full-screen mode accepts a drag anywhere on the content.
			tracking = !showing && touchModeAbove == TOUCHMODE_MARGIN
					&& downX < 30 * getResources().getDisplayMetrics().density;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return tracking && dx > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
				behind.setVisibility(View.VISIBLE);
			}
			if (dragging) {
				int start = showing ? getMenuWidth() : 0;
				contentOffset = (int) Math.max(0, Math.min(getMenuWidth(), start + dx));
				requestLayout();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (dragging) {
				dragging = false;
				if (contentOffset > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (showing) {
				showContent();
			}
			break;
		}
		return true;
	}
}
