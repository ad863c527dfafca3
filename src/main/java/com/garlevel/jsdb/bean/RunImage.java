/*
 * Data holder for one carousel picture: the news item it opens, its title and caption, that item's
 * type, and the cover path and name.
 */
package com.garlevel.jsdb.bean;

/**
 * 轮播图片：所属新闻及其封面
 */
public class RunImage {

	/**
	 * 所属新闻id
	 */
	private int newsId;
	private String title;
	/**
	 * 图片说明
	 */
	private String summary;
	/**
	 * 所属新闻类型，见 NewsType
	 */
	private int type;
	private String faceImgPath;
	private String faceImgName;

	public int getNewsId() {
		return newsId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public int getType() {
		return type;
	}

	public String getFaceImgPath() {
		return faceImgPath;
	}

	public String getFaceImgName() {
		return faceImgName;
	}
}
