/*
 * Subject detail screen. The header shows the title, summary and cover from the extras, and an
 * XListView pages through the subject's news ten at a time. onRefresh and onLoadMore only set the
 * startid cursor and start LoadData. That task fetches into tempList in the background, and its
 * onPostExecute replaces list on a refresh or appends to it on a load-more.
 */
package com.garlevel.jsdb.detail;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.NewsAdapter;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.server.NewsServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 专题详情：摘要、图片和专题下的新闻列表（extras newsId, summary, faceImage, title, cid）
 */
public class SubjectDetail4ListView extends BaseActivity implements XListView.IXListViewListener {
	Button backBtn;
	XListView listView;
	NewsAdapter adapter;
	List<NewsPub> list = new ArrayList<NewsPub>();
	/**
	 * Result of the latest fetch. It is written on the background thread and read in
	 * onPostExecute.
	 */
	List<NewsPub> tempList;
	int newsId;
	int cid;
	/**
	 * Paging cursor: -1 asks for the first page, and any other value is the id of the last item
	 * already shown.
	 */
	int startid = -1;
	long flushTime = new Date().getTime();
	String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_detail);
		setNeedBackGesture(true);
		Tools.getScreenWidth(this);
		newsId = getIntent().getIntExtra("newsId", 0);
		cid = getIntent().getIntExtra("cid", 0);
		uid = SharedPreferencesTools.getValue(this, "uid", "uid");
		if (uid == null) {
			uid = "";
		}
		backBtn = (Button) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.subject_title);
		TextView summary = (TextView) findViewById(R.id.subject_summary);
		ImageView faceImg = (ImageView) findViewById(R.id.subject_img);
		listView = (XListView) findViewById(R.id.subject_listview);

		title.setText(getIntent().getStringExtra("title"));
		String summaryStr = getIntent().getStringExtra("summary");
		// The summary extra may arrive as the text "null" as well as null or empty, and all three
		// hide the view.
		if (summaryStr == null || "".equals(summaryStr) || "null".equals(summaryStr)) {
			summary.setVisibility(View.GONE);
		} else {
			summary.setText(summaryStr);
		}
		String faceImage = getIntent().getStringExtra("faceImage");
		// Callers build this extra by string concatenation, so a null path or name shows up as the
		// text null inside it.
		if (faceImage == null || faceImage.contains("null")) {
			faceImg.setVisibility(View.GONE);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_start_error)
					.showImageForEmptyUri(R.drawable.image_start_error)
					.showImageOnFail(R.drawable.image_start_error)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(PublicValue.IMAGE_SERVER_PATH + faceImage, faceImg, options);
		}

		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		adapter = new NewsAdapter(this, list, cid);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClick());
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		onRefresh();
	}

	@Override
	public void onRefresh() {
		long tempTime = new Date().getTime();
		listView.setRefreshTime(Tools.getTimeInterval(flushTime, tempTime));
		flushTime = tempTime;
		startid = -1;
		new LoadData().execute();
	}

	@Override
	public void onLoadMore() {
		if (list.size() > 0) {
			// The next page starts after the last shown item's id. With an empty list, startid
			// keeps its previous value.
			startid = list.get(list.size() - 1).getId();
		}
		new LoadData().execute();
	}

	class LoadData extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			// Asks for 10 items after startid. null means the request failed, and an empty list
			// means there is nothing more.
			tempList = new NewsServer().getNewsListBySubjectId(newsId, 10, startid, uid);
			if (tempList == null) {
				return -1;
			}
			return tempList.size() > 0 ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				// A refresh (startid -1) replaces the list so old items are not shown twice; a
				// load-more appends.
				if (startid == -1) {
					list.clear();
				}
				list.addAll(tempList);
				adapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getApplicationContext(), "网络请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both indicators stop whatever the result, since one task serves both pull-to-refresh
			// and load-more.
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	}

	class ListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头占一行，position 1 对应 list.get(0)
			NewsPub news = list.get(position - 1);
			Intent intent;
			// infoType 2 marks a subject, which opens a new instance of this screen with that
			// item's digest and cover.
			if (news.getNewsExt().getInfoType() == 2) {
				intent = new Intent(SubjectDetail4ListView.this, SubjectDetail4ListView.class);
				intent.putExtra("summary", news.getDegist());
				// Built as path + medium-size part + name without the server root, which onCreate
				// adds when it displays the cover.
				intent.putExtra("faceImage", news.getNewsExt().getFaceImgPath() + PublicValue.IMG_SIZE_M + news.getNewsExt().getFaceImgName());
			} else {
				switch (news.getNewsExt().getType()) {
				case 1:
					intent = new Intent(SubjectDetail4ListView.this, ImgNewsDetailActivity.class);
					break;
				case 3:
				case 6:
					intent = new Intent(SubjectDetail4ListView.this, VoiceNewsDetailActivity.class);
					break;
				default:
					intent = new Intent(SubjectDetail4ListView.this, NewsDetailActivity.class);
					break;
				}
			}
			// Every target gets these extras: the news id, the short title and the column id this
			// screen was opened with.
			intent.putExtra("newsId", news.getId());
			intent.putExtra("title", news.getShortTitle());
			intent.putExtra("cid", cid);
			startActivity(intent);
		}
	}
}
