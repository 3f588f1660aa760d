/*
 * Builds, entirely in code, a settings panel where the user turns a daily quiet-time window on or
 * off and picks its start and end times. The constructor reads the stored config map once and
 * stacks a title row with a back button, a checkbox row and a two-column time row. The checkbox
 * view's tag holds a Boolean that both click handlers read as the on/off state. Tapping a time
 * opens a 24-hour TimePickerDialog, and the selectedTime field tells the result handler which
 * field to fill. pressBack writes the shown times and the Y/N flag back through the database
 * helper, after which the back button finishes the activity.
 */
package com.evviza.sdk.extui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

public class MenuTimeView extends LinearLayout {
	/**
	 * Each of these ids is set on a view with setId so the handlers can later find it with
	 * findViewById. They must stay distinct from each other and from the id 99 given to the back
	 * image.
	 */
	private final int DEF_ID_TXTST = 1000;
	private final int DEF_ID_TXTED = 1001;
	private final int DEF_ID_EDITST = 1002;
	private final int DEF_ID_EDITED = 1003;
	private final int DEF_ID_TIMEPICKER = 1005;
	private final int DEF_ID_TXTLEFT = 1006;
	private final int DEF_ID_TXTRIGHT = 1007;
	private final int DEF_ID_SETTING_ON = 1008;
	
	private MyBitmap bitmapUtil;
	private DBOpenHelper mDB;
	/**
	 * Read once at construction. The code uses the keys "applyTime", "PushExpFrom" and
	 * "PushExpTo", and edits are never written back into this map.
	 */
	private HashMap<String,String> myConfig;
	private Activity mActivity;
	public MenuTimeView(Activity _activity, MyBitmap _bitmapUtil, DBOpenHelper _db) {
		// Views are built on the application context, and the activity is kept separately because
		// the time picker dialog is created with mActivity.
		super(_activity.getApplicationContext());
		Context context = _activity.getApplicationContext();
		bitmapUtil = _bitmapUtil;
		mDB = _db;
		mActivity = _activity;
		myConfig = _db.getMyConfig() ;
		
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		bitmapUtil.setBackgroundNineImageAsset(layoutRoot, "bg_setting.9.png");
		LayoutParams param = MyUtil.getLinearLayoutParam(1);
		param.topMargin = MyUtil.DPtoPX(context, 96);
		addView(layoutRoot, param);
		
		View titleRow = getTitleRow(_activity);
		layoutRoot.addView(titleRow);
		
		ImageView img = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(img, "divider_horizontal1.9.png");
		param = new LayoutParams(MATCH_PARENT, MyUtil.DPtoPX(context, 4));
		layoutRoot.addView(img,param);
		
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		param = MyUtil.getLinearLayoutParam(1,1);
		param.setMargins(MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context, 46),MyUtil.DPtoPX(context, 45), 0);
		layoutRoot.addView(layout, param);
		
		// drawViewType calls equals on myConfig.get("applyTime"), so the config must hold that key
		// or construction throws NullPointerException.
		drawViewType(context, layout, "설정켜기", "해당시간대에 알림을 받지않습니다.", DEF_ID_SETTING_ON );

		addTimeLayout(context, layout );
	}
	
	/**
	 * Always returns true, so the back button always finishes the activity after saving.
	 */
	public boolean pressBack() {
		TextView textSt = (TextView)findViewById(DEF_ID_EDITST);
		TextView textEd = (TextView)findViewById(DEF_ID_EDITED);

		// Stripping colons turns a shown "07:30" into the stored "0730", which is the form
		// getTimeFormat turns back into display text.
		String stTm = textSt.getText().toString().replace(":", "");
		String edTm = textEd.getText().toString().replace(":", "");
		
		View imageOn = findViewById(DEF_ID_SETTING_ON);
		// The tag is the Boolean first set in drawViewType and flipped on each checkbox tap, so it
		// reflects the state currently shown on screen.
		String applyTime = (Boolean)imageOn.getTag()==true?"Y":"N";
		// The UPDATE has no WHERE clause, so every row of myConfig gets these values.
		String sQuery = "update myConfig set PushExpFrom='"+stTm +"', PushExpTo='"+edTm +"', applyTime='"+applyTime+"'";
		mDB.updateQuery(sQuery);

		// Result code 1 is set before finish so the calling activity receives it in
		// onActivityResult.
		mActivity.setResult(1);

		return true;
	}
	
	private View getTitleRow(final Activity _activity) {
		
		Context context = _activity.getApplicationContext();
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
		int maxH = MyUtil.DPtoPX(context, 60);

		ImageView img = new ImageView(context);
		bitmapUtil.setImageAsset(img, "ic_menu_back_normal.png", maxH, maxH);
		img.setId(99);
		LayoutParams param = MyUtil.getLinearLayoutParam(MATCH_PARENT);
		param.setMargins(MyUtil.DPtoPX(context, 25), MyUtil.DPtoPX(context, 28), MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 25));
		layoutRoot.addView(img,param);
		
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( pressBack() ) {
					_activity.finish();					
				}
			}
		});

		TextView text = new TextView(context);
		text.setText("에티켓 시간대 설정");
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		text.setTextColor(0xff626262);
		text.setTypeface(null, Typeface.BOLD);
		text.setGravity(Gravity.CENTER_VERTICAL);
		layoutRoot.addView(text, MyUtil.getLinearLayoutParam(1));
		
		return layoutRoot;
	}
	
	private void drawViewType(Context context, LinearLayout layout, String name, String text, int selId) { 
		TextView textTitle = new TextView(context);
		textTitle.setText(name);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textTitle.setTypeface(null, Typeface.BOLD);
		textTitle.setTextColor(0xff92c83e);
		
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		// The initial checked state comes only from the stored flag being exactly "Y". Any other
		// value shows the box unchecked.
		boolean curPush = myConfig.get("applyTime").equals("Y");
		ImageView imgCheck = new ImageView(context);
		imgCheck.setId(selId);
		imgCheck.setTag(curPush);
		if( curPush ){
			bitmapUtil.setImageAsset(imgCheck, "checkbox_checked.png", MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 35));
		}else{
			bitmapUtil.setImageAsset(imgCheck, "checkbox_normal.png", MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 35));
		}
		// Captured as final so the anonymous listener can reuse the same 35dp size when it swaps
		// the checkbox image.
		final int sz = MyUtil.DPtoPX(context, 35);
	   	imgCheck.setOnClickListener(new OnClickListener() {
		@Override
			public void onClick(View v) {
	   			// selected is the state before this tap, and the tag is flipped first. Turning off
	   			// greys both times. Turning on makes the start black and the end grey, which
	   			// matches the start-first highlight that addTimeLayout sets up.
	   			Boolean selected = (Boolean) v.getTag();
	   			v.setTag(!selected);
	 			TextView textSt = (TextView)findViewById(DEF_ID_EDITST);
	  			TextView textEd = (TextView)findViewById(DEF_ID_EDITED);

	  			if( selected ) {
	  				textSt.setTextColor(0xffd1d1d1);
	  				textEd.setTextColor(0xffd1d1d1);
					bitmapUtil.setImageAsset((ImageView)v, "checkbox_normal.png", sz, sz);
	  			}else{
	  				textSt.setTextColor(0xff000000);
	  				textEd.setTextColor(0xffd1d1d1);
					bitmapUtil.setImageAsset((ImageView)v, "checkbox_checked.png", sz, sz);
	  			}
			}
	   	});

		LayoutParams param = MyUtil.getLinearLayoutParam(MATCH_PARENT);
		param.setMargins(MyUtil.DPtoPX(context, 20), 0, MyUtil.DPtoPX(context, 35), 0);
		rowLayout.addView(imgCheck, param);
	 
		TextView textRemark = new TextView(context);
		textRemark.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textRemark.setTextColor(0xff707070);
        textRemark.setText(text);
		rowLayout.addView(textRemark);

		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		layoutRoot.addView(textTitle);
		param = MyUtil.getLinearLayoutParam(MATCH_PARENT);
		param.topMargin = MyUtil.DPtoPX(context, 23);
		layoutRoot.addView(rowLayout, param);

		layout.addView(layoutRoot);
	}
	
	private void addTimeLayout(Context context, LinearLayout layout) {
		LinearLayout layoutRoot = new LinearLayout(context);
		layoutRoot.setOrientation(LinearLayout.VERTICAL);
		
		TextView txtST = new TextView(context);		
		txtST.setGravity(Gravity.CENTER);
		txtST.setText("시작");
		txtST.setId(DEF_ID_TXTST);
		txtST.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		txtST.setTextColor(0xff707070);
	    txtST.setOnClickListener(clickListener);
		
		TextView txtED = new TextView(context);
		txtED.setGravity(Gravity.CENTER);
		txtED.setText("종료");
		txtED.setId(DEF_ID_TXTED);	
		txtED.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		txtED.setTextColor(0xff707070);
        
	    txtED.setOnClickListener(clickListener);
        
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.addView(txtST, MyUtil.getLinearLayoutParam(1, 1));
		rowLayout.addView(txtED, MyUtil.getLinearLayoutParam(1, 1));
		layoutRoot.addView(rowLayout);
				
		// Vertical padding is gap and horizontal padding is twice gap, so the text sits inside the
		// 9-patch frame.
		int gap = MyUtil.DPtoPX(context, 5);			// dialog_txt.png 와 textviwe와 차이 간격
		TextView txtStTm = new TextView(context);
		txtStTm.setGravity(Gravity.CENTER);
		txtStTm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		txtStTm.setPadding(2*gap, gap, 2*gap, gap);
		// Stored values such as "730" or "0730" are turned into "7:30" or "07:30", which the click
		// listener later splits on ":" to seed the picker.
		txtStTm.setText(getTimeFormat( myConfig.get("PushExpFrom") ));
		txtStTm.setId(DEF_ID_EDITST);
	    txtStTm.setOnClickListener(clickListener);
        txtStTm.setTextColor(0xff000000);
		bitmapUtil.setBackgroundNineImageAsset(txtStTm, "dialog_txt.9.png");
		
		TextView textTmp = new TextView(context);
		textTmp.setGravity(Gravity.CENTER);
		textTmp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textTmp.setText("~");
		
		TextView txtEdTm = new TextView(context);
		txtEdTm.setGravity(Gravity.CENTER);
		txtEdTm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		txtEdTm.setPadding(2*gap, gap, 2*gap, gap);
		txtEdTm.setText(getTimeFormat( myConfig.get("PushExpTo") ));
		txtEdTm.setId(DEF_ID_EDITED);
	    txtEdTm.setOnClickListener(clickListener);
        // The end field starts grey and the start field black, matching selectedTime's initial
        // value of 1.
        txtEdTm.setTextColor(0xffd1d1d1);
		bitmapUtil.setBackgroundNineImageAsset(txtEdTm, "dialog_txt.9.png");
		
		rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.addView(txtStTm, MyUtil.getLinearLayoutParam(1, 1));
		LayoutParams param = MyUtil.getLinearLayoutParam(MATCH_PARENT);
		// The "~" separator gets a fixed 44dp width while the two time fields share the remaining
		// width equally through their weights.
		param.width = MyUtil.DPtoPX(context, 44);
		rowLayout.addView(textTmp, param);
		rowLayout.addView(txtEdTm, MyUtil.getLinearLayoutParam(1, 1));
		param = MyUtil.getLinearLayoutParam(1);
		param.height = MyUtil.DPtoPX(context, 59);
		layoutRoot.addView(rowLayout, param);
		
		param = MyUtil.getLinearLayoutParam(2);
		param.setMargins(MyUtil.DPtoPX(context, 51), MyUtil.DPtoPX(context, 69), MyUtil.DPtoPX(context, 51), MyUtil.DPtoPX(context, 10));

		layout.addView(layoutRoot, param);
	}
	
	/**
	 * Inserts a colon after the hour digits. For example, "730" becomes "7:30", "0730" becomes
	 * "07:30", "12345" becomes "12:34" because only the first four characters are used, and null
	 * or anything shorter than three characters becomes "00:00".
	 */
	private String getTimeFormat(String _str) {
		String ret = null;
		
		if( _str==null || _str.length()<3 ) {
			ret = "00:00";
		}else if (_str.length() == 3) {
			ret = _str.substring(0, 1) + ":" + _str.substring(1, 3);
		} else {
			ret = _str.substring(0, 2) + ":" + _str.substring(2, 4);
		}

		return ret;
	}
	
	/**
	 * Shared by both header labels and both time fields. The handler does nothing while the
	 * checkbox tag is false, so the times can only be edited when the setting is on.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	View imageOn = findViewById(DEF_ID_SETTING_ON);
        	if( !((Boolean)imageOn.getTag()) ) {
        		return;
        	}
        	
 			TextView textSt = (TextView)findViewById(DEF_ID_EDITST);
  			TextView textEd = (TextView)findViewById(DEF_ID_EDITED);

  			switch(v.getId()) {
            case DEF_ID_TXTST:
            case DEF_ID_EDITST:
            	// Recorded before the dialog opens because timeSetListener reads it later to
            	// decide which field gets the chosen time.
            	selectedTime = 1;
  				textSt.setTextColor(0xff000000);
  				textEd.setTextColor(0xffd1d1d1);
            	// The shown text is split on ":" to seed the picker. For example, "7:30" gives
            	// hour 7 and minute 30.
            	String[] splitSt = textSt.getText().toString().split(":");
            	// The final true asks for a 24-hour picker, so hourOfDay arrives in the range 0 to
            	// 23.
            	new TimePickerDialog(mActivity, android.R.style.Theme_Holo_Light_Panel, timeSetListener, Integer.parseInt(splitSt[0]), Integer.parseInt(splitSt[1]), true ).show();
                break;
            case DEF_ID_TXTED:
            case DEF_ID_EDITED:
            	selectedTime = 2;
  				textSt.setTextColor(0xffd1d1d1);
  				textEd.setTextColor(0xff000000);
            	String[] splitEd = textEd.getText().toString().split(":");				
            	new TimePickerDialog(mActivity, android.R.style.Theme_Holo_Light_Panel, timeSetListener, Integer.parseInt(splitEd[0]), Integer.parseInt(splitEd[1]), true ).show();
                break;            	
  			}
		}
	};
	/**
	 * 1 means the start field and 2 means the end field. It holds the last value set by
	 * clickListener.
	 */
	private int selectedTime = 1;
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Zero-padding keeps the stored form at four digits. For example, 7 and 5 become
			// "07:05", which pressBack saves as "0705".
			String msg = String.format("%02d:%02d", hourOfDay, minute);
			if( selectedTime == 1 ) {
  				((TextView)findViewById(DEF_ID_EDITST)).setText( msg );
			}else{
  				((TextView)findViewById(DEF_ID_EDITED)).setText( msg );
			}
		}
	};
}
