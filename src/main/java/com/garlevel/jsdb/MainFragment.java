/*
 * Runs the app's main screen: a frame that holds five tab fragments, bottom tab buttons, and a
 * left sliding menu with the account header and settings for font size, night brightness, version
 * check, cache clearing and an about page. The tab buttons in OnClick and the "jsdb_action_main"
 * broadcasts in MainReceiver both switch tabs, and they share the fragments list and the current
 * index. A version check runs GetVersion on a background thread, which sends message 4 to the
 * handler. If the user accepts the update, downLoadApk fetches the package, checks its signature
 * and opens the installer, and any failure posts message 5. initMemu must run before initLinsenter
 * and checkUserIsLogin, because those use the menu views it looks up.
 */
package com.garlevel.jsdb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.garlevel.jsdb.bean.Category;
import com.garlevel.jsdb.bean.Member;
import com.garlevel.jsdb.detail.OurInfo;
import com.garlevel.jsdb.fragment.CollectionFragment;
import com.garlevel.jsdb.fragment.NewsFragment;
import com.garlevel.jsdb.fragment.PhoneReportFragment;
import com.garlevel.jsdb.fragment.SubscriptionFragment;
import com.garlevel.jsdb.fragment.TechnologyFragment;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.SharedPreferencesTools;
import com.garlevel.jsdb.tools.Tools;
import com.garlevel.jsdb.ui.CircleImageView;
import com.garlevel.user.activity.LoginActivity;
import com.garlevel.user.activity.UpdateUserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends FragmentActivity {

	/**
	 * True while night mode is on, that is while the window brightness is lowered to 0.05. Each
	 * tap on mode_layout flips it.
	 */
	private boolean blFlag=false;
	private SlidingMenu menu;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private WindowManager.LayoutParams lp;
	LinearLayout bottom_layout,btn1,btn2,btn3,btn4,font_layout,version_layout,cache_layout,about_layout;
	RelativeLayout mode_layout;
	ImageView img1,img2,img3,img4,mode_img,mode_light;
	TextView mode_name;
	GridView gridView;
	//图片加载
	ImageLoader loader;
	DisplayImageOptions options;
	//侧滑单层
	CircleImageView head_img;
	TextView vip_name;
	//广播
	MainReceiver receiver;
	//新版本下载地址
	String appPath;
	Handler handler;
	
	Fragment fragment;
	/**
	 * Set by the first back press and cleared by a background thread after waitTime milliseconds.
	 * A second press while it is still true finishes the activity.
	 */
	public boolean backKeyHaveClickOnce = false;
	//两次返回键间隔的时间
	public int waitTime = 2000;	

	/**
	 * The index order is fixed: 0 news, 1 technology, 2 phone report, 3 collection, 4
	 * subscription. OnClick and MainReceiver address the tabs by these indexes.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Index of the tab fragment last shown. The next tab switch hides this one before it shows the
	 * new one, so it must stay in step with every show.
	 */
	int current=0; //当前显示的fragment
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are made afresh below on every create, so the manager's saved ones are
		// not restored beside them.
		super.onCreate(null);
		setContentView(R.layout.activity_main_fragment);
		bottom_layout=(LinearLayout) findViewById(R.id.bottom_layout);
		btn1=(LinearLayout) findViewById(R.id.btn1);
		btn2=(LinearLayout) findViewById(R.id.btn2);
		btn3=(LinearLayout) findViewById(R.id.btn3);
		btn4=(LinearLayout) findViewById(R.id.btn4);
		img1=(ImageView) findViewById(R.id.img1);
		img2=(ImageView) findViewById(R.id.img2);
		img3=(ImageView) findViewById(R.id.img3);
		img4=(ImageView) findViewById(R.id.img4);
		
		// The receiver is paired with unregisterReceiver in onDestroy, and it lives as long as the
		// activity.
		receiver=new MainReceiver();
		IntentFilter filter=new IntentFilter("jsdb_action_main");
		registerReceiver(receiver, filter);
		
		//实现动态调节屏幕
		lp= getWindow().getAttributes();
		//图片加载
		loader=ImageLoader.getInstance();
		// The same left_head placeholder stands in for an empty URL, for a failed load and while
		// loading. Loaded images are cached on disk and fade in over 300 ms.
		options=new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.left_head)
		.showImageOnFail(R.drawable.left_head)
		.showImageOnLoading(R.drawable.left_head)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		PublicValue.USER=Tools.getUserInfo(MainFragment.this);
		PublicValue.HARDID=SharedPreferencesTools.getValue(this, "UUID", "UUID");
		
		//读取分类信息
		try {
			// The categories are stored as one JSON array string under the key
			// "word_news_category". If the value is missing or not a string, the outer catch
			// leaves PublicValue.CATEGORYS as it was.
			String json= (String)SharedPreferencesTools.getValue(MainFragment.this,"word_news_category").get("word_news_category");
			Gson gson=new Gson();
			try {
				JSONArray array=new JSONArray(json);
				// The list is cleared only after the string has parsed as an array. A malformed
				// string therefore keeps the old categories, but an element that fails partway
				// leaves a partial list.
				PublicValue.CATEGORYS.clear();
				for(int i=0;i<array.length();i++){
					// Each element is parsed with Gson into its own Category, and null results are
					// skipped.
					Category category= gson.fromJson(array.getString(i), Category.class);
					if(category!=null){
						PublicValue.CATEGORYS.add(category);
					}
				}
			} catch (Exception e) {
			}
		} catch (Exception e1) {
		}
		
		// All five fragments are created up front, but only index 0 is added to the frame here.
		// The others are added the first time their tab is tapped.
		fragments.add(new NewsFragment());
		fragments.add(new TechnologyFragment());
		fragments.add(new PhoneReportFragment());
		fragments.add(new CollectionFragment());
		fragments.add(new SubscriptionFragment());
		manager=getSupportFragmentManager();
		transaction=manager.beginTransaction();
		transaction.add(R.id.frame_fragment, fragments.get(0)).commit();
		fragment=manager.findFragmentById(R.id.frame_fragment);
		// The handler is created on the main thread, so the background threads post their results
		// through it to show dialogs and toasts. Message 4 comes from GetVersion, and its bundle
		// key "ret" is 1 when a newer version was found.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				Bundle bundle=msg.getData();
				switch (msg.what) {
				case 4:{
					if(bundle.getInt("ret")==1){
						new AlertDialog.Builder(MainFragment.this)
						.setTitle("发现有新版本，是否更新？").setCancelable(false)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showUpdataDialog();
							}
						}).setNegativeButton("继续", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
					}else{
						Toast.makeText(MainFragment.this, "无新版本", Toast.LENGTH_SHORT).show();
					}
				}
					break;
				// Message 5 comes from a failed or refused update download.
				case 5:
					Toast.makeText(MainFragment.this, "更新失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
		// The menu views must exist before listeners are attached to them, so initMemu runs first.
		initMemu();
		initLinsenter();
	}
	
	
	protected void onResume() {
		super.onResume();
		// This runs after every return to the screen, for example after the login or profile
		// activity closes, so the menu header shows the current account.
		checkUserIsLogin();
	}
	
	/**
	 * 判断用户是否登录
	 */
	public void checkUserIsLogin(){
		// This reads the stored user afresh instead of PublicValue.USER. A nickname or photo that
		// is empty or null leaves that view as it was.
		Member user=Tools.getUserInfo(MainFragment.this);
		if(user!=null){ //已登录设置头像和昵称
			if(user.getNickName()!=null&&!(user.getNickName().equals(""))){
				vip_name.setText(user.getNickName());
			}
			if(user.getPhoto()!=null&&!(user.getPhoto().equals(""))){
				loader.displayImage(user.getPhoto(), head_img, options);
			}
		}else{
			vip_name.setText(R.string.vip_login);
			head_img.setImageResource(R.drawable.left_head);
		}
	}
	
	public void setFontSize(){
		final String[] items=MainFragment.this.getResources().getStringArray(R.array.font_size);
		new AlertDialog.Builder(MainFragment.this).setTitle("正文字体").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen row index maps to a stored size code: 0 is large, 1 is medium and 2
				// is small. For example, picking the second row saves name "中" and size "1" under
				// "FONT_SIZE".
				switch (which) {
				case 0:
					SharedPreferencesTools.NORMALSIZE=0;
					SharedPreferencesTools.SIZENAME="大";
					break;
				case 1:
					SharedPreferencesTools.NORMALSIZE=1;
					SharedPreferencesTools.SIZENAME="中";
					break;
				case 2:
					SharedPreferencesTools.NORMALSIZE=2;
					SharedPreferencesTools.SIZENAME="小";
					break;
				default:
					break;
				}
				// This save also runs for an index outside 0 to 2, in which case it writes the
				// previous static values again.
				Map<String ,String> map=new HashMap<String ,String>();
				map.put("name", SharedPreferencesTools.SIZENAME);
				map.put("size", SharedPreferencesTools.NORMALSIZE+"");
				SharedPreferencesTools.setValue(MainFragment.this, map, "FONT_SIZE");
			}
		}).show();
	}
	
	/**
	 * 侧滑菜单初始化
	 */
	public void initMemu(){
		menu=new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeEnabled(true);
		menu.setFadeDegree(0.5f);
		// The menu is attached as a sliding layer over the activity content, so setContentView
		// must already have run.
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.slidingmenu_layout);
		head_img=(CircleImageView) menu.findViewById(R.id.head_img);
		vip_name=(TextView) menu.findViewById(R.id.vip_name);
		
		font_layout=(LinearLayout) menu.findViewById(R.id.font_layout);
		mode_layout=(RelativeLayout) menu.findViewById(R.id.mode_layout);
		version_layout=(LinearLayout) menu.findViewById(R.id.version_layout);
		cache_layout=(LinearLayout) menu.findViewById(R.id.cache_layout);
		about_layout=(LinearLayout) menu.findViewById(R.id.about_layout);
		mode_img=(ImageView) menu.findViewById(R.id.mode_img);
		mode_light=(ImageView) menu.findViewById(R.id.mode_light);
		mode_name=(TextView) menu.findViewById(R.id.mode_name);
	}
	/**
	 * 点击事件的监听
	 */
	public void initLinsenter(){
		// One OnClick class serves every clickable view, and it tells them apart by comparing the
		// view reference.
		head_img.setOnClickListener(new OnClick());
		vip_name.setOnClickListener(new OnClick());
		font_layout.setOnClickListener(new OnClick());
		mode_layout.setOnClickListener(new OnClick());
		version_layout.setOnClickListener(new OnClick());
		cache_layout.setOnClickListener(new OnClick());
		about_layout.setOnClickListener(new OnClick());
		font_layout.setOnClickListener(new OnClick());
		
		btn1.setOnClickListener(new OnClick());
		btn2.setOnClickListener(new OnClick());
		btn3.setOnClickListener(new OnClick());
		btn4.setOnClickListener(new OnClick());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open menu. Only when the menu is closed does the
			// press-twice-to-exit logic apply.
			if(menu.isMenuShowing()){
				menu.showContent();
			}else if(backKeyHaveClickOnce){
				finish();
			}else{
				backKeyHaveClickOnce=true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				// The reset runs on a plain thread that sleeps for waitTime, which is 2000 ms. A
				// second back press within that window exits.
				new Thread(){
					public void run() {
						try {
							Thread.sleep(waitTime);
							backKeyHaveClickOnce=false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
			
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		// A back key press always returns false here, while other keys return what the superclass
		// reports.
		return ret;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	//获取软件版本号  
    public  String getVersionName() {  
       // Returns the installed versionName, or null if the package manager cannot find this app's
       // own package.
       PackageManager packageManager = getPackageManager();  
       PackageInfo packInfo;
	try {
		packInfo = packageManager.getPackageInfo(getPackageName(),0);
    return packInfo.versionName;  
	} catch (PackageManager.NameNotFoundException e) {
             return null;
	}
     } 

   public void downLoadApk() {
    final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        // The dialog cannot be dismissed by the user, so it stays up until the download thread
        // dismisses it on success or failure.
        pd.setCancelable(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        pd.show();
        // The download runs off the main thread because it does network and file I/O.
        new Thread() {
            @Override 
            public void run() {
                try {
                    // The result is null when external storage is not mounted. hasSameSignature
                    // then returns false, so this case also ends in message 5.
                    File file = getFileFromServer(appPath, pd);
                    sleep(3000);
                    // The package is installed only when its package name matches this app and its
                    // signing certificates equal the installed ones. Otherwise the thrown
                    // exception takes the failure path below.
                    if (!hasSameSignature(file)) {
                        throw new SecurityException("update package does not match installed application");
                    }
                    installApk(file);
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Message msg=new Message();
        			Bundle b=new Bundle();
        			msg.what=5;
        			b.putInt("ret", 0);
        			msg.setData(b);
        			handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }
   
    /**
     * Returns false for a null or non-file argument, for an archive that cannot be parsed or has
     * no signatures, and for a package name that differs from this app's.
     */
    private boolean hasSameSignature(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // The signatures are compared as sets, so order does not matter. Both sides must hold
            // exactly the same certificates: an archive signed by {A, B} does not match an
            // installed {A}.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * ACTION_VIEW on a file URI with the package-archive MIME type hands the file to the system
     * package installer.
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
		        "application/vnd.android.package-archive");
		startActivity(intent);
    }

    public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        // Returns null when external storage is not mounted, and nothing is downloaded in that
        // case.
        if (Environment.getExternalStorageState().equals(
		        Environment.MEDIA_MOUNTED)) {
	            URL url = new URL(path);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setConnectTimeout(5000);
	            // The maximum is 100 because progress is reported as a percentage.
	            pd.setMax(100);
	            InputStream is = conn.getInputStream();
	            // Each download overwrites the same file in the external storage root.
	            File file = new File(Environment.getExternalStorageDirectory(),
			            "updata.apk");
	            FileOutputStream fos = new FileOutputStream(file);
	            BufferedInputStream bis = new BufferedInputStream(is);
	            byte[] buffer = new byte[1024];
	            int len;
	            int total = 0;
	            // The finally block closes all three streams even when a read or write throws. The
	            // exception still propagates to downLoadApk.
	            try {
	            while ((len = bis.read(buffer)) != -1) {
		            fos.write(buffer, 0, len);
		            total += len;
		            // Progress is a percentage of the reported content length, when there is one. For
		            // example, 512000 bytes read of 1024000 gives 50.
		            if (conn.getContentLength() > 0) {
		            	// The 100L keeps the product in long arithmetic. For example, 30,000,000
		            	// bytes times 100 is larger than the int range.
		            	pd.setProgress((int) (total * 100L / conn.getContentLength()));
		            }
	            }
	            } finally {
	            fos.close();
	            bis.close();
	            is.close();
	            }
	            return file;
        } else {
            return null;
        }
    }
    
    protected void showUpdataDialog() {
		downLoadApk(); 	
	}
    
    /**
     * A new thread is started for each tap on the version row. It posts its result as message 4
     * with "ret" set to 1 or 0.
     */
    class GetVersion extends Thread{
		@Override
		public void run() {
			// A null result, a ret other than 1, a JSON error or a version that is not numbers all
			// report ret 0, so the handler shows "no new version".
			String resultData=Tools.httpGet(PublicValue.BASEURL+"/appversion/getVersion",2);
			Message msg=new Message();
			Bundle bundle=new Bundle();
			msg.what=4;
			if(resultData!=null){
				try {
					JSONObject json=new JSONObject(resultData);
					if(json.getInt("ret")==1){
						String version_old=getVersionName();
						String version=json.getJSONObject("version").getString("version");
						// replace removes every "x" in the string, not only the trailing one. For
						// example, "2.1x" becomes "2.1".
						if(version.endsWith("x")){
							version=version.replace("x", "");
						}
						// Versions are compared number by number. For example, "1.10" against "1.9"
						// counts as newer.
						if(compareVersion(version, version_old)>0){
							bundle.putInt("ret", 1);
							//获取更新路径
							appPath=json.getJSONObject("version").getString("url");
						}else{
							bundle.putInt("ret", 0);
						}
					}else{
						bundle.putInt("ret", 0);
					}
				} catch (JSONException | NumberFormatException e) {
					bundle.putInt("ret", 0);
					e.printStackTrace();
				}
			}else{
				bundle.putInt("ret", 0);
			}
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		/** Compares dotted versions number by number; a missing number counts as 0. */
		private int compareVersion(String a, String b) {
			// The split uses a regex, so the dot is escaped. A part that is not an integer throws
			// NumberFormatException, which run catches.
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				// For example, "1.2" against "1.2.0" compares 1 to 1, then 2 to 2, then 0 to 0,
				// and returns 0, meaning equal.
				int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
				if (d != 0) {
					return d;
				}
			}
			return 0;
		}
	}
   
   ///图片加载监听
   private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
	   
	   /**
	    * The list is synchronized because loading callbacks for several images may touch it.
	    */
	   final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	   @Override
	   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		   // A URI fades in only on its first completed load. Later loads of the same URI appear
		   // without the 500 ms animation.
		   if (loadedImage != null) {
			   ImageView imageView = (ImageView) view;
			   boolean firstDisplay = !displayedImages.contains(imageUri);
			   if (firstDisplay) {
				   FadeInBitmapDisplayer.animate(imageView, 500);
				   displayedImages.add(imageUri);
			   }
		   }
	   }
   }
   
   class OnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The header photo and the name behave the same way: they open the login screen when
			// no user is set, and the profile editor otherwise.
			if(v==head_img){
				if(PublicValue.USER==null){
					Intent  intent=new Intent(MainFragment.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MainFragment.this,UpdateUserInfoActivity.class);
					startActivity(intent);
				}
			}
			if(v==font_layout){
				setFontSize();
			}
			if(v==vip_name){
				if(PublicValue.USER==null){
					Intent  intent=new Intent(MainFragment.this,LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MainFragment.this,UpdateUserInfoActivity.class);
					startActivity(intent);
				}
			}
			
			if(v==mode_layout){//模式改变
				if(!blFlag){ //黑夜模式
					//设置亮度
					lp.screenBrightness=0.05f;
					getWindow().setAttributes(lp);
					//设置图片和文字变化
					mode_name.setText("日间模式");
					mode_img.setVisibility(View.INVISIBLE);
					mode_light.setVisibility(View.VISIBLE);
					blFlag=true;
				}else{
					lp.screenBrightness=1.0f;
					getWindow().setAttributes(lp);
					//设置图片和文字变化
					mode_name.setText("夜间模式");
					mode_img.setVisibility(View.VISIBLE);
					mode_light.setVisibility(View.INVISIBLE);
					blFlag=false;
				}
			}
			// Each tap starts its own check, and each check ends in a dialog or a toast.
			if(v==version_layout){
				//检查新版本
				GetVersion version=new GetVersion();
				version.start();
			}

			if(v==cache_layout){
				loader.clearMemoryCache();
				loader.clearDiskCache();
				// clearCache is an instance method, so a temporary WebView is created just to call
				// it. The argument true also clears the disk files.
				new android.webkit.WebView(MainFragment.this).clearCache(true);
				Toast.makeText(MainFragment.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			}
			if(v==about_layout){
				Intent intent=new Intent(MainFragment.this,OurInfo.class);
				startActivity(intent);
			}
			if(v==btn1){
				bottom_layout.setVisibility(View.VISIBLE);
				fragment=manager.findFragmentById(R.id.frame_fragment);
				// A fragment that is already added is shown again. The transaction is skipped when
				// the fragment the manager finds in the frame is already this tab and visible. The
				// first tap adds the fragment and shows it in one transaction.
				if(fragments.get(1).isAdded()){
					if(!((fragment instanceof TechnologyFragment)&&fragment.isVisible())){
						transaction=manager.beginTransaction();
						transaction.hide(fragments.get(current)); //先隐藏当前
						transaction.show(fragments.get(1));
						transaction.commit();
					}
				}else{
					transaction=manager.beginTransaction();
					transaction.add(R.id.frame_fragment, fragments.get(1));
					transaction.hide(fragments.get(current)); //隐藏当前
					transaction.show(fragments.get(1));
					transaction.commit();
				}
				current=1;
			}
			if(v==btn2){
				// Only the phone report tab hides the bottom bar. Every other tab, and every
				// broadcast, shows it again.
				bottom_layout.setVisibility(View.GONE);
				fragment=manager.findFragmentById(R.id.frame_fragment);
				if(fragments.get(2).isAdded()){
					if(!((fragment instanceof PhoneReportFragment)&&fragment.isVisible())){
						transaction=manager.beginTransaction();
						transaction.hide(fragments.get(current)); //先隐藏当前
						transaction.show(fragments.get(2));
						transaction.commit();
					}
				}else{
					transaction=manager.beginTransaction();
					transaction.add(R.id.frame_fragment, fragments.get(2));
					transaction.hide(fragments.get(current)); //隐藏当前
					transaction.show(fragments.get(2));
					transaction.commit();
				}
				current=2;
			}
			if(v==btn3){
				bottom_layout.setVisibility(View.VISIBLE);
				fragment=manager.findFragmentById(R.id.frame_fragment);
				if(fragments.get(3).isAdded()){
					if(!((fragment instanceof CollectionFragment)&&fragment.isVisible())){
						transaction=manager.beginTransaction();
						transaction.hide(fragments.get(current)); //先隐藏当前
						transaction.show(fragments.get(3));
						transaction.commit();
					}
				}else{
					transaction=manager.beginTransaction();
					transaction.add(R.id.frame_fragment, fragments.get(3));
					transaction.hide(fragments.get(current)); //隐藏当前
					transaction.show(fragments.get(3));
					transaction.commit();
				}
				((CollectionFragment) fragments.get(3)).setChange();
				current=3;
			}
			if(v==btn4){
				bottom_layout.setVisibility(View.VISIBLE);
				// Without a user, the tap opens the login screen and leaves current and the
				// visible tab unchanged.
				if(PublicValue.USER==null){ //没登录
					Toast.makeText(MainFragment.this, "请登录", Toast.LENGTH_SHORT).show();
					Intent  intent=new Intent(MainFragment.this,LoginActivity.class);
					startActivity(intent);
				}else{
					fragment=manager.findFragmentById(R.id.frame_fragment);
					if(fragments.get(4).isAdded()){
						if(!((fragment instanceof SubscriptionFragment)&&fragment.isVisible())){
							transaction=manager.beginTransaction();
							transaction.hide(fragments.get(current)); //先隐藏当前
							transaction.show(fragments.get(4));
							transaction.commit();
						}
					}else{
						transaction=manager.beginTransaction();
						transaction.add(R.id.frame_fragment, fragments.get(4));
						transaction.hide(fragments.get(current)); //隐藏当前
						transaction.show(fragments.get(4));
						transaction.commit();
					}
					current=4;
				}
			}
		}
	   
   }
   
   /**
    * Every broadcast shows the bottom bar again. Only actions 2 to 5, which show news, reset
    * current to 0; action 1 only toggles the menu, and an intent with no action_id reads as 0.
    */
   class MainReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast shows the bottom bar before it handles the action.
			int action=intent.getIntExtra("action_id", 0);
			bottom_layout.setVisibility(View.VISIBLE); //默认显示底部几个按钮
			if(action==1){ //显示菜单栏
					if(menu.isMenuShowing()){
						menu.showContent();
					}else{
						menu.showMenu();
					}
			}
			// Each action from 2 to 5 hides the fragment at its action number minus one and shows
			// the news fragment, at index 0.
			if(action==2){
				//返回默认界面
				transaction=manager.beginTransaction();
				transaction.hide(fragments.get(1));
				transaction.show(fragments.get(0));
				transaction.commit();
			}
			if(action==3){
				transaction=manager.beginTransaction();
				transaction.hide(fragments.get(2));
				transaction.show(fragments.get(0));
				transaction.commit();
			}
			if(action==4){//收藏跳转
				transaction=manager.beginTransaction();
				transaction.hide(fragments.get(3));
				transaction.show(fragments.get(0));
				transaction.commit();
			}
			if(action==5){//返回新闻
				transaction=manager.beginTransaction();
				transaction.hide(fragments.get(4));
				transaction.show(fragments.get(0));
				transaction.commit();
			}
			if(action>=2){
				current=0;
			}
		}
		   
	   }
   
   
}
