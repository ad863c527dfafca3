/*
 * Data holder for the extra fields of a news item: its type, kind of item, cover picture and
 * review count.
 */
package com.garlevel.jsdb.bean;

/**
 * 新闻扩展信息
 */
public class NewsExt {

	/**
	 * 新闻类型，见 NewsType；-1 为轮播行
	 */
	private Integer type;
	/**
	 * 0 普通 1 原创 2 专题
	 */
	private int infoType;
	/**
	 * 封面图片路径
	 */
	private String faceImgPath;
	/**
	 * 封面图片文件名
	 */
	private String faceImgName;
	/**
	 * 评论数
	 */
	private int reviewCount;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getInfoType() {
		return infoType;
	}

	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}

	/**
	 * Callers build the cover URL from this path, a size part and getFaceImgName.
	 */
	public String getFaceImgPath() {
		return faceImgPath;
	}

	public String getFaceImgName() {
		return faceImgName;
	}

	public int getReviewCount() {
		return reviewCount;
	}
}
