/*
 * Fetches the album tag list for a channel by mapping the channel type to a tag query URL. It
 * downloads the response text with PhoneAPKDataUtils.getString and parses it with
 * JsonUtil.jsonAlbumArray.
 */
package com.obnero.netInterfaceImpl;

import android.content.Context;
import android.util.Log;

import com.obnero.bean.CRDataItems;
import com.obnero.netInterface.NetAlbumInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NetAlbumInterfaceImpl implements NetAlbumInterface{
	private static final String TAG = "NetAlbumInterfaceImpl";

	@Override
	public List<CRDataItems> getAlbumChannleList(Context context, int type)
			throws MalformedURLException, IOException, JSONException {
		List<CRDataItems> arrayResult = new ArrayList<CRDataItems>();
		String url;
		// Channel codes 16, 17 and -2 select tag types 1, 2 and 3; any other code, say 0, falls to
		// type 2, the same as 17.
		switch (type) {
		case 16:// 单机
			url = "http://c.appmarket.example/index.php?act=tags&type=1";
			break;
		case 17:// 软件
			url = "http://c.appmarket.example/index.php?act=tags&type=2";
			break;
		case -2:// 网络游戏
			url = "http://c.appmarket.example/index.php?act=tags&type=3";
			break;

		default:
			url = "http://c.appmarket.example/index.php?act=tags&type=2";
			break;
		}
		
		Log.e(TAG, "getAlbumChannleList()--4.5,url:"+url);
		String resultStr = PhoneAPKDataUtils.getString(context, url, url);
		Log.e(TAG, "getAlbumChannleList()--4.5,resultStr:"+resultStr);
		// The empty list created above is replaced by the parser's result.
		arrayResult = JsonUtil.jsonAlbumArray(resultStr);
		Log.e(TAG, "getAlbumChannleList()--5,result:"+arrayResult);
		
		return arrayResult;
	}
	
}
