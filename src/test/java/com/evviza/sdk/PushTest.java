/*
 * Exercises the push overlay that EvvizaService adds as a window, and the PushActivity that a push
 * opens. startService() starts the service the way the app does and returns the window it added,
 * or null, so null means nothing was shown. The tests tap, drag and advance simulated time, then
 * check the activities started, the rows written to statShow, statAd, adHistory, pushList and
 * myConfig, and the requests recorded by App.requests. The ids used (9001, 9002, 9003,
 * sub-category 11) are the pushes the server returns for this client.
 */
package com.evviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 7 and 8: the push overlay that the service shows, and the push's own screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PushTest {

	/**
	 * Used to reach the vibrator's shadow and the activities started from the application.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = App.phone();
		App.sdkRun();
	}

	/* the service started as the app starts it; the overlay, if one shows */
	private View startService() {
		// The window count before the start decides the result. The overlay is the window added at
		// that index; if the count does not grow, null is returned.
		int before = App.windows().size();
		Robolectric.buildService(EvvizaService.class).create().startCommand(0, 1);
		// 1.6 s of simulated time passes so the service can fetch its pushes and add the overlay
		// before the windows are counted again.
		App.later(Duration.ofMillis(1600));
		return App.windows().size() > before ? App.windows().get(before) : null;
	}

	/* a finger drags the ad panel up */
	private static void dragUp(View ad) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are in the panel's own space. The finger goes from y=1000 to 900 and lifts
		// at 800 over 100 ms, an upward drag of 200 px.
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1000, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 900, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 800, 0));
	}

	private static String hhmm(long minutesFromNow) {
		// Uses the default time zone and gives hours and minutes only. At 14:05, -60 gives "1305".
		// Near midnight the value wraps: at 23:30, +60 gives "0030".
		return new SimpleDateFormat("HHmm").format(new Date(System.currentTimeMillis() + minutesFromNow * 60000));
	}

	@Test
	public void dueOverlayShowsWithItsEffectAndATapOpensThePush() throws Exception {
		App.exec("update myConfig set alarmEffect='V'");
		View overlay = startService();
		assertNotNull(overlay);
		assertNotNull(App.text("오늘의 요리 추천"));
		// alarmEffect 'V' should give one 1000 ms vibration when the overlay shows.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// By now the service must have asked the server for pushes twice.
		assertEquals(2, App.requests("PushQuery").size());

		App.tap(App.imageIn(overlay));
		Intent push = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("9001", push.getStringExtra("ContentsID"));
		assertEquals("11", push.getStringExtra("SubCategoryID"));
		// Opening the push also removes the overlay, marks 9001 as shown ('N') and logs action
		// 'v'.
		assertTrue(!App.windows().contains(overlay));
		assertEquals("N", App.db("select show from pushList where ContentsID='9001'"));
		assertEquals("v", App.db("select ActionType from statShow where ContentsID='9001'"));
	}

	@Test
	public void closeAreaAndTimeOutCloseTheOverlay() throws Exception {
		View overlay = startService();
		View spacer = overlay.findViewById(1);
		ViewGroup frame = (ViewGroup) spacer.getParent();
		// The view right after the spacer (id 1) in the same parent is the close area. Tapping it
		// logs action 'x' for 9001.
		App.tap(frame.getChildAt(frame.indexOfChild(spacer) + 1));
		assertTrue(!App.windows().contains(overlay));
		assertEquals("x", App.db("select ActionType from statShow where ContentsID='9001'"));

		// the next due push shows a minute later and goes by itself after timeoutSec minutes
		App.later(Duration.ofSeconds(61));
		assertNotNull(App.text("이번 주말 여행지"));
		// Thirty minutes is the configured time-out, so the second push closes by itself and is
		// logged as 't'.
		App.later(Duration.ofMinutes(30));
		assertNull(App.text("이번 주말 여행지"));
		assertEquals("t", App.db("select ActionType from statShow where ContentsID='9002'"));
	}

	@Test
	public void refusedPushesAndEtiquetteHoursKeepItQuiet() throws Exception {
		App.exec("update myConfig set notUse='Y'");
		assertNull(startService());

		App.exec("update myConfig set notUse='N', applyTime='Y', PushExpFrom='" + hhmm(-60) + "', PushExpTo='" + hhmm(60) + "'");
		// The etiquette window runs from an hour ago to an hour ahead, so it covers now and
		// nothing shows.
		assertNull(startService());

		App.exec("update myConfig set PushExpFrom='" + hhmm(60) + "', PushExpTo='" + hhmm(-60) + "'");
		// With the bounds reversed, from an hour ahead to an hour ago, the overlay is expected to
		// show.
		assertNotNull(startService());
	}

	@Test
	public void pushScreenShowsThePageAndAdItsGuideReportsAndHomeOpensItsCategory() throws Exception {
		App.tap(App.imageIn(startService()));
		PushActivity push = App.follow(PushActivity.class);
		WebView page = App.all(push.getWindow().getDecorView(), WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/page/9001.html"));
		assertNotNull(push.findViewById(0x1f000001)); // the ad panel
		// Simulates the page calling sdkLink with an app package. This must raise the market
		// dialog, which the negative button then dismisses.
		App.fromPage(page, "sdkLink", "com.example.travel");
		AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("마켓으로 이동합니다", shadowOf(market).getTitle().toString());
		App.tap(market.getButton(AlertDialog.BUTTON_NEGATIVE));

		View home = push.findViewById(0x1f000006);
		// The guide button is the first child of the home button's parent.
		App.tap(((ViewGroup) home.getParent()).getChildAt(0)); // the guide
		Dialog guide = ShadowDialog.getLatestDialog();
		View next = guide.findViewById(999);
		App.tap(next);
		App.tap(next);
		// Two taps on the guide's next button send nothing. ServiceInfoClick is sent only when the
		// third, last-page tap closes the guide, and it carries ServiceInfoID 79001.
		assertEquals(0, App.requests("ServiceInfoClick").size());
		App.tap(next); // the last page's button closes it
		assertTrue(!guide.isShowing());
		assertTrue(App.requests("ServiceInfoClick").get(0).contains("\"ServiceInfoID\":\"79001\""));

		App.back(push);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("프로그램을 종료하시겠습니까?", shadowOf(exit).getMessage().toString());
		// Declining to quit sends the user home. LoadEvviza starts with category 1 and LINKOPTION
		// "PUSH", the push finishes, and exactly one 'h' row is logged.
		App.tap(exit.getButton(AlertDialog.BUTTON_NEGATIVE)); // stays: goes home
		LoadEvviza load = App.follow(LoadEvviza.class);
		assertEquals("1", load.getIntent().getStringExtra("categoryID"));
		assertEquals("PUSH", load.getIntent().getStringExtra("LINKOPTION"));
		assertTrue(push.isFinishing());
		assertEquals("1", App.db("select count(*) from statShow where ContentsID='9001' and ActionType='h'"));
		// After 200 ms, LoadEvviza hands over to the main activity, which keeps the push's
		// sub-category 11.
		App.later(Duration.ofMillis(200));
		WinkleMainActivity main = App.follow(WinkleMainActivity.class);
		assertEquals("11", main.getIntent().getStringExtra("SubCategoryID"));
		assertNotNull(App.text("10분 완성 아침 요리"));
	}

	@Test
	public void pushMovieAdPlaysFullScreenThenItsAdThenItsBigVideoToTheReward() throws Exception {
		// Every other push is hidden, so the overlay shown is the movie-ad push 9003.
		App.exec("update pushList set show='N' where ContentsID<>'9003'");
		App.tap(App.imageIn(startService()));
		PushActivity push = App.follow(PushActivity.class);
		ShadowVideoView video = shadowOf((VideoView) push.findViewById(PushActivity.DEF_ID_VIDEOVIEW));
		assertTrue(video.getVideoURIString().endsWith("/video/9003_flash.mp4"));
		video.getOnPreparedListener().onPrepared(null); // the player has it ready
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// In order, the short flash movie plays, then the regular video, then the big video once
		// the panel is dragged up.
		video.getOnCompletionListener().onCompletion(null); // the full-screen movie ends: the panel goes aside
		assertTrue(video.getVideoURIString().endsWith("/video/9003.mp4"));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		App.later(Duration.ofSeconds(1));

		dragUp(push.findViewById(0x1f000001)); // the panel comes up again
		assertTrue(video.getVideoURIString().endsWith("/video/9003_big.mp4"));
		App.later(Duration.ofSeconds(3));
		// After 3 s of the big video the countdown shows 6 left. After the 15 s in the background
		// it shows 6 again after another 3 s of play, so time away does not count. Eight more
		// seconds bring the report and the reward text.
		assertNotNull(App.text("적립까지 남은 시간:6"));
		App.toBackground(push); // the user leaves: the video stops, and so does the countdown
		App.later(Duration.ofSeconds(15));
		assertEquals(0, App.requests("SetADClickInfo").size());
		App.comeBack(push);
		App.tap(push.findViewById(PushActivity.DEF_ID_PAUSE)); // and plays it again
		App.later(Duration.ofSeconds(3));
		assertNotNull(App.text("적립까지 남은 시간:6"));
		App.later(Duration.ofSeconds(8));
		assertTrue(App.requests("SetADClickInfo").get(0).contains("\"ADDisplayType\":\"M\""));
		assertNotNull(App.text("20원이 적립되었습니다."));
	}

	@Test
	public void pushAdOpenedByDraggingReportsItsViewAndKeepsTheStatWhenTheReportFails() throws Exception {
		Intent intent = new Intent(app, PushActivity.class).putExtra("PUSH", "TRUE")
				.putExtra("ContentsID", "9002").putExtra("SubCategoryID", "21");
		PushActivity push = App.launch(PushActivity.class, intent);
		// The server is stopped before the drag, so the ad view report fails. The stat and history
		// rows must still be written. The server is started again only after the drag has been
		// handled.
		App.stopServer();
		dragUp(push.findViewById(0x1f000001));
		App.idle();
		App.startServer();
		assertEquals("AD9002", App.db("select ADID from statAd where ContentsType='p'"));
		assertEquals("c", App.db("select ClickType from adHistory where adID='AD9002'"));
	}
}
