/*
 * Builds the SDK's main screen entirely in code. A DrawerLayout holds a content area with a
 * ViewPager of category pages under a top bar, plus a left menu drawer. loadData posts the common
 * header and location to the server and fills the shared DataUnitMain. It then sets up one
 * fragment per category. The spinner in the top bar picks a subcategory for the page shown, and
 * changeSubCategory reloads that fragment's list. When the drawer closes, any change to the chosen
 * categories is saved locally, posted to the server, and the app restarts through LoadEvviza.
 */
package com.evviza.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evviza.sdk.datas.DataUnitMain;
import com.evviza.sdk.datas.HttpRequestUtils;
import com.evviza.sdk.datas.MyLocation;
import com.evviza.sdk.extui.AlertView;
import com.evviza.sdk.extui.ExpandableListAdapter;
import com.evviza.sdk.extui.GuideEvviza;
import com.evviza.sdk.extui.LeftView;
import com.evviza.sdk.extui.MyPopupSpinner;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WinkleMainActivity extends FragmentActivity 
{
	/**
	 * The views are created in code, so these fixed ids are how findViewById reaches them later.
	 */
	private static final int DEF_ID_LEFT_VIEW = 0x71020002;
	private static final int DEF_ID_DRAWER_LAYOUT = 0x71020003;
	
	private static final int DEF_ID_TOP_LAYOUT = 0x71020004;

	public static final int DEF_ID_SPINNER_LAYOUT = 0x71020005;
	public static final int DEF_ID_SPINNER_TEXT = 0x71020006;
	public static final int DEF_ID_SPINNER_IMAGE = 0x71020007;

	
	private ViewPager mViewPager;
	private HorizontalAdapter hAdapter;
	/**
	 * Pager position last reported by onPageSelected; changeSubCategory and the spinner both act
	 * on this page.
	 */
	private int nowHorizontalIndex;
	/**
	 * Spinner position chosen per category, indexed by pager position.
	 */
	private int[] nowSubCategoryIndex;
	private DataUnitMain dataUnitMain;
	private MyBitmap bitmapUtil;
	private DisplayMetrics metrics;
	
	private class HorizontalAdapter extends FragmentPagerAdapter
	{
		/**
		 * Cache of built fragments keyed by pager position; getItem fills it and destroyItem
		 * clears entries.
		 */
		public SparseArray<MyHorizontalFragment> fragments = new SparseArray<MyHorizontalFragment>();
		private HorizontalAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public MyHorizontalFragment getItem(int position) {
			
			MyHorizontalFragment fragment = fragments.get(position);
			if(fragment != null)
				return fragment;
			
			int categoryID = dataUnitMain.getMyCategoryId(position);
			
			fragment = MyHorizontalFragment.newInstance(categoryID, dataUnitMain);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			
			// Stays at zero until DataUnitMain holds valid data, so the pager shows no pages
			// before a successful load.
			if(dataUnitMain != null && dataUnitMain.checkData())
			{
				return dataUnitMain.getMyCategoryCount();
			}
			
			return 0;
		}
		
		@Override  
		  public void destroyItem(ViewGroup container, int position, Object object) {
		    final FragmentManager manager = ((Fragment) object).getFragmentManager();
		    final FragmentTransaction trans = manager.beginTransaction();
		    trans.remove((Fragment) object);
		    trans.commit();
		    // Dropping the cache entry makes the next getItem build a fresh fragment for this
		    // position.
		    fragments.remove(position);
		  } 
		 
		/**
		 * index is a spinner position stored as index - 1, so position 0 maps to -1, the value
		 * newInstance uses for the full list. For example, position 0 gives -1 and position 2
		 * gives 1.
		 */
		public void changeSubCategory(int index) throws Exception
		{
			
			MyHorizontalFragment fragment = fragments.get(nowHorizontalIndex);
			if(fragment == null) return;
			MyUtil.myLog(">>nowHorizontalIndex:"+nowHorizontalIndex+" changeSubCategory:"+fragment.subCategoryIndex+":"+index);
			
			// An unchanged selection returns without reloading, which also covers the first
			// spinner reset of a fresh fragment.
			if(fragment.subCategoryIndex == index - 1) return;
			
			fragment.subCategoryIndex = index - 1;
			
			// sixLayout exists only after onCreateView; before that only the index is stored.
			if(fragment != null && fragment.sixLayout != null)
			{
				fragment.setData(dataUnitMain.getAllCategoryList(fragment.categoryID, fragment.subCategoryIndex));
			}
			
			MyUtil.myLog(">>nowHorizontalIndex:"+nowHorizontalIndex+" changeSubCategory:"+fragment.subCategoryIndex+":"+index);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and re-request every page on
			// notifyDataSetChanged, so reloaded data rebuilds all fragments.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Passing null stops the activity from restoring saved fragments, so the adapter always
		// starts from an empty cache.
		super.onCreate(null);
		Context context = this.getApplicationContext();
		MyUtil.configImageLoader(context);
		
		startService(new Intent(context, EvvizaService.class));

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		bitmapUtil = new MyBitmap(context, metrics);
		dataUnitMain = new DataUnitMain(context);
		
		DrawerLayout drawLayout = new DrawerLayout(context);
		drawLayout.setId(DEF_ID_DRAWER_LAYOUT);
		drawLayout.setDrawerListener(new DrawerListener());
		
		// The order matters. The pager is added before the top bar so the bar draws above it. The
		// spinner and the left menu must exist before loadData, which uses popSpinner and the
		// menu's expandable list.
		setContentView(drawLayout);
		
		RelativeLayout rootLayout = new RelativeLayout(context);
		drawLayout.addView(rootLayout);
		showPageViewLayout(context, rootLayout);
		addTopLayout(context, rootLayout);
		addLeftMenuLayout(context, drawLayout);
		
		loadData();
	}
	
	private void loadData()
	{
		// On failure a retry dialog is shown and the pager keeps no adapter change.
		if(getData() == false)
		{
			showNetworkError();
			
			return;
		}
		
		// One slot per category, so this array's length must match getCount() of the pager; with
		// no category there is no first page to title.
		nowSubCategoryIndex = new int[dataUnitMain.getMyCategoryCount()];
		// Titles the spinner for page 0. On the first load hAdapter is still null, so no fragment
		// is touched yet.
		if(nowSubCategoryIndex.length > 0) {
			nowSubCategoryIndex[0] = 0;
			setTitleSpinner(nowSubCategoryIndex[0]);
		}
		
		ExpandableListView expListView = (ExpandableListView)findViewById(LeftView.DEF_ID_EXPANDLIST);
		ExpandableListAdapter expAdapter = (ExpandableListAdapter)expListView.getExpandableListAdapter();
		expAdapter.notifyDataSetChanged();
		
		// The adapter is reused when loadData is run again from the retry dialog.
		if(hAdapter == null)
		{
			hAdapter = new HorizontalAdapter(getSupportFragmentManager());
		}

		
		mViewPager.setAdapter(hAdapter);
		hAdapter.notifyDataSetChanged();
		
		
		int categoryIndex = 0;
		// An optional categoryID extra picks the starting page by looking up its index among the
		// loaded categories.
		if(getIntent() != null && getIntent().getStringExtra("categoryID") != null)
		{
			int categoryID = Integer.parseInt(getIntent().getStringExtra("categoryID"));
			categoryIndex = dataUnitMain.findMyCategoryIndex(categoryID);
		}
		
		mViewPager.setCurrentItem(categoryIndex);
	}
	
	private boolean getData()
	{
		try
		{
			// Sends the common header plus latitude, longitude, region and an optional
			// SubCategoryID, and parses the reply into dataUnitMain. A null reply or any exception
			// yields false.
			MyLocation myLocation = new MyLocation();
			MyLocation.LocationInfo locInfo = myLocation.getLocation(getApplicationContext());
			
			JSONObject json = MyUtil.getHeaderCommon(getApplicationContext());
			json.put("Latitude", locInfo.lat);
			json.put("Longitude", locInfo.lon);
			json.put("Region", locInfo.locality);
			
			if(getIntent() != null && getIntent().getStringExtra("SubCategoryID") != null)
			{
				json.put("SubCategoryID", getIntent().getStringExtra("SubCategoryID"));
			}			
			
			String retStr = HttpRequestUtils.request("http://api.sdk-vendor.example/xml/sdk/GetContentsList.php", json.toString());
			if(retStr == null)
				return false;
			
			JSONObject retObj = new JSONObject(retStr);
			dataUnitMain.setData(retObj);
			
		} catch(Exception e)
		{
			MyUtil.printStackTrace(e);
			return false;
		}
		
		return true;
	}
	
	private void showNetworkError()
	{
		Handler handler = new Handler();
		// Shows the alert after a 100 ms delay. Result 1 retries loadData; any other result closes
		// the activity.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run() {
				final AlertView alertView = new AlertView(WinkleMainActivity.this);
				alertView.showAlert(getApplicationContext(), AlertView.TYPE_NETWORKERROR, new AlertView.OnAlertViewClickListener()
				{
					@Override
					public void onClick(int result)
					{
						alertView.dismiss();
						if(result == 1)
						{
							loadData();
						} else
						{
							finish();
						}
					}
				});
			}
			
		}, 100);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The Back key always asks for confirmation instead of closing the activity directly.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			promptExit();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}		
	
	private void promptExit()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle("알림")
		.setMessage("프로그램을 종료하시겠습니까?")
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.setNegativeButton(android.R.string.cancel, null)
		.show();
		
	}
	
	@SuppressLint("NewApi")
	private void addTopLayout(Context context, RelativeLayout parentLayout)
	{
		RelativeLayout topLayout = new RelativeLayout(context);
		topLayout.setId(DEF_ID_TOP_LAYOUT);
		
		RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(2);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// This 96 dp height is also subtracted in addLeftMenuLayout, so the drawer fits the area
		// below the bar.
		param.height = MyUtil.DPtoPX(context, 96);
		parentLayout.addView(topLayout, param);
		
		
		popSpinner = new MyPopupSpinner(this, bitmapUtil, new MyPopupSpinner.OnPopupSpinnerListener()
		{
			@Override
			public void onSelected(int pos)
			{
				popSpinner.setTitle(pos, (TextView)WinkleMainActivity.this.findViewById(DEF_ID_SPINNER_TEXT));
				
				// Records the choice for the current page, then changeSubCategory reloads that
				// page with position pos.
				nowSubCategoryIndex[nowHorizontalIndex] = pos;
				MyUtil.myLog(">>selected :"+pos);
				try
				{
					hAdapter.changeSubCategory(pos);
				} catch(Exception e)
				{
					MyUtil.printStackTrace(e);
				}
			}
			
		});

				
		LinearLayout spinnerLayout = new LinearLayout(context);
		spinnerLayout.setId(DEF_ID_SPINNER_LAYOUT);
		spinnerLayout.setGravity(Gravity.CENTER);
		spinnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView spinnerText = new TextView(context);
		spinnerText.setId(DEF_ID_SPINNER_TEXT);
		spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		spinnerText.setGravity(Gravity.CENTER);
		spinnerText.setTextColor(Color.WHITE);
		bitmapUtil.setBackgroundNineImageAsset(spinnerText, "box.9.png");
		
		param = MyUtil.getRelativeLayoutParam(-1);
		param.width = MyUtil.DPtoPX(context, 165);
		param.height = MyUtil.DPtoPX(context, 60);
		spinnerLayout.addView(spinnerText, param);
		
		param = MyUtil.getRelativeLayoutParam(-1);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.topMargin = MyUtil.DPtoPX(context, 18);
		param.rightMargin = MyUtil.DPtoPX(context, 24);
		topLayout.addView(spinnerLayout, param);
		
		// Tapping anywhere in the spinner box opens the popup anchored to that box.
		spinnerLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				popSpinner.showPopup(v);
			}
		});
		
		
		ImageView btnMenu = new ImageView(context);
		MyUtil.setButtonSelector(btnMenu, bitmapUtil.getAssetsDrawable("menu.png")
				, bitmapUtil.getAssetsDrawable("menu_rollover.png"));
		
		int sz = MyUtil.DPtoPX(context, 60);
		param = MyUtil.getRelativeLayoutParam(-1);
		param.addRule(RelativeLayout.ALIGN_LEFT);
		param.width = sz;
		param.height = sz;
		param.setMargins(MyUtil.DPtoPX(context, 24), MyUtil.DPtoPX(context, 18), 0, 0);

		topLayout.addView(btnMenu, param);
		
		// The menu button opens the drawer from the start edge.
		btnMenu.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				DrawerLayout layout = (DrawerLayout)findViewById(DEF_ID_DRAWER_LAYOUT);
				layout.openDrawer(GravityCompat.START);
			}
		});
	}
	
	GuideEvviza.OnGuideListener guideListener = new GuideEvviza.OnGuideListener()
	{
		@Override
		public void OnDialogResult(int result)
		{
		}
	};
	
	private MyPopupSpinner popSpinner;
	private boolean isChangeHorizontal = false;
	/**
	 * Loads the subcategory titles for categoryIndex into the spinner. Calling
	 * changeSubCategory(0) then returns the page to its full list, because position 0 maps to -1.
	 */
	private void setTitleSpinner(int categoryIndex)
	{
		
		// Switching pages always resets the spinner to position 0.
		int pos = 0;
		popSpinner.setData(dataUnitMain.getSubCategoryTitles(categoryIndex));
		popSpinner.setTitle(pos, (TextView)findViewById(DEF_ID_SPINNER_TEXT));
		
		isChangeHorizontal = true;
		try
		{
			if(hAdapter != null)
				hAdapter.changeSubCategory(0);
		} catch(Exception e)
		{
			MyUtil.printStackTrace(e);
		}
	}

	private void addLeftMenuLayout(Context context, DrawerLayout parentLayout)
	{
		LeftView leftLayout = new LeftView(this, bitmapUtil, dataUnitMain);
		leftLayout.setId(DEF_ID_LEFT_VIEW);
		
		
		// Screen height minus the top bar and the value from getSystemHeight, so the drawer sits
		// below the bar.
		int ht = metrics.heightPixels - MyUtil.DPtoPX(context, 96) - MyUtil.getSystemHeight(context);
		DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
				MyUtil.DPtoPX(context, 630), ht);

		// START gravity marks this child as the drawer; the root layout without gravity stays the
		// content.
		params.gravity = Gravity.START | Gravity.BOTTOM;

		parentLayout.addView(leftLayout, params);
	}
	
	private boolean isMenuOpen;
	private class DrawerListener implements DrawerLayout.DrawerListener
	{
		@Override
		public void onDrawerOpened(View drawerView)
		{
			isMenuOpen = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			isMenuOpen = false;
			
			// Changed category ids take priority and lead to a full save-and-restart. Otherwise a
			// result flagged by onActivityResult only restarts this activity.
			List<Integer> list = dataUnitMain.isMyCategoryChange();
			if(list != null)
			{
				changeMyCategory(list);
			} else if(isChange)
			{
				Intent refresh = new Intent(getApplicationContext(),
						WinkleMainActivity.class);

				startActivity(refresh);
				finish();
			}
		}
		
		@Override
		public void onDrawerStateChanged(int newState) {
			
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}
	};
	
	private boolean isChange;
	
	/**
	 * Saves the chosen ids as a comma list, e.g. [3,7] gives "3,7", resets the category flags,
	 * posts the list to the server, then restarts through LoadEvviza.
	 */
	private void changeMyCategory(List<Integer> list)
	{
		JSONArray jArray = new JSONArray();
		
		String sArray = "";
		for(int i = 0; i < list.size(); i++)
		{
			int id = list.get(i);
			jArray.put(id);
			sArray += id + ",";
		}
		
		// Drops the trailing comma; an empty list leaves an empty string.
		if(sArray.length() > 0) sArray = sArray.substring(0, sArray.length() - 1);
		DBOpenHelper db = new DBOpenHelper(getApplicationContext());
		db.updateCategory(sArray);
		
		db.updateQuery("update evvizaConfig set showCategory='N'");

		db.updateQuery("update subCategory set flag='O'");
		
		db.close();
		
		try
		{
			JSONObject json = MyUtil.getHeaderCommon(getApplicationContext());
			json.put("SubCategoryList", jArray);
			
			// The reply is ignored and failures are only logged; the restart below happens either
			// way.
			HttpRequestUtils.request("http://api.sdk-vendor.example/xml/sdk/SetCategoryList.php", json.toString());
		} catch(Exception e)
		{
			MyUtil.printStackTrace(e);
		}
		
		Intent refresh = new Intent(this, LoadEvviza.class);

		refresh.putExtra("LINKOPTION", "REFRESH");
		startActivity(refresh);
		finish();
		
	}
	
	
	
	private void showPageViewLayout(Context context,
			RelativeLayout infoRoot) {
		 mViewPager = new ViewPager(context);
		 // Keeps up to ten pages on each side alive, so swiping back does not rebuild fragments.
		 mViewPager.setOffscreenPageLimit(10);
		
		// The pager needs an id, because FragmentPagerAdapter tags its fragments with the
		// container's id.
		mViewPager.setId(4096);
		mViewPager.setPageTransformer(true, new ViewPager.PageTransformer()
		{

			@Override
			public void transformPage(View view, float offset)
			{
				// Offsets from -1 to 0 cover the current page and a page leaving to the left,
				// which stay opaque. Offsets up to 1 belong to the incoming page, which fades in
				// with alpha 1 - offset.
				if( offset >= -1.0f && offset <= 0.0f)
				{
					view.setAlpha(1);
				}
				else if( offset >= -1.0f && offset <= 1.0f)
				{
					float alpha = 1.0f - Math.abs(offset);
					view.setAlpha(alpha > 1.0f ? 1.0f : alpha);
				}
				

				float halfWidth = view.getWidth()/2;
				
				if( offset >= -1.0f)
                {
                    if(offset <= 0.0f)
                    {
                        view.setTranslationX(0);
                    }
                    else if(offset <= 1.0f)
                    {
                        // Shifts the incoming page back by half its travel. With width 800 and
                        // offset 0.5, halfWidth is 400, the translation is -200 and the alpha is
                        // 0.5. At exactly 1 the shift is forced to 0.
                        float translation = (offset*-halfWidth);
                        if(offset == 1) translation = 0;
                        
                        view.setTranslationX(translation);
                    }
                }
			}} );
		
		RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(1);
		
		infoRoot.addView(mViewPager, param);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int position) {
			}
			
			@Override
			public void onPageSelected(int position) {
				// Each page change resets the spinner for the newly shown category.
				nowHorizontalIndex = position;
				setTitleSpinner(nowHorizontalIndex);
			}
		});
	}
	
	
	/**
	 * Static so the framework can recreate it. It holds a category id, its item list and the view
	 * that displays it.
	 */
	public static class MyHorizontalFragment extends Fragment
	{
		private int categoryID;
		private ArrayList<HashMap<String, String>> list;
		public MainSixView sixLayout;
		public int subCategoryIndex = -1;
		
		public synchronized static MyHorizontalFragment newInstance(int categoryID, DataUnitMain dataUnitMain)
		{
			MyHorizontalFragment fragment = new MyHorizontalFragment();
			fragment.categoryID = categoryID;
			
			try
			{
				// -1 asks for the full list. A failure is only printed and leaves list null.
				fragment.list = dataUnitMain.getAllCategoryList(categoryID,-1);
			} catch(Exception e)
			{
				e.printStackTrace();
			}

			Bundle args = new Bundle(1);
			args.putInt("categoryID", categoryID);
			fragment.setArguments(args);
			
			return fragment;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("main:categoryID", categoryID);
			outState.putInt("main:subCategoryIndex", subCategoryIndex);
			outState.putParcelableArrayList("main:LIST", (ArrayList) list);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			// After recreation the saved fields replace those set by newInstance, which are then
			// lost.
			if(savedInstanceState != null && savedInstanceState.containsKey("main:categoryID"))
			{
				categoryID = savedInstanceState.getInt("main:categoryID");
				subCategoryIndex = savedInstanceState.getInt("main:subCategoryIndex");
				list = (ArrayList<HashMap<String, String>>)savedInstanceState.getSerializable("main:LIST");
			}			
			
			sixLayout = new MainSixView(getActivity());
			try
			{
				setData(list);
			} catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return sixLayout;
		}
		
		/**
		 * Callers must wait until onCreateView has built sixLayout.
		 */
		public void setData(ArrayList<HashMap<String, String>> list) throws Exception
		{
			this.sixLayout.setData(list, this.categoryID);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Makes the left menu visible again. Any returned data sets isChange, so the next drawer
		// close restarts the activity.
		findViewById(DEF_ID_LEFT_VIEW).setVisibility(View.VISIBLE);
		
		if(data != null)
		{
			isChange = true;
		}
	}
	
	private boolean refreshActivity()
	{
		// Restarts this activity only when a result has flagged a change, and reports whether it
		// did.
		if(isChange)
		{
			Intent refresh = new Intent(this,
				WinkleMainActivity.class);
			
			startActivity(refresh);
			finish();
			
			return true;
		}
		
		return false;
	}	
}
