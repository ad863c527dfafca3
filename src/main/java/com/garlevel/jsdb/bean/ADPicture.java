/*
 * Data holder for an ad's click-through url and its picture file.
 */
package com.garlevel.jsdb.bean;

/**
 * 新闻详情页广告
 */
public class ADPicture {

	/**
	 * 点击打开的链接
	 */
	private String url;
	private NewsFile faceImage;

	public String getUrl() {
		return url;
	}

	public NewsFile getFaceImage() {
		return faceImage;
	}
}
