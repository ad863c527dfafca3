/*
 * Data holder for one news item: its text, its category, its pictures, its extra info and, for the
 * first row of a list, the carousel images.
 */
package com.garlevel.jsdb.bean;

import java.util.List;

/**
 * 新闻
 */
public class NewsPub {

	private int id;
	private String title;
	/**
	 * 短标题
	 */
	private String shortTitle;
	/**
	 * 摘要
	 */
	private String degist;
	private String body;
	/**
	 * 所属栏目id
	 */
	private String categoryId;
	/**
	 * 评论数
	 */
	private Integer reviewCount;
	/**
	 * 新闻图片
	 */
	private List<NewsFile> imgList;
	/**
	 * The item's type, kind and cover picture are kept here, not on NewsPub itself.
	 */
	private NewsExt newsExt;
	/**
	 * 轮播图片（列表首行）
	 */
	private List<RunImage> listrunimage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getDegist() {
		return degist;
	}

	public void setDegist(String degist) {
		this.degist = degist;
	}

	public String getBody() {
		return body;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * A boxed count that may be absent, unlike the int count in NewsExt.
	 */
	public Integer getReviewCount() {
		return reviewCount;
	}

	public List<NewsFile> getImgList() {
		return imgList;
	}

	public NewsExt getNewsExt() {
		return newsExt;
	}

	public void setNewsExt(NewsExt newsExt) {
		this.newsExt = newsExt;
	}

	public List<RunImage> getListrunimage() {
		return listrunimage;
	}

	public void setListrunimage(List<RunImage> listrunimage) {
		this.listrunimage = listrunimage;
	}
}
