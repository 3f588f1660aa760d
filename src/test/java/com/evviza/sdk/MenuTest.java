/*
 * Drives the drawer's menus in the SDK's main screen on a tall screen. setUp starts a fresh main
 * activity for each test. menu() opens one menu and checks which row it was opened for, and
 * leave() closes it with its back button and hands the result back to the main activity. Saved
 * settings are only checked in App.db after leave, because the tests expect the menu to store its
 * choices when it closes. Other checks cover toasts, recorded server requests, launcher broadcasts
 * and the activities that start next.
 */
package com.evviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9 to 15: the drawer's menus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class MenuTest {

	private Application app;
	/**
	 * The main activity every menu is opened from, and the one that receives each menu's result in
	 * leave().
	 */
	private WinkleMainActivity main;

	/**
	 * Runs before every test, so each test starts from its own main activity returned by
	 * App.sdkRun.
	 */
	@Before
	public void setUp() throws Exception {
		app = App.phone();
		main = App.sdkRun();
	}

	/* the drawer opened with its menu button and a row tapped */
	private MenuActivity menu(int row) throws Exception {
		App.tap(App.imageIn(main.findViewById(0x71020004)));
		// One second of simulated time passes so the drawer can finish opening before a row inside
		// it is tapped.
		App.later(Duration.ofSeconds(1));
		App.tap(main.findViewById(0x71020002).findViewById(row));
		MenuActivity menu = App.follow(MenuActivity.class);
		// The tapped row's id must come back as the TYPE extra. With a default of 0, a missing
		// extra fails for every row used here, rows 1 to 7.
		assertEquals(row, menu.getIntent().getIntExtra("TYPE", 0));
		return menu;
	}

	/* the menu's back button, and its result handed to the main screen */
	private void leave(MenuActivity menu) {
		App.tap(menu.findViewById(99));
		assertTrue(menu.isFinishing());
		// The test delivers the result itself, with request code 1, using the result code and
		// intent the menu set before finishing.
		main.onActivityResult(1, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
	}

	@Test
	public void screenOrderDragsACategoryUpAndThePagesFollow() throws Exception {
		MenuActivity menu = menu(1);
		ListView list = (ListView) menu.findViewById(1);
		View first = list.getChildAt(0), third = list.getChildAt(2);
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag presses 5 px below the third row's top, moves to 5 px below the first row's top
		// after 50 ms, and lifts there after 100 ms, all at mid-width.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, third.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, first.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, first.getTop() + 5, 0));
		App.idle();
		// After the drag, the second TextView of the list's first row must show the moved
		// category.
		assertEquals("문화", App.all(list.getChildAt(0), TextView.class).get(1).getText().toString());

		leave(menu);
		// Uses distinct, so one value back means every row of category 3 now has order 1.
		assertEquals("1", App.db("select distinct orders from myCategory where categoryID=3"));
		App.back(main); // closes the drawer
		App.later(Duration.ofSeconds(1));
		// After the drawer closes, a second passes and a new main activity is expected; its
		// spinner text must show the category moved to the top.
		WinkleMainActivity again = App.follow(WinkleMainActivity.class);
		assertEquals("문화", ((TextView) again.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());
	}

	@Test
	public void alarmSettingsAreSavedAndShownAgainLeavingTheEtiquetteHoursAlone() throws Exception {
		App.exec("update myConfig set applyTime='Y'");
		MenuActivity menu = menu(2);
		App.tap(menu.findViewById(2)); // vibration on
		App.tap(menu.findViewById(4)); // no time-out
		leave(menu);
		assertEquals("A", App.db("select alarmEffect from myConfig"));
		assertEquals("0", App.db("select timeoutSec from myConfig"));
		assertEquals("N", App.db("select notUse from myConfig"));
		assertEquals("Y", App.db("select applyTime from myConfig"));

		App.later(Duration.ofSeconds(1));
		menu = menu(2);
		// Each toggle keeps its on/off state as a Boolean tag, which is how the reopened menu is
		// checked against what was saved.
		assertEquals(true, menu.findViewById(2).getTag());
		assertEquals(false, menu.findViewById(4).getTag());
		App.tap(menu.findViewById(7)); // refuse pushes
		leave(menu);
		assertEquals("Y", App.db("select notUse from myConfig"));

		App.later(Duration.ofSeconds(1));
		menu = menu(2);
		App.tap(menu.findViewById(4)); // time-out on, its minutes cleared
		((EditText) menu.findViewById(3)).setText("");
		leave(menu);
		// Switching the time-out on with its minutes left empty still saves 0, and the reopened
		// menu shows the time-out as off.
		assertEquals("0", App.db("select timeoutSec from myConfig"));
		App.later(Duration.ofSeconds(1));
		assertEquals(false, menu(2).findViewById(4).getTag());
	}

	@Test
	public void etiquetteHoursArePickedSwitchedOnAndSaved() throws Exception {
		MenuActivity menu = menu(3);
		// While the etiquette switch is off, tapping the start time must not open a dialog. View
		// 1008 turns the switch on.
		App.tap(menu.findViewById(1002)); // off: the picker does not open
		assertEquals(null, ShadowDialog.getLatestDialog());
		App.tap(menu.findViewById(1008));
		App.tap(menu.findViewById(1002));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(22, 30);
		App.tap(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
		assertEquals("22:30", ((TextView) menu.findViewById(1002)).getText().toString());
		leave(menu);
		// The picked 22:30 is stored as "2230". The end time is not touched and stays "0700".
		assertEquals("2230", App.db("select PushExpFrom from myConfig"));
		assertEquals("0700", App.db("select PushExpTo from myConfig"));
		assertEquals("Y", App.db("select applyTime from myConfig"));
	}

	@Test
	public void inquiryChecksMessageAndEmailThenReachesTheServer() throws Exception {
		MenuActivity menu = menu(4);
		App.tap("보내기");
		// The message is checked before the e-mail. With both wrong, only the message toast shows,
		// and the menu stays open until both pass.
		assertEquals("메세지 내용을 입력해 주세요", ShadowToast.getTextOfLatestToast());
		((EditText) menu.findViewById(3)).setText("알림이 너무 자주 와요");
		((EditText) menu.findViewById(4)).setText("me@example");
		App.tap("보내기");
		assertEquals("E-mail을 확인해 주세요", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());

		App.tap(menu.findViewById(2)); // an ad inquiry
		((EditText) menu.findViewById(4)).setText("me@example.com");
		App.tap("보내기");
		// The first recorded SetClientInquireInfo body must carry the type chosen by view 2 and
		// the corrected address.
		String sent = App.requests("SetClientInquireInfo").get(0);
		assertTrue(sent.contains("\"InquireType\":\"A\"") && sent.contains("\"EMail\":\"me@example.com\""));
		assertEquals("문의 내용이 전달되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void appInfoShowsTheTerms() throws Exception {
		MenuActivity menu = menu(5);
		App.tap(menu.findViewById(103));
		// Opening the terms shows panel 111 while 114 stays gone. Only tapping the image inside
		// 111 reveals 114.
		assertEquals(View.VISIBLE, menu.findViewById(111).getVisibility());
		assertEquals(View.GONE, menu.findViewById(114).getVisibility());
		assertTrue(App.texts().contains(App.asset("person.txt")));
		App.tap(App.imageIn(menu.findViewById(111)));
		assertEquals(View.VISIBLE, menu.findViewById(114).getVisibility());
	}

	@Test
	public void shortcutMenuSendsTheShortcutAndStoresIt() throws Exception {
		// Broadcasts are counted beforehand, so the check is for exactly one new INSTALL_SHORTCUT,
		// whatever was sent earlier.
		int before = App.broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size();
		MenuActivity menu = menu(6);
		App.tap("바로가기생성");
		List<Intent> sent = App.broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(before + 1, sent.size());
		Intent start = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut must start LoadEvviza, and the shotCut flag must be saved as "Y".
		assertEquals(LoadEvviza.class.getName(), start.getComponent().getClassName());
		assertEquals("Y", App.db("select shotCut from evvizaConfig"));
		assertNotNull(menu);
	}

	@Test
	public void totalRewardShowsAndItsAppComesLater() throws Exception {
		MenuActivity menu = menu(7);
		assertNotNull(App.text("적립금 내역"));
		List<ImageView> images = App.all(menu.getWindow().getDecorView(), ImageView.class);
		// The last ImageView in the window is the one whose app is not offered yet, so tapping it
		// gives only a toast.
		App.tap(images.get(images.size() - 1));
		assertEquals("추후 제공될 예정입니다.", ShadowToast.getTextOfLatestToast());
		leave(menu);
		assertEquals(1, shadowOf((Activity) menu).getResultCode());
	}
}
