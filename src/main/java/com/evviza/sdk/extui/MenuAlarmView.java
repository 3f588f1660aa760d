/*
 * Builds an alarm settings screen from the myConfig values that DBOpenHelper returns, and writes
 * the user's choices back when the back arrow is tapped. The constructor reads the config map once
 * and then draws three sections: sound and vibrate check boxes, a time-out check box with a
 * minutes field, and a push-reject check box. Each check box keeps its on/off state as a Boolean
 * tag on its view, and every widget gets a fixed id. pressBack finds the widgets again by those
 * ids and reads their current state rather than any fields, runs one update, and sets the activity
 * result before the back handler finishes the activity.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

public class MenuAlarmView extends LinearLayout {
	private Activity activity;
	private DBOpenHelper mDB;
	private MyBitmap bitmapUtil;
	/**
	 * Snapshot of the config row taken in the constructor; getValue reads only from it, and
	 * pressBack does not refresh it.
	 */
	private HashMap<String, String> myConfig;
	
	/**
	 * View ids that pressBack and the time-out listener use with findViewById, so each must stay
	 * unique within this view tree, including the back button's id of 99.
	 */
	private final int DEF_ID_SOUND_MUSIC = 	1;
	private final int DEF_ID_SOUND_VIBRA = 	2;
	private final int DEF_ID_MIN = 			3;
	private final int DEF_ID_USEMIN = 		4;
	private final int DEF_ID_POPUP = 		5;
	private final int DEF_ID_PUSH_REJECT=	7;
	
	/**
	 * Views are built with the application context, while the activity is kept only for setResult
	 * and finish. The order of the draw calls below is the order of the sections on screen.
	 */
	public MenuAlarmView(Activity act, MyBitmap bitmapUtil, DBOpenHelper db) {
		super(act.getApplicationContext());
		Context ctx = act.getApplicationContext();
		this.activity = act;
		this.bitmapUtil = bitmapUtil;
		this.mDB = db;
		// Must be loaded before the draw calls, because each of them calls getValue to set its
		// initial check state.
		myConfig = mDB.getMyConfig();
		
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(layout, "bg_setting.9.png");
		LayoutParams mainParam = MyUtil.getLinearLayoutParam(1);
				// Pushes the settings panel 96dp down from the top of this view.
				mainParam.topMargin = MyUtil.DPtoPX(ctx, 96);
		addView(layout, mainParam);
		
		layout.addView(getTitleRow(act));
		ImageView imgBar = new ImageView(ctx);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		// A full-width divider 4dp tall under the title row.
		layout.addView(imgBar, new LayoutParams(LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(ctx, 4)));
		
		LinearLayout layAlarm = new LinearLayout(ctx);
		layAlarm.setOrientation(LinearLayout.VERTICAL);
		LayoutParams param = MyUtil.getLinearLayoutParam(1);
				// Indents the settings block 45dp from the left and 46dp below the divider.
				param.setMargins(MyUtil.DPtoPX(ctx, 45), MyUtil.DPtoPX(ctx, 46), 0, 0);
		layout.addView(layAlarm, param);
		
		drawEffectView(ctx, layAlarm);
		drawTimeoutView(ctx, layAlarm);
		// Passing DEF_ID_PUSH_REJECT as the id is what lets pressBack find this check box again.
		drawViewType(ctx, layAlarm, "알림 거부", "Push 알림을 받지 않겠습니다.", DEF_ID_PUSH_REJECT);
	}
	
	/**
	 * Encodes the check box states and saves them in one update. The effect is 'A' when both boxes
	 * are on, 'V' for vibrate only, 'S' for sound only and 'X' for neither. drawEffectView decodes the
	 * same letters.
	 */
	public void pressBack() {
		// The tag is the Boolean set in drawTimeoutView, so toString yields "true" or "false".
		String tag = ((ImageView)findViewById(DEF_ID_USEMIN)).getTag().toString();
		String timeout ;
		// With the box checked, the field text is stored as it stands. For example, "15" saves
		// timeoutSec='15', and an unchecked box saves '0' whatever the field holds.
		if(tag.equals("true")) { timeout = ((EditText)findViewById(DEF_ID_MIN)).getText().toString(); }
		else {timeout = "0";}
		// A cleared field saves no time-out, as drawTimeoutView reads timeoutSec back as an integer.
		if(timeout.length() < 1) {timeout = "0";}
		char alarmEffect = 'X';
		// Unboxing these tags relies on drawEffectView having given both buttons a Boolean tag.
		boolean bVib = (Boolean) findViewById(DEF_ID_SOUND_VIBRA).getTag();
		boolean boolMusic = (Boolean) findViewById(DEF_ID_SOUND_MUSIC).getTag();
	    // Example: sound on and vibrate off fall through to the third branch and give 'S'.
	    if(bVib && boolMusic){alarmEffect = 'A';}
	    else if(bVib){alarmEffect = 'V';}
	    else if(boolMusic){alarmEffect = 'S';}
		// applyTime belongs to the etiquette hours screen and is left as it is.
		String query = "update myConfig set alarmEffect='"+ alarmEffect+"'," +
						"timeoutSec='"+ timeout +"',"+
						"notUse='"+((((Boolean)(findViewById(DEF_ID_PUSH_REJECT).getTag())).booleanValue())?"Y":"N")+"'";
		// All three columns are written in this single statement.
		mDB.updateQuery(query);
		// Called before finish so that the calling activity receives RESULT_FIRST_USER.
		activity.setResult(Activity.RESULT_FIRST_USER);
	}
	
	private View getTitleRow(Activity act) {
		Context ctx = act.getApplicationContext();
		LinearLayout titleLayout = new LinearLayout(ctx);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		int size = MyUtil.DPtoPX(ctx, 60);
		ImageView btnBack = new ImageView(ctx);
		// Kept apart from the setting ids so that findViewById on those ids cannot return the back
		// button.
		btnBack.setId(99);
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png", size, size);
		LayoutParams param = MyUtil.getLinearLayoutParam(LayoutParams.FILL_PARENT);
		param.setMargins(MyUtil.DPtoPX(ctx, 25),MyUtil.DPtoPX(ctx, 28),MyUtil.DPtoPX(ctx, 35),MyUtil.DPtoPX(ctx, 25));
		titleLayout.addView(btnBack, param);
		
		// Saving must come before finish, since pressBack reads the live check box tags and sets
		// the result that finish delivers.
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pressBack();
				activity.finish();
			}
		});
		
		TextView title = new TextView(ctx);
		title.setText("알림 설정");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,22);
		title.setTextColor(Color.parseColor("#626262"));
		title.setTypeface(null, Typeface.BOLD);
		title.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.addView(title, MyUtil.getLinearLayoutParam(1));
		
		return titleLayout;
	}
	
	private void drawEffectView(Context ctx, LinearLayout layout) {
		// 'A' turns both boxes on, 'S' only sound and 'V' only vibrate. 'X' or any other letter
		// leaves both off, matching the letters pressBack writes.
		String alarmEffect = getValue("alarmEffect");
		TextView title = new TextView(ctx);
		title.setText("알림 효과");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.parseColor("#92C83E"));
		
		// sound
		TextView tvSound = new TextView(ctx);
		tvSound.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tvSound.setTextColor(Color.parseColor("#707070"));
		tvSound.setText("소리");
		tvSound.setPadding(MyUtil.DPtoPX(ctx, 57), 0, MyUtil.DPtoPX(ctx, 36), 0);
		LinearLayout laySound = new LinearLayout(ctx);
		laySound.setOrientation(LinearLayout.HORIZONTAL);
		Button btnSound = new Button(ctx);
		btnSound.setId(DEF_ID_SOUND_MUSIC);
		if(alarmEffect.equals("S") || alarmEffect.equals("A")){
			btnSound.setTag(true);
			bitmapUtil.setBackgroundImageAsset(btnSound, "checkbox_checked.png");
		}else {
			btnSound.setTag(false);
			bitmapUtil.setBackgroundImageAsset(btnSound, "checkbox_normal.png");
		}
		
		// Flips the stored state. The image follows the new state: an old value of true shows the
		// normal box, and false shows the checked one.
		btnSound.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean bool = (Boolean) v.getTag();
				v.setTag(!bool);
				if(bool){
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_normal.png");
				}else {
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_checked.png");
				}
			}
		});
		LinearLayout soundLayout = new LinearLayout(ctx);
		soundLayout.setGravity(Gravity.CENTER);
		soundLayout.addView(btnSound, MyUtil.DPtoPX(ctx, 35), MyUtil.DPtoPX(ctx, 35));
		laySound.addView(soundLayout);
		
		// vibrate 
		TextView tvVibra = new TextView(ctx);
		tvVibra.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		tvVibra.setTextColor(Color.parseColor("#707070"));
		tvVibra.setText("진동");
		tvVibra.setPadding(MyUtil.DPtoPX(ctx, 53), 0, MyUtil.DPtoPX(ctx, 35), 0);
		LinearLayout layVibra = new LinearLayout(ctx);
		layVibra.setOrientation(LinearLayout.HORIZONTAL);
		Button btnVibra = new Button(ctx);
		btnVibra.setId(DEF_ID_SOUND_VIBRA);
		if(alarmEffect.equals("V") || alarmEffect.equals("A")){
			btnVibra.setTag(true);
			bitmapUtil.setBackgroundImageAsset(btnVibra, "checkbox_checked.png");
		}else {
			btnVibra.setTag(false);
			bitmapUtil.setBackgroundImageAsset(btnVibra, "checkbox_normal.png");
		}
		// Same toggle as the sound button, applied to the vibrate state.
		btnVibra.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean bool = (Boolean) v.getTag();
				v.setTag(!bool);
				if(bool){
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_normal.png");
				}else {
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_checked.png");
				}
			}
		});
		LinearLayout vibraLayout = new LinearLayout(ctx);
		vibraLayout.setGravity(Gravity.CENTER);
		vibraLayout.addView(btnVibra, MyUtil.DPtoPX(ctx, 35), MyUtil.DPtoPX(ctx, 35));
		layVibra.addView(vibraLayout);
		
		// Puts everything on one line: section title, sound label, sound box, vibrate label,
		// vibrate box.
		LinearLayout parent = new LinearLayout(ctx);
		parent.setOrientation(LinearLayout.HORIZONTAL);
		parent.setGravity(Gravity.CENTER_VERTICAL);
		parent.addView(title);
		parent.addView(tvSound);
		parent.addView(laySound);
		parent.addView(tvVibra);
		parent.addView(layVibra);
		LayoutParams paramParent = MyUtil.getLinearLayoutParam(2);
		// Leaves 59dp below the effect row before the time-out section.
		paramParent.setMargins(0, 0, 0, MyUtil.DPtoPX(ctx, 59));
		layout.addView(parent, paramParent);
	}
	
	private void drawTimeoutView(Context ctx, LinearLayout layout) {
		TextView title = new TextView(ctx);
		title.setText("알림 소멸");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.parseColor("#92C83E"));
		
		TextView tvContent = new TextView(ctx);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvContent.setTextColor(Color.parseColor("#707070"));
		tvContent.setText("일정 시간이 지나면 알림이 자동으로 사라집니다.");
		tvContent.setPadding(0, MyUtil.DPtoPX(ctx, 19), 0, MyUtil.DPtoPX(ctx, 23));
		
		LinearLayout layRow = new LinearLayout(ctx);
		layRow.setOrientation(LinearLayout.HORIZONTAL);
		layRow.setGravity(Gravity.CENTER_VERTICAL);
		
		// A value of 0 means no time-out. For example, "0" shows an unchecked box with the field
		// reading 0, and "10" shows a checked box with 10.
		int integerValue = Integer.parseInt(getValue("timeoutSec"));
		ImageView imgCheck = new ImageView(ctx);
		imgCheck.setId(DEF_ID_USEMIN);
		if(integerValue==0){
			imgCheck.setTag(false);
			bitmapUtil.setBackgroundImageAsset(imgCheck, "checkbox_normal.png");
		}else{
			imgCheck.setTag(true);
			bitmapUtil.setBackgroundImageAsset(imgCheck, "checkbox_checked.png");
		}
		int size = MyUtil.DPtoPX(ctx, 35);
		// Besides flipping the tag, this enables or disables the minutes field. It looks the field
		// up by DEF_ID_MIN because the field is created later in this method; the lookup happens
		// only on click, after construction is complete.
		imgCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean bool = (Boolean) v.getTag();
				v.setTag(!bool);
				EditText txtTime = (EditText)findViewById(DEF_ID_MIN);
				if(bool) {
					setUseableEditText(txtTime, false);
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_normal.png");
				}else {
					setUseableEditText(txtTime, true);
					bitmapUtil.setBackgroundImageAsset(v, "checkbox_checked.png");
				}
			}
		});
				
		LinearLayout laySound = new LinearLayout(ctx);
		laySound.setGravity(Gravity.CENTER);
		laySound.addView(imgCheck, size, size);
		LayoutParams param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
				param.setMargins(MyUtil.DPtoPX(ctx, 20), 0, MyUtil.DPtoPX(ctx, 35), 0);
		layRow.addView(laySound, param);
		
		EditText txtTime = new EditText(ctx);
		txtTime.setId(DEF_ID_MIN);
		// Shows the stored number even when it is 0.
		txtTime.setText(""+integerValue);
		txtTime.setGravity(Gravity.CENTER);
		txtTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		txtTime.setTextColor(Color.parseColor("#D1D1D1"));
		txtTime.setBackgroundColor(Color.parseColor("#FFFFFF"));
		txtTime.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// Restricts typing to digits, although the user can still clear the field, which pressBack
		// treats as 0.
		txtTime.setInputType(InputType.TYPE_CLASS_NUMBER);
		param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		// Fixes the minutes field at 136dp wide.
		param.width = MyUtil.DPtoPX(ctx, 136);
		layRow.addView(txtTime, param);
		
		TextView text = new TextView(ctx);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		text.setTextColor(Color.parseColor("#707070"));
		text.setText("분");
		param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		param.setMargins(MyUtil.DPtoPX(ctx, 12), 0, 0, 0);
		layRow.addView(text, param);
	
		LinearLayout parent = new LinearLayout(ctx);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(title);
		parent.addView(tvContent);
		parent.addView(layRow);
		layout.addView(parent);
	}
	
	/**
	 * All four flags change together, so that when the feature is off the field can be neither
	 * tapped, focused nor edited.
	 */
	private void setUseableEditText(EditText et, boolean useable) {
		et.setClickable(useable);
		et.setEnabled(useable);
		et.setFocusable(useable);
		et.setFocusableInTouchMode(useable);
	}
	
	/**
	 * Draws a titled check box row with a caption. Its initial state always comes from the notUse
	 * value, whatever id is passed, and pressBack later reads it back by that id.
	 */
	private void drawViewType(Context ctx, LinearLayout layout, String titleString, String contentString, int id) {
		TextView title = new TextView(ctx);
		title.setText(titleString);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextColor(Color.parseColor("#92C83E"));
		
		LinearLayout layRow = new LinearLayout(ctx);
		layRow.setOrientation(LinearLayout.HORIZONTAL);
		layRow.setGravity(Gravity.CENTER_VERTICAL);
		
		// Only "Y" counts as checked; any other stored value starts the box unchecked.
		boolean val = getValue("notUse").equals("Y");
		ImageView imgCheck = new ImageView(ctx);
		imgCheck.setId(id);
		imgCheck.setTag(val);
		if(val){
			bitmapUtil.setBackgroundImageAsset(imgCheck, "checkbox_checked.png");
		}else{
			bitmapUtil.setBackgroundImageAsset(imgCheck, "checkbox_normal.png");
		}
		// Toggles the tag and image the same way as the effect buttons; the new state is saved
		// only when pressBack runs.
		imgCheck.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Boolean bool = (Boolean) v.getTag();
				v.setTag(!bool);
				if(bool) {bitmapUtil.setBackgroundImageAsset(v, "checkbox_normal.png");}
				else {bitmapUtil.setBackgroundImageAsset(v, "checkbox_checked.png");}
			}
		});
				
		LinearLayout laySound = new LinearLayout(ctx);
		laySound.setGravity(Gravity.CENTER);
		laySound.addView(imgCheck, MyUtil.DPtoPX(ctx, 35), MyUtil.DPtoPX(ctx, 35));
		LayoutParams param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		param.setMargins(MyUtil.DPtoPX(ctx, 20), 0, MyUtil.DPtoPX(ctx, 35), 0);
		layRow.addView(laySound, param);
		
		TextView tvContent = new TextView(ctx);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvContent.setTextColor(Color.parseColor("#707070"));
		tvContent.setText(contentString);
		layRow.addView(tvContent);
				
		LinearLayout parent = new LinearLayout(ctx);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.addView(title);
		param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		// Places the row 23dp below the section title, and the section itself 59dp below the
		// time-out section.
		param.topMargin = MyUtil.DPtoPX(ctx, 23);
		parent.addView(layRow, param);
		param = MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		param.setMargins(0, MyUtil.DPtoPX(ctx, 59), 0, 0);
		layout.addView(parent, param);
	}
	
	/**
	 * Reads the snapshot rather than the database, so it returns null for a key that the map does
	 * not contain.
	 */
	public String getValue(String key) {return myConfig.get(key);}
}
