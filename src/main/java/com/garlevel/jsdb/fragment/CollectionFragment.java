/*
 * Shows a paged list of saved news loaded through SqlHleper, 20 items per page, inside a
 * pull-to-refresh XListView. onRefresh resets to page 1 and clears the list, while onLoadMore
 * appends the next page; both go through getData, which advances page only after a successful
 * read. onStart refreshes every time the fragment starts, and setChange refreshes on every call
 * except the first. A tap opens a detail screen chosen by the item's type, and the left_side bar
 * broadcasts "jsdb_action_main" with action_id 4.
 */
package com.garlevel.jsdb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.detail.ImgNewsDetailActivity;
import com.garlevel.jsdb.detail.NewsDetailActivity;
import com.garlevel.jsdb.detail.SubjectDetail4ListView;
import com.garlevel.jsdb.detail.VoiceNewsDetailActivity;
import com.garlevel.jsdb.tools.SqlHleper;
import com.garlevel.jsdb.ui.XListView;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {
	XListView listView;
	Adapter adapter;
	LayoutInflater layoutInflater;
	LinearLayout left_side;
	/**
	 * Shared by the adapter and both item listeners; the adapter index equals the index here.
	 */
	List<NewsPub> list = new ArrayList<NewsPub>();
	/**
	 * Next page to request. After a refresh it is 1, and one successful getData loads page 1 and
	 * leaves it at 2.
	 */
	int page = 1;
	int pageSize = 20;
	/**
	 * Lets setChange skip its first call, since onStart already loads the data.
	 */
	boolean isFirst  = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_collection, null);
		layoutInflater = LayoutInflater.from(getActivity());
		left_side = (LinearLayout) view.findViewById(R.id.left_side);
		listView = (XListView) view.findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		left_side.setOnClickListener(this);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new OnItemLongClick());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header
				NewsPub news = list.get(position - 1);
				int newsid = news.getId();
				// Types 0, 1 and 2 each pick their own detail screen; any other value falls
				// through to the voice detail screen. Every branch passes the same newsId extra.
				int stype = news.getNewsExt().getType();
				Intent intent = new Intent();
				if (stype == 0) {
					intent.setClass(getActivity(), NewsDetailActivity.class);
					intent.putExtra("newsId", newsid);
				} 
				else if (stype == 1) {
					intent.setClass(getActivity(), ImgNewsDetailActivity.class);
					intent.putExtra("newsId", newsid);
				}
				else if (stype == 2) {
					intent.setClass(getActivity(),
							SubjectDetail4ListView.class);
					intent.putExtra("newsId", newsid);
				}
				else {
					intent.setClass(getActivity(),
							VoiceNewsDetailActivity.class);
					intent.putExtra("newsId", newsid);
				}
				
				startActivity(intent);
			}
		});
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start and reloads from page 1, so a return to this fragment shows the first
		// page afresh.
		onRefresh();
	}
	@Override
	public void onClick(View view) {
		if(view  == left_side) {
			Intent intent = new Intent("jsdb_action_main");
			intent.putExtra("action_id", 4);
			MyApplication.getInstance().sendBroadcast(intent);
		}
	}
	private void getData() {
		// The list is disabled while the synchronous database read runs and is enabled again
		// afterwards, so it cannot be tapped mid-update.
		listView.setEnabled(false);
		SqlHleper helper = new SqlHleper();
		List<NewsPub> list2 = helper.getNewsList(getActivity(),page, pageSize);
		// A null result leaves page unchanged, so the next load-more asks for the same page again.
		if(list2 != null) {
			list.addAll(list2);
			page++;
		}
		// Runs even when nothing was read, so a refresh that cleared the list still redraws as
		// empty.
		adapter.notifyDataSetChanged();
		listView.setEnabled(true);
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		list.clear();
		getData();
		// Both indicators are stopped because a refresh can be started from either the header or
		// the footer state.
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		getData();
		stopLoad();
	}
	
	public void stopLoad(){
		listView.stopLoadMore();
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the data rows; the header row XListView adds is why the click handlers
			// subtract 1.
			return list == null ?  0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				holder = new Holder();
				// The holder is stored as the tag below on every call, so a recycled view always
				// carries its holder.
				convertView = layoutInflater.inflate(R.layout.collect_item, null);
				holder.degist = (TextView) convertView.findViewById(R.id.newsDigest);
				holder.title =  (TextView) convertView.findViewById(R.id.newsTitle);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			NewsPub news = list.get(position);
			holder.degist.setText(news.getDegist());
			holder.title.setText(news.getTitle());
			convertView.setTag(holder);
			return convertView;
		}
		
		private class Holder {
			TextView degist,title;
		}
	}
	
	private class OnItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so the regular item click does not also
			// fire.
			NewsPub pub = list.get(position-1);
			return true;
		}

	}
	public void setChange() {
		// The first call only clears isFirst; every later call reloads from page 1.
		if(!isFirst) {
			onRefresh();
		}
		else {
			isFirst = false;
		}
	}

}
