/*
 * Builds the category-list URL from type, media id and device id, and returns the raw GET response
 * unparsed.
 */
package com.garlevel.jsdb.server;

import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;

public class MainServer {
	
	public String getCategoryList(int type, int mediaid, String uid) {
		String url = PublicValue.BASEURL + "category/list?type=" + type + "&mediaid=" + mediaid + "&uuid=" + uid;
		return Tools.executeHttpGet(url);
	}
}
