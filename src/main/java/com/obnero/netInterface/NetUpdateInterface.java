package com.obnero.netInterface;

import android.content.Context;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 客户端软件更新接口
 */
public interface NetUpdateInterface extends BaseInterface{
	
	/**
	 * @param context
	 * @param itemsMap 物品的MAP集合
	 * @return 返回物品更新的种类和更新url
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	List<Map<String, String>> getUpdateList(Context context, List<Map<String, String>> itemsMap)
			throws ClientProtocolException, IOException, JSONException;
	
}
