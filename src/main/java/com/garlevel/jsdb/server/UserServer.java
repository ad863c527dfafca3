/*
 * Wraps the member endpoints: login, register, password recovery and change, logout, avatar upload
 * and profile update. Most methods hand a caller-built map to Tools.httpPost and return the raw
 * body, which is null when the request fails. userLogin and updateInfo read the JSON envelope of
 * ret, msg and data themselves. Only userLogin stores the result, through Tools.saveUserInfo,
 * which also sets PublicValue.USER.
 */
package com.garlevel.jsdb.server;

import android.content.Context;

import com.google.gson.Gson;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.StringTools;
import com.garlevel.jsdb.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用户接口
 *
 */
public class UserServer {

	/**
	 * 登录，成功时保存用户信息
	 * @param phone 手机号或用户名
	 * @param pwd 密码
	 * @return 服务器返回的提示信息，无响应或解析失败时为 null
	 */
	public String userLogin(String phone, String pwd, Context ctx, String uid){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phoneNumber", phone);
		params.put("password", pwd);
		params.put("uuid", uid);
		// No value in this map is a List, so httpPost sends it as a URL-encoded form rather than
		// multipart.
		String result = Tools.httpPost(params, PublicValue.BASEURL + "member/login", true, "utf-8");
		if(result == null){
			return null;
		}
		try {
			JSONObject root = new JSONObject(result);
			if(root.getInt("ret") == 1){
				Member member = new Gson().fromJson(root.getString("data"), Member.class);
				// 本地校验旧密码时要用到
				member.setPassword(pwd);
				Tools.saveUserInfo(member, ctx);
			}
			// msg is returned for both outcomes, so a non-null result does not by itself mean the
			// login succeeded. If ret is 1, the member is saved before msg is read.
			return root.getString("msg");
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 注册 (phoneNumber, realname, password, email, uuid)，返回原始响应
	 */
	public String rigest(Map<String, Object> params){
		return Tools.httpPost(params, PublicValue.BASEURL + "member/register", true, "utf-8");
	}

	/**
	 * 找回密码，name 已由调用方编码，email 在此编码
	 */
	public String findPwd(String name, String email){
		// email goes through StringTools.URLEncoding, so a null email becomes an empty parameter
		// rather than the text null.
		String url = PublicValue.BASEURL + "member/findPwd?name=" + name + "&email=" + StringTools.URLEncoding(email, StringTools.UTF8);
		return Tools.executeHttpGet(url);
	}

	/**
	 * 修改密码，返回原始响应
	 */
	public String changePwd(Map<String, Object> params){
		return Tools.httpPost(params, PublicValue.BASEURL + "member/changePwd", true, "utf-8");
	}

	/**
	 * 退出登录，返回原始响应
	 */
	public String logout(Map<String, Object> params){
		return Tools.httpPost(params, PublicValue.BASEURL + "member/logout", true, "utf-8");
	}

	/**
	 * 上传头像 (myfiles 为本地文件路径列表)，返回原始响应
	 * @param path 接口路径，如 member/upload
	 */
	public String upLoadInfo(Map<String, Object> params, String path){
		// BASEURL always ends with /, so path is given without a leading slash, as in
		// member/upload.
		return Tools.httpPost(params, PublicValue.BASEURL + path, true, "utf-8");
	}

	/**
	 * 修改用户信息
	 * @param path 接口路径，如 member/update
	 * @return 修改后的用户，无响应或 ret 不为 1 时为 null
	 */
	public Member updateInfo(Map<String, Object> params, String path) throws JSONException{
		// Unlike userLogin, a malformed reply here is thrown to the caller as JSONException
		// instead of being turned into null.
		String result = Tools.httpPost(params, PublicValue.BASEURL + path, true, "utf-8");
		if(result == null){
			return null;
		}
		JSONObject root = new JSONObject(result);
		if(root.getInt("ret") != 1){
			return null;
		}
		// The parsed Member is only returned: it is not written to preferences and
		// PublicValue.USER is left unchanged.
		return new Gson().fromJson(root.getString("data"), Member.class);
	}
}
