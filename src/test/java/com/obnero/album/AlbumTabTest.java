/*
 * Drives MainActivity's album tab under Robolectric against the market server. It checks the
 * gallery and the three album list pages, that leaving and returning to a page keeps its rows, and
 * that gallery and row clicks open ClassifyItemsActivity with the expected apps. albumTab opens
 * the tab and waits for the gallery, list waits for a page's adapter, and texts reads row labels
 * by building each row afresh. It borrows openStarted and appsShown from ClassifyTabTest to launch
 * the started screen and read its app names.
 */
package com.obnero.album;

import static com.obnero.classify.ClassifyTabTest.appsShown;
import static com.obnero.classify.ClassifyTabTest.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.R;
import com.obnero.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {

	/**
	 * Clicks the album menu item, idles 100 ms so the tab's group becomes the current activity,
	 * then waits for the gallery adapter; each test calls Host.start first so the tab has data to
	 * load.
	 */
	private static ActivityGroup albumTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_album).performClick();
		Host.idle(100);
		ActivityGroup tab = (ActivityGroup) main.getCurrentActivity();
		Gallery gallery = (Gallery) tab.findViewById(R.id.mGallery);
		Host.waitFor("the gallery", () -> gallery.getAdapter() != null);
		return tab;
	}

	/** The rows an adapter view shows: each row's text of the given view id. */
	private static List<String> texts(AdapterView<?> list, int count, int textId) {
		// A view without an adapter yields an empty list; count must not exceed the adapter's
		// rows, since each row is built with getView.
		Adapter a = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; a != null && i < count; i++)
			texts.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		return texts;
	}

	private static ListView list(Activity page) {
		// Returns only once the page has set an adapter, so callers can read getCount right away.
		ListView list = (ListView) page.findViewById(R.id.list_data_listView);
		Host.waitFor("the list", () -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void showsTheGalleryAndTheThreeAlbumListsAndARowOpensItsApps() {
		Host.start();
		ActivityGroup tab = albumTab();
		Gallery gallery = (Gallery) tab.findViewById(R.id.mGallery);
		assertEquals(Arrays.asList("大型游戏", "装机必备", "热门网游", "游戏标签排行"), texts(gallery, 4, R.id.tvItem));
		// pages[i] pairs with albums[i]: each child page id must show exactly that album list, in
		// order, over all of its adapter's rows.
		String[] pages = { "recParams", "choiceness", "developers" };
		String[][] albums = { { "热门网游", "新服推荐" }, { "大型游戏", "经典单机", "休闲时光" }, { "装机必备", "效率工具" } };
		for (int i = 0; i < pages.length; i++) {
			ListView list = list(tab.getLocalActivityManager().getActivity(pages[i]));
			assertEquals(Arrays.asList(albums[i]), texts(list, list.getAdapter().getCount(), R.id.tvName));
		}
		ListView choice = list(tab.getLocalActivityManager().getActivity("choiceness"));
		View row = choice.getAdapter().getView(0, null, choice);
		// The count shown on this row matches the five apps that the same row opens below.
		assertEquals("游戏数量：5", ((TextView) row.findViewById(R.id.tvNum)).getText().toString());

		// The click goes to the row's inner layout view; openStarted then requires that the tab
		// started a ClassifyItemsActivity.
		row.findViewById(R.id.layout).performClick();
		Activity items = openStarted(tab);
		Host.waitFor("the album's apps", () -> appsShown(items).size() == 5);
		assertEquals(Arrays.asList("星辰传说", "塔防守卫", "剑影江湖", "云端飞行", "铁拳风暴"), appsShown(items));
	}

	/** Draws the screen as a device does each frame, so the pager's scroll to a page settles. */
	private static void frames(Activity a) {
		// Thirty frames drawn onto a 480 by 800 bitmap with 20 ms idles between them, about 600 ms
		// in all, so scrolling driven by drawing can finish.
		for (int i = 0; i < 30; i++) {
			a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			Host.idle(20);
		}
	}

	/** A finger drags the list down and back up. */
	private static void drag(ListView list) {
		// Events are stamped 50 ms apart from now: down at y 150, move to y 10, back to y 150,
		// then up, all at x 10.
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 150 }, { MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_UP, 150 } };
		for (int[] m : moves)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, m[0], 10, m[1], 0));
		Host.idle(100);
	}

	@Test
	public void albumPagesShownAgainKeepTheirRows() {
		Host.start();
		ActivityGroup tab = albumTab();
		// The netgame list is fetched before switching pages, so the same ListView object is the
		// one checked after returning to page 0.
		ListView netgame = list(tab.getLocalActivityManager().getActivity("recParams"));
		ViewGroup pages = tab.findViewById(R.id.tab_friend);
		pages.getChildAt(2).performClick(); // 软件
		frames(tab);
		pages.getChildAt(0).performClick(); // 网游
		frames(tab);
		// The drag scrolls the list so its rows are laid out again before their texts are read.
		drag(netgame);
		assertEquals(Arrays.asList("热门网游", "新服推荐"), texts(netgame, 2, R.id.tvName));
	}

	@Test
	public void theTagRankingInTheGalleryOpensTheTagsAndATagOpensItsApps() {
		Host.start();
		ActivityGroup tab = albumTab();
		((Gallery) tab.findViewById(R.id.mGallery)).performItemClick(null, 20003, 20003);
		Activity ranking = openStarted(tab);
		assertEquals("游戏标签排行", ((TextView) ranking.findViewById(R.id.title)).getText().toString());
		// The ranking screen is itself a group, with the tag list in its "ListTagDataActivity"
		// child.
		Activity tags = ((ActivityGroup) ranking).getLocalActivityManager().getActivity("ListTagDataActivity");
		ListView list = list(tags);
		List<String> keywords = texts(list, list.getAdapter().getCount(), R.id.keywords);
		assertEquals(Arrays.asList("休闲时光", "经典单机", "大型游戏", "新服推荐", "热门网游"), keywords);
		drag(list);

		// a row bound again shows its icon from the page's one image loader at once
		Drawable placeholder = tags.getResources().getDrawable(R.drawable.market_appdefalut);
		// The row is rebuilt until its icon background no longer shares the placeholder's
		// ConstantState, meaning an image has arrived; states are compared because each
		// getDrawable call returns a new Drawable.
		Host.waitFor("the cached icon", () -> ((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.icon)).getBackground().getConstantState() != placeholder.getConstantState());
		// The laid-out row's image source must stay unset, so only the background carries the
		// icon.
		assertNull("nothing covers the icon", ((ImageView) list.getChildAt(0).findViewById(R.id.icon)).getDrawable());

		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.layout).performClick();
		// A tag row opens a ClassifyItemsActivity titled with the tag name, listing the six apps
		// of that tag.
		Activity items = openStarted(tags);
		assertEquals("休闲时光", ((TextView) items.findViewById(R.id.title)).getText().toString());
		Host.waitFor("the tag's apps", () -> appsShown(items).size() == 6);
		assertEquals(Arrays.asList("方块消消乐", "萌宠小屋", "小镇农场", "弹珠大师", "数字谜题", "花园物语"), appsShown(items));
	}
}
