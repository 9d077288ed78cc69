package com.obnero.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host: the real TabHost.TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
