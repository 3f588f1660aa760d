/*
 * Runs the SDK's entry screen. On first install it collects the user's consent to three policies;
 * otherwise it shows a loading screen, syncs server data into the local database and opens the
 * main screen. onCreate exits at once when no phone number can be read, then branches on the
 * INSTALL intent extra. The consent screen is built in code inside one FrameLayout, where each
 * checkbox's state lives in its Button tag and the policy panels are found again by fixed view
 * IDs. The loading path runs requestData, which calls only the server controllers whose data is
 * missing, then shows a category dialog or a retry dialog before handing off to
 * WinkleMainActivity.
 */
package com.evviza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evviza.sdk.datas.Controller_CategoryQuery;
import com.evviza.sdk.datas.Controller_ConfigQuery;
import com.evviza.sdk.datas.Controller_ItemQuery;
import com.evviza.sdk.datas.Controller_PushQuery;
import com.evviza.sdk.datas.Controller_SetClientInfo;
import com.evviza.sdk.datas.HttpRequestUtils;
import com.evviza.sdk.extui.AlertView;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyBitmapUtil;
import com.evviza.sdk.utils.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadEvviza extends Activity {

	/**
	 * Opened in onCreate before the phone check and closed in onDestroy. requestData and the
	 * category dialog use it, while setAgreement and nextStep open short-lived helpers of their
	 * own.
	 */
	private DBOpenHelper db;
	/**
	 * Set from the INSTALL extra and false when the extra is absent. It chooses the consent screen
	 * in onCreate and makes loadData finish without requesting anything.
	 */
	private boolean isInstall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context c = getApplicationContext();

		db = new DBOpenHelper(c);

		// Without a phone number the activity shows a toast and closes before any screen is built.
		// db was already opened above, so onDestroy can still close it.
		if (MyUtil.getPhoneNumber(c) == null) {
			Toast.makeText(c, "폰 번호를 인식할 수 없습니다.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// getBooleanExtra returns false when INSTALL is missing, so a plain launch takes the
		// loading path.
		if (getIntent() != null)
			isInstall = getIntent().getBooleanExtra("INSTALL", false);

		if (isInstall)
			showAgreement(c);
		else
			loadMain(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/* install */
	private final int DEF_ID_PERSONAL_INFO = 991;
	/**
	 * Together with the personal-info ID above, these are the view IDs of the three hidden policy
	 * panels. A view button reveals one panel, and the close button hides all three by these IDs.
	 */
	private final int DEF_ID_SERVICE_INFO = 992;
	private final int DEF_ID_LOCATION_INFO = 993;

	/**
	 * IDs of the three policy checkboxes and the shortcut checkbox. The agree button reads each
	 * one's Boolean tag through these IDs.
	 */
	private final int DEF_ID_BTNCHK1 = 901;
	private final int DEF_ID_BTNCHK2 = 902;
	private final int DEF_ID_BTNCHK3 = 904;
	private final int DEF_ID_BTNCHKQUICK = 905;

	/**
	 * IDs of the three view buttons. 906 opens the service panel, 907 the personal-info panel, and
	 * any other ID the location panel.
	 */
	private final int DEF_ID_BTNSHOW1 = 906;
	private final int DEF_ID_BTNSHOW2 = 907;
	private final int DEF_ID_BTNSHOW3 = 908;

	/**
	 * Root of the consent screen, and every ID lookup goes through it. showAgreement must set it
	 * before any consent listener fires.
	 */
	private FrameLayout rootLayout;

	/**
	 * Stacks the title, description, three policy rows, check-all button, agree/reject buttons and
	 * shortcut row in agreeLayout, then adds the three hidden policy panels. The panels join
	 * rootLayout after agreeLayout, so once made visible the FrameLayout draws them on top of the
	 * whole form.
	 */
	private void showAgreement(Context c) {
		int p = MyUtil.DPtoPX(c, 50);

		rootLayout = new FrameLayout(c);
		rootLayout.setBackgroundColor(0xdb000000);
		
		setContentView(rootLayout);

		LinearLayout agreeLayout = new LinearLayout(c);
		agreeLayout.setOrientation(LinearLayout.VERTICAL);
		agreeLayout.setPadding(p, 0, p, 0);
		rootLayout.addView(agreeLayout);

		TextView txtTitle = new TextView(c);
		txtTitle
				.setText(Html
						.fromHtml("<Center><font color='#b7b7b7'>사용자에게 </font><font color='#ffffff'><B>유익한 콘텐츠</B></font><font color='#b7b7b7'>를</font><BR> <font color='#ffffff'><B>알아서 척척</B></font><font color='#b7b7b7'> 전해드립니다.</font></center>"));
		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
		txtTitle.setLineSpacing(0, 1.2f);
		txtTitle.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param = MyUtil
				.getLinearLayoutParam(2);
		param.topMargin = MyUtil.DPtoPX(c, 70);
		agreeLayout.addView(txtTitle, param);

		addDesc(c, agreeLayout);

		agreeLayout.addView(addCheckRow(c, "서비스 이용약관", DEF_ID_BTNCHK1,
				DEF_ID_BTNSHOW1));
		agreeLayout.addView(addCheckRow(c, "개인정보 보호정책", DEF_ID_BTNCHK2,
				DEF_ID_BTNSHOW2));
		agreeLayout.addView(addCheckRow(c, "위치정보 이용약관", DEF_ID_BTNCHK3,
				DEF_ID_BTNSHOW3));

		agreeLayout.addView(addAllCheckRow(c));

		agreeLayout.addView(addAgreeButton(c));
		
		agreeLayout.addView(addQuickLink(c));

		/* description */
		setAgreementDesc(c, "개인정보 보호정책", DEF_ID_PERSONAL_INFO);
		setAgreementDesc(c, "서비스 이용약관", DEF_ID_SERVICE_INFO);
		setAgreementDesc(c, "위치정보 이용약관", DEF_ID_LOCATION_INFO);

	}

	/**
	 * Adds a padded text box explaining what device data is collected and why, centred in its own
	 * wrapper. It returns that wrapper, which is already attached to parent.
	 */
	private LinearLayout addDesc(Context c, LinearLayout parent) {

		TextView textView = new TextView(c);
		MyBitmapUtil.setBackgroundImageAsset(c, textView, "textbox.png");

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		textView.setLineSpacing(0, 1.1f);

		String text = "<font color='#ffffff'><B>"
				+ "사용자의 관심분야를 파악하고 알맞은 콘텐츠를 전달하기 위해 다음과 같은 단말기 정보를 수집합니다.</B></font><BR><BR>"
				+ "<font color='#c7f413'><B>* 수집항목:설치 App 정보 및 App 실행 정보</B></font><BR><BR>"
				+ "<font color='#ffffff'><B>"
				+ "수집된 정보는 사용자의 </font><font color='#c7f413'>관심분야</font><font color='#ffffff'>를 파악하고 </font><font color='#c7f413'>최적화된 콘텐츠</font> <font color='#ffffff'>노출과 발송을 위해 수집되며 이외의 어떤 목적으로도 사용되지 않습니다.<BR><BR>"
				+ "자세한 내용은 각 이용약관을 참고하시기 바랍니다.</font> ";

		textView.setText(Html.fromHtml(text));

		int p = MyUtil.DPtoPX(c, 15);

		LinearLayout layout = new LinearLayout(c);
		layout.setGravity(Gravity.CENTER);
		textView.setPadding(p, p, p, p);
		layout.addView(textView,
				MyUtil.getLinearLayoutParam(1));

		LinearLayout.LayoutParams param = MyUtil
				.getLinearLayoutParam(2);
		param.topMargin = MyUtil.DPtoPX(c, 20);
		param.bottomMargin = param.topMargin;
		parent.addView(layout, param);
		return layout;
	}

	/* 체크 Row */
	private LinearLayout addCheckRow(Context c, String strMsg, int chkId,
			int btnId) {

		// Builds one policy row: a 35dp square checkbox button, its label, and a 190x60dp button
		// that opens the matching policy panel. The checkbox starts unchecked; its tag holds the
		// Boolean state that setCheckBox draws and the agree button checks.
		LinearLayout chkboxLayout = new LinearLayout(c);
		Button chk = new Button(c);
		chk.setId(chkId); // 체크 아이디.
		chk.setTag(false);
		setCheckBox(c, chk);
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the stored state and redraws the image. The tag must already be a
				// Boolean, as set above.
				Boolean chk = (Boolean) v.getTag();
				v.setTag(!chk);
				setCheckBox(v.getContext(), (Button) v);
			}
		});
		chkboxLayout.setGravity(Gravity.CENTER);
		chkboxLayout.addView(chk, MyUtil.DPtoPX(c, 35), MyUtil.DPtoPX(c, 35));

		TextView txtDesc = new TextView(c);
		txtDesc.setText(strMsg);
		txtDesc.setGravity(Gravity.CENTER_VERTICAL);
		txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		txtDesc.setTextColor(0xffffffff);
		txtDesc.setPadding(MyUtil.DPtoPX(c, 20), 0, 0, 0);

		TextView btnShow = new TextView(c);
		btnShow.setId(btnId);
		MyBitmapUtil.setBackgroundNineImageAsset(c, btnShow,
				"btSeeContent.9.png");
		btnShow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Swaps to the pressed image on DOWN and back on CANCEL or UP. Only UP opens a
				// panel, so a cancelled touch does nothing.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btSeeContentRollover.9.png");
					break;
				case MotionEvent.ACTION_CANCEL:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btSeeContent.9.png");
					break;
				case MotionEvent.ACTION_UP:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btSeeContent.9.png");

					// The view buttons do not follow the panel IDs' order: the first row's button
					// opens the service panel, the second the personal-info panel, and any other
					// the location panel.
					if (v.getId() == DEF_ID_BTNSHOW1)
						rootLayout.findViewById(DEF_ID_SERVICE_INFO)
								.setVisibility(View.VISIBLE);
					else if (v.getId() == DEF_ID_BTNSHOW2)
						rootLayout.findViewById(DEF_ID_PERSONAL_INFO)
								.setVisibility(View.VISIBLE);
					else
						rootLayout.findViewById(DEF_ID_LOCATION_INFO)
								.setVisibility(View.VISIBLE);
					break;
				}
				// Returning true consumes every event, so the view gets no click handling of its
				// own.
				return true;
			}
		});

		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		layout.setPadding(0, 0, 0, MyUtil.DPtoPX(c, 30));

		layout.addView(chkboxLayout);
		layout.addView(txtDesc, MyUtil.getLinearLayoutParam(
				1, 1));
		layout.addView(btnShow, new LinearLayout.LayoutParams(MyUtil.DPtoPX(c,
				190), MyUtil.DPtoPX(c, 60)));
		return layout;
	}

	/* 아래 버튼. */
	private LinearLayout addAllCheckRow(Context c) {

		// Builds the check-all button. It only sets the three policy checkboxes to checked; it
		// never unchecks them and leaves the shortcut checkbox as it is.
		Button button = new Button(c);
		MyBitmapUtil.setBackgroundNineImageAsset(c, button,
				"btAllCheck.9.png");
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAllCheckRollover.9.png");
					break;
				case MotionEvent.ACTION_CANCEL:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAllCheck.9.png");
					break;
				case MotionEvent.ACTION_UP:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAllCheck.9.png");
					// Found through the activity's content view, which is rootLayout, so the
					// policy rows must already be attached.
					findViewById(DEF_ID_BTNCHK1).setTag(true);
					setCheckBox(v.getContext(),
							(Button) findViewById(DEF_ID_BTNCHK1));

					findViewById(DEF_ID_BTNCHK2).setTag(true);
					setCheckBox(v.getContext(),
							(Button) findViewById(DEF_ID_BTNCHK2));

					findViewById(DEF_ID_BTNCHK3).setTag(true);
					setCheckBox(v.getContext(),
							(Button) findViewById(DEF_ID_BTNCHK3));

					break;
				}
				return true;
			}
		});

		LinearLayout layout = new LinearLayout(c);
		LinearLayout.LayoutParams param = MyUtil
				.getLinearLayoutParam(2);
		param.topMargin = MyUtil.DPtoPX(c, 30);
		param.bottomMargin = param.topMargin;
		param.height = MyUtil.DPtoPX(c, 80);
		layout.addView(button, param);
		return layout;
	}

	/* 동의 버튼. */
	private LinearLayout addAgreeButton(Context c) {

		// Builds the agree and reject buttons side by side, each 80dp tall with 5dp margins
		// between them.
		Button btnAgree = new Button(c);
		MyBitmapUtil.setBackgroundNineImageAsset(c, btnAgree, "btAgree.9.png");
		btnAgree.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAgreeRollover.9.png");
					break;
				case MotionEvent.ACTION_CANCEL:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAgree.9.png");
					break;
				case MotionEvent.ACTION_UP:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btAgree.9.png");
					// Each policy checkbox is tested in order, and only the first unchecked one is
					// reported. Returning false stops the agree flow with the screen left open.
					if (!((Boolean) rootLayout.findViewById(DEF_ID_BTNCHK1)
							.getTag())) {
						Toast.makeText(v.getContext(),
								"\"서비스 이용약관\"을 체크해 주세요", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					if (!((Boolean) rootLayout.findViewById(DEF_ID_BTNCHK2)
							.getTag())) {
						Toast.makeText(v.getContext(),
								"\"개인정보 보호정책\"을 체크해 주세요", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					if (!((Boolean) rootLayout.findViewById(DEF_ID_BTNCHK3)
							.getTag())) {
						Toast.makeText(v.getContext(),
								"\"위치정보 이용약관\"을 체크해 주세요", Toast.LENGTH_SHORT)
								.show();
						return false;
					}

					// The server must accept the "Y" install report before anything is stored
					// locally. A null reply or an exception shows the network message and leaves
					// the screen open for another try.
					if (!sendAppInstall(getApplicationContext(), "Y")) {
						Toast.makeText(getApplicationContext(),
								"네트워크 환경을 확인해 주세요",
								Toast.LENGTH_SHORT).show();
						return false;
					}

					// The shortcut checkbox starts checked in addQuickLink, so MyUtil.addQuickIcon
					// runs unless the user cleared it.
					if (((Boolean) rootLayout.findViewById(DEF_ID_BTNCHKQUICK)
							.getTag())) {
						MyUtil.addQuickIcon(c);
					}
					
					// After consent is stored, requestData fills the database. Its result is
					// ignored here; the service starts and the activity closes regardless.
					setAgreement(c, "Y");

					requestData();

					startService(new Intent(c, EvvizaService.class));
					finish();
					break;
				}
				return true;
			}
		});

		Button btnReject = new Button(c);
		MyBitmapUtil.setBackgroundNineImageAsset(c, btnReject,
				"btDisagree.9.png");
		btnReject.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btDisagreeRollover.9.png");
					break;
				case MotionEvent.ACTION_CANCEL:
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btDisagree.9.png");
					break;
				case MotionEvent.ACTION_UP:
					// Server동의 상태 보냄.
					MyBitmapUtil.setBackgroundNineImageAsset(c, v,
							"btDisagree.9.png");

					// Rejecting stores "N" locally and reports it without checking the reply, then
					// closes.
					setAgreement(c, "N");
					sendAppInstall(getApplicationContext(), "N");
					finish();
					break;
				}
				return true;
			}
		});

		LinearLayout layout = new LinearLayout(c);
		LinearLayout.LayoutParams param1 = MyUtil.getLinearLayoutParam(1, 1);
		param1.rightMargin = MyUtil.DPtoPX(c, 5);
		param1.height = MyUtil.DPtoPX(c, 80);
		layout.addView(btnAgree, param1);

		LinearLayout.LayoutParams param2 = MyUtil.getLinearLayoutParam(1, 1);
		param2.leftMargin = MyUtil.DPtoPX(c, 5);
		param2.height = MyUtil.DPtoPX(c, 80);
		layout.addView(btnReject, param2);

		return layout;
	}

	/* button image set */
	private void setCheckBox(Context c, Button btn) {
		// Draws the checked or unchecked image from the Boolean tag. A button without a Boolean
		// tag would fail the unboxing cast.
		boolean status = (Boolean) btn.getTag();
		if (status == false)
			MyBitmapUtil.setBackgroundImageAsset(c, btn, "checkbox2_normal.png");
		else
			MyBitmapUtil.setBackgroundImageAsset(c, btn,
					"checkbox2_checked.png");
	}

	/**
	 * Writes the flag with its own short-lived helper. The update has no WHERE clause, so every
	 * row of evviza gets the same agreeMent value.
	 */
	private void setAgreement(Context c, String agree) {
		DBOpenHelper db = new DBOpenHelper(c);
		String sql = "update evviza set agreeMent='" + agree + "' ";
		db.updateQuery(sql);
		db.close();
	}

	/**
	 * Reports install status, sending the app version, package name and consent flag as header
	 * pairs. True means only that a non-null reply came back; its content is not checked. Any
	 * exception is logged and gives false.
	 */
	private boolean sendAppInstall(Context c, String agree) {
		try {
			String url = "http://api.contentservice.example/xml/sdk/SetAppInstall.php";

			String ret = HttpRequestUtils.request(url, MyUtil.getHeader(c,
					"AppVer", MyUtil.getAppVer(c) + "", "AppPkgName",
					c.getPackageName(), "SDKAgree", agree));
			if (ret == null)
				return false;

			return true;
		} catch (Exception e) {
			MyUtil.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Maps a panel ID to its asset text file. Any ID other than the personal-info or service ID
	 * gets the location text.
	 */
	private String getString(Context c, int type) {
		// type 1
		if (type == DEF_ID_PERSONAL_INFO)
			return MyUtil.getAssetTextFile(c, "person.txt");

		// type 2
		else if (type == DEF_ID_SERVICE_INFO)
			return MyUtil.getAssetTextFile(c, "service.txt");

		// type 3
		return MyUtil.getAssetTextFile(c, "location.txt");
	}

	/* 이용약관 내용 보기 */
	private void setAgreementDesc(Context c, String strtitle, int type) {

		// Builds one hidden policy panel whose view ID is the type, so the view buttons and the
		// close button can find it. It holds a 112dp header with the centred title and close
		// image, a 6dp divider, and a scrollable text box loaded from assets.
		LinearLayout detailLayout = new LinearLayout(c);
		detailLayout.setId(type);
		detailLayout.setVisibility(View.GONE);
		detailLayout.setOrientation(LinearLayout.VERTICAL);
		/* 상단. */
		RelativeLayout topLayout = new RelativeLayout(c);

		/* 타이틀 */
		TextView txtTitle = new TextView(c);
		txtTitle.setText(strtitle);

		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		txtTitle.setTypeface(null, Typeface.BOLD);

		txtTitle.setTextColor(0xff777777);

		RelativeLayout.LayoutParams p = MyUtil
				.getRelativeLayoutParam(LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p.addRule(RelativeLayout.CENTER_VERTICAL);
		topLayout.addView(txtTitle, p);

		/* 닫기 */
		ImageView btnClose = new ImageView(c);
		MyBitmapUtil.setImageAsset(c, btnClose,"btn_close_popup_normal.png", MyUtil.DPtoPX(c, 60),
				MyUtil.DPtoPX(c, 60));

		RelativeLayout.LayoutParams p2 = MyUtil
				.getRelativeLayoutParam(LayoutParams.MATCH_PARENT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p2.rightMargin = MyUtil.DPtoPX(c, 28);
		p2.topMargin = MyUtil.DPtoPX(c, 27);
		topLayout.addView(btnClose, p2);
		// Closing hides all three panels, not just the one holding this button.
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				rootLayout.findViewById(DEF_ID_PERSONAL_INFO).setVisibility(
						View.GONE);
				rootLayout.findViewById(DEF_ID_SERVICE_INFO).setVisibility(
						View.GONE);
				rootLayout.findViewById(DEF_ID_LOCATION_INFO).setVisibility(
						View.GONE);
			}
		});
		LinearLayout.LayoutParams p3 = MyUtil
				.getLinearLayoutParam(2);
		p3.height = MyUtil.DPtoPX(c, 112);
		detailLayout.addView(topLayout, p3);

		/* 구분선 */
		LinearLayout blanklayout = new LinearLayout(c);
		MyBitmapUtil.setBackgroundNineImageAsset(c, blanklayout,"divider_horizontal1.9.png");

		detailLayout.addView(blanklayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MyUtil.DPtoPX(c, 6)));

		/* 내용 */
		TextView textMsg = new TextView(c);

		textMsg.setText(getString(c, type));

		// ScrollingMovementMethod lets long policy text scroll inside the fixed-height box.
		textMsg.setMovementMethod(new ScrollingMovementMethod());
		textMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textMsg.setTextColor(0xff707070);

		int l = MyUtil.DPtoPX(c, 28);
		int t = MyUtil.DPtoPX(c, 38);
		textMsg.setPadding(l, t, l, t);
		MyBitmapUtil.setBackgroundNineImageAsset(c, textMsg,"dialog_txt.9.png");

		// The text box height is the screen height minus 310dp. For example, on a 1920-pixel
		// screen where 310dp converts to 930 pixels, the box gets 990 pixels.
		int ht = c.getResources().getDisplayMetrics().heightPixels;

		LinearLayout.LayoutParams p1 = MyUtil.getLinearLayoutParam(1, 1);
		p1.height = (ht - MyUtil.DPtoPX(c, 310));

		l = MyUtil.DPtoPX(c, 26);
		p1.setMargins(l, MyUtil.DPtoPX(c, 36), l, MyUtil.DPtoPX(c, 40));
		detailLayout.addView(textMsg, p1);

		MyBitmapUtil.setBackgroundNineImageAsset(c, detailLayout,"bg_popup.9.png");

		// Added after agreeLayout, so it is drawn above the form when visible.
		rootLayout.addView(detailLayout);
	}
	
	/* 바로가기 설치 체크 */
	private LinearLayout addQuickLink(Context c) {

		// Builds the shortcut row. Unlike the policy checkboxes this one starts checked, and the
		// agree button reads it to decide whether to call MyUtil.addQuickIcon.
		LinearLayout chkboxLayout = new LinearLayout(c);
		Button chk = new Button(c);
		chk.setId(DEF_ID_BTNCHKQUICK); // 체크 아이디.
		chk.setTag(true);
		setCheckBox(c, chk);
		chk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean chk = (Boolean) v.getTag();
				v.setTag(!chk);
				setCheckBox(v.getContext(), (Button) v);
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

		LinearLayout layoutRow = new LinearLayout(c);
		layoutRow.setOrientation(LinearLayout.HORIZONTAL);
		layoutRow.setGravity(Gravity.CENTER_VERTICAL);
		layoutRow.addView(chkboxLayout);
		layoutRow.addView(txtDesc);
		
		LinearLayout layout = new LinearLayout(c);
		LinearLayout.LayoutParams param = MyUtil
				.getLinearLayoutParam(1);
		param.leftMargin = MyUtil.DPtoPX(c, 5);
		param.topMargin = MyUtil.DPtoPX(c, 30);
		layout.addView(layoutRow, param);
		return layout;
	}

	/* install end */

	private void loadMain(Context c) {
		// Shows a logo and loading text, then defers loadData by 100ms through a Handler on the
		// main thread. This lets the layout be drawn before the synchronous requests in
		// requestData start.
		this.setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		ImageView loadImage = new ImageView(c);
		MyBitmapUtil.setImageAsset(c, loadImage, "img_loading_logo.png",
				MyUtil.DPtoPX(c, 67), MyUtil.DPtoPX(c, 67));

		TextView textView = new TextView(c);
		textView.setGravity(Gravity.CENTER);
		textView.setText("loading ...");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(loadImage);
		layout.addView(textView);

		setContentView(layout);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				loadData();
			}
		}, 100);
	}

	/**
	 * With isInstall set, loading stops here. Otherwise a failed requestData offers a retry, and
	 * success moves on to the category dialog.
	 */
	private void loadData() {
		if (isInstall) {
			// 여기서 종료
			finish();
			return;
		}

		if (!requestData()) {
			// 데이터 처리 실패 및 네트워크 에러
			showNetworkError();
		} else {
			showCategoryList();
		}
	}

	/**
	 * Offers newly found categories when selectAll_New_myCategory returns any. An empty list goes
	 * straight to nextStep.
	 */
	private void showCategoryList() {
		int type = 0;
		ArrayList<HashMap<String, String>> list = db.selectAll_New_myCategory();

		if (list.size() > 0) {
			type = AlertView.TYPE_CATEGORYLIST_ADD;
			final AlertView alertView = new AlertView(this);
			alertView.showAlert(getApplicationContext(), list, type,
					new AlertView.OnAlertViewClickListener() {
						@Override
						public void onClick(int result) {
							alertView.dismiss();

							// Result 1 sends every subCategoryID in myCategory to the server and
							// marks the dialog as shown. A failed send is only logged, and the
							// flag is still set. Any result then continues to nextStep.
							if (result == 1) {
								// 전송
								try {
									JSONObject json = MyUtil
											.getHeaderCommon(getApplicationContext());
									JSONArray jArray = db
											.getCursorJSON_Single("select subCategoryID from myCategory");
									json.put("SubCategoryList", jArray);

									HttpRequestUtils
											.request(
													"http://api.contentservice.example/xml/sdk/SetCategoryList.php",
													json.toString());
								} catch (Exception e) {
									MyUtil.printStackTrace(e);
								}

								db.updateQuery("update evvizaConfig set showCategory='N'");
							}

							nextStep();
						}
					});
		} else {
			nextStep();
		}
	}

	/**
	 * linkOption defaults to an empty string, so equals is never called on null when LINKOPTION is
	 * absent.
	 */
	private void nextStep() {
		String linkOption = "";
		if (getIntent() != null
				&& getIntent().getStringExtra("LINKOPTION") != null)
			linkOption = getIntent().getStringExtra("LINKOPTION");

		// A launch through the shortcut logs a stat row, with the categoryID extra and this
		// package name, before the main screen opens.
		if (linkOption.equals("QUICK")) {
			DBOpenHelper _db = new DBOpenHelper(getApplicationContext());
			_db
					.insertStatShow(getIntent()
							.getStringExtra("categoryID"),
							getApplicationContext().getPackageName(), 'u', "h",
							"");
			_db.close();
		}

		// 정상 실행.
		Intent i = new Intent(this, WinkleMainActivity.class);
		// NEW_TASK with CLEAR_TOP starts the main screen as a task and clears any activities above
		// an existing instance of it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// SubCategoryID is forwarded only when categoryID is present, and it may itself be null.
		if (getIntent() != null
				&& getIntent().getStringExtra("categoryID") != null) {
			i.putExtra("categoryID", getIntent()
					.getStringExtra("categoryID"));
			i.putExtra("SubCategoryID", getIntent().getStringExtra(
					"SubCategoryID"));
		}

		startActivity(i);
		finish();
	}

	/**
	 * Result 1 retries loadData, which runs requestData again and may show this dialog again. Any
	 * other result closes the activity.
	 */
	private void showNetworkError() {
		final AlertView alertView = new AlertView(this);
		alertView.showAlert(getApplicationContext(),
				AlertView.TYPE_NETWORKERROR,
				new AlertView.OnAlertViewClickListener() {
					@Override
					public void onClick(int result) {
						alertView.dismiss();
						if (result == 1) {
							loadData();
						} else {
							finish();
						}
					}
				});
	}

	/**
	 * Fetches only what the database lacks, in a fixed order, and returns false at the first
	 * required request that fails. A missing config or a blank itemQuery triggers the item query;
	 * a missing config or a PushExpFrom of -1 triggers the config query. If either ran, client
	 * info must be sent, and the push query then runs with its result ignored.
	 */
	private boolean requestData() {
		Context c = getApplicationContext();
		boolean isFirst = false;

		HashMap<String, String> configMap = db.selectConfig();
		if (configMap == null
				|| MyUtil.getMapBlank(configMap, "itemQuery").equals("")) {

			isFirst = true;
			if (!Controller_ItemQuery.instance(c).request(db))
				return false;
		}

		// configMap was read before the item query, so null here means the database held no config
		// at the start of this call.
		if (configMap == null || configMap.get("PushExpFrom").equals("-1")) {

			if (!Controller_ConfigQuery.instance(c).request(db))
				return false;
			isFirst = true;

			if (configMap == null)
				configMap = db.selectConfig();
		}

		// isFirst is set when either earlier request ran. A fresh database, for example, runs the
		// item, config, client-info and push queries in that order.
		if (isFirst) {
			if (!Controller_SetClientInfo.instance(c).request())
				return false;
			Controller_PushQuery.instance(c).request(db);
		}

		SparseArray<SparseArray<String>> array = db.selectSubCategory();
		// The category query runs only when no sub-categories are stored. When some are stored it
		// is not called, so it cannot block loading.
		if ((array == null || array.size() < 1)
				&& !Controller_CategoryQuery.instance(c).request(db)) {
			return false;
		}

		// Runs on every successful path, not only the first launch, and inserts a blank category
		// order whenever myCategory has no rows.
		if (db.getMyCategoryCnt() == 0)
			db.insertBlankCategoryOrder();

		return true;
	}
}
