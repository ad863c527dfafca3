/*
 * Holds process-wide mutable statics read across the app: server URLs, image name prefixes, screen
 * width, the logged-in member, device id and category list. Some are filled at runtime, such as
 * WIDTH by Tools.getScreenWidth and USER by Tools.saveUserInfo and cleanUserInfo.
 * IMAGE_SERVER_PATH copies BASEURL during class initialisation, so assigning BASEURL later does
 * not change it.
 */
package com.garlevel.jsdb.tools;

import com.garlevel.jsdb.bean.Category;
import com.garlevel.jsdb.bean.Member;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与运行时共享的值
 */
public class PublicValue {

	/**
	 * 服务器地址（以 / 结尾），可由系统属性 jsdb.server 指定
	 */
	public static String BASEURL = withSlash(System.getProperty("jsdb.server", "http://127.0.0.1:8080/"));

	/**
	 * 图片服务器地址，图片与接口同一服务器
	 */
	public static String IMAGE_SERVER_PATH = BASEURL;

	/**
	 * 小图前缀
	 */
	public static String IMG_SIZE_S = "s_";

	/**
	 * 中图前缀
	 */
	public static String IMG_SIZE_M = "m_";

	/**
	 * 科技农技栏目id
	 */
	public static int CID = 29;

	/**
	 * 屏幕宽度（像素），由 Tools.getScreenWidth 设置
	 */
	public static int WIDTH;

	/**
	 * 当前登录用户，未登录时为 null
	 */
	public static Member USER;

	/**
	 * 设备唯一标示码
	 */
	public static String HARDID;

	/**
	 * 新闻分类
	 */
	public static List<Category> CATEGORYS = new ArrayList<Category>();

	/**
	 * 临时图片目录（以 / 结尾），在应用的临时目录下
	 */
	public static String tempImage = new File(System.getProperty("java.io.tmpdir"), "jsdb_images").getPath() + "/";

	/**
	 * Adds a slash only when missing, so "a" becomes "a/" and "a/" stays as it is; endpoint paths
	 * are then appended without a leading slash.
	 */
	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}
}
