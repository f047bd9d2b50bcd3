/*
 * Downloads one URL into a directory and can resume a partial download. The constructor probes the
 * server, picks the file name, reads the length and loads saved per-worker positions from
 * ProgressStore. download() then preallocates a .tmp file, starts FileDownloadThread workers for
 * unfinished blocks, and polls them until all finish, cancel() is called or retries run out.
 * Workers report through addDownloaded and putThreadPosition into the shared downloadedLength and
 * threadPositions, keyed by worker id from 1. download() relies on the constructor having set
 * targetFile, totalLength and blockSize.
 */
package cn.solratra.show.common;

import android.content.Context;
import android.os.Build;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.net.ProxyUtils;
import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.splash.ChannelUtil;
import cn.solratra.update.common.ProgressListener;
import cn.solratra.update.download.ProgressStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloadTask {
	/**
	 * Written by cancel() and read by the polling loop in download(), which may run on another
	 * thread, hence volatile.
	 */
	private volatile boolean cancelled;
	private Context context;
	/**
	 * Maps each worker id, starting at 1, to the bytes that worker has done within its block. It
	 * is a concurrent map because workers write to it while the loop reads and saves it.
	 */
	private Map threadPositions;
	private File targetFile;
	private String fileName;
	private String url;
	private int downloadedLength;
	private int totalLength;
	private ProgressStore progressStore;
	private int checkInterval;
	/**
	 * Restart count per worker; download() returns false once a worker's count exceeds 6.
	 */
	private int[] retryCounts;
	private FileDownloadThread[] threads;
	private int blockSize;

	public FileDownloadTask(Context context, String downloadUrl, File file) throws IOException {
		this(context, downloadUrl, file, "", (byte) 0);
	}
	
	public FileDownloadTask(Context context, String downloadUrl, File file,String contentDisposition) throws IOException {
		this(context, downloadUrl, file, contentDisposition, (byte) 0);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 *            Android的Context对象
	 * @param downloadUrl
	 *            下载的URL
	 * @param file
	 *            下载的文件保存目录
	 * @param contentDisposition
	 *            保存的文件名（不含扩展名），为空时从下载地址中获取
	 * @throws IOException
	 *             出现I/O错误
	 */
	private FileDownloadTask(Context context, String downloadUrl,
			File file,String contentDisposition ,byte reserved) throws IOException {
		downloadedLength = 0;
		totalLength = 0;
		threadPositions = new ConcurrentHashMap();// 缓存各线程下载的长度
		this.context = context;
		this.url = downloadUrl;
		this.checkInterval = 900;
		this.progressStore = new ProgressStore(context);
		LogUtil.logDebugTagged("FileDownloader", "down url :"+this.url);
		URL url = new URL(this.url);
		if (!file.exists())
			file.mkdirs();// 创建文件保存目录（存在时不创建）
		// Only one worker slot exists, so blockSize equals totalLength and threadPositions uses
		// only key 1.
		this.threads = new FileDownloadThread[1];// 下载线程数组
		retryCounts = new int[1];

		HttpURLConnection conn;
		String onlineHost = "";
		String path = "";
		if(ChannelUtil.getNetworkType((BaseApplication)this.context.getApplicationContext()) == 2){
			int hstart = this.url.indexOf("http://");
			if (hstart >= 0){
				String url1 = this.url.substring(hstart + 7);
				hstart = url1.indexOf("/");
				if (hstart > 0){
					onlineHost = url1.substring(0,hstart);
					path = url1.substring(hstart);
				}else{
					onlineHost = url1;
					path = "/";
				}
			}
			//得到实际地址
			URL urltemp = new URL("http://10.0.0.172" + path);
			conn = (HttpURLConnection) urltemp.openConnection();
			conn.setRequestProperty("X-Online-Host", onlineHost);
		}
		else{
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(8000);//连接超时
		conn.setReadTimeout(16000); //读取超时
		conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		conn.setRequestProperty("Accept-Language", "zh-CN");  
		conn.setRequestProperty("Referer", downloadUrl);  
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");         
		conn.setRequestProperty("Connection", "Keep-Alive");

		conn.connect();
		// With no name given, the name comes from the URL or the headers. Otherwise the
		// redirect-resolved URL supplies only the extension, appended to the given name: name game
		// and a final URL ending in /a.apk?x=1 give game.apk, and a final segment without a dot
		// gives just game.
		if(StringUtil.isBlank(contentDisposition)){
			this.fileName = parseFileName(conn);
		}
		else{
			String newUrl = resolveRealUrl((BaseApplication)context.getApplicationContext(),downloadUrl);
			this.fileName = newUrl.substring(newUrl.lastIndexOf('/') + 1);
			int index = fileName.indexOf('?');
			if(index!=-1){
				fileName = fileName.substring(0,index);
			}
			index = fileName.lastIndexOf(".");
			fileName = contentDisposition + (index == -1 ? "" : fileName.substring(index));
		}
		LogUtil.logDebugTagged("download", "responsecode   : "+conn.getResponseCode());
		// Only HTTP 200 continues. A 408 raises SocketTimeoutException and any other status raises
		// an IOException, so no task object is created in those cases.
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			this.totalLength = conn.getContentLength();// 根据响应获取文件大小
			// A missing (-1) or zero length aborts, because the block size and the preallocated
			// file size are both derived from it.
			if (this.totalLength <= 0) {
				throw new RuntimeException("Unkown file size ");
			}

			this.targetFile = new File(file, fileName);
			// Copies in the resume data saved under the same URL; keys are worker ids and values
			// are bytes done.
			Map map = progressStore.loadThreadProgress(downloadUrl);
			if (map.size() > 0) {
				Iterator it = map.entrySet().iterator();
				while (it.hasNext()) {
					Entry entry = (Entry) it.next();
					threadPositions.put((Integer) entry.getKey(),
							(Integer) entry.getValue());
				}
			}
			// Uses ceiling division so the blocks cover the whole file; for example, 10 bytes over
			// 3 workers gives blocks of 4.
			this.blockSize = ((this.totalLength % threads.length) == 0) ? (this.totalLength / threads.length)
					: (this.totalLength / threads.length + 1);// 计算每个线程下载的数据长度
			// downloadedLength is restored only when the saved map has one entry per worker;
			// otherwise download() resets every position to 0.
			if (threadPositions.size() == threads.length){
				for (int i = 0; i < threads.length; i++) {
					downloadedLength += ((Integer) threadPositions
							.get(i + 1)).intValue();
				}
				LogUtil.logDebugTagged("FileDownloader", "已经下载的长度" + downloadedLength);
			}

		} else if(conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
			LogUtil.logDebugTagged("FileDownloader", "server no response ");
			throw new SocketTimeoutException("server no response ");
		}
		else{
			throw new IOException();
		}
	}
	/**
	 * Opens a connection only to read the final URL after any redirects it follows, using the app
	 * proxy when one is set. On any exception the original URL is returned unchanged.
	 */
	private static String resolveRealUrl(BaseApplication app,String oldUrl){
		URL url = null;
		String realUrl = oldUrl;
		try {
			url = new URL(oldUrl);
			Proxy proxy = ProxyUtils.getProxy(app);
			HttpURLConnection conn = null;
			if (proxy != null) {
				conn = (HttpURLConnection) url.openConnection(proxy);
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			conn.setConnectTimeout(1000 * 30);
			conn.setReadTimeout(1000 * 30);
			conn.setDoInput(true);
			if (Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > 13) {
				conn.setRequestProperty("Connection", "close");
			}
			conn.connect();
			conn.getResponseCode();
			realUrl = conn.getURL().toString();
			LogUtil.logError("test", "realurl = "+realUrl);
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realUrl;
	}

	/**
	 * 获取文件名
	 */
	private String parseFileName(HttpURLConnection conn) {
		// Takes the last path segment of the URL without its query, so .../d/app.apk?v=2 gives
		// app.apk.
		String filename = this.url.substring(this.url.lastIndexOf('/') + 1);// 从下载路径的字符串中获取文件名称
		int index = filename.indexOf('?');
		if(index!=-1){
			filename = filename.substring(0,index);
		}
		filename = baseName(filename);
		// The response headers are scanned only when the URL yields no usable name, stopping at
		// the first index whose value is null. A matching Content-Disposition filename wins;
		// otherwise a random UUID with .tmp is used.
		if (filename == null) {// 如果获取不到文件名称
			int i=0;
			while (true) {
				String keyname = conn.getHeaderField(i);
				if (keyname == null)
					break;
				if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
					// Captures the text after filename=, skipping an opening quote and stopping at
					// a quote or semicolon, so filename="a b.apk"; gives a b.apk.
					String regex="(?i).*filename=\"?([^\";]*)";
					Matcher m = Pattern.compile(regex).matcher(keyname);
					if (m.find()) {
						String name = baseName(m.group(1));
						if (name != null)
							return name;
					}
				}
				i++;
			}

			filename = UUID.randomUUID() + ".tmp";// 默认取一个文件名
		}
		return filename;
	}

	/**
	 * 去掉路径部分，只保留文件名；无有效文件名时返回null
	 */
	private static String baseName(String name) {
		if (name == null)
			return null;
		// Cuts after the last forward or back slash, so ../x.apk becomes x.apk. Names that are
		// blank, . or .. give null.
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(slash + 1);
		if ("".equals(base.trim()) || ".".equals(base.trim()) || "..".equals(base.trim()))
			return null;
		return base;
	}

	/**
	 * 停止下载
	 */
	public void cancel() {
		LogUtil.logDebugTagged("FileDownloader", "Filedownloader  ===============================    exit");
		// The flag makes the polling loop exit without renaming the .tmp file, and the positions
		// are stored so that a later task for the same URL can resume.
		this.cancelled = true;
		saveProgress();
	}

	/**
	 * 同步已下载的大小
	 * 
	 * @param downloadedblockSize
	 */
	protected synchronized void addDownloaded(int downloadedblockSize) {
		// This method is synchronized because workers add concurrently, and an unsynchronized +=
		// could lose updates.
		downloadedLength += downloadedblockSize;
	}

	/**
	 * 同步当前下载点位置
	 * 
	 * @param id
	 *            线程id
	 * @param pos
	 *            当前下载点位置
	 */
	protected void putThreadPosition(int id, int pos) {
		threadPositions.put(id, pos);
	}

	/**
	 * 开始下载文件
	 * 
	 * @param listener
	 *            监听下载数量的变化,如果不需要了解实时下载的数量,可以设置为null
	 * @return 下载成功返回true
	 */
	public boolean download(ProgressListener listener) {

		/*
		 * 创建临时文件
		 */
		RandomAccessFile localTempFile = null;
		try {
			localTempFile = new RandomAccessFile(new File(targetFile + ".tmp"),
					"rw");
			// Gives the temp file its full length before any worker writes into it.
			if (this.totalLength > 0)
				localTempFile.setLength(this.totalLength);
			localTempFile.close();
			URL url = new URL(this.url);
			// Saved positions are used only when they match the worker count; otherwise every
			// worker starts from 0.
			if (this.threadPositions.size() != this.threads.length) {
				this.threadPositions.clear();
				for (int i = 0; i < this.threads.length; i++) {
					this.threadPositions.put(i + 1, 0);
				}
			}
			for (int i = 0; i < this.threads.length; i++) {
				// A worker starts only if its block is unfinished and the overall total is still
				// short. Finished slots are left null and skipped by the loop.
				int downLoadLength = ((Integer) this.threadPositions
						.get(i + 1)).intValue();
				/*
				 * 部分文件已下载,且没有完成时，启动下载线程
				 */
				if (downLoadLength < this.blockSize
						&& this.downloadedLength < this.totalLength) {
					this.threads[i] = new FileDownloadThread(this, url,
							targetFile, this.blockSize,
							(Integer) this.threadPositions.get(i + 1), i + 1);
					this.threads[i].setPriority(Thread.MAX_PRIORITY);
					this.threads[i].start();
					/*
					 * 已下载完成时，不启动下载线程
					 */
				} else {
					this.threads[i] = null;
				}
			}
            // Replaces any stored record for this URL with the current positions before waiting.
            progressStore.deleteThreadProgress(this.url);
            progressStore.saveThreadProgress(this.url,
                    this.threadPositions);
			/*
			 * 等待其他线程下载完成
			 */
			boolean allfinished = false;
			// Each pass sleeps checkInterval milliseconds, clears allfinished if any live worker
			// is unfinished, and reports downloadedLength to the listener.
			while (!allfinished&&!cancelled) {
				Thread.sleep(this.checkInterval);
				allfinished = true;
				/*
				 * 判断其下载是否完成
				 */
				for (int i = 0; i < this.threads.length; i++) {
					/*
					 * 当前线程存在且未完成时
					 */
					if (this.threads[i] != null && !this.threads[i].isFinished()) {
						allfinished = false;
						/*
						 * 该线程下载发生异常：重置线程
						 */
                        if (this.threads[i].getDownloaded() == -1) {
                        	// A worker reporting -1 is replaced by a new one that resumes from its
                        	// last stored position. Once a single worker has been restarted more
                        	// than 6 times, the method returns false without renaming the file or
                        	// clearing the stored progress.
                        	this.retryCounts[i]++;
                            this.threads[i] = new FileDownloadThread(this, url, this.targetFile,
                                    this.blockSize, (Integer) this.threadPositions.get(i + 1), i + 1);
                            this.threads[i].setPriority(7);
                            this.threads[i].start();
                        }
                        if(this.retryCounts[i]>6){//重试次数超过6
                        	return false;
                        }
					}
				}

				if (listener != null){
					listener.onProgress(this.downloadedLength);
				}
			}
			/*
			 * 下载完成
			 */
			if (allfinished) {
				// This is skipped when the loop ended through cancel(); the method then returns
				// false, and the .tmp file stays for a resume.
				File newFile = new File(targetFile + ".tmp");
				newFile.renameTo(new File(this.targetFile.getParent(), fileName));
				progressStore.deleteThreadProgress(this.url);
				if (listener != null)
					listener.onFinished();
				return true;
			}
		} catch (Exception e) {
			// Any error, including an I/O failure during setup or an interrupt while sleeping, is
			// logged and reported as false.
			LogUtil.logError("FileDownloader", e.toString()+"downloadUrl:"+ this.url);
			return false;
		}
		return false;
	}
	public int getTotalLength() {
		return totalLength;
	}
	public String getUrl() {
		return url;
	}
	public boolean isCancelled() {
		return cancelled;
	}
	protected synchronized void saveProgress() {
		// Shares this object's lock with addDownloaded.
		progressStore.updateThreadProgress(this.url,
                this.threadPositions);
	}
	public Context getContext() {
		return context;
	}
}
