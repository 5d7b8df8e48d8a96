/*
 * Fetches a URL with a one-off HttpClient and returns the response body as a string. It returns
 * null on a non-200 status or on any exception.
 */
package com.calbetor.sunhome.vendor.utils;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HttpUtils工具类
 * 
 */
public class HttpUtil {

	public static String getHttpData(String uri) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(uri);
			HttpResponse responce = httpClient.execute(get);
			if (responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.i("hb", "请求服务器端成功");
				String val = EntityUtils.toString(responce.getEntity());
				get.abort();
				return val;
			} else {
				Log.i("hb", "请求服务器端失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("hb", "请求服务器端失败" + e.toString());
		} finally {
			// Runs on every path, so each call builds and discards its own client and connections.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
