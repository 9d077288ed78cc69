/*
 * The callback contract that the loading tasks report to, with the shared outcome codes 100, 101
 * and 102 passed to onPostExecute.
 */
package com.obnero.task;

public interface TaskHoldInterface {

	public static final int LOADDATA_SUCCESS = 0x64;// 加载数据成功
	public static final int LOADDATA_FAIL = 0x65;// 加载数据失败
	public static final int NET_EXCEPTION = 0x66;// 加载数据中断

	public void onPostExecute(int state, Object object);

	public void onProgressUpdate(Object... values);

	public void onCancelled();

	public void onPreExecute();
}
