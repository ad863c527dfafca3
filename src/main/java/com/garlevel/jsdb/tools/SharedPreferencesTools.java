/*
 * Thin helpers over private SharedPreferences files, one file per fileName, that write and read
 * only strings. Writes use commit, which finishes writing before returning. NORMALSIZE and
 * SIZENAME are in-memory defaults for body text size and are not read from preferences here.
 */
package com.garlevel.jsdb.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写，值均以字符串保存
 */
public class SharedPreferencesTools {

	/**
	 * 正文字体大小：0 大 1 中 2 小
	 */
	public static int NORMALSIZE = 1;

	/**
	 * 正文字体名称
	 */
	public static String SIZENAME = "中";

	/**
	 * 取文件 fileName 中 key 的值，没有时为 null
	 */
	public static String getValue(Context context, String key, String fileName) {
		// getString gives null for a missing key. It would throw ClassCastException for a
		// non-string value, which the setValue methods here never write.
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * 取文件 fileName 中的全部值
	 */
	public static Map<String, ?> getValue(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
	}

	public static void setValue(Context context, String key, String value, String fileName) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * All entries go into one editor and one commit, so the whole map is written together rather
	 * than key by key.
	 */
	public static void setValue(Context context, Map<String, String> map, String fileName) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}
}
