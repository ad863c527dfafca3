/*
 * Builds GET URLs for the e-paper endpoints by appending the paper name, date, article id and
 * device id as query parameters. It returns the raw body from Tools.executeHttpGet, which is null
 * on failure or a non-200 status, so callers parse the JSON themselves.
 */
package com.garlevel.jsdb.server;

import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;

/**
 *  电子报
 *
 */
public class PaperServer {

	/**
	 * 某天的版面 (ret, pages)，返回原始响应
	 * @param date yyyy-MM-dd
	 */
	public String getPagesJson(String paperName, String date, String uid){
		// Values are concatenated exactly as given, with no encoding here, so callers pass them
		// already URL-safe.
		String url = PublicValue.BASEURL + "paper/pages?paperName=" + paperName + "&date=" + date + "&uuid=" + uid;
		return Tools.executeHttpGet(url);
	}

	/**
	 * 有报纸的日期 (ret, times)，返回原始响应
	 */
	public String getPaperDate(String paperName, String uid){
		String url = PublicValue.BASEURL + "paper/dates?paperName=" + paperName + "&uuid=" + uid;
		return Tools.executeHttpGet(url);
	}

	/**
	 * 文章详情 (ret, data)，返回原始响应
	 */
	public String getArticle(int aid, String paperName, String uid){
		String url = PublicValue.BASEURL + "paper/article?aid=" + aid + "&paperName=" + paperName + "&uuid=" + uid;
		return Tools.executeHttpGet(url);
	}
}
