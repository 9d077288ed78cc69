package com.obnero.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host: the real ActivityGroup runs. */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowRealActivity {
}
