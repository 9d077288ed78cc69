package com.obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.obnero.host.Host;
import com.obnero.ui.album.AlbumActivity;
import com.obnero.ui.classify.ClassifyActivity;
import com.obnero.ui.gift.GiftActivity;
import com.obnero.ui.homeui.HomeMainActivity;
import com.obnero.ui.myzoneui.MyZoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachBottomIconStartsItsTab() {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] icons = { R.id.menu_home, R.id.menu_classify, R.id.menu_my_zone, R.id.menu_gift, R.id.menu_album };
		Class<?>[] tabs = { HomeMainActivity.class, ClassifyActivity.class, MyZoneActivity.class,
				GiftActivity.class, AlbumActivity.class };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			Host.idle(100);
			Activity tab = main.getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertNotNull(tab.findViewById(R.id.fragment_pager));
		}
	}
}
