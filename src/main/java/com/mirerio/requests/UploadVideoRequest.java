/*
 * Uploads form fields and files as one multipart POST, run either directly through work() or on a
 * thread through run(). work() builds an HTTPS URL from the gateway and session id in the
 * inherited args map and passes that whole map to uploadTo. uploadTo sends every entry as a part,
 * reports the outcome by posting an UploadVideoAction through sendMessage, and returns a JSON
 * status string. initHttpClient builds a new client for each call, and uploadTo shuts that
 * client's connections down when it finishes.
 */
package com.mirerio.requests;

import android.content.Context;
import android.util.Log;

import com.mirerio.action.UploadVideoAction;
import com.mirerio.activity.MipcaActivityCapture;
import com.mirerio.base.BaseWork;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadVideoRequest extends BaseWork implements Runnable {
	private String mUrl = null;
	/**
	 * Holds the response body decoded as UTF-8; it is only written to the log after each upload.
	 */
	private String mResult;
	private byte[] mBuff = null;
	HashMap<String, Object> mapResult=new HashMap<String, Object>();
	
	private String errorMessage;
	private int errorCode;

	public UploadVideoRequest(Context context,HashMap map) {
		super(context,map);
	}


	@Override
	public void run() {
		work();
	}

	@Override
	public void work() {
		Log.i("upload_trace", "UploadVideoRequest.java...work()....enter");
		mUrl = MipcaActivityCapture.url.replace("?", "")+";jsessionid="+ args.get("jsessionid").toString().trim()+"?";
	
		// funcNo is a String, so uploadTo sends it as a text part along with every other String
		// entry of args, including jsessionid and gateway.
		args.put("funcNo", "501933");
		mUrl=(String) args.get("gateway");
		Log.i("upload_trace", "url = "+mUrl);
		mUrl="https://"+mUrl+"/servlet/json;jsessionid="+args.get("jsessionid").toString().trim()+"?";
		Log.i("upload_trace", "url = "+mUrl);
		uploadTo(mUrl, args);
	}

	/**
	 * 文件上传
	 * 
	 * @param url
	 * @param data
	 * @return
	 */
	public String uploadTo(String url, Map data) {
		HttpPost httpPost = new HttpPost(url);
		StringBuilder sbCookie = new StringBuilder();
		// The session id goes into the URL path and also into a Cookie header, trimmed the same
		// way in both places.
		sbCookie.append("JSESSIONID=").append(data.get("jsessionid").toString().trim());
		sbCookie.append(";");
		httpPost.addHeader(new BasicHeader("Cookie", sbCookie.toString()));
		HttpClient httpclient = null;
		String encode = "UTF-8";
		// The success JSON is the default; only a non-200 status or an exception replaces it.
		String result="{\"errorInfo\":\"文件上传成功!\",\"errorNo\":\"0\"}";
		try {
			httpclient = initHttpClient(encode);
			MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			for (Iterator iterator = data.keySet().iterator(); iterator
					.hasNext();) {
				String key = (String) iterator.next();
				Object value = data.get(key);
				// Strings become UTF-8 text parts; any other value is cast to FileBody, so a value
				// of another type throws ClassCastException and is handled by the catch below.
				if (value instanceof String)
					mulentity.addPart(key, new StringBody(value.toString().trim(), Charset.forName(encode)));
				else {
					FileBody filebody = (FileBody) value;
					mulentity.addPart(key, filebody);
				}
			}

			httpPost.setEntity(mulentity);

			HttpResponse response = httpclient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			// The body is read in full before the status check, so the same bytes can be passed on
			// and logged.
			byte[] buffer = EntityUtils.toByteArray(response.getEntity());

			if (code == HttpStatus.SC_OK) {
				// On 200, listeners get the raw response bytes; on any other status they get the
				// bytes of "5", and the result carries the HTTP code as errorNo, so a 500 gives
				// errorNo "500".
				sendMessage(new UploadVideoAction(buffer));
			} else {
			 sendMessage(new UploadVideoAction("5".getBytes()));
			 result = "{\"errorInfo\":\"文件上传失败!\",\"errorNo\":\"" + code + "\"}";
			}
				
			mResult=new String(buffer,"utf-8");
			Log.i("upload_trace", "result = "+mResult);
			// The entity is already consumed, so aborting only releases the request; the client
			// itself is shut down after the try in both outcomes.
			httpPost.abort();

		} catch (Exception e) {
			Log.i("upload_trace", "e = "+e.toString());
			// Any failure, including a timeout or a bad cast above, returns the stack trace quoted
			// as a JSON string with errorNo -119 and sends the same "5" payload as a bad status.
			result = "{\"errorInfo\":" + JSONObject.quote(Log.getStackTraceString(e))
					+ ",\"errorNo\":\"" + -119 + "\"}";
			httpPost.abort();
			sendMessage(new UploadVideoAction("5".getBytes()));
		}
		// httpclient is still null if initHttpClient itself threw, and shutdown is skipped in that
		// case.
		if (httpclient != null) {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * Returns true, meaning retry, for every IOException until executionCount reaches 3; the type
	 * checks below leave the result unchanged, so a request is attempted at most three times.
	 */
	private static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
		final int tryCount = 3;

		public boolean retryRequest(IOException exception, int executionCount,
				HttpContext context) {
			boolean result = true;
			if (executionCount >= tryCount) {
				result = false;
			} else if (exception instanceof NoHttpResponseException
					|| exception instanceof SocketException) {
			} else if (exception instanceof SocketTimeoutException) {
			}
			return result;
		}
	};

	/**
	 * 初始化HTTPClient
	 * 
	 * @param charSet
	 *            字符 UTF-8 or gb2312等
	 * @return
	 */
	private DefaultHttpClient initHttpClient(String charSet) {
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, charSet);
		// Expect: 100-continue lets the server reject the request before the multipart body is
		// streamed.
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		// Connecting and reading each time out after 30 s; waiting for a pooled connection times
		// out after 60 s.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		ConnManagerParams.setTimeout(params, 60000);
		ConnManagerParams.setMaxTotalConnections(params, 100);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(100);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		DefaultHttpClient customerHttpClient = new DefaultHttpClient(conMgr,
				params);
		customerHttpClient.setHttpRequestRetryHandler(retryHandler);
		return customerHttpClient;
	}
}
