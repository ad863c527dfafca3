/*
 * Shows one news item by loading a bundled HTML page into a WebView and then pushing the fetched
 * JSON into it through a JavaScript call. onCreate takes the news id, configures the WebView and
 * starts LoadHtml. LoadHtml fetches and parses the item off the main thread and, on success, wires
 * the toolbar buttons, fills the comment count and ad banner, and calls the page's initHtml. Page
 * scripts call back through JSInterface to open an image, play a video, comment or vote. Comment
 * and vote posts run on worker threads and report to MHandler, which shows the outcome on the main
 * thread. The fields newsJson, news, ad and fontSize are shared by the loader, the menu dialog and
 * the re-render in onActivityResult.
 */
package com.garlevel.jsdb.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.rangebar.RangeBar;
import com.google.gson.Gson;
import com.garlevel.jsdb.MyApplication;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.activity.ShowImageActivity;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.bean.ADPicture;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.other.BrowserActivity;
import com.garlevel.jsdb.server.NewsCommentServer;
import com.garlevel.jsdb.server.NewsServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.ShareTools;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.SqlHleper;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.MyDialog;
import com.garlevel.user.activity.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主要用于  显示新闻详情
 * 内容通过webview 显示，webview 打开url 为：file:///android_asset/detail/index.html ，通过 initHtml(json, fontSize) 传入新闻内容。
 * 
 * cid 为 29 时调用 getTechonologyNewsDetail 获取内容。
 */
@SuppressLint("HandlerLeak")
public class NewsDetailActivity extends BaseActivity{
	
	ImageView backButton;
	ImageView commentButton;
	ImageView menuButton;
	ImageView newsAd;
	ImageView shareButton;
	
	ADPicture ad;
	String adUrl = null;
	String adImgPath = null;
	
	private String newsJson = null;
	private int newsId = 0;
	private int cid = 0;
	
	private WebView web_content; //webview 用于显示整个内容
	private LinearLayout reply; //评论入口
	/**
	 * Null means a top-level comment. The page's comment callback sets it to the id being replied
	 * to, and the reply bar click resets it to null. It is passed as replyId to PostCommentThread
	 * when the comment is saved.
	 */
	private Integer clickedReplyId = null;
	
	NewsPub news;
	
	/**
	 * The menu RangeBar stores this inverted as thumb index 2 - fontSize. Preferences hold it as
	 * the string under "size" in "FONT_SIZE".
	 */
	private int fontSize  = 1;//字体大小 0 大 1 中 2小
	
	private MHandler mHandler;
	
	/**
	 * The handler is static and holds the activity only weakly, so queued messages do not keep it
	 * alive. It is created in onCreate on the main thread, so worker threads and JS bridge calls
	 * hand their toasts and activity starts to it.
	 */
	private static class MHandler extends Handler{
		WeakReference<NewsDetailActivity> mActivity;
		/**
		 * The thread and bridge classes read these codes as mHandler.ACTION_..., so the values
		 * must stay distinct.
		 */
		private final int ACTION_POST_COMMENT = 1;
		private final int ACTION_POST_VOTE = 2;
		private final int ACTION_SHOW_BIG_PIC = 3;
		
		MHandler(NewsDetailActivity activity){
			mActivity = new WeakReference<NewsDetailActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case ACTION_POST_COMMENT:
					boolean flag = msg.getData().getBoolean("flag");
					if(flag){
						Toast.makeText(mActivity.get(), "评论成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mActivity.get(), "评论失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case ACTION_POST_VOTE:
					String returnStr = msg.getData().getString("msg");
					Toast.makeText(mActivity.get(), returnStr, Toast.LENGTH_SHORT).show();
					break;
				// JS bridge methods do not run on the main thread, so showBigPic posts here and
				// the image viewer is started from the handler.
				case ACTION_SHOW_BIG_PIC:
					String imgSrc = msg.getData().getString("imgSrc");
					Intent intent = new Intent(mActivity.get(), ShowImageActivity.class);
					intent.putExtra("imgSrc", imgSrc);
					mActivity.get().startActivity(intent);
					break;
			}
		}
	}
	
	ImageLoader loader;
	DisplayImageOptions options;
	
	/**
	 * Set true after the menu button saves the first collect, so later presses only show a toast.
	 * It lives per activity instance and is not saved.
	 */
	boolean tag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//用于登录后，取回用户 
		PublicValue.USER = Tools.getUserInfo(NewsDetailActivity.this);
		
		// Only newsId is restored from saved state; cid is always read again from the launching
		// intent.
		if (savedInstanceState != null) { //点评后需要回调 防止被回收
			newsId = savedInstanceState.getInt("newsId");
		} else {
			newsId = this.getIntent().getIntExtra("newsId", 0);
		}
		cid  = this.getIntent().getIntExtra("cid",0 );
		 loader = ImageLoader.getInstance();
		 
		// RoundedBitmapDisplayer(0) uses a zero corner radius, and logo_dl stands in while
		// loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()  
					.showImageOnLoading(R.drawable.logo_dl) //加载中 默认显示图片  
					.showImageForEmptyUri(R.drawable.logo_dl)  
					.showImageOnFail(R.drawable.logo_dl)  
					.cacheInMemory(true)  
					.cacheOnDisc(true)  
					.considerExifParams(true)  
					.displayer(new RoundedBitmapDisplayer(0))
					.build();
		
		 // The handler must exist before LoadHtml or any page callback can post to it.
		 mHandler = new MHandler(this);
		setContentView(R.layout.activity_news_detail);
		Tools.getScreenWidth(NewsDetailActivity.this);
		
		backButton = (ImageView) this.findViewById(R.id.back);
		menuButton = (ImageView) this.findViewById(R.id.menu);
		commentButton = (ImageView) this.findViewById(R.id.commentCount);
		commentNumber = (TextView) findViewById(R.id.commentCountNumber);
		newsAd = (ImageView) this.findViewById(R.id.news_ad);
		shareButton = (ImageView) this.findViewById(R.id.share);
		web_content = (WebView) this.findViewById(R.id.web_content);
		reply = (LinearLayout) this.findViewById(R.id.reply);
		
		this.setNeedBackGesture(true);
		
		// initHtml is called later with fontSize, so initSysoutFontSize must run before LoadHtml
		// finishes. onPostExecute always runs after this method returns, which guarantees that.
		initWebView();
		initSysoutFontSize();
		new LoadHtml().execute();
	}

	 
	/**
	 * 从缓存中获得保存的字体大小信息
	 */
	private void initSysoutFontSize() {
		// If the "size" key is missing, parseInt(null) throws NumberFormatException, which the
		// catch turns into the medium default of 1.
		Map<String, ?> map = SharedPreferencesTools.getValue(NewsDetailActivity.this, "FONT_SIZE");
		try {
			if (null != map) {
				fontSize = Integer.parseInt((String)map.get("size"));
			} else {
				fontSize = 1;
			}
		} catch (Exception e) {
			//ignore
			fontSize = 1;
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		try {
			/**
			 * 
			 * 支持HTML5.0,缓存 
			 */
			WebSettings setting = web_content.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setAppCacheEnabled(true);
			String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
			setting.setAppCachePath(appCacheDir);
			// The page defines initHtml and setFontSize, which are later invoked through
			// javascript: URLs. Its scripts reach JSInterface under the name "jsObj".
			web_content.loadUrl("file:///android_asset/detail/index.html");
			web_content.addJavascriptInterface(new JSInterface(), "jsObj");
			// The client keeps navigation inside the bundled detail folder and hands every other
			// link to BrowserActivity.
			web_content.setWebViewClient(new xWebViewClientent());  
		} catch (Exception e) {
			//ignore
		}
	}

	
	@Override
	protected void onStart() {
		// Runs on every return to the screen, for example after LoginActivity, so PublicValue.USER
		// reflects a login done meanwhile. Only the back and ad listeners are set here; the rest
		// wait for a successful load.
		super.onStart();
		//登录后返回到此
		PublicValue.USER = Tools.getUserInfo(NewsDetailActivity.this);
		PublicValue.HARDID = SharedPreferencesTools.getValue(NewsDetailActivity.this, "UUID","UUID");
		
		//添加绑定事件
		backButton.setOnClickListener(new OnClick());
		newsAd.setOnClickListener(new OnClick());
	}
	
	//调用登录页面
	private void callLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 0. onActivityResult ignores both the code and the result, so any return
		// re-renders the page.
		startActivityForResult(intent, 0);
	}
	

	Dialog replyDailog ;
	/**
	 * Without a logged-in user, this opens login instead of the dialog. Otherwise the save button
	 * rejects empty text and text over 200 characters with a toast and leaves the dialog open.
	 * Valid text starts the post and closes the dialog.
	 */
	private void alertInputDialog(){
		if(PublicValue.USER==null){
			callLoginActivity();
		}else {
				replyDailog = new Dialog(this);
			    replyDailog.show();
			    Window window = replyDailog.getWindow();
			    window.setContentView(R.layout.reply_layout);
			    window.setBackgroundDrawable(new ColorDrawable(0));
			    
			    final EditText editText = (EditText) window.findViewById(R.id.edit);

			    final ImageView cancel = (ImageView) window.findViewById(R.id.cancel);
			    final ImageView save = (ImageView) window.findViewById(R.id.save);
		    	
			    cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						replyDailog.cancel();
					}
				});
			    
			    save.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 保存
						String commentStr = editText.getText().toString();
						if(commentStr!=null && !"".equals(commentStr)){
							if(commentStr.length()>200){
								Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "评论字数应小于200字", Toast.LENGTH_SHORT).show();
							}else{
								//用于登录后，取回用户 
								Member member = Tools.getUserInfo(NewsDetailActivity.this);
								// The member is read again from stored user info rather than from
								// PublicValue.USER. The id and nickname go to the thread as
								// strings.
								PostCommentThread postCommentThread = new PostCommentThread(newsId, clickedReplyId, editText.getText().toString(), member.getId()+"", member.getNickName());
								postCommentThread.start();
								replyDailog.cancel();
							}
						}else{
							Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "请填写评论回内", Toast.LENGTH_SHORT).show();
						}
					}
				});
		}
	}
	
	
	
	Dialog menuDialog = null;
	/**
	 * Builds a bottom-aligned dialog stretched to PublicValue.WIDTH. It offers a font-size
	 * RangeBar, a collect button and a copy-link button.
	 */
	private void alertMenuDialog(){
		menuDialog = new Dialog(this);
		menuDialog.show();
		Window window = menuDialog.getWindow();
		window.setContentView(R.layout.news_detail_menu_layout);
		
		//对话框填充宽度
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);
		Tools.getScreenWidth(this);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(0));
			lp.width = PublicValue.WIDTH;
		window.setAttributes(lp);
		
		RangeBar fontSize = (RangeBar) window.findViewById(R.id.font_size);
			// The left thumb encodes the size inverted and the right thumb is pinned at 2. Stored
			// size 0 (large) puts the left thumb at 2; size 2 (small) puts it at 0.
			fontSize.setThumbIndices(2 -  this.fontSize, 2);
			
		final Button collectBtn = (Button) window.findViewById(R.id.collect);
		Button  copyUrl= (Button) window.findViewById(R.id.copy_url);
		
		fontSize.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			@Override
			public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
				// The page applies the new size at once, and then the choice is persisted. For
				// example, leftThumbIndex 1 gives size 1, so name "中" and size "1" are written
				// under "FONT_SIZE".
				web_content.loadUrl("javascript:setFontSize("+(2-leftThumbIndex) +")" );
				
				// 0 大 1 中 2小
				Map<String, String> map = new HashMap<String, String>();
				String fontName = "";
			  	int size = 2-leftThumbIndex;
			  	switch (size) {
					case 0:
						fontName = "大";
						break;
					case 1:
						fontName = "中";
						break;
					case 2:
						fontName = "小";
						break;
				}
			  	map.put("name", fontName);
			  	map.put("size", size + "");
			  	SharedPreferencesTools.setValue(NewsDetailActivity.this, map, "FONT_SIZE");
			}
		});
		
		collectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SqlHleper hleper=new SqlHleper();
				hleper.addCollect(news, NewsDetailActivity.this);
				Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				menuDialog.cancel();
			}
		});
		
		copyUrl.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// SDK 8 and older use the text-only android.text.ClipboardManager; newer
					// versions use ClipData. Both copy the same URL built from BASEURL and newsId.
					if (Build.VERSION.SDK_INT <= 8) {
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						String url = PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + newsId;
						clipboardManager.setText(url);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
						String url = PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + newsId;
						android.content.ClipData clip = ClipData.newPlainText("url", url);
						
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					//ignore
				}
				
				menuDialog.cancel();
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only newsId is saved; onCreate reads it back before falling back to the intent extra.
		outState.putInt("newsId", newsId);
		super.onSaveInstanceState(outState);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-sends the cached raw response with the current fontSize, so the page redraws after
		// login. newsJson is spliced in unquoted, so the page receives it as a JavaScript object
		// literal.
		web_content.loadUrl("javascript:initHtml(" + newsJson  + ", " + fontSize +")");
	}
	
	/**
	 * 只显示广告部分图片
	 */
	static class ADImageLoaderLinstener extends SimpleImageLoadingListener {
		/**
		 * The list is static and synchronized, so it is shared by every listener in the process
		 * and survives across activities. The fade-in plays only the first time a URI is shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			try {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
				
					int w = loadedImage.getWidth();
					int h = loadedImage.getHeight();
					
					int begin_x = 0, begin_y = 0;
					// The bitmap is cropped to a screen-wide, 50dp-high banner. Take WIDTH 1080,
					// an image of 1080x300 and 50dp = 150px: bm_rate 1.0 exceeds div_rate 0.5, and
					// because 300 > 150, begin_y = 75. The crop is then 1080x150 starting at y 75.
					float bm_rate = 1.0f * PublicValue.WIDTH / w; 
					float div_rate = 1.0f * Tools.dip2px(MyApplication.getInstance(), 50) / h; 
					
					if (bm_rate > div_rate) {
						// Both branches yield the absolute half-difference between the target and
						// the bitmap size. The horizontal branch below works the same way.
						if (Tools.dip2px(MyApplication.getInstance(), 50) > h) {
							begin_y = (Tools.dip2px(MyApplication.getInstance(), 50) - h) /2 ;
						} else {
							begin_y = (h - Tools.dip2px(MyApplication.getInstance(), 50)) /2 ;
						}
					} else {
						if (PublicValue.WIDTH > w) {
							begin_x = (PublicValue.WIDTH - w) /2 ;
						} else {
							begin_x = (w - PublicValue.WIDTH) /2 ;
						}
					}
					
					Matrix  matrix = new Matrix();   
					// A scale of 1 means createBitmap only crops and never resizes.
					matrix.postScale(1.F, 1.F);   
					Bitmap bm = Bitmap.createBitmap(loadedImage, begin_x, begin_y, w - 2 * begin_x, h - 2 * begin_y, matrix, true);  
					
					imageView.setImageBitmap(bm);
					
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//加载待显示的新闻内容
	private class LoadHtml extends AsyncTask<Object, Object, Integer>{
		
		/**
		 * The loading dialog is created once and reused if the task runs again.
		 */
		protected void onPreExecute() {  // 执行前的初始化
			if(loadDialog == null){
				loadDialog = MyDialog.createLoadingDialog(NewsDetailActivity.this, "新闻加载中……");
			}
			loadDialog.show();
		}
		@Override
		protected Integer doInBackground(Object... params) {
			// Result codes: 1 means loaded; 0 means show the server msg; -1 means show the msg and
			// force a new login; the default 2 covers exceptions and any other ret value.
			Integer result = 2;
			try {
				NewsServer server = new NewsServer();
				String phoneNum = "";
				//用于登录后，取回用户 
				Member member = Tools.getUserInfo(NewsDetailActivity.this);
				int memberId = 0;
				if(member != null){
					memberId = member.getId();
					phoneNum = member.getPhoneNumber();
				}
				
				// Falls back to an empty string when no uid is stored.
				String uid = SharedPreferencesTools.getValue(NewsDetailActivity.this , "uid", "uid");
				if (null == uid) {
					uid = "";
				}
				// Matching PublicValue.CID chooses the alternate detail endpoint; the arguments
				// are the same.
				if (cid == PublicValue.CID) { // 技术杂志
					newsJson = server.getTechonologyNewsDetail(newsId, memberId, uid, phoneNum, cid);
				} else {
					newsJson = server.getNewsDetail(newsId, memberId, uid, phoneNum, cid);
				}
				
				// Malformed JSON or a missing "ret" throws, is caught below, and leaves result at
				// 2.
				JSONObject jsonObject = new JSONObject(newsJson);
				if(jsonObject.getInt("ret") == 1){
					String dataStr = jsonObject.getString("data");
					 news = new Gson().fromJson(dataStr, NewsPub.class);
					if (jsonObject.has("ad")) {
						String adStr = jsonObject.getString("ad");
						ad = new Gson().fromJson(adStr, ADPicture.class);
					}
					// Pauses 500 ms on the worker thread, and only on the success path.
					Thread.sleep(500);
					result = 1; //成功获取
				}else {
					if(jsonObject.getInt("ret") == 0){
						msgStr = jsonObject.getString("msg");
						result = 0;
					}else if(jsonObject.getInt("ret") == -1){
						msgStr = jsonObject.getString("msg");
						result = -1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();  //新闻获取失败
			}

			return result; //新闻获取失败
		}

		protected void onPostExecute(Integer result) {  
			loadDialog.cancel(); //隐藏提示信息
			
			// Menu, share, reply and comment listeners are attached only after success, so their
			// handlers only run once news has been parsed.
			if(1 == result ){
				menuButton.setOnClickListener(new OnClick());
				shareButton.setOnClickListener(new OnClick());
				reply.setOnClickListener(new OnClick());
				commentButton.setOnClickListener(new OnClick());

				if(news.getReviewCount() != null && news.getReviewCount() > 0) {
					commentNumber.setText(news.getReviewCount() + "");
				}
				
				if (ad != null) {
					adUrl = ad.getUrl();
					// The ad image needs both filePath and fileName, each non-null, non-empty and
					// not the literal text "null".
					if (ad != null && ad.getFaceImage() != null && ad.getFaceImage().getFilePath() != null && !"".equals(ad.getFaceImage().getFilePath()) && !"null".equals(ad.getFaceImage().getFilePath())
							&& ad.getFaceImage().getFileName() != null && !"".equals(ad.getFaceImage().getFileName()) && !"null".equals(ad.getFaceImage().getFileName())) {
						// Path = IMAGE_SERVER_PATH + filePath + "/" + IMG_SIZE_M + fileName. The
						// banner stays hidden when this is not built.
						adImgPath = PublicValue.IMAGE_SERVER_PATH
								+ ad.getFaceImage().getFilePath() + "/" + PublicValue.IMG_SIZE_M
								+ ad.getFaceImage().getFileName();
					}
					
					if (adImgPath != null) {
						newsAd.setVisibility(View.VISIBLE);
						loader.displayImage(adImgPath, newsAd, options, listener);
					} else {
						newsAd.setVisibility(View.GONE);
					}
				}
				// The whole response, including ret, data and ad, is handed to the page, not just
				// the parsed NewsPub.
				web_content.loadUrl("javascript:initHtml(" + newsJson  + ", " + fontSize +")");
			}else if(result == 0){
				Toast.makeText(NewsDetailActivity.this.getApplicationContext(),msgStr, Toast.LENGTH_SHORT).show();
			}else if(-1 == result){
				// Clears the stored user, opens LoginActivity and finishes this screen, so the
				// item is not shown.
				Toast.makeText(NewsDetailActivity.this.getApplicationContext(), msgStr, Toast.LENGTH_SHORT).show();
				Tools.cleanUserInfo(NewsDetailActivity.this);// 清除用户信息
				Intent intent = new Intent(NewsDetailActivity.this, LoginActivity.class);// 登录
				startActivity(intent);
				NewsDetailActivity.this.finish();
			}else{
				Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "新闻获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * One listener per activity; its displayedImages list is static and shared anyway.
	 */
	ADImageLoaderLinstener listener = new ADImageLoaderLinstener();
	
	class PostCommentThread extends Thread{
		private Integer newsId;
		private Integer replyId;
		private String txt;
		private String memberid;
		private String userName;
		
		public PostCommentThread(Integer newsId, Integer replyId, String txt, String memberId, String userName) {
			this.memberid = memberId;
			this.newsId = newsId;
			this.replyId = replyId;
			this.txt = txt;
			this.userName = userName;
		}
		/**
		 * Posts on this worker thread, then hands only the success flag to the main thread through
		 * mHandler.
		 */
		public void run(){
			NewsCommentServer server = new NewsCommentServer();
			boolean flag = server.postComment(txt, newsId, replyId, memberid ,userName);
			Message msg = new Message();
			msg.what = mHandler.ACTION_POST_COMMENT;
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", flag);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	class PostVoteThread extends Thread{
		private String voteItemIds;
		
		public PostVoteThread(String voteItemIds) {
			this.voteItemIds = voteItemIds;
		}
		/**
		 * The default "投票失败" is kept if the HTTP post or the JSON parse throws. Otherwise the
		 * server's msg is shown.
		 */
		public void run(){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ids", voteItemIds);
			params.put("newsid", newsId + "");
			params.put("memberid", PublicValue.USER.getId() + "");
			String returnStr = "投票失败";
			try {
				returnStr = new JSONObject(Tools.httpPost(params, PublicValue.BASEURL + "survey/vote", true, "utf-8")).getString("msg");
			} catch (Exception e) {
			}
			Message msg = new Message();
			msg.what = mHandler.ACTION_POST_VOTE;
			Bundle bundle = new Bundle();
			bundle.putString("msg", returnStr);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	

	/**************************************
	 * 由JavaScript触发的JAVA代码
	 ***************************************/
	private class JSInterface{
		
		@JavascriptInterface
		public void showBigPic(String s) {
			Message msg = new Message();
			msg.what = mHandler.ACTION_SHOW_BIG_PIC;
			Bundle bundle = new Bundle();
			bundle.putString("imgSrc", s);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void playVideo(String url) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setDataAndType(uri, "video/mp4");  
			startActivity(intent);  
		}
		
		@JavascriptInterface
		public void comment(String replyId) {
			clickedReplyId = Integer.parseInt(replyId);
			alertInputDialog(); 
		}
		
		@JavascriptInterface
		public void userSurvey(String ids) {
			//未登录时先调用登录页面
			if (PublicValue.USER == null) {
				callLoginActivity();
			} else {
				if (ids != null && ids.length() > 0) {
					// The page joins the selected ids with "##"; the server receives them
					// comma-separated, so "3##5" becomes "3,5".
					ids = ids.replace("##", ",");
					PostVoteThread postVoteThread = new PostVoteThread(ids);
					postVoteThread.start();
				} else {
					Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "请选择选项", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * One listener class dispatches on the view identity. Each view gets its own instance, but
	 * every instance behaves the same.
	 */
	class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			if(view == reply){
				clickedReplyId = null;
				alertInputDialog();
			}else if(view == backButton){
				finish();
			}else if(view == menuButton){
				// This button saves the item to the collect table directly and does not open
				// alertMenuDialog. The tag flag limits it to one save per activity instance.
				if(!tag){
					SqlHleper hleper=new SqlHleper();
					hleper.addCollect(news, NewsDetailActivity.this);
					Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					 tag = true;
				}else{
					Toast.makeText(NewsDetailActivity.this.getApplicationContext(), "已经收藏", Toast.LENGTH_SHORT).show();
				}
				
			}else if (view == shareButton) {
				ShareTools share = new ShareTools();
			    share.showShare(false, null, NewsDetailActivity.this,news);
			}else if(view == commentButton) {
			} else if (view == newsAd) {
				// The ad opens in BrowserActivity only when its URL is non-empty and not the
				// literal text "null".
				if (adUrl != null && !"".equals(adUrl) && !"null".equals(adUrl)) {
					Intent intent = new Intent();
					intent.setClass(NewsDetailActivity.this, BrowserActivity.class);
					intent.putExtra("url", adUrl);
					intent.putExtra("wbName", "");
					startActivity(intent);
				}
			}
		}
	}

	Dialog loadDialog = null;
	String msgStr = "";  //提示信息
	TextView commentNumber; 
	
	public class xWebViewClientent extends WebViewClient {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
	        // Links inside the bundled detail folder return false, so the WebView loads them
	        // itself. Any other non-empty URL opens BrowserActivity. Returning true cancels the
	        // WebView's own navigation, and that also applies to null or empty URLs.
	        if (url != null && url.startsWith("file:///android_asset/detail/")) {
	        	return false;
	        }
	        if (url != null && !"".equals(url)) {
	        	Intent intent = new Intent();
	        	intent.setClass(NewsDetailActivity.this, BrowserActivity.class);
	        	intent.putExtra("url", url);
	        	intent.putExtra("wbName", "");
	        	startActivity(intent);
	        }
	        return true;   
	    }   
	}
}
