/*
 * Walks the app's start-up path under Robolectric against a local ContentServer set up as the HTTP
 * proxy, and saves a PNG of every screen it reaches. Each activity is built from the intent the
 * previous one started. The main looper is then run, and the next started intent is polled until a
 * MainActivity has been built; the run fails if none appears within 60 s. One last screenshot is
 * taken after a longer settle, and the server is stopped in the finally block even when the walk
 * fails.
 */
package com.gardevo.kuaikan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.gardevo.stubs.server.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (not a test: surefire's default patterns do not match it):
 * <pre>mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * Starts the content server replacement as the device's HTTP proxy, launches WelcomeActivity with
 * the launcher intent, runs the main looper and follows the activities the app starts until
 * MainActivity is up, and writes a PNG of each screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void run() throws Exception {
		ContentServer.start(0);
		ContentServer.useAsProxy();
		try {
			File dir = new File("target/screens");
			dir.mkdirs();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
			Activity activity = null;
			int screen = 0;
			// The deadline is checked only on rounds where no new intent arrived, but the time
			// spent building earlier screens still counts against it.
			long deadline = System.currentTimeMillis() + 60000;
			// activity starts as null, so the first round always builds the launcher intent's
			// WelcomeActivity.
			while (!(activity instanceof MainActivity)) {
				if (intent != null) {
					Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					activity = Robolectric.buildActivity(target, intent).setup().get();
					// 20 steps advance the looper by 2 s of clock time, with about 0.4 s of real
					// sleep, before the screenshot is taken.
					settle(20);
					write(activity, new File(dir, (++screen) + "-" + target.getSimpleName() + ".png"));
				} else if (System.currentTimeMillis() > deadline) {
					throw new AssertionError("MainActivity was not started");
				}
				settle(1);
				// Returns null when nothing new has been started, which sends the next round to
				// the deadline check instead of building a screen.
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// the home screen after its delayed start-up and the first loads
			settle(50);
			write(activity, new File(dir, (++screen) + "-" + activity.getClass().getSimpleName() + "-loaded.png"));
		} finally {
			ContentServer.stop();
		}
	}

	/** Runs the main looper in steps of 100 ms, giving background threads time to answer. */
	private static void settle(int steps) throws InterruptedException {
		// Each step advances the main looper clock by 100 ms and then sleeps 20 ms of real time so
		// background threads can post back; for example settle(50) runs 5 s of looper time in
		// about 1 s of real time.
		for (int i = 0; i < steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Draws the decor view at its current size into an ARGB_8888 bitmap and writes it as a PNG at
	 * quality 100. The view must already be laid out, because Bitmap.createBitmap rejects a width
	 * or height of 0.
	 */
	private static void write(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The stream is closed in the finally block even if compress throws.
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screen: " + file);
	}
}
