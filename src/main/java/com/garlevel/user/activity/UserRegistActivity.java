/*
 * Collects registration fields, checks them on the device, registers the user and, on success,
 * logs in with the same phone and password. The register button calls validata, then starts
 * RegistTask, whose background result is -1 for no response, 0 for a rejected or unreadable reply
 * and 1 for success. A success starts LoginTask. LoginTask waits, logs in, loads the stored user
 * into PublicValue.USER and always finishes this activity; when no user is stored it first opens
 * LoginActivity. Both tasks share the dialog field for their loading dialogs.
 */
package com.garlevel.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.tools.ValidateTools;
import com.garlevel.jsdb.ui.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserRegistActivity extends Activity {
	
	EditText loginName,userword,password,rePassword,phone,email;
	Button rigestButton,loginButton;
	ImageView backButton;
	Handler handler;
	/**
	 * Written in LoginTask.doInBackground and read in its onPostExecute.
	 */
	String msgStr = null;
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_register);
		
		backButton = (ImageView) this.findViewById(R.id.back);
		loginButton = (Button) this.findViewById(R.id.loginButton);
		loginName = (EditText) this.findViewById(R.id.loginName);
		password = (EditText) this.findViewById(R.id.password);
		rePassword = (EditText) this.findViewById(R.id.rePassword);
		phone = (EditText) this.findViewById(R.id.phone);
		rigestButton = (Button) this.findViewById(R.id.rigestButton);
		userword = (EditText) this.findViewById(R.id.userword);
		email = (EditText) this.findViewById(R.id.email);
		backButton.setOnClickListener(new Click());
		loginButton.setOnClickListener(new Click());
		rigestButton.setOnClickListener(new Click());
	}
	
	/**
	 * Checks the password format, a non-empty user name, matching passwords, the phone and the
	 * email, in that order. It stops at the first failure and shows one long toast. The password
	 * is checked untrimmed, while the name, phone and email are trimmed.
	 */
	private boolean validata(){
		boolean valid = false;
		String pwd = password.getText().toString();
		String rePwd = rePassword.getText().toString();
		String userName = loginName.getText().toString().trim();
		String phoneNubmer = phone.getText().toString().trim();
		String e_mail = email.getText().toString().trim();
		if(!ValidateTools.passwordValidate(pwd)){
			Toast.makeText(getApplicationContext(), "密码由6-20位数字和字母组成", Toast.LENGTH_LONG).show();
		}else if(userName==null||userName.equals("")){
			Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
		}else if(!pwd.equals(rePwd)){
			Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_LONG).show();
		}else if(!ValidateTools.phoneValidate(phoneNubmer)){
			Toast.makeText(getApplicationContext(), "手机号格式不对", Toast.LENGTH_LONG).show();
		}else if(!ValidateTools.emailValidate(e_mail)){
			Toast.makeText(getApplicationContext(), "邮箱格式不对\n例如：example@qq.com", Toast.LENGTH_LONG).show();
		}else{
			valid = true;
		}
		return valid;
	}
	
	class Click implements View.OnClickListener {


		@Override
		public void onClick(View v) {
			if (v == backButton) {
				UserRegistActivity.this.finish();
			} else if (v == loginButton) {
				Intent intent = new Intent(UserRegistActivity.this, LoginActivity.class);
				UserRegistActivity.this.startActivity(intent);
				UserRegistActivity.this.finish();
			} else if (v == rigestButton) {
				if(validata()){
					// The argument 100 is never read by doInBackground.
					new RegistTask().execute(100);
				}
			} 
		}

	}
	/**
	 * 注册
	 */
	private class RegistTask extends AsyncTask<Object, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			dialog = MyDialog.createLoadingDialog(UserRegistActivity.this, "正在注册，请稍后……");
			dialog.show();
		}

		/**
		 * The login name field is sent as "realname". If the JSON ret is neither 0 nor 1, ret
		 * stays -1 and the user sees the network toast; a parse error gives 0.
		 */
		@Override
		protected Integer doInBackground(Object... params) {
			int ret = -1;
			String uid = SharedPreferencesTools.getValue(UserRegistActivity.this, "uid", "uid");
			if(uid==null){
				uid = "";
			}
			Map<String, Object> params2 = new HashMap<String, Object>();
			params2.put("phoneNumber", phone.getText().toString().trim());
			params2.put("realname", loginName.getText().toString().trim());
			params2.put("password", password.getText().toString().trim());
			params2.put("email", email.getText().toString().trim());
			params2.put("uuid", uid);
			UserServer server = new UserServer();
			String data = server.rigest(params2);
			if (data == null) {
				ret=-1;
			} else {
				try {
					JSONObject json = new JSONObject(data);
					if(json.getInt("ret")==0){
						// 注册失败
						ret=0;
					}else if(json.getInt("ret")==1){
						// 注册成功
						ret=1;
					}
				} catch (Exception e) {
					ret=0;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.cancel();
			}
			switch (result) {
			case -1:
				Toast.makeText(getApplicationContext(), "亲，网络不给力啊！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 提示注册失败
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 注册成功就去登录
				new LoginTask().execute(100);
				break;
			}
		}

	}
	
	/**
	 * 登录
	 */
	private class LoginTask extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			
			dialog = MyDialog.createLoadingDialog(UserRegistActivity.this, "注册成功正在为您登录");
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Object... params) {
			try {
				
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
			String uid = SharedPreferencesTools.getValue(UserRegistActivity.this,"uid", "uid");
			if (uid == null) {
				uid = "";
			}
			UserServer server = new UserServer();
			msgStr = server.userLogin(phone.getText().toString().trim(), password.getText().toString().trim(), UserRegistActivity.this, uid);
			Member user = Tools.getUserInfo(UserRegistActivity.this);
			if(msgStr==null){
				msgStr = "登陆失败";
			}
			int ret;
			if (user == null) {
				ret =0;
			}else{
				ret =1;
			}
			PublicValue.USER = user;
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			if(dialog!=null&&dialog.isShowing()){
				dialog.cancel();
			}
			// On failure it shows msgStr, which falls back to fixed text when the login returned
			// null, and opens LoginActivity. Either way this screen then finishes.
			if (result <=0) {
				Toast.makeText(getApplicationContext(), msgStr, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(UserRegistActivity.this,
						LoginActivity.class);
				UserRegistActivity.this.startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT)
				.show();
			}
			UserRegistActivity.this.finish();
		}

	}
	
}
