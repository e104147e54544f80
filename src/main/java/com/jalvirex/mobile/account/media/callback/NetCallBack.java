/*
 * Builds a new HttpClient on every call, with a 10-second connect timeout and a 50-second socket
 * read timeout, so no client is shared between calls.
 */
package com.jalvirex.mobile.account.media.callback;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络请求客户端
 */
public class NetCallBack {

	public HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 50000);
		return new DefaultHttpClient(params);
	}
}
