/*
 * Replaces the Activity shadow's getParent() with a reflective read of the real activity's mParent
 * field; the group and tab shadows in this package inherit it.
 */
package com.obnero.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

/** Host: getParent() answers the real parent that ActivityGroup/LocalActivityManager set. */
@Implements(Activity.class)
public class ShadowRealActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
