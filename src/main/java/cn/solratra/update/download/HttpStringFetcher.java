package cn.solratra.update.download;

import cn.solratra.update.common.AppInfoProvider;
import cn.solratra.update.common.UpdateLogger;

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
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpStringFetcher {
    /**
     * Milliseconds used for both connecting and reading on either route.
     */
    private static int timeout = 8000;
    
    /**
     * 根据url获取返回的值 文本
     * @param url
     * @return
     * @throws IOException
     */
    public static String fetchString(String url, AppInfoProvider provider) throws IOException {
        // Blank means null, empty or whitespace only; either bad argument throws before any
        // network work.
        if (StringUtil.isBlank(url) || provider == null) {
            throw new IllegalArgumentException();
        }
        
        String result = null;
        // Types 2 and 4 take the proxy route; every other value, including unknown ones, goes
        // direct.
        if (NetworkUtil.getNetworkType(provider) != 2 && NetworkUtil.getNetworkType(provider) != 4) {
            result = doGet(url, provider);
        } else {
            result = doGetByCmwap(url);
        }
        return result;
    }
    
    private static String doGet(String url, AppInfoProvider provider) throws IOException {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        // A null proxy means connect directly.
        Proxy proxy = NetworkUtil.getProxy(provider);
        try {
            URL tempUrl = new URL(url);
            if(proxy != null){
                UpdateLogger.debug("BaseLib","HttpManager.doGet() -> use proxy");
                conn = (HttpURLConnection) tempUrl.openConnection(proxy);
            }else{
                conn = (HttpURLConnection) tempUrl.openConnection();
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.connect();
            // getInputStream throws for status codes of 400 and above, so only a successful
            // response's body is read here.
            inputStream = conn.getInputStream();
            return readStream(inputStream);
        } catch (SocketTimeoutException e) {
            UpdateLogger.debug("BaseLib", "Exception   StringGetBacker: " + e.toString());
            throw new SocketTimeoutException();
        } catch (UnknownHostException e) {
            throw new SocketTimeoutException();
        } catch (IOException e) {
            UpdateLogger.debug("BaseLib", "Exception   StringGetBacker: " + e.toString());
            throw new IOException();
        } finally {
            // Close and disconnect failures are ignored so they cannot replace the result or the
            // exception already thrown.
            try {
                if (inputStream != null)
                    inputStream.close();
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * 读取返回值
     * @param is
     * @return
     */
    private static String readStream(InputStream is) throws IOException {
        // Decodes with the platform default charset and drops line terminators, so a body with
        // lines a and b comes back as ab.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder buffer = new StringBuilder();
        String line = "";
        try {
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
			UpdateLogger.error("BaseLib", "Exception: "+ e.toString());
			throw e;
		} finally {
            try {
                // Closes the stream on every path; a failure to close is only logged.
                is.close();
            } catch (IOException e) {
				UpdateLogger.error("BaseLib", "Exception: "+ e.toString());
            }
        }
        return buffer.toString();
    }
    
    /**
     * 处理CMWAP网络请求
     * 
     * @param url
     * @return
     * @throws IOException 
     */
    private static String doGetByCmwap(String url) throws IOException {
        UpdateLogger.debug("BaseLib", "do get by CMWAP......");
        
        try {
            /** 连接超时设置 */
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            /** 获取HTTP客户端 */
            HttpClient httpClient = new DefaultHttpClient(params);
            
            String hostport = "";
            String path = "";
            int p = url.indexOf("http://");
            if(p>=0){
                hostport = url.substring(p+7);
                int hp = hostport.indexOf("/");
                if(hp>0){
                    hostport = hostport.substring(0, hp);
                    path = url.substring(p+7+hp);
                }else{
                    path="/";
                }
            }
            
            UpdateLogger.debug("BaseLib", "domain:"+hostport+" / path:"+path);
            String cmwapProxyHost = "10.0.0.172";
        	int cmwapProxyPort = 80;
            // The request is sent to the proxy, while the target HttpHost, always port 80 over
            // http, carries the real host.
            HttpHost proxy = new HttpHost(cmwapProxyHost, cmwapProxyPort, "http");
            HttpHost target = new HttpHost(hostport,80,"http");
            
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            
            // The relative path is resolved against target by execute.
            HttpGet httpGet = new HttpGet(path);
            
            HttpResponse httpResp = httpClient.execute(target, httpGet);
            HttpEntity httpEntity = httpResp.getEntity();
            // Returns the body whatever the status code; EntityUtils uses the response charset, or
            // ISO-8859-1 when none is given.
            String strResult = EntityUtils.toString(httpEntity);
            UpdateLogger.debug("BaseLib", strResult);
            return strResult;
        } catch (SocketTimeoutException e) {
            
            // Timeouts are rethrown without logging, while other IO failures are logged and
            // rethrown as a bare IOException.
            throw new SocketTimeoutException();
        } catch (IOException e) {
			UpdateLogger.error("BaseLib", "doGetByCMWAP Exception: "+ e.toString());
			throw new IOException();
        }
    }
    
}
