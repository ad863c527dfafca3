/*
 * Tests the rules around posting comments and loading news details on NewsDetailActivity and
 * ImgNewsDetailActivity against BackendStub. Failure paths come from pointing PublicValue.BASEURL
 * at port 1 on localhost, after which the expected failure toast is awaited. The last test checks
 * that a detail answer for a member logged in elsewhere logs them out, toasts and opens
 * LoginActivity.
 */
package com.garlevel.jsdb.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.user.activity.LoginActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest extends DetailTestBase {

	/**
	 * Sets the newsId and cid extras the detail screens read.
	 */
	static Intent detail(Class<?> type, int newsId, int cid) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("newsId", newsId).putExtra("cid", cid);
	}

	/**
	 * Compares with the most recent toast only, so the wait ends once that text is the latest
	 * shown.
	 */
	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentNeedsLoginAndOneTo200CharactersOnBothScreens() throws Exception {
		// live is restored at the end of each pass, so the second screen type starts against the
		// working backend.
		String dead = "http://127.0.0.1:1/", live = PublicValue.BASEURL;
		for (Class<? extends Activity> type : Arrays.asList(NewsDetailActivity.class, ImgNewsDetailActivity.class)) {
			Activity d = open(type, detail(type, 113, 1));
			waitFor(() -> d.findViewById(R.id.reply).hasOnClickListeners());
			// The first click, with nobody logged in, asks for LoginActivity; login consumes that
			// intent and signs in, and the second click opens the reply box.
			d.findViewById(R.id.reply).performClick();
			login(d);
			d.findViewById(R.id.reply).performClick();
			assertEquals("请填写评论回内", reply(""));
			// new char[201] holds 201 '\0' characters, each replaced by 字; 201 is refused and 200
			// accepted, so 200 is the largest allowed length.
			assertEquals("评论字数应小于200字", reply(new String(new char[201]).replace('\0', '字')));
			assertEquals("评论成功", reply(new String(new char[200]).replace('\0', '字')));
			// Opens the box again for the post that is meant to fail.
			d.findViewById(R.id.reply).performClick();
			PublicValue.BASEURL = dead;
			assertEquals("评论失败", reply("网络断了"));
			PublicValue.BASEURL = live;
			// Logs out so the next screen type asks for login again, as the first did.
			Tools.cleanUserInfo(d);
		}
	}

	@Test
	public void detailShowsRet0MessageTakesCid29FromCmsAndReportsFailures() throws Exception {
		// 101 is no technology item, so cms/detail refuses it
		NewsDetailActivity refused = open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 101, 29));
		waitToast("该新闻不存在或已删除");
		// A refused detail toasts but keeps the screen open.
		assertFalse(refused.isFinishing());
		assertTrue(page(open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 157, 29))).contains("{\"id\":157,"));
		// Stays pointed at the dead address for the rest of the test; startBackend resets it
		// before the next one.
		PublicValue.BASEURL = "http://127.0.0.1:1/";
		open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 101, 1));
		waitToast("新闻获取失败");
		open(ImgNewsDetailActivity.class, detail(ImgNewsDetailActivity.class, 113, 1));
		waitToast("获取新闻失败");
	}

	@Test
	public void detailRetMinus1LogsOutAndOpensLogin() throws Exception {
		// the launcher stores one device id for good; the app's login hands it to the backend
		nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// Read after the first launch; the second launch must leave it unchanged, and the UUID key
		// must hold the same value.
		String device = SharedPreferencesTools.getValue(RuntimeEnvironment.getApplication(), "uid", "uid");
		nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(device, SharedPreferencesTools.getValue(RuntimeEnvironment.getApplication(), "uid", "uid"));
		assertEquals(device, SharedPreferencesTools.getValue(RuntimeEnvironment.getApplication(), "UUID", "UUID"));
		NewsDetailActivity first = open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 113, 1));
		waitFor(() -> first.findViewById(R.id.reply).hasOnClickListeners());
		first.findViewById(R.id.reply).performClick();
		login(first);
		// Requested directly with this device's id while its login is current, the answer carries
		// ret 1.
		String held = Tools.httpGet(PublicValue.BASEURL + "news/detail?newsid=101&phoneNumber=13800000000&uuid=" + device, 1);
		assertEquals(1, new JSONObject(held).getInt("ret"));
		assertTrue(page(open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 157, 29))).contains("{\"id\":157,"));

		// the member has since logged in on another device
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("phoneNumber", "13800000000");
		form.put("password", "abc123");
		form.put("uuid", "another-device");
		// Logging the same member in with another uuid makes this device's login stale, so the
		// next detail load must take the logout path.
		Tools.httpPost(form, PublicValue.BASEURL + "member/login", true, "utf-8");
		NewsDetailActivity d = open(NewsDetailActivity.class, detail(NewsDetailActivity.class, 101, 1));
		assertOpens(LoginActivity.class, nextStarted(d));
		assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
		// The stored member is cleared, so later screens ask for login again.
		assertNull(Tools.getUserInfo(d));
		assertTrue(d.isFinishing());
	}
}
