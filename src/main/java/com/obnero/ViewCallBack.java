/*
 * Holds a single lazily created instance with a map of home callbacks keyed by integer, and
 * declares the callback interfaces that views and tasks use. removeHomeCallBack empties that map.
 */
package com.obnero;

import java.util.HashMap;

public class ViewCallBack {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ViewCallBack instatnce = null;
	
	public HashMap<Integer,HomeCallBack> callBacks = new HashMap<Integer, HomeCallBack>();
	
	private ViewCallBack(){
	}
	
	public static ViewCallBack getInstance(){
		if(instatnce == null){
			instatnce = new ViewCallBack();
		}
		return instatnce;
	}
	
	public void removeHomeCallBack(){
		callBacks.clear();
	}
	
	public void homeCallBack(int classify){
		
	}
	
	private interface HomeCallBack{
		public void refreshData(int classify);
		public void callBack(int classify);
	}

	public interface TaskCallBack{
		public void taskFinish(int position);
		public void taskCallBack(int position, int resultCode);
	}

}
