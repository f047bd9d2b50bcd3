/*
 * Tests whether the device has an su binary. isRooted first runs which su through execCommand and
 * looks for /bin/su or /xbin/su in its output. If that finds nothing or the command fails, it
 * checks whether /system/bin/su or /system/xbin/su exists. execCommand turns IO and interrupt
 * failures into RuntimeException, which isRooted catches and logs.
 */
package cn.solratra.update.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RootChecker {
    /**
     * 运行shell命令
     * 
     * @param command
     * @return 返回运行后的结果
     */
    private static String execCommand(String command) {
        BufferedReader reader = null;
        StringBuffer stringBuffer = null;
        try {
            // 调用外部程序执行命令
            Process process = Runtime.getRuntime().exec(command);
            // 获得该进程的输出流
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Reads all output in 4096-char chunks before waitFor, since a process whose output
            // pipe fills can block and never exit.
            char[] buf = new char[4096];
            stringBuffer = new StringBuffer();
            int readnum = -1;
            while ((readnum = reader.read(buf)) > 0) {
                stringBuffer.append(buf, 0, readnum);
            }
            // 关闭输入流
            reader.close();
            // 等待线程执行结束
            process.waitFor();
            return stringBuffer.toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 检查设备是否ROOT
     * 
     * @return
     */
    public static boolean isRooted() {
        String result;
        boolean rooted = false;
        try {
            result = execCommand("which su");
            if (result != null
                    && (result.contains("/bin/su") || result
                            .contains("/xbin/su")))
                rooted = true;
        } catch (Exception e) {
            Log.d("command", e.toString());
        }
        // The file check also covers the cases where which is missing, fails or prints another
        // path.
        if (!rooted) {
            File suBin = new File("/system/bin/su");
            File suxBin = new File("/system/xbin/su");
            if (suBin.exists() || suxBin.exists())
                rooted = true;
        }
        return rooted;
    }
}
