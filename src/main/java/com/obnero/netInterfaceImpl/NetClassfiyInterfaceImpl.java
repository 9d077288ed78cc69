/*
 * Loads classification listings and tag lists from URLs supplied by the caller. Each fetch goes
 * through PhoneAPKDataUtils.getString with the URL passed as both arguments, and the text is
 * parsed by JsonUtil.
 */
package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.obnero.bean.AppContainer;
import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetClassifyInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NetClassfiyInterfaceImpl implements NetClassifyInterface {
	private static String TAG = "Stone-NetClassifyInterfaceImpl";

	@Override
	public List<CRDataItems> getClassifyChannleList(Context context, int gametype)
			throws MalformedURLException, IOException, JSONException {
		return null;
	}

	@Override
	public AppContainer getClassifyItemDatas(Context context, String url)
			throws MalformedURLException, IOException, JSONException {
		AppContainer resultContainer = new AppContainer();
		String result = PhoneAPKDataUtils.getString(context, url, url);
		// The container allocated above is discarded; the result is whatever parseArrayResult2
		// builds, the same parser the home channel lists use.
		resultContainer = JsonUtil.parseArrayResult2(result);

		return resultContainer;
	}

	@Override
	public List<CRDataItems> getClassifyTagList(Context context,
			String url) throws MalformedURLException, IOException,
			JSONException {
		List<CRDataItems> arrayResult = new ArrayList<CRDataItems>();
		Log.d(TAG, "getClassifyTagList()--url:" + url);
		String resultStr = PhoneAPKDataUtils.getString(context, url, url);
		
		Log.d(TAG, "getClassifyTagList()==== result:" + resultStr);
		// Tags are parsed with parseTagRankingData, and the empty list created above is replaced
		// by its result.
		arrayResult = JsonUtil.parseTagRankingData(resultStr);
		Log.d(TAG, "getClassifyTagList()==== items:" + arrayResult);
		return arrayResult;
	}

}
