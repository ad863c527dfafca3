/*
 * Drives each kind of detail screen the 要闻 tab opens, reached through DetailTestBase.row, and
 * checks what the screen hands its WebView, pager or list, plus its ad, share, reply, collect and
 * page-call handling. Reply tests log in through the LoginActivity the first reply click asks for,
 * then click reply again to open the box. js calls the methods of the object the screen registered
 * as "jsObj" by reflection, as the page's script would.
 */
package com.garlevel.jsdb.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.activity.ShowImageActivity;
import com.garlevel.jsdb.other.BrowserActivity;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.SqlHleper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest extends DetailTestBase {

	@Test
	public void textNewsRowShowsDetailWithSavedFontSizeAdAndShare() throws Exception {
		// Font size 0 is saved first; the page call ends with ", 0)", that size handed to initHtml
		// after the data.
		SharedPreferencesTools.setValue(RuntimeEnvironment.getApplication(), Collections.singletonMap("size", "0"), "FONT_SIZE");
		// Positions count down from 114 at position 2, so position 5 gives 116 - 5 = 111.
		NewsDetailActivity d = open(NewsDetailActivity.class, row(5)); // id 111
		String page = page(d);
		assertTrue(page, page.startsWith("javascript:initHtml({\"ret\":1,\"data\":{\"id\":111,\"title\":\"要闻：合作社带富乡亲第11例\""));
		assertTrue(page.endsWith("}, 0)"));
		ImageView ad = d.findViewById(R.id.news_ad);
		// the listener crops the 160x120 picture to the banner's 50 px band in its middle
		waitFor(() -> ad.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ad.getDrawable()).getBitmap().getHeight() == 50);
		ad.performClick();
		// The ad click starts the browser at once, so no wait is needed.
		Intent browser = shadowOf(d).getNextStartedActivity();
		assertOpens(BrowserActivity.class, browser);
		assertEquals(backend.baseUrl() + "page/1", browser.getStringExtra("url"));
		Intent send = share(d);
		// The share text is the title, a space and the lookHtmlFromTemplet URL with the news id.
		assertEquals("要闻：合作社带富乡亲第11例 " + backend.baseUrl() + "lookHtmlFromTemplet.do?newsid=111", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void replyBarLogsInPostsCommentAndTheCountRises() throws Exception {
		// The same intent is reused to open the screen again and see the stored comment.
		Intent row = row(6); // id 110
		NewsDetailActivity d = open(NewsDetailActivity.class, row);
		page(d);
		d.findViewById(R.id.reply).performClick();
		login(d);
		d.findViewById(R.id.reply).performClick();
		assertEquals("评论成功", reply("说得在理"));
		NewsDetailActivity again = open(NewsDetailActivity.class, row);
		assertTrue(page(again).contains("\"txt\":\"说得在理\""));
		// One comment on news 110 shows as a count of 1.
		assertEquals("1", text(again, R.id.commentCountNumber));
		js(again, "comment", "2"); // the 回复 link of that comment, the stand-in's second
		assertEquals("评论成功", reply("同意"));
		String replied = page(open(NewsDetailActivity.class, row));
		// The reply is stored with replyid 2, the comment id passed to js.
		assertTrue(replied, replied.contains("\"txt\":\"同意\",") && replied.contains(",\"replyid\":2}"));
	}

	@Test
	public void pictureNewsRowShowsPagerCommentsCollectsAndShares() throws Exception {
		Intent row = row(3); // id 113
		assertOpens(ImgNewsDetailActivity.class, row);
		ImgNewsDetailActivity d = open(ImgNewsDetailActivity.class, row);
		ViewPager pager = d.findViewById(R.id.pager);
		waitFor(() -> pager.getChildCount() > 0);
		// Four pictures, and each page title ends with its position out of the total, e.g. 1/4.
		assertEquals(4, pager.getAdapter().getCount());
		ArrayList<View> found = new ArrayList<View>();
		pager.findViewsWithText(found, "要闻：丰收时节看乡村（13）  1/4", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		d.findViewById(R.id.reply).performClick();
		login(d);
		d.findViewById(R.id.reply).performClick();
		assertEquals("评论成功", reply("图片真清楚"));
		// The first tap collects, the second only reports it already collected; the first stored
		// news is 113.
		d.findViewById(R.id.menu).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(113, new SqlHleper().getNewsList(d, 1, 10).get(0).getId());
		d.findViewById(R.id.menu).performClick();
		assertEquals("已经收藏", ShadowToast.getTextOfLatestToast());
		assertEquals("要闻：丰收时节看乡村（13）", share(d).getStringExtra(Intent.EXTRA_SUBJECT));
		ImgNewsDetailActivity again = open(ImgNewsDetailActivity.class, row);
		// The reopened screen loads its count in the background, hence the wait.
		waitFor(() -> "1".equals(text(again, R.id.commentCountNumber)));
	}

	@Test
	public void subjectRowShowsSummaryPictureAndItsNewsEachOpening() throws Exception {
		Intent row = row(2); // id 114, subject of ids 110-113
		assertOpens(SubjectDetail4ListView.class, row);
		SubjectDetail4ListView s = open(SubjectDetail4ListView.class, row);
		assertEquals("乡村振兴在行动（14）", text(s, R.id.subject_title));
		assertEquals("要闻栏目第14条消息的内容提要。", text(s, R.id.subject_summary));
		ImageView picture = s.findViewById(R.id.subject_img);
		ListView list = s.findViewById(R.id.subject_listview);
		// Positions 1 and 4 give ids 113 and 110, so the news run in descending id from position
		// 1.
		waitFor(() -> list.getCount() == 6 && picture.getDrawable() instanceof BitmapDrawable);
		list.performItemClick(null, 1, 0);
		Intent first = shadowOf(s).getNextStartedActivity();
		assertOpens(ImgNewsDetailActivity.class, first);
		assertEquals(113, first.getIntExtra("newsId", 0));
		list.performItemClick(null, 4, 0);
		Intent last = shadowOf(s).getNextStartedActivity();
		assertOpens(NewsDetailActivity.class, last);
		assertEquals(110, last.getIntExtra("newsId", 0));
	}

	@Test
	public void voiceRowOpensVoiceDetailWithItsAudio() throws Exception {
		Intent row = row(7); // id 109, type 6
		assertOpens(VoiceNewsDetailActivity.class, row);
		String page = page(open(VoiceNewsDetailActivity.class, row));
		// The voice page's data carries the audio path built from the news id.
		assertTrue(page, page.contains("\"id\":109,") && page.contains("\"video\":\"media/109.mp3\""));
	}

	@Test
	public void pageCallsOpenPictureVideoReplySurveyAndLinks() throws Exception {
		NewsDetailActivity d = open(NewsDetailActivity.class, row(9)); // id 107, a survey
		page(d);
		String pic = backend.baseUrl() + "img/news/107/m_1.png";
		// The picture opens through work that finishes later, so nextStarted waits; the video
		// intent is read at once.
		js(d, "showBigPic", pic);
		Intent big = nextStarted(d);
		assertOpens(ShowImageActivity.class, big);
		assertEquals(pic, big.getStringExtra("imgSrc"));
		js(d, "playVideo", backend.baseUrl() + "media/108.mp4");
		Intent video = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(backend.baseUrl() + "media/108.mp4", video.getDataString());
		// Voting with nobody logged in asks for login first; an empty selection is refused with a
		// toast.
		js(d, "userSurvey", "1##3");
		login(d);
		js(d, "userSurvey", "");
		assertEquals("请选择选项", ShadowToast.getTextOfLatestToast());
		js(d, "userSurvey", "1##3");
		// One vote each for the first and third options and none for the second, matching "1##3".
		waitFor(() -> ShadowToast.getTextOfLatestToast().equals("投票成功：种植技术1票，市场价格0票，惠农政策1票"));
		js(d, "comment", "1");
		// A comment call opens the reply dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		WebView web = d.findViewById(R.id.web_content);
		// Returning true means the WebView does not load the link itself; the screen starts
		// BrowserActivity with it instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, backend.baseUrl() + "page/2"));
		BrowserActivity b = open(BrowserActivity.class, shadowOf(d).getNextStartedActivity());
		WebView body = b.findViewById(R.id.browserBody);
		assertEquals(backend.baseUrl() + "page/2", shadowOf(body).getLastLoadedUrl());
		// Robolectric's WebView keeps no history and hands keys to no listener: record a followed link, call the listener
		shadowOf(body).pushEntryToHistory(backend.baseUrl() + "page/2");
		shadowOf(body).pushEntryToHistory(backend.baseUrl() + "page/3");
		// View has no getter for its key listener, so it is read through mListenerInfo.
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(body, "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries, back goes to page/2 and is consumed; with no history left the
		// second back returns false so the key passes on.
		assertTrue(keys.onKey(body, KeyEvent.KEYCODE_BACK, back));
		assertEquals(backend.baseUrl() + "page/2", body.getOriginalUrl());
		assertFalse(keys.onKey(body, KeyEvent.KEYCODE_BACK, back));
	}

	/**
	 * Finds the method by name with one String parameter; setAccessible allows the call even when
	 * the object's class is not public.
	 */
	static void js(NewsDetailActivity d, String name, String arg) throws Exception {
		Object jsObj = shadowOf((WebView) d.findViewById(R.id.web_content)).getJavascriptInterface("jsObj");
		Method m = jsObj.getClass().getMethod(name, String.class);
		m.setAccessible(true);
		m.invoke(jsObj, arg);
	}
}
