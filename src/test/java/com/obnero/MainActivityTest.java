package com.obnero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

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
		int[] normal = { R.drawable.home_icon, R.drawable.classify_icon, R.drawable.my_zone, R.drawable.gift_icon,
				R.drawable.album_icon };
		int[] pressed = { R.drawable.home_icon_down, R.drawable.classify_icon_down, R.drawable.my_zone_down,
				R.drawable.gift_icon_down, R.drawable.album_icon_down };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			Host.idle(100);
			Activity tab = main.getCurrentActivity();
			assertEquals(tabs[i], tab.getClass());
			assertNotNull(tab.findViewById(R.id.fragment_pager));
			for (int j = 0; j < icons.length; j++) {
				ImageView icon = main.findViewById(icons[j]);
				assertEquals(j == i ? pressed[j] : normal[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
