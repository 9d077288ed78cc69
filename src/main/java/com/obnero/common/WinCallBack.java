/*
 * Declares one no-argument callBack method for implementers to run.
 */
package com.obnero.common;

/**
* 自动更新窗口的回调接口。
*/
public interface WinCallBack {
	public void callBack();
}
