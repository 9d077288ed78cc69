/*
 * Performs one blocking HTTP request and returns the response body as a string. createConnect
 * takes a client from HttpClientFactory and sets a fixed HTTP proxy when the APN type is "cmwap".
 * It then chooses by URL: the update and debug endpoints become form POSTs built from the
 * '&'-separated parts of the URL, and anything else is a plain GET. The singleton accessor is
 * unrelated to createConnect, which is static.
 */
package com.obnero;

import android.content.Context;
import android.util.Log;

import com.obnero.util.ConnectivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 连接
 */
public class NetConnectFactory {

    private static NetConnectFactory netFactory = null;
    private static final String TAG = "NetConnectFactory";

    private NetConnectFactory() {
	}

    public static NetConnectFactory getInstance() {
        if (netFactory == null) {
            netFactory = new NetConnectFactory();
        }
        return netFactory;
    }

    public static String createConnect(Context context,String url)
            throws ClientProtocolException, IOException {
        // Stays empty if the update POST fails, because that branch catches its exceptions.
        String result = "";
        
        HttpClient httpclient = HttpClientFactory.getHttpClient();
    	if ("cmwap".equals(ConnectivityUtil.getAPNType(context))) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
			httpclient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
        
        if(url.contains("http://c.market.example/index.php?act=update")){
        	try {
        		HttpPost httpPost = new HttpPost("http://c.market.example/index.php?act=update");
        		
        		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        		// Example: a URL ending in "act=update&A&B" splits into [prefix, A, B], giving
        		// appinfo = A and vcode = B. Fewer parts throws ArrayIndexOutOfBoundsException,
        		// which is caught below.
        		String[] datas = url.split("&");
        		params.add(new BasicNameValuePair("appinfo", datas[1]));
        		params.add(new BasicNameValuePair("vcode", datas[2]));
        		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
        		result =  httpclient.execute(httpPost, new BasicResponseHandler());
        	} catch (Exception e){
        		e.printStackTrace();
        	}
        } else if(url.contains("http://c.market.example/index.php?act=debug")){
        	// Unlike the update branch, failures here propagate to the caller. intro takes the
        	// first part after '&'.
        	HttpPost httpPost = new HttpPost("http://c.market.example/index.php?act=debug");
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    		String[] datas = url.split("&");
    		params.add(new BasicNameValuePair("intro", datas[1]));
    		
    		httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); 
    		result =  httpclient.execute(httpPost, new BasicResponseHandler());
    		Log.v(TAG, "createConnect()~~result:"+result);
        } else {
        	HttpGet httpGet = new HttpGet(url);
            // BasicResponseHandler throws HttpResponseException for status codes of 300 and above.
            result = httpclient.execute(httpGet,
                    new BasicResponseHandler());
            Log.v(TAG, "createConnect()~~result:"+result);
        }

        return result;
    }

}
