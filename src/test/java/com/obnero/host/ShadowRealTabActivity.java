package com.obnero.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host: the real TabActivity runs. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowRealActivityGroup {
}
