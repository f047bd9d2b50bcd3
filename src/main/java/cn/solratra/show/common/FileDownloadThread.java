/*
 * Downloads one byte block of a multi-threaded file download and writes it into the shared
 * temporary file at the block's offset. threadIndex counts from 1, and downloaded is the number of
 * bytes already present in this block, which lets a download resume. Each read reports the new
 * position and the added length to the FileDownloadTask and saves progress at each 409600-byte
 * step. The loop stops when the stream ends or the task is cancelled, and only an uncancelled run
 * sets finished.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.splash.ChannelUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 * 
 */
public final class FileDownloadThread extends Thread {
    private int downloaded;
	private File file;
	private int blockSize;
	private FileDownloadTask downloader;
	private URL url;
	private int threadIndex = -1;
	private boolean finished = false;
	private int priority = Thread.MAX_PRIORITY;

	/**
	 * 下载线程构造器
	 * 
	 * @param downloader
	 *            下载管理类实例
	 * @param url
	 *            下载网址
	 * @param file
	 *            下载文件
	 * @param blockSize
	 *            需要下载的大小，单位byte
	 * @param downloaded
	 *            已经下载的大小，单位byte
	 * @param threadIndex
	 *            当前下载线程的id
	 */
	public FileDownloadThread(FileDownloadTask downloader, URL url, File file,
			int blockSize, int downloaded, int threadIndex) {
		this.downloader = downloader;
		this.threadIndex = threadIndex;
		this.downloaded = downloaded;
		this.url = url;
		this.blockSize = blockSize;
		this.file = file;
	}

	/**
	 * 下载状态
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * 获取当前线程已经下载的数据的大小
	 */
	public long getDownloaded() {
		// This is -1 after an IOException.
		return downloaded;
	}

	@Override
	public void run() {
		// A block that is already complete opens no connection and writes nothing.
		if (downloaded < blockSize) {// 未下载完成
			RandomAccessFile output = null;
			InputStream input = null;
			try
			{
				HttpURLConnection http;
				String onlineHost = "";
				String path = "";
				if(ChannelUtil.getNetworkType((BaseApplication)downloader.getContext().getApplicationContext()) == 2){
					int hstart = downloader.getUrl().indexOf("http://");
					if (hstart >= 0){
						String url = downloader.getUrl().substring(hstart + 7);
						hstart = url.indexOf("/");
						if (hstart > 0){
							onlineHost = url.substring(0,hstart);
							path = url.substring(hstart);
						}else{
							onlineHost = url;
							path = "/";
						}
					}
					//得到实际地址
					url = new URL("http://10.0.0.172" + path);
					http = (HttpURLConnection) url.openConnection();
					http.setRequestProperty("X-Online-Host", onlineHost);
				}
				else{
					http = (HttpURLConnection) url.openConnection();
				}
				//请求属性
				http.setConnectTimeout(8000);//连接超时
				http.setReadTimeout(16000); //读取超时
				http.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
				http.setRequestProperty("Accept-Language", "zh-CN");  
				// In the network-type-2 branch, the url field was replaced above, so the Referer
				// carries the rewritten address.
				http.setRequestProperty("Referer", url.toString());  
				http.setRequestProperty("Charset", "UTF-8");
				// For example, with blockSize 1000000, threadIndex 2 and downloaded 300000, the
				// range is 1300000 to 1999999.
				int startPos = blockSize * (threadIndex - 1) + downloaded;// 开始位置
				int endPos = blockSize * threadIndex - 1;// 结束位置
				http.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);// 设置获取实体数据的范围
				http.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");         
				http.setRequestProperty("Connection", "Keep-Alive");
				input = http.getInputStream();
				byte[] buffer = new byte[32 * 1024];
				int len;
				LogUtil.logDebugTagged("FileDownloadThread", "Thread "+threadIndex+" start download from position "+ startPos);
				// Every thread opens the same file plus .tmp and seeks to its own offset. Mode rwd
				// writes each content update synchronously to storage.
				output = new RandomAccessFile(new File(file + ".tmp"), "rwd");
				output.seek(startPos);
				//每下载409600字节保存一次进度，记录已经过的块数
				int readedCnt = downloaded / 409600;
				while ((len = input.read(buffer)) != -1&&!downloader.isCancelled()) {
					output.write(buffer, 0, len);
					downloaded += len;
					downloader.putThreadPosition(threadIndex, downloaded);
					downloader.addDownloaded(len);
					if(downloaded / 409600 == readedCnt + 1){
						readedCnt++;
						downloader.saveProgress();
						LogUtil.logDebugTagged("FileDownloadThread", "Thread " + threadIndex +"====== downloadlength:"+downloaded);
					}
				}
	            if(!downloader.isCancelled()){
	                finished = true;
	            }
	            LogUtil.logDebugTagged("notifthread","FileDownloadThread "+" Thread " + threadIndex +"====== run end");
			}catch (IOException e) {
				// The failure is still passed to saveProgress, although putThreadPosition is not
				// called with -1.
				downloaded = -1;
				downloader.saveProgress();
				LogUtil.logDebugTagged("FileDownloadThread", "Thread " + threadIndex +"======:"+ e);
			}finally{
				try {
					if (output != null){
						output.close();
					}
					if (input != null){
						input.close();
					}				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
