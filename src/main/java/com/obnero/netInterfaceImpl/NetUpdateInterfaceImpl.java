/*
 * Asks the update endpoint which of the given installed apps have newer versions. getUpdateList
 * joins the packageName and versionCode values of every map into two comma-terminated strings. It
 * fetches the URL through PhoneAPKDataUtils and parses a usable response with
 * JsonUtil.parseUpdateData. In every other case it returns null.
 */
package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obnero.netInterface.NetUpdateInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class NetUpdateInterfaceImpl implements NetUpdateInterface {
	
	private static final String TAG = "NetUpdateInterfaceImpl";

	/**
	 *
	 *@param list 获取应用检测更新的列表
	 */
	@Override
	public List<Map<String, String>> getUpdateList(Context context,
			List<Map<String, String>> list) throws ClientProtocolException,
			IOException, JSONException {
		
		List<Map<String, String>> updateList = null;
		String arrayPackageName = "";// string类型的PackageNameList
		String arrayVersion = "";// string类型的VersionList
		
		// For maps {packageName=a, versionCode=3} and {packageName=b, versionCode=5} this loop
		// yields "a,b," and "3,5,". A map without one of the keys adds "null," to that string.
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> temMap = list.get(i);
			arrayPackageName += temMap.get("packageName") + ",";
			arrayVersion += temMap.get("versionCode") + ",";
		}
		
		// An empty list leaves both strings empty, so no request is made and null is returned.
		if (!TextUtils.isEmpty(arrayPackageName)&&!TextUtils.isEmpty(arrayVersion)) {
			//拼接的url
			String url = "http://c.market.example/index.php?act=update&"+arrayPackageName+"&"+arrayVersion;
			Log.d(TAG, "getUpdateList():url====>"+url);
			
			//请求的结果
			String result = PhoneAPKDataUtils.getString(context, url, url);
			Log.d(TAG, "getUpdateList():result====>"+(result != null ? result.length() : 0));
			
			// A null, empty or literal "null" response also yields null rather than an empty list.
			if(null!=result&&result.length()>0&&!result.equals("null")){
				//解析后的结果
				updateList= JsonUtil.parseUpdateData(result);
				Log.d(TAG, "getUpdateList():updateList====>"+updateList.toString());
			}
		}
		
		return updateList;
	}

}
