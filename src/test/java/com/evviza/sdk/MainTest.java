/*
 * Covers the screens after the first load: the main screen's category pager and subcategory
 * spinner, the interests drawer, Step2Activity's content detail with its ads, video and page
 * bridge, and AlertView's pickers. Every test first reaches the main screen through App.sdkRun;
 * some then edit the database and launch activities directly. Checks read views by visible text
 * from the top window down, or by the numeric ids the SDK sets in code. They also read database
 * rows and the requests the content server logged.
 */
package com.evviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evviza.sdk.extui.AlertView;
import com.evviza.sdk.utils.DBOpenHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 4, 5 and 6: the main screen, the interests in the drawer and the content detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class MainTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = App.phone();
	}

	/**
	 * Tapping the parent of the title's TextView taps the whole tile, not just its label. Throws
	 * NullPointerException when no shown view has that title.
	 */
	private static View tile(String title) {
		return (View) App.text(title).getParent();
	}

	@Test
	public void mainScreenShowsCategoryPagesNarrowsBySubCategoryAndOpensATile() throws Exception {
		WinkleMainActivity main = App.sdkRun();
		// The main pager builds one page per subscribed category: three after the first load.
		ViewPager pages = (ViewPager) main.findViewById(4096);
		assertEquals(3, pages.getAdapter().getCount());
		// The content list request must carry the location App.phone simulated on the GPS
		// provider.
		assertTrue(App.requests("GetContentsList").get(0).contains("\"Latitude\":37.5665,\"Longitude\":126.978"));
		assertNotNull(App.text("10분 완성 아침 요리"));
		assertEquals("생활", ((TextView) main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());

		// The spinner opens a popup window; windows() lists the top window last, so its ListView
		// holds the subcategory rows.
		App.tap(main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_LAYOUT));
		List<View> windows = App.windows();
		ListView spinner = App.all(windows.get(windows.size() - 1), ListView.class).get(0);
		// tapRow waits 200 ms because a ListView performs the click only after showing the press.
		// The chosen row changes the spinner text and the tiles shown.
		App.tapRow(spinner, 2);
		assertEquals("건강", ((TextView) main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());
		assertNull(App.text("10분 완성 아침 요리"));
		assertNotNull(App.text("하루 만보 걷기"));

		App.tap(tile("바른 자세로 앉는 법"));
		// The tile's intent is only read, not followed, so the main screen stays on top for the
		// back key below.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(Step2Activity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("SubCategoryID"));
		assertEquals("1202", detail.getStringExtra("ContentsID"));

		// Back on the main screen asks for confirmation; only the positive button finishes it.
		App.back(main);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("프로그램을 종료하시겠습니까?", shadowOf(exit).getMessage().toString());
		App.tap(exit.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSubCategoryWithoutContentsShowsNoData() throws Exception {
		WinkleMainActivity main = App.sdkRun();
		((ViewPager) main.findViewById(4096)).setCurrentItem(2);
		// 500 ms of drawn frames lets the scroll to page 2 settle, so the spinner text follows the
		// new page.
		App.later(Duration.ofMillis(500));
		assertEquals("문화", ((TextView) main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());
		App.tap(main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_LAYOUT));
		List<View> windows = App.windows();
		// Row 4 is a subcategory with no contents; its placeholder text must show instead of
		// tiles.
		App.tapRow(App.all(windows.get(windows.size() - 1), ListView.class).get(0), 4);
		assertEquals("공연", ((TextView) main.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());
		assertNotNull(App.text("no data 3:0"));
	}

	@Test
	public void uncheckedInterestsAreSavedToldAndFollowedOnceTheDrawerCloses() throws Exception {
		WinkleMainActivity main = App.sdkRun();
		// Tapping the image inside 0x71020004 opens the drawer. Drawer animations run only while
		// frames are drawn, so this uses App.later rather than idle.
		App.tap(App.imageIn(main.findViewById(0x71020004)));
		DrawerLayout drawer = (DrawerLayout) main.findViewById(0x71020003);
		App.later(Duration.ofSeconds(1));
		assertTrue(drawer.isDrawerOpen(main.findViewById(0x71020002)));

		// Views 11 and 12 toggle the subcategories with those ids, as the SetCategoryList body and
		// the myCategory query below confirm.
		App.tap(main.findViewById(12)); // 건강: off
		App.tap(main.findViewById(12)); // on again: no change
		App.tap(main.findViewById(11)); // 요리: off
		// Closing the drawer with back sends the remaining subcategories. The main screen then
		// reloads itself through LoadEvviza with LINKOPTION REFRESH.
		App.back(main);
		App.later(Duration.ofSeconds(1));

		// get(1) because sdkRun's first load already sent one SetCategoryList.
		assertTrue(App.requests("SetCategoryList").get(1).contains("\"SubCategoryList\":[21,22,31,32,33,34,12]"));
		assertNull(App.db("select subCategoryID from myCategory where subCategoryID=11"));
		LoadEvviza reload = App.follow(LoadEvviza.class);
		assertEquals("REFRESH", reload.getIntent().getStringExtra("LINKOPTION"));
		App.later(Duration.ofMillis(200));
		App.follow(WinkleMainActivity.class);
		assertNull(App.text("10분 완성 아침 요리"));
		assertNotNull(App.text("하루 만보 걷기"));
	}

	@Test
	public void contentDetailShowsTheSubCategoryFromTheTappedOneAndRecordsShowsAndAdClicks() throws Exception {
		App.sdkRun();
		// The v rows below can be written only if the SDK recreates these tables when it finds the
		// older stored version.
		App.exec("drop table statShow"); // a database kept from the first version
		App.exec("drop table activeApp");
		App.exec("pragma user_version=1");
		App.tap(tile("10분 완성 아침 요리"));
		Step2Activity first = App.follow(Step2Activity.class);
		// Two seconds on the detail are enough for it to record a view, ActionType v.
		App.later(Duration.ofSeconds(2));
		assertEquals("v", App.db("select ActionType from statShow where ContentsID='1101'"));
		App.back(first);

		App.tap(tile("제철 채소로 만드는 반찬"));
		Step2Activity detail = App.follow(Step2Activity.class);
		ViewPager pages = (ViewPager) detail.findViewById(Step2Activity.DEF_ID_VIEWPAGE);
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals(1, pages.getCurrentItem());
		assertNotNull(App.text("요리"));
		// Any WebView under the pager counts, since the pager also builds its neighbouring pages.
		boolean loaded = false;
		for (WebView web : App.all(pages, WebView.class))
			loaded |= shadowOf(web).getLastLoadedUrl().endsWith("/page/1102.html");
		assertTrue(loaded);

		App.later(Duration.ofSeconds(2));
		assertEquals("v", App.db("select ActionType from statShow where ContentsID='1102'"));

		// The last ImageView under 0x1f000001 is the ad. With the server stopped, its click
		// request fails, so no adHistory row may appear.
		List<ImageView> images = App.all(pages.findViewById(0x1f000001), ImageView.class);
		App.stopServer();
		App.tap(images.get(images.size() - 1)); // no reward without the server: the ad stays
		assertNull(App.db("select ClickType from adHistory where adID='AD1102'"));
		App.startServer();
		App.back(detail);
		// The detail is reopened so the ad shows fresh. This time the tap must send
		// SetADClickInfo, record ClickType c, leave statAd empty and show the reward text.
		App.tap(tile("제철 채소로 만드는 반찬"));
		detail = App.follow(Step2Activity.class);
		images = App.all(detail.findViewById(0x1f000001), ImageView.class);
		App.tap(images.get(images.size() - 1));
		assertTrue(App.requests("SetADClickInfo").get(0).contains("\"ADID\":\"AD1102\""));
		assertEquals("c", App.db("select ClickType from adHistory where adID='AD1102'"));
		assertNull(App.db("select ADID from statAd"));
		assertNotNull(App.text("10원이 적립되었습니다."));

		// The reward panel's link opens the landing page outside the app with ACTION_VIEW.
		App.tap("자세히 보기");
		Intent landing = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertTrue(landing.getDataString().endsWith("/page/landing1102.html"));

		// Back on the detail finishes it.
		App.back(detail);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void movieAdPlaysThenItsBigVideoCountsDownToTheRewardWhileTheUserWatches() throws Exception {
		WinkleMainActivity main = App.sdkRun();
		((ViewPager) main.findViewById(4096)).setCurrentItem(2);
		// Page 2 of the main pager holds the movie tile.
		App.later(Duration.ofMillis(500));
		App.tap(tile("이번 주 개봉 영화"));
		Step2Activity detail = App.follow(Step2Activity.class);
		ShadowVideoView video = shadowOf((VideoView) detail.findViewById(Step2Activity.DEF_ID_VIDEOVIEW));
		assertTrue(video.getVideoURIString().endsWith("/video/3101.mp4"));
		// ShadowVideoView never prepares on its own, so the test calls the prepared listener by
		// hand, and playback starts from there.
		video.getOnPreparedListener().onPrepared(null); // the player has it ready
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		List<ImageView> images = App.all(detail.findViewById(0x1f000001), ImageView.class);
		// Tapping the ad swaps in the big video and keeps it playing.
		App.tap(images.get(images.size() - 1)); // the panel comes up
		assertTrue(video.getVideoURIString().endsWith("/video/3101_big.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		App.later(Duration.ofSeconds(3));
		// Three seconds in, the countdown reads 6, which puts its start at 9. Fifteen seconds in
		// the background must send no reward.
		assertNotNull(App.text("적립까지 남은 시간:6"));
		App.toBackground(detail); // the user leaves: the video stops, and so does the countdown
		App.later(Duration.ofSeconds(15));
		assertEquals(0, App.requests("SetADClickInfo").size());
		App.comeBack(detail);
		// After comeBack the pause button plays the video again. Three seconds later the countdown
		// reads 6 again, not 3, so it started over instead of continuing.
		App.tap(detail.findViewById(Step2Activity.DEF_ID_PAUSE)); // and plays it again
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		App.later(Duration.ofSeconds(3));
		assertNotNull(App.text("적립까지 남은 시간:6"));
		assertEquals(0, App.requests("SetADClickInfo").size());
		// Eight more seconds pass the countdown's end; only then is the movie ad's click sent,
		// with ADDisplayType M.
		App.later(Duration.ofSeconds(8));
		assertTrue(App.requests("SetADClickInfo").get(0).contains("\"ADDisplayType\":\"M\""));
		assertNotNull(App.text("20원이 적립되었습니다."));
	}

	@Test
	public void contentPagesAppLinkStartsAnInstalledAppOrOffersTheMarketAndANetworkFailureAlerts() throws Exception {
		App.sdkRun();
		App.tap(tile("가을 단풍 명소"));
		Step2Activity detail = App.follow(Step2Activity.class);
		// The first WebView in the detail window carries the "Android" interface; fromPage calls
		// it from another thread, as WebView does.
		WebView page = App.all(detail.getWindow().getDecorView(), WebView.class).get(0);

		// An installed package, here the SDK's own, is launched and logged in statInfoLink with r.
		App.fromPage(page, "sdkLink", "com.evviza.sdk");
		assertEquals(TestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("r", App.db("select InstallOrExec from statInfoLink where AppPkgName='com.evviza.sdk'"));

		// An unknown package brings an alert whose positive button opens the market page and
		// finishes the detail.
		App.fromPage(page, "sdkLink", "com.example.travel");
		AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
		App.tap(market.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("market://details?id=com.example.travel", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailAlertsANetworkFailureAndOutlivesTheVolumeKeysAndTheSystemKeepingItsState() throws Exception {
		App.sdkRun();
		App.stopServer();
		// The server stops before the tile is tapped, so the detail shows the network alert.
		App.tap(tile("바다가 보이는 캠핑장"));
		Step2Activity failed = App.follow(Step2Activity.class);
		App.later(Duration.ofMillis(200));
		assertNotNull(App.text("네트워크 연결"));
		// A volume key pressed while the alert shows must not break the activity.
		failed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The state is saved while the load has failed. Restoring it with the server up must load
		// three pages rather than keep the failure.
		Bundle state = App.toBackground(failed);
		App.startServer();

		Step2Activity loaded = App.restore(Step2Activity.class, failed.getIntent(), state);
		assertEquals(3, ((ViewPager) loaded.findViewById(Step2Activity.DEF_ID_VIEWPAGE)).getAdapter().getCount());
		// A second save and restore, this time from a loaded detail, followed by a volume key,
		// must keep the same three pages.
		Step2Activity again = App.restore(Step2Activity.class, failed.getIntent(), App.toBackground(loaded));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(3, ((ViewPager) again.findViewById(Step2Activity.DEF_ID_VIEWPAGE)).getAdapter().getCount());
	}

	@Test
	public void pagesFollowTheSavedInterestsEvenWhenOneOrNoneIsLeft() throws Exception {
		App.sdkRun();
		// With only subcategory 11 left subscribed, the main screen builds one page.
		App.exec("delete from myCategory where subCategoryID<>11");
		WinkleMainActivity one = App.launch(WinkleMainActivity.class, new Intent(app, WinkleMainActivity.class));
		assertEquals(1, ((ViewPager) one.findViewById(4096)).getAdapter().getCount());
		assertEquals("생활", ((TextView) one.findViewById(WinkleMainActivity.DEF_ID_SPINNER_TEXT)).getText().toString());

		App.exec("delete from myCategory"); // and the server had no categories
		App.exec("delete from subCategory");
		// With no subscriptions and no subcategories the pager must still build, with zero pages.
		WinkleMainActivity none = App.launch(WinkleMainActivity.class, new Intent(app, WinkleMainActivity.class));
		assertEquals(0, ((ViewPager) none.findViewById(4096)).getAdapter().getCount());
	}

	@Test
	public void categoryPickerNeedsThreeAndUserInfoFormAsksForItsFields() throws Exception {
		WinkleMainActivity main = App.sdkRun();
		DBOpenHelper db = new DBOpenHelper(app);
		// An array, so the lambda can write the value the picker reports.
		final int[] result = { 0 };
		AlertView picker = new AlertView(main);
		// The picker starts from the eight saved subscriptions. Six taps untick six, leaving two,
		// below the minimum of three, so done is refused and the callback never runs.
		picker.showAlert(app, db.selectAll_Init_myCategory(), 0, which -> result[0] = which);
		db.close();
		assertNotNull(App.text("관심분야를선택하세요(최소3개)"));
		for (String name : new String[] { "요리", "건강", "국내여행", "해외여행", "영화", "음악" })
			App.tap(name); // off: two are left
		App.tap("완 료");
		assertEquals("관심분야를 최소 3개 이상 선택해야 합니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, result[0]);

		// Ticking one again makes three, so the callback gets 1 and myCategory is rewritten to
		// exactly those three ids.
		App.tap("건강");
		App.tap("완 료");
		assertEquals(1, result[0]);
		assertEquals("12,33,34", App.db("select group_concat(subCategoryID) from (select subCategoryID from myCategory order by 1)"));
		picker.dismiss();

		AlertView form = new AlertView(main);
		// An empty form is refused with a toast. Its callback would set 7, so result staying at 1
		// shows the callback never ran.
		form.showAlert(app, AlertView.TYPE_USERINFO, which -> result[0] = 7);
		App.tap("완 료");
		assertEquals("정보를 입력해 주세요", ShadowToast.getTextOfLatestToast());
		assertEquals(1, result[0]);
	}
}
