package com.garlevel.jsdb.server;

import com.google.gson.Gson;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  订阅
 *
 */
public class SubscriptionServer {
	
	/**
	  * 2、获取订阅的分类
	   long memberid; //用户id <br>
	 int type; //1-取用户订阅的分类 2-重定义用户订阅的分类
	 * @param type
	 * @param memberid
	 * @return
	 */
	public String getSubscriptList(int type, int memberid, String uid){
		// Returns the raw response text unparsed.
		String url = PublicValue.BASEURL +  "category/listBook?type="+ type +"&memberid=" + memberid + "&uuid="+uid;
		return Tools.executeHttpGet(url);
	}
	/**
	 * 提交用户订阅信息 <br>
	 * String memberid; //	用户id <br>
	 * int type; //1-取用户订阅的分类 2-重定义用户订阅的分类 <br>
	 * String categoryid; //	用户分类id <br>
	 * @param path 接口路径，含查询串起始部分
	 * @param memberid 用户 id 
	 * @param typeid 1-取用户订阅的分类 2-重定义用户订阅的分类
	 * @param categoryid //用户分类id
	 * @return
	 */
	public String upLoad(String path,int memberid, int typeid,  int categoryid, String uid){
		// path must already end in "?" or "&", because memberid is appended with no separator. For
		// example, path "x?" yields BASEURL + "x?memberid=5&type=1&...".
		String url = PublicValue.BASEURL + path + "memberid=" + memberid + "&type=" + typeid + "&categoryid=" +categoryid+"&uuid="+uid;
		return Tools.executeHttpGet(url);
	}
	
	/**
	 * 12、我的订阅
	 * @param memberid	用户id
	 * @param type		对应分类ID
	 * @param startid     上次获取的新闻ID，若为首次，则为0 
	 * @param count	     单次请求的新闻数目
	 * @param categoryid  	0-所有新闻   ， 其他-对应分类ID  <br>
	 * @param uid		 手机唯一标示码
	 * @return
	 */
	public List<NewsPub> getMySubscriptList(int memberid, int type, int startid,
			int count,  int categoryid, String uid) {
		// Three outcomes: an empty list when there is no response, null when ret is not 1 or the
		// JSON fails, and otherwise only items that have a newsExt.
		String url = PublicValue.BASEURL +  "news/listBookNews?type="+ type +"&memberid=" + memberid + "&startid=" + startid
				+"&count=" +count + "&categoryid="+categoryid+"&uuid="+uid;
		String result = Tools.executeHttpGet(url);
		List<NewsPub> list = new ArrayList<NewsPub>();
		try {
			if(result != null){
				JSONObject jsonObject = new JSONObject(result);
				int ret = jsonObject.getInt("ret");
				if(ret == 1){
					Gson gson = new Gson();

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if(jsonArray != null){
						for(int i = 0 ;i<jsonArray.length();i++){
							NewsPub newsPub = gson.fromJson(jsonArray.getString(i),NewsPub.class);
							if(newsPub != null && newsPub.getNewsExt() != null){
								list.add(newsPub);
							}
						}
					}
				}else{
					list = null;
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}


}
