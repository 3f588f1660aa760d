/*
 * Runs as a sticky background service. On each start command, and then every minute, it may fetch
 * pushes from the server, tidies the push table and shows the due push as a window overlay through
 * IntroPage. checkPush always posts itself again through the handler, so a single pending runnable
 * forms the loop. The overlay is skipped while one is already showing, when the user's config has
 * notUse set to Y, and during the etiquette hours when applyTime is Y.
 */
package com.evviza.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import com.evviza.sdk.datas.Controller_PushQuery;
import com.evviza.sdk.extui.IntroPage;
import com.evviza.sdk.utils.DBOpenHelper;
import com.evviza.sdk.utils.MyUtil;

import java.util.HashMap;

/**
 * Fetches pushes on its start and then as evvizaConfig.pushCycle says, and shows the due one as
 * an overlay, unless the user refused pushes or it is inside the etiquette hours.
 */
public class EvvizaService extends Service {

	/* 1분마다 확인 */
	private static final long CHECK_INTERVAL = 60 * 1000;

	/**
	 * Built with no looper argument, so it posts to the thread that creates the service, which for
	 * a Service is the main thread; every check and overlay change runs there.
	 */
	private final Handler handler = new Handler();
	private IntroPage introPage;

	private final Runnable checkRunnable = new Runnable() {
		@Override
		public void run() {
			checkPush(false);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		introPage = new IntroPage(this, (WindowManager) getSystemService(WINDOW_SERVICE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Drops the pending timed check first, so repeated start commands restart one loop instead
		// of stacking several.
		handler.removeCallbacks(checkRunnable);
		checkPush(true);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		introPage.hideOverlayView();
		super.onDestroy();
	}

	private void checkPush(boolean isStart) {
		DBOpenHelper db = new DBOpenHelper(getApplicationContext());
		HashMap<String, String> cycle = db.checkCycleTime();
		// On a start the push fetch always runs. On timed checks it runs only when checkCycleTime
		// reports "1" for push; a missing entry reads as "0" and skips the fetch.
		if (isStart || MyUtil.getMapZero(cycle, "push").equals("1"))
			Controller_PushQuery.instance(this).request(db);

		db.deleteTerm();
		showPush(db);
		// Closed only after showPush has finished reading; the next check is scheduled whether or
		// not anything was shown.
		db.close();

		handler.postDelayed(checkRunnable, CHECK_INTERVAL);
	}

	private void showPush(DBOpenHelper db) {
		if (introPage.isShowing)
			return;

		HashMap<String, String> myConfig = db.getMyConfig();
		if (MyUtil.getMapBlank(myConfig, "notUse").equals("Y"))
			return;
		if (MyUtil.getMapBlank(myConfig, "applyTime").equals("Y")
				&& isEtiquetteTime(myConfig.get("PushExpFrom"), myConfig.get("PushExpTo")))
			return;

		HashMap<String, String> push = db.getPushData(null);
		if (push == null)
			return;

		boolean isFadeOut = MyUtil.getMapBlank(db.selectConfig(), "FadeOut").equals("Y");
		introPage.showOverlayView(myConfig, push, isFadeOut);
	}

	/* HHmm 구간, 자정을 넘는 구간(2300~0700)도 */
	private boolean isEtiquetteTime(String from, String to) {
		// from and to must be numeric HHmm strings. With 0900 to 1800 the window is 0900 up to
		// 1759, end excluded. With 2300 to 0700 the start is larger, so 2330 and 0615 both match
		// and 1200 does not.
		int now = Integer.parseInt(MyUtil.getNowDate("HHmm"));
		int start = Integer.parseInt(from);
		int end = Integer.parseInt(to);
		if (start <= end)
			return now >= start && now < end;
		return now >= start || now < end;
	}
}
