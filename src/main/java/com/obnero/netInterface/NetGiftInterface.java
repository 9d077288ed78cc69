package com.obnero.netInterface;

import android.content.Context;

import com.obnero.bean.GiftBeans;

import java.util.List;

/**
 * 礼包信息
 */
public interface NetGiftInterface extends BaseInterface{
	
	/**
	 * 获取该软件的礼包信息
	 * @param context
	 * @param packName
	 * @return
	 */
	List<GiftBeans> getGiftView(Context context, String packName);
}
