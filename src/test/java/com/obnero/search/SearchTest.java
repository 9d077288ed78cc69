/*
 * Robolectric tests that drive the market app's search screens against the server returned by
 * Host.start. Each test first calls openSearch, which also sets the shared server field that
 * pagesAsked and setPace read, so no helper that uses server may run before it. Searches are typed
 * with type, and the results come from the child activity that results looks up. pageToEnd scrolls
 * the pager until it stops loading, and pagesAsked then checks which pages the server received for
 * that keyword.
 */
package com.obnero.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.common.PagedListView;
import com.obnero.host.Host;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.searchui.SearchBeginActivity;
import com.obnero.ui.searchui.SearchMainActivity;
import com.obnero.ui.searchui.SearchResultActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Eighteen words: the first screen is expected to show entries 1 to 16, which leaves out the
	 * first and the last.
	 */
	private static final List<String> HOT = Arrays.asList("星辰", "江湖", "塔防", "农场", "古堡", "消消乐", "象棋",
			"弹珠", "云海", "牧场", "仙侠", "星际", "卫士", "日历", "阅读", "笔记", "桌面", "播放器");

	private MarketServer server;

	/** Opens search with the title bar's search icon of the classify tab, as the program does. */
	private ActivityController<SearchMainActivity> openSearch() {
		server = Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.menu_classify).performClick();
		Host.idle(100);
		// The search icon sits in the activity that the classify tab currently shows, not in
		// MainActivity itself.
		main.getCurrentActivity().findViewById(R.id.search).performClick();
		// Robolectric only records startActivity, so the recorded intent is used to build
		// SearchMainActivity by hand, with the same extras the app would pass.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SearchMainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchMainActivity.class, intent).setup();
	}

	private static SearchResultActivity results(SearchMainActivity search) {
		// Gives null while no child with this id has been started, and the empty-box test relies
		// on that.
		return (SearchResultActivity) search.getLocalActivityManager().getActivity("SearchResultActivity");
	}

	private void type(SearchMainActivity search, String word) {
		((EditText) search.findViewById(R.id.SearchText)).setText(word);
		search.findViewById(R.id.searchButton).performClick();
	}

	/** Scrolls the result list to its end until the pager has asked for a page past the last one. */
	private List<String> pageToEnd(SearchMainActivity search, String kw) {
		PagedListView paged = (PagedListView) results(search).findViewById(R.id.pagedListView);
		Host.waitFor("the last page of " + kw, () -> {
			// Selecting the last row on every poll makes the pager ask for the next page, and the
			// wait ends once no footer view is left and the list is visible.
			paged.listView.setSelection(paged.listView.getCount() - 1);
			return paged.listView.getFooterViewsCount() == 0 && paged.getVisibility() == View.VISIBLE;
		});
		Host.idle(300);
		List<String> names = new ArrayList<>();
		for (ApplicationInfo app : paged.getContainer().appLists)
			names.add(app.getAppName());
		return names;
	}

	private List<String> pagesAsked(String kw) {
		List<String> pages = new ArrayList<>();
		// Requests are kept in arrival order and only those with this exact kw are counted, so
		// earlier searches drop out and a repeated page request would show up as a duplicate.
		for (MarketServer.Request r : server.received("search"))
			if (kw.equals(r.param("kw")))
				pages.add(r.param("page"));
		return pages;
	}

	@Test
	public void hotWordsShuffleAndSearchTheTappedWord() {
		SearchMainActivity search = openSearch().get();
		SearchBeginActivity begin = (SearchBeginActivity) search.getLocalActivityManager().getActivity("SearchActivity");
		TextView first = (TextView) begin.findViewById(R.id.ib1);
		Host.waitFor("hot words", () -> first.getText().length() > 0);
		int[] ids = { R.id.ib1, R.id.ib2, R.id.ib3, R.id.ib4, R.id.ib5, R.id.ib6, R.id.ib7, R.id.ib8, R.id.ib9,
				R.id.ib10, R.id.ib11, R.id.ib12, R.id.ib13, R.id.ib14, R.id.ib15, R.id.ib16 };
		// ids[i] is matched with HOT.get(i + 1), so ib1 shows 江湖 and ib12 shows HOT[12], 卫士, the
		// word the next click uses.
		for (int i = 0; i < ids.length; i++)
			assertEquals(HOT.get(i + 1), ((TextView) begin.findViewById(ids[i])).getText().toString());
		begin.findViewById(R.id.ib12).performClick();
		assertEquals("卫士", ((EditText) search.findViewById(R.id.SearchText)).getText().toString());
		assertEquals(Arrays.asList("安心卫士"), pageToEnd(search, "卫士"));
		// One match fills page 1, and page 2 is the request past the last page.
		assertEquals(Arrays.asList("1", "2"), pagesAsked("卫士"));
		ListView list = ((PagedListView) results(search).findViewById(R.id.pagedListView)).listView;
		list.getChildAt(0).findViewById(R.id.layoutItem).performClick();
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppDetailsTab.class.getName(), details.getComponent().getClassName());
		assertEquals("安心卫士", ((ApplicationInfo) details.getSerializableExtra("appinfomation")).getAppName());

		// The shuffle may keep the same first word, so the loop clicks up to 20 times until it
		// changes, and then only checks that every box still shows a word from HOT.
		for (int i = 0; i < 20 && first.getText().toString().equals("江湖"); i++)
			begin.findViewById(R.id.btnChange).performClick();
		assertNotEquals("江湖", first.getText().toString());
		for (int id : ids)
			assertTrue(HOT.contains(((TextView) begin.findViewById(id)).getText().toString()));
	}

	@Test
	public void typedWordsPageToTheEndAndASecondSearchListsOnlyItsOwn() {
		SearchMainActivity search = openSearch().get();
		type(search, "com example");
		List<String> names = pageToEnd(search, "com example");
		assertEquals("安心卫士 方块消消乐 影音播放器 云海之城 悄悄聊 塔防守卫 星辰传说 列国纷争 每日阅读 剑影江湖 "
				+ "仙侠奇缘 手机整理箱 小镇农场 百变桌面 欢乐象棋 生活日历 萌宠小屋 铁拳风暴 随身笔记 雀友会 "
				+ "星际远征 云端飞行 文件快传 极速战场 迷雾古堡 青青牧场 城堡攻防 随手记账本 弹珠大师 连接助手 "
				+ "数字谜题 花园物语", String.join(" ", names));
		// The 32 expected names fill four pages of ten, so the fifth request is the one past the
		// last page.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5"), pagesAsked("com example"));

		type(search, "星");
		assertEquals(Arrays.asList("星辰传说", "星际远征"), pageToEnd(search, "星"));
		// Only 星辰传说 and 星际远征 remain after the second search, which shows the earlier 32 rows were
		// dropped rather than kept.
		assertEquals(Arrays.asList("1", "2"), pagesAsked("星"));

		type(search, "nomatch");
		assertTrue(pageToEnd(search, "nomatch").isEmpty());
		ListView list = ((PagedListView) results(search).findViewById(R.id.pagedListView)).listView;
		// A search with no matches must leave the list with no rows at all, not even a footer.
		assertEquals(0, list.getCount());
	}

	@Test
	public void emptyBoxAsksForANameAndLeavingStopsRefreshes() {
		ActivityController<SearchMainActivity> controller = openSearch();
		SearchMainActivity search = controller.get();
		type(search, "");
		assertEquals(search.getString(R.string.please_input_app_name), ShadowToast.getTextOfLatestToast());
		assertEquals(null, results(search));

		type(search, "星");
		pageToEnd(search, "星");
		SearchResultActivity results = results(search);
		MarketApplication app = (MarketApplication) RuntimeEnvironment.getApplication();
		// The result activity is registered in the application's refresh set while it is open, and
		// it must leave that set once destroyed.
		assertTrue(app.getRefreshListInterfaceSet().contains(results));
		search.findViewById(R.id.back).performClick();
		assertTrue(search.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(app.getRefreshListInterfaceSet().contains(results));
	}

	@Test
	public void aResultBeingDownloadedShowsPauseAndRefreshesKeepTheRows() {
		SearchMainActivity search = openSearch().get();
		server.setPace(1024, 200);
		type(search, "星");
		pageToEnd(search, "星");
		PagedListView paged = (PagedListView) results(search).findViewById(R.id.pagedListView);
		// Row 1 is 星际远征, the second result for 星, so this starts its download.
		paged.listView.getChildAt(1).findViewById(R.id.operation).performClick();
		Host.idle(1500);
		// Refreshes while the download runs must neither add nor drop rows.
		assertEquals(2, paged.getContainer().appLists.size());

		type(search, "星际");
		assertEquals(Arrays.asList("星际远征"), pageToEnd(search, "星际"));
		TextView button = (TextView) paged.listView.getChildAt(0).findViewById(R.id.operation);
		// The new row for the same app must show the pause state of the download started from the
		// earlier list, and clicking it toggles the row to resume.
		assertEquals(search.getString(R.string.download_pause), button.getText().toString());
		button.performClick();
		assertEquals(search.getString(R.string.download_resume), button.getText().toString());
		Host.idle(1000);
	}
}
