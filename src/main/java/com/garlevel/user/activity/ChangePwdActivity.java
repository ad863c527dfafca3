/*
 * Lets a logged-in user change their password, then forces a fresh login. A submit tap runs
 * validata, which checks the three fields locally and compares the old password with the cached
 * user in PublicValue.USER. Only then does ChangePasswordTask send the new password along with the
 * user's other details. On success, a LogoutThread posts a logout request and, whatever the
 * outcome, messages the handler, which clears the stored user, opens LoginActivity and finishes
 * this screen. The handler is created in onCreate on the main thread, before any tap can start
 * this chain.
 */
package com.garlevel.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.MyDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
    Button backBtn;
    Button submitBtn;
    EditText oldPwd;
    EditText newPwd;
    EditText rePwd;
    Dialog dialog;
    Handler handler;
    /**
     * Message text from the logout reply, or a fallback text when the reply is null; written on
     * LogoutThread.
     */
    String logoutStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        setNeedBackGesture(true);
        // Reloads the cached user before any tap, because validata and ChangePasswordTask read its
        // password, id, email, phone number and nickname.
        PublicValue.USER = Tools.getUserInfo(this);
        initView();
        addEvent();
// 创建Handler对象
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
// 处理消息
                switch (msg.what) {
                    // 2 is the only message sent, by LogoutThread after the logout request ends,
                    // whether it worked or not.
                    case 2:
                        // Stored user data is cleared before LoginActivity opens, then this screen
                        // finishes so Back does not return to it.
                        Tools.cleanUserInfo(ChangePwdActivity.this);
                        Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
                        startActivity(intent);
// 作退出用户相应的操作
                        finish();
                        break;
                }
            }
        };
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.back);
        submitBtn = (Button) findViewById(R.id.submit);
        oldPwd = (EditText) findViewById(R.id.oldPwd);
        newPwd = (EditText) findViewById(R.id.newPwd);
        rePwd = (EditText) findViewById(R.id.rePwd);
    }

    private void addEvent() {
        backBtn.setOnClickListener(new Click());
        submitBtn.setOnClickListener(new Click());
    }

    private class Click implements android.view.View.OnClickListener {
        public void onClick(View v) {
            if (v == backBtn) {// 点击“返回”按钮
                finish();
            } else if (v == submitBtn) {
// 验证有效性
                boolean f = validata();
                if (!f) {
                    return;
                }
                // doInBackground does not read the 100 passed here.
                new ChangePasswordTask().execute(100);
            }
        }
    }

    private class ChangePasswordTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            dialog = MyDialog.createLoadingDialog(ChangePwdActivity.this, "正在为您提交数据，请稍后……");
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Object... arg0) {
            // A null uid is replaced with an empty string, so the uuid parameter is always a
            // string.
            String uid = SharedPreferencesTools.getValue(ChangePwdActivity.this, "uid", "uid");
            if (uid == null) {
                uid = "";
            }
            UserServer server = new UserServer();
            // The whole profile goes with the new password, taken from PublicValue.USER, with the
            // id turned into text.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", PublicValue.USER.getId() + "");
            params.put("password", newPwd.getText().toString());
            params.put("email", PublicValue.USER.getEmail());
            params.put("phoneNumber", PublicValue.USER.getPhoneNumber());
            params.put("nickName", PublicValue.USER.getNickName());
            params.put("uuid", uid);
            int ret = 0;
            // Anything other than a JSON reply whose ret is 1 maps to 0 and the failure toast: a
            // null reply, a missing ret, or any exception.
            try {
                String resultStr = server.changePwd(params);
                if (resultStr != null) {
                    JSONObject jsonObj = new JSONObject(resultStr);
                    int re = jsonObj.getInt("ret");
                    if (re == 1) {
                        ret = 1;
                    } else {
                        ret = 0;
                    }
                } else {
                    ret = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = 0;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The loading dialog is closed before either toast is shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            switch (result) {
                case 0:
                    Toast.makeText(getApplicationContext(),
                            "修改失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(),
                            "修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                    //发一个请求退出登录
                    ArrayMap<String, Object> params = new ArrayMap<String, Object>();
                    // The logout request is sent from a separate thread because onPostExecute runs
                    // on the main thread.
                    String uid = SharedPreferencesTools.getValue(ChangePwdActivity.this, "uid", "uid");
                    String phoneNum = PublicValue.USER.getPhoneNumber();
                    params.put("uuid", uid);
                    params.put("phoneNumber", phoneNum);
                    LogoutThread thread = new LogoutThread();
                    thread.setParams(params);
                    thread.start();
                    break;
            }
        }
    }

    //验证
    private boolean validata() {
        // Checks run in a fixed order and stop at the first failure, each with its own toast: old
        // password present, new password present, new length from 6 to 10 inclusive, confirmation
        // equal, old password equal to the cached one. For example, a five-character new password
        // fails the length check even when the confirmation matches.
        boolean f = false;
        String oldPwdStr = oldPwd.getText().toString();
        String newPwdStr = newPwd.getText().toString();
        String rePwdStr = rePwd.getText().toString();
        if (oldPwdStr == null || oldPwdStr.equals("")) {
            Toast.makeText(getApplicationContext(), "请填写旧密码", Toast.LENGTH_SHORT).show();
            return f;
        }
        if (newPwdStr == null || newPwdStr.equals("")) {
            Toast.makeText(getApplicationContext(), "请填写新密码", Toast.LENGTH_SHORT).show();
            return f;
        }
        if (newPwdStr.length() < 6 || newPwdStr.length() > 10) {
            Toast.makeText(getApplicationContext(), "密码由6-10位字符组成", Toast.LENGTH_SHORT).show();
            return f;
        }
        if (!newPwdStr.equals(rePwdStr)) {
            Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_SHORT).show();
            return f;
        }
        // The old password is compared only with the cached user, with no server call.
        if (!PublicValue.USER.getPassword().equals(oldPwdStr)) {
            Toast.makeText(getApplicationContext(), "老密码错误", Toast.LENGTH_SHORT).show();
        } else {
            f = true;
        }
        return f;
    }

    class LogoutThread extends Thread {
        private Map<String, Object> params;

        public void setParams(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        public void run() {
            UserServer server = new UserServer();
            try {
                String resultStr = server.logout(params);
                if (resultStr != null) {
                    JSONObject json = new JSONObject(resultStr);
                    logoutStr = json.getString("msg");
                } else {
                    logoutStr = "退出失败";
                }
                // 通知主线程清除用户信息并跳转到登录页
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // An exception, such as a reply without msg, also ends in message 2, giving the
                // same local logout.
                handler.sendEmptyMessage(2);
            }
        }

    }
}
