/*
 * Downloads one HTTP resource into a folder, with per-thread progress that can resume. The
 * constructor connects once to fix the file name and total length, going through a fixed proxy
 * address when the network type is 2. It also reloads byte counts saved for this URL.
 * startDownload preallocates a .tmp file, starts a FileDownloadThread for each unfinished block
 * and polls them every pollInterval milliseconds, restarting failed ones and reporting the running
 * total. On success the .tmp file takes the final name and the saved progress is dropped; the
 * threads receive this instance and share threadProgress and downloadedLength with it.
 */
package cn.solratra.update.download;

import android.content.Context;

import cn.solratra.update.common.ContextHolder;
import cn.solratra.update.common.ProgressListener;
import cn.solratra.update.common.UpdateLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileDownloader {
    /**
     * One slot per block, and a null slot counts as finished during polling; the array length sets
     * how the file is split.
     */
    private FileDownloadThread[] threads;
    private Context context;
    private String url;
    private File targetFile;
    private String fileName;
    private int blockSize;
    
    /**
     * 每个下载线程依次失败的重试次数
     */
    private int retryCount[];
    /**
     * Milliseconds startDownload sleeps between polls of the threads and progress callbacks.
     */
    private int pollInterval;
    private boolean cancelled;
    /**
     * Running byte total across all threads, seeded from saved progress and then grown by
     * addDownloadedLength; volatile so the polling loop sees updates made by the download threads.
     */
    private volatile int downloadedLength = 0;
    private int totalLength = 0;
    /**
     * Persists threadProgress under the URL so a later instance can resume.
     */
    private ProgressStore store;
    
    /**
     * Maps a 1-based thread id to the bytes that thread has written; concurrent because threads
     * update it while the polling loop reads it.
     */
    private Map threadProgress = new ConcurrentHashMap();
    
    public FileDownloader(Context context, String url, File downloadFolder, String fileName)
            throws IOException {
        this.context = context;
        this.url = url;
        this.pollInterval = 900;
        this.store = new ProgressStore(context);
        UpdateLogger.debug("FileDownloader", "down url :" + this.url);
        URL tmpUrl = new URL(this.url);
        HttpURLConnection conn=null;
        if (!downloadFolder.exists())
            downloadFolder.mkdirs();
        // With a single thread, blockSize equals the whole length; retryCount stays parallel to
        // threads by index.
        threads = new FileDownloadThread[1];
        retryCount = new int[1];

        // CMWAP网络下通过代理连接，目标主机放在X-Online-Host中
        if (NetworkUtil.getNetworkType(ContextHolder.getInstance()) == 2) {
        	String hostport = "";
        	String path = "";
    		int p = this.url.indexOf("http://");
    		if(p>=0){
    			hostport = this.url.substring(p+7);
                int hp = hostport.indexOf("/");
                if(hp>0){
                	path = hostport.substring(hp);
                	hostport = hostport.substring(0, hp);
                } else {
                	path = "/";
                }
            }
    		URL proxyUrl = new URL("http://10.0.0.172" + path);
    		conn = (HttpURLConnection) proxyUrl.openConnection();
    		conn.setRequestProperty("X-Online-Host", hostport);
        } else {
        	conn = (HttpURLConnection) tmpUrl.openConnection();
        }
        // Waits up to 8 s to connect and 16 s per read before the calls below throw.
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(16000);
        conn.setRequestProperty("Accept",
                "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        conn.setRequestProperty("Accept-Language", "zh-CN");
        conn.setRequestProperty("Referer", url);
        conn.setRequestProperty("Charset", "UTF-8");
        conn
                .setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.connect();
        // A blank name (null, empty or only spaces) is taken from the Content-Disposition header
        // of this response.
        if (StringUtil.isBlank(fileName)) {
            this.fileName = parseFileName(conn);
        } else {
            this.fileName = fileName;
        }
        UpdateLogger.debug("download", "responsecode   : " + conn.getResponseCode());
        // Only 200 is accepted: 408 becomes SocketTimeoutException and every other status a plain
        // IOException, so no object is built.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            this.totalLength = conn.getContentLength();
            // getContentLength returns -1 when the server sends no length, and the download cannot
            // be sized without it.
            if (this.totalLength <= 0)
                throw new RuntimeException("Unkown file size ");
            
            this.targetFile = new File(downloadFolder, this.fileName);
            // Loads any progress saved for this URL and copies it into the concurrent map, casting
            // entries to Integer keys and values.
            Map temp = ProgressStore.loadThreadProgress(url);
            if (temp.size() > 0) {
                for (Iterator it = temp.entrySet().iterator(); it.hasNext();) {
                	Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) it.next();
                	 this.threadProgress.put(entry.getKey(), entry.getValue());
                }
            }
            // Ceiling division so the blocks cover every byte: 1001 bytes over 2 threads gives
            // 501, and with one thread it is 1001.
            this.blockSize = (totalLength % this.threads.length) == 0 ? totalLength / this.threads.length : totalLength / this.threads.length + 1;
            // Resumes only when there is exactly one saved entry per thread, and the entries,
            // keyed 1..n, sum to the starting total. Otherwise downloadedLength stays 0 and
            // startDownload resets the map.
            if(this.threadProgress.size()==this.threads.length){
                for (int i = 0; i < this.threads.length; i++) {
                    this.downloadedLength += (Integer) this.threadProgress.get(i + 1);
                }
                UpdateLogger.debug("FileDownloader", "已经下载的长度" + this.downloadedLength);
                
            }
        } else if(conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
        	UpdateLogger.debug("FileDownloader", "server no response ");
            throw new SocketTimeoutException("server no response ");
        }else {
            throw new IOException();
        }
    }

    /**
     * Scans headers by index until getHeaderField returns null. For a Content-Disposition header
     * it takes the filename value up to a quote or semicolon and keeps only the part after the
     * last slash or backslash, so attachment; filename="dir/app.apk" yields app.apk. An empty
     * name, . or .. is skipped, and if nothing fits, a random UUID plus .tmp is returned.
     */
    private static String parseFileName(HttpURLConnection conn){
        for (int i = 0;; i++) {
            String value = conn.getHeaderField(i);
            if (value == null)
                break;
            if ("content-disposition".equalsIgnoreCase(conn.getHeaderFieldKey(i))) {
                Matcher m = Pattern.compile("(?i).*filename=\"?([^\";]*)").matcher(value);
                if (m.find()) {
                    String name = m.group(1);
                    int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
                    name = name.substring(slash + 1);
                    if (name.length() > 0 && !".".equals(name) && !"..".equals(name))
                        return name;
                }
            }
        }
        return UUID.randomUUID() + ".tmp";
    }

    /**
     * 获取下载文件大小
     * 
     * @return
     */
    public int getTotalLength() {
        return this.totalLength;
    }

    /**
     * 更新已经下载的字节数
     * 
     * @param downloadedLength
     */
    protected synchronized void addDownloadedLength(int downloadedLength) {
        // Called from several threads, so synchronized keeps the read-add-write of the total from
        // losing updates; volatile alone does not make += atomic.
        this.downloadedLength += downloadedLength;
    }

    protected void saveThreadProgress(int id, int progress) {
        // Only updates the in-memory map; saveProgress writes it to the store.
        threadProgress.put(id, progress);
    }

    /**
     * Blocks the caller until the download ends. Returns true only when every started thread
     * finished; too many retries or any exception returns false.
     */
    public boolean startDownload(ProgressListener listener) {
        try {
            // Creates or opens the .tmp file beside the target and sets its length to totalLength
            // up front, so it already spans the whole file.
            RandomAccessFile randOut = new RandomAccessFile(new File(targetFile.toString()
                    + ".tmp"), "rw");
            if (this.totalLength > 0)
                randOut.setLength(totalLength);
            randOut.close();
            URL tempUrl = new URL(url);
            // Saved progress that does not match the thread count is discarded, and every thread
            // starts again at 0.
            if (this.threadProgress.size() != this.threads.length) {
                this.threadProgress.clear();
                for (int i = 0; i < threads.length; i++) {
                    this.threadProgress.put(i + 1, 0);
                }
            }
            for (int i = 0; i < threads.length; i++) {
                // A thread starts only if its block is incomplete and the total is still short;
                // otherwise its slot is null and polling treats it as done.
                if (((Integer) this.threadProgress.get(i + 1)) < this.blockSize
                        && this.downloadedLength < this.totalLength) {
                    threads[i] = new FileDownloadThread(this, tempUrl, targetFile, this.blockSize,
                            (Integer) this.threadProgress.get(i + 1), i + 1);
                    threads[i].setPriority(Thread.MAX_PRIORITY);
                    threads[i].start();
                } else {
                    threads[i] = null;
                }
            }
            // Deletes then saves so the store holds exactly the current map before the polling
            // begins.
            this.store.deleteThreadProgress(url);
            this.store.saveThreadProgress(url, this.threadProgress);
            boolean isfinished = false;
            // Loops until no thread is unfinished or cancelled is set; each round sleeps first, so
            // the first check comes after pollInterval.
            while (!isfinished && !this.cancelled) {
                Thread.sleep(pollInterval);
                isfinished = true;
                for (int i = 0; i < threads.length; i++) {
                    if (threads[i] != null && !threads[i].isFinished()) {
                        isfinished = false;
                        // A getDownloaded of -1 marks a failed thread, which is replaced by a new
                        // one resuming at the byte count recorded in threadProgress.
                        if (threads[i].getDownloaded() == -1) {
                            retryCount[i]++;
                            threads[i] = new FileDownloadThread(this, tempUrl, targetFile,
                                    this.blockSize, (Integer) this.threadProgress.get(i + 1),
                                    i + 1);
                            threads[i].setPriority(7);
                            threads[i].start();
                        }
                        // The count is checked after the restart, so the seventh restart of one
                        // slot returns false.
                        if(retryCount[i] > 6 ){
                            return false;
                        }
                    }
                }
                if (listener != null) {
                    // Reports the cumulative byte count, not a percentage; compare it against
                    // getTotalLength.
                    listener.onProgress(downloadedLength);
                }
            }
            if (isfinished) {
                File tmpFile = new File(targetFile.toString() + ".tmp");
                // targetFile already names fileName in the same folder, so this moves the .tmp
                // file into place.
                tmpFile.renameTo(new File(targetFile.getParent(), this.fileName));
                // Clears saved progress so a new instance for this URL starts from zero.
                this.store.deleteThreadProgress(url);
                if (listener != null) {
                    listener.onFinished();
                }
                return true;
            } else 
                return false;
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is logged with the URL and ends as
            // false.
            UpdateLogger.error("FileDownloader", e.toString() + "downloadUrl:" + url);
        }
        return false;
    }

    /**
     * 获取下载的URL
     * 
     * @return
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * 是否已取消下载
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Writes the whole map to the store under the URL; synchronized so saves do not interleave.
     */
    protected synchronized void saveProgress() {
        store.updateThreadProgress(url, threadProgress);
    }
}
