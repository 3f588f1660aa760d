package com.evviza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evviza.sdk.utils.DBOpenHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Drives the app under Robolectric as a phone would run it: the content stand-in from stubs/,
 * the phone's number and place, taps, and the activities that each tap starts.
 */
public class App {

	/**
	 * Set with -Dstub.port; 18080 otherwise.
	 */
	static final int PORT = Integer.getInteger("stub.port", 18080);
	/* a new phone number for each test, so the stand-in's records start empty */
	private static int phones;

	private static Process server;
	static final List<String> serverLog = Collections.synchronizedList(new ArrayList<String>());

	/* the stand-in, as `java stubs/ContentServer.java PORT` */
	static void startServer() throws Exception {
		// One stub server a JVM. A test that stopped it gets a new one here.
		if (server != null && server.isAlive())
			return;
		// Runs stubs/ContentServer.java from the working directory as a single-file source
		// program. stderr is merged so one reader drains both streams and the process never stalls
		// on a full pipe.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ContentServer.java", "" + PORT)
				.redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the server prints its first line. null means the process ended before
		// printing anything.
		String first = out.readLine();
		if (first == null || !first.contains("listening"))
			throw new IllegalStateException("stand-in did not start: " + first);
		// Reads the rest of the output into serverLog, which requests() searches. As a daemon it
		// does not keep the JVM alive at the end.
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null; )
					serverLog.add(line);
			} catch (Exception ignored) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Each new process adds a hook. Every hook stops whichever process is current at exit.
		Runtime.getRuntime().addShutdownHook(new Thread(App::stopServer));
	}

	static void stopServer() {
		if (server != null) {
			server.destroy();
			// Waits for the process to end, so a startServer right after does not meet the old one
			// on the port.
			try { server.waitFor(); } catch (InterruptedException ignored) { }
		}
	}

	/* the requests the stand-in saw for a name, such as "SetAppInstall" */
	static List<String> requests(String name) {
		List<String> found = new ArrayList<>();
		// Iterating a synchronizedList needs its lock while the reader thread is adding lines.
		synchronized (serverLog) {
			for (String line : serverLog)
				if (line.contains("/" + name + ".")) found.add(line);
		}
		return found;
	}

	/* a phone with a number and a place, and the stand-in up */
	static Application phone() throws Exception {
		if (Boolean.getBoolean("log"))
			org.robolectric.shadows.ShadowLog.stream = System.out;
		startServer();
		// Cleared so requests() counts only the calls of this test.
		serverLog.clear();
		running.clear();
		// one loader of each kind and one image loader a process: a new test is a new process
		if (ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().destroy();
		// Nulls each Controller_ class's static "instance" field, so the next use builds a new
		// one. A missing class or field throws here.
		for (String name : new String[] { "ItemQuery", "ConfigQuery", "SetClientInfo", "PushQuery", "CategoryQuery" }) {
			Field instance = Class.forName("com.evviza.sdk.datas.Controller_" + name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}

		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The first phone is 01055501000, the next 01055501001, and so on.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0105550" + (1000 + phones++));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(37.5665);
		location.setLongitude(126.978);
		location.setTime(System.currentTimeMillis());
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		lm.simulateLocation(location);
		return app;
	}

	private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

	static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return run(Robolectric.buildActivity(cls, intent).setup());
	}

	private static <T extends Activity> T run(ActivityController<T> controller) {
		// Registered so toBackground, comeBack and idle can find this activity's controller.
		running.add(controller);
		idle();
		return controller.get();
	}

	/* the user goes to the home screen: the activity stops and the system keeps its state */
	static Bundle toBackground(Activity activity) {
		Bundle state = new Bundle();
		// Same order as the system: pause, save, then stop.
		controller(activity).pause().saveInstanceState(state).stop();
		return state;
	}

	/* the user comes back to the activity that went to the background */
	static void comeBack(Activity activity) {
		controller(activity).restart().resume();
		idle();
	}

	private static ActivityController<? extends Activity> controller(Activity activity) {
		for (ActivityController<? extends Activity> controller : running)
			if (controller.get() == activity) return controller;
		// Only activities started through launch, restore or follow are known here.
		throw new AssertionError("not running: " + activity);
	}

	/* the system builds the activity again from the state it kept */
	static <T extends Activity> T restore(Class<T> cls, Intent intent, Bundle state) {
		return run(Robolectric.buildActivity(cls, intent).setup(state));
	}

	/* a page's call to the app's "Android" object, made as WebView makes it: on a thread of its own */
	static void fromPage(WebView page, String method, String argument) throws Exception {
		Object android = shadowOf(page).getJavascriptInterface("Android");
		// An array so the lambda can write to it; join() makes the write visible here.
		Throwable[] failed = { null };
		Thread bridge = new Thread(() -> {
			try {
				// The method is found by name with a single String parameter. A missing method
				// ends up as the AssertionError below.
				android.getClass().getMethod(method, String.class).invoke(android, argument);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		// Thrown again on the test thread, because a failure on another thread would not fail the
		// test.
		if (failed[0] != null) throw new AssertionError(failed[0]);
		idle();
	}

	/* builds the activity that was started last, as the system would */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Class<T> cls) throws Exception {
		// Robolectric takes the intent off its list of started activities, so a later call does
		// not see it again.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// null means no activity was started at all.
		if (next == null || !next.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
		return launch(cls, next);
	}

	/* TestActivity, "SDK RUN", the new-interests alert confirmed: the main screen */
	static WinkleMainActivity sdkRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		launch(TestActivity.class, new Intent(app, TestActivity.class));
		tap("SDK RUN");
		follow(LoadEvviza.class);
		// Gives the loader time to show its new-interests alert.
		later(Duration.ofMillis(200));
		tap("확 인");
		return follow(WinkleMainActivity.class);
	}

	static String db(String sql) {
		DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		try {
			return db.selectSingleColumn(sql);
		} finally {
			db.close();
		}
	}

	static void exec(String sql) {
		DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
		db.updateQuery(sql);
		db.close();
	}

	static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(intent.getAction())) found.add(intent);
		return found;
	}

	/* the views of a kind under a root, in drawing order */
	static <T extends View> List<T> all(View view, Class<T> kind) {
		List<T> found = new ArrayList<>();
		// Parent before children, so get(0) is the outermost match.
		if (kind.isInstance(view)) found.add(kind.cast(view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), kind));
		return found;
	}

	/* image buttons: the Buttons that have neither id nor text */
	static List<View> unnamedButtons(View root) {
		List<View> found = new ArrayList<>();
		for (Button button : all(root, Button.class))
			if (button.getId() == View.NO_ID && button.getText().length() == 0) found.add(button);
		return found;
	}

	static ImageView imageIn(View root) {
		// Throws IndexOutOfBoundsException when the view holds no ImageView.
		return all(root, ImageView.class).get(0);
	}

	/* lets background work (requests, images) end and the main looper run what it posted */
	static void idle() {
		// Eight rounds of 40 ms give background threads about 320 ms of real time. After each wait
		// the main looper runs what they posted.
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(40); } catch (InterruptedException ignored) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
		// an activity that finished leaves the screen, as the system would take it away
		for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
			if (controller.get().isFinishing()) {
				running.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	/* time passes on the main looper, with the frames that a screen would draw meanwhile */
	static void later(Duration time) {
		// Steps are at least 16 ms, about one frame at 60 Hz, otherwise a 200th of the span. 1 s
		// goes in 16 ms steps; 15 s goes in 75 ms steps.
		long step = Math.max(16, time.toMillis() / 200);
		// The last step may overshoot: 200 ms in 16 ms steps is 13 steps, 208 ms.
		for (long t = 0; t < time.toMillis(); t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			frame();
		}
		idle();
	}

	private static Bitmap frame;

	/* draws every window once, which runs what views animate while drawing (scrolls, drawers) */
	static void frame() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Made once at display size and reused. What is drawn into it is never read.
		if (frame == null)
			frame = Bitmap.createBitmap(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		for (View root : windows())
			root.draw(canvas);
	}

	/* every window's root view, the top one last */
	static List<View> windows() {
		// Reads WindowManagerGlobal's private view list by reflection.
		return global("mViews");
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> global(String field) {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field list = global.getDeclaredField(field);
			list.setAccessible(true);
			// Copied, so windows opening or closing later do not change a list the caller holds.
			return new ArrayList<>((List<T>) list.get(instance));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* the shown view that says the text, looking from the top window down */
	static TextView text(String text) {
		List<View> roots = windows();
		// The top window is last, so the search runs from the end.
		for (int i = roots.size() - 1; i >= 0; i--) {
			TextView found = find(roots.get(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static TextView find(View view, String text) {
		// A hidden view hides everything under it.
		if (view.getVisibility() != View.VISIBLE) return null;
		// The whole text must match exactly.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/* all shown texts of the top windows */
	static List<String> texts() {
		List<String> all = new ArrayList<>();
		for (View root : windows()) collect(root, all);
		return all;
	}

	private static void collect(View view, List<String> all) {
		if (view.getVisibility() != View.VISIBLE) return;
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) all.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
	}

	/* a finger's press and release in the middle of the view */
	static void tap(View view) {
		if (view == null) throw new AssertionError("nothing to tap");
		long now = SystemClock.uptimeMillis();
		// Coordinates are relative to the view, since the events go to the view itself.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// Released 50 ms after the press: a tap, not a long press.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		idle();
	}

	static void tap(String text) {
		tap(text(text));
	}

	/* a row of a list, tapped where it shows */
	static void tapRow(ListView list, int position) {
		// getChildAt counts from the first row on screen, so a row scrolled out gives null.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		// These are list coordinates: the row's offset plus half its size.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		later(Duration.ofMillis(200)); // a list clicks its row once the row has shown its press
	}

	/* the back key, pressed and let go */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/* draws every window, the top one last, into one PNG */
	static void screenshot(File file) throws Exception {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth(), h = wm.getDefaultDisplay().getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> roots = windows();
		// mParams runs parallel to mViews: the same index is the same window.
		List<WindowManager.LayoutParams> params = global("mParams");
		for (int i = 0; i < roots.size(); i++) {
			View root = roots.get(i);
			WindowManager.LayoutParams p = params.get(i);
			Rect at = new Rect();
			// A gravity of 0 is taken as top-left. Gravity.apply places a window of the root's
			// size in the display, moved by the window's x and y.
			Gravity.apply(p.gravity == 0 ? Gravity.TOP | Gravity.LEFT : p.gravity, root.getWidth(), root.getHeight(),
					new Rect(0, 0, w, h), p.x, p.y, at);
			// Saved and restored, so one window's translation does not carry over to the next.
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless; the quality argument has no effect on it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
