/*
 * Start-up screen that first makes sure a device id is stored. It then fetches the news category
 * list on a background thread, saves that list's data array, opens MainFragment and closes itself.
 * A failed request or unreadable reply is ignored, and the app still moves on with whatever list
 * was saved before.
 */
package com.garlevel.jsdb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garlevel.jsdb.server.MainServer;
import com.garlevel.jsdb.tools.SharedPreferencesTools;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 启动页：取新闻分类存入 word_news_category 后打开主界面。取不到时沿用上次保存的分类。
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// 设备标识：首次启动时生成，存入 uid 与 UUID 两处供各页面读取
		if (SharedPreferencesTools.getValue(this, "uid", "uid") == null) {
			String id = UUID.randomUUID().toString();
			SharedPreferencesTools.setValue(this, "uid", id, "uid");
			SharedPreferencesTools.setValue(this, "UUID", id, "UUID");
		}
		new Thread() {
			public void run() {
				String uid = SharedPreferencesTools.getValue(WelcomeActivity.this, "uid", "uid");
				// type 0: 新闻栏目（NewsFragment 以 type 0 建每个新闻页）
				String result = new MainServer().getCategoryList(0, 0, uid == null ? "" : uid);
				try {
					JSONObject json = new JSONObject(result);
					// Only a ret of 1 replaces the saved list; any other ret or a parse error
					// leaves it unchanged.
					if (json.getInt("ret") == 1) {
						SharedPreferencesTools.setValue(WelcomeActivity.this, "word_news_category",
								json.getJSONArray("data").toString(), "word_news_category");
					}
				} catch (Exception e) {
				}
				// Starting the next screen has to run on the main thread, and it happens whether
				// or not the fetch worked.
				runOnUiThread(new Runnable() {
					public void run() {
						startActivity(new Intent(WelcomeActivity.this, MainFragment.class));
						finish();
					}
				});
			}
		}.start();
	}
}
