package com.obnero.netInterface;

/**
 * Inform网络回调接口.当网络数据请求结果出来后,接口中传回请求的数据
 */
public interface NetInformInterface {
	/**
	 * 获取网络回来的数据
	 * @param result
	 */
	void inforNetDatas(String result);
}
