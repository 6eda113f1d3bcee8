/*
 * Runs as a JUnit test but works as a launcher. It starts Backend on the port in the backend.port
 * property, or 0 when that is unset, and publishes the base URL as melmetix.server. It then builds
 * LaunchActivity and polls for the activity that it starts. That activity is built from the
 * recorded intent and given about two seconds to load. Its decor view is then drawn to a PNG at
 * the path in the screenshot property.
 */
package melmetix.system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start command (see README): starts the backend stand-in on this machine, then the app from
 * LaunchActivity under Robolectric, follows the launch to the screen it opens and saves a
 * screenshot of that screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(Integer.getInteger("backend.port", 0));
		// Set before LaunchActivity is built, so anything reading the property while the app
		// starts already sees it.
		System.setProperty("melmetix.server", backend.baseUrl());
		System.out.println("backend stand-in at " + backend.baseUrl());

		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = null;
		// At most 500 rounds, each idling the looper and then sleeping 20 ms, which gives
		// LaunchActivity roughly 10 seconds to start a screen.
		for (int i = 0; i < 500 && next == null; i++) {
			idle(20);
			next = shadowOf(launch).getNextStartedActivity();
		}
		if (next == null) {
			throw new IllegalStateException("LaunchActivity opened no screen");
		}
		// Robolectric only records the started intent, so the screen is built here from its class
		// name with the same intent and extras.
		Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
		System.out.println("LaunchActivity opened " + screenClass.getSimpleName());
		// 100 rounds of 20 ms, about two seconds, for the screen's requests and layout to settle
		// before it is drawn.
		for (int i = 0; i < 100; i++) {
			idle(20);
		}
		File out = new File(System.getProperty("screenshot", "target/start-screen.png"));
		save(screen.getWindow().getDecorView(), out);
		System.out.println("screenshot of " + screenClass.getSimpleName() + ": " + out.getAbsolutePath());
		backend.stop();
	}

	/**
	 * idle() runs queued main-thread work; the real sleep gives background threads time, since
	 * they run outside the Robolectric looper.
	 */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
	}

	private static void save(View root, File out) throws IOException {
		// The bitmap takes the decor view's laid-out size; with the xhdpi qualifier, 360 by 640 dp
		// is expected to give about 720 by 1280 pixels, and NATIVE graphics mode makes draw()
		// render real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ or the directory given in the screenshot property; the result of mkdirs
		// is not checked, so a failure shows up when the stream is opened.
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
