/*
 * Shows a news list for one category that supports pull-to-refresh and load-more, fetched ten
 * items at a time on a background task. setCategory supplies cid, type, index and cname before the
 * view is built, and onSaveInstanceState and onCreateView carry them across recreation. onStart
 * starts the first refresh. onRefresh and onLoadMore set the startid cursor, which is -1 for a
 * fresh first page and otherwise the id of the last loaded item, then launch LoadData. Its
 * onPostExecute merges the results into newsList, which the NewsAdapter displays. A tap opens a
 * detail activity chosen by the item's info type and news type.
 */
package com.garlevel.jsdb.fragment.item;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.NewsAdapter;
import com.garlevel.jsdb.bean.NewsExt;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.bean.RunImage;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.SubjectDetail4ListView;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.server.NewsServer;
import com.garlevel.jsdb.server.TechnologyServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsItemFragment extends Fragment implements XListView.IXListViewListener {
	
	private List<NewsPub> tempList = new ArrayList<NewsPub>(); // 第N条新闻开始查询十条新闻
	private List<NewsPub> newsList = new ArrayList<NewsPub>(); // 新闻
	private List<RunImage> runList = new ArrayList<RunImage>(); // 滚动图片
	
	/**
	 * Makes onStart refresh only once per fragment instance, so coming back from a detail activity
	 * keeps the loaded list.
	 */
	private boolean isFirst = true;
	/**
	 * Last refresh time in milliseconds; onRefresh passes it with the current time to
	 * Tools.getTimeInterval to build the list's refresh label.
	 */
	private long flushTime = 0;
	/**
	 * -1 means load from the top; any other value is the id of the last item already shown.
	 */
	private int startid ; // 第n条新闻
	private NewsAdapter adapter;
	private LoadData task;
	
	private XListView listView;
	private int cid;
	private int type;
	private int index;
	private String cate  = "cate_id";
	private String cname;
	private String uid = ""; 

	/**
	 * Must run before onCreateView, because the adapter is built with cid there and every LoadData
	 * reads cid.
	 */
	public void setCategory(int cid,int type, int index,String cname){
		this.cid = cid;
		this.type = type;
		this.index = index;
		this.cname =  cname;
	}
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May come back null; LoadData replaces null with "" before the request.
		uid = SharedPreferencesTools.getValue(getActivity(), "uid", "uid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Keys must match onSaveInstanceState, where index is stored as "position".
		if(savedInstanceState!=null){
			cid = savedInstanceState.getInt("cid");
			type = savedInstanceState.getInt("type");
			index = savedInstanceState.getInt("position");
			cname = savedInstanceState.getString("cname");
		}
		
		View view = inflater.inflate(R.layout.news_item_fragment, null);
		
		listView = (XListView) view.findViewById(R.id.listview);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new ListItemClick());
		// The adapter wraps newsList itself, so changes LoadData makes to that list appear after
		// notifyDataSetChanged.
		adapter = new NewsAdapter(getActivity(), newsList, cid);
		listView.setAdapter(adapter);
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("cid", cid);
		outState.putInt("type", type);
		outState.putInt("position", index);
		outState.putString("cname", cname);
	}

	class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position is one ahead of newsList, so position 1 opens newsList.get(0).
			NewsPub news = newsList.get(position - 1);
			Intent intent = null;
			// Info type 2 opens the subject list, with the face image path built as path + medium
			// size + name. Otherwise the news type picks the screen: 1 opens images, 3 and 6 open
			// voice, and 0 or any other value opens text.
			if(news.getNewsExt().getInfoType()==2){
				intent = new Intent(getActivity(), SubjectDetail4ListView.class);
				intent.putExtra("summary", news.getDegist());
				intent.putExtra("faceImage",news.getNewsExt().getFaceImgPath()+PublicValue.IMG_SIZE_M+news.getNewsExt().getFaceImgName());
			}else{
				switch (news.getNewsExt().getType()) {
				case 0:
					intent = new Intent(getActivity(), NewsDetailActivity.class);
					break;
				case 1:
					intent = new Intent(getActivity(),ImgNewsDetailActivity.class);
					break;
				case 3:
					intent = new Intent(getActivity(), VoiceNewsDetailActivity.class);
					break;
				case 6:
					intent = new Intent(getActivity(), VoiceNewsDetailActivity.class);
					break;
				default:
					intent = new Intent(getActivity(), NewsDetailActivity.class);
					break;
				}
			}
		
			if(intent!=null){
				// Every target receives the news id, the short title and the category id.
				intent.putExtra("newsId", news.getId());
				intent.putExtra("title", news.getShortTitle());
				intent.putExtra("cid", cid);
				startActivity(intent);
			}

		}

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The first start sets flushTime to now, so the first refresh label covers an interval of
		// about zero.
		if(isFirst){
			flushTime = new Date().getTime();
			onRefresh();
			isFirst = false;
		}
	}

	
	@Override
	public void onRefresh() {
		// -1 tells LoadData to clear the list, refetch the rolling images and rewrite the cache.
		startid = -1;
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime,tempTime);
		listView.setRefreshTime(notice);
		flushTime =tempTime;
		task = new LoadData();
		task.execute();
	}

	@Override
	public void onLoadMore() {
		// With an empty list the cursor keeps its previous value. After a refresh that returned
		// nothing, that value is -1, so load-more then acts as another refresh.
		if(newsList!=null&&newsList.size()>0)
			startid  = newsList.get(newsList.size()-1).getId();
		task = new LoadData();
		task.execute();
	}
	
	class LoadData extends AsyncTask<Object, Integer, Integer> {
		// Each task keeps its own cursor and page, so a refresh and a load-more that overlap
		// neither read nor drop each other's.
		int startid = NewsItemFragment.this.startid;
		List<NewsPub> tempList;

		@Override
		protected void onPreExecute() {
			// onPostExecute and onCancelled both re-enable the list, so it stays disabled only
			// while a load runs.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			NewsServer server = new NewsServer();
			TechnologyServer tServer = new TechnologyServer();
			if(uid==null){
				uid = "";
			}
			tempList = server.getNewsList(startid,cid,10,uid);
			// Rolling images are fetched only for the first page and go into the shared runList
			// field that onPostExecute reads.
			if(startid==-1){
				runList = server.getRunImg(cid,uid);
			}
			// For category PublicValue.CID, the news result is replaced by the technology list
			// read from the same cursor.
			if(cid==PublicValue.CID){
				tempList = tServer.getTechnologyList(0, startid, 10,PublicValue.CID,uid);
			}
			// Result codes: -1 for a null list (request failed), 0 for an empty page, 1 for items
			// to merge.
			int ret = -1;
			if (tempList == null) ret = -1;
			else if(tempList.size() <= 0) ret = 0;
			else ret = 1;
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case -1:
				Toast.makeText(MyApplication.getInstance(), "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				//下拉加载
				if(startid == -1){
					// On refresh the old rows go. If rolling images came back, a placeholder
					// NewsPub whose NewsExt type is -1 and which carries runList is put first,
					// ahead of the news items.
					newsList.clear();
					
					if(runList!=null&&runList.size()>0){
						NewsPub news =new NewsPub();
						NewsExt newsExt =new NewsExt();
						newsExt.setType(-1);
						news.setListrunimage(runList);
						news.setNewsExt(newsExt);
						newsList.add(news);
					}
				}
				newsList.addAll(tempList);
				adapter.notifyDataSetChanged();
				// The task's tempList is dropped after the merge.
				tempList.clear();
				tempList = null;
				//下拉刷新缓存数据
				if(startid == -1){
					// Only a first-page snapshot is cached, placeholder row included, as JSON
					// under cate+cid; for example cid 5 gives the key "cate_id5".
					Gson gson = new Gson();
					String jsonStr = gson.toJson(newsList);
					SharedPreferencesTools.setValue(getActivity(), cate+cid, jsonStr, "cacheData");
				}
				break;
			default:
				break;
			}
			// Both indicators are stopped because one task class serves both refresh and
			// load-more.
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}
		
		@Override
		protected void onCancelled() {
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

	}

	
	public void stopLoadOrRefresh(){
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each load overwrites task, so only the latest one is cancelled here; a cancelled task
		// runs onCancelled instead of onPostExecute.
		if(task!=null&&!task.isCancelled()){
			task.cancel(true);
		}
	}

}
