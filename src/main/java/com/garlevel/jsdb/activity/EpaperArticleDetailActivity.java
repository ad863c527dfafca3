/*
 * Shows one e-paper article. After wiring the back button and the swipe-back gesture, a background
 * task asks PaperServer for the article by id and paper name, then fills the title and body views
 * on the main thread.
 */
package com.garlevel.jsdb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.server.PaperServer;
import com.garlevel.jsdb.tools.SharedPreferencesTools;

import org.json.JSONObject;

/**
 * 电子报文章详情，extras: aid 文章id，paperName 报纸名
 */
public class EpaperArticleDetailActivity extends BaseActivity {
	TextView title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_epaper_article_detail);
		setNeedBackGesture(true);
		title = (TextView) findViewById(R.id.article_title);
		content = (TextView) findViewById(R.id.article_content);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new LoadData().execute();
	}

	/**
	 * Hands onPostExecute the data object of a reply whose ret is 1. It returns null for any other
	 * ret, for unparsable text or for a missing field, and onPostExecute turns null into a failure
	 * toast.
	 */
	private class LoadData extends AsyncTask<Object, Object, JSONObject> {
		@Override
		protected JSONObject doInBackground(Object... params) {
			String uid = SharedPreferencesTools.getValue(EpaperArticleDetailActivity.this, "uid", "uid");
			// aid falls back to 0 when the extra is absent, and a missing uid is sent as an empty
			// string.
			String result = new PaperServer().getArticle(getIntent().getIntExtra("aid", 0),
					getIntent().getStringExtra("paperName"), uid == null ? "" : uid);
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("ret") == 1) {
					return json.getJSONObject("data");
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject article) {
			if (article == null) {
				Toast.makeText(getApplicationContext(), "文章获取失败", Toast.LENGTH_SHORT).show();
			} else {
				title.setText(article.optString("title"));
				content.setText(article.optString("content"));
			}
		}
	}
}
