/*
 * Sends HTTP requests through Apache HttpClient and returns each result as bytes, a Bitmap, a JSON
 * status string or a callback call. The constructor reads the charset from configuration and then
 * builds one client that all the request methods share. Each request method shuts that client's
 * connection manager down before it returns, so one instance serves one request. The
 * byte-returning post and get store the HTTP status in responseCode, and the callback overloads
 * read it right after calling them to choose between handler and exception. On transport failures
 * the byte methods do not throw; they return a small JSON error body with errorNo -110, -111 or
 * -119.
 */
package com.jalvirex.mobile.video.requests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jalvirex.adf.core.Parameter;
import com.jalvirex.adf.invocation.http.ResponseCallBack;
import com.jalvirex.adf.log.Logger;
import com.jalvirex.adf.tools.ConfigStore;
import com.jalvirex.mobile.account.activitys.FacePhotographActivity;

import com.jalvirex.mobile.video.activities.OfflineVideoActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP 类
 */
public class FaceHttpRequest {

    /**
     * 编码方式
     */
    private String charset = "UTF-8";
    /**
     * 响应码
     */
    private int responseCode = -1;

    /**
     * Built once in the constructor. Its connection manager is shut down at the end of every
     * request method, so each request needs a new FaceHttpRequest.
     */
    private HttpClient httpClient = null;

    public FaceHttpRequest() {
        // 初始化正文编码方式
        charset = ConfigStore.getConfigValue("system", "CHARSET");
        // charset must be assigned before getHttpClient runs, because the client's content charset
        // is read from it.
        httpClient = getHttpClient();
    }

    public HttpClient getHttpClient() {

        // get http client
        HttpParams params = new BasicHttpParams();

        // set sdk version and user agent to http client
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, charset);
        // With this setting, requests that have a body send Expect: 100-continue and wait for the
        // server's go-ahead before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams
                .setUserAgent(
                        params,
                        "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

        // set time out
        ConnManagerParams.setTimeout(params, 1000);
        // Timeouts are in milliseconds: up to 1 s to get a pooled connection (line above), 10 s to
        // connect, and 50 s of read inactivity before a SocketTimeoutException.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 50000);

        // mount plain socket factory to http schema and SSLSocketFactory
        // to https schema
        SchemeRegistry schReg = new SchemeRegistry();
        // Only two schemes are registered: http uses plain sockets on port 80 and https uses the
        // default SSL socket factory on 443.
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        /* 用SSLSocketFactory */
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // A thread-safe pooled manager, but every request method shuts it down once it finishes.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                params, schReg);
        return new DefaultHttpClient(conMgr, params);
    }

    /**
     * Http post 请求，返回byte数组，不支持文件上传
     * 
     * @param url
     * @param params
     * @return
     */
    public byte[] post(String url, Parameter params) {
        /*
         * 固定写法
         */
        HttpPost request = new HttpPost(url);
        // The session cookie comes from the static FacePhotographActivity.jsessionid. If that
        // field is null, the header reads JSESSIONID=null;.
        StringBuilder sbCookie = new StringBuilder();
        sbCookie.append("JSESSIONID=")
                .append(FacePhotographActivity.jsessionid);
        sbCookie.append(";");
        request.addHeader(new BasicHeader("Cookie", sbCookie.toString()));
        byte[] result = null;
        String error;
        try {
            // Null or empty params send a POST with no body. Otherwise each key becomes a form
            // field, encoded as UTF-8 whatever the configured charset is.
            if (params != null && !params.isEmpty()) {
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                Iterator<String> itera = params.keys();
                while (itera.hasNext()) {
                    String key = itera.next();
                    paramList.add(new BasicNameValuePair(key, params
                            .getString(key)));
                }
                request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
            }
            Logger.info(FaceHttpRequest.class, "请求URL:  " + url + "参数: " + params);
            HttpResponse response = httpClient.execute(request);// 发出请求
            // Stored on the instance so the callback overload can read it after this call. If an
            // exception is thrown before this line, the field keeps its earlier value, which is -1
            // on a new instance.
            responseCode = response.getStatusLine().getStatusCode();
            // Only a 200 status yields a body. Any other status aborts the request and leaves
            // result null, which FaceRecRequest treats as a network failure.
            if (responseCode == HttpStatus.SC_OK) {
                // 获取响应实体
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toByteArray(entity);
                // Releases the entity stream once its bytes have been copied.
                entity.consumeContent();
            } else {
                request.abort();
            }
        } catch (SocketException socketEx) {
            // A reset connection comes back as a JSON body with errorNo -110 instead of being
            // thrown, so callers parse the same shape for local and server errors.
            error = "{\"errorInfo\":\"连接被重置,数据无法返回\",\"errorNo\":\"-110\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", socketEx);
            }
            request.abort();
            Logger.info(FaceHttpRequest.class, "HttpRequest.post", socketEx);
        } catch (SocketTimeoutException socketTimeoutEx) {
            // SocketTimeoutException does not extend SocketException, so a read timeout reaches
            // this branch and yields errorNo -111.
            error = "{\"errorInfo\":\"请求数据超时,请检查网络或服务是否运行正常.\",\"errorNo\":\"-111\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", socketTimeoutEx);
            }
            request.abort();
            Logger.info(FaceHttpRequest.class, "HttpFactory.post", socketTimeoutEx);
        } catch (Exception e) {
            // Any other exception raised inside the try yields errorNo -119.
            error = "{\"errorInfo\":\"" + "网络或系统错误!." + "\",\"errorNo\":"
                    + "\"" + "-119" + "\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", e);
            }

            request.abort();
            Logger.info(FaceHttpRequest.class, FaceHttpRequest.class
                    + "HttpFactory.post", e);
        }
        // Runs on every path out of the try, so this instance's client cannot serve another
        // request afterwards.
        httpClient.getConnectionManager().shutdown(); // 每个请求一个客户端，用完关闭连接

        return result;
    }

    /**
     * HttpGet请求, 返回值为byte[]
     * 
     * @param url
     * @param params
     */
    public byte[] get(String url, Parameter params) {
        Logger.info(FaceHttpRequest.class.getName() + "进入同步get()");
        HttpGet request = null;
        byte[] result = null;
        String error;
        try {
            // Parameters are URL-encoded with the configured charset and appended after '?'. For
            // example, a=1 and b=x y give url?a=1&b=x+y.
            if (params != null && !params.isEmpty()) {
                // 针对GET请求参数格式化，转义特殊、不安全字符
                List<NameValuePair> paramList = new ArrayList<NameValuePair>();
                Iterator<String> itera = params.keys();
                while (itera.hasNext()) {
                    String key = itera.next();
                    paramList.add(new BasicNameValuePair(key, params
                            .getString(key)));
                }
                String param = URLEncodedUtils.format(paramList, charset);
                request = new HttpGet(url + "?" + param);
                Logger.info(FaceHttpRequest.class.getName() + "[" + url + "?"
                        + param + "]");
                Logger.info(FaceHttpRequest.class.getName() + "["
                        + request.getURI() + "]");
            } else {
                // With no parameters, the URL is used unchanged.
                request = new HttpGet(url);
            }
            HttpResponse response = httpClient.execute(request);// 发出请求
            responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                // 获取响应实体
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toByteArray(entity);
                entity.consumeContent();
            } else {
                request.abort();
            }
        } catch (SocketException socketEx) {
            error = "{\"errorInfo\":\"连接被重置,数据无法返回\",\"errorNo\":\"-110\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", socketEx);
            }
            // request is still null if the failure happens before the HttpGet is built, so the
            // abort here is guarded.
            if (request != null) {
                request.abort();
            }
            Logger.info(FaceHttpRequest.class, "HttpRequest.GET", socketEx);
        } catch (SocketTimeoutException socketTimeoutEx) {
            error = "{\"errorInfo\":\"请求数据超时,请检查网络或服务是否运行正常.\",\"errorNo\":\"-111\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", socketTimeoutEx);
            }
            if (request != null) {
                request.abort();
            }
            Logger.info(FaceHttpRequest.class, "HttpFactory.GET", socketTimeoutEx);
        } catch (Exception e) {
            error = "{\"errorInfo\":\"" + "系统错误!." + "\",\"errorNo\":" + "\""
                    + "-119" + "\"}";
            try {
                result = error.getBytes(charset);
            } catch (UnsupportedEncodingException ex) {
                Logger.info(FaceHttpRequest.class, "", e);
            }

            if (request != null) {
                request.abort();
            }
            Logger.info(FaceHttpRequest.class, FaceHttpRequest.class
                    + "HttpFactory.GET", e);
        }
        // Shuts the client down exactly as post does, on every path.
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * HttpPost请求, 结果交给回调处理
     * 
     * @param url
     * @param params
     * @param callBack
     */
    public void post(String url, Parameter params, ResponseCallBack callBack) {
        // This dispatch depends on post having just set responseCode. On a new instance a
        // transport failure leaves it at -1, so the callback receives exception(-1,
        // errorJsonBytes).
        byte[] result = post(url, params);
        if (responseCode == HttpStatus.SC_OK) {
            callBack.handler(new Object[] { result });
        } else {
            callBack.exception(responseCode, new Object[] { result });
        }
    }

    /**
     * HttpGet请求, 结果交给回调处理
     * 
     * @param url
     * @param params
     * @param callBack
     */
    public void get(String url, Parameter params, ResponseCallBack callBack) {
        // Same dispatch as the post overload, driven by the responseCode that get has just
        // recorded.
        byte[] result = get(url, params);
        if (responseCode == HttpStatus.SC_OK) {
            callBack.handler(new Object[] { result });
        } else {
            callBack.exception(responseCode, new Object[] { result });
        }
    }

    /**
     * Posts args as a multipart form and returns a JSON status string. If callBack is given, it
     * also receives the raw response bytes.
     */
    public String uploadTo(String url, Parameter args,
            ResponseCallBack callBack) {
        HttpPost httpPost = new HttpPost(url);
        StringBuilder sbCookie = new StringBuilder();
        // Unlike post, this method takes the session cookie from OfflineVideoActivity.jsessionid.
        sbCookie.append("JSESSIONID=")
                .append(OfflineVideoActivity.jsessionid);
        sbCookie.append(";");
        httpPost.addHeader(new BasicHeader("Cookie", sbCookie.toString()));
        // Starts as the success message and is replaced only on a non-200 status or an exception.
        String result = "{\"errorInfo\":\"" + "文件上传成功!" + "\",\"errorNo\":"
                + "\"" + "0" + "\"}";
        try {

            MultipartEntity mulentity = new MultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE);
            // If args is null, keys() throws inside the try, and the call ends in the -119 branch.
            Iterator<String> itera = args.keys();
            while (itera.hasNext()) {
                String key = itera.next();
                Object value = args.getObject(key);
                // String values are trimmed and sent as text parts in the configured charset. Any
                // other value is cast to FileBody, so a value of another type throws
                // ClassCastException and ends in the -119 branch.
                if (value instanceof String) {
                    mulentity.addPart(key,
                            new StringBody(value.toString().trim(), Charset.forName(charset)));
                } else {
                    FileBody filebody = (FileBody) value;
                    mulentity.addPart(key, filebody);
                }
            }
            httpPost.setEntity(mulentity);
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            // The body is read whatever the status, so the callback gets the server's bytes on
            // both success and failure.
            byte[] buffer = EntityUtils.toByteArray(response.getEntity());
            if (code != HttpStatus.SC_OK) {
                // errorNo carries the HTTP status; for example, a 500 response gives errorNo
                // "500".
                result = "{\"errorInfo\":\"文件上传失败!\",\"errorNo\":\"" + code + "\"}";
            }
            if (callBack != null) {
                if (code == HttpStatus.SC_OK) {
                    callBack.handler(new Object[] { buffer });
                } else {
                    callBack.exception(code, new Object[] { buffer });
                }
            }
            httpPost.abort();
        } catch (Exception e) {
            // JSONObject.quote escapes the stack trace, which keeps the returned string valid
            // JSON.
            result = "{\"errorInfo\":" + JSONObject.quote(Log.getStackTraceString(e))
                    + ",\"errorNo\":" + "\"" + "-119" + "\"}";
            Logger.info(FaceHttpRequest.class, "HttpFactory.uploadFile", e);
            httpPost.abort();
            if (callBack != null) {
                // Failures reach the callback as code 6 with a one-element array holding null, not
                // the response bytes.
                callBack.exception(6, new Object[1]);
            }
        }
        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * 返回HTTP地址上的Bitmap本地资源; Http post 请求，返回Bitmap数据
     * 
     * @param imgUrl
     * @return
     */
    public Bitmap getBitmapFromUrl(String imgUrl) {

        // Fetches the image with POST and sends no session cookie. A non-200 status or any
        // exception leaves bitmap null.
        HttpPost request = new HttpPost(imgUrl);
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            HttpResponse response = httpClient.execute(request);// 发出请求

            responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == HttpStatus.SC_OK) {

                is = response.getEntity().getContent();
                // BitmapFactory reads straight from the response stream and returns null if the
                // bytes cannot be decoded as an image.
                bitmap = BitmapFactory.decodeStream(is);
            } else {
                request.abort();
            }
        } catch (Exception e) {
            Logger.info(FaceHttpRequest.class, "HttpFactory.post", e);
            request.abort();
        } finally {
            try {
                try {
                    if (is != null) {
                        // The stream is closed before the client's connection manager is shut down
                        // later in this same finally block.
                        is.close();
                    }
                } finally {

                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                Logger.info(FaceHttpRequest.class, "", e);
            }

            httpClient.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes until read returns -1. It does
     * not close inStream.
     */
    private byte[] getResult(InputStream inStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = inStream.read(buf);
            if (len == -1) {
                break;
            }
            baos.write(buf, 0, len);
        }
        return baos.toByteArray();
    }

}
