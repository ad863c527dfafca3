/*
 * Holds integer codes for kinds of news entries, 0 through 7, plus -1 for an app-update entry.
 * They are plain ints, so nothing checks that a value is one of them.
 */
package com.garlevel.jsdb.bean;

/**
 * 新闻类型
 */
public class NewsType {

	/**
	 * 文字
	 */
	public static final int NEWSTYPE_WORD = 0;
	
	/**
	 * 图片新闻
	 */
	public static final int NEWSTYPE_PIC = 1;
	/**
	 * 视频新闻
	 */
	public static final int NEWSTYPE_VIDEO = 2;
	/**
	 * 广告新闻
	 */
	public static final int NEWSTYPE_AD = 3;
	/**
	 * 焦点图
	 */
	public static final int NEWSTYPE_FOCUSE = 4;
	/**
	 * 电台
	 */
	public static final int NEWSTYPE_RADIO = 5;
	
	/**
	 * 徽记
	 */
	public static final int NEWSTYPE_PEOPLE = 6;
	/**
	 * 专题
	 */
	public static final int NEWSTYPE_SPECIAL = 7;
	public static final int APP_UPDATE = -1;
}
