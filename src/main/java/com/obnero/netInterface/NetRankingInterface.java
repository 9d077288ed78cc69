package com.obnero.netInterface;

import android.content.Context;

import com.obnero.bean.CRDataItems;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * 排行榜数据信息接口
 */
public interface NetRankingInterface extends BaseInterface {
	/**
	 * 获取标签下的应用排行列表
	 * @param context
	 * @param type 频道标签的id
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws JSONException
	 */
	List<List<CRDataItems>> getRankingChannleList(Context context, int type) throws MalformedURLException, IOException, JSONException;
}
