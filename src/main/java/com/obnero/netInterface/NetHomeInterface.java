package com.obnero.netInterface;

import android.app.Activity;
import android.content.Context;

import com.obnero.bean.AppContainer;
import com.obnero.bean.ApplicationInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 返回主页信息
 */
public interface NetHomeInterface extends BaseInterface {
	/**
	 * Interface fields are implicitly public static final, so these literals are compile-time
	 * constants inlined into callers. Changing a value needs every reading class recompiled. They
	 * share the String key type of the map getHomeinfoMap returns.
	 */
	String DATA_TYPE_TOP = "top";
	String DATA_TYPE_BOTTOM = "bottom";

	/**
	 * 返回主页信息的内容
	 * @param context
	 * @return
	 */
	Map<String, List<ApplicationInfo>> getHomeinfoMap(Context context) throws ClientProtocolException, IOException, JSONException;
	
	/**
	 * 意见反馈的内容
	 * @param context
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	String commentSuggestion(Context context, String content) throws ClientProtocolException, IOException;
	
	/**
	 * @param context
	 * @param params
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	void sendAPKPhoneData(Context context, String params, String conditition) throws ClientProtocolException, IOException;
	
	/**
	 *  获取单机频道列表
	 */
	AppContainer getGameChannleList(Context context, int type, int page) throws MalformedURLException, IOException, JSONException;
	
	/**
	 *  获取网游频道列表
	 */
	AppContainer getNetGameChannleList(Activity activity, int type, int page)
			throws IOException, JSONException;
	
	/**
	 * 获取软件频道列表 
	 * @param activity
	 * @param type
	 * @param page
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	AppContainer getSoftChannleList(Activity activity, int type, int page)
			throws IOException, JSONException;

}
