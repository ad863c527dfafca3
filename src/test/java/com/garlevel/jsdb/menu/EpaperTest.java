/*
 * Checks the e-paper tab reached through btn2. openPaperTab opens the main screen, switches to the
 * PhoneReportFragment tab, waits for its child PaperFragmentItem and for a vertical pager of four
 * pages, and keeps paper, pager and web in fields for the tests. The directory view is a WebView
 * fed by a javascript:initHtml(...) URL whose JSON the test parses. Tapping an article is
 * simulated by calling the article method of the jsObj interface through reflection. Dates are
 * compared through day, so the checks follow the current date.
 */
package com.garlevel.jsdb.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlevel.android.view.verticalviewpager.VerticalViewPager;
import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.activity.EpaperArticleDetailActivity;
import com.garlevel.jsdb.fragment.PhoneReportFragment;
import com.garlevel.jsdb.fragment.item.PaperFragmentItem;
import com.garlevel.jsdb.tools.PublicValue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpaperTest extends AppTestBase {
	MainFragment main;
	PaperFragmentItem paper;
	VerticalViewPager pager;
	WebView web;

	private void openPaperTab() throws Exception {
		main = open(MainFragment.class, nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		main.findViewById(R.id.btn2).performClick();
		ShadowLooper.idleMainLooper();
		// The tab sits in frame_fragment and the paper view in its child manager's paper_fragment;
		// the assignment inside the condition stores the fragment once it exists.
		PhoneReportFragment tab = (PhoneReportFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_fragment);
		waitFor(() -> (paper = (PaperFragmentItem) tab.getChildFragmentManager().findFragmentById(R.id.paper_fragment)) != null);
		pager = (VerticalViewPager) paper.getView().findViewById(R.id.pager);
		web = (WebView) paper.getView().findViewById(R.id.paper_list_webview);
		waitFor(() -> pager.getAdapter().getCount() == 4);
	}

	private static String day(int back) {
		// Steps back from now in whole days of 86400000 ms and formats the result in the default
		// time zone; for example, day(2) is the date two days before today.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - back * 86400000L));
	}

	private void article(String aid, String title) throws Exception {
		// Calls the same method that the page's script reaches through the jsObj interface;
		// setAccessible lets reflection call it even when its class is not public.
		Object js = shadowOf(web).getJavascriptInterface("jsObj");
		Method m = js.getClass().getMethod("article", String.class, String.class);
		m.setAccessible(true);
		m.invoke(js, aid, title);
	}

	@Test
	public void paperTabShowsPagesDirectoryArticlesAndHistory() throws Exception {
		openPaperTab();
		// The first page's first child: child 0 is its label and child 1 its image, which must end
		// up as a bitmap.
		ViewGroup first = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
		assertEquals("第1版 要闻", ((TextView) first.getChildAt(0)).getText().toString());
		waitFor(() -> ((ImageView) first.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		paper.getView().findViewById(R.id.dircatory).performClick();
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is javascript:initHtml( followed by JSON and a closing parenthesis. Stripping
		// both leaves today's issue, and the first article of its second page is tapped.
		JSONObject json = new JSONObject(url.substring("javascript:initHtml(".length(), url.length() - 1));
		assertEquals(day(0), json.getString("date"));
		JSONObject art = json.getJSONArray("pages").getJSONObject(1).getJSONArray("articles").getJSONObject(0);
		article(art.getString("id"), art.getString("title"));
		Intent intent = nextStarted(main);
		assertEquals(art.getInt("id"), intent.getIntExtra("aid", 0));
		EpaperArticleDetailActivity detail = open(EpaperArticleDetailActivity.class, intent);
		TextView title = (TextView) detail.findViewById(R.id.article_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals(art.getString("title"), title.getText().toString());
		// The article body opens with a dateline of today.
		assertTrue(((TextView) detail.findViewById(R.id.article_content)).getText().toString().startsWith("本报讯 " + day(0)));
		paper.getView().findViewById(R.id.page).performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, web.getVisibility());

		paper.getView().findViewById(R.id.history).performClick();
		PopupWindow pop = shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The history popup lists 3 dates, and entry 2 is two days back. Picking it closes the
		// popup, installs a new pager adapter and reloads the directory for that date.
		GridView grid = (GridView) pop.getContentView().findViewById(R.id.dateGridView);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		View item = grid.getAdapter().getView(2, null, grid);
		assertEquals(day(2), ((TextView) item.findViewById(R.id.dateTxt)).getText().toString());
		PagerAdapter before = pager.getAdapter();
		grid.performItemClick(item, 2, 0);
		assertFalse(pop.isShowing());
		waitFor(() -> pager.getAdapter() != before);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"date\":\"" + day(2) + "\""));
	}

	@Test
	public void todaysIssueIsKeptAndShownWhenTheServerCannotBeReached() throws Exception {
		openPaperTab();
		// Port 1 on localhost can't be reached, so the second openPaperTab, which waits for four
		// pages, passes only with the issue kept by the first.
		PublicValue.BASEURL = "http://127.0.0.1:1/";
		openPaperTab();
	}

	@Test
	public void dateWithoutPaperToastsAndKeepsTheIssueAndEmptyAidOpensNothing() throws Exception {
		openPaperTab();
		PagerAdapter shown = pager.getAdapter();
		// A date with no issue toasts not_paper and keeps the same adapter; an empty aid starts no
		// screen.
		paper.selected("2000-01-01");
		waitFor(() -> main.getString(R.string.not_paper).equals(ShadowToast.getTextOfLatestToast()));
		assertSame(shown, pager.getAdapter());
		article("", "无");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
