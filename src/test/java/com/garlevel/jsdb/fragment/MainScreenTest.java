/*
 * Drives the main screen under Robolectric: a welcome screen is built, and the intent it starts
 * opens MainFragment. The helpers below find the visible list of a tab, read row titles, tap the
 * load-more footer, drag the list down and tap rows to capture the intent each one opens. The
 * tests check the news carousel and row kinds, paging and refresh, unreadable and missing replies,
 * and the technology and collection tabs. They also check switching tabs with the bottom buttons,
 * recreation and the double back-press exit. The screen and its controller are kept in fields so
 * that tab, tap and back act on the current instance, which means start must run first.
 */
package com.garlevel.jsdb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.adapter.NewsAdapter;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.bean.NewsExt;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.SubjectDetail4ListView;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.fragment.item.NewsItemFragment;
import com.garlevel.jsdb.fragment.item.TechologyItemFragment;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SqlHleper;
import com.garlevel.jsdb.ui.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {
	/**
	 * The controller of the main screen, kept so tests can drive its lifecycle (recreate, pause,
	 * stop, restart) after start.
	 */
	ActivityController<MainFragment> screen;
	MainFragment main;

	/**
	 * Builds the welcome screen first and opens the main screen with the intent that the welcome
	 * screen started; it sets both fields.
	 */
	MainFragment start() throws Exception {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		main = (screen = Robolectric.buildActivity(MainFragment.class, nextStarted(w)).setup()).get();
		return main;
	}

	/** The list of the page on screen among fm's fragments of the given class, once it has rows. */
	XListView list(FragmentManager fm, Class<?> type, int rows) throws Exception {
		// A one-element array so the lambda can store the list it finds, since a plain local could
		// not be assigned inside the lambda.
		XListView[] lv = new XListView[1];
		waitFor(() -> {
			for (Fragment f : fm.getFragments()) {
				// Only a fragment with the user-visible hint and a created view counts, so of
				// several pages of one class the one on screen is chosen; a later match overwrites
				// an earlier one.
				if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) {
					lv[0] = (XListView) f.getView().findViewById(R.id.listview);
				}
			}
			// The adapter count is two more than rows: one leading entry ahead of the content and
			// the load-more footer at the end. For example, the news page with 11 rows (the
			// carousel plus ten items) reports 13.
			return lv[0] != null && lv[0].getAdapter().getCount() == rows + 2;
		});
		return lv[0];
	}

	XListView news() throws Exception {
		// The news tab's list is the visible NewsItemFragment page in the news fragment's child
		// manager, ready once it holds the carousel plus ten items.
		return list(tab(NewsFragment.class).getChildFragmentManager(), NewsItemFragment.class, 11);
	}

	static View row(XListView lv, int pos) {
		// Builds a fresh view for the adapter position with no view to reuse, so checks see what
		// the adapter binds rather than what is on screen.
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String title(XListView lv, int pos) {
		return title(row(lv, pos));
	}

	static String title(View v) {
		// Rows that contain R.id.ad1 keep their title in ad_title; every other row uses newsTitle.
		TextView t = (TextView) v.findViewById(v.findViewById(R.id.ad1) != null ? R.id.ad_title : R.id.newsTitle);
		return t.getText().toString();
	}

	/**
	 * Clicks the first child of the last adapter entry, the footer, which asks for the next page.
	 */
	static void more(XListView lv) {
		((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0).performClick();
	}

	/** A finger drag down from the top of the list, in steps as a touch screen reports it. */
	static void pull(XListView lv) {
		// One timestamp is used for the whole gesture, so every event shares the same down time.
		long t = SystemClock.uptimeMillis();
		// y runs 10, 60, …, 410, which gives nine events at x 10: a DOWN at 10, seven MOVEs and an
		// UP at 410, a 400-pixel drag downward.
		for (int y = 10; y <= 410; y += 50) {
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y == 410 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
		}
	}

	/**
	 * Clicks the adapter position and returns the intent the main screen started for it, as handed
	 * back by nextStarted.
	 */
	Intent tap(XListView lv, int pos) throws Exception {
		lv.performItemClick(null, pos, 0);
		return nextStarted(main);
	}

	/** The menu button of the detail screen that the news row at pos opens, once the item has loaded. */
	View menu(Class<? extends NewsDetailActivity> type, int pos) throws Exception {
		// Checks that the row opens the expected detail type before opening that screen.
		Intent intent = tap(news(), pos);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		View menu = open(type, intent).findViewById(R.id.menu);
		// The condition handed to waitFor is the menu having a click listener, taken here as the
		// sign that the item has loaded.
		waitFor(menu::hasOnClickListeners);
		return menu;
	}

	Fragment tab(Class<?> type) {
		// Returns the first fragment of the class among the main screen's top-level fragments, or
		// null when that tab was never added.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return f;
		}
		return null;
	}

	boolean back() {
		// Sends only a key-down back event; the result tells whether the main screen has started
		// finishing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return main.isFinishing();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void newsTabShowsCarouselAndRowKindsLoadsMoreAndOpensRowsByType() throws Exception {
		start();
		XListView lv = news();
		// Child 1 of the list view is the carousel, after the leading entry at 0.
		View carousel = lv.getChildAt(1);
		ViewPager pictures = (ViewPager) carousel.findViewById(R.id.image_wall_gallery);
		ViewGroup dots = (ViewGroup) carousel.findViewById(R.id.gallery_point_linear);
		TextView summary = (TextView) carousel.findViewById(R.id.txt_gallerytitle);
		// There are three pictures and three dots; turning to picture 1 must update the caption
		// and move the highlighted dot from 0 to 1.
		assertEquals(3, pictures.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals("要闻：乡村振兴在行动（14）", summary.getText().toString());
		pictures.setCurrentItem(1);
		assertEquals("要闻：丰收时节看乡村（13）", summary.getText().toString());
		assertEquals(R.drawable.feature_point_cur, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.feature_point, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// Positions 2 to 11 are the ten news items; position 4 is a row of the ad3 kind and
		// position 5 carries a tag.
		assertEquals("要闻：乡村振兴在行动（14）", title(lv, 2));
		assertEquals("丰收时节看乡村（13）", title(lv, 3));
		assertNotNull(row(lv, 4).findViewById(R.id.ad3));
		assertEquals("原创", ((TextView) row(lv, 5).findViewById(R.id.newsTag)).getText().toString());
		assertEquals("要闻：乡村振兴在行动（5）", title(lv, 11));

		more(lv);
		// One more page adds four entries, so 13 becomes 17.
		waitFor(() -> lv.getAdapter().getCount() == 17);
		assertEquals("要闻：合作社带富乡亲第2例", title(lv, 14));
		assertEquals("要闻：基层工作简讯第1期", title(lv, 15));

		// Each row kind opens its own screen: the subject row passes its id and face image, and
		// the plain row passes its id, its title and cid 1.
		Intent subject = tap(lv, 2);
		assertEquals(SubjectDetail4ListView.class.getName(), subject.getComponent().getClassName());
		assertEquals(114, subject.getIntExtra("newsId", 0));
		assertEquals("img/news/114/m_face.png", subject.getStringExtra("faceImage"));
		assertEquals(ImgNewsDetailActivity.class.getName(), tap(lv, 3).getComponent().getClassName());
		assertEquals(VoiceNewsDetailActivity.class.getName(), tap(lv, 7).getComponent().getClassName());
		Intent text = tap(lv, 5);
		assertEquals(NewsDetailActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(111, text.getIntExtra("newsId", 0));
		assertEquals("合作社带富乡亲第11例", text.getStringExtra("title"));
		assertEquals(1, text.getIntExtra("cid", 0));

		// the technology column lists the recommended items of cms/list, not news/list
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		// Page 4 of the main pager is also a NewsItemFragment; its list holds 8 rows, and its rows
		// open with PublicValue.CID instead of 1.
		XListView tech = list(tab(NewsFragment.class).getChildFragmentManager(), NewsItemFragment.class, 8);
		assertEquals("科技生活：合作社带富乡亲第11例", title(tech, 3));
		assertEquals(PublicValue.CID, tap(tech, 3).getIntExtra("cid", 0));
	}

	@Test
	public void loadMoreStartsAfterTheLastIdAndRefreshStartsOverWithTheCarouselOnTopOnly() throws Exception {
		start();
		XListView lv = news();
		more(lv);
		waitFor(() -> lv.getAdapter().getCount() == 17);
		// A drag after paging must drop back to the first page: 17 entries become 13 again,
		// starting with the first item.
		pull(lv);
		waitFor(() -> lv.getAdapter().getCount() == 13);
		assertEquals("要闻：乡村振兴在行动（14）", title(lv, 2));
		more(lv);
		waitFor(() -> lv.getAdapter().getCount() == 17);
		// Paging after the refresh continues from the last item shown, so position 12 holds the
		// next one in order.
		assertEquals("丰收时节看乡村（4）", title(lv, 12));
		// Only position 1 holds the carousel; neither paging nor refresh may add another.
		for (int pos = 1; pos < 16; pos++) {
			assertEquals(pos == 1, row(lv, pos).findViewById(R.id.image_wall_gallery) != null);
		}
		// A third page has nothing left, so the toast appears and the count stays at 17.
		more(lv);
		waitFor(() -> "没有更多数据".equals(toast()));
		assertEquals(17, lv.getAdapter().getCount());
	}

	@Test
	public void aListMixingPlainAndPictureRowsScrollsDownAndBackWithEachRowShowingItsOwnTitle() throws Exception {
		start();
		XListView lv = news();
		more(lv);
		waitFor(() -> lv.getAdapter().getCount() == 17);
		// Scrolls down 150 pixels at a time until the last entry before the footer is visible,
		// then scrolls up until position 0 is. The looper is idled after each step so the list
		// lays out its children.
		for (int step : new int[] { 150, -150 }) {
			do {
				lv.scrollListBy(step);
				ShadowLooper.idleMainLooper();
				for (int i = 0; i < lv.getChildCount(); i++) {
					int pos = lv.getFirstVisiblePosition() + i;
					// Only news positions 2 to 15 are compared: each reused child on screen must
					// show the same title that a fresh view for its position would show.
					if (pos >= 2 && pos < 16) {
						assertEquals(title(lv, pos), title(lv.getChildAt(i)));
					}
				}
			} while (step > 0 ? lv.getLastVisiblePosition() < 16 : lv.getFirstVisiblePosition() > 0);
		}
	}

	@Test
	public void anUnreadableReplyIsANetworkErrorAndNoReplyMeansNoMoreData() throws Exception {
		start();
		XListView lv = news();
		// The page/ path gives a reply the list can't read, which must raise the network error
		// toast.
		PublicValue.BASEURL = backend.baseUrl() + "page/";
		more(lv);
		waitFor(() -> "网络请求错误".equals(toast()));
		// The gone/ path gives no reply; a refresh then shows the no-more-data toast and keeps the
		// 13 entries it had.
		PublicValue.BASEURL = backend.baseUrl() + "gone/";
		pull(lv);
		waitFor(() -> "没有更多数据".equals(toast()));
		assertEquals(13, lv.getAdapter().getCount());
	}

	@Test
	public void technologyTabPagesByButtonsAndSwipeRefreshesLoadsMoreAndOpensWithCid29() throws Exception {
		// btn1 opens the technology tab, whose recommended page lists 7 rows.
		start().findViewById(R.id.btn1).performClick();
		ShadowLooper.idleMainLooper();
		FragmentManager fm = tab(TechnologyFragment.class).getChildFragmentManager();
		XListView recommended = list(fm, TechologyItemFragment.class, 7);
		assertEquals("科技生活：合作社带富乡亲第11例", title(recommended, 2));
		View tuijian = main.findViewById(R.id.tuijian), all = main.findViewById(R.id.all);
		// Tapping all shows the all page with 10 rows and swaps the red and white backgrounds of
		// the two buttons.
		all.performClick();
		XListView every = list(fm, TechologyItemFragment.class, 10);
		assertEquals(R.drawable.subscription_text_bg_red, shadowOf(all.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.subscription_text_bg_white, shadowOf(tuijian.getBackground()).getCreatedFromResId());
		assertEquals("科技生活：合作社带富乡亲第14例", title(every, 1));
		more(every);
		waitFor(() -> every.getAdapter().getCount() == 16);
		assertEquals("科技生活：基层工作简讯第1期", title(every, 14));
		pull(every);
		waitFor(() -> every.getAdapter().getCount() == 12);
		// A refresh followed at once by load-more must still end as the first page plus one more
		// page: 16 entries, with the same first and fourteenth titles.
		pull(every);
		more(every); // tapped while the refresh still loads
		waitFor(() -> every.getAdapter().getCount() == 16);
		assertEquals("科技生活：合作社带富乡亲第14例", title(every, 1));
		assertEquals("科技生活：基层工作简讯第1期", title(every, 14));

		((ViewPager) main.findViewById(R.id.technology_viewpager)).setCurrentItem(0);
		// Moving the pager back to page 0 must also move the red background back to the
		// recommended button.
		assertEquals(R.drawable.subscription_text_bg_red, shadowOf(tuijian.getBackground()).getCreatedFromResId());
		// Items on this tab open NewsDetailActivity with PublicValue.CID.
		Intent item = tap(list(fm, TechologyItemFragment.class, 7), 2);
		assertEquals(NewsDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(167, item.getIntExtra("newsId", 0));
		assertEquals(PublicValue.CID, item.getIntExtra("cid", 0));
	}

	@Test
	public void aRadioRowIsAPlainNewsRowAndARecycledRowShowsNoDigestOfTheLastItem() {
		// A type-5 item with no digest follows an item that has one.
		NewsPub radio = new NewsPub();
		radio.setTitle("农技电台");
		radio.setNewsExt(new NewsExt());
		radio.getNewsExt().setType(5);
		NewsPub text = new NewsPub();
		text.setDegist("上一条的摘要");
		XListView lv = new XListView(RuntimeEnvironment.getApplication(), null);
		lv.setAdapter(new NewsAdapter(lv.getContext(), Arrays.asList(text, radio), 1));
		// Position 2, the radio item, is bound into the view first built for position 1, so any
		// field the adapter leaves unset would still show the text item's digest.
		View row = lv.getAdapter().getView(2, row(lv, 1), lv);
		assertEquals("农技电台", title(row));
		assertEquals("", ((TextView) row.findViewById(R.id.newsDigest)).getText().toString());
	}

	@Test
	public void detailMenuStoresTheItemAndTheCollectionTabListsAndOpensItByType() throws Exception {
		start();
		// Collects the voice row 7 and then the text row 5; a second click on row 5 must report
		// that it is already stored.
		menu(VoiceNewsDetailActivity.class, 7).performClick();
		assertEquals("收藏成功", toast());
		View menu = menu(NewsDetailActivity.class, 5);
		menu.performClick();
		assertEquals("收藏成功", toast());
		menu.performClick();
		assertEquals("已经收藏", toast());

		main.findViewById(R.id.btn3).performClick();
		// The collection list holds those 2 items, latest first: row 1 is the text item and row 2
		// the voice item, each opening its own detail type.
		XListView lv = list(main.getSupportFragmentManager(), CollectionFragment.class, 2);
		assertEquals("要闻：合作社带富乡亲第11例", title(lv, 1));
		Intent text = tap(lv, 1);
		assertEquals(NewsDetailActivity.class.getName(), text.getComponent().getClassName());
		assertEquals(111, text.getIntExtra("newsId", 0));
		Intent voice = tap(lv, 2);
		assertEquals(VoiceNewsDetailActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals(109, voice.getIntExtra("newsId", 0));
	}

	@Test
	public void collectionKeepsAnItemOncePagesByTwentyAndRefreshesFromPageOne() throws Exception {
		start();
		// Twenty items with ids 1 to 20 are stored directly, then the news item from row 5 is
		// collected twice through the menu, so 21 distinct items are stored.
		for (int id = 1; id <= 20; id++) {
			NewsPub n = new NewsPub();
			n.setId(id);
			n.setTitle("收藏" + id);
			new SqlHleper().addCollect(n, main);
		}
		menu(NewsDetailActivity.class, 5).performClick();
		menu(NewsDetailActivity.class, 5).performClick();
		main.findViewById(R.id.btn3).performClick();
		// The first page is 20 items, which is 22 entries, with the most recently collected item
		// at the top.
		XListView lv = list(main.getSupportFragmentManager(), CollectionFragment.class, 20);
		assertEquals("要闻：合作社带富乡亲第11例", title(lv, 1));
		tap(lv, 2);
		// Coming back from the detail through the lifecycle must leave the page as it was.
		screen.pause().stop().restart().resume(); // back from the detail
		assertEquals(22, lv.getAdapter().getCount());
		// Load-more brings the one remaining item, the first one stored, at position 21.
		more(lv);
		assertEquals(23, lv.getAdapter().getCount());
		assertEquals("收藏1", title(lv, 21));
		// A refresh starts again from page one: back to 20 items, 22 entries.
		pull(lv);
		assertEquals(22, lv.getAdapter().getCount());
	}

	@Test
	public void bottomButtonsSwitchTabsLeftButtonsReturnToNewsAndBackTwiceExits() throws Exception {
		start();
		PublicValue.USER = new Member(); // the subscription tab opens only for a logged-in user
		Fragment news = tab(NewsFragment.class);
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		Class<?>[] tabs = { TechnologyFragment.class, PhoneReportFragment.class, CollectionFragment.class, SubscriptionFragment.class };
		// For each bottom button, its tab must show in place of news and the bottom bar must hide
		// only for btn2. The tab's left_side button must then bring news back with the bar shown.
		for (int b = 0; b < 4; b++) {
			main.findViewById(buttons[b]).performClick();
			Class<?> type = tabs[b];
			waitFor(() -> tab(type) != null && tab(type).isVisible() && !news.isVisible());
			Fragment tab = tab(type);
			assertEquals(b == 1 ? View.GONE : View.VISIBLE, main.findViewById(R.id.bottom_layout).getVisibility());
			tab.getView().findViewById(R.id.left_side).performClick();
			waitFor(() -> news.isVisible() && !tab.isVisible());
			assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_layout).getVisibility());
		}
		// The first back press only warns with a toast; the second one exits.
		assertFalse(back());
		assertEquals("再按一次退出程序", toast());
		assertTrue(back());
	}

	@Test
	public void aTabChosenBeforeTheMenuBroadcastArrivesIsHiddenByTheNextTab() throws Exception {
		start();
		// left_side on the news tab is clicked first and btn1 before the looper runs; once both
		// are processed, choosing btn3 must hide the technology tab and show collection.
		tab(NewsFragment.class).getView().findViewById(R.id.left_side).performClick();
		main.findViewById(R.id.btn1).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.btn3).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(tab(TechnologyFragment.class).isVisible());
		assertTrue(tab(CollectionFragment.class).isVisible());
	}

	@Test
	public void aRecreatedMainScreenShowsTheNewsTabAlone() throws Exception {
		start();
		// Leaves the main screen on the btn2 tab before recreating it; afterwards every non-null
		// fragment must be the news tab.
		main.findViewById(R.id.btn2).performClick();
		ShadowLooper.idleMainLooper();
		main = screen.recreate().get();
		// news() returns only once the recreated news tab shows its first page.
		news();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertTrue(f == null || f == tab(NewsFragment.class));
		}
	}

	@Test
	public void aBackPressAfterTwoSecondsOnlyWarnsAgain() throws Exception {
		start();
		assertFalse(back());
		// Once backKeyHaveClickOnce has been cleared, another back press warns again instead of
		// exiting, so two toasts are shown in total.
		waitFor(() -> !main.backKeyHaveClickOnce);
		assertFalse(back());
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
