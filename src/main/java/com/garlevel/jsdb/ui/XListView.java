/*
 * Extends ListView with a pull-to-refresh header row and a load-more footer row, both built in
 * code in the constructor. onTouchEvent resizes the header while the list sits at its top, and a
 * release at or past mHeaderFull calls startRefresh. The footer's click and onScrollStateChanged
 * both go through startLoadMore, which refuses while either load is running. mRefreshing and
 * mLoading stay true until the owner calls stopRefresh or stopLoadMore, so each listener call
 * fires at most once per cycle. The header's current height lives only in mHeader's LayoutParams,
 * read and written through getHeaderHeight and setHeaderHeight.
 */
package com.garlevel.jsdb.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (list position 0) and a load-more footer. Pulling the
 * header down past its full height and releasing calls onRefresh; tapping the footer or scrolling
 * to the end calls onLoadMore. The owner ends either with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called from touch, click and scroll handling; neither method is called again until the
	 * matching stop method clears its running flag.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * May stay null: the flags, texts and header height still change, but nothing is told.
	 */
	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/** Header height at which a release starts a refresh, also the height kept while refreshing. */
	private int mHeaderFull;
	/**
	 * mRefreshEnable gates only pulling; mLoadEnable gates startLoadMore and sets the footer's
	 * visibility.
	 */
	private boolean mRefreshEnable = true, mLoadEnable = true;
	private boolean mRefreshing = false, mLoading = false;
	/**
	 * True once a move in the current gesture resized the header; tells the up or cancel branch to
	 * finish the pull instead of passing the release on to the list.
	 */
	private boolean mPulling = false;
	/**
	 * Raw Y of the last event seen; -1 means no gesture is tracked, so the next event of any kind
	 * seeds it.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rounded to pixels by dp, e.g. 60 * 2.0 + 0.5 = 120.5, giving 120 px at density 2.
		mHeaderFull = dp(60);

		// mHeader is a box whose height grows with the pull; its content sits at the bottom so the
		// hint comes into sight first. The box is wrapped because ListView measures a row of
		// height 0 by its content.
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.BOTTOM);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		headerContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		mHeaderHint = newText(context, "下拉刷新", 15);
		mHeaderTime = newText(context, "", 12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		headerContent.addView(texts);
		// The content keeps this full height whatever height mHeader has, so the hint and progress
		// bar are never squashed.
		mHeader.addView(headerContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mHeaderFull));
		LinearLayout header = new LinearLayout(context);
		// Starts at height 0, so the header row shows nothing until a pull or a refresh sets a
		// height.
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so item clicks are reported for the rows only (position 1 and on).
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint = newText(context, "查看更多", 15);
		mFooterHint.setPadding(dp(10), 0, 0, 0);
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterHint);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dp(50)));
		// A tap goes through the same guard as a scroll to the end, so it cannot start a second
		// load.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);

		// Registered on super so the list reports its own scroll states here; a later call to
		// setOnScrollListener would replace this and end scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	private TextView newText(Context context, String text, int sp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(Color.GRAY);
		return view;
	}

	/**
	 * Converts dp to px rounding to the nearest pixel: 50 dp at density 1.5 is 75 + 0.5 = 75.5,
	 * cast to 75.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Turning this off collapses the header but does not clear mRefreshing; stopRefresh still ends
	 * a running refresh.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/**
	 * Only the footer's content is hidden; the footer row itself stays in the list.
	 */
	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Text shown under the header hint, e.g. how long ago the list was refreshed. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(time == null || "".equals(time) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Has no effect unless a refresh is running, so repeated calls change nothing.
	 */
	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	/**
	 * Has no effect unless a load is running; the footer keeps its height throughout.
	 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	/**
	 * Negative heights clamp to 0: a header at 20 px moved up by 60 px gives 20 + (-30) = -10,
	 * stored as 0.
	 */
	private void setHeaderHeight(int height) {
		mHeader.getLayoutParams().height = Math.max(0, height);
		mHeader.requestLayout();
	}

	/**
	 * Holds the header at full height while the owner reloads, until stopRefresh collapses it.
	 */
	private void startRefresh() {
		mRefreshing = true;
		setHeaderHeight(mHeaderFull);
		mHeaderHint.setText("正在加载");
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	/**
	 * A refresh in progress also blocks loading, so the two never run together.
	 */
	private void startLoadMore() {
		if (!mLoadEnable || mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/**
	 * True when position 0, the header row, is first and its top has not scrolled above the top
	 * padding; with no children the list counts as at its top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when the gesture's DOWN was not seen here, so the first MOVE gives a small
		// dy instead of a jump measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull starts only with a downward move; once the header is open, upward moves land
			// here too and shrink it. Returning true keeps the list from scrolling at the same
			// time.
			if (mRefreshEnable && !mRefreshing && atTop()
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// Half the finger's travel, so the pull feels resisted.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				// With mHeaderFull 120 px, a finger travel of 250 px gives 125 px and the release
				// hint; 200 px gives 100 px and the pull hint.
				mHeaderHint.setText(getHeaderHeight() >= mHeaderFull ? "松开刷新" : "下拉刷新");
				mPulling = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cleared so the next gesture reseeds it.
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// Releasing at or past full height refreshes; anything shorter collapses the
				// header.
				if (getHeaderHeight() >= mHeaderFull) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
				// The list saw no movement, so it is cancelled rather than let it click a row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		// Events outside a pull reach the list unchanged, so normal scrolling and clicks work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that comes to rest with the footer in sight loads the next page.
		if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// With an adapter set, getCount includes the header and footer rows, so the last
			// position is the footer row; startLoadMore may still refuse.
			startLoadMore();
		}
	}

	/**
	 * Required by the interface; nothing here reacts to scroll position.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
