/*
 * Builds a vertical side-menu panel with a logo header, an expandable list filled from
 * DataUnitMain, an optional reward-total row, five icon-and-text rows with dividers, and a bottom
 * shortcut button. The reward row appears only when the stored config value RewardPointDisplay is
 * "Y". Each clickable row uses one of the DEF_ID constants as its view id. The shared
 * clickListener sends that id as the "TYPE" extra to MenuActivity, started for result, and then
 * hides this panel. showPopupWindow shows a given layout in a focusable popup anchored to the left
 * edge of the activity window.
 */
package com.evviza.sdk.extui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evviza.sdk.MenuActivity;
import com.evviza.sdk.datas.DataUnitMain;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmap;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

public class LeftView extends LinearLayout {

    /**
     * These values are both the view ids set on the rows and the "TYPE" extra that clickListener
     * sends, so a tap on the alarm row sends 2.
     */
    public final static int DEF_ID_INDEX = 1;
    public final static int DEF_ID_ALARM = 2;
    public final static int DEF_ID_TIME = 3;
    public final static int DEF_ID_QNA = 4;
    public final static int DEF_ID_WINKLE = 5;
    public final static int DEF_ID_QUICK = 6;
    public final static int DEF_ID_CASH = 7;
    public final static int DEF_ID_EXPANDLIST = 10;
    public final static int DEF_ID_BTNCLOSE = 99;

    /**
     * Application context that every child view in this panel is created with.
     */
    private Context mContext;
    /**
     * Kept for the calls that need the activity itself: starting MenuActivity for a result and
     * supplying the window for the popup.
     */
    private Activity activity;
    private MyBitmap bitmapUtil;

    public LeftView(Activity activity, MyBitmap bitmap, DataUnitMain mainData) {
        // The panel is built on the application context rather than the activity; the activity is
        // stored separately below.
        super(activity.getApplicationContext());

        this.activity = activity;
        mContext = activity.getApplicationContext();
        bitmapUtil = bitmap;

        // The config is read once and the helper is closed straight away, so a later change to
        // RewardPointDisplay only shows up in a newly built LeftView.
        DBOpenHelper db = new DBOpenHelper(mContext);
        HashMap<String, String> tempDatas = db.selectConfig();
        db.close();

        setOrientation(LinearLayout.VERTICAL);

        bitmap.setBackgroundNineImageAsset(LeftView.this, "bg_setting.9.png");

        addView(getTitleRow(mContext));
        // Added second, so the list sits between the header and the menu rows in child order.
        addView(getExpandListView(mainData), MyUtil.getLinearLayoutParam(
                LinearLayout.VERTICAL, 1));

        // 보상금
        if (MyUtil.getMapBlank(tempDatas, "RewardPointDisplay").equals("Y")) {
            // The row is built with the value 0, and the amount TextView is a local in addCashRow,
            // so this class keeps no handle to change the amount later.
            addCashRow(0);
        }

        // This one LayoutParams object, 77dp tall, is shared by all five text rows, so any later
        // change to it affects every row.
        LinearLayout.LayoutParams param = MyUtil
                .getLinearLayoutParam(2);
        param.height = MyUtil.DPtoPX(mContext, 77);

        // The order of these calls sets the vertical order of the rows, and each call also adds a
        // divider below its row.
        addTextRow(DEF_ID_INDEX, "ic_menu_order_normal.png",
                "ic_menu_order_pressed.png", "화면순서변경", param);
        addTextRow(DEF_ID_ALARM, "ic_menu_notify_normal.png",
                "ic_menu_notify_pressed.png", "알림설정", param);
        addTextRow(DEF_ID_TIME, "ic_menu_etiquette_normal.png",
                "ic_menu_etiquette_pressed.png", "에티켓 시간대 설정", param);
        addTextRow(DEF_ID_QNA, "ic_menu_support_normal.png",
                "ic_menu_support_pressed.png", "문의하기", param);
        addTextRow(DEF_ID_WINKLE, "ic_menu_info_normal.png",
                "ic_menu_info_pressed.png", "윙클탑 소개", param);
        addQuickMenu(DEF_ID_QUICK);
    }

    // 타이틀 뷰
    private View getTitleRow(Context context) {
        // Stacks the logo (307x67dp, centred, 31dp above and 15dp below) over a full-width 4dp
        // divider, then adds 18dp of bottom padding.
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.VERTICAL);

        // 가운데 로고 뷰
        ImageView logoImage = new ImageView(context);
        bitmapUtil.setImageAsset(logoImage, "img_info_logo.png",
                MyUtil.DPtoPX(context, 307), MyUtil.DPtoPX(context, 67));

        LinearLayout.LayoutParams param = MyUtil.getLinearLayoutParam(2);
        param.gravity = Gravity.CENTER;
        param.topMargin = MyUtil.DPtoPX(context, 31);
        param.bottomMargin = MyUtil.DPtoPX(context, 15);
        titleRow.addView(logoImage, param);
        // Even with a null listener, setOnClickListener marks the row clickable, so taps on the
        // header are consumed and trigger nothing.
        titleRow.setOnClickListener(null);

        ImageView imgBar = new ImageView(context);
        bitmapUtil.setBackgroundNineImageAsset(imgBar, "divider_horizontal1.9.png");
        titleRow.addView(imgBar, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(context, 4)));

        titleRow.setPadding(0, 0, 0,
                MyUtil // 타이틀 하단 띄우기
                        .DPtoPX(context, 18));
        return titleRow;
    }

    // 확장 목록 뷰
    private View getExpandListView(DataUnitMain mainData) {

        ExpandableListAdapter expAdapter;
        ExpandableListView expListView = new ExpandableListView(mContext);
        expListView.setId(DEF_ID_EXPANDLIST);
        // The divider is a transparent PaintDrawable, so that no visible line is drawn between
        // list items.
        expListView.setDivider(new PaintDrawable(Color.TRANSPARENT));
        // A null group indicator removes the default expand arrow from group rows.
        expListView.setGroupIndicator(null);

        int p45 = MyUtil.DPtoPX(mContext, 45);
        // The 45dp side padding matches the side margins of the rows and dividers below it.
        expListView.setPadding(p45, 0, p45, 0);

        expAdapter = new ExpandableListAdapter(mContext, bitmapUtil, mainData);
        expListView.setAdapter(expAdapter);
        // The first group is opened before the expand listener is attached, so the collapsing loop
        // does not run for this first expansion.
        expListView.expandGroup(0);

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                // 다중 확장 방지
                for (int i = 0; i < expAdapter.getGroupCount(); i++) {
                    if (i == groupPosition) {
                        continue;
                    }
                    expListView.collapseGroup(i);
                }
            }
        });

        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            public void onGroupCollapse(int groupPosition) {
            }
        });

        return expListView;
    }

    // "총 적립금" 버튼 뷰
    private void addCashRow(int value) {

        // 아이콘
        int p60 = MyUtil.DPtoPX(mContext, 60);
        ImageView iconView = new ImageView(mContext);
        bitmapUtil.setImageAsset(iconView, "ic_menu_reward.png", p60, p60);
        // p60 is reused from here on as 15dp, for the icon's side padding and for the right
        // padding of the unit text.
        p60 = MyUtil.DPtoPX(mContext, 15);
        iconView.setPadding(p60, 0, p60, 0);

        // "총 적립금" 텍스트
        TextView ori = new TextView(mContext);
        ori.setText("총 적립금: ");
        ori.setTextColor(Color.BLACK);
        ori.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        // 금액 텍스트
        TextView num = new TextView(mContext);
        // Right-aligned, so the digits end beside the unit text within whatever width this view
        // gets.
        num.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        num.setText(MyUtil.NumberFormat(value));
        num.setTextColor(0xFFFF7800);
        num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);

        // "원" 텍스트
        TextView won = new TextView(mContext);
        won.setText(" 원");
        won.setTextColor(Color.BLACK);
        won.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        won.setPadding(0, 0, p60, 0);

        // 보상금 레이아웃
        LinearLayout cashRow = new LinearLayout(mContext);
        // Gives this row the id DEF_ID_CASH, so a tap sends TYPE 7.
        cashRow.setId(DEF_ID_CASH);
        cashRow.setOrientation(LinearLayout.HORIZONTAL);
        cashRow.setGravity(Gravity.CENTER_VERTICAL);
        cashRow.setOnClickListener(clickListener);
        bitmapUtil.setBackgroundNineImageAsset(cashRow,
                "btn_reward_normal.9.png");

        // 보상금 레이아웃 뷰 추가
        cashRow.addView(iconView);
        cashRow.addView(ori);
        cashRow.addView(num, MyUtil.getLinearLayoutParam(
                1, 1));
        cashRow.addView(won);

        // 보상금 레이아웃 메인뷰에 추가
        int p45 = MyUtil.DPtoPX(mContext, 45);
        int p20 = MyUtil.DPtoPX(mContext, 20);
        LinearLayout.LayoutParams param = MyUtil
                .getLinearLayoutParam(2);
        // The row gets 45dp side margins, 20dp above and below, and a fixed height of 116dp.
        param.setMargins(p45, p20, p45, p20);
        param.height = MyUtil.DPtoPX(mContext, 116);
        addView(cashRow, param);
    }

    // "윙클탑 바로가기 위젯을 만듭니다" 버튼 뷰
    private void addQuickMenu(int listId) {

        TextView text = new TextView(mContext); // 텍스트
        text.setText("윙클탑 바로가기 위젯을 만듭니다  >"); // 텍스트 내용
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);

        Drawable normal = bitmapUtil // 일반적
                .getAssetsNinePatchDrawable("btn1_normal_dark.9.png");
        Drawable press = bitmapUtil // 눌렀을때
                .getAssetsNinePatchDrawable("btn1_pressed_green.9.png");

        // A StateListDrawable uses the first state that matches, so the pressed entry comes first
        // and the not-pressed entry covers every other case.
        StateListDrawable sld = new StateListDrawable(); // 버튼 상태 변경
        sld.addState(new int[] { android.R.attr.state_pressed }, press);
        sld.addState(new int[] { -android.R.attr.state_pressed }, normal);
        text.setBackgroundDrawable(sld);

        LinearLayout wrap = new LinearLayout(mContext);
        wrap.setGravity(Gravity.CENTER);
        // The id and the click listener sit on the wrapper, not on the TextView, so a tap sends
        // DEF_ID_QUICK. The text has no listener of its own, so it shares the wrapper's pressed
        // state and shows the pressed drawable.
        wrap.setId(listId);

        LinearLayout.LayoutParams param = // 텍스트 크기
                MyUtil.getLinearLayoutParam(2);
        // The button is 78dp tall, with 45dp side margins, 36dp above and 20dp below.
        param.height = MyUtil.DPtoPX(mContext, 78);

        int p45 = MyUtil.DPtoPX(mContext, 45); //45dp
        param.setMargins(p45, // 가로 여백
                MyUtil.DPtoPX(mContext, 36), // 세로 여백
                p45,
                MyUtil.DPtoPX(mContext, 20));  // 하단 여백
        wrap.addView(text, param);
        wrap.setOnClickListener(clickListener);

        // 메인뷰에 추가
        addView(wrap, MyUtil.getLinearLayoutParam(2));
    }

    // 아이콘 + 텍스트 가로 버튼 뷰
    private void addTextRow(int listId, String iconImage, String downIcon,
            String listText, LinearLayout.LayoutParams param) {

        // p60 has three values in turn: 60dp for the icon size and left padding, then 15dp for the
        // text's left padding, then 60dp again for the state drawables.
        int p60 = MyUtil.DPtoPX(mContext, 60);
        ImageView iconView = new ImageView(mContext); // 아이콘
        bitmapUtil.setImageAsset(iconView, iconImage, p60, p60);
        iconView.setPadding(p60, 0, 0, 0);

        p60 = MyUtil.DPtoPX(mContext, 15);
        TextView text = new TextView(mContext); // 텍스트
        text.setText(listText);
        text.setTextColor(Color.BLACK);
        text.setPadding(p60, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);

        LinearLayout wrap = new LinearLayout(mContext); // 아이콘 + 텍스트 묶음
        wrap.setId(listId);
        wrap.setOrientation(LinearLayout.HORIZONTAL);
        wrap.setGravity(Gravity.CENTER_VERTICAL);
        wrap.setOnClickListener(clickListener);

        // 아이콘 텍스트 가로 레이아웃 뷰 추가
        wrap.addView(iconView);
        wrap.addView(text);
        // The caller's shared LayoutParams is passed as-is, so all rows get the same height.
        addView(wrap, param); // 메인뷰 추가

        p60 = MyUtil.DPtoPX(mContext, 60);
        Drawable normal = bitmapUtil.getAssetsDrawable(iconImage, p60);
        Drawable press = bitmapUtil.getAssetsDrawable(downIcon, p60);

        // This state list replaces the image set at the top of the method, while the icon's
        // padding stays. The pressed icon is listed first so it wins while the row is pressed.
        StateListDrawable sld = new StateListDrawable(); // 버튼 상태 변경
        sld.addState(new int[] { android.R.attr.state_pressed }, press);
        sld.addState(new int[] { -android.R.attr.state_pressed }, normal);
        iconView.setImageDrawable(sld);
        // A divider follows every row, including the last one before the shortcut button.
        addDivider(); // 가로 분할선 추가
    }

    // 가로 분할선
    private void addDivider() {

        int p45 = MyUtil.DPtoPX(mContext, 45); //45dp

        ImageView imageView = new ImageView(mContext);
        bitmapUtil.setBackgroundNineImageAsset(imageView, "divider_horizontal2.9.png");

        // The divider is 2dp tall and spans the full width minus 45dp on each side, in line with
        // the rows.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(mContext, 2));
        param.setMargins(p45, 0, p45, 0);
        addView(imageView, param);
    }

    // 클릭 이벤트
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's id becomes TYPE, so rows map to 1 through 5, the shortcut button
            // to 6 and the reward row to 7. The result comes back to the activity's
            // onActivityResult with request code 1.
            Intent intent = new Intent(mContext, MenuActivity.class);
            intent.putExtra("TYPE", v.getId());
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            // The panel is set to GONE 300ms after the fade transition starts, rather than being
            // removed. Nothing in this class makes it visible again.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    LeftView.this.setVisibility(View.GONE);
                }
            }, 300);
        }
    };

    // 팝업 윈도우 띄우기
    public void showPopupWindow(LinearLayout leftView) {
        // Shows whichever layout is passed in, which need not be this LeftView. The popup is 630dp
        // wide and full height, with no background drawable.
        PopupWindow popupWindow = new PopupWindow(activity);

        popupWindow.setFocusable(true);
        popupWindow.setWidth(MyUtil.DPtoPX(mContext, 630)); // 메뉴 가로 길이
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(leftView);
        popupWindow.setBackgroundDrawable(null); // 배경 없이

        popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
        // The decor view supplies the window token, so the activity's window must already be
        // attached when this is called.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.LEFT, 0, 0);
    }
}
