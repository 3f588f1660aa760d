/*
 * Shows a full-screen dialog that pages through guide images named in a comma-separated map entry,
 * with a row of indicator dots and a next button under the pager. show() must run first: it stores
 * the context, map and screen size, fills pageList through splitData and only then builds the
 * layout, because the adapter and the dot loop read pageList. Swipes and button taps both end in
 * selecetPoint, which updates the dots, nowPage and the button's image names, turning the button
 * into close on the last page. Releasing the button there dismisses the dialog and reports 1 to
 * the OnGuideListener.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evviza.sdk.utils.AsyncImageLoad;
import com.evviza.sdk.utils.MyBitmapUtil;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideEvviza {

	// Context
	private Context mContext;

	// 스크린 크기 저장
	private Point screenSz;

	// Data Map
	private HashMap<String, String> map;

	// 가이드 페이지 리스트와 ViewPager
	private ArrayList<String> pageList = new ArrayList<String>();
	private ViewPager viewPager;

	// 다이얼로그
	private Dialog dialog;

	// Callback
	private OnGuideListener listener;

	// 콜백 인터페이스
	public interface OnGuideListener {
		/**
		 * In the code shown, the result passed is always 1.
		 */
		public void OnDialogResult(int result);
	}

	/**
	 * The listener is called directly when the guide ends, so cb is expected to be non-null.
	 */
	public GuideEvviza(OnGuideListener cb) {
		listener = cb;
	}

	/**
	 * Guide(설명) Dialog 보여주기
	 * 
	 * @param act
	 *            다이얼로그를 보여줄 Activity
	 * @param _map
	 *            가이드 페이지 정보가 담긴 값들의 집합
	 */
	public void show(Activity act, final HashMap<String, String> _map) {
		// Views are built with the application context, while the Dialog itself is created with
		// the Activity.
		mContext = act.getApplicationContext();
		map = _map;

		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// The screen width is kept so ImageAdapter can size each page image load.
		screenSz = new Point(dm.widthPixels, dm.heightPixels);

		// splitData has to run before setLayout, which creates one dot per entry in pageList.
		splitData();

		LinearLayout rootLay = new LinearLayout(mContext);
		rootLay.setOrientation(LinearLayout.VERTICAL);

		MyBitmapUtil.setBackgroundImageAsset(mContext, rootLay, "bg.png");

		LinearLayout subLay = new LinearLayout(mContext);
		subLay.setOrientation(LinearLayout.VERTICAL);
		subLay.setGravity(Gravity.CENTER);

		// The content area is inset 30dp on the left and right and 58dp at the top and bottom.
		LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(1);
		param.leftMargin = MyUtil.DPtoPX(mContext, 30);
		param.rightMargin = param.leftMargin;
		param.topMargin = MyUtil.DPtoPX(mContext, 58);
		param.bottomMargin = param.topMargin;
		rootLay.addView(subLay, param);

		setLayout(subLay);

		AlertDialog.Builder aDialog = new AlertDialog.Builder(act);
		aDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				listener.OnDialogResult(1);
			}
		});

		// The translucent, no-title theme shows rootLay, with its bg.png background, as the only
		// content.
		dialog = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rootLay);

		// 다이얼로그 화면에 띄우기
		dialog.show();
	}

	/**
	 * 레이아웃 셋팅 및 버튼 리스너
	 */
	private void setLayout(LinearLayout rootLay) {
		// ViewPager
		viewPager = new ViewPager(mContext);
		viewPager.setAdapter(new ImageAdapter(mContext));
		rootLay.addView(viewPager, MyUtil.getLinearLayoutParam(1, 1));

		// Page Change Listener
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				// onPageSelected fires for swipes and for setCurrentItem from the button, so the
				// dots and the button update through one path.
				selecetPoint(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});

		// 페이지 count 만큼 Image 추가
		LinearLayout layoutPoint = new LinearLayout(mContext);
		layoutPoint.setOrientation(LinearLayout.HORIZONTAL);
		layoutPoint.setGravity(Gravity.CENTER);

		for (int i = 0; i < pageList.size(); i++) {
			ImageView iv = new ImageView(mContext);
			// Dot ids run from 800 to 800 + n - 1 and are looked up through the dialog in
			// selecetPoint; they stay clear of the button's id 999 while there are fewer than 199
			// pages.
			iv.setId(800 + i);

			LinearLayout.LayoutParams params2 = MyUtil.getLinearLayoutParam(-1);
			params2.width = MyUtil.DPtoPX(mContext, 27);
			params2.height = params2.width;
			params2.leftMargin = MyUtil.DPtoPX(mContext, 20);
			params2.rightMargin = params2.leftMargin;

			layoutPoint.addView(iv, params2);

			// The first dot starts highlighted because the pager opens on page 0, which is also
			// nowPage's initial value.
			if (i == 0)
				MyBitmapUtil.setImageAsset(mContext, iv, "pages_rollover.png");
			else
				MyBitmapUtil.setImageAsset(mContext, iv, "pages.png");
		}

		LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(2);
		param.topMargin = MyUtil.DPtoPX(mContext, 27);
		param.bottomMargin = param.topMargin;
		rootLay.addView(layoutPoint, param);

		// 확인 버튼 추가
		ImageView iv2 = new ImageView(mContext);
		// selecetPoint finds the button through this id to swap its image.
		iv2.setId(999);

		MyBitmapUtil.setImageAsset(mContext, iv2, "next.png");

		LinearLayout.LayoutParams param2 = MyUtil.getLinearLayoutParam(2);
		param2.gravity = Gravity.CENTER;
		param2.width = MyUtil.DPtoPX(mContext, 360);
		param2.height = MyUtil.DPtoPX(mContext, 72);
		rootLay.addView(iv2, param2);

		// 위치 확인
		iv2.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The image names are read when the event arrives, so they follow the last
					// choice made by selecetPoint.
					MyBitmapUtil.setImageAsset(mContext, (ImageView) v, nextPress);
					break;

				case MotionEvent.ACTION_UP:
					MyBitmapUtil.setImageAsset(mContext, (ImageView) v, nextNormal);

					// Example: with 3 pages, releasing the button on page 2 closes the guide,
					// while on page 0 or 1 it moves to the next page.
					if (nowPage == pageList.size() - 1) {
						dialog.dismiss();
						listener.OnDialogResult(1);
					} else {
						viewPager.setCurrentItem(nowPage + 1);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					MyBitmapUtil.setImageAsset(mContext, (ImageView) v, nextNormal);
					break;
				}
				// Consuming every event keeps UP and CANCEL coming to this listener after DOWN.
				return true;
			}
		});
	}

	private String nextNormal = "next.png";
	private String nextPress = "next_rollover.png";

	/**
	 * Zero by default, matching the pager's first item before any page change.
	 */
	private int nowPage;

	/**
	 * 페이지 포인터 선택
	 */
	private void selecetPoint(int toPage) {
		// * 이전 포인트는 off
		for (int i = 0; i < pageList.size(); i++) {
			// Every dot except the target is reset, so no record of the previous page is needed.
			if (i != toPage) {
				ImageView iv = (ImageView) dialog.findViewById(800 + i);
				MyBitmapUtil.setImageAsset(mContext, iv, "pages.png");
			}
		}

		// * 선택 포인트
		ImageView iv = (ImageView) dialog.findViewById(800 + toPage);
		MyBitmapUtil.setImageAsset(mContext, iv, "pages_rollover.png");
		nowPage = toPage;

		// next 변경
		ImageView iv2 = (ImageView) dialog.findViewById(999);

		// next 이미지 변경
		if (toPage != pageList.size() - 1) {
			// Only the last page switches the button images to the close pair.
			nextNormal = "next.png";
			nextPress = "next_rollover.png";
		} else {
			nextNormal = "close.png";
			nextPress = "close_rollover.png";
		}

		MyBitmapUtil.setImageAsset(mContext, iv2, nextNormal);
	}

	/**
	 * 받아온 데이터 가공 및 전역변수로 저장
	 */
	private void splitData() {
		// Example: an entry "a,b" yields two pages, "a" and "b", each later handed to
		// AsyncImageLoad.
		String page = MyUtil.getMapBlank(map, "ServiceInfoPageList");

		String[] sts = page.split(",");
		// Cleared first, so calling show again on the same instance doesn't add the pages twice.
		pageList.clear();
		for (int i = 0; i < sts.length; i++) {
			pageList.add(sts[i]);
		}
	}

	/**
	 * 가이드용 이미지 로딩 및 표시
	 */
	class ImageAdapter extends PagerAdapter {

		Context context;

		ImageAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			// The count comes straight from pageList, so the number of pages matches the number of
			// dots.
			return (pageList == null) ? 0 : pageList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, so identity comparison matches a view to
			// its page.
			if (view == (ImageView) object)
				return true;
			return false;
		}

		// 위치 및 이미지 로딩
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);

			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// The load width is the screen width minus 60dp, matching the 30dp left and right
			// margins of the content area.
			AsyncImageLoad temp = new AsyncImageLoad(iv, screenSz.x - MyUtil.DPtoPX(context, 60));
			temp.execute(pageList.get(position));

			((ViewPager) container).addView(iv, 0);
			return iv;
		}

		/**
		 * Removes the same ImageView that instantiateItem added and returned.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}
}
