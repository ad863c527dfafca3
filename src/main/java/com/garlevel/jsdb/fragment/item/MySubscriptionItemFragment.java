/*
 * Shows one category of the member's subscribed news as a pull-to-refresh list that loads more
 * pages, fetching each page off the main thread and opening a detail screen when an item is
 * tapped. The first onStart triggers a refresh. onRefresh resets the paging cursor to -1, while
 * onLoadMore sets it from the last loaded item, and both start a LoadData task. On the main thread
 * that task either replaces or extends the shared list and notifies the adapter. setCatogory must
 * run before the first refresh, because type is sent with every request.
 */
package com.garlevel.jsdb.fragment.item;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.NewsAdapter;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.SubjectDetail4ListView;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.server.SubscriptionServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MySubscriptionItemFragment extends Fragment  implements XListView.IXListViewListener {
	List<NewsPub> tempList = new ArrayList<NewsPub>();
	List<NewsPub> list = new ArrayList<NewsPub>();
	List<Boolean> dYueList = new ArrayList<Boolean>();
	String result;

	NewsAdapter adapter;

	int memberid = 0;
	Member user;

	private XListView listView;
	/**
	 * Makes the automatic refresh happen only on the first onStart, not each time the fragment is
	 * started again.
	 */
	private boolean isFirst = true;
	/**
	 * Time of the last refresh in milliseconds; the gap from it to now becomes the list's
	 * refresh-time label.
	 */
	private long flushTime = 0;
	private LoadData task;
	private int type;
	public void setCatogory(int type)
	{
		this.type = type;
	}

	/**
	 * Page size sent with every request.
	 */
	int count = 10;
	/**
	 * Both are -1 for a first page; otherwise they hold the id and category id of the last item
	 * already shown.
	 */
	int startid;
	int categoryid;
	String uid = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = SharedPreferencesTools.getValue(getActivity(), "uid", "uid");//获取用户Id
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		// On recreation the setCatogory value is gone, so it is restored from the saved bundle.
		if(savedInstanceState!=null){
			type = savedInstanceState.getInt("type");
		}
		View view = inflater.inflate(R.layout.fragment_subscription_item, null);
		user = Tools.getUserInfo(getActivity());

		listView = (XListView)view.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The adapter holds the same list instance that LoadData later fills, so
		// notifyDataSetChanged is enough to show new items; cid is still 0 at this point.
		adapter = new NewsAdapter(getActivity(), list,cid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClick());
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isFirst) {
			// Setting this just before onRefresh makes the first label cover an interval of almost
			// zero.
			flushTime = (new Date()).getTime();
			onRefresh();
			isFirst = false;
		}
	}

	// 刷新加载
	@Override
	public void onRefresh() {
		long tempTime = new Date().getTime();
		String notice = Tools.getTimeInterval(flushTime, tempTime);
		listView.setRefreshTime(notice);
		flushTime = tempTime;
		// The -1 cursor tells onPostExecute to clear the list before adding, so a refresh replaces
		// the items instead of appending.
		startid = -1;
		categoryid = -1;
		task = new LoadData();
		task.execute();
	}

	// 更多加载
	@Override
	public void onLoadMore() {
		// On an empty list the cursor keeps its earlier value, for example -1 after an empty
		// refresh, so the request asks for a first page again. getCategoryId must parse as an int,
		// or parseInt throws.
		if (list != null && list.size() > 0) {
			startid = list.get(list.size() - 1).getId();
			categoryid = Integer.parseInt(list.get(list.size() - 1)
					.getCategoryId());
		}
		task = new LoadData();
		task.execute();
	}

	/**
	 * 停止加载或刷新
	 */
	public void stopLoadOrRefresh() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	int cid = 0; // 用以传递当前的栏目id

	/**
	 * 加载异步任务
	 * 
	 */
	class LoadData extends AsyncTask<Object, Integer, Integer> {
		// Each task keeps its own cursor and page, so a refresh and a load-more that overlap
		// neither read nor drop each other's.
		int startid = MySubscriptionItemFragment.this.startid;
		int categoryid = MySubscriptionItemFragment.this.categoryid;
		List<NewsPub> tempList;

		@Override
		protected void onPreExecute() {
			stopLoadOrRefresh();
			// Disabled until the task ends, so rows can't be tapped while the list may be
			// changing.
			listView.setEnabled(false);
		}

		@Override
		protected Integer doInBackground(Object... params) {
			SubscriptionServer server = new SubscriptionServer();
			// Without stored user info, memberid stays 0; a null uid is sent as an empty string.
			if(user!=null)memberid=user.getId();//用户id
			if(uid==null)uid = "";
			tempList = server.getMySubscriptList(memberid,type,startid,count,categoryid,uid);
			
			// A null reply yields -1 and an error toast, an empty page yields 0 and a "no more
			// data" toast, and any items yield 1.
			if (tempList == null) {
				return -1;
			}
			if (tempList.size() == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case -1:
				Toast.makeText(MyApplication.getInstance(), "网络请求错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// This reads the task's own snapshot of the cursor, not the fragment's current
				// one.
				if (startid == -1) {
					list.clear();
				}
				
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				
				tempList.clear();
				// The task's tempList is dropped after the merge.
				tempList = null;
				break;
			case 0:
				Toast.makeText(MyApplication.getInstance(), "没有更多数据",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Runs for every result code, so the spinners stop and taps work again even after an
			// error.
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task restores the list the same way.
			stopLoadOrRefresh();
			listView.setEnabled(true);
		}
	}

	//点击进入新闻详情
	class ListItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List indices are one less than click positions, so the row at position 1 maps to
			// list.get(0).
			NewsPub news = list.get(position-1);
			Intent intent = null;
			// infoType 2 selects the subject screen whatever the type. Its face image path is
			// built as path + IMG_SIZE_M + file name.
			if(news.getNewsExt().getInfoType()==2){//专题
				intent = new Intent(getActivity(),SubjectDetail4ListView.class);
				intent.putExtra("summary", news.getDegist());
				intent.putExtra("faceImage", news.getNewsExt().getFaceImgPath()+PublicValue.IMG_SIZE_M+news.getNewsExt().getFaceImgName());
			}else{
				// Types 3 and 6 both open the voice screen; 0 and any unlisted type open the plain
				// news screen.
				switch (news.getNewsExt().getType()) {
				case 0://新闻
					intent = new Intent(getActivity(),NewsDetailActivity.class);
					break;
				case 1://图片新闻
					intent = new Intent(getActivity(),ImgNewsDetailActivity.class);
					break;
				case 3://电台
					intent = new Intent(getActivity(),VoiceNewsDetailActivity.class);
					break;
				case 6://电台
					intent = new Intent(getActivity(),VoiceNewsDetailActivity.class);
					break;
				default:
					intent = new Intent(getActivity(),NewsDetailActivity.class);
					break;
				}
			}
			if(intent!=null){
				// Every detail screen receives the news id and short title.
				intent.putExtra("newsId", news.getId());
				intent.putExtra("title", news.getShortTitle());
				startActivity(intent);
			}
			
		}
	}
}
