/*
 * Shows the signed-in member's avatar, nickname, email and phone and lets the user edit each one,
 * change the password or log out. onCreate loads PublicValue.USER from Tools.getUserInfo, and
 * onStart draws the fields from it. Profile edits and avatar uploads run on worker threads that
 * post a what=1 message carrying a "ret" flag to the shared handler, which closes the loading
 * dialog in mydialog and then either shows a failure toast or redraws the fields. Logout posts
 * what=2 with the server text in logoutStr. A new avatar passes through three activity results: an
 * album pick (1) or a camera shot (2) leads to a crop (3), whose bitmap is saved and uploaded.
 */
package com.garlevel.user.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.ActionSheetDialog;
import com.garlevel.jsdb.ui.MyDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity {
	Button backBtn, changePwdBtn,loginOut;
	TextView nickName, email, phone;
	ImageView userImage;
	private ActionSheetDialog mySheetDialog;
	ImageLoader loader;
	DisplayImageOptions options;
	Dialog mydialog;
	/**
	 * key holds the form field name picked by the last tap (email, nickName or phoneNumber). The
	 * submit handler in updateOtherInfo reads it, so it must be set before that dialog opens.
	 */
	String key, value;
	/**
	 * Written by LogoutThread on its worker thread and read by the handler when it gets what=2.
	 */
	String logoutStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_user_info);
		initView();
		this.setNeedBackGesture(true);
		// Must run before onStart, because initValue dereferences PublicValue.USER.
		PublicValue.USER = Tools.getUserInfo(this);
		loader = ImageLoader.getInstance();
		// Shows the user_login_btn drawable while loading, for an empty URI and on failure.
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_login_btn)
				.showImageOnFail(R.drawable.user_login_btn)
				.showImageOnLoading(R.drawable.user_login_btn)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		addEvent();

	}

	private void initView() {
		backBtn = (Button) this.findViewById(R.id.back);
		userImage = (ImageView) this.findViewById(R.id.userImage);
		changePwdBtn = (Button) this.findViewById(R.id.changePwd);
		nickName = (TextView) this.findViewById(R.id.nickName);
		email = (TextView) this.findViewById(R.id.email);
		phone = (TextView) this.findViewById(R.id.phone);
		loginOut = (Button) this.findViewById(R.id.loginOut);
	}

	/**
	 * Runs from onStart and again from the handler after a successful upload or update, so the
	 * screen always mirrors PublicValue.USER. Email and phone fall back to fixed prompt text when
	 * they are null or empty.
	 */
	private void initValue() {
		Member user = PublicValue.USER;
		String picSrc = user.getPhoto();
		loader.displayImage(picSrc, userImage, options);
		nickName.setText("昵称：" + user.getNickName());
		String mail;
		if (user.getEmail() != null && !user.getEmail().equals("")) {
			mail = user.getEmail();
		} else {
			mail = "未填写邮箱";
		}
		email.setText("邮箱：" + mail);
		String phoneText;
		if (user.getPhoneNumber() != null && !user.getPhoneNumber().equals("")) {
			phoneText = user.getPhoneNumber();
		} else {
			phoneText = "未填写手机号";
		}
		phone.setText("手机：" + phoneText);
	}

	/**
	 * Refreshing here rather than in onCreate redraws the values each time the screen becomes
	 * visible again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initValue();

	}

	/**
	 * Each view gets its own Click instance, and Click tells the views apart by reference
	 * comparison.
	 */
	private void addEvent() {
		backBtn.setOnClickListener(new Click());
		email.setOnClickListener(new Click());
		nickName.setOnClickListener(new Click());
		phone.setOnClickListener(new Click());
		changePwdBtn.setOnClickListener(new Click());
		userImage.setOnClickListener(new Click());
		loginOut.setOnClickListener(new Click());
	}

	/**
	 * Request 1 is the album pick, whose content URI is in data. Request 2 is the camera, which
	 * writes to jsdb_user.jpg on external storage, so that file is read back instead of data.
	 * Request 3 is the crop, which carries the bitmap. Requests 1 and 2 both go through
	 * startPhotoZoom, so every avatar is cropped first. Any exception, such as a null data on
	 * request 1, is only printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			try {
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				// This is the same path the camera intent was given as EXTRA_OUTPUT in the action
				// sheet.
				File temp = new File(Environment.getExternalStorageDirectory()+ "/jsdb_user.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			if (data != null) {
				setPicToView(data);
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop activity with a 1:1 aspect and a 150x150 output. return-data=true
	 * asks for the cropped bitmap in the result extras under "data", which setPicToView reads when
	 * request code 3 comes back.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Saves the cropped bitmap under PublicValue.tempImage with a name built from the current time
	 * (pattern yyyyMMdd_hhmmss plus .jpg). It then uploads that path with the uid and member id.
	 * If there are no extras or no bitmap, nothing happens.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		// A missing uid is sent as an empty string, as in the other requests in this file.
		String uid = SharedPreferencesTools.getValue(this, "uid", "uid");
		if (uid == null) {
			uid = "";
		}
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				String name = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				try {
					Tools.saveImage(photo, PublicValue.tempImage, name);
					Map<String, Object> params = new HashMap<String, Object>();
					List<String> list = new ArrayList<String>();
					list.add(PublicValue.tempImage+name);
					params.put("uuid", uid);
					// myfiles is a list, so the upload takes one or more local file paths. Here it
					// holds exactly one.
					params.put("myfiles", list);
					params.put("id", PublicValue.USER.getId() + "");
					String url = "member/upload";

					UpLoadThread thread = new UpLoadThread();
					thread.setParams(params, url);
					thread.start();
					mydialog = MyDialog.createLoadingDialog(this, "提交数据中...");
					mydialog.show();
				} catch (IOException e) {
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Prompts for one value and submits the whole profile: uuid, id, memcode, password, the edited
	 * field under key, and the other two fields copied from PublicValue.USER. For example, with
	 * key "nickName", nickName is the typed text while email and phoneNumber keep their current
	 * values.
	 */
	private void updateOtherInfo() {
		final EditText inputServer = new EditText(getApplicationContext());
		inputServer.setFocusable(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle("填写信息").setIcon(R.drawable.img_write)
				.setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String uid = SharedPreferencesTools.getValue(
						UpdateUserInfoActivity.this, "uid", "uid");
				if (uid == null) {
					uid = "";
				}
				value = inputServer.getText().toString();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uuid", uid);
				params.put("id", PublicValue.USER.getId() + "");
				params.put("memcode", PublicValue.USER.getMemcode());
				params.put("password", PublicValue.USER.getPassword());
				params.put(key, value);
				if(key.equals("email")){
					params.put("nickName", PublicValue.USER.getNickName());
					params.put("phoneNumber", PublicValue.USER.getPhoneNumber());
				}else if(key.equals("nickName")){
					params.put("email", PublicValue.USER.getEmail());
					params.put("phoneNumber", PublicValue.USER.getPhoneNumber());
				}else{
					params.put("email", PublicValue.USER.getEmail());
					params.put("nickName", PublicValue.USER.getNickName());
				}
				String url = "member/update";

				UpdateThread thread = new UpdateThread();
				thread.setParams(params, url);
				thread.start();
				mydialog = MyDialog.createLoadingDialog(
						UpdateUserInfoActivity.this, "数据提交中...");
				mydialog.show();
			}
		});
		builder.show();
	}

	private class Click implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view == backBtn) {
				UpdateUserInfoActivity.this.finish();
			} else if (view == email) {
				key = "email";
				updateOtherInfo();
			} else if (view == nickName) {
				key = "nickName";
				updateOtherInfo();
			} else if (view == phone) {
				key = "phoneNumber";
				updateOtherInfo();
			} else if (view == changePwdBtn) {
				// 跳转到修改密码页面
				Intent intent = new Intent(UpdateUserInfoActivity.this,
						ChangePwdActivity.class);
				UpdateUserInfoActivity.this.startActivity(intent);
				// This screen finishes after starting the password page, so pressing back there
				// does not return here.
				UpdateUserInfoActivity.this.finish();
			} else if (view == userImage) {
				// The album item uses request code 1 and the camera item uses request code 2. Both
				// results are handled in onActivityResult.
				mySheetDialog = new ActionSheetDialog(UpdateUserInfoActivity.this);
				mySheetDialog.builder().setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								UpdateUserInfoActivity.this.startActivityForResult(
										intent, 1);
							}
						})
				.addSheetItem("相机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"jsdb_user.jpg")));
						UpdateUserInfoActivity.this.startActivityForResult(intent,2);
					}
				})
				.show();
			} else if(view == loginOut){
				// The logout request runs on a background thread. Local user info is cleared and
				// the screen closes right away, without waiting for the server reply.
				HashMap<String,Object> params=new HashMap<String,Object>();
				String uid = SharedPreferencesTools.getValue(UpdateUserInfoActivity.this, "uid", "uid");
				String phoneNum = PublicValue.USER.getPhoneNumber();
				params.put("uuid", uid);
				params.put("phoneNumber", phoneNum);
				LogoutThread thread = new LogoutThread();
				thread.setParams(params);
				thread.start();
				Tools.cleanUserInfo(UpdateUserInfoActivity.this);
				UpdateUserInfoActivity.this.finish();
			}
		}
	}

	/**
	 * 上传头像
	 * 
	 */
	class UpLoadThread extends Thread {
		/**
		 * Set through setParams before start(); run reads them on the worker thread.
		 */
		private Map<String, Object> params;
		private String url;

		public void setParams(Map<String, Object> params, String url) {
			this.params = params;
			this.url = url;
		}

		/**
		 * Always posts exactly one what=1 message. On a server ret of 1, the photo URL is
		 * imgServer + filePath + "/" + fileName; it is stored in USER, persisted, and the flag is
		 * set to 1. A null response, any other ret, or a JSON error gives ret=0.
		 */
		@Override
		public void run() {
			UserServer server = new UserServer();
			String str = null;
			Message msg = new Message();
			Bundle data = new Bundle();

			msg.what = 1;
			// setData stores this same Bundle, so the putInt calls made later still reach the
			// handler.
			msg.setData(data);

			try {
				str = server.upLoadInfo(params, url);
				if (str == null) {
					data.putInt("ret", 0);
				} else {
					JSONObject json = new JSONObject(str);
					if (json.getInt("ret") == 1) {
						PublicValue.USER.setPhoto(json.getString("imgServer")
								+ json.getString("filePath") + "/"
								+ json.getString("fileName"));
						Tools.saveUserInfo(PublicValue.USER,
								UpdateUserInfoActivity.this);
						data.putInt("ret", 1);
					} else {
						data.putInt("ret", 0);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				data.putInt("ret", 0);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Posts one what=1 message, like UpLoadThread. Here the server returns a Member, and only its
	 * email, nickName and phoneNumber are copied into USER before saving. A null Member or a JSON
	 * error gives ret=0.
	 */
	class UpdateThread extends Thread {
		private Map<String, Object> params;
		private String url;

		public void setParams(Map<String, Object> params, String url) {
			this.params = params;
			this.url = url;
		}

		@Override
		public void run() {
			UserServer server = new UserServer();
			Message msg = new Message();
			Bundle data = new Bundle();

			msg.what = 1;
			msg.setData(data);

			try {
				Member user = server.updateInfo(params, url);
				if (user == null) {
					data.putInt("ret", 0);
				} else {
					PublicValue.USER.setEmail(user.getEmail());
					PublicValue.USER.setNickName(user.getNickName());
					PublicValue.USER.setPhoneNumber(user.getPhoneNumber());
					Tools.saveUserInfo(
							PublicValue.USER,UpdateUserInfoActivity.this);
					data.putInt("ret", 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				data.putInt("ret", 0);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Never posts what=1, so it never touches mydialog. The server's "msg" text, or a fixed
	 * failure text when the response is null, goes into logoutStr before what=2 is posted. Any
	 * exception is printed and no message is sent.
	 */
	class LogoutThread extends Thread {
		private Map<String, Object> params=null;
		public void setParams(Map<String, Object> params){
			this.params = params;
		}
		@Override
		public void run() {
			UserServer server = new UserServer();
			try {
				String result=server.logout(params);
				if(result!=null){
					JSONObject json=new JSONObject(result);
					logoutStr=json.getString("msg");
				}else{
					logoutStr="退出失败";
				}
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built when the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the UI thread. The what=1 case expects the sender to have already
	 * shown mydialog.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
				mydialog.cancel();
				if (data.getInt("ret") == 0) {
					Toast.makeText(getApplicationContext(), "操作失败",
							Toast.LENGTH_SHORT).show();
				} else {
					initValue();
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), logoutStr,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
