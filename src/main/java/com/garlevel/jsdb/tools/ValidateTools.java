/*
 * Checks registration input against precompiled regular expressions; each method returns false for
 * null instead of throwing.
 */
package com.garlevel.jsdb.tools;

import java.util.regex.Pattern;

/**
 * 注册信息校验
 */
public class ValidateTools {

	/**
	 * 密码由6-20位数字和字母组成
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

	/**
	 * 大陆手机号
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 邮箱，例如 example@qq.com
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	public static boolean passwordValidate(String password) {
		// Only ASCII letters and digits, 6 to 20 of them, so "abc12" (5 characters) and "abc_123"
		// both fail.
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean phoneValidate(String phone) {
		// 11 digits: a 1, then a digit from 3 to 9, then nine more. So 13800000000 passes and
		// 12800000000 fails.
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean emailValidate(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
