/*
 * Data holder for a user profile. Nickname, photo, email, phone number and password have setters.
 * id and memcode have only getters, so they keep whatever value the object was filled with.
 */
package com.garlevel.jsdb.bean;

/**
 * 用户
 */
public class Member {

	private int id;
	/**
	 * 昵称
	 */
	private String nickName;
	/**
	 * 头像地址
	 */
	private String photo;
	private String email;
	private String phoneNumber;
	private String password;
	private String memcode;

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMemcode() {
		return memcode;
	}
}
