/*
 * Builds request URLs for the market search API, fetches them through NetConnectFactory and hands
 * the response text to JsonUtil for parsing. searchList returns one page of results for a keyword,
 * and getSearchKwList returns the keyword list without taking any parameters. Network and JSON
 * errors are not caught here and reach the caller.
 */
package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.obnero.NetConnectFactory;
import com.obnero.bean.AppContainer;
import com.obnero.bean.SearchKw;
import com.obnero.netInterface.NetSearchInterface;
import com.obnero.parseUtil.JsonUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * Description: 搜索
 */

public class NetSearchInterfaceImpl implements NetSearchInterface {

	private final String TAG="NetSearchInterfaceImpl";

	/**
	 * Description:kw为搜索关键字
	 */
	@Override
	public AppContainer searchList(Context context,String kw,int page) throws MalformedURLException, IOException,
			JSONException {
		
		// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive the query
		// string, so "a b" becomes "a+b". page is appended as a plain decimal number.
		String url = "http://api.market.example/index.php?act=search&kw="+java.net.URLEncoder.encode(kw, "UTF-8")+"&page="+page;
		Log.i(TAG, "搜索url:"+url);
		String result = NetConnectFactory.createConnect(context, url);
		return JsonUtil.parseSearchData(result);
	}

	@Override
	public List<SearchKw> getSearchKwList(Context context)
			throws MalformedURLException, IOException, JSONException {
		String url = "http://api.market.example/index.php?act=searchindex";
		String result=NetConnectFactory.createConnect(context, url);
		return JsonUtil.parseSearchKwData(result);
	}
	
}
