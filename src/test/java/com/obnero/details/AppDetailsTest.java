/*
 * Opens the app details screen AppDetailsTab under Robolectric against the market server and
 * checks its two pages: "appdetail" with details, screenshots, permissions, download bar and
 * report button, and "appestimate" with the comments. open builds the screen directly from an
 * ApplicationInfo under "appinfomation", while the first test reaches it by clicking a home list
 * row. Downloads are followed through MarketApplication's download map, keyed by the app's unique
 * id, and the server's pace setting keeps a transfer running long enough to be paused or cancelled
 * mid-way. open("999") covers a details load that fails.
 */
package com.obnero.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obnero.LoadingActivity;
import com.obnero.MainActivity;
import com.obnero.MarketApplication;
import com.obnero.R;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.Comment;
import com.obnero.host.Host;
import com.obnero.ui.appDetailsUI.AppDetailActivity;
import com.obnero.ui.appDetailsUI.AppDetailsTab;
import com.obnero.ui.appDetailsUI.ImageActivity;

import java.util.ArrayList;
import java.util.List;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsTest {

	/** The home list row of the app with this name, or null. */
	private static View homeRow(Activity home, String name) {
		// Scans only the rows currently laid out, not every adapter item, matching the
		// ApplicationInfo tagged on each row's layout view; returns null until the list has laid
		// out that app.
		ListView list = (ListView) home.findViewById(R.id.homeListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i).findViewById(R.id.layout);
			if (row != null && row.getTag() instanceof ApplicationInfo
					&& name.equals(((ApplicationInfo) row.getTag()).getAppName()))
				return row;
		}
		return null;
	}

	/** Opens the details as a standalone-game list row does: the row's app under "appinfomation". */
	private static ActivityController<AppDetailsTab> open(String id) {
		// Name and category are set the same for every id; only the appId and the id at the end of
		// the details URL vary.
		ApplicationInfo info = new ApplicationInfo();
		info.setAppId(id);
		info.setAppName("星辰传说");
		info.setCategoryId("1");
		info.setDappDetailsUrl("http://c.appstore.example/game.php?act=det&id=" + id);
		Intent intent = new Intent(MarketApplication.getInstance(), AppDetailsTab.class);
		intent.putExtra("appinfomation", info);
		return Robolectric.buildActivity(AppDetailsTab.class, intent).setup();
	}

	private static Activity page(ActivityController<AppDetailsTab> details, String id) {
		return details.get().getLocalActivityManager().getActivity(id);
	}

	private static LinearLayout loadedShots(Activity page) {
		LinearLayout gallery = (LinearLayout) page.findViewById(R.id.galley_layout);
		// Waits for three screenshot views and for the third to hold its image, so callers can
		// rely on a strip of exactly three.
		Host.waitFor("screenshots", () -> gallery.getChildCount() == 3
				&& ((ImageView) gallery.getChildAt(2)).getDrawable() != null);
		return gallery;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void homeRowShowsDetailsScreenshotsAndPermissions() {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = ((ActivityGroup) main.getCurrentActivity()).getLocalActivityManager().getActivity("homeActivity");
		Host.waitFor("home list", () -> homeRow(home, "星辰传说") != null);
		homeRow(home, "星辰传说").performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		AppDetailsTab details = Robolectric.buildActivity(AppDetailsTab.class, intent).setup().get();
		Activity page = details.getLocalActivityManager().getActivity("appdetail");
		// A non-empty version text marks the details answer as applied to the page.
		Host.waitFor("details", () -> text(page, R.id.app_v).length() > 0);
		assertEquals("星辰传说", text(details, R.id.title));
		assertEquals("1.2", text(page, R.id.app_v));
		assertEquals("260.00KB", text(page, R.id.app_size));
		assertEquals("52310", text(page, R.id.app_num));
		assertEquals("2013-05-12", text(page, R.id.app_date));
		assertEquals("在群星之间展开一段史诗冒险，收集伙伴，挑战强敌。", text(page, R.id.detail_soft_referral));
		loadedShots(page);

		page.findViewById(R.id.premission).performClick();
		// The permission pane reuses the detail_soft_referral id, so the search starts inside
		// premissonLayout; otherwise it would find the intro text that has the same id.
		TextView permissions = (TextView) page.findViewById(R.id.premissonLayout).findViewById(R.id.detail_soft_referral);
		assertEquals("允许程序读取或写入系统设置\n请求访问使用照相设备\n允许程序访问有关GSM网络信息\n",
				permissions.getText().toString());
	}

	@Test
	public void screenshotOpensViewerAndStripStaysAfterBack() {
		MarketServer server = Host.start();
		ActivityController<AppDetailsTab> details = open("1");
		Activity page = page(details, "appdetail");
		LinearLayout gallery = loadedShots(page);
		// Requests are cleared so the check below finds only what was fetched after the screenshot
		// click.
		server.clearReceived();
		gallery.getChildAt(1).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
		// Details is paused and stopped as if the viewer covered it, then restarted once the
		// viewer is destroyed; none of the strip's three bitmaps may be recycled by that cycle.
		details.pause().stop();
		ActivityController<ImageActivity> viewer = Robolectric.buildActivity(ImageActivity.class, intent).setup();
		ImageView image = (ImageView) viewer.get().findViewById(R.id.image);
		Host.waitFor("picture", () -> image.getDrawable() != null);
		assertTrue(server.received(null).stream().anyMatch(r -> r.path.endsWith("/shot_1_2.png")));
		image.performClick();
		assertTrue(viewer.get().isFinishing());
		viewer.pause().stop().destroy();
		details.restart().start().resume();
		for (int i = 0; i < 3; i++) {
			BitmapDrawable shot = (BitmapDrawable) ((ImageView) gallery.getChildAt(i)).getDrawable();
			assertFalse(shot.getBitmap().isRecycled());
		}
	}

	@Test
	public void downloadBarPausesResumesAndCancels() {
		MarketServer server = Host.start();
		// The server's pace is set so the download is still running while the bar's buttons are
		// used.
		server.setPace(4096, 150);
		Activity page = page(open("1"), "appdetail");
		Host.waitFor("details", () -> text(page, R.id.app_v).length() > 0);
		// The unique id is the key of this download in the application's download map.
		String id = ((AppDetailActivity) page).applicationInfo.getUniqueId();
		page.findViewById(R.id.downLoadButton).performClick();
		View bar = page.findViewById(R.id.download_status_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The pattern accepts one or two digits without a leading 0, such as 7% or 42% but not 0%
		// or 100%, so the download has started and is not finished.
		Host.waitFor("progress", () -> text(page, R.id.ProgressTextView).matches("[1-9][0-9]?%"));

		MarketApplication app = MarketApplication.getInstance();
		page.findViewById(R.id.left_but).performClick();
		// The same left button toggles: status 4, labelled paused, after the first click and 6,
		// labelled resumed, after the second.
		Host.waitFor("paused", () -> app.getDownLoadAppMap().get(id).getStatus() == 4);
		page.findViewById(R.id.left_but).performClick();
		Host.waitFor("resumed", () -> app.getDownLoadAppMap().get(id).getStatus() == 6);

		// Cancelling asks first; btn_1 confirms and closes the dialog, then the map entry
		// disappears and the bar becomes INVISIBLE.
		page.findViewById(R.id.right_but).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btn_1).performClick();
		assertFalse(confirm.isShowing());
		Host.waitFor("cancelled", () -> app.getDownLoadAppMap().get(id) == null);
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	@Test
	public void aSecondDetailsScreenLeavesTheFirstScreensAppAndBar() {
		MarketServer server = Host.start();
		// the app's start, which reads the finished downloads, comes first
		Robolectric.buildActivity(LoadingActivity.class).setup();
		Host.waitFor("the start", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
		server.setPace(4096, 150);
		ActivityController<AppDetailsTab> first = open("1");
		Activity page = page(first, "appdetail");
		Host.waitFor("details", () -> text(page, R.id.app_v).length() > 0);
		page.findViewById(R.id.downLoadButton).performClick();
		Host.waitFor("progress", () -> text(page, R.id.ProgressTextView).matches("[1-9][0-9]?%"));
		page.findViewById(R.id.left_but).performClick();
		MarketApplication app = MarketApplication.getInstance();
		// The map key is the first app's unique id as the map holds it; the pause must reach
		// status 4 before the second screen opens.
		Host.waitFor("paused", () -> app.getDownLoadAppMap().get("com.example.starlegend*-*3").getStatus() == 4);

		// another app's details on top, downloaded to the end
		first.pause().stop();
		// A different pace lets the second app download to the end, status 2, while the first
		// stays paused.
		server.setPace(1 << 20, 0);
		ActivityController<AppDetailsTab> second = open("2");
		Activity other = page(second, "appdetail");
		Host.waitFor("second details", () -> text(other, R.id.app_v).length() > 0);
		other.findViewById(R.id.downLoadButton).performClick();
		Host.waitFor("downloaded", () -> app.getDownLoadAppMap().get("com.example.swordshadow*-*4") != null
				&& app.getDownLoadAppMap().get("com.example.swordshadow*-*4").getStatus() == 2);
		Host.idle(300);
		second.pause().stop().destroy();
		// With the second screen destroyed, the first resumes and must still show its own bar with
		// 继续 on the left button and its own app in the cancel dialog; cancelling must leave the
		// second app's finished entry at status 2.
		first.restart().start().resume();

		assertEquals(View.VISIBLE, page.findViewById(R.id.download_status_bar).getVisibility());
		assertEquals("继续", text(page, R.id.left_word));
		page.findViewById(R.id.right_but).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定取消下载\"星辰传说\"", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		confirm.findViewById(R.id.btn_1).performClick();
		Host.waitFor("cancelled", () -> app.getDownLoadAppMap().get("com.example.starlegend*-*3") == null);
		assertEquals(2, app.getDownLoadAppMap().get("com.example.swordshadow*-*4").getStatus());
	}

	@Test
	public void detailsWithoutUpdateTimeShowNoDate() {
		Host.start();
		Activity page = page(open("12"), "appdetail");
		Host.waitFor("details", () -> text(page, R.id.app_v).length() > 0);
		assertEquals("花园物语", ((AppDetailActivity) page).applicationInfo.getAppName());
		// A details answer without an update time must leave the date as an empty string.
		assertEquals("", text(page, R.id.app_date));
	}

	@Test
	public void informReachesServer() {
		MarketServer server = Host.start();
		Activity page = page(open("1"), "appdetail");
		Host.waitFor("details", () -> text(page, R.id.app_v).length() > 0);
		page.findViewById(R.id.inform).performClick();
		Host.waitFor("report", () -> !server.received("report").isEmpty());
		// The report request carries the app id as gid.
		assertEquals("1", server.received("report").get(0).param("gid"));
	}

	@Test
	public void commentsListWithRepliesAndPostedCommentIsListedOnReload() {
		MarketServer server = Host.start();
		Activity page = page(open("1"), "appestimate");
		ListView list = (ListView) page.findViewById(R.id.elistview);
		Host.waitFor("comments", () -> list.getAdapter() != null);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvEstimateText)).getText().toString());
		assertEquals(List.of("画面很漂亮，剧情也不错。", "第三关有点难，求攻略。", "下载很快，好评。"), shown);
		Comment first = (Comment) list.getAdapter().getItem(0);
		// The first comment carries its reply list and its user name from the server.
		assertEquals("感谢支持，后续会有更多章节。", first.getRestoreList().get(0).getCommentString());
		assertEquals("旅行者", first.getUserName());

		((EditText) page.findViewById(R.id.editText)).setText("很好玩 & 推荐");
		((RatingBar) page.findViewById(R.id.ratingBar)).setRating(4);
		page.findViewById(R.id.btnSend).performClick();
		Host.waitFor("savecomment", () -> !server.received("savecomment").isEmpty());
		assertEquals("很好玩 & 推荐", server.received("savecomment").get(0).param("content"));
		assertEquals("1", server.received("savecomment").get(0).param("gid"));

		// A new details screen loads the comments again; the posted comment comes back as the
		// fourth, after the original three.
		ListView again = (ListView) page(open("1"), "appestimate").findViewById(R.id.elistview);
		Host.waitFor("comments again", () -> again.getAdapter() != null);
		assertEquals(4, again.getAdapter().getCount());
		assertEquals("很好玩 & 推荐", ((Comment) again.getAdapter().getItem(3)).getCommentString());
	}

	@Test
	public void failedDetailsLoadDismissesDialogShowsMessageAndLeavesTheScreenUsable() {
		MarketServer server = Host.start();
		ActivityController<AppDetailsTab> details = open("999");
		// Waits until a toast has shown and no dialog is still showing, so the loading dialog was
		// dismissed on failure.
		Host.waitFor("dialogs closed", () -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals(MarketApplication.getInstance().getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		Activity page = page(details, "appdetail");
		// The failed load leaves the page's applicationInfo null, and the checks below show the
		// page stays usable.
		assertNull(((AppDetailActivity) page).applicationInfo);

		// the tabs switch to empty panes, and download starts nothing
		page.findViewById(R.id.premission).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.premissonLayout).getVisibility());
		page.findViewById(R.id.intro).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.introLayout).getVisibility());
		page.findViewById(R.id.downLoadButton).performClick();
		// With no app loaded, the download click shows no bar.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.download_status_bar).getVisibility());

		// a comment is still sent, for the app the screen was opened with
		Activity comments = page(details, "appestimate");
		((EditText) comments.findViewById(R.id.editText)).setText("打不开");
		comments.findViewById(R.id.btnSend).performClick();
		Host.waitFor("savecomment", () -> !server.received("savecomment").isEmpty());
		// The comment is sent with the id from the intent's app, 999, since the details never
		// loaded.
		assertEquals("999", server.received("savecomment").get(0).param("gid"));
	}
}
