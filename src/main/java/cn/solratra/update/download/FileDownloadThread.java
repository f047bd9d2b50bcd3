/*
 * One worker of a multi-threaded download. It fetches its numbered block of the file with an HTTP
 * Range request and writes it into a shared .tmp file at the block's offset, reporting every write
 * back to the FileDownloader so the task can total progress and store per-thread positions for
 * resuming. Thread ids start at 1, and block n covers bytes blockSize*(n-1) to blockSize*n-1. On a
 * type-2 (CMWAP) connection the request goes to the gateway address, with the real host in a
 * header. An IOException sets downloaded to -1 before progress is saved.
 */
package cn.solratra.update.download;

import cn.solratra.update.common.ContextHolder;
import cn.solratra.update.common.UpdateLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloadThread extends Thread {
    private int threadId = -1;
    private int blockSize;// 每个线程负责的下载长度
    private File file;
    private URL url;// 下载地址
    private FileDownloader task;// 线程所在的下载任务
    private int downloaded;// 已下载长度

    private boolean finished = false;
    private int maxRetries = 10;

    public FileDownloadThread(FileDownloader task, URL url, File file, int blockSize, int downloadedLength,
            int threadId) {
        this.task = task;
        this.threadId = threadId;
        this.downloaded = downloadedLength;
        this.url = url;
        this.blockSize = blockSize;
        this.file = file;
    }

    /**
     * 判断线程是否已经完成下载
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * 已经下载的字节数
     */
    public final long getDownloaded() {
        return downloaded;
    }

    @Override
    public final void run() {
        // A block that an earlier run already completed is skipped without any request.
        if (downloaded < blockSize)// 未下载完成
        {
            RandomAccessFile randOut = null;// 随机访问文件
            InputStream inStream = null;

            try {
                HttpURLConnection conn = null;
                if (NetworkUtil.getNetworkType(ContextHolder.getInstance()) == 2) {
                    // 通过 10.0.0.172 代理访问，原主机放在 X-Online-Host 中
                    String serverAdd = "";
                    String RequestURL = "";
                    String srcUrl = task.getUrl();
                    int i = srcUrl.indexOf("http://");
                    if (i >= 0) {
                        String temp = srcUrl.substring(i + 7);
                        int serverEnd = temp.indexOf("/");
                        if (serverEnd > 0) {
                            serverAdd = temp.substring(0, serverEnd);
                            RequestURL = temp.substring(serverEnd);
                        } else {
                            serverAdd = temp;
                            RequestURL = "/";
                        }
                    }
                    // url is replaced by the gateway address here, so the Referer set below also
                    // names the gateway rather than the original host.
                    url = new URL("http://10.0.0.172" + RequestURL);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("X-Online-Host", serverAdd);
                } else {
                    conn = (HttpURLConnection) url.openConnection();
                }

                // The connection gets 8 s to connect and 16 s of silence between reads before it
                // fails with an IOException.
                conn.setConnectTimeout(8 * 1000);
                conn.setReadTimeout(2 * 8 * 1000);
                conn.setRequestProperty(
                        "Accept",
                        "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash,"
                                + " application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application,"
                                + " application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Referer", url.toString());
                conn.setRequestProperty("Charset", "UTF-8");
                //计算文件的下载开始，和结束位置
                int startPos = blockSize * (threadId - 1) + downloaded;
                int endPos = blockSize * threadId - 1;
                conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
                conn.setRequestProperty(
                        "User-Agent",
                        "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322;"
                                + " .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                conn.setRequestProperty("Connection", "Keep-Alive");

                inStream = conn.getInputStream();

                byte[] buffer = new byte[32 << 10];
                int offset = 0;
                UpdateLogger
                        .debug("FileDownloadThread", "Thread " + this.threadId + " start download from position " + startPos);
                // Every thread opens the same .tmp file and writes only its own range. In rwd mode
                // each write of content is flushed to the storage device before it returns.
                randOut = new RandomAccessFile(new File(this.file + ".tmp"), "rwd");
                randOut.seek(startPos);
                // 每下载 400KB 保存一次进度
                int savedChunks = downloaded / (400 << 10);
                // The read comes before the cancellation check, so after a cancel the last buffer
                // read is dropped, and the thread ends without being marked finished.
                while (((offset = inStream.read(buffer)) != -1) && (!task.isCancelled())) {
                    randOut.write(buffer, 0, offset);
                    this.downloaded += offset;

                    // The per-thread position is recorded after every buffer, while the task-wide
                    // saveProgress runs only at the 400 KiB steps.
                    task.saveThreadProgress(threadId, downloaded);
                    task.addDownloadedLength(offset);
                    if ((downloaded / (400 << 10)) == savedChunks + 1) {
                        savedChunks++;
                        task.saveProgress();
                    }
                }
                if (!task.isCancelled()) {
                    this.finished = true;
                }
                UpdateLogger
                        .debug("notifthread",
                                "FileDownloadThread " + " Thread " + this.threadId + "====== run end");

            } catch (IOException e) {
                // The thread stays unfinished, and progress is saved with the -1 position so the
                // task records the failure state.
                this.downloaded = -1;
                task.saveProgress();
                UpdateLogger.debug("FileDownloadThread", "Thread " + this.threadId + "======:" + e);
            } finally {
                try {
                    if (randOut != null) {
                        randOut.close();
                    }
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
