/*
 * Shows a screen offering to add a home-screen shortcut for the app. The constructor stacks five
 * things on a vertical root layout: a title row with a back icon, a divider, a fit-centred image,
 * an explanatory label and a button. The button's touch listener swaps its background between
 * pressed and normal images. On a release inside its bounds, it calls MyUtil.addQuickIcon and
 * updates the evvizaConfig table through DBOpenHelper. The back icon finishes the host activity
 * with RESULT_FIRST_USER.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MenuQuickView extends LinearLayout {
	private MyBitmap bitmapUtil;

	public MenuQuickView(Activity hostActivity, MyBitmap _bitmapUtil) {
		// The view is built on the application context, while the host activity itself goes to the
		// title row, addQuickIcon and the database helper.
		super(hostActivity.getApplicationContext());
		Context context = hostActivity.getApplicationContext();

		bitmapUtil			= _bitmapUtil;

		LinearLayout rootLayout	= new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);


		bitmapUtil.setBackgroundNineImageAsset(rootLayout, "bg_setting.9.png");

		LayoutParams param = MyUtil.getLinearLayoutParam(1);
		param.topMargin = MyUtil.DPtoPX(context, 96);
		addView(rootLayout, param);

		// [x] 바로가기
		rootLayout.addView(getTitleRow(hostActivity));

		ImageView imgBar = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		LinearLayout.LayoutParams imgBarLayoutParam = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 4));
		imgBarLayoutParam.bottomMargin = MyUtil.DPtoPX(context, 47);
		rootLayout.addView(imgBar, imgBarLayoutParam);


		/*******	바로가기 이미지	*******/

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		bitmapUtil.setImageAsset(imageView, "img_shotcut.png");
		rootLayout.addView(imageView, MyUtil.getLinearLayoutParam(1, 1) );


		/*******	안내 메세지	*******/

		TextView textView = new TextView(context);
		textView.setText("스마트폰 홈 화면에 모아앱으로 바로 접속이 가능한 위젯이 생성됩니다.");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView.setTextColor(0xFF707070);
		textView.setPadding(MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context,10), MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context,38));
		rootLayout.addView(textView);


		// [버튼] 바로가기생성
		final Button btnComplete = new Button(context);
		btnComplete.setText("바로가기생성");
		btnComplete.setTypeface(null, Typeface.BOLD);
		bitmapUtil.setBackgroundNineImageAsset(btnComplete, "btn1_normal_dark.9.png");
		btnComplete.setTextColor(0xffffffff);
		btnComplete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(2);
		param1.setMargins(MyUtil.DPtoPX(context, 45), 0, MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context, 10));
		rootLayout.addView(btnComplete, param1);

		btnComplete.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_pressed_green.9.png");
					break;
				// A cancelled gesture just restores the normal image, so no shortcut is created.
				case MotionEvent.ACTION_CANCEL:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_normal_dark.9.png");
					break;
				// On release over the button, the shortcut is added and the stored config is marked
				// with shotCut='Y'. This runs on every such release, so repeated taps repeat both steps.
				case MotionEvent.ACTION_UP:

					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_normal_dark.9.png");
					// The release point is in view-local coordinates. Lifting the finger outside
					// 0..width by 0..height, for example at x = -5 or at y greater than the
					// height, skips the shortcut and database steps, though the background has
					// already been reset above.
					if(event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight())
						break;

					MyUtil.addQuickIcon(hostActivity);

					// The helper is opened on each qualifying release and closed right after the
					// update, so no connection is held between taps.
					DBOpenHelper db = new DBOpenHelper(hostActivity);
					db.updateQuery("update evvizaConfig set shotCut='Y' ");
					db.close();
					break;
				}
				// Returning false leaves the event unconsumed, so the Button still gets its own
				// touch handling.
				return false;
			}
		});
	}

	/**
	 * Same header layout as the inquiry screen's title row but with this screen's title; the back
	 * icon finishes the host activity with RESULT_FIRST_USER.
	 */
	private View getTitleRow(Activity hostActivity) {

		final Context context		= hostActivity.getApplicationContext();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		int iconSize = MyUtil.DPtoPX(context, 60);
		ImageView btnBack = new ImageView(context);
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png", iconSize, iconSize);
		// Id 99 is set on the back icon, but nothing in this class looks it up.
		btnBack.setId(99);

		LayoutParams param = MyUtil.getLinearLayoutParam(-1);
		param.setMargins(MyUtil.DPtoPX(context,25), MyUtil.DPtoPX(context,28), MyUtil.DPtoPX(context,35), MyUtil.DPtoPX(context,25));
		layout.addView(btnBack, param);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hostActivity.setResult( Activity.RESULT_FIRST_USER );
				hostActivity.finish();
			}
		});


		TextView textView = new TextView(context);
		textView.setText("모아앱 바로가기");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTextColor(0xFF626262);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(textView, MyUtil.getLinearLayoutParam(1));

		return layout;
	}

}
