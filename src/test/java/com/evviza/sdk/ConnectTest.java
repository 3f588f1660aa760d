/*
 * Drives the SDK's entry flows end to end under Robolectric on an 800x1280dp screen. Each test
 * gets a fresh phone from App.phone, then drives TestActivity or LoadEvviza with taps. It checks
 * the results in the app database, in the requests the local content server logged, and in started
 * activities and services, toasts and broadcasts. Every App tap idles the main looper and tears
 * down finished activities before the next assertion runs.
 */
package com.evviza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3 and 16: SDK connect, the agreement screen, SDK RUN and the home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ConnectTest {

	private Application app;

	/**
	 * Every test needs App.phone first: it clears what the previous test left behind and sets a
	 * new line number, so request counts and stored rows below come only from this test.
	 */
	@Before
	public void setUp() throws Exception {
		app = App.phone();
	}

	/**
	 * Opens TestActivity and taps its "SDK connect" button; follow fails the test unless
	 * LoadEvviza was the activity that tap started.
	 */
	private LoadEvviza connect() throws Exception {
		App.launch(TestActivity.class, new Intent(app, TestActivity.class));
		App.tap("SDK connect");
		return App.follow(LoadEvviza.class);
	}

	/* the agreement screen's image buttons: check all, agree, disagree */
	private List<View> buttons(LoadEvviza agreement) {
		// unnamedButtons returns views in drawing order, so indices 0, 1 and 2 mean check-all,
		// agree and disagree only while the layout keeps that order.
		return App.unnamedButtons(agreement.getWindow().getDecorView());
	}

	@Test
	public void agreeingWithAllTermsStoresYesTellsTheServerAndStartsTheService() throws Exception {
		LoadEvviza agreement = connect();
		// The connect path must mark LoadEvviza's intent with INSTALL set to true.
		assertTrue(agreement.getIntent().getBooleanExtra("INSTALL", false));

		// Agreeing with nothing checked is refused with a toast; after view 901 is tapped, the
		// refusal names the second term instead of the first.
		App.tap(buttons(agreement).get(1));
		assertEquals("\"서비스 이용약관\"을 체크해 주세요", ShadowToast.getTextOfLatestToast());
		App.tap(agreement.findViewById(901));
		App.tap(buttons(agreement).get(1));
		assertEquals("\"개인정보 보호정책\"을 체크해 주세요", ShadowToast.getTextOfLatestToast());

		// Term buttons 906, 907 and 908 open the pages at the same index of pages, in the order
		// 992, 991, 993. Each page must show its asset file's text verbatim and hide again when
		// its image is tapped.
		String[] texts = { "service.txt", "person.txt", "location.txt" };
		int[] pages = { 992, 991, 993 };
		for (int i = 0; i < 3; i++) {
			App.tap(agreement.findViewById(906 + i));
			View terms = agreement.findViewById(pages[i]);
			assertEquals(View.VISIBLE, terms.getVisibility());
			assertTrue(App.texts().contains(App.asset(texts[i])));
			App.tap(App.imageIn(terms));
			assertEquals(View.GONE, terms.getVisibility());
		}

		// Order matters: 905 is tapped after check-all, and the test then expects no shortcut
		// broadcast.
		App.tap(buttons(agreement).get(0));
		App.tap(agreement.findViewById(905)); // no home-screen shortcut
		App.tap(buttons(agreement).get(1));

		assertTrue(agreement.isFinishing());
		assertEquals("Y", App.db("select agreeMent from evviza where pkgName='com.evviza.sdk'"));
		assertTrue(App.requests("SetAppInstall").get(0).contains("\"SDKAgree\":\"Y\""));
		// getNextStartedService takes the service off Robolectric's queue, so the check after the
		// second connect sees only what that connect started.
		assertEquals(EvvizaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("3", App.db("select count(*) from category"));
		assertTrue(App.broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").isEmpty());

		// agreed: the next connect starts the service at once
		App.tap("SDK connect");
		// TestActivity is still on top, so the text lookup finds its button again. No new activity
		// means the agreement screen is skipped once Y is stored.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void disagreeingStoresNoTellsTheServerAndLaterConnectsDoNothing() throws Exception {
		LoadEvviza agreement = connect();
		// Disagree needs no box checked first.
		App.tap(buttons(agreement).get(2));

		assertTrue(agreement.isFinishing());
		assertEquals("N", App.db("select agreeMent from evviza"));
		assertTrue(App.requests("SetAppInstall").get(0).contains("\"SDKAgree\":\"N\""));

		// With N stored, connect must start neither an activity nor a service.
		App.tap("SDK connect");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sdkRunLoadsTheServerDataShowsNewInterestsOnceThenTheMainScreen() throws Exception {
		// The counts below come from the data the content server sends, so they change when that
		// data changes.
		App.sdkRun();
		assertEquals("7", App.db("select itemQuery from evvizaConfig"));
		assertEquals("2300", App.db("select PushExpFrom from evvizaConfig"));
		assertEquals("3", App.db("select count(*) from pushList"));
		assertEquals("79001", App.db("select ServiceInfoID from pushList where ContentsID='9001'"));
		assertEquals("3", App.db("select count(*) from category"));
		assertEquals("8", App.db("select count(*) from myCategory"));
		assertEquals("0", App.db("select count(*) from subCategory where flag='N'"));
		// One SetClientInfo means client info was sent once. This first SetCategoryList sends its
		// ids as quoted strings.
		assertEquals(1, App.requests("SetClientInfo").size());
		assertTrue(App.requests("SetCategoryList").get(0).contains("\"SubCategoryList\":[\"11\""));

		// the second run asks only what is due and shows no alert
		App.launch(LoadEvviza.class, new Intent(app, LoadEvviza.class));
		// The 200 ms lets the loader's requests finish and any alert appear. Each query is counted
		// once across both loads, since setUp cleared the log.
		App.later(java.time.Duration.ofMillis(200));
		assertNull(App.text("관심분야 추가 알림"));
		App.follow(WinkleMainActivity.class);
		assertEquals(1, App.requests("ItemQuery").size());
		assertEquals(1, App.requests("CategoryQuery").size());
	}

	@Test
	public void sdkRunWithTheServerDownOffersARetryThatWorksOnceItIsUp() throws Exception {
		// With the server down before launch, the loader's first requests fail and it must show
		// the network alert instead of moving on.
		App.stopServer();
		App.launch(TestActivity.class, new Intent(app, TestActivity.class));
		App.tap("SDK RUN");
		LoadEvviza load = App.follow(LoadEvviza.class);
		App.later(java.time.Duration.ofMillis(200));
		assertNotNull(App.text("네트워크 연결"));

		// startServer blocks until the server prints its listening line, so the retry tap cannot
		// race its start-up.
		App.startServer();
		App.tap("재접속");
		assertNull(App.text("네트워크 연결"));
		assertNotNull(App.text("관심분야 추가 알림"));
		// After a successful retry the loader stays open at the new-interests alert rather than
		// finishing.
		assertFalse(load.isFinishing());
	}

	@Test
	public void networkAlertCancelClosesTheLoader() throws Exception {
		App.stopServer();
		LoadEvviza load = App.launch(LoadEvviza.class, new Intent(app, LoadEvviza.class));
		App.later(java.time.Duration.ofMillis(200));
		// The alert's cancel button must finish the loader.
		App.tap("취소");
		assertTrue(load.isFinishing());
		App.startServer();
	}

	@Test
	public void withoutAPhoneNumberTheLoaderStops() throws Exception {
		// Clearing the line number after phone() set it makes the loader finish during launch and
		// show a toast.
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number(null);
		LoadEvviza load = App.launch(LoadEvviza.class, new Intent(app, LoadEvviza.class));
		assertTrue(load.isFinishing());
		assertEquals("폰 번호를 인식할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeScreenShortcutRecordsTheVisitAndOpensTheMainScreen() throws Exception {
		App.sdkRun();
		// sdkRun leaves an INSTALL_SHORTCUT broadcast behind. Its EXTRA_SHORTCUT_INTENT is what
		// the launcher would fire, marked LINKOPTION QUICK.
		Intent quick = App.broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("QUICK", quick.getStringExtra("LINKOPTION"));

		// Launching from that intent must record a statShow row with ActionType h for the SDK's
		// package and still reach the main screen.
		App.launch(LoadEvviza.class, quick);
		App.later(java.time.Duration.ofMillis(200));
		App.follow(WinkleMainActivity.class);
		assertEquals("h", App.db("select ActionType from statShow where AppPkgName='com.evviza.sdk'"));
		TextView title = App.text("10분 완성 아침 요리");
		assertNotNull(title);
	}
}
