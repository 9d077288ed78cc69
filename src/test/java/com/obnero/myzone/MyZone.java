package com.obnero.myzone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.ListView;

import com.obnero.LoadingActivity;
import com.obnero.MainActivity;
import com.obnero.R;
import com.obnero.host.Host;
import com.obnero.ui.myzoneui.UpdateUninstallActivity;

import market.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The way into the my-zone tab: the app's start, then the bottom icon. */
final class MyZone {
	private MyZone() {
	}

	/** Starts the app at LoadingActivity as the launcher does and returns the MainActivity it opens. */
	static MainActivity start() {
		// Only launched. The activity it opens is read from the application's shadow.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent[] next = new Intent[1];
		// The array keeps the intent the lambda consumed; a second getNextStartedActivity would
		// return the next one or null.
		Host.waitFor("MainActivity", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The first activity started must be MainActivity.
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	/** The my-zone tab's menu list (MyZoneDetailActivity's rows). */
	static ListView menu(MainActivity main) {
		main.findViewById(R.id.menu_my_zone).performClick();
		// Gives the tab time to create its embedded activity.
		Host.idle(200);
		// The tab's child activity is looked up by its id "MyZoneDetailActivity" in the group's
		// LocalActivityManager.
		Activity detail = ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager().getActivity("MyZoneDetailActivity");
		return (ListView) detail.findViewById(R.id.mListView);
	}

	/** Installs old versions of two catalog apps and one local app, then starts the app. */
	static MainActivity startWithOldVersions() {
		Host.install("com.example.starlegend", 1, "星辰传说");
		Host.install("com.example.safeguard", 1, "安心卫士");
		Host.install("com.example.localnotes", 1, "本地记事本");
		return start();
	}

	/** Opens 更新缷载 from the my-zone menu once the start's update check has been answered. */
	static ListView openUpdates(MarketServer server, MainActivity main) {
		// At least one update request must have been received before the list is opened.
		Host.waitFor("update check", () -> !server.received("update").isEmpty());
		// Row 1 is 更新缷载.
		click(menu(main), 1);
		Intent intent = started();
		assertEquals(UpdateUninstallActivity.class.getName(), intent.getComponent().getClassName());
		UpdateUninstallActivity screen = Robolectric.buildActivity(UpdateUninstallActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.app_manage_list);
		// Tests read rows 0 to 3, so wait until at least four are laid out.
		Host.waitFor("list", () -> list.getChildCount() >= 4);
		return list;
	}

	/**
	 * Clicks the row's mLayout view, not the list item itself.
	 */
	static void click(ListView menu, int row) {
		menu.getChildAt(row).findViewById(R.id.mLayout).performClick();
	}

	/** The next started activity (or null), consumed. */
	static Intent started() {
		// Each call consumes one started activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
