/*
 * Data holder for one e-paper publish date string.
 */
package com.garlevel.jsdb.bean;

/**
 * 电子报出版日期
 */
public class PaperDate {

	/**
	 * yyyy-MM-dd 开头
	 */
	private String publishDate;

	public String getPublishDate() {
		return publishDate;
	}
}
