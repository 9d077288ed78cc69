/*
 * Robolectric tests of the tab host. They check that each bottom icon opens its tab and marks only
 * that icon as pressed, that the service bindings the tabs make are released when MainActivity is
 * destroyed, and that a home-list icon whose download failed is fetched again on a later start.
 * Two helpers build a MainActivity and find the first row's icon, and tell a fetched image from
 * the default icon.
 */
package com.obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.obnero.host.Host;
import com.obnero.ui.album.AlbumActivity;
import com.obnero.ui.classify.ClassifyActivity;
import com.obnero.ui.gift.GiftActivity;
import com.obnero.ui.homeui.HomeMainActivity;
import com.obnero.ui.myzoneui.MyZoneActivity;

import java.io.File;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachBottomIconStartsItsTab() {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] icons = { R.id.menu_home, R.id.menu_classify, R.id.menu_my_zone, R.id.menu_gift, R.id.menu_album };
		Class<?>[] tabs = { HomeMainActivity.class, ClassifyActivity.class, MyZoneActivity.class,
				GiftActivity.class, AlbumActivity.class };
		int[] normal = { R.drawable.home_icon, R.drawable.classify_icon, R.drawable.my_zone, R.drawable.gift_icon,
				R.drawable.album_icon };
		int[] pressed = { R.drawable.home_icon_down, R.drawable.classify_icon_down, R.drawable.my_zone_down,
				R.drawable.gift_icon_down, R.drawable.album_icon_down };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			// Tab switches settle on the main looper; 100 ms of idle time lets the new activity be
			// created before it is inspected.
			Host.idle(100);
			Activity tab = main.getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertNotNull(tab.findViewById(R.id.fragment_pager));
			for (int j = 0; j < icons.length; j++) {
				ImageView icon = main.findViewById(icons[j]);
				// Compared by resource id: e.g. after a tap on the gift icon, only gift_icon_down
				// is shown, and the other four icons show their normal drawables.
				assertEquals(j == i ? pressed[j] : normal[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}

	@Test
	public void closedTabsLetTheDownloadServiceGo() {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Visits every tab other than home, so each one is created.
		for (int icon : new int[] { R.id.menu_classify, R.id.menu_my_zone, R.id.menu_gift, R.id.menu_album }) {
			main.get().findViewById(icon).performClick();
			Host.idle(100);
		}
		assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());

		main.pause().stop().destroy();
		// Destroying MainActivity must unbind every connection the tabs made.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	/** The icon of the home list's first row (星辰传说, icon_1.png) once MainActivity shows its home tab. */
	private static ImageView firstHomeIcon() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager().getActivity("homeActivity")
				.findViewById(R.id.homeListView);
		Host.waitFor("home list", () -> list.getChildCount() > 1);
		// getChildAt counts only visible children, so position 1 is turned into a child index by
		// subtracting the first visible position.
		return list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.ivIcon);
	}

	private static boolean showsImage(ImageView icon) {
		// Needs a real bitmap that was not made from the default icon resource, so a placeholder
		// does not count as loaded.
		return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null
				&& shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.market_appdefalut;
	}

	@Test
	public void aRowIconLostToANetworkErrorIsFetchedAgainOnTheNextStart() {
		MarketServer server = Host.start();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon_1.png");
		ImageView icon = firstHomeIcon();
		Host.waitFor("icon", () -> showsImage(icon));

		// Offline: the list comes from the cache, and the icon's download fails.
		file.delete();
		server.stop();
		firstHomeIcon();
		// Gives the failing fetch time to finish, so the next start does not find it still
		// pending.
		Host.idle(1000);

		// A fresh server: the icon must be downloaded again rather than the earlier failure being
		// kept.
		Host.start();
		ImageView again = firstHomeIcon();
		// Passes only when the file is written again with content and the row shows a real image.
		Host.waitFor("icon fetched again", () -> file.length() > 0 && showsImage(again));
	}
}
