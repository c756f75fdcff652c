package com.elvivio.freeflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import appstore.server.AppStoreServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (the Application, then the manifest's launcher activity), runs
 * the main looper until the first screen has settled and saves a picture of its window to
 * target/start-screen.png. A launcher, not a test: the README's start command runs it. Without
 * -Dappstore.base_url it starts the stand-in server itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// A given base_url wins. Otherwise the server starts on port 0, which takes any free port.
		if (System.getProperty("appstore.base_url") == null) {
			System.setProperty("appstore.base_url", AppStoreServer.start(0).baseUrl());
		}
		Context context = RuntimeEnvironment.getApplication();
		// The manifest's launcher activity is started with its launch intent, as a home screen
		// would start it.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// The settle time defaults to 4000 ms and can be changed with -Dsettle.ms.
		long settle = System.currentTimeMillis() + Long.getLong("settle.ms", 4000);
		while (System.currentTimeMillis() < settle) {
			// Idling runs posted main-thread work; the sleep gives worker threads time to post
			// their results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View window = activity.getWindow().getDecorView();
		// The qualifiers give 360 by 640 dp at xhdpi's 2x, so a 720 by 1280 pixel screen. The
		// picture takes the decor view's size.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; picture of its window: " + file.getAbsolutePath());
	}
}
