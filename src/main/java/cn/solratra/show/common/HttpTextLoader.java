/*
 * Fetches a URL's body as text with a GET request, using an 8-second connect and read timeout.
 * doGet checks its arguments and then picks one of two paths by the channel value from
 * ChannelUtil. For 2 or 4 it uses Apache HttpClient through a fixed proxy host. Otherwise it uses
 * HttpURLConnection, with the proxy ProxyUtils reports, if any. Errors reach the caller as new
 * exceptions without the original message. On the URLConnection path, a failed host lookup
 * surfaces as a timeout.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.net.ProxyUtils;
import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.splash.ChannelUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * http 协议 web 请求器
 */

public final class HttpTextLoader {

	/**
	 * Used as both the connect and the read timeout on both paths. It is static and non-final, so
	 * it is shared by every call.
	 */
	private static int timeoutMillis = 8000;

	/**
	 * 正式请求，返回请求结果String
	 */
	public static String doGet(String url, BaseApplication ctx) throws IOException {

		// A blank URL or a null context fails fast, before any network work starts.
		if (StringUtil.isBlank(url) || (ctx == null)) {
			throw new IllegalArgumentException();
		}
		// Channel values 2 and 4 both take the HttpClient route and never reach the URLConnection
		// branch below.
		if ((ChannelUtil.getChannel(ctx) == 2)
				|| (ChannelUtil.getChannel(ctx) == 4)) {// cmwap
			return doGetByCmwap(url);
		} else {// others
			Proxy proxy = ProxyUtils.getProxy(ctx);
			InputStream is = null;
			HttpURLConnection httpConn = null;
			// Starts as "" so that a successful request with an empty body returns "" rather than
			// null.
			String result = "";
			try {

				// 初始化一个 URL 对象
				URL httpUrl = new URL(url);
				// 创建一个 Http 连接
				if (proxy != null) {
					LogUtil.logDebugTagged("BaseLib", "HttpManager.doGet() -> use proxy");
					httpConn = (HttpURLConnection) httpUrl.openConnection(proxy);
				} else {
					httpConn = (HttpURLConnection) httpUrl.openConnection();
				}
				// 设置连接超时时间
				httpConn.setConnectTimeout(timeoutMillis);
				httpConn.setReadTimeout(timeoutMillis);
				httpConn.setRequestMethod("GET");
				// An HTTP error status makes getInputStream throw, so such responses land in the
				// IOException branch instead of returning an error body.
				httpConn.connect();
				// 开始连接，这个时候没有发出请求

				is = httpConn.getInputStream();
				// 发出了请求
				result = readStream(is);

			} catch (SocketTimeoutException e) {
				LogUtil.logError("BaseLib", "Exception   StringGetBacker: " + e.toString());
				throw new SocketTimeoutException();
			} catch (UnknownHostException e) {
				// A failed host lookup is reported to the caller as a SocketTimeoutException, and
				// unlike the other branches it is not logged.
				throw new SocketTimeoutException();
			} catch (IOException e) {
				LogUtil.logError("BaseLib", "Exception   StringGetBacker: " + e.toString());
				// The new exception carries no message or cause, so only the log line keeps the
				// original detail.
				throw new IOException();
			} finally {
				// Runs on success and on failure. readStream may already have closed the stream,
				// and any error from closing again or disconnecting is ignored.
				try {
					if (is != null) {
						is.close();
					}
					if (httpConn != null) {
						httpConn.disconnect();
					}
				} catch (Exception e) {
				}
			}
			return result;
		}
	}

	/**
	 * Sends the GET through HttpClient with every request routed via a fixed proxy host on port
	 * 80. The target is addressed by a host and path split out of the URL.
	 */
	private static String doGetByCmwap(String url) throws IOException {
		LogUtil.logDebugTagged("BaseLib", "do get by CMWAP......");

		String result = null;
		try {
			BasicHttpParams basicHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(basicHttpParams,
					timeoutMillis);// 连接超时
			HttpConnectionParams.setSoTimeout(basicHttpParams, timeoutMillis);// 请求超时
			HttpClient client = new DefaultHttpClient(basicHttpParams);// 依据设置好的httpParams创建一个默认的请求

			// 获得当前宿主和路径
			String domain = "";
			String path = "";
			int index = url.indexOf("http://");
			if (index >= 0) {
				String str = url.substring(index + 7);

				int firstXie = str.indexOf("/");

				if (firstXie > 0) {
					domain = str.substring(0, firstXie);
					path = str.substring(firstXie);
				} else {
					domain = str;
					path = "/";
				}

			}

			LogUtil.logDebugTagged("BaseLib", "domain:" + domain + " / path:" + path);

			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
			// The target port is fixed at 80 over plain http.
			HttpHost targetHost = new HttpHost(domain, 80, "http");

			// The default-proxy route parameter makes the client connect to the proxy host and
			// send the request for targetHost through it.
			client.getParams().setParameter("http.route.default-proxy", proxy);
			HttpGet post = new HttpGet(path);
			HttpResponse httpResponse = client.execute(targetHost, post);

			HttpEntity httpEntity = httpResponse.getEntity();
			// Reads the whole body in one go, decoding it with the charset from the entity's
			// Content-Type, or ISO-8859-1 when none is given.
			result = EntityUtils.toString(httpEntity);// 取出应答字符串

			LogUtil.logDebugTagged("BaseLib", result);

		} catch (SocketTimeoutException e) {
			throw new SocketTimeoutException();
		} catch (IOException e) {
			LogUtil.logError("BaseLib", "doGetByCMWAP Exception: " + e.toString());
			throw new IOException();
		}
		return result;
	}

	/**
	 * 从流中拿回字符串
	 */
	private static String readStream(InputStream is) throws IOException {
		// No charset is given, so bytes are decoded with the platform default.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;

		try {
			// readLine strips line terminators, so a multi-line body comes back as one
			// concatenated line.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			// A read failure is logged and rethrown, so no partial text is returned as complete.
			LogUtil.logError("BaseLib", "Exception: " + e.toString());
			throw e;
		} finally {
			try {
				// Closes the stream even on success, so the caller's stream is already closed when
				// this returns.
				is.close();
			} catch (IOException e) {
				LogUtil.logError("BaseLib", "Exception: " + e.toString());
			}
		}
		return (sb.toString());
	}

}
