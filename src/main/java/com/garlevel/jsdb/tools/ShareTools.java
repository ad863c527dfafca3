/*
 * Opens the system share chooser with a plain-text message: the news title as subject, and the
 * title followed by a link to the news page on the server as the text.
 */
package com.garlevel.jsdb.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garlevel.jsdb.bean.NewsPub;

/**
 * 分享新闻（标题和链接）
 */
public class ShareTools {

	/**
	 * 通过系统分享选择框分享（调用方传 false, null）
	 */
	public void showShare(boolean silent, String platform, Context context, NewsPub news) {
		// The link uses BASEURL and the news id, so it points at the same server the app's
		// endpoints use.
		String url = PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + news.getId();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " " + url);
		Intent target = Intent.createChooser(intent, "分享到");
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(target);
	}
}
