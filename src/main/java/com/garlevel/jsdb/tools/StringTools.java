/*
 * URL-encodes query and form values with a named charset; the UTF8 constant is the name used with
 * it.
 */
package com.garlevel.jsdb.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具
 */
public class StringTools {

	public static final String UTF8 = "UTF-8";

	/**
	 * 按 charset 做 URL 编码，null 时为 ""
	 */
	public static String URLEncoding(String s, String charset) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name gives back the text unencoded instead of throwing.
			return s;
		}
	}
}
