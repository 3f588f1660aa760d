/*
 * Builds and shows centered popup dialogs in code: a network-error prompt, a category picker
 * (either the first choice or a notice of added categories) and a user-info form. Each is made
 * from LinearLayouts with nine-patch asset backgrounds loaded through MyBitmap. showAlert picks a
 * builder by type, keeps the built view in the layout field and shows it in the one PopupWindow
 * made by the constructor. Callers learn the outcome through OnAlertViewClickListener.onClick
 * codes: 1 to proceed, 0 to cancel. Category buttons toggle on tap and keep the arrSubCategory id
 * set in step with their state; the completion button then checks that set and writes it through
 * DBOpenHelper before reporting.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AlertView {
	private MyBitmap bitmapUtil;
	private PopupWindow popupWindow;
	/**
	 * Type codes for showAlert. TYPE_NETWORKERROR and TYPE_USERINFO select a builder in the
	 * three-argument overload. TYPE_CATEGORYLIST_ADD switches titles, button text and save rules
	 * in the list-taking overload, and any other value there gives the first-selection variant.
	 */
	public static final int TYPE_NETWORKERROR = 1;
	public static final int TYPE_AGREEMENT = 2;
	public static final int TYPE_SERVICEINFO = 3;
	public static final int TYPE_CATEGORYLIST_ADD = 5;
	public static final int TYPE_USERINFO = 6;
	/**
	 * View id given to the quick-link checkbox in addQuickLink, so that checkQuickMenu can find it
	 * again inside the stored layout with findViewById.
	 */
	private final int DEF_ID_BTNCHKQUICK = 909;
	
	/**
	 * Creates the single PopupWindow reused by every showAlert call on this instance. It is
	 * focusable so the year EditText in the user-info form can take keyboard input, 650dp wide
	 * converted to pixels for the device density, and as tall as its content. It has no window
	 * background, so the content view's own nine-patch frame is what shows.
	 */
	public AlertView(Activity a) {
		this.bitmapUtil = new MyBitmap(a, a.getResources().getDisplayMetrics());
		
		popupWindow = new PopupWindow(a);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(MyUtil.DPtoPX(a, 650));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}

	/**
	 * Same setup as the Activity constructor, for callers holding only a Context. When the
	 * argument's static type is Activity, Java picks the more specific Activity overload instead.
	 */
	public AlertView(Context c) {
		this.bitmapUtil = new MyBitmap(c, c.getResources().getDisplayMetrics());
		
		popupWindow = new PopupWindow(c);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(MyUtil.DPtoPX(c, 650));
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
	}
	
	/**
	 * Holds the view most recently shown by showAlert. checkQuickMenu searches it later, so it
	 * must still be the category view when the completion button is released.
	 */
	private View layout = null;
	/**
	 * Builds the view for type, stores it in layout and shows it centered with no offset. Any type
	 * other than the two handled here leaves layout as it was from an earlier call.
	 */
	public void showAlert(Context c, int type, OnAlertViewClickListener listener) {
		if( type == TYPE_NETWORKERROR ) {
			layout = getNetworkView(c, listener );
		}else if( type == TYPE_USERINFO ) {
			layout = getUserInfoView(c, listener);
		}
		
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * list holds one map per category with the keys name and sub; getCategoryView turns each map
	 * into a header and a grid of toggle buttons. type chooses between the first-selection picker
	 * and the added-categories notice.
	 */
	public void showAlert(Context c, ArrayList<HashMap<String, String>> list, int type, OnAlertViewClickListener listener) {
		layout = getCategoryView(c, listener, list, type);

		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Receives outcome codes: 1 from the retry and completion buttons, 0 from the network view's
	 * cancel button. None of the handlers here dismiss the popup; that is left to the listener or
	 * a call to dismiss().
	 */
	public interface OnAlertViewClickListener {
		 void onClick(int which);
	}
	
	/**
	 * Stacks title, divider, message and two side-by-side buttons in a framed vertical layout. p
	 * is 36dp: the top padding of the title block and both vertical paddings of the message block.
	 */
	private View getNetworkView(Context c, final OnAlertViewClickListener listener ) {
		int p= MyUtil.DPtoPX(c, 36);
		
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(layout, "bg_popup.9.png");
		
		//제목
		TextView txtTitle = new TextView(c);
		txtTitle.setText("네트워크 연결");
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,21);
		txtTitle.setTextColor(0xff777777);
		
		LinearLayout titleLayout = new LinearLayout(c);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setPadding(0, p, 0, MyUtil.DPtoPX(c, 23));
		titleLayout.addView(txtTitle);
		layout.addView(titleLayout);
		
		//여백
		LinearLayout blanklayout = new LinearLayout(c);
		bitmapUtil.setBackgroundNineImageAsset(blanklayout, "divider_horizontal1.9.png");
		layout.addView(blanklayout);

		//내용
		TextView txtDesc = new TextView(c);
		txtDesc.setText("네트워크에 접속할 수 없습니다.\n네트워크 연결상태를 확인해 주세요.");
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		txtDesc.setTextColor(0xff777777);
		
		LinearLayout descLayout = new LinearLayout(c);
		descLayout.setGravity(Gravity.CENTER);
		descLayout.setPadding(0, p, 0, p);
		descLayout.addView(txtDesc);
		layout.addView(descLayout);
		
		//버튼
		Button btnOK = new Button(c);
		btnOK.setText("재접속");
		btnOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnOK.setTextColor(Color.WHITE);
		bitmapUtil.setBackgroundNineImageAsset(btnOK, "btn1_normal.9.png");
		// Retry reports 1. The listener is dereferenced on tap, so it must be non-null.
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(1);
			}
		});
		
		Button btnCancel = new Button(c);
		btnCancel.setText("취소");
		btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		btnCancel.setTextColor(Color.WHITE);
		// Cancel uses the pressed image as its fixed background, which sets it apart from the
		// retry button without any touch handling.
		bitmapUtil.setBackgroundNineImageAsset(btnCancel, "btn1_pressed.9.png");
		// Cancel reports 0.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(0);
			}
		});
		
		LinearLayout btnLayout= new LinearLayout(c);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Both buttons have weight 1.0, so they split the row's width equally after margins. Outer
		// margins of 28dp and inner margins of 14dp on each side make the gap between them 28dp as
		// well. Each button is 90dp tall with a 37dp bottom margin.
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(c, 90), 1.0f);
		param1.setMargins(MyUtil.DPtoPX(c, 28), 0, MyUtil.DPtoPX(c, 14), MyUtil.DPtoPX(c, 37));
		btnLayout.addView(btnOK, param1);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(c, 90), 1.0f);
		param2.setMargins(MyUtil.DPtoPX(c, 14), 0, MyUtil.DPtoPX(c, 28), MyUtil.DPtoPX(c, 37));
		btnLayout.addView(btnCancel, param2);
		layout.addView(btnLayout);
		
		return layout;
	}

	/**
	 * Shows the checked or unchecked image according to the Boolean in the button's tag. The tag
	 * must already be a Boolean, as addQuickLink sets it: the cast unboxes it, and a null tag
	 * would throw.
	 */
	private void setCheckBox(Button btn) {
		boolean status = (boolean) btn.getTag();
		if (status == false) {
			bitmapUtil.setBackgroundImageAsset(btn, "checkbox_normal.png");
		} else {
			bitmapUtil.setBackgroundImageAsset(btn, "checkbox_checked.png");
		}
	}

	/**
	 * Builds the category picker in this vertical order: a title whose text depends on type, a
	 * divider, a notice paragraph (only for TYPE_CATEGORYLIST_ADD), a framed ScrollView with each
	 * category's header and button grid, the completion button and the quick-link checkbox row.
	 */
	private LinearLayout getCategoryView(final Context c, final OnAlertViewClickListener listener, 
			                                                       ArrayList<HashMap<String, String>> list, final int type) {
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(layout, "bg_popup.9.png");

		// 제목
		TextView txtTitle = new TextView(c);
		if (type == TYPE_CATEGORYLIST_ADD) {
			txtTitle.setText("관심분야 추가 알림");
		} else {
			txtTitle.setText("관심분야를선택하세요(최소3개)");
		}
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txtTitle.setTypeface(null, Typeface.BOLD);
		txtTitle.setTextColor(0xff777777);
		txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		txtTitle.setPadding(0, MyUtil.DPtoPX(c, 43), 0, MyUtil.DPtoPX(c, 21));
		LinearLayout.LayoutParams p = MyUtil.getLinearLayoutParam(2);
		p.height = MyUtil.DPtoPX(c, 112);
		layout.addView(txtTitle, p);

		// blank
		LinearLayout blanklayout = new LinearLayout(c);
		bitmapUtil.setBackgroundNineImageAsset(blanklayout, "divider_horizontal1.9.png");
		// The divider is a full-width strip 6dp tall, drawn only by its nine-patch background.
		layout.addView(blanklayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(c, 6)));
		

		if (type == TYPE_CATEGORYLIST_ADD) {
			layout.addView(addDesc(c));
		} 
		

		// 상세분야
		ScrollView scrollView = new ScrollView(c);
		scrollView.setVerticalScrollBarEnabled(false);
		bitmapUtil.setBackgroundNineImageAsset(scrollView, "bg_popup2.9.png");
		scrollView.setPadding(MyUtil.DPtoPX(c, 22), MyUtil.DPtoPX(c, 28), MyUtil.DPtoPX(c, 22),
				MyUtil.DPtoPX(c, 28));

		LinearLayout.LayoutParams p1 = MyUtil.getLinearLayoutParam(1, 1);
		p1.setMargins(MyUtil.DPtoPX(c, 23), MyUtil.DPtoPX(c, 32), MyUtil.DPtoPX(c, 23), MyUtil.DPtoPX(c, 37));
		layout.addView(scrollView, p1);

		LinearLayout middleLayout = new LinearLayout(c);
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(middleLayout);
		
	       
       // Adds one header and one grid per map, in list order, with a 46dp bottom margin before the
       // next header. An empty list leaves only the framed, empty scroll area.
       for( int i=0; i<list.size(); i++ ) {
            HashMap<String, String> map = list.get(i);
            middleLayout.addView(getCategoryLayout(c, map.get("name")));
            
            // Building the grid calls makeButton and then setButtonImage, so ids flagged as on
            // enter arrSubCategory now, before the user taps anything.
            LinearLayout row = getSubCategoryLayout(c, map);
            LinearLayout.LayoutParams p2 = MyUtil.getLinearLayoutParam(2);
            p2.bottomMargin = MyUtil.DPtoPX(c, 46);
            middleLayout.addView(row, p2);
       }

		Button btnComplete = new Button( c);
		if(type == TYPE_CATEGORYLIST_ADD) {
			btnComplete.setText("확 인");
		}else {
			btnComplete.setText("완 료");
		}
		
		bitmapUtil.setBackgroundNineImageAsset(btnComplete, "btn1_normal.9.png");
		btnComplete.setTextColor(Color.WHITE);
		btnComplete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		LinearLayout.LayoutParams p2 = MyUtil.getLinearLayoutParam(2);
		p2.setMargins(MyUtil.DPtoPX(c, 46), 0, MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 21));
		layout.addView(btnComplete, p2);

		// Swaps the button image on press and release and does the work on ACTION_UP. Returning
		// false leaves the event to the button's default handling. ACTION_UP is acted on wherever
		// the finger lifts.
		btnComplete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_pressed.9.png");
					break;
				case MotionEvent.ACTION_UP:
					bitmapUtil.setBackgroundNineImageAsset(v, "btn1_normal.9.png");
                    // A new DBOpenHelper is opened on each release and closed after either branch.
                    DBOpenHelper db = new DBOpenHelper(c);
					// The add-notice variant sets flag to 'O' on every subCategory row and reports
					// 1 with no minimum. The first-selection picker does this only after
					// checkSelected has found at least three ids and saved them; otherwise the
					// user sees only checkSelected's toast.
					if( type == TYPE_CATEGORYLIST_ADD ) {
					    db.updateQuery("update subCategory set flag='O'");
						listener.onClick(1);
					}else{
                        if( checkSelected(c) ) {
                            db.updateQuery("update subCategory set flag='O'");
                            listener.onClick(1);
                        }
                    }
                    db.close();
					// Runs after both branches, including when checkSelected returned false. It
					// reads the checkbox through the stored layout field.
					checkQuickMenu(c);
					break;
				}
				return false;
			}
		});

		 LinearLayout.LayoutParams p3 = MyUtil.getLinearLayoutParam(2);
         p3.setMargins(MyUtil.DPtoPX(c, 46), 0, MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 20));
         layout.addView(addQuickLink(c), p3);

		return layout;
	}

	/**
	 * Wraps the notice paragraph in its own LinearLayout so that the 46dp side margins and 37dp
	 * top margin apply inside the wrapper. The wrapper itself is added with default parameters.
	 */
	private View addDesc(Context c) {
		TextView textView = new TextView(c);
		textView.setText("윙클탑에 아래와 같은 새로운 관심분야가 추가 되었습니다.본인의 관심분야로 추가를 원하시면 아래의 \"관심분야\" 버튼을 눌러주세요.");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(0xff707070);
		
		LinearLayout.LayoutParams p = MyUtil.getLinearLayoutParam(1, 1);
		p.setMargins(MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 37), MyUtil.DPtoPX(c, 46), 0);
		
		LinearLayout layout = new LinearLayout(c);
		layout.addView(textView, p);
		return layout;
	}

	/**
	 * A category header: bold green text, with a 23dp left inset and a 12dp gap above the button
	 * grid that follows.
	 */
	private View getCategoryLayout(Context c, String title) {
		//상세제목
		TextView txtTitle = new TextView(c);
		txtTitle.setText(title);
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txtTitle.setTypeface(null, Typeface.BOLD);
		txtTitle.setTextColor(0xff92c83e);
		txtTitle.setPadding(MyUtil.DPtoPX(c, 23), 0, 0,MyUtil.DPtoPX(c, 12));

		return txtTitle;
	}

	/**
	 * Finds the checkbox by DEF_ID_BTNCHKQUICK in the view stored by the latest showAlert. This
	 * works only while that view is one built by getCategoryView; otherwise findViewById returns
	 * null and getTag throws.
	 */
	private void checkQuickMenu(Context c) {
		boolean status = (boolean) layout.findViewById(DEF_ID_BTNCHKQUICK).getTag();
		if (status == true) {
			MyUtil.addQuickIcon(c);
		}
	}

	/**
	 * The checkbox starts with tag true, so it shows checked and MyUtil.addQuickIcon runs on
	 * completion unless the user clears it. It is a 35dp square button centered in its own
	 * wrapper, followed by the label with 20dp left padding.
	 */
	private LinearLayout addQuickLink(Context c) {
		LinearLayout chkboxLayout = new LinearLayout(c);
		Button chk = new Button(c);
		chk.setId(DEF_ID_BTNCHKQUICK);
		chk.setTag(true);
		setCheckBox(chk);  
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored Boolean and redraws the image; checkQuickMenu reads this same
				// tag.
				Boolean chk = (boolean) v.getTag();
				v.setTag(!chk);
				setCheckBox((Button) v);
			}
		});
		chkboxLayout.setGravity(Gravity.CENTER);
		chkboxLayout.addView(chk, MyUtil.DPtoPX(c, 35), MyUtil.DPtoPX(c, 35));

		TextView txtDesc = new TextView(c);
		txtDesc.setText("윙클탑 바로가기 설치");
		txtDesc.setGravity(Gravity.CENTER_VERTICAL);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		txtDesc.setTextColor(0xff999999);
		txtDesc.setPadding(MyUtil.DPtoPX(c, 20), 0, 0, 0);

		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(chkboxLayout);
		layout.addView(txtDesc);
		return layout;
	}

	/**
	 * Splits the map's sub value on commas and lays the items out four to a row. All cells share
	 * equal weight, 4dp margins and a 78dp height. A missing sub key makes subStr null, and the
	 * split then throws.
	 */
	private LinearLayout getSubCategoryLayout(Context c, HashMap<String, String> map) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);

        String subStr = map.get("sub"); 
        // An empty sub value splits into one empty element, which makeButton then fails to parse
        // as an id.
        String[] arrSubStr = subStr.split(",");
     
        LinearLayout oneRow = null;

        // rows of four, the last one padded with empty cells
        int loopCnt = (int) Math.ceil(arrSubStr.length / 4.0f)*4;
        int d = MyUtil.DPtoPX(c, 4);
        // This one LayoutParams object is shared by every cell in every row, so any later change
        // to it reaches all cells.
        LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(2, 1);
        param.setMargins(d, d, d, d);
        param.height = MyUtil.DPtoPX(c, 78);
        for( int i=0; i<loopCnt; i++ ) {
        	// A new horizontal row starts at every multiple of four.
        	if( i%4 == 0 ) {
        		oneRow = new LinearLayout(c);
        		oneRow.setOrientation(LinearLayout.HORIZONTAL);
        		oneRow.setGravity(Gravity.CENTER_VERTICAL);
        	}
        	
        	if(arrSubStr.length <=i) {
        		oneRow.addView(new LinearLayout(c), param);

        	}else {
        		oneRow.addView(makeButton(c, arrSubStr[i]), param);
        	}
        	
        	// The fourth cell completes the row and attaches it. Because loopCnt is a multiple of
        	// four, every row is attached here.
        	if( i%4 == 3 ){
        	    layout.addView(oneRow);
        		oneRow = null;
        	}
        }
        
        if( oneRow != null ) {
            layout.addView(oneRow);
        }

        return layout;
    }

	/**
	 * arr[0] becomes both the view id and the key kept in arrSubCategory, arr[1] the label, and
	 * arr[2] equal to "1" the starting on state. The pattern [|] is a character class, because a
	 * bare | is regex alternation and would split between every character. Example: "12|Sports|1"
	 * gives id 12, label Sports, state on, and adds 12 to arrSubCategory. An item with fewer than
	 * three fields, or with a non-numeric id, throws.
	 */
	private Button makeButton(Context c, String item) {
        // item format: id|name|on-flag
        String[] arr = item.split("[|]");

		Button button = new Button(c);
		button.setId(Integer.parseInt(arr[0]));
		button.setText(arr[1]);
		boolean isOn = arr[2].equals("1");
		button.setTag(isOn);
		setButtonImage(button, isOn);
		button.setTextColor(Color.WHITE);
		// Labels longer than three characters drop to 10dip to fit the 78dp cells; shorter labels
		// use 14dip.
		if( arr[1].length() > 3 ) {
		    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}else {
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the tag and redraws, which also adds the id to or removes it from
				// arrSubCategory.
				boolean isOn = !(boolean)v.getTag();
				v.setTag(isOn);
				setButtonImage((Button) v, isOn);
			}
		});
		return button;
	}

    /**
     * Keeps arrSubCategory in step with the drawn state: on adds the id and off removes it, then
     * the background is swapped. It runs both when a button is created and on every toggle.
     */
    private void setButtonImage(Button view, boolean isOn) {
        modifySubCategory(isOn, view.getId());

        if (isOn) {
            bitmapUtil.setBackgroundNineImageAsset(view, "bg_titcategory_pressed.9.png");
        } else {
            bitmapUtil.setBackgroundNineImageAsset(view, "bg_titcategory_normal.9.png");
        }
    }

    /**
     * Requires at least three ids; with fewer it shows a toast and returns false without saving.
     * Otherwise the list's toString is stripped of its brackets and passed to updateCategory, so
     * [3, 7, 12] becomes "3, 7, 12". The order follows the HashSet rebuild in modifySubCategory,
     * not the order of taps.
     */
    private boolean checkSelected(Context c) {
        if( arrSubCategory.size() < 3) {
            Toast.makeText(c, "관심분야를 최소 3개 이상 선택해야 합니다.", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            String strArr = arrSubCategory.toString();
            strArr = strArr.replaceAll("\\[", "");
            strArr = strArr.replaceAll("\\]", "");

            DBOpenHelper db = new DBOpenHelper(c);
            db.updateCategory(strArr);
            db.close();
        }

        return true;
    }

    /**
     * remove is given Integer.valueOf so the ArrayList removes that value rather than the element
     * at that index; removing an absent id does nothing. Rebuilding through a HashSet drops
     * duplicates, so an id added twice counts once, but it also discards insertion order.
     */
    private void modifySubCategory(boolean isAdd, int key) {
        if( isAdd )
            arrSubCategory.add(key);
        else
            arrSubCategory.remove(Integer.valueOf(key));

        arrSubCategory = new ArrayList<Integer>(new HashSet<>(arrSubCategory));
    }
    /**
     * Selected subcategory ids, shared by every category view built on this instance. showAlert
     * never clears it, so ids from an earlier picker remain.
     */
    private ArrayList<Integer> arrSubCategory = new ArrayList<Integer>();

    ////////////////////////////////
    // 사용자정보 입력
    ////////////////////////////////
    private final int DEF_ID_USERINFO_MAN = 101;
    /**
     * View ids given to the gender images, the year field and the two area spinners.
     */
    private final int DEF_ID_USERINFO_WOMAN = 102;
    private final int DEF_ID_USERINFO_YEAR = 104;
    private final int DEF_ID_USERINFO_AREA1 = 103;
    private final int DEF_ID_USERINFO_AREA2 = 105;
    /**
     * AREA has fifteen entries and AREA2 has fifteen rows, one per AREA index. The second spinner
     * is built from row 0.
     */
    private static final String[] AREA = new String[]{"서울", "경기", "인천", "강원도", "충북", "충남", "전북", "전남", "경북", "경남", "제주", "대구", "울산", "부산", "대전"};
	private static final String[][] AREA2 = new String[][]{{"광진구", "동대문구", "중랑구", "용산구", "성동구", "강북구", "도봉구", "노원구", "은평구", "서대문구",
															"마포구", "양천구", "강서구", "구로구", "금천구", "영등포구", "동작구", "관악구", "서초구", "강남구",
															"송파구", "강동구", "종로구", "중구", "성북구"},
															{"연천군", "김포시", "여주시", "안성시", "용인시", "안산시", "화성시", "포천시", "양평군", "시흥", "안양",
															"의왕", "군포", "수원시", "오산시", "고양시", "부천", "광명", "파주시", "이천시", "하남시", "광주시",
															"성남시", "가평군", "평택시", "과천동두천시", "양주시", "의정부시", "남양주시", "구리시"}, {"강화군", "계양구", "남구", "남동구", "동구",
															"부평구", "서구", "연수구", "옹진군", "중구"}, {"고성군", "철원군", "동해시", "영월군", "삼척시", "원주시", "속초시", "강릉시", "횡성군", "춘천시", "화천군",
															"정선군", "평창군", "양양군", "태백시", "홍천군", "양구군", "인제군"}, {"괴산군", "옥천군", "충주시", "음성군", "청주시", "보은군", "진천군", "증평군", "청원군", "제천시",
															"단양군", "영동군"}, {"태안군", "계룡시", "부여군", "금산군", "서천군", "아산시", "보령시", "홍성군", "서산시", "논산시", "공주시", "천안시",
															"청양군", "당진시", "예산군"}, {"전주시", "장수군", "무주군", "순창군", "고창군", "진안군", "완주군", "익산시", "부안군", "정읍시", "임실군", "남원시",
															"군산시", "김제시"}, {"장성군", "담양군", "곡성군", "구례군", "순천시", "화순군", "함평군", "영광군", "나주시", "무안군", "영암군", "장흥군",
															"보성군", "고흥군", "완도군", "강진군", "해남군", "목포시", "신안군", "진도군", "광양시", "여수시", ""}, {"안동시", "청송군", "영양군", "칠곡군", "성주군",
															"고령군", "봉화군", "예천군", "영주시", "상주시", "구미시", "군위군", "영천시", "문경시", "의성군", "김천시", "울진군", "영덕군", "포항시", "경주시",
															"울릉군", "독도", "경산시", "청도군"}, {"거창군", "합천군", "창녕군", "밀양시", "양산시", "김해시", "통합창원시", "함안군", "의령군", "거제시", "고성군",
															"사천시", "진주시", "산청군", "함양군", "하동군", "남해군", "통영시"},
															{"제주시", "서귀포시"}, {"남구", "달서구", "달성군", "동구", "북구", "서구", "수성구", "중구"},
															{"남구", "동구", "북구", "울주군", "중구"},
															{"강서구", "금정구", "기장군", "남구", "동구", "동래구", "부산진구", "북구", "사상구", "사하구", "서구", "수영구",
															"연제구", "영도구", "중구", "해운대구"},
															{"대덕구", "동구", "서구", "유성구", "중구"}};
	
	/**
	 * Builds the user-info form: title, divider, intro paragraph, a framed block filled by
	 * addDetailInfoView, a blank spacer and the completion button.
	 */
	private LinearLayout getUserInfoView(Context c, final OnAlertViewClickListener listener) {
		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		bitmapUtil.setBackgroundNineImageAsset(layout, "bg_popup.9.png");
		
		// 1. 제목
		TextView txtTitle = new TextView(c);
		txtTitle.setText("사용자 정보");
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txtTitle.setTypeface(null, Typeface.BOLD);
		txtTitle.setTextColor(0xff777777);
		txtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		txtTitle.setPadding(0, MyUtil.DPtoPX(c, 43), 0, MyUtil.DPtoPX(c, 21));
		LinearLayout.LayoutParams p = MyUtil.getLinearLayoutParam(2);
		p.height = MyUtil.DPtoPX(c, 112);
		layout.addView(txtTitle, p);

		// 2. blank
		LinearLayout blanklayout = new LinearLayout(c);
		bitmapUtil.setBackgroundNineImageAsset(blanklayout, "divider_horizontal1.9.png");
		layout.addView(blanklayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(c, 6)));

		// 3. message
		TextView textView = new TextView(c);
		textView.setText("윙클탑 서비스의 원활한 이용을 위하여, 아래의 정보를 간략히 입력해 주세요.");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(0xff707070);
		LinearLayout.LayoutParams p1 = MyUtil.getLinearLayoutParam(1, 1);
		p1.setMargins(MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 36), MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 41));
		layout.addView(textView, p1);

		// 4. detail information
        LinearLayout infoLayout = new LinearLayout(c);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        bitmapUtil.setBackgroundNineImageAsset(infoLayout, "bg_popup2.9.png");

        // p2 is reused: 23dp for the frame's side margins, then 45dp for its padding on every
        // side. The margins must be set before the reassignment.
        int p2 = MyUtil.DPtoPX(c, 23);
        LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(2);
        param.setMargins(p2, 0, p2, 0);

        p2 = MyUtil.DPtoPX(c, 45);
        infoLayout.setPadding(p2, p2, p2, p2);
        layout.addView(infoLayout, param);

        addDetailInfoView(c, infoLayout);

        LinearLayout blankLayout = new LinearLayout(c);
        layout.addView(blankLayout, MyUtil.getLinearLayoutParam(1, 1));

        Button btnComplete = new Button(c);
        btnComplete.setText("완 료");
        bitmapUtil.setBackgroundNineImageAsset(btnComplete, "btn1_normal.9.png");
        btnComplete.setTextColor(Color.WHITE);
        btnComplete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        LinearLayout.LayoutParams p3 = MyUtil.getLinearLayoutParam(2);
        p3.setMargins(MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 39), MyUtil.DPtoPX(c, 46), MyUtil.DPtoPX(c, 39));
        layout.addView(btnComplete, p3);

        // Uses the same press and release image swap as the category button. On release,
        // listener.onClick(1) is called only if checkUserInfoSelected returns true.
        btnComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bitmapUtil.setBackgroundNineImageAsset(v, "btn1_pressed.9.png");
                        break;
                    case MotionEvent.ACTION_UP:
                        bitmapUtil.setBackgroundNineImageAsset(v, "btn1_normal.9.png");
                        if( checkUserInfoSelected(v.getContext()) ) {
                            listener.onClick(1);
                        }
                        break;
                }
                return false;
            }
        });

		return layout;
	}

	/**
	 * Adds three sections to the framed block: a gender row with two labelled radio images, a
	 * birth-year row with a numeric EditText 181dp wide, and a location title followed by a row
	 * holding the two area spinners. Both radio images are drawn 35dp square with the off image.
	 */
	private void addDetailInfoView(final Context c, LinearLayout layout) {
		//1. 성별 main 
        LinearLayout sexLayout = new LinearLayout(c);
        sexLayout.setOrientation(LinearLayout.HORIZONTAL);
        sexLayout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(sexLayout, MyUtil.getLinearLayoutParam(2));

        //1.1 title
        TextView textView = new TextView(c);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView.setTextColor(0xff92c83e);
        textView.setText("성별");        
        LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(-1);
        param.setMargins(0, 0, MyUtil.DPtoPX(c, 95), 0);
        sexLayout.addView(textView, param);
     
        //1.2 man text
        TextView textView1 = new TextView(c);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView1.setTextColor(0xff707070);
        textView1.setText("남성");        
        LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(-1);
        param1.setMargins(0, 0, MyUtil.DPtoPX(c, 33), 0);
        sexLayout.addView(textView1, param1);
      
        // 1.3 man check box
        ImageView chkImage = new ImageView(c);
        chkImage.setId(DEF_ID_USERINFO_MAN);
        bitmapUtil.setImageAsset(chkImage,  "radio_off.png", MyUtil.DPtoPX(c, 35), MyUtil.DPtoPX(c, 35));
        sexLayout.addView(chkImage);
        
        //1.4 women text
        TextView textView2 = new TextView(c);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView2.setTextColor(0xff707070);
        textView2.setText("여성");        
        LinearLayout.LayoutParams param2 = MyUtil.getLinearLayoutParam(-1);
        param2.setMargins(MyUtil.DPtoPX(c, 56), 0, MyUtil.DPtoPX(c, 33), 0);
        sexLayout.addView(textView2, param2);
     
        //1.5 wommen check box
        ImageView chkImage1 = new ImageView(c);
        chkImage1.setId(DEF_ID_USERINFO_WOMAN);
        bitmapUtil.setImageAsset(chkImage1, "radio_off.png", MyUtil.DPtoPX(c, 35), MyUtil.DPtoPX(c, 35));
        sexLayout.addView(chkImage1);

    //--------------------------------------------------------------------------
        //2. year main            
        LinearLayout yearLayout = new LinearLayout(c);
        yearLayout.setOrientation(LinearLayout.HORIZONTAL);
        yearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param11 = MyUtil.getLinearLayoutParam(2);
        param11.topMargin = MyUtil.DPtoPX(c, 62);
        layout.addView(yearLayout, param11);

        //2.1 year title
        TextView textView3 = new TextView(c);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView3.setTextColor(0xff92c83e);
        textView3.setText("출생년도");        
        LinearLayout.LayoutParams param3 = MyUtil.getLinearLayoutParam(-1);
        param3.setMargins(0, 0, MyUtil.DPtoPX(c, 82), 0);
        yearLayout.addView(textView3, param3);
        
        // 2.2 year edit text
        EditText year = new EditText(c);
        year.setId(DEF_ID_USERINFO_YEAR);
        year.setHint("년도");
        year.setGravity(Gravity.CENTER);
        year.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Numeric input brings up a number keyboard, and IME_ACTION_NEXT shows a next key instead
        // of done.
        year.setInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams param4 = MyUtil.getLinearLayoutParam(-1);
        param4.width = MyUtil.DPtoPX(c, 181);
        yearLayout.addView(year, param4);

    //--------------------------------------------------------------------------
        //3. location
        //3.1 loaction title
        TextView textView4 = new TextView(c);
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        textView4.setTextColor(0xff92c83e);
        textView4.setText("사는곳");        
        LinearLayout.LayoutParams param5 = MyUtil.getLinearLayoutParam(2);
        param5.topMargin = MyUtil.DPtoPX(c, 59);
        layout.addView(textView4, param5);
        
        // 3.2 location
        LinearLayout areaLayout = new LinearLayout(c);
        areaLayout.setOrientation(LinearLayout.HORIZONTAL);
        areaLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams param12 = MyUtil.getLinearLayoutParam(2);
        param12.topMargin = MyUtil.DPtoPX(c, 29);
        layout.addView(areaLayout, param12);
        addAreaSpinner(c, areaLayout);
    }
	
 	/**
 	 * Places two spinners side by side, the first over AREA and the second over AREA2[0]. Each
 	 * selection listener turns the spinner's shown view white after the adapter's getView has made
 	 * it gray. The null checks cover a callback that arrives before the spinner has a child view.
 	 */
 	private void addAreaSpinner(final Context c, LinearLayout layout) {
 	    // area
        Spinner area1Spinner = new Spinner(c);
        Spinner area2Spinner = new Spinner(c);

        // area adapter
        CustomArrayAdapter<String> area1Adapter = new CustomArrayAdapter<String>(c, AREA);
        CustomArrayAdapter<String> area2Adapter = new CustomArrayAdapter<String>(c, AREA2[0]);

        area1Spinner.setAdapter(area1Adapter);
        area1Spinner.setId(DEF_ID_USERINFO_AREA1);
        area1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if((parent != null) && (parent.getChildAt(0) != null)) {
                    ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layout.addView(area1Spinner, MyUtil.getLinearLayoutParam(1, 1));

        area2Spinner.setAdapter(area2Adapter);
        area2Spinner.setId(DEF_ID_USERINFO_AREA2);
        area2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if((parent != null) && (parent.getChildAt(0) != null)) {
                    ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        layout.addView(area2Spinner, MyUtil.getLinearLayoutParam(1, 1));
	} 
 	
    /**
     * Shows each string in the platform simple_spinner_item layout with gray text. getDropDownView
     * also delegates to super.getView, so dropdown rows reuse that layout with 10dp padding on
     * both sides. The closed spinner's view gets 10dp on the left only.
     */
    private class CustomArrayAdapter<T> extends ArrayAdapter<T> {
        public CustomArrayAdapter(Context ctx, T[] objects) {
            super(ctx, android.R.layout.simple_spinner_item, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            int p = MyUtil.DPtoPX(parent.getContext(), 10);
            View view = super.getView(position, convertView, parent);
            // android.R.id.text1 is the TextView inside simple_spinner_item, so the cast holds for
            // that layout.
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setTextColor(Color.GRAY);
            text.setPadding(p, 0, p, 0);
                
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            int p = MyUtil.DPtoPX(parent.getContext(), 10);    
            View view = super.getView(position, convertView, parent);
            TextView text = (TextView) view.findViewById(android.R.id.text1);      
            text.setTextColor(Color.GRAY);
            text.setPadding(p, 0, 0, 0);
                
            return view;
        } 
    }
    
    private boolean checkUserInfoSelected(Context c) {
        Toast.makeText(c, "정보를 입력해 주세요", Toast.LENGTH_SHORT).show();
        return false;
    }
}
