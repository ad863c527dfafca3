/*
 * Activity base that can close itself on a rightward fling. Subclasses opt in with
 * setNeedBackGesture(true), which creates the detector once. After that, dispatchTouchEvent shows
 * every touch to the detector before any view sees it, and consumes the events it handles.
 */
package com.garlevel.jsdb.base;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garlevel.jsdb.tools.Tools;

/**
 * 可开启右滑返回的 Activity
 */
public class BaseActivity extends Activity {

	private boolean needBackGesture = false;
	private GestureDetector gestureDetector;

	/**
	 * 开启后，向右快速滑动关闭当前页面
	 */
	public void setNeedBackGesture(boolean needBackGesture) {
		this.needBackGesture = needBackGesture;
		if (needBackGesture && gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new BackGestureListener());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (needBackGesture && gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private class BackGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// 向右且以水平方向为主
			if (dx > Tools.dip2px(BaseActivity.this, 100) && Math.abs(dx) > Math.abs(dy) * 2) {
				finish();
				return true;
			}
			return false;
		}
	}
}
