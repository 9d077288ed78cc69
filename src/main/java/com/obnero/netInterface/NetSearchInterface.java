package com.obnero.netInterface;

import android.content.Context;

import com.obnero.bean.AppContainer;
import com.obnero.bean.SearchKw;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * 首页查询接口
 */
public interface NetSearchInterface extends BaseInterface {
	
	/**
	 * 热门搜索词
	 * @param context
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws JSONException
	 */
	List<SearchKw> getSearchKwList(Context context)
			throws MalformedURLException, IOException, JSONException;
	/** 返回查询的列表结果 */
	AppContainer searchList(Context context, String key, int page)
			throws MalformedURLException, IOException, JSONException;
	
	
}
