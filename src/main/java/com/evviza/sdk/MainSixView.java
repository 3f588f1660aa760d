/*
 * Shows items from a list of string maps six per page in a vertical pager, as three rows of two
 * tiles. Each tile has an image loaded by Universal Image Loader, a frame overlay and a two-line
 * title, and tapping a tile opens Step2Activity for that item. init builds the pager once from the
 * constructor, and setData swaps in the list and category, refreshes the pager and returns to the
 * first page. The inner adapter reads mList and mCategoryID when it builds a page, and the click
 * handler reads mList again when a tile is tapped, so both use the list last passed to setData.
 */
package com.evviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evviza.sdk.utils.MyBitmapUtil;
import com.evviza.sdk.utils.MyUtil;
import com.evviza.sdk.viewpager.PagerAdapter;
import com.evviza.sdk.viewpager.VerticalViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MainSixView extends LinearLayout {
	private VerticalViewPager		mVerticalViewPager;
	private Context			mContext;
	/**
	 * Each map is read for the keys ImageURL, ContentsTitle, subCategoryID and ContentsID. The
	 * list starts empty, so before setData the adapter shows a single no-data page.
	 */
	private ArrayList<HashMap<String, String>>	mList	= new ArrayList<HashMap<String,String>>();

	private int				mCategoryID;

	public MainSixView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	public MainSixView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
		/**
		 * Created at most once per instance and shared by every tile's image load, including the
		 * fallback load after a failure.
		 */
		private DisplayImageOptions imageLoaderOptions;
		/**
		 * Frame drawable that is set as the background of every tile's overlay view; it is loaded
		 * once in init.
		 */
		private Drawable			drawFront;
		public void init(){
			if(imageLoaderOptions == null){
				imageLoaderOptions = MyUtil.getImageLoaderOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
			}	
			drawFront = MyBitmapUtil.getAssetsDrawable(mContext, "sixview_bg.png");
			mVerticalViewPager = new VerticalViewPager(mContext);			
			mVerticalViewPager.setBackgroundColor(Color.LTGRAY);
			MyPagerAdapter adapter = new MyPagerAdapter();

			mVerticalViewPager.setAdapter(adapter);
			// Pages at or above the current one stay in place at full opacity. The page coming in
			// from below fades with alpha 1 - position and is pulled up by two thirds of its
			// height times position. For a 300px page at position 0.5, pageHeight is 200,
			// translationY is -100 and alpha is 0.5.
			mVerticalViewPager.setPageTransformer(true, new VerticalViewPager.PageTransformer() {
				private static final float MIN_SCALE = 0.85f;
				private static final float MIN_ALPHA = 0.5f;
				
				@Override
				public void transformPage(View view, float position) {
					if(position < -1) { // [-Infinity,-1)
						// This page is way off-screen.

					} else if (position <= 0) { // [-1,0]
						view.setAlpha(1);
					} else if (position <= 1) { // (0,1]
						// Fade the page out.
						float alpha = 1 - Math.abs(position);
						view.setAlpha(alpha > 1 ? 1 : alpha);
					}

					// The integer division happens before the float conversion, so a 301px page
					// gives 200, not 200.67.
					float pageHeight = 2*view.getHeight()/3;
					if (position < -1) { // [-Infinity,-1)
						// This page is way off-screen.

					} else if (position <= 0) { // [-1,0]
						view.setTranslationY(0);

					} else if (position <= 1) { // (0,1]
						// Slide the page up, except when it is fully off-screen.
						view.setTranslationY(position == 1 ? 0 : (-pageHeight) * position);
					}
				}
			});
			addView(mVerticalViewPager);
		}

		public void setData(ArrayList<HashMap<String,String>> list, int categoryID) throws Exception{
			if(mList != list) mList.clear();
			// The caller's list replaces the field directly, so later changes the caller makes to
			// it show up here. clear() runs on the previous list first, but not when the caller
			// passes back that same list.
			mList 			= list;
			mCategoryID 	= categoryID;
			// Makes the pager ask getCount again, so the number of pages follows the size of the
			// new list.
			mVerticalViewPager.getAdapter().notifyDataSetChanged();
			// Jumps back to the first page, since the old position may be past the end of the new
			// page count.
			mVerticalViewPager.setCurrentItem(0);
		}

		private class MyPagerAdapter extends PagerAdapter
		{
			MyPagerAdapter() { }
			
			// POSITION_NONE: pages are always recreated on data change
			@Override	
			public int getItemPosition(Object object) { return POSITION_NONE; }

			@Override
			public int getCount() { 
				// An empty list still gives one page, so instantiateItem can show its no-data
				// label. Otherwise the count rounds up: 13 items give ceil(13/6) = 3 pages, and
				// the last page holds one item and five blanks.
				if(mList == null) 
					return 0;
				else if(mList.size() == 0){
					return 1;
				}else{
					return (int) Math.ceil(mList.size()/(float)6);
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object object) 
			{
				// Each page's key object is the view that instantiateItem added and returned.
				if(view == object) return true;
				return false;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) 
			{
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) 
			{
				Context c 		= container.getContext();
				// With no items the page is a red label showing the category and position instead
				// of a grid; getCount is 1 here, so position is 0.
				if(mList.size() < 1){
					TextView textView = new TextView(c);
					textView.setText("no data " + mCategoryID + ":" + position);
					textView.setTextColor(Color.RED);
					container.addView(textView);
					return textView;
				}
				View view 		= getMyView(c, position);
				container.addView(view);
				return view;
			}

			/**
			 * Tiles for slots 0 to 5 are paired into rows. A new row starts on each even slot and
			 * is added to the page after its odd partner, so the rows hold slots 0-1, 2-3 and 4-5.
			 */
			private LinearLayout getMyView(Context c, int page){
				LinearLayout rootLayout = new LinearLayout(c);
				rootLayout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout rowLayout = null;
				for(int pos = 0; pos < 6; pos++){					
					if(pos%2 == 0){
						rowLayout = new LinearLayout(c);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);										
						rowLayout.addView(
								makeOneRow(c, mCategoryID, page, pos),
								MyUtil.getLinearLayoutParam(1, 1));
					}else{
						rowLayout.addView(
								makeOneRow(c, mCategoryID, page, pos),
								MyUtil.getLinearLayoutParam(1, 1));
						rootLayout.addView(rowLayout, MyUtil.getLinearLayoutParam(1, 1));
					}
				}
				return rootLayout;
			}

			/**
			 * Each tile is its own RelativeLayout, so this repeated id only has to be unique
			 * inside one tile, where the title aligns to it.
			 */
			private final int DEF_ID_IMAGEVIEW = 999;
			private RelativeLayout makeOneRow(Context c, int category, int page, int pos){
				RelativeLayout rl = new RelativeLayout(c);
				
				// Index into mList for this tile, e.g. page 2, slot 3 is item 15.
				int seq = page * 6 + pos;
				
				// Slots past the end of the list occur only on the last page; they get a blank
				// asset image and no click handler.
				if(seq >= mList.size()){
					int index = pos%6;
					int p = MyUtil.DPtoPX(c, 3);
					RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(1);

					// pos is below 6, so index equals pos; slots 2 and 3 form the middle row,
					// which gets a 3dp top and bottom margin.
					if(index == 2 || index == 3){
						param.topMargin = p;
						param.bottomMargin = p;
					}

					ImageView imageBlank = new ImageView(c);					
					imageBlank.setImageDrawable(getAssetsDrawable("blank.png"));
					imageBlank.setScaleType(ImageView.ScaleType.CENTER_CROP); 
					rl.addView(imageBlank, param);
					return rl;
				}

				HashMap<String, String> map = mList.get(seq);
				ImageView imageView = new ImageView(c);
				imageView.setId(DEF_ID_IMAGEVIEW);				
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
				String imgPath = map.get("ImageURL");
				// Loads asynchronously. On success the image fades in, and on failure the loader
				// is called again for a bundled no-image asset with the same options.
				ImageLoader.getInstance().displayImage(imgPath, imageView, imageLoaderOptions,
							new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) { }
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								Animation anim = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
								imageView.setAnimation(anim);
								anim.start();		
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) { }
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String path = "assets://images/ic_noimage.png";
								ImageLoader.getInstance().displayImage(path, imageView, imageLoaderOptions);
							}
				});
				
				RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(1);

				rl.addView(imageView, param);
				
				// Added after the image so the frame draws over it and fills the whole tile.
				ImageView imageFront = new ImageView(c);
				imageFront.setBackgroundDrawable(drawFront);
				imageFront.setScaleType(ImageView.ScaleType.FIT_XY);
				rl.addView(imageFront, new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT));
				
				// Added last so it sits above the frame. It always takes two lines, and longer
				// titles end in an ellipsis.
				TextView textCategory = new TextView(c);
				textCategory.setText(map.get("ContentsTitle"));
				textCategory.setLines(2);
				textCategory.setMaxLines(2);
				textCategory.setEllipsize(TextUtils.TruncateAt.END);
				textCategory.setGravity(Gravity.CENTER);
				textCategory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				textCategory.setTextColor(Color.WHITE);
				textCategory.setShadowLayer(1.5f, 2, 2, 0xFF999999);				
				textCategory.setPadding(
						MyUtil.DPtoPX(c, 20),
						MyUtil.DPtoPX(c, 10),
						MyUtil.DPtoPX(c, 20),
						MyUtil.DPtoPX(c, 19));
				
				RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				param2.addRule(RelativeLayout.ALIGN_BOTTOM, DEF_ID_IMAGEVIEW);
				
				rl.addView(textCategory, param2);
				
				// The item index is stored on the tile and read back in onClick, so the map is
				// looked up in mList at the time of the tap.
				rl.setTag(seq);
				rl.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int seq = (Integer) v.getTag();
						HashMap<String,String> map = mList.get(seq);
						// Passes the item's subCategoryID and ContentsID values and PUSH=FALSE.
						// The context cast below needs the tile to sit inside an Activity.
						Intent i = new Intent(v.getContext(), Step2Activity.class);
						i.putExtra("SubCategoryID",	map.get("subCategoryID"));
						i.putExtra("ContentsID",	map.get("ContentsID"));
						i.putExtra("PUSH", "FALSE");
						v.getContext().startActivity(i);
						((Activity)v.getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//fade
					}
				});
				
				return rl;
			}
		}


		/**
		 * Opens images/<contents> from the app assets and decodes it into a Drawable. Any
		 * Throwable, including an OutOfMemoryError, leads to a garbage collection request and a
		 * null result; the stream is closed in every case.
		 */
		private Drawable getAssetsDrawable(String contents){
			AssetManager assetManager = mContext.getAssets();
			InputStream inputStream = null;				
			try {
				inputStream = assetManager.open("images/"+contents);						
				return Drawable.createFromStream(inputStream, contents);
			}catch(Throwable e){
				System.gc();
			}finally{
				if(inputStream!=null)
					try {inputStream.close();} catch (Exception e) {}
			}
			return null;
		}
}
