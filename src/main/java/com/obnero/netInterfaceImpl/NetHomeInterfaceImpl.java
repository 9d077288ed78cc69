/*
 * Fetches home-page and channel listings from the market server and posts feedback and phone data.
 * Each method builds a query URL, fetches the response text with PhoneAPKDataUtils.getString or
 * NetConnectFactory.createConnect, and hands it to a JsonUtil parser. The channel lists share
 * parseArrayResult2 and return an AppContainer. The sort codes from BaseInterface choose the order
 * parameter, and the page argument is appended as page; no fields are shared other than the log
 * tag.
 */
package com.obnero.netInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obnero.NetConnectFactory;
import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;
import com.obnero.netInterface.NetHomeInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.LogUtil;
import com.obnero.util.PhoneAPKDataUtils;
import com.obnero.util.TelePhoneInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class NetHomeInterfaceImpl implements NetHomeInterface {
	private static final String TAG = "NetHomeInterfaceImpl";

	/**
	 * 获取主页信息
	 */
	@Override
	public Map<String, List<ApplicationInfo>> getHomeinfoMap(Context context)
			throws ClientProtocolException, IOException, JSONException {
		Map<String, List<ApplicationInfo>> infoMap = new HashMap<String, List<ApplicationInfo>>();
		String url = "http://c.appmarket.example/?act=adtop";
			String result = null;
			result = PhoneAPKDataUtils.getString(context, url, url);
			infoMap = JsonUtil.parseHomeData(result);
			Log.d(TAG, "getHomeinfoMap（）～～～～map.size："+infoMap.size());
		return infoMap;
	}

	/**
	 * 意见反馈
	 */
	@Override
	public String commentSuggestion(Context context, String commentContent)
			throws ClientProtocolException, IOException {
		// The feedback text is URL-encoded with spaces as %20; the ua value from TelePhoneInfo is
		// appended as returned.
		String url = "http://c.appmarket.example/index.php?act=bug&content=" + URLEncoder.encode(commentContent, "UTF-8").replace("+", "%20") + "&ua="+TelePhoneInfo.getTelePhoneVersionInfo();
		String result = NetConnectFactory.createConnect(context, url);
		return JsonUtil.parseSuggestionResult(result);
	}

	/**
	 * 申请互联网请求接口
	 */
	@Override
	public void sendAPKPhoneData(Context context, String mainParams,
			String random) throws ClientProtocolException, IOException {

		// String.valueOf makes a null mainParams read as "null"; for example "a=1" and random
		// "r=9" give the URL "a=1&r=9".
		String url = new StringBuilder(String.valueOf(mainParams)).append("&").append(random)
				.toString();
		// 手机中会存在有空格的情况，将空格改为加号
		url = url.replace(" ", "+");
		LogUtil.d(TAG, "sendAPKPhoneData()--url:" + url);
		// The reply is only logged; nothing is parsed or returned.
		String result = NetConnectFactory.createConnect(context, url);
		Log.i(TAG, "sendAPKPhoneData()~~result:" + result);

	}

	/**
	 * 得到游戏频道的list
	 */
	@Override
	public AppContainer getGameChannleList(Context context, int type, int page)
			throws MalformedURLException, IOException, JSONException {
		String url;
		Log.d(TAG, "getGameChannleList()--type:" + type);
		// SORT_HOT adds order=chn and SORT_NETGAME adds order=hot. SORT_NEW, SORT_COMPETITIVE and
		// any other code list with no order, so type 3 with page 2 gives game.php?act=list&page=2.
		switch (type) {
		case SORT_NEW:
			url = "http://c.appmarket.example/game.php?act=list&page="+page;
			break;
		case SORT_HOT:
			url = "http://c.appmarket.example/game.php?act=list&order=chn&page="+page;
			break;
		case SORT_NETGAME:
			url = "http://c.appmarket.example/game.php?act=list&order=hot&page="+page;
			break;
		default:
			url = "http://c.appmarket.example/game.php?act=list&page="+page;
			break;
		}
		Log.v(TAG, "getGameChannleList()～～～～url:" + url);
		String result = PhoneAPKDataUtils.getString(context, url, url);
		Log.v(TAG, "getGameChannleList（）～～～～～～ result:" + result);
		return JsonUtil.parseArrayResult2(result);
	}

	
	/**
	 * 软件最新版本号
	 * @param context
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static AppContainer getSoftNewVcode(Context context) throws ClientProtocolException, IOException, JSONException{
		// Static and outside the interface, so it can be called without an instance; the
		// version-code reply is parsed by the same list parser.
		String url = "http://c.appmarket.example/index.php?act=vcode";
		
		String result = PhoneAPKDataUtils.getString(context, url, url);
		return JsonUtil.parseArrayResult2(result);
		
	}
	
	/**
	 * 获取网游频道的列表
	 */
	@Override
	public AppContainer getNetGameChannleList(Activity activity, int type,int page) throws IOException, JSONException {
		AppContainer resultContainer = new AppContainer();
		String url;
		// SORT_NEW and the default list without order, -4 orders by total and SORT_NETGAME by hot;
		// SORT_HOT is not a case here and falls to the default.
		switch (type) {
		case SORT_NEW:
			url = "http://c.appmarket.example/netgame.php?act=list&page="+page;
			break;
		case -4:
			url = "http://c.appmarket.example/netgame.php?act=list&order=total&page="+page;
			break;
		case SORT_NETGAME:
			url = "http://c.appmarket.example/netgame.php?act=list&order=hot&page="+page;
			break;
		default:
			url = "http://c.appmarket.example/netgame.php?act=list&page="+page;
			break;
		}
		Log.v(TAG, "getGameChannleList()--url:" + url);
		String result = null;
		// Failures are printed and then rethrown, so callers still see the exception;
		// ClientProtocolException must be caught before its superclass IOException.
		try {
			result = PhoneAPKDataUtils.getString(activity, url, url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		resultContainer = JsonUtil.parseArrayResult2(result);
		return resultContainer;
	}

	/**
	 * 获取软件频道的列表
	 */
	@Override
	public AppContainer getSoftChannleList(Activity activity, int type, int page)
			throws IOException, JSONException {
		String url;
		// Same case layout as the net-game list, but -4 maps to order=good; page 1 with
		// SORT_NETGAME gives soft.php?act=list&order=hot&page=1.
		switch (type) {
		case SORT_NEW:
			url = "http://c.appmarket.example/soft.php?act=list&page="+page;
			break;
		case -4:
			url = "http://c.appmarket.example/soft.php?act=list&order=good&page="+page;
			break;
		case SORT_NETGAME:
			url = "http://c.appmarket.example/soft.php?act=list&order=hot&page="+page;
			break;
		default:
			url = "http://c.appmarket.example/soft.php?act=list&page="+page;
			break;
		}
		
		String result = null;
		try {
			result = PhoneAPKDataUtils.getString(activity, url, url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		return JsonUtil.parseArrayResult2(result);
	}

}
