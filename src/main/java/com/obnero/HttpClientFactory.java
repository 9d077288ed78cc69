/*
 * Lazily builds one Apache HttpClient and hands the same instance to every caller, backed by a
 * pooled connection manager so several threads can share it. The client is made on the first
 * getHttpClient call, under the class lock, and then kept in a static field.
 */
package com.obnero;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 共用的HttpClient，多个线程同时使用
 */
@SuppressWarnings("deprecation")
public class HttpClientFactory {

	/**
	 * Milliseconds: 15 s to open a connection, and 30 s of silence on an open socket before a read
	 * fails.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SO_TIMEOUT = 30 * 1000;

	private static HttpClient httpClient;

	private HttpClientFactory() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			// http on 80 and https on 443
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// At most 20 pooled connections in total and 10 to any one route, so a single server
			// can hold half the pool.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);

			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
