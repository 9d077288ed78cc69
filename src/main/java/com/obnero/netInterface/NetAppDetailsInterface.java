package com.obnero.netInterface;

import android.app.Activity;
import android.content.Context;

import com.obnero.bean.ApplicationInfo;
import com.obnero.bean.CommentContainer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 提供应用的一些网络资源，包括应用详情，评论，截图等。
 */
public interface NetAppDetailsInterface extends BaseInterface{
	
	/**
	 * 根据应用的基本信息请求到应用的详细信息
	 * @param app 可以仅仅传入应用的id即可
	 * @return
	 * @throws JSONException json解析异常
	 * @throws IOException 网络连接异常
	 * @throws MalformedURLException 网络请求地址不正确
	 */
	ApplicationInfo getApplicationInfo(Activity context,ApplicationInfo app) throws MalformedURLException, IOException,
			JSONException;
	
	/**
	 * 获取应用截图的url
	 * @param context
	 * @param app
	 * @return 图片地址的集合
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	List<String> getAppImageUrlList(Context context, ApplicationInfo app) throws ClientProtocolException, IOException;

	/**
	 * 获取应用的评论信息
	 * @param context
	 * @param app
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	CommentContainer getAppCommentList(Context context, ApplicationInfo app, int page) throws ClientProtocolException, IOException;
	
	/**
	 * 提交评论
	 * @param context
	 * @param app
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	boolean commentApp(Context context, ApplicationInfo app, String content) throws ClientProtocolException, IOException, JSONException;
	/**
	 * 回复评论
	 * @param context
	 * @param app
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	boolean restoreApp(Context context, ApplicationInfo app,String commentID, String content) throws ClientProtocolException, IOException, JSONException;

	/**
	 * 获取应用的详细推荐信息
	 * @param context
	 * @param appType
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	List<ApplicationInfo> getDetailRecommendData(Context context, String appType)
			throws ClientProtocolException, IOException;
	/**
	 * 举报不良游戏
	 * @param act
	 * @param appType
	 * @param id
	 * @return
	 */
	String informBadApp(Activity act, String appType, String id);

}
