/*
 * Opens MainActivity's classify tab under Robolectric against the market server and checks its
 * three category pages and the app list a category opens. classifyPage returns one child page of
 * the tab's group, cells collects the visible category cells, and names reads their labels.
 * appsShown and openStarted are public so AlbumTabTest can reuse them: openStarted checks that the
 * last started intent targets ClassifyItemsActivity and builds that screen from it, and appsShown
 * reads the app names on its list page.
 */
package com.obnero.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.R;
import com.obnero.common.PagedListView;
import com.obnero.host.Host;
import com.obnero.ui.classify.ClassifyItemsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifyTabTest {

	/**
	 * Idles 100 ms after the menu click so the tab's group is current; returns null when no child
	 * page has the given id.
	 */
	private static Activity classifyPage(String id) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_classify).performClick();
		Host.idle(100);
		return ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager().getActivity(id);
	}

	/** The category cells a classify page shows, row by row, left to right. */
	private static List<View> cells(Activity page) {
		// Each row holds two cell slots, layout1 and layout2; only slots that are VISIBLE are
		// kept, so hidden slots add no cells.
		ListView list = (ListView) page.findViewById(R.id.list_data_listView);
		List<View> cells = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] { R.id.layout1, R.id.layout2 })
				if (row.findViewById(id).getVisibility() == View.VISIBLE)
					cells.add(row.findViewById(id));
		}
		return cells;
	}

	private static List<String> names(List<View> views, int... textIds) {
		// For each view, each text id found adds its text, ordered by view then by id; ids missing
		// from a view are skipped, so one call can read both tv1 and tv2.
		List<String> names = new ArrayList<>();
		for (View v : views)
			for (int id : textIds)
				if (v.findViewById(id) != null)
					names.add(((TextView) v.findViewById(id)).getText().toString());
		return names;
	}

	/** The app rows that the list page of a ClassifyItemsActivity shows. */
	public static List<String> appsShown(Activity items) {
		Activity page = ((ActivityGroup) items).getLocalActivityManager().getActivity("ListPageDataActivity");
		// The rows live in the PagedListView's own listView field, not in a list view found by id.
		ListView list = ((PagedListView) page.findViewById(R.id.pagedListView)).listView;
		ListAdapter a = list.getAdapter();
		List<View> rows = new ArrayList<>();
		// A header or footer wraps the adapter; unwrapping it counts only app rows, so a footer
		// row is never read as an app.
		if (a instanceof HeaderViewListAdapter)
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			rows.add(a.getView(i, null, list));
		return names(rows, R.id.tvName);
	}

	public static Activity openStarted(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// click finds none and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ClassifyItemsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ClassifyItemsActivity.class, intent).setup().get();
	}

	@Test
	public void eachPageShowsAllItsCategories() {
		Host.start();
		Activity standalone = classifyPage("cstandalone");
		// The pages share one parent group, which is used to reach the netgame and software pages.
		Activity tab = standalone.getParent();
		assertEquals(Arrays.asList("角色扮演", "动作格斗", "策略塔防", "射击飞行", "模拟经营", "冒险解密", "益智游戏",
				"休闲养成", "棋牌游戏", "其它游戏"), names(cells(standalone), R.id.tv1, R.id.tv2));
		assertEquals(Arrays.asList("回合", "策略", "棋牌", "即时", "休闲"),
				names(cells(((ActivityGroup) tab).getLocalActivityManager().getActivity("cnetgame")), R.id.tv1, R.id.tv2));
		// Only the number of software cells is checked: ten.
		assertEquals(10, cells(((ActivityGroup) tab).getLocalActivityManager().getActivity("csoft")).size());
	}

	@Test
	public void aCategoryOpensItsAppsPagesAndTheBackArrowClosesIt() {
		MarketServer server = Host.start();
		Activity standalone = classifyPage("cstandalone");
		cells(standalone).get(0).performClick();
		Activity items = openStarted(standalone);
		assertEquals("角色扮演", ((TextView) items.findViewById(R.id.title)).getText().toString());
		// The first page of this category holds two apps.
		Host.waitFor("the first page's apps", () -> appsShown(items).size() == 2);
		assertEquals(Arrays.asList("星辰传说", "剑影江湖"), appsShown(items));
		// the list pages by itself when its end shows: it asks for the next page of the same category
		Host.waitFor("page 2 asked", () -> server.received("list").stream().anyMatch(r -> "2".equals(r.param("page"))));
		for (MarketServer.Request r : server.received("list"))
			assertEquals("c.155.cn/game.php/1", r.host + r.path + "/" + r.param("type"));
		Host.idle(300);
		// After 300 ms of idling the list still shows the same two apps once page 2 has been
		// requested.
		assertEquals(2, appsShown(items).size());

		// The logo acts as the back arrow and must finish the screen.
		items.findViewById(R.id.logo).performClick();
		assertTrue(items.isFinishing());
	}
}
