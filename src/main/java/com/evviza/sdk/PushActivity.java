/*
 * Shows a pushed content page in a WebView, with an optional ad panel on top that the user drags
 * along a diagonal between a fully open position and a small corner position. onCreate reads the
 * push record and server config from DBOpenHelper into map and the fields. It builds the web body
 * and the top bar, then, if the push carries an ad with no 'c' row in the database, it parses the
 * reward amounts and adds the ad panel. Drags and the collapse paths go through touchListener and
 * moveEnd, which call checkStep to advance a step marker kept in playingView's tag. For video ads
 * that step swaps clips and runs the CashTimer countdown, whose finish calls checkCash to report
 * the reward. A video ad sets the media volume to 0 while it is built, and onStop restores the
 * level from systemVolume, which the volume keys keep current.
 */
package com.evviza.sdk;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evviza.sdk.datas.HttpRequestUtils;
import com.evviza.sdk.extui.GuideEvviza;
import com.evviza.sdk.utils.AsyncImageLoad;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmapUtil;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushActivity extends Activity {
    /**
     * Every view is built in code, so these fixed IDs are how later methods find views again with
     * findViewById. Each value must stay distinct from all the others.
     */
    private final int DEF_ID_ADVIEW = 0x1f000001;
    private final int DEF_ID_INFOVIEW =  0x1f000002;
    private final int DEF_ID_NOTILAYOUT = 0x1f000003;
    private final int DEF_ID_VIDEOCTRL = 0x1f000004;
    private final int DEF_ID_BOTTOM_INFO = 0x1f000005;
    private final int DEF_ID_BTN_HOME = 0x1f000006;

    /**
     * IDs for the ad content and its controls. A null lookup means the ad is an image or there is
     * no ad, which is why the methods that use them check for null.
     */
    static final int DEF_ID_VIEWPAGE = 0x1f000000;
    static final int DEF_ID_VIDEOVIEW = 0x1f000010;
    static final int DEF_VIDEO_LAYOUT = 0x1f000011;
    static final int DEF_ID_IMAGEVIEW = 0x1f000012;
    static final int DEF_ID_CASH_NOTI = 0x1f000013;
    static final int DEF_ID_PAUSE = 0x1f000014;
    static final int DEF_ID_CASH_SHOW = 0x1f000015;
    static final int DEF_ID_BTN_MUTE = 0x1f000016;
    /**
     * Media volume to put back in onStop. It is read before showContents sets the stream to 0, and
     * onKeyDown keeps it in step with the volume keys.
     */
    private int systemVolume;
    /**
     * Seconds the video must play before the reward is sent, from the VideoADExhauTime config.
     */
    private int videoTime;
    /**
     * Server switch RewardPointDisplay; while it is off, checkTimer never starts a countdown and
     * the reward badge is not added.
     */
    private boolean isDisplayCash;

    /**
     * The ad's ImageView or VideoView. Its tag is the step marker: FlashADURL for the full-screen
     * clip, ADURL for the regular clip or image, END once no further step should run.
     */
    private View playingView;
    private Point screenSz;
    /**
     * Left and top margins of the collapsed panel, set by checkContentsSize. Drags and animations
     * move the panel on the straight line from (0,0) to this point.
     */
    private PointF maxPos = new PointF();
    /**
     * Created only for a full-screen image ad, to collapse it after one second. Any touch on the
     * panel clears its pending callback.
     */
    private Handler mDelayHideHandler;
    /**
     * True only when the push has ADYorN Y and the database has no 'c' row for its ADID.
     */
    private boolean existAD;
    /**
     * Parsed RewardAmount. Index 0 is the amount checkCash sends with ClickType c; index 1 is the
     * amount sent with ClickType u for a CPVC landing-page click.
     */
    private int [] cash = new int[2];
    /**
     * Set once checkCash has settled the reward. After that, checkCash, checkTimer and onStart
     * skip all reward work.
     */
    private boolean applyCash;
    private JSONObject json;
    /**
     * Fields of the push record, read through getMapData.
     */
    private HashMap<String,String> map;
    /**
     * Handed back to LoadEvviza by the home button.
     */
    private String subCategoryID;
    private String categoryID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getApplicationContext();

        RelativeLayout rootLayout = new RelativeLayout(c);
        rootLayout.setBackgroundColor(Color.WHITE);
        setContentView(rootLayout);

        // Without an intent or extras there is no push to show, so the activity ends at once on
        // the blank root layout.
        Intent i = getIntent();
        if(i == null){
            finish();
            return;
        }
        Bundle b = i.getExtras();
        if(b == null){
            finish();
            return;
        }

        // All database reads happen in this one open/close span: the server config, the category
        // of the sub-category, and the push record for ContentsID.
        DBOpenHelper db = new DBOpenHelper(getApplicationContext());
        String contentsID = i.getStringExtra("ContentsID");
        subCategoryID = i.getStringExtra("SubCategoryID");

        HashMap<String, String> serverConfig = db.selectConfig();
        categoryID = db.getCategoryId(subCategoryID);
        map = db.getPushData(contentsID);
        // The ad statistics read the push's fields from json.
        if(map != null) json = new JSONObject(map);
        // The push record is updated with true right after it is read, before any of the screen is
        // built.
        db.updatePushData(contentsID, true);

        // 광고가 있는지 체크
        if(getMapData("ADYorN").equals("Y")) {
            // selectAD returning null means no 'c' row exists yet. checkCash writes that row after
            // a successful report or for a zero reward, so later opens of the same push no longer
            // show the ad.
            existAD = db.selectAD(getMapData("ADID"), "c") == null;
        } else {
            existAD = false;
        }
        db.close();

        // 작업에 필요한 환경 변수 세팅
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenSz = new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Read before showContents sets the stream to 0, so this is the user's own level.
        systemVolume = MyUtil.getMediaVolume(getApplicationContext());
        isDisplayCash = MyUtil.getMapBlank(serverConfig, "RewardPointDisplay").equals("Y");
        // Integer.parseInt throws NumberFormatException if the config value is not a whole number,
        // which would end onCreate.
        videoTime = Integer.parseInt(MyUtil.getMapZero(serverConfig,"VideoADExhauTime"));

        LinearLayout infoRoot = new LinearLayout(c);
        infoRoot.setId(DEF_ID_INFOVIEW);
        infoRoot.setOrientation(LinearLayout.VERTICAL);

        // The body is added before the top bar, so the bar, added later to the same
        // RelativeLayout, draws over the scrolling page. The body's 112dp spacer matches the bar's
        // height.
        RelativeLayout cntsLayout = new RelativeLayout(c);
        infoRoot.addView(cntsLayout);
        addBodyLayout(c, cntsLayout);
        addTopLayout(c, cntsLayout);
        rootLayout.addView(infoRoot);

        if(existAD) {
            String rewardCash = getMapData("RewardAmount");
            // Removes brackets, quotes and spaces, so a value like ["100", "50"] becomes 100,50,
            // giving cash[0]=100 and cash[1]=50. A single value of 100 fills only cash[0] and
            // leaves cash[1] at 0.
            rewardCash = rewardCash.replaceAll("\\[", "");
            rewardCash = rewardCash.replaceAll("\\]", "");
            rewardCash = rewardCash.replaceAll("\"", "");
            rewardCash = rewardCash.replaceAll(" ", "");

            // Empty, 0 and 0,0 all mean no reward and skip parsing.
            if (rewardCash.equals("") || rewardCash.equals("0") || rewardCash.equals("0,0")) {
                cash[0] = 0;
                cash[1] = 0;
            } else {
                String[] tmp = rewardCash.split(",");
                // cash has two slots, so a third comma-separated value throws
                // ArrayIndexOutOfBoundsException.
                for (int k = 0; k < tmp.length; k++) {
                    cash[k] = Integer.parseInt(tmp[k]);
                }
            }

            if(applyCash) cash[0] = 0;
            MyUtil.myLog("applyCash:"+applyCash+" ADFullScreen:"+getMapData("ADFullScreen")+" maxPos:"+maxPos+
                    " cash:"+cash[0]+
                    ":"+cash[1]+"");
            // getAdLayout must run after cash is parsed, because it hides the reward text when
            // cash[0] is 0. Through showContents it also fills maxPos, which the margins below
            // read.
            LinearLayout adLayout = getAdLayout(c);
            RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(1);
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Full-screen ads start open with zero margins; all others start collapsed at maxPos.
            // A full-screen image ad collapses itself after one second unless it is touched first.
            if (existAD && getMapData("ADFullScreen").equals("Y")) {
                adLayout.setVisibility(View.VISIBLE);
                if (getMapData("ADDisplayType").equals("I")) {
                    mDelayHideHandler = new Handler();
                    mDelayHideHandler.postDelayed(mHideRunnable, 1000);
                }
                param.setMargins(0, 0, 0, 0);
            } else {
                param.setMargins((int) maxPos.x, (int) maxPos.y, 0, 0);
            }

            rootLayout.addView(adLayout, param);

            // The reward badge is added after the panel so it draws on top. It appears only for a
            // nonzero completion reward when reward display is on, and checkCash hides it once the
            // reward is settled.
            if(cash[0] != 0 && isDisplayCash){
                TextView cashText = new TextView(c);
                cashText.setId(DEF_ID_CASH_SHOW);
                cashText.setGravity(Gravity.CENTER);
                cashText.setBackgroundColor(0x77FFFFFF);
                cashText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                cashText.setText(Html.fromHtml("<B><font color='#ff9966'>"+cash[0]+"</font>원 적립<B>"));

                RelativeLayout.LayoutParams param1 = MyUtil.getRelativeLayoutParam(-1);
                param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param1.width = MyUtil.DPtoPX(c, 198);
                rootLayout.addView(cashText, param1);
            }
        }
    }

    @Override
    public void onStart() {
        // Once the reward is settled, the timer reference is dropped, so later videoViewController
        // calls have no countdown to resume.
        if(applyCash) cashTimer = null;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // A countdown left running would send the reward after the screen is gone.
        if(cashTimer != null) cashTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing through videoViewController also pauses the countdown. Errors are swallowed so
        // the volume restore below always runs.
        try{
            videoViewController(false, false);
            VideoView videoView = (VideoView) findViewById(DEF_ID_VIDEOVIEW);
            if (videoView != null) videoView.stopPlayback();
        }catch(Exception e){}
        // Puts back the level held in systemVolume, undoing the mute applied when the video ad was
        // built.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, systemVolume, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and asks for confirmation instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            promptExit();
            return true;
        } else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            // Predicts the level the system will set for this key press, clamped to 0..max; for
            // example, volume down at 0 stays 0 and shows the muted icon. isKey true swaps only
            // the icon, because the key event passed on below changes the stream itself.
            systemVolume = MyUtil.getMediaVolume(getApplicationContext());
            if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                systemVolume--;
                systemVolume = systemVolume < 0 ? 0 : systemVolume;
            }else{
                systemVolume++;
                int maxVolume = MyUtil.getMaxMediaVolume(getApplicationContext());
                systemVolume = systemVolume > maxVolume ? maxVolume : systemVolume;
            }
            if(systemVolume != 0){
                setVolumeImage(null, false, true);
            }else{
                setVolumeImage(null, true, true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * OK finishes. Cancel does more than close the dialog: it simulates a home-button click, which
     * records the home statistic, opens LoadEvviza and finishes.
     */
    private void promptExit() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("알림")
                .setMessage("프로그램을 종료하시겠습니까?")
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ImageView btnHome = (ImageView) findViewById(DEF_ID_BTN_HOME);
                        btnHome.performClick();
                    }
                })
                .show();
    }

    /**
     * Builds the ad panel: the content from showContents, then notiLayout with three rows for the
     * countdown or result text, the landing-page button and the collapse button. The whole panel
     * is the drag target of touchListener.
     */
    private LinearLayout getAdLayout(Context c){
        LinearLayout adLayout = new LinearLayout(c);
        adLayout.setId(DEF_ID_ADVIEW);
        adLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        adLayout.setOrientation(LinearLayout.VERTICAL);

        adLayout.addView(showContents(c, getMapData("ADDisplayType")), MyUtil.getLinearLayoutParam(2));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0xCC000000,0x50000000});
        gd.setCornerRadius(0f);
        adLayout.setBackgroundDrawable(gd);
        adLayout.setOnTouchListener(touchListener);

        // setAdViewAlpha hides notiLayout whenever the panel is more than 10px away from fully
        // open.
        LinearLayout notiLayout = new LinearLayout(c);
        notiLayout.setId(DEF_ID_NOTILAYOUT);
        notiLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.addView(notiLayout, MyUtil.getLinearLayoutParam(2));

        LinearLayout row1Layout = new LinearLayout(c);
        row1Layout.setOrientation(LinearLayout.HORIZONTAL);
        notiLayout.addView(row1Layout, MyUtil.getLinearLayoutParam(2));

        TextView txtNoti = new TextView(c);
        txtNoti.setId(DEF_ID_CASH_NOTI);
        txtNoti.setText("");
        txtNoti.setTextColor(Color.WHITE);
        txtNoti.setGravity(Gravity.CENTER);
        txtNoti.setPadding(0, MyUtil.DPtoPX(c, 40), 0, MyUtil.DPtoPX(c, 40));
        row1Layout.addView(txtNoti, MyUtil.getLinearLayoutParam(2));
        // With no completion reward there is nothing to count down, so the text stays invisible
        // but keeps its space in the row.
        if(cash[0] == 0) txtNoti.setVisibility(View.INVISIBLE);

        LinearLayout row2Layout = new LinearLayout(c);
        row2Layout.setOrientation(LinearLayout.HORIZONTAL);
        row2Layout.setGravity(Gravity.CENTER);
        notiLayout.addView(row2Layout,  MyUtil.getLinearLayoutParam(2));

        TextView btnApp = new TextView(c);
        btnApp.setText("자세히 보기");
        btnApp.setGravity(Gravity.CENTER);
        btnApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        btnApp.setTextColor(Color.BLACK);
        MyBitmapUtil.setBackgroundNineImageAsset(c, btnApp, "btn4_normal.9.png");

        btnApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The landing page opens first. If the URL cannot be opened, a toast shows and the
                // return skips every statistic below.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getMapData("LandingPageURL")));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    c.startActivity(i);
                }catch(Exception e){
                    Toast.makeText(c, "링크 정보가 잘못 되어 연결할 수 없습니다", Toast.LENGTH_SHORT).show();
                    return;
                }

                DBOpenHelper fdb = new DBOpenHelper(c);
                boolean isClick = fdb.selectAD(getMapData("ADID"), "u") != null;
                // Only CPVC ads are reported, and only when the database has no 'u' row for the
                // ADID. The report carries cash[1] as its amount.
                if(getMapData("ADType").indexOf("CPVC") >= 0 && !isClick) {
                    String retStr = null;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ADDisplayType", getMapData("ADDisplayType"));
                        json.put("ADType", getMapData("ADType"));
                        json.put("ContentsType", "p");
                        json.put("ContentsID", getMapData("ContentsID"));
                        json.put("AppPkgName", getMapData("AppPkgName"));
                        json.put("ADID", getMapData("ADID"));
                        json.put("RewardAmount", cash[1]);
                        json.put("ClickType", "u");
                        json.put("ClickTime", MyUtil.getNowDate("yyyyMMddHHmmss"));

                        JSONArray array = new JSONArray();
                        array.put(json);

                        JSONObject header = MyUtil.getHeaderCommon(c);
                        header.put("ADClickList", array);
                        retStr = HttpRequestUtils.request("http://api.adserver.example/xml/sdk/SetADClickInfo.php", header.toString());
                    } catch (Exception e) {
                        MyUtil.printStackTrace(e);
                    }

                    // A null reply, from a failed request or an exception before it, keeps the
                    // click as a local statistic through insertStatAd.
                    if (retStr == null) {
                        fdb.insertStatAd(json, 'p', 'u');
                    }
                }
                // A 'v' row is written after every landing-page open that succeeded, whether or
                // not a report was sent.
                fdb.insertAD(getMapData("ADID"), 'v');
                fdb.close();
            }
        });
        // Without a landing-page URL the button is removed from the layout entirely.
        if(getMapData("LandingPageURL").equals("")) btnApp.setVisibility(View.GONE);

        LinearLayout btnAppLayout = new LinearLayout(c);
        btnAppLayout.setGravity(Gravity.CENTER);
        btnAppLayout.addView(btnApp, MyUtil.DPtoPX(c, 360), MyUtil.DPtoPX(c, 60));
        row2Layout.addView(btnAppLayout,  MyUtil.getLinearLayoutParam(3));

        LinearLayout row3Layout = new LinearLayout(c);
        row3Layout.setOrientation(LinearLayout.HORIZONTAL);
        row3Layout.setGravity(Gravity.RIGHT);
        notiLayout.addView(row3Layout,   MyUtil.getLinearLayoutParam(2));

        ImageView btnDown = new ImageView(c);
        btnDown.setPadding(0, 0, MyUtil.DPtoPX(c, 35), 0);
        MyBitmapUtil.setImageAsset(c, btnDown, "btn_downad_normal.png", MyUtil.DPtoPX(c, 70), MyUtil.DPtoPX(c, 60));
        row3Layout.addView(btnDown);
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always animates from the fully open margin 0 to maxPos.x, whatever the panel's
                // current position.
                moveEnd(0, maxPos.x);
            }
        });
        return adLayout;
    }

    /**
     * Adds a 112dp bar over the page, with the guide button on the right and the home button on
     * the left. Each button uses its 24dp side margin as its top margin too.
     */
    private void addTopLayout(Context c, RelativeLayout parentLayout){
        RelativeLayout topLayout = new RelativeLayout(c);
        MyBitmapUtil.setBackgroundImageAsset(c, topLayout, "shadow.png");
        parentLayout.addView(topLayout, new LinearLayout.LayoutParams(-1, MyUtil.DPtoPX(c, 112)));

        ImageView imgGuide = new ImageView(c);
        MyUtil.setButtonSelector(imgGuide, MyBitmapUtil.getAssetsDrawable(c, "guide.png"),
                MyBitmapUtil.getAssetsDrawable(c, "guide_rollover.png"));
        RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(-1);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.rightMargin = MyUtil.DPtoPX(c, 24);
        param.topMargin = param.rightMargin;
        param.width = MyUtil.DPtoPX(c, 60);
        param.height = MyUtil.DPtoPX(c, 60);
        topLayout.addView(imgGuide, param);

        imgGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideEvviza guide = new GuideEvviza(guideListener);
                // The guide gets the whole push map; its result comes back through guideListener.
                guide.show(PushActivity.this, PushActivity.this.map);
            }
        });

        // ServiceInfoFlag N removes the guide button from the layout.
        if(getMapData("ServiceInfoFlag").equals("N")){
            imgGuide.setVisibility(View.GONE);
        }

        ImageView btnHome = new ImageView(c);
        btnHome.setId(DEF_ID_BTN_HOME);
        MyUtil.setButtonSelector(btnHome, MyBitmapUtil.getAssetsDrawable(c, "bt_home.png"),
                MyBitmapUtil.getAssetsDrawable(c, "bt_home_rollover.png"));
        RelativeLayout.LayoutParams paramBtn = MyUtil.getRelativeLayoutParam(-1);
        paramBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramBtn.leftMargin = MyUtil.DPtoPX(c, 24);
        paramBtn.topMargin = paramBtn.leftMargin;
        paramBtn.width = MyUtil.DPtoPX(c, 88);
        paramBtn.height = MyUtil.DPtoPX(c, 60);
        topLayout.addView(btnHome, paramBtn);

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlertClick();
                Intent i = new Intent(c, LoadEvviza.class);
                // CLEAR_TOP together with SINGLE_TOP brings an existing LoadEvviza to the front
                // and hands it these extras, instead of stacking another copy.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                i.putExtra("categoryID", categoryID);
                i.putExtra("SubCategoryID", subCategoryID);

                i.putExtra("LINKOPTION", "PUSH");
                PushActivity.this.startActivity(i);
                PushActivity.this.finish();
            }
        });
    }

    /**
     * Records a show statistic of type h for this push and ad. It runs from the home button, and
     * so also from the exit dialog's Cancel.
     */
    private void setAlertClick(){
        DBOpenHelper db = new DBOpenHelper(getApplicationContext());
        db.insertStatShow(getMapData("ContentsID"), getMapData("AppPkgName"), 'p', "h", getMapData("ADID"));
        db.close();
    }

    /**
     * Whatever the dialog returns, reports the push's ServiceInfoID to the server. The result
     * value is not used, and failures are only logged.
     */
    GuideEvviza.OnGuideListener guideListener = new GuideEvviza.OnGuideListener() {
        @Override
        public void OnDialogResult(int result) {
            try {
                JSONObject json = MyUtil.getHeaderCommon(getApplicationContext());
                json.put("ServiceInfoID", MyUtil.getMapBlank(map, "ServiceInfoID"));
                HttpRequestUtils.request("http://api.adserver.example/xml/sdk/ServiceInfoClick.php", json.toString());
            } catch (Exception e) {
                MyUtil.printStackTrace(e);
            }
        }
    };

    /**
     * Drag state captured at ACTION_DOWN: the finger's raw Y and the panel's margins at that
     * moment.
     */
    private float yRawOffset;
    private float leftOffset;
    private float topOffset;

    /**
     * The WebView sits below a 112dp blank spacer inside a ScrollView, so the page scrolls as one
     * column beneath the top bar with its own scrollbars off.
     */
    private void addBodyLayout(Context c, RelativeLayout parentLayout){
        WebView webView = new WebView(c);

        RelativeLayout.LayoutParams param = MyUtil.getRelativeLayoutParam(1);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollContainer(false);

        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout blankLayout = new LinearLayout(c);
        layout.addView(blankLayout, new LinearLayout.LayoutParams(-1, MyUtil.DPtoPX(c, 112)));
        layout.addView(webView);

        ScrollView scrollView = new ScrollView(c);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(layout);
        parentLayout.addView(scrollView, param);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setClickable(true);
        webView.setFocusable(false);
        webView.setLongClickable(false);
        webView.setFocusableInTouchMode(false);
        // Page scripts can call Android.sdkLink(pkgName), which reaches appLink on the main
        // thread.
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        webView.loadUrl(getMapData("ContentsURL"));
        webView.setWebViewClient(new WebViewClient(){
            // Fades the page in each time a load finishes.
            public void onPageFinished(WebView view, String url) {
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                view.startAnimation(anim);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler ,error);
            }
        });
    }

    public class WebAppInterface {
        WebAppInterface(){}
        @JavascriptInterface
        public void sdkLink(final String pkgName) {
            // The page calls in on a background thread; the dialog needs the main thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    appLink(pkgName);
                }
            });
        }
    }

    /**
     * Null or empty package names are ignored. An installed app gets an 'r' link statistic and is
     * launched; if it has no launch intent, the statistic is still written but nothing opens.
     * Otherwise a dialog offers the market page, and only confirming writes the 'i' statistic and
     * the install record.
     */
    private void appLink(final String pkgName){
        if(pkgName == null || pkgName.equals("")) return;

        final Context c = getApplicationContext();
        if(MyUtil.isPackageExist(c, pkgName)) {
            DBOpenHelper db = new DBOpenHelper(c);
            db.insertInfoLinkStat(getMapData("ContentsID"), pkgName, 'p', 'r');
            db.close();

            Intent i = c.getPackageManager().getLaunchIntentForPackage(pkgName);
            if(i == null) return;
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            c.startActivity(i);
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("마켓으로 이동합니다").setMessage("해당 정보와 연결된 어플리케이션을 설치하시려면 마켓 이동 후 설치하시기 바랍니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             DBOpenHelper db = new DBOpenHelper(c);
                             db.insertInfoLinkStat(getMapData("ContentsID"), pkgName, 'p', 'i');
                            db.insert_AppInstall(getMapData("ContentsID"), pkgName, "p");
                            db.close();

                             dialog.dismiss();

                             Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
                             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                             PushActivity.this.startActivity(i);
                         }
                    }).setNegativeButton("취소",new DialogInterface.OnClickListener(){
                       public void onClick(DialogInterface dialog,int which){
                           dialog.dismiss();
                       }
                    });
            dialog.show();
        }
    }

    private LinearLayout showContents(Context c, String type){
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);

        if(type.equals("I")){
            ImageView imageView = new ImageView(c);
            imageView.setId(DEF_ID_IMAGEVIEW);
            imageView.setAdjustViewBounds(true);
            // The image is loaded off the main thread at the screen width minus a 22dp margin on
            // each side.
            AsyncImageLoad loader = new AsyncImageLoad(imageView, screenSz.x - MyUtil.DPtoPX(c, 22) * 2);
            loader.execute(getMapData("ADURL"));
            playingView = imageView;
            playingView.setTag("ADURL");

            layout.addView(imageView);

            // A missing size becomes 0; see checkContentsSize for how that case comes out.
            int w = Integer.parseInt((getMapData("ADContentsWidth").length() > 0) ? getMapData("ADContentsWidth") : "0");
            int h = Integer.parseInt((getMapData("ADContentsHeight").length() > 0) ? getMapData("ADContentsHeight") : "0");
            checkContentsSize(c, new PointF(w, h));
        }else {
            MyBitmapUtil.setBackgroundNineImageAsset(c, layout, "bg_moviead.9.png");
            final VideoView videoView = new VideoView(c);
            videoView.setId(DEF_ID_VIDEOVIEW);
            playingView = videoView;

            // A full-screen ad plays FlashADURL first. The tag records which clip is loaded, so
            // checkStep and the completion listener can tell the two apart.
            if(getMapData("ADFullScreen").equals("Y")) {
                videoView.setVideoURI(Uri.parse(getMapData("FlashADURL")));
                playingView.setTag("FlashADURL");
            }else{
                videoView.setVideoURI(Uri.parse(getMapData("ADURL")));
                playingView.setTag("ADURL");
            }

            // Every prepared clip plays from the start through videoViewController, which also
            // resumes any countdown.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.seekTo(0);
                    videoViewController(true, true);
                }
            });

            // When the full-screen clip ends, the panel collapses, and checkStep then loads the
            // ADURL clip. When the regular clip ends, it just pauses.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    videoViewController(false, false);
                    if(playingView.getTag().equals("FlashADURL")) moveEnd(0, maxPos.x);
                }
            });

            // Returning true marks the error as handled, so MediaPlayer shows no error dialog and
            // does not call the completion listener.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.stopPlayback();
                    return true;
                }
            });

            int w = Integer.parseInt((getMapData("ADContentsWidth").length() > 0) ? getMapData("ADContentsWidth") : "0");
            int h = Integer.parseInt((getMapData("ADContentsHeight").length() > 0) ? getMapData("ADContentsHeight") : "0");
            checkContentsSize(c, new PointF(w, h));

            LinearLayout videoLayout = new LinearLayout(c);
            videoLayout.setId(DEF_VIDEO_LAYOUT);
            videoLayout.setGravity(Gravity.CENTER);

            videoLayout.addView(videoView, MyUtil.getLinearLayoutParam(1));

            int padding = MyUtil.DPtoPX(c, 20);
            videoLayout.setPadding(padding, padding, padding, padding);
            layout.addView(videoLayout);

            ImageView btnMute = new ImageView(c);
            btnMute.setId(DEF_ID_BTN_MUTE);
            // The tag holds the mute state. Video ads start muted, with the media stream set to 0.
            btnMute.setTag(true);
            setVolumeImage(btnMute, true, false);

            MyUtil.setMediaVolume(c, 0);
            btnMute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isMute = !((Boolean) v.getTag());
                    v.setTag(isMute);
                    setVolumeImage(v, isMute, false);
                }
            });

            ImageView btnPause = new ImageView(c);
            btnPause.setId(DEF_ID_PAUSE);
            int iconSize = MyUtil.DPtoPX(c, 60);
            MyBitmapUtil.setImageAsset(c, btnPause, "btn_stop.png", iconSize, iconSize);
            btnPause.setPadding(MyUtil.DPtoPX(c, 29), 0, 0, 0);

            // The tag holds whether the video is playing, and videoViewController overwrites it
            // with the real state. After onPrepared it is true, so the first click passes false
            // and pauses.
            btnPause.setTag(false);
            btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOn = !((Boolean) v.getTag());
                    v.setTag(isOn);
                    videoViewController(false, isOn);
                }
            });

            LinearLayout ctrlLayout = new LinearLayout(c);
            ctrlLayout.setId(DEF_ID_VIDEOCTRL);
            ctrlLayout.setOrientation(LinearLayout.HORIZONTAL);
            ctrlLayout.setGravity(Gravity.RIGHT);
            ctrlLayout.addView(btnMute);
            ctrlLayout.addView(btnPause);
            ctrlLayout.setPadding(0, 0, MyUtil.DPtoPX(c, 37), MyUtil.DPtoPX(c, 33));
            layout.addView(ctrlLayout);
        }
        return layout;
    }

    /**
     * Acts only for ADDisplayType M. play true shows the stop icon, starts the video (from 0 when
     * isInit) and resumes the countdown. play false shows the play icon, pauses the video and
     * pauses the countdown. Because CashTimer's resume and pause both reset the count, any pause
     * means waiting the full videoTime again.
     */
    private void videoViewController(boolean isInit, boolean play){
        try {
            if(getMapData("ADDisplayType") == null) return;
            if (!getMapData("ADDisplayType").equals("M")) return;

            ImageView btnPlay = (ImageView) findViewById(DEF_ID_PAUSE);
            VideoView videoView = (VideoView) findViewById(DEF_ID_VIDEOVIEW);
            int iconSize = MyUtil.DPtoPX(getApplicationContext(), 60);
            if (play) {
                MyBitmapUtil.setImageAsset(getApplicationContext(), btnPlay, "btn_stop.png", iconSize, iconSize);

                if (isInit) {
                    videoView.seekTo(0);
                    videoView.start();
                } else {
                    videoView.start();
                }

                if(existAD && cashTimer != null) cashTimer.resume();
            } else {
                MyBitmapUtil.setImageAsset(getApplicationContext(), btnPlay, "btn_play.png", iconSize, iconSize);
                videoView.pause();

                if(existAD && cashTimer != null) cashTimer.pause();
            }
            btnPlay.setTag(play);
        }catch(Exception e){
            MyUtil.printStackTrace(e);
        }
    }

    /**
     * Advances the step marker for a move toward endPoint, where 0 means opening and anything else
     * means collapsing. With END no step runs, but the sound is still set below.
     */
    private void checkStep(float endPoint){
        VideoView videoView = (VideoView) findViewById(DEF_ID_VIDEOVIEW);
        String stepTag = playingView.getTag().toString();

        if(stepTag.equals("END")) {
        }else if(endPoint == 0){
            // Opening a video ad loads BigSizeVideoURL and plays it from the start. The tag is
            // left as it was, so the countdown starts only when the tag is ADURL.
            if(getMapData("ADDisplayType").equals("M")){
                if(videoView != null) {
                    videoView.stopPlayback();
                    videoView.setVideoURI(Uri.parse(getMapData("BigSizeVideoURL")));
                    videoViewController(true, true);

                    if(playingView.getTag().equals("ADURL")){
                        checkTimer();
                    }
                }
            }else{
                // Opening an image ad settles the reward at once and ends the steps.
                ImageView imageView = (ImageView) findViewById(DEF_ID_IMAGEVIEW);
                if(imageView != null){
                    checkCash();
                    playingView.setTag("END");
                }
            }
        }else{
            if(getMapData("ADDisplayType").equals("M")) {
                if (videoView != null) {
                    // Collapsing during the full-screen clip replaces it with the regular ADURL
                    // clip and moves the marker on. Any collapse of a video ad pauses the
                    // countdown.
                    if(stepTag.equals("FlashADURL")){
                        videoView.stopPlayback();
                        videoView.setVideoURI(Uri.parse(getMapData("ADURL")));
                        videoView.start();
                        playingView.setTag("ADURL");
                    }
                }
                if(existAD && cashTimer != null) cashTimer.pause();
            }
        }

        // Sound comes on while opening and is muted while collapsing. With isKey false, this also
        // sets the media stream.
        if(videoView != null){
            if(endPoint ==  0){
                setVolumeImage(null, false, false);
            }else{
                setVolumeImage(null, true, false);
            }
        }
    }

    /**
     * checkStep runs before the animation, so clip swaps and the reward check happen as the move
     * begins. Duration is one millisecond per pixel; for example, 0 to a maxPos.x of 680 takes 680
     * ms.
     */
    private void moveEnd(final View view, final RelativeLayout.LayoutParams lp, final float frMargin, final float toMargin){
        checkStep(toMargin);

        long duration = (long) Math.abs(frMargin-toMargin);
        ValueAnimator animator = ValueAnimator.ofFloat(frMargin, toMargin);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float margin  = (Float) animation.getAnimatedValue();
                int lMargin = (int) margin;
                // The top margin stays on the diagonal; for example, a margin of 340 with maxPos
                // (680, 1600) gives a top of 800.
                int tMargin = (int) (margin / maxPos.x * maxPos.y);
                lp.setMargins(lMargin, tMargin, 0,0);
                view.setLayoutParams(lp);
                setAdViewAlpha(lMargin);
            }
        });
        animator.start();
    }

    /**
     * Moves the panel found by ID, using its current layout params. This path is used by the
     * collapse button, the end of the full-screen clip and the one-second hide.
     */
    private void moveEnd(float frMargin, float toMargin){
        View view = findViewById(DEF_ID_ADVIEW);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        moveEnd(view, lp, frMargin, toMargin);
    }

    /**
     * Within 10px of fully open, the notice rows and video controls are shown and the video gets
     * its 20dp padding. Farther out they are hidden and the padding removed, so the collapsed
     * panel shows only the content.
     */
    private void setAdViewAlpha(float lMargin){
        VideoView videoView = (VideoView) findViewById(DEF_ID_VIDEOVIEW);
        if(lMargin <= 10){
            if(findViewById(DEF_ID_NOTILAYOUT) != null) findViewById(DEF_ID_NOTILAYOUT).setVisibility(View.VISIBLE);
            if(findViewById(DEF_ID_VIDEOCTRL) != null) findViewById(DEF_ID_VIDEOCTRL).setVisibility(View.VISIBLE);
            if(videoView != null) {
                int padding = MyUtil.DPtoPX(getApplicationContext(), 20);
                findViewById(DEF_VIDEO_LAYOUT).setPadding(padding, padding, padding, padding);
            }
        }else{
            if(findViewById(DEF_ID_NOTILAYOUT) != null) findViewById(DEF_ID_NOTILAYOUT).setVisibility(View.INVISIBLE);
            if(findViewById(DEF_ID_VIDEOCTRL) != null) findViewById(DEF_ID_VIDEOCTRL).setVisibility(View.INVISIBLE);
            if(videoView != null) findViewById(DEF_VIDEO_LAYOUT).setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Only vertical finger movement counts, and half of it moves the panel along the diagonal. For
     * example, a 200px drag down adds 100 to the left margin and 100*maxPos.y/maxPos.x to the top
     * margin.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            //시작위치 Margin값 설정
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
            // Computed before the switch; on ACTION_DOWN it uses the previous gesture's offset but
            // is not read.
            float distance = (event.getRawY() - yRawOffset)/2;
            // While either coordinate of maxPos is 0, touches are swallowed; this also keeps the
            // division by maxPos.x defined.
            if(maxPos.x * maxPos.y == 0) return true;

            // Any touch cancels the pending one-second collapse of a full-screen image ad.
            if(mDelayHideHandler != null) mDelayHideHandler.removeCallbacksAndMessages(null);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    yRawOffset = event.getRawY();
                    topOffset = lp.topMargin;
                    leftOffset = lp.leftMargin;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int lMargin  = (int) (distance + leftOffset);
                    int tMargin = (int) (distance / maxPos.x * maxPos.y + topOffset);
                    // The left margin stays strictly between 0 and maxPos.x. A move past either
                    // end returns false and leaves the panel where it was.
                    if(lMargin > 0 && !(lMargin >= maxPos.x)) {
                        lp.leftMargin = lMargin;
                        lp.topMargin = tMargin;
                        lp.bottomMargin = 0;
                        lp.rightMargin = 0;
                        view.setLayoutParams(lp);
                        setAdViewAlpha(lMargin);
                    }else{
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // On release the margin is clamped to 0..maxPos.x. A downward drag, or a
                    // release at margin 0 (such as a tap on the open panel), collapses; anything
                    // else opens. For example, dragging up 40px from the collapsed position opens
                    // fully.
                    lMargin = (int) (distance + leftOffset);
                    tMargin = (int) (distance / maxPos.x * maxPos.y + topOffset);
                    if(lMargin > maxPos.x) lMargin = (int) maxPos.x;
                    if(lMargin < 0) lMargin = 0;

                    boolean isDown = distance > 0;
                    if(isDown || lMargin == 0){
                        moveEnd(view, lp, lMargin, maxPos.x);
                    }else{
                        moveEnd(view, lp, lMargin, 0);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Scales the longer side of the content to 200dp, keeping the aspect ratio; for example,
     * 640x360 at 2x density gives 400x225 px. maxPos becomes the screen size minus that box, and
     * vertically also minus MyUtil.getSystemHeight. With both sizes 0, the float division gives
     * NaN, which casts to 0, so w is 0 and maxPos.x is the full screen width.
     */
    private void checkContentsSize(Context c, PointF sz){
        int w, h;
        if(sz.x > sz.y){
            w = MyUtil.DPtoPX(c, 200);
            h = (int) (w*sz.y /sz.x);
        }else{
            h = MyUtil.DPtoPX(c, 200);
            w = (int) (h*sz.x /sz.y);
        }
        maxPos.x = screenSz.x - w;
        maxPos.y = screenSz.y-MyUtil.getSystemHeight(c) - h;
    }

    private String getMapData(String key){
        return MyUtil.getMapBlank(map, key);
    }

    /**
     * A null v means the mute button found by ID. The tag records the mute state. isKey true only
     * swaps the icon; false also sets the media volume to 0, or to systemVolume when unmuting.
     */
    private void setVolumeImage(View v, boolean isMute, boolean isKey){
        int iconSize = MyUtil.DPtoPX(getApplicationContext(), 60);
        if(v == null) {
            v = findViewById(DEF_ID_BTN_MUTE);
        }

        if(!isMute) {
            if(v!=null) v.setTag(false);
            MyBitmapUtil.setImageAsset(getApplicationContext(), (ImageView)v, "btn_soundon.png", iconSize, iconSize);
            if(!isKey) MyUtil.setMediaVolume(getApplicationContext(), systemVolume);
        }else{
            if(v!=null) v.setTag(true);
            MyBitmapUtil.setImageAsset(getApplicationContext(), (ImageView)v, "btn_soundoff.png", iconSize, iconSize);
            if(!isKey) MyUtil.setMediaVolume(getApplicationContext(), 0);
        }
    }

    /**
     * Counts down startTime seconds, with cnt mirroring the number shown in the countdown text.
     */
    private class CashTimer extends CountDownTimer {
        int cnt = 0;
        public CashTimer(long startTime, long interval) {
            super(startTime * 1000, interval);
            cnt = (int) startTime;
        }

        public void setCnt(int count){
            cnt = count;
            setText("적립까지 남은 시간:" + cnt);
        }

        /**
         * Restarts from the full videoTime rather than from where the countdown stopped.
         */
        public void resume(){
            setCnt(videoTime);
            cancel();
            start();
        }

        /**
         * Cancels and shows the full videoTime again, so no partial progress is kept.
         */
        public void pause(){
            setCnt(videoTime);
            cancel();
        }

        /**
         * Reaching zero clears the text and sends the reward through checkCash.
         */
        public void onFinish() {
            setText("");
            checkCash();
        }

        public void onTick(long millisUntilFinished) {
            cnt--;
            setText("적립까지 남은 시간:" + cnt);
        }

        private void setText(String msg){
            if(findViewById(DEF_ID_CASH_NOTI) != null) ((TextView)findViewById(DEF_ID_CASH_NOTI)).setText(msg);
        }
    }

    /**
     * Runs the countdown only while an ad exists, reward display is on and nothing is settled.
     * Otherwise it marks END, so later opens skip every step in checkStep.
     */
    private void checkTimer(){
        if (existAD && isDisplayCash && !applyCash){
            if(cashTimer == null){
                cashTimer = new CashTimer(videoTime, 1000);
                cashTimer.start();
            }else{
                cashTimer.resume();
            }
        }else{
            playingView.setTag("END");
        }
    }

    /**
     * When an ad exists, reports completion with ClickType c and amount cash[0]; any non-null
     * reply counts as success. Whether or not a report was sent, a zero reward with no reply is
     * stored locally and treated as settled.
     */
    private void checkCash(){
        if(applyCash) return;

        TextView txtCash = (TextView)findViewById(DEF_ID_CASH_NOTI);
        String retStr = null;
        if(existAD){
            try {
                JSONObject json = new JSONObject();
                json.put("ADDisplayType", getMapData("ADDisplayType"));
                json.put("ADType", getMapData("ADType"));
                json.put("ContentsType", "p");
                json.put("ContentsID",getMapData("ContentsID"));
                json.put("AppPkgName", getMapData("AppPkgName"));
                json.put("ADID", getMapData("ADID"));
                json.put("RewardAmount",cash[0]);
                json.put("ClickType", "c");
                json.put("ClickTime", MyUtil.getNowDate("yyyyMMddHHmmss"));

                JSONArray array = new JSONArray();
                array.put(json);

                JSONObject header = MyUtil.getHeaderCommon(getApplicationContext());
                header.put("ADClickList", array);

                retStr = HttpRequestUtils.request("http://api.adserver.example/xml/sdk/SetADClickInfo.php", header.toString());
            } catch (Exception e) {
                MyUtil.printStackTrace(e);

                // Exceptions show the failure toast only when there was a reward to lose.
                if(cash[0] != 0 && retStr == null) {
                    Toast.makeText(getApplicationContext(),
                            "적립에 실패했습니다.\n네트워크 상태를 확인하시고 다시 시도해 주세요",Toast.LENGTH_SHORT).show();
                }
            }

            // On success the result text replaces the countdown, the steps end, the timer is
            // dropped and the badge is hidden.
            if(retStr != null){
                txtCash.setText(cash[0]+"원이 적립되었습니다.");
                playingView.setTag("END");
                cashTimer = null;
                applyCash = true;
                if(findViewById(DEF_ID_CASH_SHOW) != null) findViewById(DEF_ID_CASH_SHOW).setVisibility(View.GONE);
            }
        }else{
            // Without an ad, the notice text is hidden.
            txtCash.setVisibility(View.INVISIBLE);
        }

        DBOpenHelper fdb = new DBOpenHelper(getApplicationContext());
        // The json passed here is the push-record field, not the request object built in the try
        // block above.
        if(retStr == null && cash[0] == 0) {
            fdb.insertStatAd(json, 'p', 'c');
            applyCash=true;
            if(findViewById(DEF_ID_CASH_SHOW) != null) findViewById(DEF_ID_CASH_SHOW).setVisibility(View.GONE);
        }
        // A failed reward is not recorded, so the ad stays and can be tried again.
        if(retStr != null || cash[0] == 0) fdb.insertAD(getMapData("ADID"), 'c');
        fdb.close();
    }

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // Collapses the panel from the fully open position.
            moveEnd(0, maxPos.x);
        }
    };
    /**
     * Null until checkTimer first runs. It is set back to null when checkCash settles the reward,
     * and again in onStart once the reward is settled.
     */
    private CashTimer cashTimer;
}
