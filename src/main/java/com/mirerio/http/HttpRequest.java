/*
 * Sends one form-encoded POST and returns the response body as bytes. The constructor builds a
 * client whose charset and timeouts come from HttpConfig, so that configuration must already be
 * loaded. post shuts the connection manager down when it finishes, so each instance serves a
 * single post. Failures are not thrown: a non-200 reply gives null, and exceptions give a small
 * JSON reply with errorNo -110, -111 or -119.
 */
package com.mirerio.http;

import android.util.Log;

import com.mirerio.activity.MipcaActivityCapture;
import com.mirerio.config.HttpConfig;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private HttpClient httpClient  = null; // HTTPClient对象
	/**
	 * Read when the object is created; a missing CHARSET entry gives an empty string, and that
	 * value is also used to encode the local error replies.
	 */
	private String charset         = HttpConfig.getString("CHARSET"); // 编码方式
    /**
     * Stays -1 until post receives a status line, and remains -1 if execute throws.
     */
    private int responseCode       = -1;   // 响应码
    
    public HttpRequest() {
    	httpClient = getHttpClient();   
    }

	/**
     * 获得HttpClient对象
     * @return HttpClient对象
     */
    public HttpClient getHttpClient() {
    	// Timeouts are taken from HttpConfig in milliseconds; a missing key parses to 0, which
    	// HttpClient treats as no timeout.
    	HttpParams params = new BasicHttpParams();
    	
    	// 设置一些基本参数
        HttpProtocolParams.setVersion(   params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, charset);
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, 
        		"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) "
        		+ "AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
        
        // 超时设置
        /* 从连接池中取连接的超时时间 */
        ConnManagerParams.setTimeout(params, HttpConfig.getInt("WAIT_TIMEOUT"));
        /* 连接超时 */
        HttpConnectionParams.setConnectionTimeout(params, 
        		HttpConfig.getInt("CONNECTION_TIMEOUT"));
        /* 请求超时 */
        HttpConnectionParams.setSoTimeout(params,  
        		HttpConfig.getInt("REQUEST_TIMEOUT"));
        
         // 设置我们的HttpClient支持HTTP和HTTPS两种模式
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
        // 使用线程安全的连接管理来创建HttpClient
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        
        // Shutting this connection manager down in post closes every connection the client holds.
        return new DefaultHttpClient(conMgr, params);
    }
    
    /**
	 * 采用post方式，发送业务请求
	 * 
	 * @param url  地址
	 * @param params  请求参数Map
	 * @return 接收到的服务器数据
	 */
	public byte[] post(String url, Map<String, String> params) {
		byte[] result = null;
		HttpPost request = new HttpPost(url);
		
		StringBuilder sbCookie = new StringBuilder();
		// The session cookie comes from a static field; for example, id abc gives JSESSIONID=abc;
		// and a null id is appended as the text null.
		sbCookie.append("JSESSIONID=").append(MipcaActivityCapture.jsessionid);
		sbCookie.append(";");
		request.addHeader(new BasicHeader("Cookie",sbCookie.toString()));

		try {
			// 设置参数
			if (params != null && (!params.isEmpty())) {
				LinkedList<BasicNameValuePair> paramList = 
						   new LinkedList<BasicNameValuePair>();

				Set<Map.Entry<String, String>> set = params.entrySet();
				for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String key   = entry.getKey().toString();
					// A null key or value throws here and ends in the generic -119 reply.
					String value = entry.getValue().toString();
					paramList.add(new BasicNameValuePair(key, value));
				}
				// 在URL时不使用默认的编码格式, 使用UTF-8
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
				// Form fields are always encoded as UTF-8, regardless of the configured charset.
				request.setEntity(entity);
			}

		
			// 发送请求，处理结果
			HttpResponse response = httpClient.execute(request);

			// 检查返回状态 成功为 200
			responseCode = response.getStatusLine().getStatusCode();
			Log.e("responseCode+++++++++",responseCode+"");
			// Only status 200 returns the body; any other status aborts the request and leaves
			// result null, which the request classes report as a network error.
			if (responseCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toByteArray(entity);
				entity.consumeContent();
			} else {
				request.abort();					
			}
		} catch (SocketException e) {
			// A connection reset maps to errorNo -110; if the charset name is unsupported,
			// encoding fails and result stays null.
			try {
				result = "{\"errorInfo\":\"连接被重置,数据无法返回\",\"errorNo\":\"-110\"}"
				.getBytes(charset);
			} catch (UnsupportedEncodingException e2) {
			}
			request.abort();
		} catch (SocketTimeoutException e) {
			try {
				// A timeout maps to -111, which the request classes group with -110 as a network
				// error.
				result = "{\"errorInfo\":\"请求数据超时,请检查网络或服务是否运行正常.\",\"errorNo\":\"-111\"}"
				.getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
			}	
		    request.abort();
		} catch (Exception e) {
			try {
				result = "{\"errorInfo\":\"网络或系统错误!.\",\"errorNo\":\"-119\"}"
				.getBytes(charset);
			} catch (UnsupportedEncodingException e1) {
			    }
			request.abort();		
		} 
		// Runs on every path, success or failure, so a second post on this instance would use a
		// client that has been shut down.
		httpClient.getConnectionManager().shutdown(); // 每个请求一个客户端，用完关闭连接
		return result;
	}
    
    
}
