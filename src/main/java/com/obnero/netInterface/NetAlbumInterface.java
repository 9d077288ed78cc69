package com.obnero.netInterface;

import android.content.Context;

import com.obnero.bean.CRDataItems;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import org.json.JSONException;

/**
 * 专辑信息
 */
public interface NetAlbumInterface extends BaseInterface{
	
	// 专辑频道列表
	List<CRDataItems> getAlbumChannleList(Context context, int type) throws MalformedURLException, IOException, JSONException;
	
}
