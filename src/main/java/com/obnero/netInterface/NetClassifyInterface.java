package com.obnero.netInterface;

import android.content.Context;

import com.obnero.bean.AppContainer;
import com.obnero.bean.CRDataItems;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * 对应用的分类信息
 */
public interface NetClassifyInterface extends BaseInterface {
	
	/**
	 * 得到见分类的频道信息列表
	 * @param context
	 * @param type 频道的类别，网游，单机，软件
	 * @return
	 */
	List<CRDataItems> getClassifyChannleList(Context context, int type) throws MalformedURLException, IOException, JSONException;
	
	/**
	 * 获取分类的子项的全部频道内容
	 * @param context
	 * @param url
	 * @return
	 */
	AppContainer getClassifyItemDatas(Context context, String url)
			throws MalformedURLException, IOException, JSONException;
	/**
	 * 获取子项精品标签列表
	 * @param context
	 * @param url
	 * @return
	 */
	List<CRDataItems> getClassifyTagList(Context context,String url)
			throws MalformedURLException, IOException, JSONException;
}
