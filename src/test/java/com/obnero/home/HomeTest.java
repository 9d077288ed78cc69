/*
 * Exercises the home tab and the screens it opens: banner, home list, paged stand-alone and
 * net-game lists, big-game and ranking screens, the new-server timetable, an offline start from
 * caches, and icon binding in recycled rows. Each test starts MarketServer through Host and opens
 * home through openHome(), which waits until the list shows exactly HOME_LIST. The helpers read
 * app names from adapters and skip items that are not apps. started() drains the started-activity
 * queue and keeps its last intent, and pages() lists the page parameter of each list request the
 * server received, so a test can check which pages were asked for and how often. Between starts,
 * caches are edited through ObjectIO to check how server data and cached data meet.
 */
package com.obnero.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.ObjectIO;
import com.obnero.R;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.CRDataItems;
import com.obnero.common.PagedListView;
import com.obnero.host.Host;
import com.obnero.ui.ListPageDataActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.classify.ClassifyItemsActivity;
import com.obnero.ui.homeui.HomeActivity;
import com.obnero.ui.homeui.MyImageView;
import com.obnero.ui.homeui.NewServiceMainActivity;
import com.obnero.ui.homeui.NewServiceView;
import com.obnero.ui.myzoneui.DownloadManageActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/** The last item comes without its optional vcode. */
	private static final List<String> HOME_LIST = Arrays.asList("星辰传说", "方块消消乐", "云海之城", "仙侠奇缘", "悄悄聊", "影音播放器",
			"生活日历");
	/**
	 * The banner's apps in order; banner.which is a 1-based index into this list.
	 */
	private static final List<String> BANNER = Arrays.asList("云海之城", "塔防守卫", "安心卫士");

	/** The home tab, the default tab of MainActivity, once its list shows. */
	private static HomeActivity openHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen is the child "homeActivity" of the current tab's ActivityGroup.
		HomeActivity home = (HomeActivity) ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager()
				.getActivity("homeActivity");
		ListView list = home.findViewById(R.id.homeListView);
		Host.waitFor("home list", () -> names(list).equals(HOME_LIST));
		return home;
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A null adapter yields an empty list rather than failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof ApplicationInfo) {
				names.add(((ApplicationInfo) a.getItem(i)).getAppName());
			}
		}
		return names;
	}

	/** The last activity started since the previous call. */
	private static Intent started() {
		Intent last = null;
		// Drains the whole queue, giving null when nothing was started, so a bare call clears
		// earlier intents.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	private static String detailsOf(Intent intent) {
		assertEquals(AppDetailsTab.class.getName(), intent.getComponent().getClassName());
		return ((ApplicationInfo) intent.getSerializableExtra("appinfomation")).getAppName();
	}

	private static List<String> pages(MarketServer server, String path) {
		List<String> pages = new ArrayList<>();
		for (MarketServer.Request r : server.received("list")) {
			// Requests are matched by path suffix, such as /game.php, and each contributes its
			// page parameter, which may be null.
			if (r.path.endsWith(path)) {
				pages.add(r.param("page"));
			}
		}
		return pages;
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last position brings the list's end on screen; the 300 ms idle lets any
		// paging request start.
		list.setSelection(list.getCount() - 1);
		Host.idle(300);
	}

	@Test
	public void bannerAndListShowTheServersDataAndOpenDetails() {
		Host.start();
		// Creates the .MGP directory on external storage before the first start, the same root the
		// download path uses.
		new File(Environment.getExternalStorageDirectory(), ".MGP").mkdirs();
		openHome();
		// A cache from an earlier start with one row: the server's answer must replace it.
		ObjectIO io = new ObjectIO();
		// Cuts the cached bottom list to its first row; the second start must still show all of
		// HOME_LIST.
		Map<String, List<ApplicationInfo>> cache = io.readMapAppinfoObject("home");
		cache.put("bottom", new ArrayList<>(cache.get("bottom").subList(0, 1)));
		io.writeMapAppinfoObject(cache, "home");
		HomeActivity home = openHome();
		ListView list = home.findViewById(R.id.homeListView);

		MyImageView banner = home.findViewById(R.id.showImageView);
		Host.waitFor("banner", () -> banner.getTag() != null);
		String shown = ((ApplicationInfo) banner.getTag()).getAppName();
		assertEquals(shown, banner.text);
		assertEquals(BANNER.size(), banner.num);
		// which is 1-based, so the index into BANNER is one less.
		assertEquals(BANNER.indexOf(shown) + 1, banner.which);

		started();
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The tag is read between down and up so the name compared is the picture on show when the
		// tap lands.
		shown = ((ApplicationInfo) banner.getTag()).getAppName();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(shown, detailsOf(started()));
		assertTrue("the list scrolls after a banner tap", list.isEnabled());

		// a swipe to the right that ends with the finger lifted shows the next picture and opens nothing
		int which = banner.which;
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(started());
		// The next picture wraps, so which 3 gives 3 % 3 + 1 = 1.
		assertEquals(which % BANNER.size() + 1, banner.which);

		// the caption band under the banner's text is translucent black
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888));
		banner.draw(canvas);
		boolean band = false;
		// Every rect drawn onto the canvas is checked, and one with that paint colour is enough.
		for (int i = 0; i < shadowOf(canvas).getRectPaintHistoryCount(); i++) {
			band |= shadowOf(canvas).getDrawnRect(i).paint.getColor() == 0x80000000;
		}
		assertTrue("translucent caption band", band);

		// Adapter position 1 holds the first app, position 0 being an item names() skips;
		// subtracting the first visible position turns it into a child index.
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.layout).performClick();
		assertEquals(HOME_LIST.get(0), detailsOf(started()));
	}

	@Test
	public void channelButtonsShowTheirFirstPageOnceAndPageAtTheEnd() {
		MarketServer server = Host.start();
		HomeActivity home = openHome();
		PagedListView paged = home.findViewById(R.id.pagedListView);

		home.findViewById(R.id.btnStandAlone).performClick();
		Host.waitFor("单机 first page", () -> paged.getVisibility() == View.VISIBLE && names(paged.listView).size() >= 10);
		assertEquals(Arrays.asList("星辰传说", "方块消消乐", "塔防守卫", "剑影江湖", "云端飞行", "欢乐象棋", "铁拳风暴", "萌宠小屋",
				"小镇农场", "迷雾古堡"), names(paged.listView).subList(0, 10));
		for (int i = 0; i < 3; i++) {
			scrollToEnd(paged.listView);
		}
		Host.waitFor("单机 second page", () -> names(paged.listView).size() == 14);
		// After paging, 14 names that are all distinct, so no row was added twice.
		assertEquals(14, new HashSet<>(names(paged.listView)).size());
		// The stand-alone list's first request is for page 1.
		assertEquals("1", pages(server, "/game.php").get(0));

		home.findViewById(R.id.btnNet).performClick();
		Host.waitFor("网游 first page", () -> names(paged.listView).contains("云海之城"));
		scrollToEnd(paged.listView);
		Host.waitFor("网游 page 2 asked", () -> pages(server, "/netgame.php").contains("2"));
		// After page 2 was asked for, the net-game list still has its seven distinct names: page 2
		// adds no row and doubles none.
		Host.idle(500);
		assertEquals(new HashSet<>(Arrays.asList("云海之城", "列国纷争", "雀友会", "极速战场", "青青牧场", "仙侠奇缘", "星际远征")),
				new HashSet<>(names(paged.listView)));
		assertEquals(7, names(paged.listView).size());
	}

	@Test
	public void bigGameListPagesAndKeepsItsRowsAfterDetails() {
		MarketServer server = Host.start();
		HomeActivity home = openHome();
		started();
		home.findViewById(R.id.btnBigGame).performClick();
		// The big-game button opens ClassifyItemsActivity, which hosts the paged list as the child
		// ListPageDataActivity.
		ActivityController<ClassifyItemsActivity> screen = Robolectric.buildActivity(ClassifyItemsActivity.class, started())
				.setup();
		ListPageDataActivity page = (ListPageDataActivity) screen.get().getLocalActivityManager()
				.getActivity("ListPageDataActivity");
		PagedListView paged = page.findViewById(R.id.pagedListView);
		List<String> bigGames = Arrays.asList("星辰传说", "剑影江湖", "铁拳风暴", "塔防守卫", "云端飞行");
		Host.waitFor("大型游戏 list", () -> names(paged.listView).size() == 5);
		assertEquals(new HashSet<>(bigGames), new HashSet<>(names(paged.listView)));

		View row = paged.listView.getChildAt(0);
		// Clicking the first visible row opens details for the item at that position.
		paged.listView.performItemClick(row, paged.listView.getFirstVisiblePosition(), 0);
		assertEquals(((ApplicationInfo) paged.listView.getItemAtPosition(paged.listView.getFirstVisiblePosition()))
				.getAppName(), detailsOf(started()));
		scrollToEnd(paged.listView);
		Host.waitFor("page 2 asked", () -> pages(server, "/game.php").contains("2"));
		Host.idle(300);
		// No footer is left once paging reaches the end.
		assertEquals(0, paged.listView.getFooterViewsCount());
		int asked = pages(server, "/game.php").size();
		// A full stop and restart: within 1.5 s there is no new list request and the five rows
		// stay.
		screen.pause().stop().restart().start().resume();
		Host.idle(1500);
		assertEquals("no reload on return", asked, pages(server, "/game.php").size());
		assertEquals(5, names(paged.listView).size());

		// Opened again, the cached first page is replaced by the server's, not doubled.
		int before = pages(server, "/game.php").size();
		home.findViewById(R.id.btnBigGame).performClick();
		PagedListView again = ((ListPageDataActivity) Robolectric.buildActivity(ClassifyItemsActivity.class, started())
				.setup().get().getLocalActivityManager().getActivity("ListPageDataActivity")).findViewById(R.id.pagedListView);
		Host.waitFor("first page again", () -> pages(server, "/game.php").size() > before);
		Host.idle(1500);
		// Five rows, not ten: the server's first page replaced the cached one rather than being
		// added to it.
		assertEquals(5, names(again.listView).size());

		// The title bar's download icon on this top-level screen opens the download manager.
		screen.get().findViewById(R.id.download).performClick();
		assertEquals(DownloadManageActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void gameRankOpenedAgainListsEveryAppOnceInTheServersOrder() {
		MarketServer server = Host.start();
		HomeActivity home = openHome();
		List<String> rank = Arrays.asList("方块消消乐", "塔防守卫", "星辰传说", "剑影江湖", "小镇农场", "欢乐象棋", "萌宠小屋",
				"铁拳风暴", "云端飞行", "迷雾古堡", "城堡攻防", "弹珠大师", "数字谜题", "花园物语");
		for (int i = 0; i < 2; i++) { // the second time, the cached first page shows while the server's comes
			started();
			home.findViewById(R.id.btnGameRank).performClick();
			PagedListView paged = ((ListPageDataActivity) Robolectric.buildActivity(ClassifyItemsActivity.class,
					started()).setup().get().getLocalActivityManager().getActivity("ListPageDataActivity"))
					.findViewById(R.id.pagedListView);
			// The footer goes away once the last page has loaded.
			Host.waitFor("the last page", () -> paged.listView.getFooterViewsCount() == 0);
			Host.idle(300);
			assertEquals(rank, names(paged.listView));
			View first = paged.listView.getAdapter().getView(0, null, paged.listView);
			// Each row's info ends with the app size in KB, two decimals.
			assertTrue("size shown", ((TextView) first.findViewById(R.id.tvInfo)).getText().toString().endsWith(" 130.00KB"));
		}
		for (MarketServer.Request r : server.received("list")) {
			// indexOf equals lastIndexOf, so each query carries "page=" at most once.
			assertEquals(r.query, r.query.indexOf("page="), r.query.lastIndexOf("page="));
		}
	}

	@Test
	public void anOfflineStartShowsTheCachedHomeAndChannelRows() {
		MarketServer server = Host.start();
		new File(Environment.getExternalStorageDirectory(), ".MGP").mkdirs();
		HomeActivity home = openHome();
		PagedListView paged = home.findViewById(R.id.pagedListView);
		home.findViewById(R.id.btnStandAlone).performClick();
		Host.waitFor("单机 first page", () -> names(paged.listView).size() >= 10);
		// The caches an earlier start left: no banner pictures, a row without a type, names with a 'v' in a word.
		ObjectIO io = new ObjectIO();
		Map<String, List<ApplicationInfo>> cache = io.readMapAppinfoObject("home");
		cache.put("top", new ArrayList<>());
		// The first cached bottom row is renamed so that the offline list is seen to come from the
		// cache.
		cache.get("bottom").get(0).setAppName("Survivor");
		cache.get("bottom").get(0).setAppType("");
		io.writeMapAppinfoObject(cache, "home");
		// The cache written under "51" is the one whose renamed row appears in the stand-alone
		// list offline below.
		AppContainer channel = io.readAppContainerObject("51");
		channel.appLists.get(0).setAppName("Survivor");
		io.writeAppContainerObject(channel, "51");

		// With the server down, everything that follows can come only from the caches.
		server.stop();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
		try {
			MainActivity main = screen.setup().get();
			HomeActivity offline = (HomeActivity) ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager()
					.getActivity("homeActivity");
			Host.idle(1500); // the banner timer ticks
			ListView list = offline.findViewById(R.id.homeListView);
			// Row 1 holds the first app, whose stored name must show unchanged.
			assertEquals("Survivor", nameIn(list.getAdapter().getView(1, null, list)));

			offline.findViewById(R.id.btnStandAlone).performClick();
			PagedListView cached = offline.findViewById(R.id.pagedListView);
			Host.waitFor("cached 单机 rows", () -> names(cached.listView).size() >= 10);
			assertEquals("Survivor", nameIn(cached.listView.getAdapter().getView(1, null, cached.listView)));
		} finally {
			screen.pause(); // stops the banner timer
			// Restarts the server for later tests.
			MarketServer.start();
		}
	}

	private static String nameIn(View row) {
		return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
	}

	private static Drawable iconIn(View row) {
		return ((ImageView) row.findViewById(R.id.ivIcon)).getDrawable();
	}

	@Test
	public void aRowBoundToAnotherAppBeforeItsIconArrivesKeepsThatAppsIcon() {
		Host.start();
		HomeActivity home = openHome();
		PagedListView paged = home.findViewById(R.id.pagedListView);
		home.findViewById(R.id.btnStandAlone).performClick();
		Host.waitFor("单机 first page", () -> names(paged.listView).size() >= 10);
		ListView list = paged.listView;
		// Icons are compared by constant state, which tells a loaded icon from the placeholder.
		Drawable placeholder = list.getResources().getDrawable(R.drawable.market_appdefalut);
		Host.waitFor("the first row's icon", () -> iconIn(list.getAdapter().getView(1, null, list))
				.getConstantState() != placeholder.getConstantState());
		// a row shown for the tenth app, not on the screen yet, is scrolled back to the first app
		View row = list.getAdapter().getView(10, null, list);
		// The row built for position 10 is passed back in as the convertView for position 1.
		list.getAdapter().getView(1, row, list);
		Drawable icon = iconIn(row);
		Host.idle(1000); // the tenth app's icon arrives
		// The same drawable instance: the tenth app's late icon must not land in a row now bound
		// to the first app.
		assertSame(icon, iconIn(row));
	}

	@Test
	public void aRankingsStandAloneAndNetGameButtonsEachListTheirOwnGamesFromTheFirstPage() {
		MarketServer server = Host.start();
		// A ranking entry built by hand, passed in the CRDataItems extra as the item that opens
		// the list screen.
		CRDataItems ranking = new CRDataItems();
		ranking.setName("游戏排行");
		ranking.setItemListUrl("http://c.appstore.example/game.php?act=list&order=hot");
		Bundle extras = new Bundle();
		extras.putSerializable("CRDataItems", ranking);
		ListPageDataActivity page = (ListPageDataActivity) Robolectric.buildActivity(ClassifyItemsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ClassifyItemsActivity.class).putExtras(extras)).setup()
				.get().getLocalActivityManager().getActivity("ListPageDataActivity");
		PagedListView paged = page.findViewById(R.id.pagedListView);
		scrollToEnd(paged.listView);
		Host.waitFor("the last page", () -> names(paged.listView).size() == 14);
		// Keeps the first ten stand-alone names to compare with after switching back.
		List<String> games = names(paged.listView).subList(0, 10);

		page.findViewById(R.id.iVNetGame).performClick();
		Host.waitFor("网游", () -> names(paged.listView).size() == 7);
		assertEquals(new HashSet<>(Arrays.asList("云海之城", "列国纷争", "雀友会", "极速战场", "青青牧场", "仙侠奇缘", "星际远征")),
				new HashSet<>(names(paged.listView)));
		// Switching to net games fetches from page 1, not the page the ranking list had reached.
		assertEquals("1", pages(server, "/netgame.php").get(0));
		Host.idle(500);

		page.findViewById(R.id.iVStandAlone).performClick();
		Host.waitFor("单机", () -> names(paged.listView).size() >= 10);
		// Back on stand-alone, the same first ten names appear in the same order.
		assertEquals(games, names(paged.listView).subList(0, 10));
	}

	@Test
	public void newServerTimetableShowsTestAndHotListsAndTwoAds() {
		Host.start();
		HomeActivity home = openHome();
		started();
		home.findViewById(R.id.btnNewServe).performClick();
		Intent intent = started();
		assertEquals(NewServiceMainActivity.class.getName(), intent.getComponent().getClassName());
		NewServiceMainActivity screen = Robolectric.buildActivity(NewServiceMainActivity.class, intent).setup().get();
		// The timetable page is the child "homeActivity" of NewServiceMainActivity.
		NewServiceView view = (NewServiceView) screen.getLocalActivityManager().getActivity("homeActivity");
		ListView list = view.findViewById(R.id.mListView);
		ImageView test = view.findViewById(R.id.ivTest), hot = view.findViewById(R.id.ivHot);
		ImageView ad1 = view.findViewById(R.id.iv1), ad2 = view.findViewById(R.id.iv2);

		List<String> testList = Arrays.asList("雀友会", "星际远征", "青青牧场", "极速战场");
		Host.waitFor("test list", () -> names(list).equals(testList));
		Host.waitFor("ads", () -> ad1.getTag() != null && ad2.getTag() != null);
		assertEquals("云海之城", ((NewServiceView.NewServiceADBean) ad1.getTag()).getName());
		assertEquals("仙侠奇缘", ((NewServiceView.NewServiceADBean) ad2.getTag()).getName());
		// With the test list selected, its button shows the _down image and has no background.
		assertEquals(R.drawable.home_newservice_test_down, shadowOf(test.getDrawable()).getCreatedFromResId());
		assertNull(test.getBackground());

		hot.performClick();
		Host.waitFor("hot list", () -> names(list).equals(Arrays.asList("仙侠奇缘", "列国纷争", "云海之城")));
		assertEquals(R.drawable.home_newservice_test, shadowOf(test.getDrawable()).getCreatedFromResId());
		assertNull("the test button shows one state only", test.getBackground());

		test.performClick();
		// No wait: the test list is back right after the click.
		assertEquals(testList, names(list));
	}
}
