/*
 * Builds, entirely in code, an introduction screen: a panel set 96 dp below the top, with a back
 * icon, a logo, a scrolling description and three rows, each with a button that opens the full
 * text of one agreement. The main column (id 114) and three hidden detail panels (ids 111 to 113)
 * all sit in one FrameLayout. Pressing a row's button hides the main column and shows the matching
 * panel, and each panel's close icon reverses that. The handlers find these views through
 * frameLayout.findViewById, so the ids must stay distinct inside it.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

public class MenuEvvizaView extends LinearLayout{
	/**
	 * View ids used only for lookups inside this layout; the SHOW ids are what the touch handler
	 * compares to pick a panel, and the back icon takes DEF_ID_BTNCHK1-1, which is 99, so it
	 * matches none of them.
	 */
	private final int DEF_ID_BTNCHK1=100;
	private final int DEF_ID_BTNSHOW1=101;
	private final int DEF_ID_BTNCHK2=102;
	private final int DEF_ID_BTNSHOW2=103;
	private final int DEF_ID_BTNCHK3=104;
	private final int DEF_ID_BTNSHOW3=105;
	
	/**
	 * Each value is both the view id of a detail panel and the type that setAgreementDesc and
	 * getString branch on.
	 */
	private final int DEF_ID_PERSONAL_INFO=111;
	private final int DEF_ID_SERVICE_INFO=112;
	private final int DEF_ID_LOCATION_INFO=113;
	
	/**
	 * Id of the main column, which the button and close handlers toggle against the three panels.
	 */
	private final int DEF_ID_BASE_LAYOUT=114;
	/**
	 * Shared container for the main column and all three panels; every listener looks views up
	 * through it, and the constructor assigns it before any listener exists.
	 */
	FrameLayout frameLayout;
	private MyBitmap bitmapUtil;
	
	public MenuEvvizaView(final Activity activity, MyBitmap bitmapUtil){
		// All views are built on the application context; the Activity itself is kept only so the
		// back icon can set a result and finish it.
		super(activity.getApplicationContext());
		Context context=activity.getApplicationContext();
		this.bitmapUtil=bitmapUtil;
		
		final LinearLayout rootLayout=new LinearLayout(context);
		rootLayout.setOrientation(VERTICAL);
		
		this.bitmapUtil.setBackgroundNineImageAsset(rootLayout, "bg_setting.9.png");
		
		LayoutParams param=MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL);
		param.topMargin=MyUtil.DPtoPX(context, 96);
		
		this.addView(rootLayout, param);
		
		frameLayout=new FrameLayout(context);
		
		rootLayout.addView(frameLayout);
		
		//메뉴설명
		
		LinearLayout baseLayout=new LinearLayout(context);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		// The touch and close handlers find this column by this id to hide or show it.
		baseLayout.setId(DEF_ID_BASE_LAYOUT);
		//로우1(텍스트)
		baseLayout.addView(getTitleRow(activity));
		//로우2(회색)
		ImageView imgBar=new ImageView(context);

		// A full-width strip, 4 dp high, drawn from a nine-patch, divides the title row from the
		// content.
		this.bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
		baseLayout.addView(imgBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  MyUtil.DPtoPX(context, 4)));
		
		addLogo(context, baseLayout);
		addDesc(context,baseLayout);
		// Row order sets on-screen order: service terms, privacy policy, location terms; each
		// row's SHOW id decides which panel its button opens.
		baseLayout.addView(addCheckRow(context, "서비스 이용약관",DEF_ID_BTNCHK1,DEF_ID_BTNSHOW1));
		baseLayout.addView(addCheckRow(context, "개인정보 보호정책",DEF_ID_BTNCHK2,DEF_ID_BTNSHOW2));
		baseLayout.addView(addCheckRow(context, "위치정보 이용약관",DEF_ID_BTNCHK3,DEF_ID_BTNSHOW3));
		
		frameLayout.addView(baseLayout);
		
		// The panels are added after the main column, so they stack above it in the FrameLayout;
		// they start GONE, which leaves the main column showing first.
		setAgreementDesc(context, DEF_ID_SERVICE_INFO);
		setAgreementDesc(context, DEF_ID_PERSONAL_INFO);
		setAgreementDesc(context, DEF_ID_LOCATION_INFO);
	}
		
	private View getTitleRow(final Activity activity){
		Context context=activity.getApplicationContext(); 
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(HORIZONTAL);
		
		int iconSize=MyUtil.DPtoPX(context, 60);
		ImageView btnBack=new ImageView(context);	
		bitmapUtil.setImageAsset(btnBack, "ic_menu_back_normal.png",iconSize,iconSize);
		btnBack.setId(DEF_ID_BTNCHK1-1);
		LinearLayout.LayoutParams param=MyUtil.getLinearLayoutParam(LayoutParams.MATCH_PARENT);
		param.setMargins(MyUtil.DPtoPX(context, 25), MyUtil.DPtoPX(context, 28), MyUtil.DPtoPX(context, 35), MyUtil.DPtoPX(context, 25));
				
		layout.addView(btnBack, param);
		
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller's onActivityResult receives RESULT_FIRST_USER, value 1, when the user
				// leaves through this icon.
				activity.setResult(Activity.RESULT_FIRST_USER);
				activity.finish();		
			}
		});
		TextView textView=new TextView(context);
		textView.setText("윙클탑 소개");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		textView.setTextColor(0xFF626262);
		textView.setTypeface(null,Typeface.BOLD);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, MyUtil.getLinearLayoutParam(1));
		
		return layout;		
		
	}
	private void addLogo(Context context, LinearLayout parent){
		ImageView logo=new ImageView(context);	
		bitmapUtil.setImageAsset(logo, "img_info_logo.png", MyUtil.DPtoPX(context, 459),
				MyUtil.DPtoPX(context,98) );

		LinearLayout.LayoutParams param=MyUtil.getLinearLayoutParam(2);
		param.gravity=Gravity.CENTER;
		param.setMargins(MyUtil.DPtoPX(context, 85), MyUtil.DPtoPX(context, 37), MyUtil.DPtoPX(context, 85), MyUtil.DPtoPX(context, 16));
		parent.addView(logo, param);
	}
	private void addDesc(Context context, LinearLayout parent){
		String strMsg=
			"생활에 필요한 유용한 정보를 그때 그때 누가 대신 알려 줄수 없나?\n\n" + 
			"항상 좋은 소식만 알려주는 고마운 친구처럼\n소소한 일상의 재미를 주는 친구처럼\n" + 
			"마음이 잘 통하고 편안한 친구처럼\n\n" + "윙클탑이 여러분의 친구가 되어 드리겠습니다.\n\n" +
			"윙클탑 서비스는 스마트폰 사용자의 관심사에 맞춰 다양한 어플리케이션 정보를 적절한 상황과 시간에 스마트폰 알림으로 전달해드리는 서비스입니다.\n\n" +
			"사용자가 원하는 관심분야만 설정해두면 필요한 소식들만 알아서 척척 알려줍니다.\n\n윙클탑이 여러분께 항상 좋은 정보만 알리겠습니다";
			
		TextView textView=new TextView(context);
		textView.setText(strMsg);
		// A movement method lets a plain TextView scroll its own text, which the long description
		// needs inside a box fixed at 252 dp tall.
		textView.setMovementMethod(new ScrollingMovementMethod());
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setTextColor(0xFF777777);
		
		this.bitmapUtil.setBackgroundNineImageAsset(textView, "dialog_txt.9.png");
		int padding=MyUtil.DPtoPX(context, 20);
		textView.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams param=MyUtil.getLinearLayoutParam(2);
		param.setMargins(MyUtil.DPtoPX(context, 44),0, MyUtil.DPtoPX(context, 44), MyUtil.DPtoPX(context, 49));
		param.height=MyUtil.DPtoPX(context, 252);

		parent.addView(textView, param);
		
	}
	
	/**
	 * Builds one row of a label and a 136 by 39 dp button that carries btnId, which the touch
	 * handler reads back from the view to decide which panel to open.
	 */
	private LinearLayout addCheckRow(final Context context, String strMsg, final int chkId, final int btnId) {
		TextView txtDesc=new TextView(context);
		txtDesc.setText(strMsg);
		txtDesc.setGravity(Gravity.CENTER_VERTICAL);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		txtDesc.setTextColor(0xff000000);
		
		TextView btnShow=new TextView(context);
		btnShow.setId(btnId);
		btnShow.setText("전문보기");
		btnShow.setTextColor(0xff000000);

		btnShow.setGravity(Gravity.CENTER);
		btnShow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		this.bitmapUtil.setBackgroundNineImageAsset(btnShow,"btn2_normal.9.png");
		// A touch listener instead of a click listener, so the button can switch between its
		// normal and pressed nine-patches by hand.
		btnShow.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, final MotionEvent event) {
						// Returning true for every action, ACTION_DOWN included, keeps the gesture
						// coming to this listener so ACTION_UP arrives; ACTION_CANCEL only
						// restores the normal image and opens nothing.
						switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							bitmapUtil.setBackgroundNineImageAsset(v, "btn2_pressed.9.png");
							break;
						case MotionEvent.ACTION_UP:
							bitmapUtil.setBackgroundNineImageAsset(v, "btn2_normal.9.png");
							// The main column is hidden before a panel is shown, so only one of
							// them is visible in the FrameLayout at a time.
							frameLayout.findViewById(DEF_ID_BASE_LAYOUT).setVisibility(View.GONE);
							// Any id other than the first two SHOW ids falls to the location
							// panel, so the third row needs no branch of its own.
							if(v.getId()==DEF_ID_BTNSHOW1){
								frameLayout.findViewById(DEF_ID_SERVICE_INFO).setVisibility(View.VISIBLE);
							}
							else if(v.getId()==DEF_ID_BTNSHOW2){
								frameLayout.findViewById(DEF_ID_PERSONAL_INFO).setVisibility(View.VISIBLE);
							}
							else
								frameLayout.findViewById(DEF_ID_LOCATION_INFO).setVisibility(View.VISIBLE);
							break;
						case MotionEvent.ACTION_CANCEL:
							bitmapUtil.setBackgroundNineImageAsset(v, "btn2_normal.9.png");
							break;
						}
						return true;
					}
		});
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(HORIZONTAL); 
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(MyUtil.DPtoPX(context, 106), 0, MyUtil.DPtoPX(context, 114), MyUtil.DPtoPX(context, 19));
		layout.addView(txtDesc, MyUtil.getLinearLayoutParam(1,1));

		layout.addView(btnShow, new LinearLayout.LayoutParams(MyUtil.DPtoPX(context, 136), MyUtil.DPtoPX(context, 39)));
		return layout;
	}
	
	/**
	 * Builds one hidden panel whose view id is type: a 112 dp header with a centred title and a
	 * close icon, a 6 dp divider, then the asset text in a scrolling box, and adds it to
	 * frameLayout.
	 */
	private void setAgreementDesc(Context context, int type){
		//매개변수에 따라 content 변경(type)
		LinearLayout detailLayout=new LinearLayout(context);
		detailLayout.setId(type);
		detailLayout.setVisibility(View.GONE);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout topLayout=new RelativeLayout(context);
		
		TextView txtTitle=new TextView(context);		
		// Any type other than the privacy and service ids gets the location title, matching the
		// else branch in getString.
		if(type==DEF_ID_PERSONAL_INFO)
			txtTitle.setText("개인정보 보호정책");
		else if(type==DEF_ID_SERVICE_INFO)
			txtTitle.setText("서비스 이용약관");
		else
			txtTitle.setText("위치정보 이용약관");
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		txtTitle.setTypeface(null, Typeface.BOLD);
		txtTitle.setTextColor(0xFF777777);
		
		RelativeLayout.LayoutParams titleParams=MyUtil.getRelativeLayoutParam(LayoutParams.MATCH_PARENT); 
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(txtTitle, titleParams);
		
		ImageView btnClose=new ImageView(context);
		bitmapUtil.setImageAsset(btnClose, "btn_close_popup_normal.png", MyUtil.DPtoPX(context, 60), MyUtil.DPtoPX(context, 60));
		RelativeLayout.LayoutParams closeParams=MyUtil.getRelativeLayoutParam(LayoutParams.MATCH_PARENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.rightMargin=MyUtil.DPtoPX(context, 28);
		closeParams.topMargin=MyUtil.DPtoPX(context, 27);
		topLayout.addView(btnClose, closeParams);
		
		btnClose.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Closing shows the main column and hides all three panels, not just this one, so
				// the same handler works from any panel.
				frameLayout.findViewById(DEF_ID_BASE_LAYOUT).setVisibility(View.VISIBLE);
				frameLayout.findViewById(DEF_ID_PERSONAL_INFO).setVisibility(View.GONE);
				frameLayout.findViewById(DEF_ID_SERVICE_INFO).setVisibility(View.GONE);
				frameLayout.findViewById(DEF_ID_LOCATION_INFO).setVisibility(View.GONE);
			}
		});
		
		LinearLayout.LayoutParams detailParams=MyUtil.getLinearLayoutParam(2);
		detailParams.height=MyUtil.DPtoPX(context, 112);
		detailLayout.addView(topLayout,detailParams);
		
		LinearLayout layout=new LinearLayout(context);
		bitmapUtil.setBackgroundNineImageAsset(layout,"divider_horizontal1.9.png");
		detailLayout.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 6)));
		
		TextView textMsg=new TextView(context);
		// The body text is read from an asset file picked by type.
		textMsg.setText(getString(context,type));
		textMsg.setMovementMethod(new ScrollingMovementMethod());
		textMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textMsg.setTextColor(0xFF707070);

		int padding=MyUtil.DPtoPX(context, 28);
		int padding2=MyUtil.DPtoPX(context, 38);
		textMsg.setPadding(padding, padding2, padding, padding2);
		
		bitmapUtil.setBackgroundNineImageAsset(textMsg, "dialog_txt.9.png");
		
		
		LinearLayout.LayoutParams msgParams=MyUtil.getLinearLayoutParam(LinearLayout.VERTICAL,1);
		padding=MyUtil.DPtoPX(context, 26);
		msgParams.setMargins(padding, MyUtil.DPtoPX(context, 36), padding, MyUtil.DPtoPX(context, 40));

		detailLayout.addView(textMsg, msgParams);
		bitmapUtil.setBackgroundNineImageAsset(detailLayout, "bg_setting.9.png");
		frameLayout.addView(detailLayout);
	}
	
	/**
	 * Maps a panel type to its asset file: privacy to person.txt, service to service.txt, and any
	 * other value, location included, to location.txt.
	 */
	private String getString(Context context,int type){
		if(type==DEF_ID_PERSONAL_INFO)
			return MyUtil.getAssetTextFile(context, "person.txt");
		else if(type==DEF_ID_SERVICE_INFO)
			return MyUtil.getAssetTextFile(context, "service.txt");
		else
			return MyUtil.getAssetTextFile(context, "location.txt");
	}
	
}
