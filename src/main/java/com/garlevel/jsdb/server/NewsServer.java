/*
 * Wraps the news HTTP endpoints. Each method appends query parameters to PublicValue.BASEURL and
 * fetches with Tools.executeHttpGet, or with Tools.httpPost for search. It then either returns the
 * raw response text or parses a JSON envelope into NewsPub or RunImage objects with Gson, skipping
 * elements that map to null. The methods differ in what they return when there is no response:
 * some return an empty list and others return null. No state is shared; each call builds its own
 * Gson.
 */
package com.garlevel.jsdb.server;

import android.util.Log;

import com.google.gson.Gson;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.bean.RunImage;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *   新闻接口
 *
 */
public class NewsServer {
	
	
	/** 13、财经文化、农处信息、综合新闻 <br>
	 * long startid; //上次获取的新闻ID，若为首次，则为0 <br>
	 * int count; //单次请求的新闻数目 <br>
	 * Long categoryid; //分类ID <br>
	 * String uuid 手机唯一标示码
	**/
	public List<NewsPub> getNewsList(int startid, int cid, int count, String uid){
		// Every value is concatenated as is, so uid lands in the query string unencoded.
		String url = PublicValue.BASEURL + "news/list?categoryid=" + cid + "&startid=" + startid + "&count="+count+ "&uuid=" + uid;
		String result = Tools.executeHttpGet(url);
		List<NewsPub> list = new ArrayList<NewsPub>();
		Gson gson = new Gson();
		try {
			// With a null response, or with a ret other than 1, the method returns the empty list
			// created above, not null.
			if(result != null){
				JSONObject root = new JSONObject(result);
				// getInt throws JSONException when "ret" is missing or not numeric, and the catch
				// below turns that into a null result.
				int ret = root.getInt("ret");
				if(ret == 1){
					JSONArray newslist = root.getJSONArray("data");
					if(newslist != null){
						for(int i=0 ; i<newslist.length(); i++){
							// Each array element is turned back into JSON text and mapped by Gson.
							// A JSON null element maps to null and is skipped by the check below.
							NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
							// Items without a newsExt are dropped, so the list can hold fewer than
							// count items.
							if(news != null && news.getNewsExt() != null){
								list.add(news);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Null marks a malformed response, as distinct from an empty one. Any items already
			// collected are discarded.
			list = null;
		}
		return list;
	}
	
	

	/**
	  * 1.	图片轮换接口
	 * @param cid
	 * @param uid
	 * @return
	 */
	public List<RunImage> getRunImg(int cid,String uid){
		String url = PublicValue.BASEURL +"runimg/list?categoryid="+ cid + "&uuid="+uid;
		String result = Tools.executeHttpGet(url);
		List<RunImage> list = new ArrayList<RunImage>();
		try {
			if(result != null){
				JSONObject jsonObject = new JSONObject(result);
				Gson gson = new Gson();
				int ret = jsonObject.getInt("ret");
				if(ret ==1){

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if(jsonArray != null){
						for(int i = 0;i<jsonArray.length();i++){
							RunImage rImage = gson.fromJson(jsonArray.getString(i),RunImage.class);
							// Unlike getNewsList, every non-null image is kept; there is no
							// newsExt filter.
							if(rImage != null){
								list.add(rImage);
							}
						}
					}

				}
			}
		} catch (JSONException e) {
			// A missing "ret" or "data" key throws here too, so a response without them yields
			// null rather than an empty list.
			list = null;
		}
		return list;
	}


	/**
	 *  16、新闻内容
	 * INT newsid; //新闻id
　　INT memberid; //用户id
　　String device; //设备号
	 * @param newsid
	 * @param memberid
	 * @param device
	 * @return
	 */
	public String getNewsDetail(int newsid, int memberid, String device, String pNumber,int cid){
		// Returns the response text unparsed. Callers get null exactly when executeHttpGet gave
		// null.
		String url = PublicValue.BASEURL+"news/detail?newsid="+newsid+"&uuid="+device+"&phoneNumber=" +pNumber+ "&categoryid="+cid;
		String result = Tools.executeHttpGet(url);
		// Only a non-null response is logged; the result is returned either way.
		if(result != null){
			Log.i("info", result);
		}
		return result;
	}
	/**
	 * 
	  //科技生活
	 * @param newsid 新闻id
	 * @param memberid 用户id
	 * @param device 设备号
	 * @param pNumber 手机号
	 * @param cid 分类id
	 * @return
	 */
	public String getTechonologyNewsDetail(int newsid, int memberid, String device, String pNumber,int cid){
		// Same as getNewsDetail, but calls the cms/detail path, the detail counterpart of
		// TechnologyServer's cms/list.
		String url = PublicValue.BASEURL+"cms/detail?newsid="+newsid+"&uuid="+device+"&phoneNumber=" +pNumber+ "&categoryid="+cid;
		String result = Tools.executeHttpGet(url);
		if(result != null){
			Log.i("info", result);
		}
		return result;
	}
	
	public String getNewsDetaild(int newsid, int memberid){
		String url = PublicValue.BASEURL+"getNewsById.do?newsid="+newsid+"&memberid=" + memberid;
		// The full request URL is logged before the fetch, and the raw reply is passed straight
		// back.
		Tools.log(url);
		return Tools.executeHttpGet(url);
	}

	/**
	 * 18.最近阅读的文章列表
	 * @param memberid
	 * @param device
	 * @return
	 */
	public String getLateReadPaper(int memberid, String device){
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		sb.append("getLateReadPaper.do?");
		// The appends build memberid=…&device=… after the "?" added above.
		sb.append("memberid=").append(memberid).append("&device=").append(device);
		return Tools.executeHttpGet(sb.toString());
	}
	
	
	public NewsPub getNewsDetailBean(int newsid, int memberid, String device, String version){
		String url = PublicValue.BASEURL+"getNewsById.do?newsid="+newsid+"&memberid=" + memberid + "&device="+device+"&version="+version;
		String result = Tools.executeHttpGet(url);
		NewsPub news = null;
		// Returns null in three cases: no response, a ret other than 1, and a JSONException, which
		// the empty catch swallows, leaving news null.
		if(result == null){
			return null;
		}
		try {
			JSONObject jo = new JSONObject(result);
			int ret = jo.getInt("ret");
			if(ret == 1){
				Gson gson = new Gson();
				// Here "data" is a single object rather than an array, so it maps to one NewsPub.
				news = gson.fromJson(jo.getString("data"),NewsPub.class);
			}
		} catch (JSONException e) {
		}
		return news;
	}

	/**
	 * 17.获取大栏目下的新闻列表 
	 * 接口地址
getNewsList.do?cid=栏目ID&count=数目&startid=开始ID&memberid=会员ID&device=设备号&version=版本号
	 * @param count
	 * @param startId
	 * @return
	 */
	public List<NewsPub> getNewsList(int cid, int count, int startId,int memberid, String device, String version){
		// Unlike the first getNewsList overload, this one reads "newslist" without checking "ret".
		// It also returns null rather than an empty list when there is no response, because
		// listNews is only created after the parse starts.
		List<NewsPub> listNews = null;
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		sb.append("getNewsList.do?cid=").append(cid).append("&count="+count);
		sb.append("&startid=").append(startId)
		.append("&memberid=").append(memberid).append("&device="+device).append("&version="+version);
		Tools.log(sb.toString());
		String json = Tools.executeHttpGet(sb.toString());
		try {
			if(json != null){
				JSONObject root = new JSONObject(json);
				// A response without "newslist" throws here, so the method returns null.
				JSONArray newslist = root.getJSONArray("newslist");
				Gson gson = new Gson();
				listNews = new ArrayList<NewsPub>();
				for(int i=0 ; i<newslist.length(); i++){
					NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
					if(news != null){
						listNews.add(news);
					}
				}
			}
		} catch (JSONException e) {
			listNews = null;
		}
		return listNews;
	}
	
	

	/**************************************************
	 ******************** 直  播    ********************
	 **************************************************/
	/**
	 * 15、直播
	 * @return
	 */
	public List<NewsPub> getLivenewsList(int count, int startId,int memberid, String device, String version){
		// Returns null when there is no response, when ret is not 1, or when parsing fails. It
		// returns an empty list only when ret is 1 and "data" is an empty array.
		List<NewsPub> listNews = null;
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		sb.append("getLiveNews.do?count=").append(count);
		sb.append("&startid=").append(startId)
		.append("&memberid=").append(memberid).append("&device="+device).append("&version="+version);
		Tools.log(sb.toString());
		String json = Tools.executeHttpGet(sb.toString());
		if(json != null){
			Log.i("info", json);
		}
		try {
			if(json != null){
				JSONObject root = new JSONObject(json);
				int status = root.getInt("ret");
				if(status == 1){
					JSONArray newslist = root.getJSONArray("data");
					Gson gson = new Gson();
					listNews = new ArrayList<NewsPub>();
					for(int i=0 ; i<newslist.length(); i++){
						NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
						// Null elements are skipped, so the list can be shorter than the array.
						if(news == null){
							continue;
						}
						listNews.add(news);
					}
				}
			}
		} catch (JSONException e) {
			listNews = null;
		}
		return listNews;
	}
	
	
	/**
	 * 直播新闻详情
	 * @param count
	 * @param startId
	 * @param memberid
	 * @param device
	 * @param version
	 * @return
	 */
	public List<NewsPub> getLiveDetails(int cid, int count, int startId,int memberid, String device, String version){
		List<NewsPub> listNews = null;
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		// The cid argument is sent as the newsid query parameter.
		sb.append("getLiveNewsDetail.do?newsid=").append(cid).append("&count="+count);
		sb.append("&startid=").append(startId)
		.append("&memberid=").append(memberid).append("&device="+device).append("&version="+version);
		Tools.log(sb.toString());
		String json = Tools.executeHttpGet(sb.toString());
		if(json != null){
			Log.i("info", json);
		}
		try {
			if(json != null){
				JSONObject root = new JSONObject(json);
				// Items come from "listLiveDetail" with no "ret" check; a missing key throws and
				// gives null.
				JSONArray newslist = root.getJSONArray("listLiveDetail");
				Gson gson = new Gson();
				listNews = new ArrayList<NewsPub>();
				for(int i=0 ; i<newslist.length(); i++){
					NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
					if(news == null){
						continue;
					}
					listNews.add(news);
				}
			}
		} catch (JSONException e) {
			listNews = null;
		}
		return listNews;
	}
	
	/**
	 * 根据订阅Id获取新闻
	 * @param sid 订阅id
	 * @param count
	 * @param startId
	 * @return
	 */
	public List<NewsPub> getNewsListBySubjectId(int sid, int count, int startId,String uid){
		List<NewsPub> listNews = null;
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		// Same parsing as the cid-based getNewsList overload, but filtered by sid and identified
		// by uuid instead of memberid, device and version.
		sb.append("getNewsList.do?sid=").append(sid).append("&count="+count);
		sb.append("&startid=").append(startId).append("&uuid="+uid);
		Tools.log(sb.toString());
		String json = Tools.executeHttpGet(sb.toString());
		try {
			if(json != null){
				JSONObject root = new JSONObject(json);
				JSONArray newslist = root.getJSONArray("newslist");
				Gson gson = new Gson();
				listNews = new ArrayList<NewsPub>();
				for(int i=0 ; i<newslist.length(); i++){
					NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
					if(news != null){
						listNews.add(news);
					}
				}
			}
		} catch (JSONException e) {
			listNews = null;
		}
		return listNews;
	}
	
	
	/**
	 * 根据地区获取新闻
	 * @param areaId
	 * @param count
	 * @param startId
	 * @return
	 */
	public List<NewsPub> getNewsListByAreaId(int areaId, int count, int startId){
		List<NewsPub> listNews = null;
		StringBuffer sb = new StringBuffer(PublicValue.BASEURL);
		// Only the area, count and startid are sent; no device or user identifier is added.
		sb.append("getNewsList.do?area=").append(areaId).append("&count="+count);
		sb.append("&startid=").append(startId);
		Tools.log(sb.toString());
		String json = Tools.executeHttpGet(sb.toString());
		try {
			if(json != null){
				JSONObject root = new JSONObject(json);
				JSONArray newslist = root.getJSONArray("newslist");
				Gson gson = new Gson();
				listNews = new ArrayList<NewsPub>();
				for(int i=0 ; i<newslist.length(); i++){
					NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
					if(news != null){
						listNews.add(news);
					}
				}
			}
		} catch (JSONException e) {
			listNews = null;
		}
		return listNews;
	}
	
	/**
	 * 16  新闻搜索
	 * @param key
	 * @param startid  开始ID
	 * @param count  长度
	 * @return
	 */
	public List<NewsPub> newsSearch(String key,int startid,int count){
		try{
			Map<String, Object> params = new HashMap<String, Object>();
			StringBuffer url = new StringBuffer(PublicValue.BASEURL);
			url.append("searchNews.do");
			params.put("count", count+"");
			params.put("startid", startid+"");
			params.put("key", key);
			// A null or malformed reply makes the JSONObject constructor throw. The catch-all
			// below then prints the trace and returns null.
			String s = Tools.httpPost(params, url.toString(), true, "utf-8");
			JSONObject root = new JSONObject(s);
			int status = root.getInt("ret");
			// For example, ret 1 with "newslist": [] returns an empty list, while any other ret
			// returns null.
			if(status ==1){
				JSONArray newslist = root.getJSONArray("newslist");
				Gson gson = new Gson();
				List<NewsPub> listNews = new ArrayList<NewsPub>();
				for(int i=0 ; i<newslist.length(); i++){
					NewsPub news = gson.fromJson(newslist.getString(i),NewsPub.class);
					if(news != null){
						listNews.add(news);
					}
				}
				return listNews;
			}else{
				return null;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
