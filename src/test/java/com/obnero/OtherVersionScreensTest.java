/*
 * Starts screens through Robolectric with a market server running and checks that each one
 * inflates its layout, fills its lists from the server, and keeps its state across clicks and
 * relaunches. The start helper points a bare intent at the screen class and runs it through setup,
 * page pulls a child screen out of an ActivityGroup by id, and title reads the header text. Tests
 * that use the network begin with Host.start and then read back the requests the server received.
 * The settings test starts no server.
 */
package com.obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.Category;
import com.obnero.common.MessageEditTextDialog;
import com.obnero.common.PageBaseActivity;
import com.obnero.host.Host;
import com.obnero.ui.AboutSoftDialog;
import com.obnero.ui.ButtonActivity;
import com.obnero.ui.HomeMainActivity;
import com.obnero.ui.ListDataActivity;
import com.obnero.ui.ManageActivity;
import com.obnero.ui.RankingMainActivity;
import com.obnero.ui.SettingActivity;
import com.obnero.ui.SuggestionActivity;
import com.obnero.ui.appDetailsUI.AppAboutActivity;
import com.obnero.ui.homeui.ButtonListDataActivity;
import com.obnero.ui.classify.ClassifyActivity;
import com.obnero.ui.soft_game_ui.SortItemListActivity;
import com.obnero.ui.soft_game_ui.SortMainActivity;

import market.MarketServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens from other versions that nothing in the running program starts, started as the host would. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

	/**
	 * Sets the intent's component to the given class on the test application, so callers pass an
	 * Intent carrying only extras; setup drives create, start and resume before the screen is
	 * returned.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/**
	 * Returns the child screen the group's LocalActivityManager holds under this id, or null when
	 * no child has that id.
	 */
	private static Activity page(ActivityGroup holder, String id) {
		return holder.getLocalActivityManager().getActivity(id);
	}

	/**
	 * Assumes the layout has a TextView with id title; without one, getText throws
	 * NullPointerException.
	 */
	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void eachScreenStartsAndFindsItsLayoutsViews() {
		// The server is kept so the recommendation request can be counted near the end of the
		// test.
		MarketServer server = Host.start();
		// the app's start, which reads the installed apps, comes first
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// Waits until the loading screen has started its next activity, which marks its start-up
		// reading as done; getNextStartedActivity also takes that intent off the queue.
		Host.waitFor("the start", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		assertEquals("首页", title(start(HomeMainActivity.class, new Intent())));
		assertEquals("软件应用", title(start(ButtonActivity.class, new Intent())));

		ManageActivity manage = start(ManageActivity.class, new Intent());
		assertEquals("管理", title(manage));
		// The manage screen is a group, so the list is searched in its "download" child page and
		// not in the group's own views.
		assertNotNull(page(manage, "download").findViewById(R.id.myEListView));

		RankingMainActivity ranking = start(RankingMainActivity.class, new Intent());
		// The ranking list fills asynchronously, so its adapter is awaited before row 0 is built;
		// a null convertView makes getView inflate a fresh row.
		ListView rankingList = (ListView) page(ranking, "ranking").findViewById(R.id.listView);
		Host.waitFor("ranking rows", () -> rankingList.getAdapter() != null);
		View row = rankingList.getAdapter().getView(0, null, rankingList);
		assertEquals("最多评分软件排行", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		// The extra key_tab_type 13 is what the list screen reads for its tab; only the list
		// view's presence is checked here.
		ListDataActivity list = start(ListDataActivity.class, new Intent().putExtra("key_tab_type", 13));
		assertNotNull(list.findViewById(R.id.list_data_listView));
		// Only that this screen survives setup with an empty intent is checked.
		start(PageBaseActivity.class, new Intent());

		// the app's details page with its recommendations below
		Bundle app = new Bundle();
		// The details screen gets the app as a Serializable under "appinfomation", wrapped in a
		// Bundle that travels under "myBundle"; the id and details URL are the only fields set.
		ApplicationInfo info = new ApplicationInfo();
		info.setAppId("1");
		info.setDappDetailsUrl("http://c.appstore.example/game.php?act=det&id=1");
		app.putSerializable("appinfomation", info);
		AppAboutActivity about = start(AppAboutActivity.class, new Intent().putExtra("key_tab_type", 23).putExtra("myBundle", app));
		ViewGroup recommended = (ViewGroup) about.findViewById(R.id.list_content_lyaout);
		// Recommendations arrive after the screen starts, so the container is awaited until it
		// holds at least one child row.
		Host.waitFor("recommendations", () -> recommended.getChildCount() > 0);
		assertEquals("在群星之间展开一段史诗冒险，收集伙伴，挑战强敌。", ((TextView) about.findViewById(R.id.tvUpdateContent)).getText().toString());
		assertNotNull(recommended.getChildAt(0).findViewById(R.id.tvName1));
		// Exactly one recommend request is allowed, so the screen must not ask again during
		// start-up.
		assertEquals(1, server.received("recommend").size());

		// the category grid held by the classify screen (its task loads no categories yet), and a category's list
		ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class).setup().get();
		SortMainActivity sortMain = (SortMainActivity) classify.getLocalActivityManager()
				.startActivity("sort", new Intent(classify, SortMainActivity.class)).getContext();
		assertNotNull(page(sortMain, "SortActivity").findViewById(R.id.gvSort));
		Bundle category = new Bundle();
		category.putSerializable("category", new Category());
		// channelType is stored as a serialised Integer, so the screen receives it boxed; an empty
		// Category is enough for the header view to exist.
		category.putSerializable("channelType", 1);
		assertNotNull(start(SortItemListActivity.class, new Intent().putExtras(category)).findViewById(R.id.tvCateName));

		// Both dialogs take the about screen as their context; ShadowDialog reports the dialog
		// shown last, and its content frame must exist.
		new AboutSoftDialog(about).show();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
		MessageEditTextDialog message = new MessageEditTextDialog(about);
		message.setMessage("好");
		// A text set through setMessage must come back unchanged from getMessage.
		assertEquals("好", message.getMessage());
	}

	@Test
	public void theButtonScreensFourTabsAreFourLivePagesOfTheirOwn() {
		Host.start();
		// The loop instantiates each pager page in turn, takes the screen that owns the page's
		// list view, requires it not to be destroyed, and records the tab type it was started
		// with; the expected 1, 2, 3, 4 means four distinct screens, one per tab, in order.
		ButtonActivity buttons = start(ButtonActivity.class, new Intent());
		ViewPager pager = buttons.findViewById(R.id.fragment_pager);
		PagerAdapter pages = pager.getAdapter();
		List<Integer> tabs = new ArrayList<>();
		for (int i = 0; i < pages.getCount(); i++) {
			View page = (View) pages.instantiateItem(pager, i);
			ButtonListDataActivity shown = (ButtonListDataActivity) page.findViewById(R.id.pagedListView).getContext();
			assertTrue("page " + i + " belongs to a live screen", !shown.isDestroyed());
			tabs.add(shown.getIntent().getIntExtra("key_tab_type", 0));
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), tabs);
	}

	@Test
	public void theListScreenHoldsNoServiceBindingOnceItIsPaused() {
		Host.start();
		Robolectric.buildActivity(ListDataActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ListDataActivity.class).putExtra("key_tab_type", 13)).setup().pause();
		// Every connection still bound after the pause is checked by class name; inner and
		// anonymous classes of ListDataActivity share its name as a prefix, such as
		// ListDataActivity$1, so any of them left bound fails.
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			assertTrue(c.getClass().getName(), !c.getClass().getName().startsWith(ListDataActivity.class.getName()));
		}
	}

	@Test
	public void aSwitchedSettingStaysSwitchedWhenTheScreenIsOpenedAgain() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		// The switch starts on the open image; a click turns it to close, and a fresh
		// SettingActivity must also show close, so the choice has to outlive the first instance.
		assertEquals(R.drawable.person_setting_open, switchImage(settings));
		settings.findViewById(R.id.pushClose).performClick();
		assertEquals(R.drawable.close, switchImage(settings));
		assertEquals(R.drawable.close, switchImage(start(SettingActivity.class, new Intent())));
	}

	private static int switchImage(Activity settings) {
		// Compares images by the resource id the background was inflated from, read through the
		// Robolectric shadow.
		return shadowOf(settings.findViewById(R.id.pushClose).getBackground()).getCreatedFromResId();
	}

	@Test
	public void feedbackSendsTheTypedTextAndShowsTheAnswer() {
		MarketServer server = Host.start();
		SuggestionActivity feedback = start(SuggestionActivity.class, new Intent());
		((EditText) feedback.findViewById(R.id.suggestion_edittext)).setText("下载 很慢");
		feedback.findViewById(R.id.comment_btn).performClick();
		Host.waitFor("answer", () -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The first bug request must carry the typed text, spaces included, as its content
		// parameter.
		assertEquals("下载 很慢", server.received("bug").get(0).param("content"));

		// a submit that cannot reach the server says so, not the last answer
		server.stop();
		try {
			feedback.findViewById(R.id.comment_btn).performClick();
			Host.waitFor("failure", () -> ShadowToast.shownToastCount() == 2);
			assertEquals(feedback.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarted in finally so that a failed assertion still leaves a server running for
			// the tests that follow.
			Host.start();
		}
	}
}
