/*
 * Checks the sliding menu of the main screen: opening and closing it, the login and user info
 * links, font size, night mode, clearing the image cache, about, and version checks against the
 * test backend. mainScreen must run first. started clicks a view and returns the class of the
 * screen it starts, and toastAfter clicks and returns the newest toast once the toast count has
 * grown. The version tests set backend.version and PublicValue.BASEURL before each click to shape
 * the reply.
 */
package com.garlevel.jsdb.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.OurInfo;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.user.activity.LoginActivity;
import com.garlevel.user.activity.UpdateUserInfoActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest extends AppTestBase {
	ActivityController<MainFragment> screen;
	MainFragment main;

	private void mainScreen() throws Exception {
		Intent next = nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// The controller is kept so pause and resume can be driven after a login.
		main = (screen = Robolectric.buildActivity(MainFragment.class, next).setup()).get();
	}

	private String started(int id) throws Exception {
		main.findViewById(id).performClick();
		return nextStarted(main).getComponent().getClassName();
	}

	private String toastAfter(int id) throws Exception {
		// Counting toasts before the click lets a toast with the same text as the previous one
		// still count as new.
		int shown = ShadowToast.shownToastCount();
		main.findViewById(id).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void menuOpensClosesAndItsItemsWork() throws Exception {
		mainScreen();
		// The SlidingMenu is the first child of the content view.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		main.findViewById(R.id.left_side).performClick();
		waitFor(menu::isMenuShowing);
		// A back key while the menu is open closes the menu without finishing the screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isMenuShowing());
		assertFalse(main.isFinishing());

		assertEquals(LoginActivity.class.getName(), started(R.id.head_img));
		// Logs in with the stored uid; pause and resume then make the menu show the user's name
		// and load the photo.
		new UserServer().userLogin("13800000000", "abc123", main, SharedPreferencesTools.getValue(main, "uid", "uid"));
		screen.pause().resume();
		assertEquals("测试用户", ((TextView) main.findViewById(R.id.vip_name)).getText().toString());
		ImageView head = (ImageView) main.findViewById(R.id.head_img);
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		assertEquals(UpdateUserInfoActivity.class.getName(), started(R.id.vip_name));

		main.findViewById(R.id.font_layout).performClick();
		// Font item 0 stores "0" under FONT_SIZE, and a news detail opened afterwards loads a URL
		// ending in ", 0)".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("0", SharedPreferencesTools.getValue(main, "size", "FONT_SIZE"));
		NewsDetailActivity detail = open(NewsDetailActivity.class, new Intent().putExtra("newsId", 101));
		WebView web = (WebView) detail.findViewById(R.id.web_content);
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(", 0)"));

		TextView mode = (TextView) main.findViewById(R.id.mode_name);
		// The first click dims the window to 0.05 and offers day mode; the second click restores 1
		// and offers night mode.
		main.findViewById(R.id.mode_layout).performClick();
		assertEquals(0.05f, main.getWindow().getAttributes().screenBrightness, 0);
		assertEquals("日间模式", mode.getText().toString());
		main.findViewById(R.id.mode_layout).performClick();
		assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0);
		assertEquals("夜间模式", mode.getText().toString());

		ImageLoader loader = ImageLoader.getInstance();
		String photo = PublicValue.USER.getPhoto();
		// Waits for the user's photo to reach the disk cache; clearing must then remove it from
		// both the memory and disk caches.
		waitFor(() -> DiskCacheUtils.findInCache(photo, loader.getDiskCache()) != null);
		assertEquals("清除缓存成功", toastAfter(R.id.cache_layout));
		assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(photo, loader.getMemoryCache()).isEmpty());
		assertNull(DiskCacheUtils.findInCache(photo, loader.getDiskCache()));

		assertEquals(OurInfo.class.getName(), started(R.id.about_layout));
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndRefusedForItsSignature() throws Exception {
		// External storage is mounted so the download has somewhere to be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mainScreen();
		main.findViewById(R.id.version_layout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现有新版本，是否更新？", shadowOf(offer).getTitle().toString());
		// Accepting shows a download dialog that closes when done. A 2048-byte updata.apk remains
		// in external storage, and no screen is started.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download.isShowing());
		waitFor(() -> !download.isShowing());
		assertEquals(2048, new File(Environment.getExternalStorageDirectory(), "updata.apk").length());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void onlyAGreaterVersionIsNewerNumberByNumber() throws Exception {
		mainScreen();
		// 1.0, 1.0x, 0.9 and an unreachable server (the null case) each answer no new version, and
		// no offer dialog appears.
		for (String v : new String[] { "1.0", "1.0x", "0.9", null }) {
			backend.version = v;
			PublicValue.BASEURL = v != null ? backend.baseUrl() : "http://127.0.0.1:1/";
			assertEquals("无新版本", toastAfter(R.id.version_layout));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Installed 1.9 against 1.10: compared number by number, 10 beats 9, so an offer is shown,
		// whereas a plain text comparison would rank 1.10 lower.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.9";
		backend.version = "1.10";
		PublicValue.BASEURL = backend.baseUrl();
		main.findViewById(R.id.version_layout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
