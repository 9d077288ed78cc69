/*
 * Callback contract that hands one result object to its listener.
 */
package com.obnero.netInterface;

/**
 * 接口返回内容的时候，ResultObj就是指返回的内容
 */
public interface GotResultInterface {
	void getResult(Object ResultObj);
}
