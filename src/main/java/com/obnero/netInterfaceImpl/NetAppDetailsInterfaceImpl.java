/*
 * Talks to the market server about a single app's details, screenshots, comments, recommendations
 * and reports. Most methods pick an endpoint or a soft_type/xtype value from the app's category id
 * and build a query URL. They fetch the text through NetConnectFactory.createConnect or
 * PhoneAPKDataUtils.getString and hand it to a JsonUtil parser. No state is kept between calls
 * beyond the constant category codes.
 */
package com.obnero.netInterfaceImpl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obnero.NetConnectFactory;
import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.Comment;
import com.obnero.bean.CommentContainer;
import com.obnero.netInterface.NetAppDetailsInterface;
import com.obnero.parseUtil.JsonUtil;
import com.obnero.util.PhoneAPKDataUtils;
import com.obnero.util.TelePhoneInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class NetAppDetailsInterfaceImpl implements NetAppDetailsInterface {
	private final String TAG = "NetAppDetailsInterfaceImpl";
	/**
	 * Category id codes compared with ApplicationInfo.getCategoryId(); because equals is called on
	 * the constant, a null category id matches none of them instead of throwing.
	 */
	private final String gameType = "1";
	private final String softType = "2";
	private final String netGame = "3";

	@Override
	public ApplicationInfo getApplicationInfo(Activity context,ApplicationInfo app) throws MalformedURLException,
			IOException, JSONException {
		String url;
		ApplicationInfo applicationInfo = new ApplicationInfo();
		// A ready-made detail URL on the app wins. Otherwise the URL is built from the category:
		// "1" uses game.php and adds the phone info as fr, "2" uses soft.php, and any other id,
		// including null, uses netgame.php.
		if(app.getDappDetailsUrl() == null){
			if (gameType.equals(app.getCategoryId())) {
				url = "http://c.appmarket.example/game.php?act=det&id="
					+ app.getAppId()+"&fr="+TelePhoneInfo.getTelePhoneInfo(context);
			} else if (softType.equals(app.getCategoryId())){
				url = "http://c.appmarket.example/soft.php?act=det&id=" + app.getAppId();
			}else{
				url = "http://c.appmarket.example/netgame.php?act=det&id=" + app.getAppId();
			}
		}else{
			url = app.getDappDetailsUrl();

			Log.e(TAG, "getApplicationInfo()-getDappDetailsUrl:"+app.getDappDetailsUrl());
		}
		
		Log.e(TAG, "getApplicationInfo()-url:"+url.toString());
		String result = PhoneAPKDataUtils.getString(context, url, url);
		
		Log.e(TAG, "getApplicationInfo()-result:"+result);
		// The empty ApplicationInfo allocated above is replaced by the parsed result.
		applicationInfo = JsonUtil.parseApplicationInfoData(result);
		return applicationInfo;
	}



	@Override
	public List<String> getAppImageUrlList(Context context,
			ApplicationInfo app) throws ClientProtocolException, IOException {
		List<String> images = null;
		String url = null;
		// Categories "1", "2" and "3" map to soft_type 1, 2 and 3 in the picture query; for
		// example app id 42 in category "2" requests act=pic&id=42&soft_type=2.
		if (gameType.equals(app.getCategoryId())) {
			url = "http://c.appmarket.example/index.php?act=pic&id=" + app.getAppId()
					+ "&soft_type=1";
		}else if(softType.equals(app.getCategoryId())){
			url = "http://c.appmarket.example/index.php?act=pic&id=" + app.getAppId()
					+ "&soft_type=2";
		} else if (netGame.equals(app.getCategoryId())) {
			url = "http://c.appmarket.example/index.php?act=pic&id=" + app.getAppId()
					+ "&soft_type=3";
		}
		Log
				.e(TAG,"getAppImageUrlList（）～～～url："
						+ url);
		String result = NetConnectFactory.createConnect(context, url);
		Log
				.e(TAG,"getAppImageUrlList()~~~~~~result:"
						+ result.length());
		images = JsonUtil.parseAppDetailsImage(result);
		return images;
	}

	@Override
	public CommentContainer getAppCommentList(Context context,
			ApplicationInfo app, int page) throws ClientProtocolException, IOException {
		String url = null;
		CommentContainer commentContainer;
		List<Comment> appLists = null;
		
		
		Log
				.e(TAG,"getAppCommentList()~~~3app:"+app);
		// Same category-to-soft_type mapping as the picture query, with the requested page number
		// appended as page.
		if (gameType.equals(app.getCategoryId())) {
			url = "http://c.appmarket.example/index.php?act=comment&id=" + app.getAppId()
					+ "&soft_type=1&page="+page;
		} else if (softType.equals(app.getCategoryId())) {
			url = "http://c.appmarket.example/index.php?act=comment&id=" + app.getAppId()
					+ "&soft_type=2&page="+page;
		} else if(netGame.equals(app.getCategoryId())) {
			url = "http://c.appmarket.example/index.php?act=comment&id=" + app.getAppId()
					+ "&soft_type=3&page="+page;
		}
		
		Log.e(TAG, "getAppCommentList()~~~url:"+url);
		
		String result = NetConnectFactory.createConnect(context, url);
		
		Log.e(TAG, "getAppCommentList()~~~result:"+result);
		appLists = JsonUtil.parseAppDetailsComment(result);
		// totalItem and totalPage are set to the fixed strings "50" and "5" rather than read from
		// the response; only appLists comes from the parser.
		commentContainer = new CommentContainer();
		commentContainer.totalItem = "50";
		commentContainer.totalPage = "5";
		commentContainer.appLists = appLists;
		return commentContainer;
	}
	
	@Override
	public boolean commentApp(Context context, ApplicationInfo applicationInfo,
			String content) throws ClientProtocolException, IOException, JSONException {
		String xtype;
		// xtype is "game" for category "1", "soft" for "2" and "netgame" for anything else.
		if (gameType.equals(applicationInfo.getCategoryId())) {
			xtype = "game";
		} else if (softType.equals(applicationInfo.getCategoryId())) {
			xtype = "soft";
		} else {
			xtype = "netgame";
		}
		// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace only turns
		// encoded spaces into %20; "good game" becomes "good%20game".
		content = URLEncoder.encode(content, "UTF-8").replace("+", "%20");
		// is_reply=0 and reply_id=0 mark a top-level comment; restoreApp posts to the same
		// endpoint with is_reply=1.
		String url = "http://c.appmarket.example/index.php?act=savecomment&is_reply=0&reply_id=0&xtype=" + xtype + "&gid="
				+ applicationInfo.getAppId() + "&content=" + content ;
		
		String result = NetConnectFactory.createConnect(context, url);
		// Success is decided by JsonUtil.parseComment on the server's reply.
		return JsonUtil.parseComment(result);
	}
	
	@Override
	public boolean restoreApp(Context context, ApplicationInfo applicationInfo,
			String commentID, String content) throws ClientProtocolException,
			IOException, JSONException {
		String xtype;
		if (gameType.equals(applicationInfo.getCategoryId())) {
			xtype = "game";
		} else if(softType.equals(applicationInfo.getCategoryId())){
			xtype = "soft";
		} else {
			xtype = "netgame";
		}
		// String.valueOf turns a null commentID into the text "null" before encoding; the content
		// is encoded the same way as in commentApp.
		String url = "http://c.appmarket.example/index.php?act=savecomment&is_reply=1"+"&reply_id="+URLEncoder.encode(String.valueOf(commentID), "UTF-8")+"&xtype=" + xtype + "&gid="
		+ applicationInfo.getAppId() + "&content=" + URLEncoder.encode(content, "UTF-8").replace("+", "%20");
		String result = NetConnectFactory.createConnect(context, url);
		return JsonUtil.parseComment(result);
	}

	@Override
	public List<ApplicationInfo> getDetailRecommendData(Context context, String appType)
			throws ClientProtocolException, IOException {
		// appType is appended as soft_type without encoding.
		String url = "http://c.appmarket.example/index.php?act=recommend&soft_type=" + appType;

		String result = NetConnectFactory.createConnect(context, url);
		return JsonUtil.parseDetailRecommendData(result);
	}

	@Override
	public String informBadApp(Activity act, String type, String id) {
		// Returned as is when the request throws, so callers get "nan" instead of an exception.
		String result = "nan";
		try {
			String url = "";
			if(type.equals("2")){
				url = "http://android.appmarket.example/soft.php?act=report&gid="+id;
			}else{
				url = "http://android.appmarket.example/soft.php?act=report&gid="+id;				
			}			
			result = NetConnectFactory.createConnect(act, url);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
			// Logged on every call, whether the request succeeded or fell back to "nan".
			Log.e(TAG, "informBadApp()"+ result);
		return result;
	}

}
