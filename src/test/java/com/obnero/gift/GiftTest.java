/*
 * Checks the gift tab: the pack and account lists the MarketServer serves, claiming a pack on its
 * detail screen, the box of claimed gifts with its count badge, deleting from the box, failure
 * with the network down, and the back key. Each test starts the server through Host and builds
 * MainActivity itself. The helpers open a tab by its menu icon, fetch child pages by ActivityGroup
 * id, wait for a list's exact row count and build the next started activity. claim() walks row,
 * then detail, then the win button, and returns the detail so a test can claim again. The badge is
 * compared against the bitmap that TabBaseActivity's private generatorCountIcon makes, called by
 * reflection.
 */
package com.obnero.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnero.MainActivity;
import com.obnero.R;
import com.obnero.common.TabBaseActivity;
import com.obnero.host.Host;
import com.obnero.ui.gift.BoxView;
import com.obnero.ui.gift.GiftViewDetailView;

import java.lang.reflect.Method;
import java.util.Arrays;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	private MainActivity main;

	private Activity tab(int icon) {
		main.findViewById(icon).performClick();
		// The idle lets the chosen tab attach before it is read back as the current activity.
		Host.idle(100);
		return main.getCurrentActivity();
	}

	private static Activity page(Activity tab, String id) {
		return ((ActivityGroup) tab).getLocalActivityManager().getActivity(id);
	}

	private static ListView list(Activity page, int count) {
		ListView list = page.findViewById(R.id.mListview);
		// Waits for the exact count, so a list that is still filling, or has grown too long, keeps
		// waiting until the timeout.
		Host.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	private static String row(ListView list, int i) {
		// Each call builds a fresh view without a convertView, so it reflects the adapter's data
		// at that moment.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tvGameName)).getText() + "/" + ((TextView) v.findViewById(R.id.tvName)).getText();
	}

	private static <T extends Activity> T started(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The queue's next intent must be for cls, so any other activity started in between fails
		// the check.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the detail from a row of the gift list (by the row or by its arrow) and claims it. */
	private GiftViewDetailView claim(ListView list, int i, int button) {
		list.getAdapter().getView(i, null, list).findViewById(button).performClick();
		GiftViewDetailView detail = started(GiftViewDetailView.class);
		TextView setTime = detail.findViewById(R.id.tvSetTime);
		// Filled text in tvSetTime marks the detail as loaded.
		Host.waitFor("detail", () -> setTime.getText().length() > 0);
		// The reset makes the wait below see only the toast the claim produces.
		ShadowToast.reset();
		detail.findViewById(R.id.win).performClick();
		Host.waitFor("claim", () -> ShadowToast.getTextOfLatestToast() != null);
		return detail;
	}

	private static String items() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		// Item texts of the latest alert dialog, joined by Arrays.toString.
		return Arrays.toString(shadowOf(d).getItems());
	}

	private static void assertBadge(Activity tab, String num) throws Exception {
		ImageView box = tab.findViewById(R.id.box);
		Host.idle(100);
		if (num == null) {
			// With no number, the icon must be the plain box drawable.
			assertEquals(R.drawable.box, shadowOf(box.getDrawable()).getCreatedFromResId());
			return;
		}
		Method m = TabBaseActivity.class.getDeclaredMethod("generatorCountIcon", Bitmap.class, String.class);
		m.setAccessible(true);
		// generatorCountIcon is static, so it is invoked with a null receiver on the same box
		// bitmap; sameAs then compares the two pixel by pixel.
		Bitmap want = (Bitmap) m.invoke(null, BitmapFactory.decodeResource(tab.getResources(), R.drawable.box), num);
		assertTrue("badge " + num, ((BitmapDrawable) box.getDrawable()).getBitmap().sameAs(want));
	}

	@Test
	public void giftTabListsPacksAndAccountsAndAClaimGoesToTheBox() throws Exception {
		MarketServer server = Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity gift = tab(R.id.menu_gift);
		ListView packs = list(page(gift, "giftview"), 3);
		assertEquals("仙侠奇缘/仙侠奇缘独家礼包", row(packs, 0));
		assertEquals("云海之城/云海之城新手礼包", row(packs, 2));
		ListView accounts = list(page(gift, "accountsview"), 2);
		assertEquals("星际远征/星际远征封测帐号", row(accounts, 0));

		GiftViewDetailView detail = claim(packs, 2, R.id.rLayout);
		assertEquals("成功领取礼包.", ShadowToast.getTextOfLatestToast());
		// The dialog after a claim lists the code received.
		assertEquals("[YH7M2K9PA1, ]", items());
		// The first get request carries the imsi, and the test requires it to be non-empty.
		String imsi = server.received("get").get(0).param("imsi");
		assertFalse(imsi.isEmpty());
		// the claim sends the device's imsi; the log, with debug output off, does not hold it
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains(imsi));
		assertBadge(gift, "1");

		gift.findViewById(R.id.box).performClick();
		BoxView box = started(BoxView.class);
		assertEquals("云海之城/云海之城新手礼包", row(list(box, 1), 0));

		ShadowToast.reset();
		// Claiming the same pack again is answered from local state.
		detail.findViewById(R.id.win).performClick();
		assertEquals("您已经领取.", ShadowToast.getTextOfLatestToast());
		assertEquals("[YH7M2K9PA1]", items());
		// Still one get request: the repeat claim sent nothing to the server, and its dialog has
		// no empty trailing entry.
		assertEquals(1, server.received("get").size());

		// opened again, a pack's bar shows its share of codes left: 4 of 5
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView again = list(page(tab(R.id.menu_gift), "giftview"), 3);
		View claimed = again.getAdapter().getView(2, null, again);
		assertEquals(80, ((ProgressBar) claimed.findViewById(R.id.pBar)).getProgress());
		assertEquals("80%", ((TextView) claimed.findViewById(R.id.progressShow)).getText().toString());
	}

	private static void delete(ListView list, int i) {
		list.getAdapter().getView(i, null, list).findViewById(R.id.rLayout).performClick();
		// The first click opens the row's menu; the second hits its delete entry in a freshly
		// built view.
		list.getAdapter().getView(i, null, list).findViewById(R.id.layoutDelete).performClick();
	}

	private BoxView boxFromMyZone(Activity zone) {
		ListView menu = page(zone, "MyZoneDetailActivity").findViewById(R.id.mListView);
		// The third entry of the my-zone menu opens the box.
		menu.getAdapter().getView(2, null, menu).findViewById(R.id.mLayout).performClick();
		return started(BoxView.class);
	}

	@Test
	public void deletingAGiftKeepsTheOthersAndTheBadgeCounts() throws Exception {
		Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView packs = list(page(tab(R.id.menu_gift), "giftview"), 3);
		claim(packs, 2, R.id.rLayout);
		// The second claim goes through the arrow button; the dialog then shows only that pack's
		// code.
		claim(packs, 1, R.id.btnNext);
		assertEquals("[LG4H8P1QA6, ]", items());

		Activity zone = tab(R.id.menu_my_zone);
		assertBadge(zone, "2");
		BoxView box = boxFromMyZone(zone);
		ListView gifts = list(box, 2);
		delete(gifts, 0);
		// The open box drops to one row at once after the delete.
		assertEquals("列国纷争/列国纷争特权礼包", row(list(box, 1), 0));
		assertBadge(zone, "1");
		// A box opened again from my zone shows that the delete was kept.
		box = boxFromMyZone(zone);
		gifts = list(box, 1);
		assertEquals("列国纷争/列国纷争特权礼包", row(gifts, 0));

		delete(gifts, 0);
		// With the last gift gone, the empty-box text is shown.
		assertEquals(View.VISIBLE, box.findViewById(R.id.textview).getVisibility());
		assertBadge(zone, null);
	}

	@Test
	public void withTheNetworkDownAClaimAndADetailSaySoAndTheButtonsWait() {
		MarketServer server = Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView packs = list(page(tab(R.id.menu_gift), "giftview"), 3);
		packs.getAdapter().getView(0, null, packs).findViewById(R.id.rLayout).performClick();
		GiftViewDetailView detail = started(GiftViewDetailView.class);
		TextView setTime = detail.findViewById(R.id.tvSetTime);
		Host.waitFor("detail", () -> setTime.getText().length() > 0);
		String failed = detail.getString(R.string.net_exception);
		// The server is stopped only after the detail has loaded; the finally block starts it
		// again for later tests.
		server.stop();
		try {
			ShadowToast.reset();
			detail.findViewById(R.id.win).performClick();
			Host.waitFor("the claim's failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

			ShadowToast.reset();
			packs.getAdapter().getView(0, null, packs).findViewById(R.id.rLayout).performClick();
			detail = started(GiftViewDetailView.class);
			Host.waitFor("the detail's failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
			// With the detail not loaded, all three buttons raise no further toast, so the count
			// stays at the load failure's one.
			for (int button : new int[] { R.id.win, R.id.method, R.id.detail })
				detail.findViewById(button).performClick();
			Host.idle(300);
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals("", ((TextView) detail.findViewById(R.id.context)).getText().toString());
		} finally {
			Host.start();
		}
	}

	@Test
	public void onlyTheBoxOpenedOnItsOwnClosesOnAKey() {
		Host.start();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity gift = tab(R.id.menu_gift);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back on the box page embedded in the gift tab raises a dialog and leaves MainActivity
		// running.
		page(gift, "boxview").dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		gift.findViewById(R.id.box).performClick();
		BoxView box = started(BoxView.class);
		// A box started as its own activity finishes on the same key.
		box.dispatchKeyEvent(back);
		assertTrue(box.isFinishing());
	}
}
