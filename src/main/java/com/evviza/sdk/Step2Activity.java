/*
 * Shows a swipeable list of content pages for one sub-category, fetched from a server or restored
 * from saved state. Each page is a fragment with a web page under a fixed top bar and, when
 * enabled, a draggable ad panel holding an image or a video. The activity loads the list in
 * onCreate and builds a pager adapter that creates one fragment per position; a page that stays
 * selected for two seconds gets a view statistic. Fragments read the activity's static fields
 * (per-page reward flags, media volume, countdown length, display switch, title), so these must be
 * set before any page is built. An ad moves through stages tagged on its playing view, and a
 * finished stage starts a countdown that ends by posting a reward claim to the server and noting
 * the result in the local database.
 */
package com.evviza.sdk;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evviza.sdk.datas.HttpRequestUtils;
import com.evviza.sdk.extui.AlertView;
import com.evviza.sdk.extui.AlertView.OnAlertViewClickListener;
import com.evviza.sdk.utils.AsyncImageLoad;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmapUtil;
import com.evviza.sdk.utils.MyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the page list, owns the pager and the shared state its page fragments read, puts the media
 * volume back when it stops, and follows the volume keys.
 */
public class Step2Activity extends FragmentActivity {
	/**
	 * Id of the pager; FragmentPagerAdapter names the fragments it adds after their container id,
	 * so the pager needs one before an adapter is set.
	 */
	final static int DEF_ID_VIEWPAGE = 0x1f000000;
	
	/**
	 * Ids for views inside each page; lookups go through a fragment's own getView(), so every page
	 * can reuse the same ids without clashing.
	 */
	final static int DEF_ID_VIDEOVIEW = 0x1f000010;
	final static int DEF_VIDEO_LAYOUT = 0x1f000011;
	final static int DEF_ID_IMAGEVIEW = 0x1f000012;
	final static int DEF_ID_CASH_NOTI = 0x1f000013;
	final static int DEF_ID_PAUSE = 0x1f000014;
	final static int DEF_ID_CASH_SHOW = 0x1f000015;
	final static int DEF_ID_BTN_MUTE = 0x1f000016;
	
	final static int DEF_ID_TITLE = 0x0000001;
	private ViewPager viewPager;

	/**
	 * contentsID picks the page shown first; subCategoryID is sent to the server to pick the list.
	 */
	private String subCategoryID,contentsID;
	private DBOpenHelper db;
	/**
	 * Static so the static nested fragment class can read it; set in onCreate before loadData
	 * builds any page, which shows it in the top bar.
	 */
	private static String subCategoryName;
	/**
	 * systemVolume is the user's media volume, restored in onStop and applied when a page unmutes;
	 * videoTime is the countdown length in seconds, which CashTimer turns into milliseconds.
	 */
	private static int systemVolume, videoTime;
	/**
	 * True only when the server config value is exactly Y; gates both the reward label and the
	 * countdown.
	 */
	private static boolean isDisplayCash;
	/**
	 * One slot per page in list order: 0 means a reward may still be claimed, 1 means it was
	 * claimed or is no longer offered. Sized afresh in loadData or restored from the saved bundle,
	 * and indexed by each fragment's channelSeq.
	 */
	private static int[] applyCash;
	private Bundle savedInstance;
	/**
	 * Position of the selected page; kept across recreation so the volume keys act on the right
	 * fragment.
	 */
	private int nowPage;
	private StatHandler statHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    final Context c = getApplicationContext();
	    // A saved bundle brings back the reward flags, the selected page and, through loadData,
	    // the page list itself, so a recreated activity needs no new request.
	    if(savedInstanceState != null){
	    	savedInstance = savedInstanceState;
	    	applyCash = savedInstanceState.getIntArray("applyCash");
	    	nowPage = savedInstanceState.getInt("nowPage");
	    }
	    
	    viewPager = new ViewPager(c);

		viewPager.setId(DEF_ID_VIEWPAGE);
		setContentView(viewPager);

		final Intent i = getIntent();
		// Without extras there is no content or sub-category id to load, so the activity closes.
		if(i==null || i.getExtras()==null){
			finish();
			return;
		}

		db = new DBOpenHelper(getApplicationContext());
		HashMap<String, String> serverConfig = db.selectConfig();
		isDisplayCash = MyUtil.getMapBlank(serverConfig, "RewardPointDisplay").equals("Y");
		// Integer.parseInt throws NumberFormatException if the config value is not a whole number,
		// which would end onCreate here.
		videoTime = Integer
				.parseInt(MyUtil.getMapZero(serverConfig, "VideoADExhauTime"));
		MyUtil.myLog("isDisplayCash:" + isDisplayCash + " videoTime:"
				+ videoTime);
		
		// Captured before any page mutes the stream, so onStop can put the user's level back.
		systemVolume = MyUtil.getMediaVolume(getApplicationContext());
		contentsID = i.getStringExtra("ContentsID");
		subCategoryID = i.getStringExtra("SubCategoryID");
		
		statHandler = new StatHandler(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Only the last page held for two seconds gets a statistic: each selection drops the
            // pending message and schedules a new one. Swiping from 0 to 1 to 2 within two seconds
            // records only page 2.
            public void onPageSelected(int position) {
            	nowPage = position;
            	statHandler.removeCallbacksAndMessages(null);
            	statHandler.sendEmptyMessageDelayed(position, 2000);
            }
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
            public void onPageScrollStateChanged(int position) {
            }
		});
		
		// Read before loadData, because fragments copy this name into their top bar when their
		// views are built.
		subCategoryName = db.selectSubCategoryNameById(subCategoryID);
		loadData();
	}

	/**
	 * Saves the per-page reward flags, the selected page and the list as JSON text, so loadData
	 * can rebuild the pager without the network; the list is skipped when no adapter exists yet.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    outState.putIntArray("applyCash", applyCash);
	    outState.putInt("nowPage", nowPage);
	    if(hAdapter != null) outState.putString("JSON", hAdapter.getData());
	    super.onSaveInstanceState(outState);
	}
	/**
	 * Delivers the delayed show statistic, with the page position in msg.what. The weak reference
	 * lets a finished activity be collected while a message is still queued; the message is then
	 * dropped.
	 */
	static class StatHandler extends Handler {
        private final WeakReference<Step2Activity> mActivity;

        StatHandler(Step2Activity activity) {
           mActivity = new WeakReference<Step2Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
           Step2Activity activity = mActivity.get();
           if (activity != null) {
              activity.updateSelectedStat(msg.what);
           }
        }
}
	/**
	 * Records a show statistic for the page at position, using its ContentsID, AppPkgName and
	 * ADID. Any error, such as a missing key or no adapter yet, is logged and no row is written.
	 */
	private void updateSelectedStat(int position){
		if (db == null) return;
		
		try {
			JSONObject json = hAdapter.getObject(position);
			db.insertStatShow(json.getString("ContentsID"), json.getString("AppPkgName"), 'u',"v", json.getString("ADID"));			
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}
	}
	
	/**
	 * db stays null when onCreate finished early for lack of extras, hence the check before
	 * closing.
	 */
	@Override
	protected void onDestroy() {
		if (db != null)
			db.close();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Puts the media stream back at systemVolume whenever the activity leaves the screen, undoing
	 * the mute that video pages apply.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, 0);
	}

	/**
	 * Tracks volume key presses in systemVolume so a later unmute uses the level the user chose,
	 * then updates the current page's mute icon. The key itself still goes to super, which changes
	 * the real volume.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			
			// Starts from the live volume and predicts the level after this press, clamped to 0
			// through the stream maximum; at 1, a down press gives 0 and the icon turns to muted.
			systemVolume = MyUtil.getMediaVolume(getApplicationContext());
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				systemVolume -= 1;
				if(systemVolume<0)
					systemVolume = 0;
			}else{
				systemVolume += 1;
				
				int maxVolume=MyUtil.getMaxMediaVolume(getApplicationContext());
				if(systemVolume>maxVolume)
					systemVolume=maxVolume;
			}
			
			// Before the pages load, or on a page not built in this activity, there is no button.
			if(hAdapter == null || hAdapter.getItem(nowPage).getView() == null)
				return super.onKeyDown(keyCode, event);
			// isKey is true, so only the icon changes; the volume is left to the system's own
			// handling of the key.
			if(systemVolume != 0)
				hAdapter.getItem(nowPage).setVolumeImage(null, false, true);
			else
				hAdapter.getItem(nowPage).setVolumeImage(null, true, true);
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Null until loadData sets it; onSaveInstanceState and onKeyDown check for that.
	 */
	private HorizontalAdapter hAdapter;

	/**
	 * Builds the adapter from saved JSON if present, otherwise from a server request. Only the
	 * network path resets applyCash and picks the start page; the restored path keeps the values
	 * read from the bundle. A null list from the server shows the retry dialog instead of pages.
	 */
	private void loadData() {
		JSONArray arrJson=null;
		
		// A parse error here falls through to the network path.
		if(savedInstance!=null && savedInstance.containsKey("JSON")){
			try {
				arrJson = new JSONArray(savedInstance.getString("JSON")); 
				hAdapter = new HorizontalAdapter(
						getSupportFragmentManager());
				hAdapter.setData(arrJson);
				viewPager.setAdapter(hAdapter);
				return;
			} catch (JSONException e) {
				MyUtil.printStackTrace(e);
			}
		}

		arrJson=getData();
		if(arrJson==null){
			showNetworkError();
			return;
		}
		// A new array of zeros, so every page starts with its reward unclaimed.
		applyCash = new int[arrJson.length()];
		nowPage = findNowPage(arrJson);
		hAdapter = new HorizontalAdapter(
				getSupportFragmentManager());
		hAdapter.setData(arrJson);
		viewPager.setAdapter(hAdapter);
		// The opening page counts as shown too; onPageSelected only fires when the page changes.
		statHandler.sendEmptyMessageDelayed(nowPage, 2000);
		// Must follow setAdapter, since the pager has no items to move to before that.
		viewPager.setCurrentItem(nowPage);
	}

	/**
	 * Returns the index of the first entry whose ContentsID equals the one from the intent; no
	 * match or a null id gives 0. An entry without ContentsID throws a JSON error that ends the
	 * search, so later entries are not checked and 0 is returned.
	 */
	private int findNowPage(JSONArray arrJson){
		try {
			for(int i=0;i<arrJson.length();i++){
				JSONObject json = arrJson.getJSONObject(i);
				if(json.getString("ContentsID").equals(contentsID))
					return i;
			}				
		} catch (JSONException e) {
			MyUtil.printStackTrace(e);
		}
		return 0;
	}
	
	/**
	 * Requests the list for subCategoryID and returns its ContentsViewList array. Returns null
	 * when the request gives null, the reply is not a JSON object, the key is missing or any other
	 * exception occurs; loadData treats null as a network error.
	 */
	private JSONArray getData(){
		try {
			String retStr = HttpRequestUtils.request(
					"http://preapi.adsdk.example/xml/sdk/GetContentsViewList.php"
					, MyUtil.getHeader(getApplicationContext(),
							"SubCategoryID", subCategoryID));
			if(retStr==null)
				return null;
			
			JSONObject jsonServer = new JSONObject(retStr);
			return jsonServer.getJSONArray("ContentsViewList");
			
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}
		
		return null;
	}
	/**
	 * Shows the network error alert after 100 ms on a handler bound to the calling thread's
	 * looper. Result 1 calls loadData again, which can lead back here; any other result closes the
	 * alert and the activity.
	 */
	private void showNetworkError() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				final AlertView alertView = new AlertView(Step2Activity.this);
				alertView.showAlert(getApplicationContext(), AlertView.TYPE_NETWORKERROR,
						new OnAlertViewClickListener() {
							@Override
							public void onClick(int result) {
								if(result==1)
									loadData();
								else{
									alertView.dismiss();
									finish();
								}
							}

						});
			}
		}, 100);
	}

	/**
	 * Creates one fragment per list entry and caches it by position, so onKeyDown and
	 * updateSelectedStat can reach the current page's fragment through getItem.
	 */
	private class HorizontalAdapter extends FragmentPagerAdapter {
		private final SparseArray<ViewHorizontalFragment> fragments = new SparseArray<ViewHorizontalFragment>();

		private JSONArray arrJson;
		private HorizontalAdapter(
				FragmentManager fm) {
			super(fm);
		}
		public void setData(JSONArray json){
			arrJson = json;
		}
		public String getData(){
			return arrJson.toString();
		}

		private JSONObject getObject(int position) throws JSONException {
			return arrJson.getJSONObject(position);
		}

		/**
		 * POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged, so
		 * all pages are rebuilt.
		 */
		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}
		/**
		 * Returns the cached fragment, or builds one from the entry at position and caches it. If
		 * the entry cannot be read, the error is logged and null is returned. onKeyDown calls this
		 * too, where it may create a fragment whose view does not exist yet.
		 */
		@Override
		public ViewHorizontalFragment getItem(int position) {
			if (fragments.get(position) != null)
				return fragments.get(position);
			try {
				fragments.put(
						position,
						ViewHorizontalFragment.newInstance(position,
								getObject(position)));
			} catch (JSONException e) {
				MyUtil.printStackTrace(e);
			}
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return arrJson == null ? 0 : arrJson.length();
		}

		/**
		 * Removes the fragment from the manager and from the cache instead of keeping it detached,
		 * so scrolling back builds a fresh fragment and view from the JSON entry, with its ad
		 * stage starting over.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			android.support.v4.app.FragmentManager manager = ((android.support.v4.app.Fragment)object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((android.support.v4.app.Fragment)object);
            trans.commit();
            
            fragments.remove(position);
		};
	}
	/**
	 * One page: a scrolling web view under a top bar, plus an ad panel when the entry enables an
	 * ad that has not been clicked yet. The pager adapter calls setMenuVisibility to mark the
	 * selected page, which starts or pauses the video and the reward countdown.
	 */
	public static class ViewHorizontalFragment extends android.support.v4.app.Fragment {
		private final int DEF_ID_ADVIEW = 0x1f000001;
		private final int DEF_ID_INFOVIEW = 0x1f000002;
		private final int DEF_ID_NOTILAYOUT = 0x1f000003;
		private final int DEF_ID_VIDEOCTRL = 0x1f000004;
		private final int DEF_ID_BOTTOM_INFO = 0x1f000005;
		private static final String KEY_SEQ = "Fragment:Seq";
		private static final String KEY_JSON = "Fragment:Json";
		/**
		 * Index of this page in the list and in applyCash.
		 */
		private int channelSeq;
		/**
		 * The ad's image or video view. Its tag records the ad stage: ADURL while the first ad
		 * shows, FlashADURL checked when the panel moves, END once the reward is settled or
		 * skipped.
		 */
		View playingView;
		private Point screenSz;
		LinearLayout adLayout;
		JSONObject json;
		/**
		 * Parsed from RewardAmount; cash[0] is the amount shown, sent in the claim and used to
		 * pick the outcome. The array has room for two values.
		 */
		int[] cash = new int[2];
		/**
		 * True when the entry's ADYorN is Y and the local database has no click record for its
		 * ADID.
		 */
		private boolean existAD;
		Handler mDelayHideHandler;
		boolean isFocus,isBig;
		/**
		 * Offsets between the panel's position and the finger, set on touch down so that dragging
		 * does not make the panel jump.
		 */
		float yRawOffset, leftOffset, topOffset;
		/**
		 * Sets fields directly rather than fragment arguments; the system recreates fragments with
		 * the empty constructor, so onSaveInstanceState and onCreateView carry these values over
		 * under KEY_SEQ and KEY_JSON.
		 */
		public static synchronized ViewHorizontalFragment newInstance(
				int position, JSONObject json) {
			ViewHorizontalFragment fragment = new ViewHorizontalFragment();
			fragment.channelSeq = position;
			fragment.json = json;
			MyUtil.myLog(position + ":" + json.toString());

			return fragment;
		}
		/**
		 * A page whose reward is already claimed drops its countdown, so play and pause no longer
		 * resume it.
		 */
		@Override
		public void onStart() {
			if(applyCash[channelSeq] == 1){
				cashTimer = null; 
			}
			super.onStart();
		}

		/**
		 * Pauses the video, which also pauses the countdown, then releases the player; errors from
		 * a player that has already stopped are ignored.
		 */
		@Override
		public void onStop() {
			if (getActivity() != null
					&& getView().findViewById(DEF_ID_VIDEOVIEW) != null) {
				try {
					videoViewController(false, false);
					VideoView videoView = (VideoView) getView().findViewById(
							DEF_ID_VIDEOVIEW);
					videoView.stopPlayback();
				} catch (Exception e) {
				}
			}
			super.onStop();
		}

		/**
		 * FragmentPagerAdapter sets menu visibility to true only on the selected page, so this
		 * doubles as the page focus signal: the selected page restarts its video from the start
		 * and the others pause.
		 */
		@Override
		public void setMenuVisibility(boolean visible) {
			super.setMenuVisibility(visible);
			MyUtil.myLog(">> setMenuVisibility :" + channelSeq + ":" + visible);
			if (!visible) {
				videoViewController(false, false);
				isFocus = false;
			} else {
				videoViewController(true, true);
				isFocus = true;
			}
		}
		
		@Override
		public void onSaveInstanceState(Bundle outState) {
		    super.onSaveInstanceState(outState);
		    outState.putInt(KEY_SEQ, channelSeq);
		    outState.putString(KEY_JSON, json.toString());
		}

		/**
		 * Builds the page with the body first and the top bar after it in the same RelativeLayout,
		 * so the bar is drawn over the scrolling content. The ad panel, when present, starts
		 * hidden and onViewCreated shows it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			screenSz = new Point(displayMetrics.widthPixels,
					displayMetrics.heightPixels);

			// Values saved by onSaveInstanceState replace the fields, which are empty after the
			// system recreates the fragment.
			if(savedInstanceState!=null&&savedInstanceState.containsKey(KEY_SEQ)){
				channelSeq = savedInstanceState.getInt(KEY_SEQ);
				try {
					json = new JSONObject(savedInstanceState.getString(KEY_JSON));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			LinearLayout infoRoot = new LinearLayout(getActivity());
			infoRoot.setId(DEF_ID_INFOVIEW);
			infoRoot.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout cntsLayout = new RelativeLayout(getActivity());
			infoRoot.addView(cntsLayout);

			addBodyLayout(getActivity(), cntsLayout);
			addTopLayout(getActivity(), cntsLayout);

			final RelativeLayout rootLayout = new RelativeLayout(getActivity());
			rootLayout.setBackgroundColor(Color.WHITE);
			rootLayout.addView(infoRoot);

			// adlayout
			if (getJsonData("ADYorN").equals("Y")) {
				// A click record for this ADID in the local database means the ad was already
				// completed, so no panel is built.
				DBOpenHelper fdb = new DBOpenHelper(getActivity());
				existAD = fdb.selectAD(getJsonData("ADID"), "c") == null;
				fdb.close();
			}else
				existAD= false;

			if (existAD) {
				final RelativeLayout.LayoutParams param = MyUtil
						.getRelativeLayoutParam(LinearLayout.VERTICAL);
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
				param.setMargins((int)maxPos.x, (int)maxPos.y, 0, 0);
				rootLayout.addView(addADView(getActivity()),
						param);
				adLayout.setVisibility(View.GONE);
			
				// Strips brackets, quotes and spaces from the server value and splits on commas;
				// for example ["100","50"] becomes 100,50, giving cash values 100 and 50. A
				// non-numeric part throws NumberFormatException.
				String rewardCash = getJsonData("RewardAmount");
				rewardCash = rewardCash.replaceAll("\\[", "");
				rewardCash = rewardCash.replaceAll("\\]", "");
				rewardCash = rewardCash.replaceAll("\"", "");
				rewardCash = rewardCash.replaceAll(" ", "");
				if (rewardCash.equals("") || rewardCash.equals("0")
						|| rewardCash.equals("0,0")) {
					cash[0] = 0;
					cash[1] = 0;
				} else {
					String[] tmp = rewardCash.split(",");
					for (int i = 0; i < tmp.length; i++)
						cash[i] = Integer.parseInt(tmp[i]);
				}
				// A reward already claimed on this page shows no amount and is not claimed again.
				if(applyCash[channelSeq] == 1)
					cash[0] = 0;
				if(cash[0] !=0 && isDisplayCash){
					// The reward label sits at the bottom right, 198dp wide; checkCash hides it
					// once the reward is settled.
					final TextView cashText = new TextView(getActivity());
					cashText.setId(DEF_ID_CASH_SHOW);
					cashText.setGravity(Gravity.CENTER);
					cashText.setBackgroundColor(0x77FFFFFF);
					cashText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					cashText.setText(Html.fromHtml("<B><font color='#ff9966'>"
							+ cash[0] + "</font>원 적립<B>"));
					final RelativeLayout.LayoutParams param1 = MyUtil.getRelativeLayoutParam(LinearLayout.LayoutParams.MATCH_PARENT);
					param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					param1.width = MyUtil.DPtoPX(getActivity(), 198);
					rootLayout.addView(cashText,param1);
				}
			}
			return rootLayout;
		}
		/**
		 * For ad pages, pushes the panel's bottom margin to minus 165dp so most of it sits below
		 * the screen edge, then makes it visible. runOnUiThread runs the block at once here,
		 * because this callback is already on the main thread.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			if(!existAD) return;
			
			getActivity().runOnUiThread(new Runnable() {
	            public void run() {
	            	final RelativeLayout.LayoutParams lp = MyUtil.getRelativeLayoutParam(LinearLayout.VERTICAL);
	    			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    			final View view = getView().findViewById(DEF_ID_ADVIEW);
	    			
	    			RelativeLayout.LayoutParams origLp = (RelativeLayout.LayoutParams)view.getLayoutParams();
	    			lp.setMargins(origLp.leftMargin, origLp.topMargin, origLp.rightMargin, origLp.bottomMargin);
	    			
	    			origLp.bottomMargin = -MyUtil.DPtoPX(getActivity(), 165);
	    			view.setLayoutParams(origLp);
	            }
	        });
			adLayout.setVisibility(View.VISIBLE);
			
			// With no amount to earn, the countdown text is hidden but keeps its space.
			if(cash[0] ==0){
				View cashView = getView().findViewById(DEF_ID_CASH_NOTI);
				cashView.setVisibility(View.INVISIBLE);
			}
		}
		
		/**
		 * Returns the string for key, or an empty string when the key is missing or the entry is
		 * null; callers test for empty to mean absent.
		 */
		final String getJsonData(String key){
			try {
				return json.getString(key);
			} catch (Exception e) {
				MyUtil.printStackTrace(e);
			}
			return "";
		}
		
		/**
		 * Builds the 112dp top bar, with the sub-category title on the right and a back button on
		 * the left that finishes the hosting activity; c must be that activity for the cast to
		 * work.
		 */
		private void addTopLayout(final Context c, RelativeLayout parentLayout){
			// top layout
			RelativeLayout topLayout = new RelativeLayout(c);
			MyBitmapUtil.setBackgroundImageAsset(c, topLayout, "shadow.png");
			int p = MyUtil.DPtoPX(c, 112);
			parentLayout.addView(topLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, p));
			// top title
			TextView textView = new TextView(c);
			textView.setText(subCategoryName);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			MyBitmapUtil.setBackgroundNineImageAsset(c, textView,
					"box.9.png");
			RelativeLayout.LayoutParams paramLogo = MyUtil
					.getRelativeLayoutParam(ViewGroup.LayoutParams.MATCH_PARENT);
			paramLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			paramLogo.rightMargin = MyUtil.DPtoPX(c, 24);
			paramLogo.topMargin = MyUtil.DPtoPX(c, 18);
			paramLogo.width = MyUtil.DPtoPX(c, 165);
			paramLogo.height = MyUtil.DPtoPX(c, 60);
			topLayout.addView(textView, paramLogo);

			// top back button
			ImageView btnBack = new ImageView(c);
			MyUtil.setButtonSelector(
					btnBack,
					MyBitmapUtil.getAssetsDrawable(c, "back.png"),
					MyBitmapUtil.getAssetsDrawable(c,
							"back_rollover.png"));
			RelativeLayout.LayoutParams paramBtn = MyUtil
					.getRelativeLayoutParam(ViewGroup.LayoutParams.MATCH_PARENT);
			paramBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramBtn.leftMargin = MyUtil.DPtoPX(c, 24);
			paramBtn.topMargin = MyUtil.DPtoPX(c, 18);
			paramBtn.width = MyUtil.DPtoPX(c, 60);
			paramBtn.height = paramBtn.width;
			topLayout.addView(btnBack, paramBtn);
			btnBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((FragmentActivity) c).finish();
				}
			});

		}
		
		/**
		 * Puts the web page under a 112dp blank block inside a ScrollView, so the page starts
		 * below the overlaid top bar and the ScrollView does the scrolling. JavaScript and
		 * multiple windows are enabled, and the page can call sdkLink through the object named
		 * Android.
		 */
		private void addBodyLayout(final Context c, RelativeLayout parentLayout){
			final WebView webView = new WebView(c);
			final RelativeLayout.LayoutParams param = MyUtil
					.getRelativeLayoutParam(LinearLayout.VERTICAL);
			webView.setVerticalScrollBarEnabled(false);
			webView.setScrollContainer(false);

			LinearLayout layout = new LinearLayout(c);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout blankLayout = new LinearLayout(c);
			layout.addView(blankLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					MyUtil.DPtoPX(c, 112)));
			layout.addView(webView);
			ScrollView sc = new ScrollView(c);
			sc.setVerticalScrollBarEnabled(false);
			sc.addView(layout);
			parentLayout.addView(sc, param);
			
			
			WebSettings set = webView.getSettings();
			set.setPluginState(PluginState.ON);
			set.setJavaScriptEnabled(true);
            set.setUseWideViewPort(true);
            set.setLoadWithOverviewMode(true);
            
            set.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

            //멀티 윈도우 허용
            set.setSupportMultipleWindows(true);
            
			webView.setWebChromeClient(new WebChromeClient());
			webView.setClickable(true);
		    webView.setFocusable(false);
		    webView.setLongClickable(false);
		    webView.setFocusableInTouchMode(false);
			webView.addJavascriptInterface(new WebAppInterface(), "Android");
			webView.loadUrl(getJsonData("ContentsURL"));
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					
					getActivity().runOnUiThread(new Runnable() {
			            public void run() {
							showContents(getActivity(), "M");
			            }
			        });
				}
			});
			
		}

		/**
		 * Exposed to the page's JavaScript; only methods marked with JavascriptInterface can be
		 * called from it.
		 */
		public class WebAppInterface {
			WebAppInterface() {}

			@JavascriptInterface
			public void sdkLink(final String pkgName) {
				MyUtil.myLog(">>>sdkLink:" + pkgName);
				// The page calls in on a background thread; the dialog needs the main thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						appLink(pkgName);
					}
				});
			}
		}
		
		/**
		 * Opens the app named by pkgName when it is installed, recording a link statistic first;
		 * otherwise asks whether to open its store page. A null or empty name does nothing.
		 */
		private void appLink(final String pkgName) {
			if (pkgName == null || pkgName.equals("")) return;
			
			final Step2Activity parent = (Step2Activity) getActivity();
			final Context c = parent.getApplicationContext();
			
			boolean isInstallPkg = MyUtil.isPackageExist(c,
					pkgName);
			if (isInstallPkg) {
				DBOpenHelper _db = new DBOpenHelper(parent);
				_db.insertInfoLinkStat(getJsonData("ContentsID"), pkgName, 'u',
						'r');
				_db.close();

				Intent i = c.getPackageManager().getLaunchIntentForPackage(
						pkgName);
				if (i == null) return;
				// NEW_TASK is needed because the start goes through the application context, not
				// an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				c.startActivity(i);
			} else {
				// Confirming opens the market details page and closes this activity, and a failure
				// to open it is only logged; cancel just closes the dialog.
				AlertDialog.Builder dialog = new AlertDialog.Builder(parent);
				dialog.setTitle("마켓으로 이동합니다")
						.setMessage(
								"해당 정보와 연결된 어플리케이션을 설치하시려면 마켓 이동 후 설치하시기 바랍니다.")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Intent i = new Intent(Intent.ACTION_VIEW,
													Uri.parse("market://details?id=" + pkgName));
											parent.startActivity(i);
											parent.finish();
										} catch (Exception e) {
											MyUtil.myLog(e.toString());
										}
									}
								})
						.setNegativeButton("취소",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				dialog.show();
			}
		}
		private LinearLayout showContents(Context c, String type){
			LinearLayout layout = new LinearLayout(c);
			layout.setOrientation(LinearLayout.VERTICAL);
			if(type.equals("I")){
				ImageView imageView = new ImageView(c);
				imageView.setId(DEF_ID_IMAGEVIEW);
				imageView.setAdjustViewBounds(true);
				
				// The image loads in the background, scaled to the screen width less 22dp on each
				// side.
				AsyncImageLoad loader = new AsyncImageLoad(imageView, screenSz.x-MyUtil.DPtoPX(c, 22)*2);
				loader.execute(getJsonData("ADURL"));
				
				playingView = imageView;
				playingView.setTag("ADURL");
				
				layout.addView(imageView);
				
				int w = Integer.parseInt(getJsonData("ADContentsWidth").length() > 0 ? getJsonData("ADContentsWidth"):"0");
				int h = Integer.parseInt(getJsonData("ADContentsHeight").length() > 0 ? getJsonData("ADContentsHeight"):"0");
				
				checkContentsSize(getActivity(), new PointF(w, h));
				
			}else{
				MyBitmapUtil.setBackgroundNineImageAsset(c,
						layout, "bg_moviead.9.png");
				
				final VideoView videoView = new VideoView(c);
				videoView.setId(DEF_ID_VIDEOVIEW);
				videoView.setMediaController(null);
				playingView = videoView;
				MyUtil.myLog(">>>>ADURL:"+getJsonData("ADURL"));
				videoView.setVideoURI(Uri.parse(getJsonData("ADURL")));
				
				playingView.setTag("ADURL");
				// Each time the video is prepared it starts from the beginning; completion moves
				// on to the next stage through checkStep(0).
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					
					@Override
					public void onPrepared(MediaPlayer mp) {
						MyUtil.myLog(">>videoView PreparedListener");
						videoViewController(true,true);
					}
				});
				videoView.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						MyUtil.myLog(">>videoView onCompletion");
						checkStep(0);
					}
				});
				// Returning false leaves the rest of the error handling to VideoView.
				videoView.setOnErrorListener(new OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						MyUtil.myLog(">>videoView onError");
						videoView.stopPlayback();
						return false;
					}
				});

				int w = Integer.parseInt(getJsonData("ADContentsWidth").length() > 0 ? getJsonData("ADContentsWidth"):"0");
				int h = Integer.parseInt(getJsonData("ADContentsHeight").length() > 0 ? getJsonData("ADContentsHeight"):"0");
				
				checkContentsSize(getActivity(), new PointF(w, h));

				LinearLayout videoLayout = new LinearLayout(c);
				videoLayout.setId(DEF_VIDEO_LAYOUT);
				videoLayout.setGravity(Gravity.CENTER);
				videoLayout.addView(videoView, MyUtil.getLinearLayoutParam(1));
				int p1=MyUtil.DPtoPX(c, 20);
				videoLayout.setPadding(p1, p1, p1, p1);
				layout.addView(videoLayout);
				
				ImageView btnMute = new ImageView(c);
				btnMute.setId(DEF_ID_BTN_MUTE);
				// The mute button starts muted and the media stream is set to 0 as soon as the
				// page is built; the tag holds the muted state that the click toggles.
				btnMute.setTag(true);
				setVolumeImage(btnMute, true,false);
				MyUtil.setMediaVolume(getActivity(), 0);
				btnMute.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if((Boolean)v.getTag())
							setVolumeImage(v, false,false);
						else
							setVolumeImage(v, true,false);
					}
				});
				
				ImageView btnPause = new ImageView(c);
				btnPause.setId(DEF_ID_PAUSE);
				int p =MyUtil.DPtoPX(c, 60);
				MyBitmapUtil.setImageAsset(c, btnPause, "btn_stop.png", p, p);
				btnPause.setPadding(MyUtil.DPtoPX(c, 29), 0, 0, 0);
				// The tag holds whether the video is playing; videoViewController updates it, and
				// a click pauses when true and resumes without seeking when false.
				btnPause.setTag(false);
				btnPause.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean isPlaying = (Boolean)v.getTag();
						if(isPlaying)
							videoViewController(false,false);
						else
							videoViewController(false,true);
					}
				});
				LinearLayout ctrlLayout = new LinearLayout(c);
				ctrlLayout.setId(DEF_ID_VIDEOCTRL);
				ctrlLayout.setOrientation(LinearLayout.HORIZONTAL);
				ctrlLayout.setGravity(Gravity.RIGHT);
				ctrlLayout.addView(btnMute);
				ctrlLayout.addView(btnPause);
				ctrlLayout.setPadding(0, 0, MyUtil.DPtoPX(c, 37), MyUtil.DPtoPX(c, 33));
				layout.addView(ctrlLayout);
			}
			return layout;
		}

		/**
		 * Builds the ad panel: content on top, then rows for the countdown or reward text, a
		 * details button and a collapse button. touchListener handles dragging the panel.
		 */
		private LinearLayout addADView(final Context c) {
			adLayout = new LinearLayout(c);
			adLayout.setId(DEF_ID_ADVIEW);
			adLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			adLayout.setOrientation(LinearLayout.VERTICAL);
			adLayout.addView(showContents(c,getJsonData("ADDisplayType")), MyUtil.getLinearLayoutParam(2));

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							0xcc000000, 0x50000000 });
			gd.setCornerRadius(0f);
			adLayout.setBackgroundDrawable(gd);
			adLayout.setOnTouchListener(touchListener);

			LinearLayout notiLayout = new LinearLayout(c);
			notiLayout.setId(DEF_ID_NOTILAYOUT);
			notiLayout.setOrientation(LinearLayout.VERTICAL);
			adLayout
					.addView(notiLayout,MyUtil.getLinearLayoutParam(2));

			// 광고시, 공통
			LinearLayout row1Layout = new LinearLayout(c);
			row1Layout.setOrientation(LinearLayout.HORIZONTAL);
			notiLayout
					.addView(row1Layout,MyUtil.getLinearLayoutParam(2));

			TextView txtNoti = new TextView(c);
			txtNoti.setId(DEF_ID_CASH_NOTI);
			txtNoti.setText("");
			txtNoti.setTextColor(Color.WHITE);
			txtNoti.setGravity(Gravity.CENTER);
			txtNoti.setPadding(0, MyUtil.DPtoPX(c, 40), 0, MyUtil.DPtoPX(c, 40));
			row1Layout.addView(txtNoti,MyUtil.getLinearLayoutParam(2));

			LinearLayout row2Layout = new LinearLayout(c);
			row2Layout.setOrientation(LinearLayout.HORIZONTAL);
			row2Layout.setGravity(Gravity.CENTER);
			notiLayout
					.addView(row2Layout,MyUtil.getLinearLayoutParam(2));
			final TextView btnApp = new TextView(c);
			btnApp.setText("자세히 보기");
			btnApp.setGravity(Gravity.CENTER);
			btnApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			btnApp.setTextColor(Color.BLACK);
			MyBitmapUtil.setBackgroundNineImageAsset(c,
					btnApp, "btn4_normal.9.png");
			// Prefers launching or installing the app over opening the landing page; the button is
			// hidden when both are empty.
			btnApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!getJsonData("AppPkgName").equals(""))
						appLink(getJsonData("AppPkgName"));
					else if(!getJsonData("LandingPageURL").equals("")){
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getJsonData("LandingPageURL")));
						c.startActivity(intent);
					}
				}
			});			
			if(getJsonData("LandingPageURL").equals("") && getJsonData("AppPkgName").equals(""))
				btnApp.setVisibility(View.GONE);
			
			LinearLayout btnAppLayout = new LinearLayout(c);
			btnAppLayout.setGravity(Gravity.CENTER);
			btnAppLayout.addView(btnApp,MyUtil.DPtoPX(c, 360),MyUtil.DPtoPX(c, 60));
			row2Layout.addView(btnAppLayout,MyUtil.getLinearLayoutParam(3));

			LinearLayout row3Layout = new LinearLayout(c);
			row3Layout.setOrientation(LinearLayout.HORIZONTAL);
			row3Layout.setGravity(Gravity.RIGHT);
			notiLayout
					.addView(row3Layout,MyUtil.getLinearLayoutParam(2));
			ImageView btnDown = new ImageView(c);
			btnDown.setPadding(0, 0, MyUtil.DPtoPX(c, 35), 0);
			MyBitmapUtil.setImageAsset(c,
					btnDown, "btn_downad_normal.png", MyUtil.DPtoPX(c, 70),
					MyUtil.DPtoPX(c, 60));
			row3Layout.addView(btnDown);
			// Animates from the panel's current Y toward the offset saved on the last touch;
			// checkStep then gets that target, and any nonzero value takes its mute and pause
			// branch.
			btnDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					moveEnd(getView().findViewById(DEF_ID_ADVIEW).getY(), yRawOffset);
				}
			});

			return adLayout;
		}

		/**
		 * Fits the ad into a 200dp box, longer side at 200dp, keeping its aspect, and stores the
		 * screen position that leaves room for it. At a density factor of 2, a 1280 by 720 ad
		 * gives w 400 and h 225. With width and height both 0, 0/0 is NaN in float and the int
		 * cast gives 0, so w is 0.
		 */
		private void checkContentsSize(Context c, PointF sz) {
			int w,h;
			if(sz.x > sz.y){
				w = MyUtil.DPtoPX(c, 200);
				h = (int)(w * sz.y/sz.x);
			}else{
				h = MyUtil.DPtoPX(c, 200);
				w = (int)(h * sz.x/sz.y);
			}
			MyUtil.myLog(">>"+sz+" w:"+w+" h:"+h);
			
				// maxPos is the top-left point that keeps a w by h box on screen, with the system
				// bar height taken off y.
				maxPos.x = screenSz.x-w;
				maxPos.y = screenSz.y-MyUtil.getSystemHeight(c)-h;
		}
		
		PointF maxPos = new PointF();
		/**
		 * Drags the panel with the finger once the vertical move passes 10 pixels, and on release
		 * animates it to one of four resting points. Returns isScrolled, so an event counts as
		 * handled only once a drag has begun.
		 */
		private OnTouchListener touchListener = new OnTouchListener() {
			boolean isScrolled;
			PointF currPos;
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				   float x, y;
			         x = ev.getRawX() + leftOffset;
			         y = ev.getRawY() + topOffset;
				switch (ev.getAction()) {
				// Stores the gap between the panel and the finger, so the panel keeps its distance
				// from the finger instead of jumping to it.
				case MotionEvent.ACTION_DOWN:
					yRawOffset = view.getY() - y;
					topOffset = view.getY() - y;
					leftOffset = view.getX() - x;
					currPos = new PointF(x, y);
					isScrolled =false;
					break;
				case MotionEvent.ACTION_MOVE:
					y = ev.getRawY() + topOffset;
					x = ev.getRawX() + leftOffset;
					// A move of more than 10 pixels up or down from the touch-down point starts
					// the drag, and after that every move follows; a 6 pixel move changes nothing.
					if(currPos.y-y > 10 || currPos.y-y < -10 || isScrolled){
						isScrolled = true;
						// The panel cannot go right of x 0; a move there pins it at 0 and stores
						// the wanted x in maxPos.
						if(x>0){
							maxPos.x = x;
							x=0;
						}else if(isBig){
							maxPos.x=0;
							x=screenSz.x-getView().getWidth();
						}else{
							maxPos.x = x;
							maxPos.y = y;
						}
						
						view.setX(x);
						view.setY(y);
						
						// Passes -y: at y -50 the value is 50, and the notice rows and controls
						// are hidden; from y -10 upward they show.
						setAdViewAlpha(-y);
					}

					break;
				// After a drag, picks a target. When getY minus topOffset is above -200, the panel
				// goes to margin -200 or to -yRawOffset; otherwise it goes to bottomValue or
				// bottomValue minus yRawOffset. Each pair is chosen by comparing distances from
				// the panel's Y, and moveEnd runs checkStep with the chosen target.
				case MotionEvent.ACTION_UP: 
					if(isScrolled){
						int bottomPadding = MyUtil.DPtoPX(getActivity(), 200);
						float bottomValue = (screenSz.y - MyUtil.getSystemHeight(getActivity())) - bottomPadding;
						float topPadding = 200;
						float currY = view.getY() - topOffset;
						if (currY > -topPadding){
							if ( MyUtil.DPtoPX(getActivity(), 104) - view.getY() > -yRawOffset )
								moveEnd(view.getY(),-topPadding);
							else
								moveEnd(view.getY(),-yRawOffset);
						}
						else{
							if ( (bottomValue - view.getY()) < (view.getY()-yRawOffset)-bottomValue)
								moveEnd(view.getY(),bottomValue);
							else 
								moveEnd(view.getY(),bottomValue - yRawOffset);
						}
						
					}
					break;
				}
				return isScrolled;
			}
		};
		

		/**
		 * Created by checkTimer on the first countdown and reused after that; set to null once the
		 * reward is claimed or already claimed, which stops play and pause from touching it.
		 */
		private CashTimer cashTimer;
		
		/**
		 * Plays or pauses this page's video and the reward countdown together; isInit seeks to 0
		 * first. Returns early unless the page is of type M and has a view, and logs any error
		 * such as a missing player. Stores play in the pause button's tag for its click handler.
		 */
		final void videoViewController(boolean isInit, boolean play) {
			try {
				MyUtil.myLog(">>videoViewController " + isInit + ":" + play
						+ ":" + systemVolume + ":" + channelSeq);

				if (getJsonData("ADDisplayType") == null
						|| !getJsonData("ADDisplayType").equals("M"))
					return;
				if (getView() == null)
					return;
				
				ImageView btnPlay = (ImageView) getView().findViewById(DEF_ID_PAUSE);
				VideoView videoView = (VideoView) getView().findViewById(DEF_ID_VIDEOVIEW);
				
				int iconSize =MyUtil.DPtoPX(getActivity(), 60);
				if (play) {
					MyBitmapUtil.setImageAsset(getActivity(), btnPlay, "btn_stop.png",iconSize,iconSize);
					if (isInit) {
						MyUtil.myLog(">>videoView start");
						videoView.seekTo(0);
						videoView.start();
						
					} else {
						MyUtil.myLog(">>videoView resume");
						videoView.start();
					}
					// Resuming restarts the countdown from the full videoTime, so a pause midway
					// loses the time already counted.
					if(existAD && cashTimer != null)
						cashTimer.resume();
				} else {
					MyBitmapUtil.setImageAsset(getActivity(), btnPlay, "btn_play.png",iconSize,iconSize);
					videoView.pause();
					if(existAD && cashTimer != null)
						cashTimer.pause();
				}

				btnPlay.setTag(play);
				
			} catch (Exception e) {
				 MyUtil.printStackTrace(e);
			}
		}

		/**
		 * Sets the mute icon on v, or on this page's mute button when v is null, and stores the
		 * muted state in its tag. Unless isKey is set, it also sets the media stream to
		 * systemVolume or 0. isBig forces the unmuted case.
		 */
		final void setVolumeImage(View v,boolean isMute,boolean isKey) {
			MyUtil.myLog(">>setVolumeImage "+isMute+":"+isKey+":"+systemVolume);
			int iconSize =MyUtil.DPtoPX(getActivity(), 60);
			if(v == null){
				v = getView().findViewById(DEF_ID_BTN_MUTE);
			}

			if (isBig)
				isMute = false;

			if (!isMute) {
				if(v != null)
					v.setTag(false);
				MyBitmapUtil.setImageAsset(getActivity(), (ImageView)v, "btn_soundon.png",iconSize,iconSize);
				if(!isKey)
					MyUtil.setMediaVolume(getActivity(), systemVolume);
			} else {
				if(v != null)
					v.setTag(true);
				MyBitmapUtil.setImageAsset(getActivity(), (ImageView)v, "btn_soundoff.png",iconSize,iconSize);
				if(!isKey)
					MyUtil.setMediaVolume(getActivity(), 0);
			}
		}

		/**
		 * Moves the ad to its next stage from endPoint and the playingView tag. A target of 0
		 * means the ad was watched: a video switches to BigSizeVideoURL and plays from the start,
		 * starting the countdown while the tag is ADURL, and an image claims the reward at once.
		 * Any other target returns a video from FlashADURL to ADURL and pauses the countdown. END
		 * skips all of this.
		 */
		private void checkStep(float endPoint) {
			VideoView videoView = (VideoView) getView().findViewById(DEF_ID_VIDEOVIEW);
			String stepTag = playingView.getTag().toString();
			if (!stepTag.equals("END")) {
				if (endPoint == 0){
					if (getJsonData("ADDisplayType").equals("M")){
						// videoview
						if (videoView != null) {
							MyUtil.myLog("VideoView stop");
							videoView.stopPlayback();
							MyUtil.myLog(">>>>BigSizeVideoURL:"+getJsonData("BigSizeVideoURL"));
							videoView.setVideoURI(Uri.parse(getJsonData("BigSizeVideoURL")));
							videoViewController(true, true);
							// Each completion while the tag is still ADURL reloads the large video
							// and restarts the countdown from full, since checkTimer resumes an
							// existing timer.
							if(playingView.getTag().equals("ADURL")){
								checkTimer();
							}
						}
					}else{
						ImageView imageView = (ImageView) getView().findViewById(DEF_ID_IMAGEVIEW);
						if (imageView != null) {
							checkCash();
							playingView.setTag("END");
						}
					}
					
				}else{
					if (getJsonData("ADDisplayType").equals("M")){
						if (videoView != null && stepTag.equals("FlashADURL")) {
							MyUtil.myLog("VideoView stop..");
							videoView.stopPlayback();
							MyUtil.myLog(">>>>ADURL:"+getJsonData("ADURL"));
							videoView.setVideoURI(Uri.parse(getJsonData("ADURL")));
							videoView.start();
							playingView.setTag("ADURL");
						}
						if(existAD && cashTimer!=null)
							cashTimer.pause();
					}
				}
			}

			// On video pages the sound follows the stage: target 0 unmutes at systemVolume, and
			// any other target mutes.
			if (videoView != null){
				if (endPoint == 0)
					setVolumeImage(null, false,false);
				else
					setVolumeImage(null, true,false);
			}
		}

		/**
		 * Runs checkStep for the target first, then animates the panel's bottom margin from
		 * frMargin to toMargin at one millisecond per pixel, so 300 to 0 takes 300 ms. Positive
		 * animated values are negated and negative ones kept, so the margin is never positive: 150
		 * gives -150 and -40 stays -40.
		 */
		final void moveEnd(final View view, final LayoutParams lp,float frMargin, float toMargin) {
			checkStep(toMargin);

			long duration = (long) Math.abs(frMargin - toMargin);
			ValueAnimator animator = ValueAnimator.ofFloat(frMargin, toMargin);
			animator.setDuration(duration);
			animator.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator anim) {
					float v = (Float) anim.getAnimatedValue();
					lp.bottomMargin = v > 0 ?  -(int)v : (int) v;
					view.setLayoutParams(lp);
				}
			});
			animator.start();
		}
		
		/**
		 * Looks up the ad panel and uses its RelativeLayout parameters for the animation; it needs
		 * an ad page to find the panel.
		 */
		final void moveEnd(float frMargin, float toMargin) {
			final View view = getView().findViewById(DEF_ID_ADVIEW);
			moveEnd(view, (LayoutParams) view.getLayoutParams(),frMargin, toMargin);
		}
		
		/**
		 * Shows the notice rows and video controls, with 20dp video padding, when lMargin is 10 or
		 * less; otherwise hides them and drops the padding. Each view is looked up, so image pages
		 * without controls are passed over.
		 */
		final void setAdViewAlpha(float lMargin) {
			if (getActivity() == null) return;

			VideoView videoView = (VideoView) getView().findViewById(DEF_ID_VIDEOVIEW);
			if (lMargin <= 10) {
				if (getView().findViewById(DEF_ID_NOTILAYOUT) != null) 
					getView().findViewById(DEF_ID_NOTILAYOUT).setVisibility(View.VISIBLE);
				if (getView().findViewById(DEF_ID_VIDEOCTRL) != null) 
					getView().findViewById(DEF_ID_VIDEOCTRL).setVisibility(View.VISIBLE);
				if (videoView != null) {
					int p=MyUtil.DPtoPX(getActivity(), 20);
					getView().findViewById(DEF_VIDEO_LAYOUT).setPadding(p, p,p, p);
				}

			} else {
				if (getView().findViewById(DEF_ID_NOTILAYOUT) != null) 
					getView().findViewById(DEF_ID_NOTILAYOUT).setVisibility(View.INVISIBLE);
				if (getView().findViewById(DEF_ID_VIDEOCTRL) != null) 
					getView().findViewById(DEF_ID_VIDEOCTRL).setVisibility(View.INVISIBLE);
				if (videoView != null) 
					getView().findViewById(DEF_VIDEO_LAYOUT).setPadding(0, 0, 0, 0);
			}
		}

		/**
		 * Starts the reward countdown of videoTime seconds, ticking each second, or restarts an
		 * existing one. With no ad, display turned off or the reward already claimed, the stage
		 * becomes END instead, which makes checkStep skip later stage changes.
		 */
		private void checkTimer() {
			MyUtil.myLog(">>applyCash " + channelSeq + ":"
					+ applyCash[channelSeq]);
			if (!existAD || !isDisplayCash || applyCash[channelSeq] == 1) {
				MyUtil.myLog(">>>checkTimer  skip " + existAD + ":" + isDisplayCash);
				playingView.setTag("END");
				return;
			}

			if (cashTimer == null) {
				cashTimer = new CashTimer(videoTime, 1000);
				cashTimer.start();
				MyUtil.myLog(">>>checkTimer  start ");
			} else {
				cashTimer.resume();
				MyUtil.myLog(">>>checkTimer  resume ");
			}
		}

		/**
		 * Claims the reward for this page. With an ad, it posts one click record to the server,
		 * and any non-null reply counts as success and marks the page claimed. Without an ad, the
		 * notice text is hidden. The local database then records the outcome.
		 */
		private void checkCash() {
			if (getActivity() == null)
				return;
			if (applyCash[channelSeq] == 1)
				return;

			String retStr = null;
			TextView txtCash = (TextView) getView().findViewById(DEF_ID_CASH_NOTI);
			if (existAD) {
				try {
					JSONObject json = new JSONObject();
					json.put("ADDisplayType",getJsonData("ADDisplayType"));
					json.put("ADType", getJsonData("ADType"));
					json.put("ContentsType", "u");
					json.put("ContentsID", getJsonData("ContentsID"));
					json.put("AppPkgName", getJsonData("AppPkgName"));
					json.put("ADID", getJsonData("ADID"));
					json.put("RewardAmount", cash[0]);
					json.put("ClickType", "c");
					json.put("ClickTime", MyUtil.getNowDate("yyyyMMddHHmmss"));

					JSONArray array = new JSONArray();
					array.put(json);

					JSONObject header = MyUtil.getHeaderCommon(getActivity());
					header.put("ADClickList", array);
					
					retStr = HttpRequestUtils.request(
							"http://preapi.adsdk.example/xml/sdk/SetADClickInfo.php"
									, header.toString());

				} catch (Exception e) {
					MyUtil.printStackTrace(e);
					// The failure toast appears only when an exception is thrown before any reply
					// and there was an amount to earn.
					if(cash[0]!=0 && retStr ==null)
						Toast.makeText(
								getActivity(),
								"적립에 실패했습니다.\n네트워크 상태를 확인하시고 다시 시도해 주세요",
								Toast.LENGTH_SHORT).show();
				}
				// The reply's content is not parsed; a non-null string is enough.
				if (retStr != null) {
					txtCash.setText(cash[0]+"원이 적립되었습니다.");
					playingView.setTag("END");
					cashTimer = null;
					applyCash[channelSeq] = 1;
					if (getView().findViewById(DEF_ID_CASH_SHOW) != null)
						getView().findViewById(DEF_ID_CASH_SHOW)
						.setVisibility(View.GONE);

				} 
			} else {
				txtCash.setVisibility(View.INVISIBLE);
			}
			DBOpenHelper fdb = new DBOpenHelper(getActivity());
			// No reply and nothing to earn still marks the page done and records a local
			// statistic, as for a page with no ad or a zero amount whose request failed.
			if (retStr == null && cash[0] == 0) {
				fdb.insertStatAd(this.json, 'u', 'c');

				applyCash[channelSeq] = 1;
				if (getView().findViewById(DEF_ID_CASH_SHOW) != null)
					getView().findViewById(DEF_ID_CASH_SHOW)
					.setVisibility(View.GONE);
			}
			// A failed reward is not recorded, so the ad stays and can be tried again.
			if (retStr != null || cash[0] == 0)
				fdb.insertAD(getJsonData("ADID"), 'c');
			fdb.close();
		}

		/**
		 * Animates the panel from its current Y to margin 0, which checkStep treats as the ad
		 * having been watched.
		 */
		private Runnable mHideRunnable = new Runnable() {
			@Override
			public void run() {
				moveEnd(getView().findViewById(DEF_ID_ADVIEW).getY(), 0);
			}
		};
		
		/**
		 * Counts down in whole seconds, showing the remaining count in the notice text and
		 * claiming the reward when it finishes. cnt is kept apart from the real remaining time, so
		 * pause and resume both reset it to videoTime.
		 */
		private class CashTimer extends CountDownTimer {
			int cnt = 0;

			/**
			 * startTime is in seconds and becomes milliseconds for CountDownTimer; with videoTime
			 * 15 the timer runs 15000 ms with 1000 ms ticks.
			 */
			public CashTimer(long startTime, long interval) {
				super(startTime * 1000, interval);
				cnt = (int) startTime;
			}
			public void setCnt(int _cnt){
				cnt = _cnt;
				setText("적립까지 남은 시간:" + cnt);
			}
			/**
			 * cancel followed by start runs the full duration again instead of continuing.
			 */
			public void resume(){
				setCnt(videoTime);
				cancel();
				start();
				
			}
			public void pause(){
				setCnt(videoTime);
				cancel();
			}

			/**
			 * Clears the countdown text and claims the reward.
			 */
			@Override
			public void onFinish() {
				setText("");
				checkCash();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				cnt--;
				setText("적립까지 남은 시간:" + cnt);
			}

			/**
			 * Skips the update when the fragment is detached or the notice view is gone.
			 */
			private void setText(String msg) {
				if (getActivity() == null || getView().findViewById(DEF_ID_CASH_NOTI) == null)
					return;
				TextView txtCash = (TextView) getView().findViewById(DEF_ID_CASH_NOTI);
				txtCash.setText(msg);
			}
		}

	}

	
	


}
