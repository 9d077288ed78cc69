package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.obnero.bean.GiftBeans;
import com.obnero.netInterface.NetGiftInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.util.List;

public class NetGiftInterfaceImpl implements NetGiftInterface {
	private static String TAG = "NetGiftInterfaceImpl";

	/**
	 * The second argument is the full list URL. A network failure is thrown on, so the task
	 * reports NET_EXCEPTION instead of an empty list.
	 */
	@Override
	public List<GiftBeans> getGiftView(Context context, String url) {
		String result;
		try {
			result = PhoneAPKDataUtils.getString(context, url, url);
		} catch (IOException e) {
			// Wrapped unchecked because getGiftView declares no checked exception.
			throw new RuntimeException(e);
		}
		Log.d(TAG, "getGiftView()-- result:" + result);
		// Parsing happens only after a successful fetch; a failed fetch never reaches the parser.
		return JsonUtil.parseGiftView(result);
	}

}
