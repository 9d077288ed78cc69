package com.obnero.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host: no intent is an SDK-sandbox activity intent, so LocalActivityManager starts embedded pages as on a device. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// False for every intent. The class is not in the public SDK, so it is named by string.
		return false;
	}
}
