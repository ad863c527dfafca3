/*
 * Sends a password-recovery request for a login name and an email address, then shows the server's
 * reply. A submit tap requires both fields to be non-empty and shows a toast for the first one
 * missing. It then shows a loading dialog and starts SubmitThread, which makes the request off the
 * main thread. The thread posts a message with what set to 1, whose bundle carries ret and msg.
 * MyHandler, created on the main thread in onCreate, closes the dialog and toasts msg. The entered
 * values reach the thread through the loginNameValue and emailValue fields.
 */
package com.garlevel.user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.server.UserServer;
import com.garlevel.jsdb.tools.StringTools;
import com.garlevel.jsdb.ui.MyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends Activity {
    Button backBtn;
    Button submitBtn;
    EditText loginName;
    EditText email;
    String loginNameValue;
    String emailValue;
    Dialog dialog;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        findView();
        addEvent();
        handler = new MyHandler();
    }

    private void findView() {
        backBtn = (Button) findViewById(R.id.back);
        submitBtn = (Button) findViewById(R.id.submit);
        loginName = (EditText) findViewById(R.id.loginName);
        email = (EditText) findViewById(R.id.email);
    }

    private void addEvent() {
        backBtn.setOnClickListener(new Click());
        submitBtn.setOnClickListener(new Click());
    }

    private class Click implements View.OnClickListener {
        public void onClick(View v) {
            if (v == backBtn) {// 点击“返回”按钮
                finish();
            } else if (v == submitBtn) {
                // These fields are written before the thread starts, and starting the thread makes
                // these writes visible to SubmitThread.
                loginNameValue = loginName.getText().toString();
                emailValue = email.getText().toString();
                // The login name is checked first; the email check runs only when a login name is
                // present.
                if (loginNameValue == null || "".equals(loginNameValue)) {
                    Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (emailValue == null || "".equals(emailValue)) {
                        Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        dialog = MyDialog.createLoadingDialog(FindPasswordActivity.this,
                                "\ufffd\ufffd\ufffd\ufffd\u1f7b\ufffd\ufffd...");
                        dialog.show();
                        // A plain thread does the request so the network call stays off the main
                        // thread; its result comes back only through handler.
                        new Thread(new SubmitThread()).start();
                    }
                }
            }
        }
    }

    class SubmitThread implements Runnable {
        @Override
        public void run() {
            UserServer server = new UserServer();
            Message msg = new Message();
            msg.what = 1;
            Bundle b = new Bundle();
            msg.setData(b);
            // Only the login name goes through StringTools.URLEncoding with StringTools.UTF8; the
            // email is passed as entered.
            String jsonStr = server.findPwd(
                    StringTools.URLEncoding(loginNameValue, StringTools.UTF8),
                    emailValue);
            JSONObject json;
            try {
                json = new JSONObject(jsonStr);
                int returnCode = json.getInt("ret");
                b.putInt("ret", returnCode);
                b.putString("msg", json.getString("msg"));
            } catch (JSONException e) {
                b.putInt("ret", 0);
                b.putString("msg", "\u03f5\u0373\ufffd\ufffd\u00e6");
                e.printStackTrace();
            }
            // The message is posted to handler, which runs its work on the main thread, where the
            // dialog and toast can be touched.
            handler.sendMessage(msg);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 更新UI
            Bundle b = msg.getData();
            switch (msg.what) {
                case 1:
                    // Closes the loading dialog shown by the same submit that started this
                    // request, then shows the bundle's msg.
                    dialog.cancel();
                    Toast.makeText(FindPasswordActivity.this, b.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
