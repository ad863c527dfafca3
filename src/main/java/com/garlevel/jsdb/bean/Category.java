/*
 * Data holder for a column category: its id, display name and type number, all with getters only.
 */
package com.garlevel.jsdb.bean;

/**
 * 栏目分类
 */
public class Category {

	private int id;
	/**
	 * 分类名称
	 */
	private String cname;
	private int type;

	public int getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}

	public int getType() {
		return type;
	}
}
