/*
 * Shows a floating overlay window, added straight through WindowManager, with a rounded image and
 * frame on the left, a title panel that slides out beside an arrow tab, and a bouncing "Touch!!"
 * arrow below. showOverlayView stores the push payload, builds the views through drawLayout and
 * its helpers, adds the window, arms a minute-based timeout and plays a sound or vibration. The
 * timeout, the close area and taps on the content all end in setAlertClick, which removes the
 * window through hideOverlayView and writes the outcome to the database. Dragging the image moves
 * the window by changing the shared params, and a tap without movement is passed on to the title
 * panel's click.
 */
package com.evviza.sdk.extui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evviza.sdk.PushActivity;
import com.evviza.sdk.utils.AsyncRoundImageLoad;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 팝업 오버레이 화면
 */
public class IntroPage {
	/**
	 * The application context is kept, so every view here is built from it and the content intent
	 * needs FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	/**
	 * Set true when the overlay is shown, and false again if building fails or the overlay is
	 * hidden.
	 */
	public  boolean isShowing = false;

	public  MyBitmap bitmapUtil;
    private WindowManager windowManager;
    private LinearLayout overlayLayout;
    private WindowManager.LayoutParams params;

	// UI용
	private int DEF_ID_TEXT_L = 101;
	private int DEF_ID_TEXT_R = 102;
	private int DEF_ID_BTN_CLOSE = 103;
	/**
	 * Push payload of the current overlay. It must be set before drawLayout runs, because the
	 * builders read ContentsTitle and ImageURL from it and the click handlers read ContentsID,
	 * SubCategoryID, AppPkgName and ADID.
	 */
	private HashMap<String, String> pushData;
	/**
	 * True while the title panel is slid out; the arrow tab's click flips it.
	 */
	private boolean isOpen = false;
	/**
	 * Never changed in this class, so the arrow panel is always drawn and animAdArrow is set.
	 */
	private boolean isShowClickIcon = true;
	
	/**
	 * The display metrics measured here size the asset bitmaps, and the same WindowManager later
	 * adds, moves and removes the overlay.
	 */
	public IntroPage(Context context, WindowManager win) {
		// Get device dpi
		DisplayMetrics display = new DisplayMetrics();
        mContext = context.getApplicationContext();
		win.getDefaultDisplay().getMetrics(display);
		bitmapUtil = new MyBitmap(mContext, display);
		windowManager = win;
	}
	
	/**
	 * 화면 표시
	 *
	 * @param isFadeOut - true면 알림음/진동 생략
	 */
	public void showOverlayView(HashMap<String, String> param, HashMap<String, String> pushData, boolean isFadeOut) {
		// Stored first because the layout helpers called from drawLayout read it.
		this.pushData = pushData;
		isShowing = true;
		isOpen = true;
		// Reset so that the delayed first click on the arrow tab is not ignored as a running
		// animation.
		isAniEnd = true;
		
		overlayLayout = new LinearLayout(mContext);
		overlayLayout.setOrientation(LinearLayout.VERTICAL);
		overlayLayout.setGravity(Gravity.CENTER);
		overlayLayout.setTag("overlayLayout");
		
		try {
			drawLayout(mContext, overlayLayout);
		}
		catch (Exception e) {
			// If the layout cannot be built, nothing is added to the window and no timer or sound
			// starts, and the overlay counts as not shown.
			MyUtil.printStackTrace(e);
			isShowing = false;
			isOpen = false;
			return;
		}

        // A TYPE_PHONE window floats above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // the app beneath; WRAP_CONTENT sizes the window to the built layout.
        params = new WindowManager.LayoutParams(
    		WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        // With top-left gravity, params.x and params.y are offsets from the screen's top-left
        // corner, and touchListener adds drag deltas to them.
        params.gravity = Gravity.TOP | Gravity.LEFT; // Gravity.TOP | Gravity.LEFT 해야 특정 위치

        params.windowAnimations = android.R.style.Animation_Translucent;
        windowManager.addView(overlayLayout, params);
        
        // 타이머
        int timeoutSec = Integer.parseInt(MyUtil.getMapZero(param, "timeoutSec"));
        MyUtil.myLog("timeoutSec:" + timeoutSec);
    	// The value is in minutes: 2 gives 1000*60*2 = 120000 ms before the 't' close, and 0 arms
    	// no timer.
    	if (timeoutSec != 0) timeoutHandler.sendEmptyMessageDelayed(0, 1000 * 60 * timeoutSec);

        // 플레이 알림 - FOR APP
        if (!isFadeOut) playEffect(param);
	}
	
	/**
	 * A Handler created without a Looper argument binds to the thread that builds this object.
	 * hideOverlayView clears its pending message, so a manual close cancels the timeout.
	 */
	private Handler timeoutHandler = new Handler(){
		public void handleMessage(Message msg){
			setAlertClick('t');
		}
	};
	
	// 확장용 - 볼륨 조절 (볼륨조정 끝나고 다시 원상복귀)
    private Handler mTimer = new Handler(){
    	public void handleMessage(Message msg){
			AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_RING, msg.what, AudioManager.FLAG_PLAY_SOUND);
    	}
    };

    /**
     * "A" plays a sound and vibrates, "S" only plays a sound, "V" only vibrates, and any other
     * value does nothing. The sound is the default notification tone, or the default ringtone if
     * no notification tone is set; if neither is set, nothing plays. Vibration lasts 1000 ms.
     */
    private void playEffect(HashMap<String, String> param) {
    	Context context = mContext;
    	String alarmEffect = MyUtil.getMapBlank(param, "alarmEffect");
    	
    	if(alarmEffect.equals("A") || alarmEffect.equals("S")) { // (A)ll sound (S) sound only
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);	
			if (uri == null) uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
	
	        if (uri != null) {
	            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		        ringtone.play();
	        }
    	}
    	
    	if(alarmEffect.equals("A") || alarmEffect.equals("V")) { // (A)ll sound (V) vibrate only
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
    	}
    }

	/**
	 * Each step has its own try, so a failed step (for instance removing a view that was never
	 * added) does not stop the later ones. Calling this twice only leaves the same flags behind.
	 */
	public void hideOverlayView() {
        try { animAdArrow.cancel(); } catch(Exception e) { }
        try { windowManager.removeView(overlayLayout); } catch(Exception e) { }
        try { timeoutHandler.removeCallbacksAndMessages(null); } catch(Exception e) { }
        MyUtil.myLog(">> hideOverlayView ");
        isShowing = false;
        isOpen = false;
        isAniEnd = true;
    }

	/**
	 * The vertical root gets a horizontal row first, with the 158x190 dp image panel and then the
	 * title panel, and the arrow panel beneath it.
	 */
	private void drawLayout(Context context, LinearLayout overLayLayout)	throws JSONException {
		
		/*
		 * 0. Layout Draw Sequences
				0-1. Main Panel - Vertical
					1. Top Panel  - Horizontal 
						1-1. L Panel 
							- Image
						1-2. R Panel
							- Title
					2. Arrow Panel
		 */
		
		/*
		 *  1. Main Panel
		 */
		LinearLayout topLayout = new LinearLayout(mContext);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		overLayLayout.addView(topLayout);
		
		/*
		 *  1-1. L Panel - Image
		 */
		LinearLayout leftLayout = new LinearLayout(mContext);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The 158x190 dp size matches the RelativeLayout and the frame image that showLeftLayout
		// places inside it.
		topLayout.addView(leftLayout
				, MyUtil.DPtoPX(mContext, 158), MyUtil.DPtoPX(mContext, 190));

		showLeftLayout(context, leftLayout);

		/*
		 *  1-2. R Panel - TITLE
		 */
		LinearLayout middleTopLayout = new LinearLayout(mContext);
		middleTopLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.addView(middleTopLayout, MyUtil.getLinearLayoutParam(1, 1));

		showMiddleLayout(context, middleTopLayout);
		
		/*
		 *  2. Bottom Panel - Arrow
		 */
		
		if(isShowClickIcon) showArrowLayout(overLayLayout);
		
	}
	/**
	 * False while a slide animation runs, so taps on the arrow tab are ignored until
	 * onAnimationEnd sets it back.
	 */
	private boolean isAniEnd = true;
	/**
	 * Kept as a field so hideOverlayView can cancel the endlessly repeating bounce.
	 */
	TranslateAnimation animAdArrow;
	
	/**
	 * txtPLayout holds the title panel and then the arrow tab. Sliding moves all of txtPLayout by
	 * the title panel's width, so the tab travels with the title.
	 */
	private void showMiddleLayout(Context context, LinearLayout middleTopLayout) {

		// Parent Panel (Horizontal)
		final LinearLayout txtPLayout = new LinearLayout(context);
		txtPLayout.setGravity(Gravity.CENTER);
		middleTopLayout.addView(txtPLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MyUtil.DPtoPX(mContext, 190)));
		
		// PanelL
		final LinearLayout txtLayout = new LinearLayout(context);
		txtLayout.setId(DEF_ID_TEXT_L);
		txtLayout.setGravity(Gravity.CENTER);
		txtLayout.setOnClickListener(btnClickListener);
		// On API 11 and later, the title panel hides itself after its first layout, once its width
		// is known. The listener then removes itself, so later layouts do not hide it again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)		// 오른쪽으로 옮기기위해 Size 0 시킴
		txtLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
		    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		    	v.setVisibility(View.GONE);
		        v.removeOnLayoutChangeListener(this);
		    }
		});
		bitmapUtil.setBackgroundImageAsset(txtLayout, "bg_iconborder_02.png");
		txtPLayout.addView(txtLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MyUtil.DPtoPX(mContext, 190), 1));
		{
			// Title
			TextView textView = new TextView(context);
			textView.setSingleLine(true);
			textView.setText(MyUtil.getMapBlank(pushData, "ContentsTitle"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			txtLayout.addView(textView);
		}
		
		// PanelR
		final LinearLayout rightLayout = new LinearLayout(mContext);
		rightLayout.setId(DEF_ID_TEXT_R);
		rightLayout.setOrientation(LinearLayout.HORIZONTAL);
		rightLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(MyUtil.DPtoPX(mContext, 10), 0, 0, 0);
        bitmapUtil.setBackgroundImageAsset(rightLayout, "bg_iconborder_03.png");
        txtPLayout.addView(rightLayout, new LinearLayout.LayoutParams(MyUtil.DPtoPX(mContext, 82),  MyUtil.DPtoPX(mContext, 190)));
        {
        		final Button btnOpen = new Button(mContext);
			btnOpen.setId(DEF_ID_BTN_CLOSE);
			bitmapUtil.setBackgroundImageAsset(btnOpen, "btn_arrow.png");
			rightLayout.addView(btnOpen, new LinearLayout.LayoutParams(MyUtil.DPtoPX(mContext, 22), MyUtil.DPtoPX(mContext, 30)));

	        rightLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening slides from -width to 0 and closing from 0 to -width over 500 ms;
					// with a 200 px title, closing moves the row 200 px left. The title is made
					// visible first, so it is drawn while it slides. At the end, a closed panel is
					// set to GONE and the tab shows btn_arrow, while an open panel shows
					// btn_arrow2.
					if(isAniEnd == false) return;
					isAniEnd = false;
					isOpen = !isOpen;

					txtLayout.setVisibility(LinearLayout.VISIBLE);
					TranslateAnimation animate;
					if(isOpen) {
				        animate = new TranslateAnimation( -txtLayout.getWidth(), 0,  0, 0);
				    } else {
				        animate = new TranslateAnimation( 0,  -txtLayout.getWidth(),  0, 0);
				    }

			        animate.setDuration(500);

			        txtPLayout.startAnimation(animate);
			        animate.setAnimationListener(new Animation.AnimationListener() {
						@Override public void onAnimationStart(Animation animation) { }
						@Override public void onAnimationRepeat(Animation animation) { }
						@Override public void onAnimationEnd(Animation animation) {
							if(isOpen == false) { 
								txtLayout.setVisibility(LinearLayout.GONE); 
								bitmapUtil.setBackgroundImageAsset(btnOpen, "btn_arrow.png");
							} else {
								bitmapUtil.setBackgroundImageAsset(btnOpen, "btn_arrow2.png");
							}
							isAniEnd = true;
						}
			        });
				}
			});
	        
	        // 최초진입시 닫힌상태로 진입되도록 처리
	        new Handler().postDelayed(new Runnable() {
	        	// isOpen is forced to false so that the click flips it to true: the title becomes
	        	// visible and slides in from -width to 0, ending with btn_arrow2.
	        	@Override public void run() {
	        		isOpen = false;
	        		rightLayout.performClick();
	        	}
	        }, 1000);
	        
        }
	}

	/**
	 * Children stack in the order they are added: the 140 dp image, the 158x190 dp frame over it,
	 * an empty 60x130 dp spacer and then the close area. The frame has no listeners, so taps on it
	 * reach the image beneath.
	 */
	private void showLeftLayout(Context context, LinearLayout leftLayout) {
		RelativeLayout.LayoutParams param;
		RelativeLayout.LayoutParams param2;

		param = new RelativeLayout.LayoutParams(MyUtil.DPtoPX(mContext, 158), MyUtil.DPtoPX(mContext, 190));
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout layout = new RelativeLayout(context);
		leftLayout.addView(layout, param);

		ImageView imageView = new ImageView(context);
		imageView.setOnClickListener(btnClickListener);
		imageView.setOnTouchListener(touchListener);

        try {
    			// A missing payload throws here and is only logged, so the overlay still shows,
    			// with an empty image.
    			String imagePath = pushData.get("ImageURL");
			new AsyncRoundImageLoad(imageView, MyUtil.DPtoPX(mContext, 150))
				.execute(imagePath);
        }
        catch (Exception e) {
        		MyUtil.printStackTrace(e);
        }
        
		param2 = new RelativeLayout.LayoutParams(MyUtil.DPtoPX(mContext, 140), MyUtil.DPtoPX(mContext, 140));
		param2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param2.addRule(RelativeLayout.CENTER_VERTICAL);
		layout.addView(imageView, param2);

		ImageView imgViewFilter = new ImageView(context);
		bitmapUtil.setBackgroundImageAsset(imgViewFilter, "bg_iconborder_01.png");
		layout.addView(imgViewFilter, new RelativeLayout.LayoutParams(MyUtil.DPtoPX(mContext, 158), MyUtil.DPtoPX(mContext, 190)));
	
		// Spacer + close touch area below it
		RelativeLayout ltLayout = new RelativeLayout(context); ltLayout.setId(1);
		// The id 1 lets the close area below use a BELOW rule against this spacer.
		layout.addView(ltLayout, new RelativeLayout.LayoutParams(MyUtil.DPtoPX(mContext, 60), MyUtil.DPtoPX(mContext, 130)));
		
		param2 = new RelativeLayout.LayoutParams(MyUtil.DPtoPX(mContext, 60), MyUtil.DPtoPX(mContext, 60));
		// Placed under the 130 dp spacer, the 60x60 dp close area covers 130 to 190 dp in the left
		// 60 dp column, the bottom-left corner of the frame.
		param2.addRule(RelativeLayout.BELOW, 1);
		RelativeLayout tagLayout = new RelativeLayout(context);
		layout.addView(tagLayout, param2);
		
		tagLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAlertClick('x');
			}
		});
	}

	/**
	 * The arrow is inset 132 dp and the text padded 116 dp from the left. The whole panel moves
	 * from 40 dp up down to its place in 400 ms, reverses and repeats without end, starting when
	 * it is first drawn.
	 */
	private void showArrowLayout(LinearLayout parent) {
		{
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.TOP);
			parent.addView(layout);
			
			ImageView imageView = new ImageView(mContext);
			bitmapUtil.setBackgroundImageAsset(imageView, "arrow_down.png");
			layout.addView(imageView, MyUtil.DPtoPX(mContext, 54), MyUtil.DPtoPX(mContext, 50));
			MyUtil.setMargin(imageView, MyUtil.DPtoPX(mContext, 132), 0, 0, 0);
			
			TextView tv = new TextView(mContext);
			tv.setText("Touch!!");
			tv.setTextColor(0xffa2cd3a);
			tv.setTypeface(null, Typeface.BOLD_ITALIC);
			tv.setPadding(MyUtil.DPtoPX(mContext, 116), 0, 0, 0);
			layout.addView(tv);
			
		    animAdArrow = new TranslateAnimation(0, 0, -1 * MyUtil.DPtoPX(mContext, 40), 0);
		    animAdArrow.setDuration(400);
		    animAdArrow.setRepeatCount(Animation.INFINITE);
		    animAdArrow.setRepeatMode(Animation.REVERSE);
		    layout.setAnimation(animAdArrow);
		}
	}

	// 클릭 처리 : 콘텐츠 화면으로 이동
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		// The image and the title panel share this listener. The overlay is closed and recorded as
		// 'v' first; then PushActivity opens with ContentsID and SubCategoryID, but only if
		// ContentsID exists.
		@Override
		public void onClick(View view) {
			setAlertClick('v');

			// 화면 이동
			String contentsID = pushData.get("ContentsID");
			if (contentsID != null) {
				Intent i = new Intent(mContext, PushActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("PUSH", "TRUE");
				i.putExtra("ContentsID", contentsID);
				i.putExtra("SubCategoryID", pushData.get("SubCategoryID"));
				mContext.startActivity(i);
			}
		}
	};
	
	/**
	 * Hides first and then records. Codes used in this class are 't' for the timeout, 'x' for the
	 * close area and 'v' for a content tap. Only 'c' skips updatePushData, and every code writes a
	 * stat row of kind 'p'.
	 */
	public void setAlertClick(char cType)	{
		hideOverlayView();
		
		DBOpenHelper db = new DBOpenHelper(mContext);
		if (cType != 'c') db.updatePushData(pushData.get("ContentsID"), false);
		db.insertStatShow(pushData.get("ContentsID"), pushData.get("AppPkgName"), 'p', cType + "", pushData.get("ADID"));
		db.close();
	}
	
	// 터치 이벤트 정책상 Move 이벤트는 Update Layout 때문에 commit될떄 까지 기다리지 않음. 즉 먹고 리사이클 함.
	boolean touchConsumedByMove = false;
    int recButtonLastX, recButtonLastY;
    int recButtonFirstX, recButtonFirstY;
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// These totals use the last position from before this event, so on UP they span the
			// whole gesture. For example, after DOWN at (100,200), a MOVE to (102,201) sees a
			// total of (0,0), and a MOVE to (110,205) sees (2,1); neither moves the window. The
			// next MOVE to (112,206) sees (10,5) and shifts the window by only its own step of
			// (2,1).
			int totalDeltaX = recButtonLastX - recButtonFirstX;
	        int totalDeltaY = recButtonLastY - recButtonFirstY;

	        switch (event.getActionMasked()) {
	        case MotionEvent.ACTION_DOWN:
	            recButtonLastX = (int) event.getRawX();
	            recButtonLastY = (int) event.getRawY();
	            recButtonFirstX = recButtonLastX;
	            recButtonFirstY = recButtonLastY;
	            break;

	        case MotionEvent.ACTION_UP:
	            // A release within 3 px counts as a tap and is passed to the title panel (id 101),
	            // which runs btnClickListener.
	            if (Math.abs(totalDeltaX) < 3 && Math.abs(totalDeltaY) < 3) {
	            		// 3 픽셀 이상 이동 없으면 터치 
	            		overlayLayout.findViewById(DEF_ID_TEXT_L).performClick();
                    return true;
	            } 
	            break;

	        case MotionEvent.ACTION_MOVE:
	            int deltaX = (int) event.getRawX() - recButtonLastX;
	            int deltaY = (int) event.getRawY() - recButtonLastY;
	            recButtonLastX = (int) event.getRawX();
	            recButtonLastY = (int) event.getRawY();

	            
	            if (Math.abs(totalDeltaX) < 3 && Math.abs(totalDeltaY) < 3) {
	            		// 3 픽셀 이상 이동 없으면 터치 
	            		touchConsumedByMove = false;
	                break;
	                
	            } else if(event.getPointerCount() == 1) {
	            	params.x += deltaX;
	            	params.y += deltaY;
	            	touchConsumedByMove = true;
	            	windowManager.updateViewLayout(overlayLayout, params);
	            	
	            } else {
	            	touchConsumedByMove = false;
	            }
	        }

	        return touchConsumedByMove;
	    }
	};
}
