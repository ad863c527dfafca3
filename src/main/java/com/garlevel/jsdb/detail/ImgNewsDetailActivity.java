/*
 * Shows one picture news item as swipeable pages. onCreate reads the news id and the column id,
 * then runs GetData, which fetches and parses the detail off the main thread. Only when that
 * detail has images does onPostExecute install the pager adapter and wire the reply, menu, comment
 * and share buttons; the back button is wired in onStart. Replying opens a dialog that starts
 * PostCommentThread, and its result comes back through MHandler as a toast. The logged-in user is
 * kept in the static PublicValue.USER, which is reloaded on start and on restore.
 */
package com.garlevel.jsdb.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garlevel.jsdb.R;
import com.garlevel.jsdb.adapter.ImgNewsDetailAdapter;
import com.garlevel.jsdb.base.BaseActivity;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.bean.NewsFile;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.server.NewsCommentServer;
import com.garlevel.jsdb.server.NewsServer;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.ShareTools;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.SqlHleper;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.user.activity.LoginActivity;

import java.util.List;

import org.json.JSONObject;

public class ImgNewsDetailActivity extends BaseActivity{
	
	
	NewsServer server = new NewsServer();
	
	
	ViewPager viewPage;
	ImageView backButton;
	ImageView menuButton;
	ImageView commentButton;
	TextView commentNumber;
	ImageView shareButton;
	Dialog replyDailog;
	private LinearLayout reply;
	
	NewsPub news;
	
	/**
	 * Stored in onSaveInstanceState and read back in onCreate, so a recreated activity loads the
	 * same item. It is 0 when the intent carries no id.
	 */
	int newsID;
	/**
	 * 所属栏目id
	 */
	int cid = 0;
	
	/**
	 * Set once the menu button has stored the news as collected, so later taps only report that it
	 * is already collected. It lasts only for this activity instance.
	 */
	boolean tag = false;

	/**
	 * Read once in onCreate. GetData sends its id, or 0 when it is null.
	 */
	Member uMember;
	
	Dialog menuDialog = null;
	Handler handler;
	
	/**
	 * Created during activity construction on the main thread, so its messages are handled on the
	 * UI thread.
	 */
	private MHandler mHandler = new MHandler();
	
	/**
	 * Message code sent by PostCommentThread and matched in MHandler.
	 */
	private final int ACTION_POST_COMMENT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img_news_detail);
		// After recreation the id comes from the saved bundle, and the shared user is reloaded.
		if (savedInstanceState != null) {
			newsID = savedInstanceState.getInt("newsId");
			PublicValue.USER = Tools.getUserInfo(this);			
		}else {
			newsID = getIntent().getIntExtra("newsId", 0);		
		}
		// The column id is always taken from the intent, even after restore, and defaults to 0.
		cid = getIntent().getIntExtra("cid", 0);		
		Tools.getScreenWidth(this);
		viewPage = (ViewPager)findViewById(R.id.pager);
		backButton = (ImageView)findViewById(R.id.back);
		menuButton = (ImageView)findViewById(R.id.menu);
		commentButton = (ImageView)findViewById(R.id.commentCount);
		shareButton = (ImageView)findViewById(R.id.share);
		reply=(LinearLayout) findViewById(R.id.reply);
		commentNumber = (TextView)findViewById(R.id.commentCountNumber);

		setNeedBackGesture(false);
		
		uMember = Tools.getUserInfo(this);
		
		new GetData().execute();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, so a login finished in LoginActivity is
		// picked up on return.
		PublicValue.USER = Tools.getUserInfo(this);
		PublicValue.HARDID = SharedPreferencesTools.getValue(this,
				"UUID", "UUID");
		
		// Only the back button works before loading; the other buttons are wired after a
		// successful load.
		backButton.setOnClickListener(new OnClick());
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("newsId", newsID);
	}
	
	private void callLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * A guest is sent to the login screen instead of seeing the reply dialog.
	 */
	private void alertInputDialog() {
		if (PublicValue.USER == null) {
			callLoginActivity();
		}else {
			replyDailog = new Dialog(this);
			replyDailog.show();
			Window window = replyDailog.getWindow();
			window.setContentView(R.layout.reply_layout);
			
			// Colour 0 is fully transparent, so only the layout's own background shows.
			window.setBackgroundDrawable(new ColorDrawable(0));
			
			final EditText editText = (EditText)window.findViewById(R.id.edit);
			ImageView cancel = (ImageView)window.findViewById(R.id.cancel);
			ImageView save = (ImageView)window.findViewById(R.id.save);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					replyDailog.cancel();
				}
			});
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String commentStr = editText.getText().toString();
					// Empty text and text longer than 200 characters are rejected and the dialog
					// stays open. For example, 200 characters pass and 201 show the limit toast.
					if (commentStr == null || "".equals(commentStr)) {
						Toast.makeText(getApplicationContext(), "请填写评论回内", Toast.LENGTH_SHORT).show();
						return;
					}else if (commentStr.length() > 200) {
						Toast.makeText(getApplicationContext(), "评论字数应小于200字", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The reply id and member id are passed as 0 and uid as an empty string. run()
					// sends PublicValue.USER's id and nickname to the server.
					PostCommentThread postCommentThread = new PostCommentThread(newsID, 0, 0, editText.getText().toString(), "");
					postCommentThread.start();
					
					// The dialog closes at once; the outcome arrives later through mHandler.
					replyDailog.cancel();
				}
			});
			
			
		}
	}
	/**
	 * Opens a bottom-anchored dialog offering to collect the news or copy its page link.
	 */
	private void alertMenuDialog() {
		
		menuDialog = new Dialog(this);
		menuDialog.show();
		Window window = menuDialog.getWindow();
		window.setContentView(R.layout.img_news_detail_menu_layout);
		window.setGravity(Gravity.BOTTOM);
		// Zero decor padding plus a width of PublicValue.WIDTH let the dialog span that width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		Tools.getScreenWidth(this);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setBackgroundDrawable(new ColorDrawable(0));
		lp.width = PublicValue.WIDTH;

		window.setAttributes(lp);

		Button collectBtn = (Button)window.findViewById(R.id.collect);
		Button copyUrl = (Button)window.findViewById(R.id.copy_url);
		
		collectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SqlHleper hleper = new SqlHleper();
				hleper.addCollect(news, ImgNewsDetailActivity.this);
				Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
				menuDialog.cancel();
			}
		});
		copyUrl.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")	
			@Override
			public void onClick(View v) {
				
				try {
					
				// API 8 and below use the older text ClipboardManager, and newer versions use
				// ClipData. Both copy BASEURL plus "lookHtmlFromTemplet.do?newsid=" and the id;
				// for example, id 42 ends in "newsid=42".
				if (Build.VERSION.SDK_INT<=8) {  
		        //旧版本使用android.text.ClipboardManager复制
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);        
		            clipboardManager.setText(PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + newsID);  
		    }else {  
		    	android.content.ClipboardManager clipboard = (android.content.ClipboardManager)        getSystemService(CLIPBOARD_SERVICE);
        		ClipData textCd = ClipData.newPlainText("url", PublicValue.BASEURL + "lookHtmlFromTemplet.do?newsid=" + newsID); 
        		clipboard.setPrimaryClip(textCd);
		    }  
		      
					Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
				}
				menuDialog.cancel();
			}
		});
		
	}
	
	/**
	 * 获得新闻详情
	 */

	private class GetData extends AsyncTask<Object, Object, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			// ret stays 0 unless the reply parses and its "ret" field is 1. A null or malformed
			// reply throws, is caught, and leads to the failure toast.
			int ret = 0;
			String result;
			if (uMember != null) {
				result = server.getNewsDetail(newsID, uMember.getId(),
						PublicValue.HARDID, Tools.getVision(getApplicationContext()), cid);
			}else {
				result = server.getNewsDetail(newsID,0,
						PublicValue.HARDID,Tools.getVision(getApplicationContext()), cid);
			}
			try {
				JSONObject json = new JSONObject(result);
				if (json.getInt("ret") == 1) {
					
					// news is assigned only on success, so case 1 in onPostExecute can safely
					// dereference it.
					news = new Gson().fromJson(json.getString("data"), NewsPub.class);
					ret = 1;
				}
			} catch (Exception e) {
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				// With no images nothing is shown and only the back button responds; no message
				// appears.
				if (news.getImgList()!=null
						&&news.getImgList().size()>0) {
					List<NewsFile> imgList = news.getImgList();
					ImgNewsDetailAdapter adapter = new ImgNewsDetailAdapter(imgList
							,news.getTitle(),ImgNewsDetailActivity.this);
					viewPage.setAdapter(adapter);
					viewPage.setCurrentItem(0);
					// The count is written only when it is positive; otherwise the layout's own
					// text stays.
					if (news.getNewsExt().getReviewCount()>0) {
						commentNumber.setText(news.getNewsExt().getReviewCount()+"");
					}
					reply.setOnClickListener(new OnClick());
					menuButton.setOnClickListener(new OnClick());
					commentButton.setOnClickListener(new OnClick());
					shareButton.setOnClickListener(new OnClick());
				}
				
				break;
			default:
				Toast.makeText(getApplicationContext(), "获取新闻失败", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}

	}
	
	/**
	 * One listener class is shared by all buttons and picks its action by comparing the clicked
	 * view with the fields.
	 */
	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				finish();
			} else if (v == reply) {//评论				
				alertInputDialog();
			} else if (v == shareButton) {//分享
				ShareTools share = new ShareTools();
				share.showShare(false, null,ImgNewsDetailActivity.this, news);
			} else if (v == menuButton) {
				// The menu button collects the item directly instead of opening alertMenuDialog.
				if (!tag) {
					SqlHleper hleper = new SqlHleper();
					hleper.addCollect(news, ImgNewsDetailActivity.this);
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					tag = true;
				}else {
					Toast.makeText(getApplicationContext(), "已经收藏", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/**
	 * 发表评论
	 */
	class PostCommentThread extends Thread{
		
		private Integer newsId;
		private Integer replyId;
		private Integer memberid;
		private String txt;
		private String uid;

		public PostCommentThread(Integer newsId, Integer replyId, Integer memberId, String txt, String uid){
			this.memberid = memberId;
			this.newsId = newsId;
			this.replyId = replyId;
			this.txt = txt;
			this.uid = uid;
		}

		@Override
		public void run() {
			// Runs off the main thread. It reads PublicValue.USER, which was non-null when the
			// reply dialog opened.
			boolean flag = new NewsCommentServer().postComment(txt, newsId, null, PublicValue.USER.getId() + "", PublicValue.USER.getNickName());
			// The success flag travels in the Bundle under "flag" so the toast can be shown on the
			// UI thread.
			Message msg = new Message();
			msg.what = ACTION_POST_COMMENT;
			Bundle bundle = new Bundle();
			bundle.putBoolean("flag", flag);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
		
		
	}

	/**
	 * Turns the posted flag into a success or failure toast and ignores any other message code.
	 */
	private class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_POST_COMMENT:
				boolean flag = msg.getData().getBoolean("flag");
				if (flag) {
					Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
	}

}
