/*
 * Builds an inquiry form inside this LinearLayout and submits it over HTTP. The constructor stacks
 * four things on a vertical root layout: a title row with a back icon, a divider, the body built
 * by drawView, and a send button. Two image-backed buttons act as a radio pair: setCheckBox
 * records the choice in qna_type and swaps their images. checkValue later reads qna_type together
 * with the two text fields, which it finds through the ids assigned in drawView. Both the back
 * icon and a successful send finish the host activity with RESULT_FIRST_USER.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evviza.sdk.datas.HttpRequestUtils;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MenuQnAView extends LinearLayout {
	/**
	 * These four constants serve as view ids set in drawView and looked up with findViewById. They
	 * must stay distinct from each other and from the id 99 given to the back icon, or a lookup
	 * could return the wrong view. The first two also double as the values stored in qna_type.
	 */
	private final int DEF_ID_RADIO_USE	= 1;
	private final int DEF_ID_RADIO_AD	= 2;

	private final int DEF_ID_MSG		= 3;
	private final int DEF_ID_EMAIL		= 4;

	/**
	 * Starts equal to DEF_ID_RADIO_USE, so the default selection matches the radio_on image drawn
	 * on the first button in drawView; any other value is sent as type "A" by checkValue.
	 */
	private int qna_type		= 1;		// 1: 이용문의, 2:광고/제휴문의
	private MyBitmap bitmapUtil;
	private Activity activity;

	public MenuQnAView(final Activity hostActivity, MyBitmap _bitmapUtil) {
		// The view is built on the application context, while the activity is kept separately for
		// setResult and finish.
		super(hostActivity.getApplicationContext());
		Context context = hostActivity.getApplicationContext();

		activity 		= hostActivity;
		bitmapUtil		= _bitmapUtil;

		LinearLayout rootLayout	= new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		bitmapUtil.setBackgroundNineImageAsset(rootLayout, "bg_setting.9.png");

		LayoutParams param = MyUtil.getLinearLayoutParam(1);
		param.topMargin = MyUtil.DPtoPX(context, 96);
		addView(rootLayout, param);

		// [x] 문의하기
		rootLayout.addView(getTitleRow(hostActivity));

		ImageView imgBar = new ImageView(context);
		bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		rootLayout.addView(imgBar, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 4)));


		/*******	문의 입력 영역	*******/

		rootLayout.addView(drawView(context));

		// [버튼] 보내기
		final Button btnComplete = new Button(context);
		btnComplete.setText("보내기");
		btnComplete.setTypeface(null, Typeface.BOLD);
		bitmapUtil.setBackgroundNineImageAsset(btnComplete, "btn1_normal_dark.9.png");
		btnComplete.setTextColor(0xffffffff);
		btnComplete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

		LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(2);
		param1.setMargins(MyUtil.DPtoPX(context, 135), 0, MyUtil.DPtoPX(context, 135), MyUtil.DPtoPX(context, 100));
		rootLayout.addView(btnComplete, param1);

		// On press the background switches to the pressed image. On release it is restored and the
		// form is validated and sent, and only a successful send closes the host activity.
		// Returning false leaves the event unconsumed, so the Button's own touch handling still
		// runs.
		btnComplete.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_pressed_green.9.png");
					break;
				case MotionEvent.ACTION_UP:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_normal_dark.9.png");

					// checkValue shows its own toast for each outcome, so nothing more is shown
					// here when it returns false.
					if(checkValue(v.getContext())) {
						hostActivity.setResult( Activity.RESULT_FIRST_USER );
						hostActivity.finish();
					}
				}
				return false;
			}
		});

		//	빈 공간
		LinearLayout blankLayout = new LinearLayout(context);
		rootLayout.addView(blankLayout, MyUtil.getLinearLayoutParam(1, 1));
	}

	/**
	 * Builds the header row: a back icon that finishes the host activity with RESULT_FIRST_USER,
	 * followed by a bold title label.
	 */
	private View getTitleRow(final Activity hostActivity) {
		Context context = hostActivity.getApplicationContext();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		int iconSize = MyUtil.DPtoPX(context, 60);
		ImageView btnBack = new ImageView(context);
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png", iconSize, iconSize);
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
		textView.setText("문의하기");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTextColor(0xFF626262);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL);

		layout.addView(textView, MyUtil.getLinearLayoutParam(1));

		return layout;
	}

	private View drawView(Context context) {
		LinearLayout bodyLayout = new LinearLayout(context);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);

		TextView textView = new TextView(context);
		textView.setText("문의구분");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView.setTextColor(0xFF92C83E);
		textView.setTypeface(null, Typeface.BOLD); //bold
		textView.setPadding(MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context,46), 0, 0);
		bodyLayout.addView(textView);


		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		bodyLayout.addView(row);

		TextView textView1 = new TextView(context);
		textView1.setText("이용문의");
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView1.setTextColor(0xFF707070);
		textView1.setPadding(MyUtil.DPtoPX(context, 77), MyUtil.DPtoPX(context,23), MyUtil.DPtoPX(context, 32), MyUtil.DPtoPX(context,23));
		row.addView(textView1);

		// Clicking either radio button only routes through setCheckBox with its own id; the images
		// are never read back, so qna_type is the single record of the selection.
		Button chk = new Button(context);
		chk.setId(DEF_ID_RADIO_USE);
		bitmapUtil.setBackgroundImageAsset(chk, "radio_on.png");

		chk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckBox(DEF_ID_RADIO_USE);
			}
		});

		LinearLayout chkboxLayout = new LinearLayout(context); 
		chkboxLayout.setGravity(Gravity.CENTER);
		chkboxLayout.addView(chk, MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 35));
		row.addView(chkboxLayout);

		TextView textView2 = new TextView(context);
		textView2.setText("광고, 제휴문의");
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		textView2.setTextColor(0xFF707070);
		textView2.setPadding(MyUtil.DPtoPX(context, 29), MyUtil.DPtoPX(context,23), MyUtil.DPtoPX(context, 32), MyUtil.DPtoPX(context,23));
		row.addView(textView2);

		Button chk1 = new Button(context);
		chk1.setId(DEF_ID_RADIO_AD);
		bitmapUtil.setBackgroundImageAsset(chk1, "radio_off.png");

		chk1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheckBox(DEF_ID_RADIO_AD);
			}
		});

		LinearLayout chkboxLayout1 = new LinearLayout(context); 
		chkboxLayout1.setGravity(Gravity.CENTER); 
		chkboxLayout1.addView(chk1, MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 35)); 
		row.addView(chkboxLayout1);


		TextView textView3 = new TextView(context);
		textView3.setText("문의내용");
		textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView3.setTextColor(0xFF92C83E);
		textView3.setTypeface(null, Typeface.BOLD); //bold
		textView3.setPadding(MyUtil.DPtoPX(context, 45), MyUtil.DPtoPX(context,38), 0, 0);
		bodyLayout.addView(textView3);

		// Message field: a multi-line EditTextMultiDone fixed at four visible lines with a Done
		// IME action; checkValue requires at least one character here.
		final EditTextMultiDone editMsg = new EditTextMultiDone(context);
		editMsg.setId(DEF_ID_MSG);
		editMsg.setSingleLine(false);
		editMsg.setHorizontallyScrolling(false);
		editMsg.setLines(4);
		editMsg.setMinLines(4);
		editMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editMsg.setGravity(Gravity.LEFT | Gravity.TOP);
		editMsg.setTextColor(0xff000000);
		editMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		int editPadding = MyUtil.DPtoPX(context, 20);
		editMsg.setPadding(editPadding, editPadding, editPadding, editPadding);
		editMsg.setImeOptions(EditorInfo.IME_ACTION_DONE);

		bitmapUtil.setBackgroundNineImageAsset(editMsg, "dialog_txt.9.png");

		LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(2);
		param.setMargins(MyUtil.DPtoPX(context, 44), MyUtil.DPtoPX(context,12), MyUtil.DPtoPX(context, 44), MyUtil.DPtoPX(context,46));
		bodyLayout.addView(editMsg, param);

		TextView textView4 = new TextView(context);
		textView4.setText("답변 받을 이메일 주소");
		textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textView4.setTextColor(0xFF92C83E);
		textView4.setTypeface(null, Typeface.BOLD); //bold
		textView4.setPadding(MyUtil.DPtoPX(context, 45), 0, 0, 0);
		bodyLayout.addView(textView4);

		// Single-line email field; checkValue rejects it when it is empty or when
		// MyUtil.isValidEmail returns false.
		final EditText editEmail = new EditText(context);
		editEmail.setId(DEF_ID_EMAIL);
		editEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		editEmail.setSingleLine(true);
		editEmail.setTextColor(0xff000000);
		editEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
		bitmapUtil.setBackgroundNineImageAsset(editEmail, "dialog_txt.9.png");

		int emailPadding = MyUtil.DPtoPX(context, 20);
		editEmail.setPadding(emailPadding, emailPadding, emailPadding, emailPadding);

		LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(2);
		param1.setMargins(MyUtil.DPtoPX(context, 44), MyUtil.DPtoPX(context,12), MyUtil.DPtoPX(context, 44), MyUtil.DPtoPX(context,76));

		bodyLayout.addView(editEmail, param1);

		return bodyLayout;
	}

	/**
	 * Stores the chosen type and redraws both buttons so that exactly one shows radio_on. Only a
	 * type equal to DEF_ID_RADIO_USE takes the first branch; for example, setCheckBox(2) turns the
	 * first button off and the second on.
	 */
	private void setCheckBox(int type) {
		qna_type = type;

		if(qna_type == DEF_ID_RADIO_USE) {
			bitmapUtil.setBackgroundImageAsset(findViewById(DEF_ID_RADIO_USE), "radio_on.png");
			bitmapUtil.setBackgroundImageAsset(findViewById(DEF_ID_RADIO_AD), "radio_off.png");
		} else {
			bitmapUtil.setBackgroundImageAsset(findViewById(DEF_ID_RADIO_USE), "radio_off.png");
			bitmapUtil.setBackgroundImageAsset(findViewById(DEF_ID_RADIO_AD), "radio_on.png");
		}
	}

	/**
	 * Validates, then submits, returning true only when the request returns a non-null string. The
	 * checks run in order and stop at the first failure. An empty message toasts and returns false
	 * before the email is looked at. An empty or invalid email returns false before any request is
	 * made. For example, message "hi" with a valid email and qna_type 1 sends InquireType "S",
	 * while qna_type 2 sends "A".
	 */
	private boolean checkValue(Context context) {
		boolean ret = false;

		String msg	= ((EditText)findViewById(DEF_ID_MSG)).getText().toString();
		String email	= ((EditText)findViewById(DEF_ID_EMAIL)).getText().toString();

		if(msg.length() < 1) {
			Toast.makeText(context, "메세지 내용을 입력해 주세요", Toast.LENGTH_SHORT).show();
			return ret;
		}

		if(email.length() < 1 || !MyUtil.isValidEmail(email)) {
			Toast.makeText(context, "E-mail을 확인해 주세요", Toast.LENGTH_SHORT).show();
			return ret;
		}

		// Any exception from building the header or making the request is caught below, shown as a
		// network toast and logged, and ret stays false.
		try {
			String retStr  =  HttpRequestUtils.request("http://api.example/xml/sdk/SetClientInquireInfo.php",
					MyUtil.getHeader(context, 
					"InquireType", qna_type == DEF_ID_RADIO_USE ? "S" : "A", 
							"InquireText", msg.toString(), 
							"EMail", email.toString()));

			// A null result counts as a failed send and keeps the activity open, so the user can
			// press send again.
			if(retStr != null) {
				ret = true;
				Toast.makeText(context, "문의 내용이 전달되었습니다.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "문의 내용 전송이 실패했습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context, "네트워크 연결 상태를 확인하세요.", Toast.LENGTH_SHORT).show();
			MyUtil.printStackTrace(e);
		}

		return ret;
	}
}
