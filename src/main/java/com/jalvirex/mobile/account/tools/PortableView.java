/*
 * Wraps a CordovaWebView field exposed only through a getter.
 */
package com.jalvirex.mobile.account.tools;

import org.apache.cordova.CordovaWebView;

/**
 * 承载页面的视图
 */
public class PortableView {

	private CordovaWebView webView;

	public CordovaWebView getWebView() {
		return webView;
	}
}
