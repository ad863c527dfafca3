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
	 * @param silent true 时不弹出选择框，直接交给 platform（或系统默认）处理
	 * @param platform 指定分享应用的包名，null 时不限
	 */
	public void showShare(boolean silent, String platform, Context context, NewsPub news) {
		String url = PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + news.getId();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, news.getTitle() + " " + url);
		if (platform != null) {
			intent.setPackage(platform);
		}
		Intent target = silent ? intent : Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(target);
	}
}
