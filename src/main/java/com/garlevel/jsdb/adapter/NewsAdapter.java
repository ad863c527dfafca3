/*
 * Binds a list of NewsPub records to list rows of three kinds: a swipeable slideshow with page
 * dots, a text row with an optional face image and tag, and a row of three thumbnails under a
 * short title. getView first asks getItemViewType for the row kind, which also writes a default
 * NewsExt and type into the record. It then either inflates a layout and finds its views through
 * an init method, or takes the holder back from a recycled view's tag, and fills the row through
 * the matching show method. When column is 4 or PublicValue.CID, stored image paths are loaded as
 * they are; otherwise URLs are built from the server constants. Every image goes through the
 * shared ImageLoader with one options set and a listener that crops and fades in each bitmap.
 */
package com.garlevel.jsdb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.jsdb.R;
import com.garlevel.jsdb.bean.NewsExt;
import com.garlevel.jsdb.bean.NewsFile;
import com.garlevel.jsdb.bean.NewsPub;
import com.garlevel.jsdb.bean.RunImage;
import com.garlevel.jsdb.tools.PublicValue;
import com.garlevel.jsdb.tools.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
	/**
	 * Stored without copying and read by position in every method, so rows change only through
	 * this same list.
	 */
	private List<NewsPub> list;
	private Context context;
	LayoutInflater layoutInflater;
	/**
	 * Slideshow state shared with the page-change listener; it always belongs to whichever
	 * slideshow row showRunImage bound most recently.
	 */
	List<ImageView> pointers;
	List<RunImage> runImages;
	TextView imageState;
	int currentPoint;
	/**
	 * Must equal the number of distinct values getItemViewType returns (0, 1 and 2), because
	 * ListView keeps one recycling pool per view type.
	 */
	public static final int TYPENUMBER = 3;
	ImageLoader imageLoader = null;
	DisplayImageOptions options;
	AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * column only decides how image URLs are built in showCommonNews and showImgNews.
	 */
	public NewsAdapter(Context context, List<NewsPub> list,int column) {
		this.list = list;
		this.context = context;
		this.column = column;
		layoutInflater = LayoutInflater.from(context);
		// Loading, empty-URI and failed images all show the same placeholder, and bitmaps are
		// cached in memory and on disc; a corner radius of 0 leaves them square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_start_error)
				.showImageForEmptyUri(R.drawable.image_start_error)
				.showImageOnFail(R.drawable.image_start_error).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Field initializers run before the constructor body, so the value passed to the constructor
	 * replaces this 0 even though the declaration comes later.
	 */
	int column = 0;

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never called for it.
		if (null != list && list.size() != 0) {
			return list.size();
		}
		return 0;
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
		// Called before any show method because it guarantees that the record has a NewsExt, which
		// showCommonNews dereferences without a null check.
		int type = getItemViewType(position);
		NewsWordHolder newsWordHolder = null;
		RunImageHolder runImageHolder = null;
		ADHolder adHolder = null;
		
		// A null image list counts as zero pictures.
		int imgLis = 0;
		if(list.get(position).getImgList() != null){
			imgLis = list.get(position).getImgList().size();
		}
		
		if (convertView == null) {
			if (type == 0) {
				runImageHolder = new RunImageHolder();
				convertView = layoutInflater.inflate(R.layout.run_img_itme,
						null);
				initRunImage(convertView, runImageHolder);
			}
			else if (type == 2) {
				convertView = layoutInflater.inflate(
						R.layout.news_list_ad_item, null);
				adHolder = new ADHolder();
				initImgNews(convertView, adHolder);
			} else if (type == 1) {
				// Plain news with three or more images uses the image layout
				if(imgLis < 3){
					convertView = layoutInflater.inflate(R.layout.news_list1,
							null);
					newsWordHolder = new NewsWordHolder();
					initCommonNews(convertView, newsWordHolder);
				}else{
					convertView = layoutInflater.inflate(
							R.layout.news_list_ad_item, null);
					adHolder = new ADHolder();
					initImgNews(convertView, adHolder);
				}
				
			}
		} else {
			// ListView only recycles views of the same type, so the tag holds the holder that the
			// matching show method stored; for type 1 the picture count selects which holder class
			// to cast to.
			if (type == 0) {
				runImageHolder = (RunImageHolder) convertView.getTag();
			}
			else if (type == 1) {
				if(imgLis < 3){
					newsWordHolder = (NewsWordHolder) convertView.getTag();
				}else{
					adHolder = (ADHolder) convertView.getTag();
				}
			} else if (type == 2) {
				adHolder = (ADHolder) convertView.getTag();
			}
		}

		// Filling happens on both new and recycled views, so every show method must reset each
		// view it touches.
		if (type == 0) {
			showRunImage(convertView, runImageHolder, position);
		}
		else if (type == 1) {
			if(imgLis < 3){
				showCommonNews(convertView, newsWordHolder, position);
			}else{
				showImgNews(convertView, adHolder, position);
			}
		} else if (type == 2) {
			showImgNews(convertView, adHolder, position);
		}
		return convertView;
	}

	/**
	 * The pager takes the full screen width and half of it as height, e.g. WIDTH 1080 gives a 1080
	 * by 540 pager.
	 */
	private void initRunImage(View converView, final RunImageHolder vhHolder) {
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(
				PublicValue.WIDTH, PublicValue.WIDTH / 2);
		vhHolder.imageState = (TextView) converView
				.findViewById(R.id.txt_gallerytitle);
		vhHolder.viewPage = (ViewPager) converView
				.findViewById(R.id.image_wall_gallery);
		vhHolder.points = (LinearLayout) converView
				.findViewById(R.id.gallery_point_linear);
		vhHolder.viewPage.setLayoutParams(pagerParams);
	}

	/**
	 * A new pager adapter is created on every bind, so a recycled slideshow row shows this
	 * record's slides. Without slides the row is left as it was.
	 */
	private void showRunImage(final View convertView,
			final RunImageHolder vhHolder, final int position) {
		NewsPub newsPub = list.get(position);
		runImages = newsPub.getListrunimage();
		if (runImages != null && runImages.size() > 0) {
			RunImageViewPageAdapter adapter = new RunImageViewPageAdapter(
					context, runImages,column);
			vhHolder.viewPage.setAdapter(adapter);
			// The first summary passes through Tools.cutString with 0 and 20, while later page
			// changes show the full summary.
			vhHolder.imageState.setText(Tools.cutString(
					runImages.get(0).getSummary(), 0, 20));
			pointers = new ArrayList<ImageView>();
			// Clearing first stops a recycled row from keeping the previous record's dots in
			// addition to the new ones.
			vhHolder.points.removeAllViews();
			for (int i = 0; i < runImages.size(); i++) {
				ImageView imagePoint = new ImageView(context);
				imagePoint.setImageResource(R.drawable.feature_point);
				vhHolder.points.addView(imagePoint);
				pointers.add(imagePoint);
			}
			// Highlights the first dot to match the first slide's summary shown above.
			pointers.get(0).setImageResource(R.drawable.feature_point_cur);
			currentPoint = 0;
			imageState = vhHolder.imageState;
			vhHolder.viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int positionIn) {
							
							// Lights the new dot, dims the previous one, then records the new
							// index; moving from page 0 to 2 lights dot 2, dims dot 0, sets
							// currentPoint to 2 and shows slide 2's summary.
							pointers.get(positionIn).setImageResource(
									R.drawable.feature_point_cur);
							pointers.get(currentPoint).setImageResource(
									R.drawable.feature_point);
							currentPoint = positionIn;
							imageState
							.setText(runImages.get(
											currentPoint)
											.getSummary());							
						}
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {

						}
						@Override
						public void onPageScrollStateChanged(int arg0) {
 
						}
					});
			convertView.setTag(vhHolder);
		}

	}

	private void initCommonNews(View converView, NewsWordHolder vhHolder) {
		vhHolder.comment = (TextView) converView.findViewById(R.id.newsCommen);
		vhHolder.title = (TextView) converView.findViewById(R.id.newsTitle);
		vhHolder.digest = (TextView) converView.findViewById(R.id.newsDigest);
		vhHolder.faceImg = (ImageView) converView.findViewById(R.id.newsPic);
		vhHolder.newsTag = (TextView) converView.findViewById(R.id.newsTag);

	}

	/**
	 * The comment counter is always set to the text 0.
	 */
	private void showCommonNews(View converView, NewsWordHolder vhHolder,
			int position) {
		NewsPub newsPub = list.get(position);
		vhHolder.comment.setText(0 + "");
		vhHolder.title.setText(newsPub.getTitle());
		if (newsPub.getDegist() == null || "".equals(newsPub.getDegist())) {
			// This falls back to the body only when the digest is empty, and a body holding the
			// literal text "null" counts as empty; with neither, the digest is cleared.
			if (newsPub.getBody() != null&& !newsPub.getBody().equals("") && !newsPub.getBody().equals("null")) {
				vhHolder.digest.setText(newsPub.getBody());
			} else {
				vhHolder.digest.setText("");
			}
		} else {
			vhHolder.digest.setText(newsPub.getDegist());
		}
		// The face image shows only when both name and path are non-empty, even in the columns
		// whose URL uses the path alone.
		if (newsPub.getNewsExt().getFaceImgName() == null
				|| "".equals(newsPub.getNewsExt().getFaceImgName())
				|| newsPub.getNewsExt().getFaceImgPath() == null
				|| "".equals(newsPub.getNewsExt().getFaceImgPath())) {
			vhHolder.faceImg.setVisibility(View.GONE);
		} else {
			vhHolder.faceImg.setVisibility(View.VISIBLE);
			if(column == 4 || column == PublicValue.CID){
				imageLoader.displayImage(newsPub.getNewsExt().getFaceImgPath(), vhHolder.faceImg,options,animateFirstListener);
			}else{
				// Full URL is IMAGE_SERVER_PATH, then the path, then IMG_SIZE_S, then the file
				// name, concatenated without separators.
				imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
						+ newsPub.getNewsExt().getFaceImgPath()
						+ PublicValue.IMG_SIZE_S
						+ newsPub.getNewsExt().getFaceImgName(),
						vhHolder.faceImg,options,animateFirstListener);
			}
					
		}
		// Info types 1 and 2 show a fixed label; 0 and any other value hide it with INVISIBLE,
		// which keeps its space in the layout.
		switch (newsPub.getNewsExt().getInfoType()) {
		case 0:
			vhHolder.newsTag.setVisibility(View.INVISIBLE);
			break;
		case 1:
			vhHolder.newsTag.setText("原创");
			vhHolder.newsTag.setVisibility(View.VISIBLE);
			break;
		case 2:
			vhHolder.newsTag.setText("专题");
			vhHolder.newsTag.setVisibility(View.VISIBLE);
			break;
		default:
			vhHolder.newsTag.setVisibility(View.INVISIBLE);
			break;
		}
		converView.setTag(vhHolder);
	}

	private void initImgNews(View converView, ADHolder vhHolder) {
		vhHolder.ad1 = (ImageView) converView.findViewById(R.id.ad1);
		vhHolder.ad2 = (ImageView) converView.findViewById(R.id.ad2);
		vhHolder.ad3 = (ImageView) converView.findViewById(R.id.ad3);
		vhHolder.adTitle = (TextView) converView.findViewById(R.id.ad_title);
	}

	/**
	 * Three thumbnail slots are always filled from at most the first three pictures, with URLs
	 * built the same way as in showCommonNews.
	 */
	private void showImgNews(View converView, ADHolder vhHolder, int position) {
		try {
			NewsPub newsPub = list.get(position);
			List<NewsFile> imgs = newsPub.getImgList();
			if (imgs == null) {
				imgs = new ArrayList<NewsFile>();
			}
			// Resizing before loading makes the slots their final size while placeholders show.
			reSize(vhHolder.ad1);
			reSize(vhHolder.ad2);
			reSize(vhHolder.ad3);
			// An empty URI makes the loader show the showImageForEmptyUri drawable in all three
			// slots.
			if (imgs.size() <= 0) {
				imageLoader.displayImage("", vhHolder.ad1,options,animateFirstListener);
				imageLoader.displayImage("", vhHolder.ad2,options,animateFirstListener);
				imageLoader.displayImage("", vhHolder.ad3,options,animateFirstListener);
			} else {
				// A single picture is repeated in all three slots.
				if (imgs.size() == 1) {
					if(column == 4 || column == PublicValue.CID){
						imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad1, options, animateFirstListener);
						imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad2, options, animateFirstListener);
						imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad3, options, animateFirstListener);						
					}else{
						imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
								+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
								+ imgs.get(0).getFileName(), vhHolder.ad1,options,animateFirstListener);
						imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
								+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
								+ imgs.get(0).getFileName(), vhHolder.ad2,options,animateFirstListener);
						imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
								+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
								+ imgs.get(0).getFileName(), vhHolder.ad3,options,animateFirstListener);						
					}

				} else {
					// Two pictures fill the slots as first, second, first.
					if (imgs.size() == 2) {
						if(column == 4 || column == PublicValue.CID){
							imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad1, options, animateFirstListener);
							imageLoader.displayImage(imgs.get(1).getFilePath(), vhHolder.ad2, options, animateFirstListener);
							imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad3, options, animateFirstListener);
							
						}else{
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(0).getFileName(), vhHolder.ad1,options,animateFirstListener);
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(1).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(1).getFileName(), vhHolder.ad2,options,animateFirstListener);
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(0).getFileName(), vhHolder.ad3,options,animateFirstListener);
						}						

					} else if (imgs.size() >= 3) {
						if(column == 4 || column == PublicValue.CID){
							imageLoader.displayImage(imgs.get(0).getFilePath(), vhHolder.ad1, options, animateFirstListener);
							imageLoader.displayImage(imgs.get(1).getFilePath(), vhHolder.ad2, options, animateFirstListener);
							imageLoader.displayImage(imgs.get(2).getFilePath(), vhHolder.ad3, options, animateFirstListener);
						}else{
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(0).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(0).getFileName(), vhHolder.ad1,options,animateFirstListener);
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(1).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(1).getFileName(), vhHolder.ad2,options,animateFirstListener);
							imageLoader.displayImage(PublicValue.IMAGE_SERVER_PATH
									+ imgs.get(2).getFilePath() + PublicValue.IMG_SIZE_S
									+ imgs.get(2).getFileName(), vhHolder.ad3,options,animateFirstListener);
						}

					}
				}
			}
			vhHolder.adTitle.setText(newsPub.getShortTitle());
		} catch (EnumConstantNotPresentException e) {
			imageLoader.displayImage("", vhHolder.ad1,options,animateFirstListener);
			imageLoader.displayImage("", vhHolder.ad2,options,animateFirstListener);
			imageLoader.displayImage("", vhHolder.ad3,options,animateFirstListener);
			vhHolder.adTitle.setText("");
		}
		
		// Set after the try and catch so the holder is attached on either path.
		converView.setTag(vhHolder);
	}

	/**
	 * Finds the title and ad_pic views of an ad row and stores them in the given ADPush holder.
	 */
	private void initADPush(View converView, ADPush vhHolder) {
		vhHolder.title = (TextView) converView.findViewById(R.id.title);
		vhHolder.adPic = (ImageView) converView.findViewById(R.id.ad_pic);
	}

	private void showADPush(View converView, ADPush vhHolder, int position) {
		
	}

	@Override
	public int getViewTypeCount() {

		return TYPENUMBER;

	}

	/**
	 * Mutates the record: a missing NewsExt is replaced by one with info type 0 and type 0, and a
	 * null type becomes 0.
	 */
	@Override
	public int getItemViewType(int position) {
		NewsPub news = list.get(position);
		if (news.getNewsExt() == null) {
			NewsExt ext = new NewsExt();
			ext.setInfoType(0);
			ext.setType(0);
			news.setNewsExt(ext);
		}
		if (news.getNewsExt().getType() == null) {
			news.getNewsExt().setType(0);
		}
		// Maps the news type to a row layout: 0 slideshow, 1 plain news (radio type 5 too), 2 image news
		// and any other row with three or more pictures, which getView draws with the image layout
		if (news.getNewsExt().getType() != -1 && news.getImgList() != null && news.getImgList().size() >= 3) {
			return 2;
		}
		switch (news.getNewsExt().getType()) {
		case -1:
			return 0;
		case 0:
			return 1;
		case 2:
			return 1;
		case 3:
			return 1;
		case 1:
			return 2;

		case 5:
			return 1;
			
		default:
			return 1;
		}

	}

	/**
	 * Each holder caches the findViewById results of one row layout and is stored as that row
	 * view's tag.
	 */
	class RunImageHolder {
		LinearLayout runImageLayout;
		ViewPager viewPage;
		TextView imageState;
		LinearLayout points;
	}

	class NewsWordHolder {
		ImageView faceImg, mark;
		TextView title, digest, comment, newsTag;
	}

	class ADPush {
		TextView title;
		ImageView adPic;
	}

	class ADHolder {
		ImageView ad1, ad2, ad3;
		TextView adTitle;
	}

	/**
	 * Each slot is a third of the screen width minus dip2px(20), with a height of 0.75 of that
	 * width; with WIDTH 1080 and a margin of 60 px this gives width 340 and height 255. The cast
	 * requires the image's parent to be a LinearLayout.
	 */
	private void reSize(ImageView imageView){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		int width = ((PublicValue.WIDTH - Tools.dip2px(context, 20)) / 3);
		params.height = (int) (width * 0.75);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}


	/**
	 * Static, so one instance and its record of shown URIs serve all adapters in the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Synchronized because loader callbacks may touch it from more than one thread; it gains
		 * one entry per distinct URI and is never cleared.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				try {
					ImageView imageView = (ImageView) view;
					// Replaces the loaded bitmap with the result of Tools.cutBitmap at 0.75, which
					// matches the 0.75 height ratio set in reSize.
					Bitmap faceCutBitMap = Tools.cutBitmap(loadedImage, 0.75f);
					imageView.setImageBitmap(faceCutBitMap);
					// Fades in for 500 ms only the first time a URI is shown, so rows scrolled
					// back into view appear without animation.
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
