/*
 * Builds a read-only screen of saved-money totals as a LinearLayout subclass whose constructor
 * assembles one vertical root panel and adds it below a top margin. From top to bottom the root
 * holds a title row whose back icon closes the hosting activity, a divider, a highlighted total
 * row, a scrollable list of five category rows, a second divider, a description text and a
 * touchable logo panel. Each builder method creates fresh views and returns them. The only state
 * they share is the bitmap helper, which loads asset images and nine-patch backgrounds. No data is
 * loaded, so every amount shown is the literal zero passed in.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MenuCashView extends LinearLayout {

	private Activity activity;
	private MyBitmap bitmapUtil;

	public MenuCashView(Activity pActivity, MyBitmap pBitmapUtil) {
		super(pActivity.getApplicationContext());
		// Assigned before any builder runs, because the root panel's background and every later
		// row load their images through this helper.
		bitmapUtil = pBitmapUtil;
		// All child views are created on the application context, while the activity itself is
		// passed on to the title row for its result and finish calls.
		Context context = pActivity.getApplicationContext();
		activity = pActivity;
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(rootLayout, "bg_setting.9.png");
		LayoutParams param = MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL);
		param.topMargin = MyUtil.DPtoPX(context, 96);
		addView(rootLayout, param);
		// -- add row 1
		rootLayout.addView(getTitleRow(pActivity));
		// -- add bar
		ImageView imgBar = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		rootLayout.addView(imgBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 4)));

		// add row 2
		rootLayout.addView(addCashRow(context, 0));

		// -- add desc
		ScrollView scrollView = new ScrollView(context);
		// The scroll area gets 45 on the left and right and 56 above and below, both scaled
		// through DPtoPX.
		LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL, 1);
		int padding = MyUtil.DPtoPX(context, 45);
		int padding2 = MyUtil.DPtoPX(context, 56);
		param1.setMargins(padding, padding2, padding, padding2);
		rootLayout.addView(scrollView, param1);
		// A ScrollView accepts only one direct child, so drawView wraps all category rows in a
		// single vertical layout.
		scrollView.addView(drawView(context));

		// -- add bar
		imgBar = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal2.9.png");
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 2));
		// The second divider uses the same horizontal inset as the scroll area above it, so the
		// two line up.
		param2.setMargins(padding, 0, padding, 0);
		rootLayout.addView(imgBar, param2);

		// bottom desc
		rootLayout.addView(getDescLayout(context));
		// bottom logo
		rootLayout.addView(getLogoLayout(context));
	}

	/**
	 * Lays out a back icon followed by a bold heading. The activity parameter is final because the
	 * click listener uses it after this method returns.
	 */
	private View getTitleRow(final Activity activity) {
		Context context = activity.getApplicationContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int padding = MyUtil.DPtoPX(context, 60);
		// add back btn
		ImageView btnBack = new ImageView(context);
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png", padding, padding);
		// The back button in MenuOrderView is given the same fixed id, 99.
		btnBack.setId(99);
		LayoutParams param = MyUtil.getLinearLayoutParam(-1);
		// The padding variable is reused: first it is 60 for the icon's width and height, then 30
		// for the icon's margin on all four sides.
		padding = MyUtil.DPtoPX(context, 30);
		param.setMargins(padding, padding, padding, padding);
		layout.addView(btnBack, param);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result code of 1 is set before finish so that the calling activity receives
				// it.
				activity.setResult(1);
				activity.finish();
			}
		});
		TextView textView = new TextView(context);
		textView.setText("적립금 내역");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextColor(0xFF2F393A);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, MyUtil.getLinearLayoutParam(1));
		return layout;
	}

	/**
	 * Builds icon, label, amount and unit views in one row on a nine-patch button background. The
	 * row is then wrapped in an outer layout so the row's side margins of 45, top margin of 38 and
	 * fixed height of 116 can be applied.
	 */
	private LinearLayout addCashRow(Context context, int pCash) {
		int padding = MyUtil.DPtoPX(context, 60);
		ImageView icon = new ImageView(context);
		bitmapUtil.setImageAsset(icon, "ic_menu_reward.png", padding, padding);
		// The padding variable is reused as 15, both for the icon's side padding and for the unit
		// label's right padding.
		padding = MyUtil.DPtoPX(context, 15);
		icon.setPadding(padding, 0, padding, 0);
		TextView titleView = new TextView(context);
		titleView.setText("총 적립금: ");
		titleView.setTextColor(0xFF000000);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		TextView cashView = new TextView(context);
		cashView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		cashView.setText(MyUtil.NumberFormat(pCash));
		cashView.setTextColor(0xFFFF7800);
		cashView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		TextView unitView = new TextView(context);
		unitView.setText(" 원");
		unitView.setTextColor(0xFF000000);
		unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		unitView.setPadding(0, 0, padding, 0);
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);

		bitmapUtil.setBackgroundNineImageAsset(rowLayout, "btn_reward_normal.9.png");

		rowLayout.addView(icon);
		rowLayout.addView(titleView);
		// Only the amount view gets the param from getLinearLayoutParam(1, 1). With its right
		// gravity, the number sits directly beside the unit label.
		rowLayout.addView(cashView, MyUtil.getLinearLayoutParam(1, 1));
		rowLayout.addView(unitView);

		padding = MyUtil.DPtoPX(context, 45);
		LayoutParams param = MyUtil.getLinearLayoutParam(2);
		param.setMargins(padding, MyUtil.DPtoPX(context, 38), padding, 0);
		param.height = MyUtil.DPtoPX(context, 116);
		LinearLayout layout = new LinearLayout(context);
		layout.addView(rowLayout, param);
		return layout;
	}

	/**
	 * Adds five category rows in a fixed order, each showing the string "0" as its amount.
	 */
	private View drawView(Context context) {
		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.addView(addRow(context, "노출형", "0"));
		bodyLayout.addView(addRow(context, "열람형", "0"));
		bodyLayout.addView(addRow(context, "설치형", "0"));
		bodyLayout.addView(addRow(context, "실행형", "0"));
		bodyLayout.addView(addRow(context, "활동형", "0"));

		return bodyLayout;
	}

	/**
	 * @param cate 노출 열람 설치 실행 활동
	 */
	private LinearLayout addRow(Context context, String cate, String cash) {
		TextView titleView = new TextView(context);
		titleView.setText(cate);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setTextColor(0xFF333333);
		titleView.setGravity(Gravity.LEFT);
		TextView cashView = new TextView(context);
		cashView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		cashView.setTextColor(0xFFFF7800);
		cashView.setText(cash);
		TextView unitView = new TextView(context);
		unitView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		unitView.setTextColor(0xFF333333);
		unitView.setText(" 원");
		LinearLayout layout = new LinearLayout(context);
		// The rows have no top padding. A bottom padding of 30 spaces them apart, and a left
		// padding of 90 indents them past the 45 margin used elsewhere.
		layout.setPadding(MyUtil.DPtoPX(context, 90), 0, MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context, 30));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(titleView, MyUtil.getLinearLayoutParam(1, 1));
		layout.addView(cashView, MyUtil.getLinearLayoutParam(-1));
		layout.addView(unitView, MyUtil.getLinearLayoutParam(-1));
		return layout;
	}

	private LinearLayout getDescLayout(Context context) {
		TextView textView = new TextView(context);
		textView.setText("상세한 적립내역 확인 및 적립금 사용을 위하여 아래의 윙클탑 전용 APP을 설치해 주세요.");
		textView.setTextColor(0xFF333333);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		int padding = MyUtil.DPtoPX(context, 45);
		LayoutParams param = MyUtil.getLinearLayoutParam(2);
		// The description gets a top margin of 39 and a bottom margin of 56, which separate it
		// from the divider and from the logo panel.
		param.setMargins(padding, MyUtil.DPtoPX(context, 39), padding, MyUtil.DPtoPX(context, 56));
		LinearLayout layout = new LinearLayout(context);
		layout.addView(textView, param);
		return layout;
	}

	private LinearLayout getLogoLayout(Context context) {
		ImageView imageView = new ImageView(context);
		// The logo image is sized 388 by 96 and then padded by 64 on every side inside its
		// button-style panel.
		bitmapUtil.setImageAsset(imageView, "img_install_logo.png", MyUtil.DPtoPX(context, 388), MyUtil.DPtoPX(context, 96));
		int padding = MyUtil.DPtoPX(context, 64);
		imageView.setPadding(padding, padding, padding, padding);
		// Declared final because the touch listener swaps this panel's background between its
		// normal and pressed images.
		final LinearLayout imageLayout = new LinearLayout(context);
		bitmapUtil.setBackgroundNineImageAsset(imageLayout, "btn3_normal.9.png");
		imageLayout.addView(imageView);
		padding = MyUtil.DPtoPX(context, 45);
		LayoutParams param = MyUtil.getLinearLayoutParam(2);
		param.setMargins(padding, 0, padding, MyUtil.DPtoPX(context, 10));

		LinearLayout layout = new LinearLayout(context);
		layout.addView(imageLayout, param);

		// Imitates a button press. ACTION_DOWN switches to the pressed background, shows a short
		// toast and returns true, so the view keeps receiving the gesture and later gets
		// ACTION_UP. ACTION_UP restores the normal background. All other actions return false.
		imageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MyUtil.myLog(">>ACTION " + event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					MyUtil.myLog(">>ACTION_UP");
					bitmapUtil.setBackgroundNineImageAsset(imageLayout, "btn3_normal.9.png");
					break;
				case MotionEvent.ACTION_DOWN:
					MyUtil.myLog(">>ACTION_DOWN");
					bitmapUtil.setBackgroundNineImageAsset(imageLayout, "btn3_pressed.9.png");
					Toast.makeText(v.getContext(), "추후 제공될 예정입니다.", Toast.LENGTH_SHORT).show();
					return true;
				default:
					break;
				}
				return false;
			}
		});
		return layout;
	}
}
