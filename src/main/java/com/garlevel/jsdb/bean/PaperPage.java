/*
 * Data holder for one e-paper page's name and picture path.
 */
package com.garlevel.jsdb.bean;

/**
 * 电子报版面
 */
public class PaperPage {

	/**
	 * 版面名称
	 */
	private String pageName;
	/**
	 * 版面图片，相对于该报图片目录
	 */
	private String picUrl;

	public String getPageName() {
		return pageName;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
