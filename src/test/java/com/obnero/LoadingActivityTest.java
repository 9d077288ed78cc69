/*
 * Robolectric tests of the start screen, run against a local market server that Host starts. The
 * first test seeds installed apps, a device id and download rows, then checks that LoadingActivity
 * opens MainActivity and finishes, rewrites row statuses, sends a launch report without logging
 * device ids, and leads to a home list showing an installed app. The second starts offline and
 * checks for the no-network toast, that no activity is started, and that two starts send only one
 * shortcut broadcast.
 */
package com.obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.download.DBDownloadDao;
import com.obnero.download.DownloadBean;
import com.obnero.host.Host;
import com.obnero.ui.homeui.HomeMainActivity;

import java.util.List;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void startSyncsRecordsReportsLaunchAndOpensHome() {
		MarketServer server = Host.start();
		// Two packages on the shadow device: starlegend has no download row, and blockpop has one
		// at the same version, 4.
		Host.install("com.example.starlegend", 3, "星辰传说");
		Host.install("com.example.blockpop", 4, "方块消消乐");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("861234567890123");
		DBDownloadDao dao = new DBDownloadDao(RuntimeEnvironment.getApplication());
		// Three rows with known statuses: one whose resourceId is "15" rather than a package name,
		// one for a package that is not installed, and one for blockpop.
		dao.add(row("com.example.cloudcity*-*5", "15", 6));
		dao.add(row("com.example.gone*-*2", "com.example.gone", 7));
		dao.add(row("com.example.blockpop*-*4", "com.example.blockpop", 5));

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// LoadingActivity moves on asynchronously, so the test polls until a started activity is
		// queued; peek leaves it in place for getNextStartedActivity.
		Host.waitFor("MainActivity", () -> shadowOf(loading).peekNextStartedActivity() != null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(loading.isFinishing());

		// Expected: 6 becomes 4, 7 becomes 8, 5 becomes 7, and starlegend gains a row with status
		// 0.
		assertEquals(4, dao.getByUniqueId("com.example.cloudcity*-*5").getStatus());
		assertEquals(8, dao.getByUniqueId("com.example.gone*-*2").getStatus());
		assertEquals(7, dao.getByUniqueId("com.example.blockpop*-*4").getStatus());
		assertEquals(0, dao.getByUniqueId("com.example.starlegend*-*3").getStatus());

		Host.waitFor("launch report", () -> !server.received("enter").isEmpty());
		// The screen size is sent as two positive integers joined by '*', e.g. "480*800".
		assertTrue(server.received("enter").get(0).param("screen").matches("[1-9]\\d*\\*[1-9]\\d*"));
		// The report carries the device's ids; the log, with debug output off, does not.
		String mac = server.received("enter").get(0).param("paddress");
		assertEquals("861234567890123", server.received("enter").get(0).param("imei"));
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Scans every log line; the message doubles as the assertion text, so a failure shows
			// the offending line.
			assertFalse(item.msg, String.valueOf(item.msg).contains("861234567890123") || String.valueOf(item.msg).contains(mac));
		}

		// MainActivity is built from the very intent LoadingActivity sent, so any extras it set
		// reach the home tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		HomeMainActivity tab = (HomeMainActivity) main.getCurrentActivity();
		ListView list = ((ActivityGroup) tab).getLocalActivityManager().getActivity("homeActivity")
				.findViewById(R.id.homeListView);
		// At least two rows are needed because the app name is read from position 1.
		Host.waitFor("home list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.tvName);
		assertEquals("星辰传说", name.getText().toString());
	}

	@Test
	public void offlineStartToastsAndStopsButShortcutIsMadeOnce() {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		// With no active network, ConnectivityUtil.isConnected reports false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// The shortcut step completes in the background, so the test waits for its preference flag
		// before a second start.
		Host.waitFor("shortcut flag", () -> app.getSharedPreferences("market_preference", Context.MODE_PRIVATE)
				.getBoolean("shortcut_installed", false));
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Host.idle(1000);
		// After a second of idle time, the offline start has still not opened any activity.
		assertNull(shadowOf(first).getNextStartedActivity());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Two starts but one broadcast: the stored flag stops the second start from sending
		// another.
		assertEquals(1, sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}

	/**
	 * Sets only the three fields these tests need; all other fields keep their defaults.
	 */
	private static DownloadBean row(String uniqueId, String resourceId, int status) {
		DownloadBean bean = new DownloadBean();
		bean.setUniqueId(uniqueId);
		bean.setResourceId(resourceId);
		bean.setStatus(status);
		return bean;
	}
}
