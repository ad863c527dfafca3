/*
 * Checks the subscription tab of the main screen and its settings screen against the test backend.
 * mainScreen can log in through UserServer before opening the main screen from the welcome
 * screen's intent. subscriptionTab must follow it, since it clicks btn4 and waits for the tab's
 * pager. Pages are taken from a pager adapter with page, and their lists are driven by footer
 * clicks, a direct drag on the list and item clicks. One test feeds raw JSON replies to readData
 * to check how booked ids become per-category flags.
 */
package com.garlevel.jsdb.fragment.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.activity.SubscriptionActivity;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.fragment.CollectionFragment;
import com.garlevel.jsdb.fragment.SubscriptionFragment;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.user.activity.LoginActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest extends AppTestBase {
	MainFragment main;

	private void mainScreen(boolean login) throws Exception {
		if (login) {
			// Logs in before the screen opens, so the main screen starts with a user; the call
			// must report login success.
			assertEquals("登录成功", new UserServer().userLogin("13800000000", "abc123", RuntimeEnvironment.getApplication(), ""));
		}
		main = open(MainFragment.class, nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
	}

	private ViewPager subscriptionTab() throws Exception {
		main.findViewById(R.id.btn4).performClick();
		waitFor(() -> main.findViewById(R.id.dingyue_viewpager) != null);
		return (ViewPager) main.findViewById(R.id.dingyue_viewpager);
	}

	@SuppressWarnings("unchecked")
	private static <T> T page(ViewPager vp, int i) {
		// instantiateItem on the pager's adapter gives back the page object at index i, cast to
		// whatever type the caller assigns it to; a wrong type fails at that assignment.
		return (T) vp.getAdapter().instantiateItem(vp, i);
	}

	private static ListView listOf(android.support.v4.app.Fragment f) {
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	/**
	 * Every item's category id must be one of cats; an empty list passes.
	 */
	private static void assertCats(List<NewsPub> list, String... cats) {
		for (NewsPub n : list) {
			assertTrue(Arrays.asList(cats).contains(n.getCategoryId()));
		}
	}

	private static View row(ListView lv, int p) {
		return lv.getAdapter().getView(p, null, lv);
	}

	/**
	 * Calls onTouchEvent directly with three events: DOWN at y 0, then MOVE and UP at y 300
	 * (ACTION_DOWN is 0), a 300-pixel drag downward.
	 */
	private static void pull(View lv) {
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, a, 0, a == 0 ? 0 : 300, 0));
		}
	}

	@Test
	public void subscribedNewsListsByButtonsAndSwipeRefreshMoreAndOpen() throws Exception {
		mainScreen(true);
		ViewPager vp = subscriptionTab();
		MySubscriptionItemFragment supply = page(vp, 0);
		// The first page shows 10 items. The footer loads 6 more for 16, all in categories 11 or
		// 12, and a second tap finds nothing more.
		waitFor(() -> supply.list.size() == 10);
		ListView lv = listOf(supply);
		View footer = ((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0);
		footer.performClick();
		waitFor(() -> supply.list.size() == 16);
		assertCats(supply.list, "11", "12");
		footer.performClick();
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The drag refresh reloads the first page, so the list is back to 10 items.
		pull(lv);
		waitFor(() -> supply.list.size() == 10);
		// Adapter position 1 is the first item, list index 0, because of the leading entry.
		lv.performItemClick(row(lv, 1), 1, 0);
		Intent open = nextStarted(main);
		assertEquals(supply.list.get(0).getId(), open.getIntExtra("newsId", 0));

		// A fake drag of 70% of the width to the left settles on page 1 and turns the unit button
		// red.
		vp.beginFakeDrag();
		vp.fakeDragBy(-vp.getWidth() * 0.7f);
		vp.endFakeDrag();
		assertEquals(1, vp.getCurrentItem());
		assertEquals(R.drawable.subscription_text_bg_red, shadowOf(main.findViewById(R.id.unit).getBackground()).getCreatedFromResId());
		MySubscriptionItemFragment unit = page(vp, 1);
		waitFor(() -> unit.list.size() == 8);
		assertCats(unit.list, "14");
		// Pages 1 and 2 show 8 items each, from categories 14 and 16.
		main.findViewById(R.id.people).performClick();
		assertEquals(2, vp.getCurrentItem());
		MySubscriptionItemFragment people = page(vp, 2);
		waitFor(() -> people.list.size() == 8);
		assertCats(people.list, "16");
	}

	@Test
	public void settingsMarkSubscribedCategoriesAndTapsBookOrCancel() throws Exception {
		mainScreen(true);
		subscriptionTab();
		main.findViewById(R.id.subscription_setting).performClick();
		SubscriptionActivity manage = open(SubscriptionActivity.class, nextStarted(main));
		SubscriptionItemFragment supply = page((ViewPager) manage.findViewById(R.id.subscription_pager), 0);
		waitFor(() -> supply.list.size() == 3);
		// dYueList holds one booked flag per listed category, in list order.
		assertEquals(Arrays.asList(true, true, false), supply.dYueList);
		ListView lv = listOf(supply);
		// Child 1 of the row is the booking label; tapping an unbooked row books it and the label
		// changes.
		TextView mark = (TextView) ((ViewGroup) row(lv, 3)).getChildAt(1);
		assertEquals("订阅", mark.getText().toString());
		lv.performItemClick(row(lv, 3), 3, 0);
		waitFor(() -> "订阅“招工用工”成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已订阅", ((TextView) ((ViewGroup) row(lv, 3)).getChildAt(1)).getText().toString());
		// Tapping a booked row cancels the booking; the flags become false, true, true and the
		// server's booked ids end as 12, 13, 14 and 16.
		lv.performItemClick(row(lv, 1), 1, 0);
		waitFor(() -> "已取消订阅“农资供应”".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(false, true, true), supply.dYueList);
		assertTrue(Tools.executeHttpGet(backend.baseUrl() + "category/listBook?type=2&memberid=1").endsWith("\"bookId\":[12,13,14,16]}"));
	}

	@Test
	public void aRecreatedSettingsScreenListsEachPagesOwnType() throws Exception {
		mainScreen(true);
		subscriptionTab();
		main.findViewById(R.id.subscription_setting).performClick();
		// Recreating the settings screen before reading page 0 must still give that page its own
		// three flags.
		SubscriptionActivity manage = Robolectric.buildActivity(SubscriptionActivity.class, nextStarted(main)).setup().recreate().get();
		SubscriptionItemFragment supply = page((ViewPager) manage.findViewById(R.id.subscription_pager), 0);
		waitFor(() -> supply.list.size() > 0);
		assertEquals(Arrays.asList(true, true, false), supply.dYueList);
	}

	@Test
	public void bookIdsFlagTheirCategoriesAndBothListsGrowTogether() {
		SubscriptionItemFragment f = new SubscriptionItemFragment();
		// Worked through: the first reply adds ids 5 and 7 with flags false and true (7 is in
		// bookId, and 9 matches nothing). The ret 0 reply adds nothing, and the third adds id 3
		// with flag false because bookId is absent, so both lists end with three entries.
		f.readData("{\"ret\":1,\"data\":[{\"id\":5},{\"id\":7}],\"bookId\":[7,9]}");
		f.readData("{\"ret\":0,\"data\":[{\"id\":8}],\"bookId\":[8]}");
		f.readData("{\"ret\":1,\"data\":[{\"id\":3}]}");
		assertEquals(Arrays.asList(false, true, false), f.dYueList);
		assertEquals(3, f.list.get(2).getId());
	}

	@Test
	public void subscriptionTabWaitsForLoginAndKeepsTheShownTab() throws Exception {
		mainScreen(false);
		// Without a login, btn4 after btn3 shows a login toast, starts LoginActivity and adds no
		// subscription pager. After logging in, the same button shows the subscription tab and
		// hides collection.
		main.findViewById(R.id.btn3).performClick();
		main.findViewById(R.id.btn4).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertNull(main.findViewById(R.id.dingyue_viewpager));
		new UserServer().userLogin("13800000000", "abc123", main, "");
		subscriptionTab();
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof CollectionFragment || f instanceof SubscriptionFragment) {
				assertEquals(f instanceof SubscriptionFragment, f.isVisible());
			}
		}
	}
}
