/*
 * Shows one day's issue of an e-paper in two views: a vertical pager of page images and a WebView
 * list of articles. onCreateView reads the cached JSON for this category. The first onResume binds
 * the views, sets dateTime to today and starts LoadData, which fetches the issue JSON for
 * paperName and dateTime through PaperServer and falls back to the earlier text when the server
 * returns nothing. LoadData's onPostExecute refills the shared pages list, which the Adapter turns
 * into DZBPicFragment pages, and hands the same JSON to the page's initHtml script. The page and
 * dircatory buttons swap the two views. A date picked in the history popup comes back through
 * selected and triggers a reload.
 */
package com.garlevel.jsdb.fragment.item;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlevel.android.view.verticalviewpager.VerticalViewPager;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.activity.EpaperArticleDetailActivity;
import com.garlevel.jsdb.bean.PaperPage;
import com.garlevel.jsdb.server.PaperServer;
import com.garlevel.jsdb.tools.MyToast;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.EpaperHistoryPopWindow;
import com.garlevel.jsdb.ui.MyDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class PaperFragmentItem  extends Fragment implements View.OnClickListener, EpaperHistoryPopWindow.EpaperDateSelected {
	VerticalViewPager pager;
	
	int startid = -1;
	final int count = 10;
	long fulshTime = 0;
	boolean isFrist = true;
	private final String cate = "cate_";
	/**
	 * Holds the latest issue JSON: the cached copy at first, then every non-empty server response.
	 * setUserVisibleHint also checks it to decide whether the loading dialog is needed.
	 */
	String jsonData;

	int cid = 0;
	String cname = null;
	boolean isFrsit = true;


	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Non-null only between LoadData's onPreExecute and onPostExecute.
	 */
	Dialog dialog = null;

	Adapter mAdapter = null;
	// 加载电子报图片对应目录
	String paperName = "sjjsdb";
	String dateTime = "";
	/**
	 * Tracks visibility, so a dialog created while the fragment is hidden waits for
	 * setUserVisibleHint to show it.
	 */
	private boolean isShowing = false;
	private String uid = "";


	/**
	 * Cleared and refilled in place, so the Adapter always reads this same list.
	 */
	private List<PaperPage> pages = new ArrayList<PaperPage>();
	int sType;
	/**
	 * position
	 */
	int index;


	/**
	 * cid picks the cache key cate+cid, for example "cate_3" for cid 3, and onCreateView reads
	 * that key, so this must run before it.
	 */
	public void setCategory(int cid,int sType, int index, String cname){
		this.cid = cid;
		this.sType = sType; 
		this.index = index;
		this.cname = cname;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uid = SharedPreferencesTools.getValue(getActivity(), "uid", "uid");

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(savedInstanceState!=null){
			cid = savedInstanceState.getInt("cid");
			sType = savedInstanceState.getInt("sType");
			index = savedInstanceState.getInt("index");
			cname = savedInstanceState.getString("cname");
		}

		// Passes this as the listener, so a date chosen in the popup arrives in selected.
		popWindow = new EpaperHistoryPopWindow(getActivity(),this);
		popWindow.setTouchable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		popWindow.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.comment_edit_dialog_background));   

		jsonData = SharedPreferencesTools.getValue(getActivity(), cate+cid, "cacheData");
		return inflater.inflate(R.layout.fragment_paper_item, container, false);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isShowing = isVisibleToUser;
		// dialog is null while no LoadData runs, so visibility changes then show nothing.
		if(isVisibleToUser&&(jsonData==null||"".equals(jsonData))){
			if(dialog!=null){
				dialog.show();
			}
		}else{
			if(dialog!=null){
				dialog.cancel();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("cid", cid);
		outState.putInt("sType", sType);
		outState.putInt("index", index);
		outState.putString("cname", cname);
	}


	private TextView radioBtnPage;
	private TextView radioBtnDircatory;
	private TextView radioBtnHistory;
	WebView paperListWebview;
	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up once, on the first resume after onCreateView has inflated the
		// layout, so later resumes neither rebind nor reload.
		if(isFrist){
			isFrist = false;
			View v = getView();
			radioBtnDircatory = (TextView) v.findViewById(R.id.dircatory);
			radioBtnDircatory.setOnClickListener(this);
			radioBtnHistory = (TextView) v.findViewById(R.id.history);
			radioBtnHistory.setOnClickListener(this);

			radioBtnPage = (TextView) v.findViewById(R.id.page);
			radioBtnPage.setOnClickListener(this);
			pager = (VerticalViewPager) v.findViewById(R.id.pager);

			if(mAdapter==null){
				mAdapter = new Adapter(getChildFragmentManager());
				pager.setAdapter(mAdapter);
			}

			paperListWebview = (WebView) v.findViewById(R.id.paper_list_webview);
			initWebView();


			// Today's date as yyyy-MM-dd, the same format LoadData compares against before
			// caching.
			dateTime = dateFormat.format(new Date());
			new LoadData().execute();
			// The animations are needed only by onClick, so loading them after the task has
			// started still has them ready in time.
			setAnimation();
		}
	}

	private void setAnimation() {

		slide_left_in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in);
		slide_left_out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out);
		slide_right_out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_out);
		slide_right_in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		try {
			// Script is enabled because the asset page calls back through "jsObj" and receives its
			// data through initHtml.
			paperListWebview.getSettings().setJavaScriptEnabled(true);
			paperListWebview.loadUrl("file:///android_asset/detail/paper_list.html");
			paperListWebview.addJavascriptInterface(new JSInterface(), "jsObj");
			paperListWebview.setWebViewClient(new xWebViewClientent());
		} catch (Exception e) {
		}
	}

	public class xWebViewClientent extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i("webviewtest", "shouldOverrideUrlLoading: "+url);
			return false;
		}
	}

	private class JSInterface {
		@JavascriptInterface
		public void article(String aid,String tilte){
			if(aid!=null &&!"".equals(aid)){
				int id = Integer.parseInt(aid);
				Intent intent = new Intent(getActivity(), EpaperArticleDetailActivity.class);
				intent.putExtra("aid", id);
				intent.putExtra("paperName", paperName);
				startActivity(intent);
			}
		}
	}
	EpaperHistoryPopWindow popWindow;
	Animation slide_left_in,slide_left_out;
	Animation slide_right_in,slide_right_out;
	int webviewState = 0;//0 为pager显示状态 1 为webview显示状态
	@Override
	public void onClick(View v) {
		// The webviewState guard means tapping the view already shown only updates the selection.
		// The page view slides in from the right and the directory slides in from the left.
		if(v==radioBtnPage){
			radioBtnPage.setSelected(true);
			radioBtnDircatory.setSelected(false);
			if(webviewState!=0){
				webviewState =0;
				pager.setVisibility(View.VISIBLE);
				paperListWebview.setVisibility(View.GONE);
				pager.startAnimation(slide_right_in);
				paperListWebview.startAnimation(slide_right_out);
			}
		}else if(v==radioBtnDircatory){
			radioBtnPage.setSelected(false);
			radioBtnDircatory.setSelected(true);
			if(webviewState==0){
				webviewState = 1;
				pager.setVisibility(View.GONE);
				paperListWebview.setVisibility(View.VISIBLE);
				pager.startAnimation(slide_left_out);
				paperListWebview.startAnimation(slide_left_in);
			}
		}else if(v==radioBtnHistory){
			popWindow.setFocusable(true);
			// Anchors the popup at the bottom of epaper_frame, raised by 50dp converted to pixels.
			popWindow.showAtLocation((View) getView().findViewById(R.id.epaper_frame), Gravity.BOTTOM, 0, Tools.dip2px(getActivity(), 50));

		}

	}

	private class LoadData extends AsyncTask<Object, Object, Integer> {

		@Override
		protected void onPreExecute() {
			try {
				// A new dialog is made for each load. It is shown at once only if the fragment is
				// visible; otherwise setUserVisibleHint shows it later.
				dialog = MyDialog.createLoadingDialog(getActivity(),
						getActivity().getString(R.string.get_paper_data));
				if(isShowing){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			try {
				Thread.sleep(1000);
				PaperServer server = new PaperServer();
				if(uid==null){
					uid = "";
				}
				String tempStr = server.getPagesJson(paperName,dateTime,uid);
				// An empty or null response keeps the previous jsonData, so the cached issue from
				// onCreateView is parsed instead.
				if(tempStr!=null&&!"".equals(tempStr)){
					jsonData = tempStr;
				}
				// Returns 0 when ret is 0 or when anything throws, including a null jsonData; any
				// other ret gives 1.
				JSONObject json = new JSONObject(jsonData);
				int ret =  json.getInt("ret");
				if(ret==0){
					return 0;
				}else{
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			try{
				// Setting the dialog to null stops setUserVisibleHint from reopening it after the
				// load.
				if(dialog!=null){
					dialog.cancel();
					dialog = null;
				}

				if(result==1){
					//			填充轮播
					JSONObject json = new JSONObject(jsonData);
					// Only ret 1 fills the pager; any other non-zero ret skips it but still
					// reaches the web view below.
					if(json.getInt("ret")==1){
						Gson gson = new Gson();
						JSONArray jsonPages = json.getJSONArray("pages");
						List<PaperPage> temp = new ArrayList<PaperPage>();
						for(int i=0;i<jsonPages.length();i++){
							PaperPage page = gson.fromJson(jsonPages.getString(i), PaperPage.class);
							if(page!=null){
								temp.add(page);
							}
						}
						// Pages are replaced only when at least one page parsed, so an empty array
						// keeps the previous issue. A new Adapter is set instead of notifying the
						// old one.
						if(temp.size()>0){
							pages.clear();
							pages.addAll(temp);
							mAdapter = new Adapter(getChildFragmentManager());
							pager.setAdapter(mAdapter);
						}
					}
					paperListWebview.loadUrl("javascript:initHtml("+toScriptLiteral(json)+")");
					// The response is cached only for today's issue, the one each start asks for.
					if(dateFormat.format(new Date()).equals(dateTime)){
						SharedPreferencesTools.setValue(getActivity(), cate+cid, jsonData, "cacheData");
					}
				}else{
					MyToast.showToast(getActivity(), R.string.not_paper, 3);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void selected(String date) {
		// dateTime comes from the popup. If it equals today's formatted date, the result is cached
		// as well.
		dateTime = date;
		new LoadData().execute();

	}

	private static String toScriptLiteral(JSONObject json) {
		return json.toString()
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	/**
	 * Page adapter that forces all pages to be recreated after notifyDataSetChanged.
	 *
	 */
	private class Adapter extends FragmentStatePagerAdapter {
		/**
		 * Number of upcoming getItemPosition calls that still answer POSITION_NONE.
		 */
		private int count = 0;

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new DZBPicFragment for each position from that page and paperName.
			DZBPicFragment frmt = new DZBPicFragment();
			frmt.setData(pages.get(position),paperName);
			return frmt;
		}

		@Override
		public int getCount() {
			return (pages == null) ? 0 : pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			Log.i("INFO", "Destroy Item...");
		}

		@Override
		public int getItemPosition(Object object) {
			// Trace: with 8 pages, notifyDataSetChanged sets count to 8. The next 8 calls return
			// POSITION_NONE, so the pager drops those fragments and rebuilds them through getItem,
			// and later calls fall back to the default answer.
			if (count > 0) {
				count--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public void notifyDataSetChanged() {
			count = this.getCount();
			super.notifyDataSetChanged();
		}
	}
}
