/*
 * Helpers shared by the detail tests: row starts from WelcomeActivity each time, and row, login,
 * reply and page wait for the background work a screen starts before reading its result. They read
 * Robolectric's shadows for started intents, the latest dialog and the latest toast, so they
 * assume one screen acts at a time.
 */
package com.garlevel.jsdb.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlevel.jsdb.AppTestBase;
import com.garlevel.jsdb.MainFragment;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.WelcomeActivity;
import com.garlevel.user.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

abstract class DetailTestBase extends AppTestBase {

	/** From the launcher, clicks row pos of the 要闻 tab (1: carousel, then ids 114, 113, ... of the stand-in). */
	static Intent row(int pos) throws Exception {
		// A fresh launcher and main screen on each call, so earlier activities are never reused.
		MainFragment main = open(MainFragment.class, nextStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		// More than 10 entries, so every position the tests click already exists.
		waitFor(() -> main.findViewById(R.id.listview) != null && ((ListView) main.findViewById(R.id.listview)).getCount() > 10);
		((ListView) main.findViewById(R.id.listview)).performItemClick(null, pos, 0);
		return nextStarted(main);
	}

	static void assertOpens(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Logs the stand-in's member in on the LoginActivity that a has just asked for. */
	static void login(Activity a) throws Exception {
		// Consumes the intent a started and asserts it is the login screen.
		Intent intent = nextStarted(a);
		assertOpens(LoginActivity.class, intent);
		LoginActivity login = open(LoginActivity.class, intent);
		((EditText) login.findViewById(R.id.login_name)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password)).setText("abc123");
		login.findViewById(R.id.login_button).performClick();
		// LoginActivity finishes only on success, so a failed login ends this wait with a timeout
		// after ten seconds.
		waitFor(login::isFinishing);
	}

	/** Saves text in the open reply box; the toast that follows. */
	static String reply(String text) throws Exception {
		Dialog box = ShadowDialog.getLatestDialog();
		// Counted before the click so an earlier toast with the same text is not taken for the
		// answer.
		int shown = ShadowToast.shownToastCount();
		((EditText) box.findViewById(R.id.edit)).setText(text);
		box.findViewById(R.id.save).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the detail page was handed once loaded. */
	static String page(Activity d) throws Exception {
		WebView web = d.findViewById(R.id.web_content);
		// The javascript: call is the one that hands data to the page, so it marks loading as
		// done.
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		return shadowOf(web).getLastLoadedUrl();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps share: the chooser's SEND intent. */
	static Intent share(Activity d) {
		d.findViewById(R.id.share).performClick();
		// Share starts the chooser at once, so no wait is needed.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The SEND intent the chooser wraps, with the subject and text to share.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}
}
