/*
 * Takes a login name and password, checks both are non-blank, then shows a loading dialog and
 * starts LoginThread, which calls UserServer.userLogin off the UI thread. The thread stores the
 * server's message in msgStr and posts 1 or 0 to handler, depending on whether Tools.getUserInfo
 * now returns a member. handleMessage closes the dialog and either finishes with a success toast
 * or toasts msgStr. msgStr is written before the message is sent, so the handler shows the message
 * of the latest attempt.
 */
package com.garlevel.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.MyDialog;

public class LoginActivity extends Activity {
	Button backBtn, loginBtn;
	EditText loginName, password;
	TextView registText, findPwdText;
	/**
	 * Made anew on each login click; handleMessage closes it whatever the outcome.
	 */
	Dialog dialog;
	Handler handler;
	String msgStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		backBtn = (Button) findViewById(R.id.back);
		loginBtn = (Button) findViewById(R.id.login_button);
		loginName = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		registText = (TextView) findViewById(R.id.login_regist);
		findPwdText = (TextView) findViewById(R.id.login_find_pwd);
		backBtn.setOnClickListener(new Click());
		loginBtn.setOnClickListener(new Click());
		registText.setOnClickListener(new Click());
		findPwdText.setOnClickListener(new Click());
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// and finish the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				// what 1: 登录成功，what 0: 显示返回的提示
				if (msg.what == 1) {
					Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	class Click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v == backBtn) {
				finish();
			} else if (v == registText) {
				startActivity(new Intent(LoginActivity.this, UserRegistActivity.class));
				finish();
			} else if (v == findPwdText) {
				startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
			} else if (v == loginBtn) {
				// Trimmed first, so input of spaces only counts as empty.
				if ("".equals(loginName.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入手机号或用户名", Toast.LENGTH_SHORT).show();
				} else if ("".equals(password.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					dialog = MyDialog.createLoadingDialog(LoginActivity.this, "正在登录，请稍后……");
					dialog.show();
					new LoginThread().start();
				}
			}
		}
	}

	/**
	 * 登录
	 */
	class LoginThread extends Thread {
		@Override
		public void run() {
			// A missing uid is sent as an empty string rather than null.
			String uid = SharedPreferencesTools.getValue(LoginActivity.this, "uid", "uid");
			if (uid == null) {
				uid = "";
			}
			UserServer server = new UserServer();
			msgStr = server.userLogin(loginName.getText().toString().trim(), password.getText().toString().trim(), LoginActivity.this, uid);
			if (msgStr == null) {
				msgStr = "登陆失败";
			}
			// Success is judged by whether a member is now stored, not by msgStr; the message only
			// feeds the failure toast.
			Member user = Tools.getUserInfo(LoginActivity.this);
			handler.sendEmptyMessage(user == null ? 0 : 1);
		}
	}
}
