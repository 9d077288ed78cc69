package com.obnero.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obnero.download.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import market.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part that a device does for the app: the market server's stand-in is running, the
 * bound DownloadService exists, and installed packages have an APK file.
 */
public final class Host {
	/**
	 * Static helpers only; never instantiated.
	 */
	private Host() {
	}

	/** Call first in every test: starts the stand-in, binds the download service, gives the own package its file. */
	public static MarketServer start() {
		MarketServer server = MarketServer.start();
		// Clears state and recorded requests left by an earlier test, so counts such as
		// received("vcode").size() cover this test alone.
		server.reset();
		server.clearReceived();
		Application app = RuntimeEnvironment.getApplication();
		// The own package gets an APK file too, as install() gives every other package.
		giveFile(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()));
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// Every bindService to DownloadService now gets this one instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
		return server;
	}

	/** Installs a package as a user would, with its APK file. */
	public static PackageInfo install(String packageName, int versionCode, String label) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.versionCode = versionCode;
		pi.versionName = versionCode + ".0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.nonLocalizedLabel = label;
		giveFile(pi);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		return pi;
	}

	private static void giveFile(PackageInfo pi) {
		try {
			// Temp file named after the package, removed when the JVM exits.
			File file = File.createTempFile(pi.packageName, ".apk");
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// 1024 zero bytes, so the file exists and is not empty.
				out.write(new byte[1024]);
			}
			pi.applicationInfo.publicSourceDir = file.getPath();
			pi.applicationInfo.sourceDir = file.getPath();
		} catch (IOException e) {
			// Unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds; the app's threads and sockets are real. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 20 s limit. The condition is checked first, so one that already holds returns without
		// running the looper.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// About five 10 ms rounds of idle() between checks.
			idle(50);
		}
	}

	/** Runs the main looper for about the given time. */
	public static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Advances the looper's clock for posted tasks; the sleep below gives the real threads
			// real time. Both are needed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop still runs until its end time.
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}
}
