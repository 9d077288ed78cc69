/*
 * Runs the whole app once under Robolectric with native graphics. Host.start() brings up the
 * market server and the bound download service, and LoadingActivity is launched as the launcher
 * would launch it. The intent it starts opens MainActivity, which runs for five seconds before its
 * window is drawn into a PNG.
 */
package com.obnero.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obnero.LoadingActivity;
import com.obnero.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in and the app from its launcher activity, and
 * leaves a screenshot of the main screen at target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		Host.start();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Peeking leaves the intent queued so the next line can consume it. LoadingActivity's work
		// runs on real threads, so the main looper has to be pumped until it starts something.
		Host.waitFor("MainActivity", () -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		// The intent LoadingActivity started, extras included, is what builds MainActivity, so the
		// main screen starts as it would after the loading screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Host.idle(5000);

		View screen = main.getWindow().getDecorView();
		// The decor view has been laid out by setup(), so the bitmap takes its measured size, and
		// NATIVE graphics mode makes draw() produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/main.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
