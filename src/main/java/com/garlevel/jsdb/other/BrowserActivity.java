/*
 * Shows a web page inside the app. onCreate reads a url and a title from the launching intent's
 * extras, puts the title in the header and loads the url into the WebView. onStart then installs a
 * WebViewClient and applies zoom, wide-viewport, JavaScript and default-encoding settings. The
 * Back key steps back through the WebView's history while there is any, and the header button
 * closes the activity.
 */
package com.garlevel.jsdb.other;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.jsdb.R;

/**
 *   内置浏览器
 */
public class BrowserActivity extends Activity {
	
	TextView headTitle;
	Button back;
	WebView browsBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		String url = getIntent().getExtras().getString("url");
		String wbName = getIntent().getExtras().getString("wbName");
		
		back = (Button) findViewById(R.id.back);
		headTitle = (TextView) findViewById(R.id.headTitle);
		headTitle.setText(wbName);
		browsBody = (WebView) findViewById(R.id.browserBody);
		// The page load starts here, and the client and settings are applied afterwards in
		// onStart, which the lifecycle runs after onCreate.
		browsBody.loadUrl(url);
				
		back.setOnClickListener(new Click());
		browsBody.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Returning true consumes the Back key, so the activity stays open while the page
				// history has entries. Returning false lets the activity's default Back handling
				// close it.
				if (keyCode == KeyEvent.KEYCODE_BACK && browsBody.canGoBack()) {
					browsBody.goBack();
					flag = true;
				}
				return flag;
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onStart() {
		super.onStart();
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		browsBody.setWebViewClient(new WebViewClient());
		WebSettings ws = browsBody.getSettings();
		ws.setUseWideViewPort(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptEnabled(true);
		// This encoding is used only for pages that do not declare their own charset.
		ws.setDefaultTextEncodingName("gbk");
	}

	/**
	 * Closes the activity only when the clicked view is the header back button.
	 */
	class Click implements View.OnClickListener {

		public void onClick(View v) {
			if (v == back) {
				finish();
			}
		}
	}

}
