/*
 * Fetches one page of cms list items for a type and category, and maps the "data" array to NewsPub
 * objects with Gson. It returns an empty list when there is no response, and null when ret is not
 * 1 or the JSON cannot be parsed. Otherwise it returns every element that Gson maps to a non-null
 * value, with no newsExt filter.
 */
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
 *  科技农技
 *
 */
public class TechnologyServer {

	/**
	 * 3、科技农技、生活、item地图	接口
	*  long startid; //上次获取的新闻ID，若为首次，则为0 <br>
　　int count; //单次请求的新闻数目 <br>
　　int type; //类型 <br>
　　Long categoryid; //分类ID<br>
　　String uuid 手机唯一标示码<br>
	 */
	public List<NewsPub> getTechnologyList(int type, int startid, int count,int categoryid,String uid){
		// startid 0 requests the first page; a later call passes the id of the last item received.
		String url = PublicValue.BASEURL +  "cms/list?type="+ type +"&startid=" + startid + "&count=" +count +"&categoryid="+categoryid+"&uuid="+uid;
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
							if(newsPub != null){
								list.add(newsPub);
							}
						}
					}
				}else{
					// Null here, versus the empty list left for a missing response, lets a caller
					// tell a server-side failure from no reply.
					list = null;
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
}
