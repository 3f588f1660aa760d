package com.evviza.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the launcher TestActivity on a tablet-size screen, against the content
 * stand-in. Each label of -Dtap (comma-separated) is tapped in turn and the activities it starts
 * are followed; the screen ends up in target/screen.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		App.phone();
		Activity top = App.launch(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
		// An unset property gives one empty label, which is skipped.
		for (String label : System.getProperty("tap", "").split(",")) {
			if (label.trim().isEmpty()) continue;
			App.tap(label.trim());
			// Every activity started by the tap is launched in turn, with half a second for each.
			// The last one launched is what is shown.
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				// A class that is not an Activity throws ClassCastException here.
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				top = App.launch(cls, next);
				App.later(Duration.ofMillis(500));
			}
		}
		File screen = new File("target/screen.png");
		App.screenshot(screen);
		System.out.println("Showing " + top.getClass().getSimpleName() + " (" + screen + "):");
		for (String text : App.texts())
			System.out.println("  " + text);
	}
}
