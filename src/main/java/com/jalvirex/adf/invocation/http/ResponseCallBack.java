/*
 * HTTP response callback: handler gets the results, and exception gets a code along with the
 * results.
 */
package com.jalvirex.adf.invocation.http;

/**
 * HTTP响应回调
 */
public interface ResponseCallBack {

	void handler(Object... result);

	boolean exception(int code, Object[] result);
}
