/*
 * Fetches a JSON array over the network when constructed and turns each object into an ad bean
 * with optional name, pic and url fields. It sends the list to the given handler as a message with
 * what set to 17. The work runs on the constructing thread; an empty response or a caught network
 * or parse error sends no message.
 */
package com.obnero.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obnero.NetConnectFactory;
import com.obnero.bean.ADBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownJson {
	private static final String TAG="stone-DownJson";
	
	private Handler mHandler;
	private String url;
	public DownJson(Handler handler, String url, Context context) {
		mHandler=handler;
		this.url=url;
		loadJson(context);
	}

	private void loadJson(Context context) {
		try{
			String result = NetConnectFactory.createConnect(context, url);
			if(result==null || result.trim().length()==0){
				return;
			}
			ADBean mBean;
			List<ADBean> mList=new ArrayList<ADBean>();
			JSONArray array = new JSONArray(result);
			JSONObject o;
			for (int i = 0; i < array.length(); i++) {
				mBean = new ADBean();
				o = (JSONObject) array.get(i);
				// Keys that are missing or JSON null are skipped, leaving that bean field at its
				// default.
				if (!o.isNull("name")) {
					mBean.setName(o.getString("name"));
				}
				if (!o.isNull("pic")) {
					mBean.setPic(o.getString("pic"));
				}
				if (!o.isNull("url")) {
					mBean.setUrl(o.getString("url"));
				}
				mList.add(mBean);
			}
			Message msg = new Message();
			msg.what = 17;
			msg.obj = mList;
			mHandler.sendMessage(msg);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
