/*
 * Fetches the ranking lists from the server's ranklist query and parses them with
 * JsonUtil.parseRankingArray into a list of lists.
 */
package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetRankingInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

public class NetRankingInterfaceImpl implements NetRankingInterface {
	private static String TAG = "NetSoftInterfaceImpl";

	@Override
	public List<List<CRDataItems>> getRankingChannleList(Context context,
			int type) throws MalformedURLException, IOException, JSONException {
		Log.i(TAG, "getGameChannleList==== :" + context.getApplicationInfo());
		// The type argument does not enter the URL, so every call requests the same address.
		String url = "http://c.appmarket.example/index.php?act=ranklist";
		String result = PhoneAPKDataUtils.getString(context, url, url);
		Log.i(TAG, "getRankingChannleList()-- result:"+result);
		return JsonUtil.parseRankingArray(result);
	}

}
