/*
 * Posts one comment as a form to the server's comment/post endpoint through Tools.httpPost and
 * reduces the JSON reply to a single success flag.
 */
package com.garlevel.jsdb.server;

import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  新闻评论
 *
 */
public class NewsCommentServer {

	/**
	 * 发表评论
	 * @param txt 评论内容
	 * @param newsId 新闻id
	 * @param replyId 回复的评论id，为 null 时是新评论
	 * @param memberid 用户id
	 * @param userName 用户昵称
	 * @return ret 为 1 时为 true
	 */
	public boolean postComment(String txt, int newsId, Integer replyId, String memberid, String userName){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", txt);
		params.put("newsid", newsId + "");
		// The replyid key is left out entirely when replyId is null, so the form never carries an
		// empty reply id.
		if (replyId != null) {
			params.put("replyid", replyId + "");
		}
		params.put("memberid", memberid);
		params.put("userName", userName);
		String result = Tools.httpPost(params, PublicValue.BASEURL + "comment/post", true, "utf-8");
		try {
			// Several cases give false: a null reply from httpPost (failure or non-200),
			// unparsable JSON, or a reply without ret, since getInt then throws JSONException.
			// Only ret exactly 1 gives true.
			return result != null && new JSONObject(result).getInt("ret") == 1;
		} catch (JSONException e) {
			return false;
		}
	}
}
