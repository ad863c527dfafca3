package com.garlevel.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.user.activity.ChangePwdActivity;
import com.garlevel.user.activity.FindPasswordActivity;
import com.garlevel.user.activity.LoginActivity;
import com.garlevel.user.activity.UpdateUserInfoActivity;
import com.garlevel.user.activity.UserRegistActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserScreensTest extends AppTestBase {
	ActivityController<MainFragment> main;

	/** The screen that the given one started, checked to be of the type and opened. */
	static <T extends Activity> T next(Class<T> type, Activity from) throws Exception {
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Launcher, main screen, a tap on the side menu header: the screen it opens. */
	<T extends Activity> T header(Class<T> type) throws Exception {
		main = Robolectric.buildActivity(MainFragment.class, nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get())).setup();
		main.get().findViewById(R.id.vip_name).performClick();
		return next(type, main.get());
	}

	static void login(String phone, String pwd) {
		new UserServer().userLogin(phone, pwd, RuntimeEnvironment.getApplication(), "");
	}

	static void type(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view and returns the next toast (shown at once or after the stand-in answers). */
	static String tap(Activity a, int id) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginFromHeaderStoresMemberNamesHeaderAndCloses() throws Exception {
		LoginActivity login = header(LoginActivity.class);
		assertEquals(main.get().getString(R.string.vip_login), text(main.get(), R.id.vip_name));
		type(login, R.id.login_name, "13800000000", R.id.login_password, "abc123");
		assertEquals("登录成功", tap(login, R.id.login_button));
		assertTrue(login.isFinishing());
		assertEquals("M0001", Tools.getUserInfo(login).getMemcode());
		main.pause().resume();
		assertEquals("测试用户", text(main.get(), R.id.vip_name));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_name, " ", R.id.login_password, "abc123");
		assertEquals("请输入手机号或用户名", tap(login, R.id.login_button));
		type(login, R.id.login_name, "测试用户", R.id.login_password, " ");
		assertEquals("请输入密码", tap(login, R.id.login_button));
		type(login, R.id.login_password, "abc124");
		assertEquals("密码错误", tap(login, R.id.login_button));
		assertNull(Tools.getUserInfo(login));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerFromLoginRegistersThenLogsIn() throws Exception {
		LoginActivity login = header(LoginActivity.class);
		login.findViewById(R.id.login_regist).performClick();
		UserRegistActivity reg = next(UserRegistActivity.class, login);
		assertTrue(login.isFinishing());
		type(reg, R.id.loginName, "新农人", R.id.password, "nong66", R.id.rePassword, "nong66",
				R.id.phone, "13900000001", R.id.email, "new@example.com");
		assertEquals("登录成功", tap(reg, R.id.rigestButton));
		assertTrue(reg.isFinishing());
		assertEquals("13900000001", Tools.getUserInfo(reg).getPhoneNumber());
		assertEquals("新农人", Tools.getUserInfo(reg).getNickName());
	}

	@Test
	public void registerValidatesInOrderAndRefusesTakenPhone() throws Exception {
		UserRegistActivity reg = open(UserRegistActivity.class, new Intent());
		for (String bad : new String[] { "", "abc12", "abc 123", "abc_123", "abcdefghij01234567890" }) {
			type(reg, R.id.password, bad);
			assertEquals("密码由6-20位数字和字母组成", tap(reg, R.id.rigestButton));
		}
		type(reg, R.id.password, "abcdefghij0123456789", R.id.loginName, " ");
		assertEquals("用户名不能为空", tap(reg, R.id.rigestButton));
		type(reg, R.id.loginName, "新农人", R.id.rePassword, "abcdefghij012345678");
		assertEquals("两次密码不一致", tap(reg, R.id.rigestButton));
		type(reg, R.id.rePassword, "abcdefghij0123456789");
		for (String bad : new String[] { "1380000000", "23800000000", "138000000001" }) {
			type(reg, R.id.phone, bad);
			assertEquals("手机号格式不对", tap(reg, R.id.rigestButton));
		}
		type(reg, R.id.phone, "13800000000");
		for (String bad : new String[] { "", "new@example", "new.example.com" }) {
			type(reg, R.id.email, bad);
			assertEquals("邮箱格式不对\n例如：example@qq.com", tap(reg, R.id.rigestButton));
		}
		type(reg, R.id.email, "new@example.com");
		assertEquals("注册失败", tap(reg, R.id.rigestButton));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void findPasswordFromLoginRefusesEmptyFieldsThenShowsStandInMessage() throws Exception {
		LoginActivity login = header(LoginActivity.class);
		login.findViewById(R.id.login_find_pwd).performClick();
		FindPasswordActivity find = next(FindPasswordActivity.class, login);
		assertEquals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd", tap(find, R.id.submit));
		type(find, R.id.loginName, "测试用户");
		assertEquals("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", tap(find, R.id.submit));
		type(find, R.id.email, "test@example.com");
		assertEquals("密码已发送至邮箱 t***@example.com", tap(find, R.id.submit));
	}

	@Test
	public void userInfoFromHeaderShowsAndEditsMemberThenLogsOut() throws Exception {
		login("13800000000", "abc123");
		UpdateUserInfoActivity info = header(UpdateUserInfoActivity.class);
		assertEquals("昵称：测试用户", text(info, R.id.nickName));
		String[][] edits = { { "老农", "昵称：" }, { "lao@example.com", "邮箱：" }, { "13900000002", "手机：" } };
		int[] views = { R.id.nickName, R.id.email, R.id.phone };
		for (int i = 0; i < 3; i++) {
			info.findViewById(views[i]).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(edits[i][0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			int v = views[i];
			String shown = edits[i][1] + edits[i][0];
			waitFor(() -> shown.equals(text(info, v)));
		}
		assertEquals("退出成功", tap(info, R.id.loginOut));
		assertTrue(info.isFinishing());
		assertNull(Tools.getUserInfo(info));
		login("13900000002", "abc123");
		assertEquals("老农", Tools.getUserInfo(info).getNickName());
		assertEquals("lao@example.com", Tools.getUserInfo(info).getEmail());
	}

	/** Android's media scanner (absent under Robolectric), which the camera intent's file: URI goes through. */
	public static class Media extends ContentProvider {
		static String scanned;
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Taps the avatar, then the action sheet's item: the intent that item started. */
	static Intent sheet(Activity a, String item) throws Exception {
		a.findViewById(R.id.userImage).performClick();
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return nextStarted(a);
	}

	@Test
	public void avatarFromGalleryOrCameraIsCroppedUploadedAndStored() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		login("13800000000", "abc123");
		UpdateUserInfoActivity info = header(UpdateUserInfoActivity.class);
		Intent camera = sheet(info, "相机");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Media.scanned, crop.getData().getPath());
		Intent pick = sheet(info, "相册");
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		assertEquals("image/*", pick.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = nextStarted(info);
		assertEquals(picked, crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		waitFor(() -> Tools.getUserInfo(info).getPhoto().startsWith(backend.baseUrl() + "img/upload/1/"));
		String photo = Tools.getUserInfo(info).getPhoto();
		byte[] saved = Files.readAllBytes(new File(PublicValue.tempImage, photo.substring(photo.lastIndexOf('/') + 1)).toPath());
		assertArrayEquals(saved, new URL(photo).openStream().readAllBytes());
	}

	@Test
	public void changePasswordFromUserInfoLogsOutAndNewPasswordLogsIn() throws Exception {
		login("13800000000", "abc123");
		UpdateUserInfoActivity info = header(UpdateUserInfoActivity.class);
		info.findViewById(R.id.changePwd).performClick();
		ChangePwdActivity change = next(ChangePwdActivity.class, info);
		assertTrue(info.isFinishing());
		type(change, R.id.oldPwd, "abc123", R.id.newPwd, "new456", R.id.rePwd, "new456");
		assertEquals("修改成功，请重新登录", tap(change, R.id.submit));
		LoginActivity login = next(LoginActivity.class, change);
		assertTrue(change.isFinishing());
		assertNull(Tools.getUserInfo(change));
		type(login, R.id.login_name, "13800000000", R.id.login_password, "abc123");
		assertEquals("密码错误", tap(login, R.id.login_button));
		type(login, R.id.login_password, "new456");
		assertEquals("登录成功", tap(login, R.id.login_button));
	}

	@Test
	public void changePasswordValidatesLengthMatchAndOldPasswordLocally() throws Exception {
		login("13800000000", "abc123");
		ChangePwdActivity change = open(ChangePwdActivity.class, new Intent());
		assertEquals("请填写旧密码", tap(change, R.id.submit));
		type(change, R.id.oldPwd, "abc123");
		assertEquals("请填写新密码", tap(change, R.id.submit));
		for (String bad : new String[] { "abc12", "abcdefghijk" }) {
			type(change, R.id.newPwd, bad, R.id.rePwd, bad);
			assertEquals("密码由6-10位字符组成", tap(change, R.id.submit));
		}
		type(change, R.id.newPwd, "a!c 1234_x", R.id.rePwd, "a!c 1234_y");
		assertEquals("两次密码不一致", tap(change, R.id.submit));
		type(change, R.id.oldPwd, "abc124", R.id.rePwd, "a!c 1234_x");
		assertEquals("老密码错误", tap(change, R.id.submit));
		assertFalse(change.isFinishing());
		assertEquals("登录成功", new UserServer().userLogin("13800000000", "abc123", change, ""));
	}
}
