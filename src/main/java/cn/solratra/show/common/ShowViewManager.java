/*
 * Keeps a per-sid cache of ad groups under "wap3/showview/<sid>" on external storage. It reads
 * config.meta, compares it with the groups ShowViewConfig holds, and downloads icon, image, audio
 * and APK files for groups whose update times differ or whose files are missing. init resets
 * state, registers the first listener, configures a location client, loads configuration on its
 * own thread and starts DownloadNotifiService. Network callbacks then start or stop a
 * DownloadStarter thread. Threads share config, pendingGroups, serverGroups, the current download
 * task and several flags. checkLocalConfig, mergeServerGroups and updateResources are not called
 * within this class.
 */
package cn.solratra.show.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.activity.WallActivity;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.splash.CanShowFilter;
import cn.solratra.show.splash.ChannelUtil;
import cn.solratra.show.splash.JsonUtils;
import cn.solratra.show.splash.PathConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShowViewManager implements NetStateListener {

    /**
     * Singleton reference; endShowView sets it back to null, so the next getInstance builds a
     * fresh manager.
     */
    public static ShowViewManager instance = null;

    Context context;
    List<ViewListener> listeners;          // 监听器列表
    /**
     * Taken from application.getSid() in init; every storage path in this class is keyed by it.
     */
    int sid;
    /**
     * Cleared in init and set only by markFinished.
     */
    boolean finished;

    /**
     * Set by endShowView; every download step in updateResources checks it together with
     * downloadStopped and aborts with DownloadStoppedException.
     */
    boolean ended;

    /**
     * Cleared in init and set by markStarted; while true, addListener calls onStart on each
     * listener as it is added.
     */
    boolean switchFlag;
    /**
     * Set by markListFinished; while true, addListener calls onFinish on each listener as it is
     * added.
     */
    boolean bannerFlag;

    FileDownloadTask downloadTask;   // 当前下载任务
    Thread downloadThread;           // 下载线程

    /**
     * Group being processed by updateResources; overwritten on each pass of its outer loop.
     */
    AdGroup currentGroup = null;
    List<AdGroup> config;                     // config.meta配置文件内容列表
    ArrayList<AdGroup> pendingGroups;         // 需要更新的AdGroups组
    /**
     * Matched against pending groups through indexOf and contains in updateResources and
     * mergeServerGroups, and exposed by getServerGroups.
     */
    List<AdGroup> serverGroups;
    boolean downloadStopped;         // true:下载已停止
    /**
     * Gates getConfig, which returns null until markStarted or markListFinished sets it.
     */
    boolean ready;
    /**
     * Created and configured in init from the application context.
     */
    private com.baidu.location.e locClient;

    /**
     * Creates the manager on the first call, and again after endShowView has cleared instance.
     */
    public static ShowViewManager getInstance() {

        if (instance == null) {
            LogUtil.logDebugTagged("swith","showviewmanager manager ");
            instance = new ShowViewManager();
        }

        return instance;
    }

    private ShowViewManager() {
    }

    /**
     * Joins every top-level asset ending in ".meta" into one JSON array and parses it, so each
     * file is expected to hold a single group object.
     */
    public static List loadMetaFromAssets(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        String[] files = assets.list("");
        StringBuilder strBld = new StringBuilder();
        strBld.append("[");
        for (int k = 0; k < files.length; k++) {
            String name = files[k];
            if (name.endsWith(".meta")) {
                String msg = readStream(context.getAssets().open(name));
                strBld.append(msg + ",");
            }
        }
        // Drops the separator written after the last file; the last comma is always that one,
        // because each file is followed by ",". Example: files A and B give "[A,B,", which becomes
        // "[A,B]". With no matching file the buffer is "[" and index is -1.
        int index = strBld.lastIndexOf(",");
        if (index != -1)
            strBld.delete(index, index + 1);
        strBld.append("]");

        // A null result from the parser becomes an empty list, so callers get a list rather than
        // null.
        List list = JsonUtils.fromJsonList(strBld.toString());
        if (list == null)
            list = new ArrayList();
        return list;
    }

    /**
     * Reads the stream line by line and joins the lines with no separators, using the platform
     * default charset. Closing the BufferedReader in finally also closes the wrapped stream. If an
     * IOException occurs, result stays null.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = null;
        String result = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer sbf = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sbf.append(line);
            }
            result = sbf.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    // 更新广告资源：stage为1时下载图片，为2时下载音频和apk
    void updateResources(int stage, boolean downloadApk) throws DownloadStoppedException {
        // Only pending groups that also appear in serverGroups are processed. For each one, the
        // first loop refreshes ads that already exist locally, and the second downloads ads
        // present only on the server. Stage 1 handles icon, horImg and verImg; stage 2 handles the
        // APK and audio.
        for (int i = 0; i < pendingGroups.size(); i++) {
            currentGroup = pendingGroups.get(i);
            int serverIndex = serverGroups.indexOf(currentGroup);
            if (serverIndex != -1) {
                AdGroup serverGroup = serverGroups.get(serverIndex);
                List serverAds = serverGroup.getAds();
                List localAds = currentGroup.getAds();
                // The server group must also be present in config; if indexOf returned -1, get
                // would throw. The server's model is copied into the config entry before any
                // download.
                AdGroup configGroup = config.get(config.indexOf(serverGroup));
                configGroup.setModel(serverGroup.getModel());
                // Walks backwards so that removing the current index does not shift ads not yet
                // visited.
                for (int index = localAds.size() - 1; index >= 0; index--) {
                    boolean updated = false;
                    AdItem localItem = (AdItem) localAds.get(index);
                    File dir = new File(Environment.getExternalStorageDirectory(),
                            "wap3/showview/" + sid + "/" + localItem.getAdId());
                    // The ad id is part of the path, so an id that resolves outside the sid
                    // directory, such as one containing "../", removes the ad instead of creating
                    // files there.
                    if (!isUnder(new File(Environment.getExternalStorageDirectory(), "wap3/showview/" + sid), dir)) {
                        synchronized (this) {
                            localAds.remove(index);
                        }
                        continue;
                    }
                    // Ads the server still lists are refreshed; ads it no longer lists are removed
                    // from the local list in the else branch.
                    if (serverAds.contains(localItem)) {
                        LogUtil.logDebugTagged("download", "updateResource()  adid:  " + localItem.getAdId());
                        File[] files = dir.listFiles();
                        // listFiles returns null when the directory does not exist; the empty
                        // array lets the deletion loops below do nothing.
                        if (files == null) {
                            files = new File[0];
                        }
                        AdItem serverItem = (AdItem) serverAds.get(serverAds.indexOf(localItem));
                        // Re-downloads when the times differ or no finished file starting with
                        // "icon" exists, and only if the server gives a URL. Example: local time
                        // 100 and server time 120 triggers a download; equal times with the file
                        // missing also trigger one.
                        if ((serverItem.getIconUpdateTime() != localItem.getIconUpdateTime() || !hasFile(serverItem.getAdId(), "icon", true))
                                && !StringUtil.isBlank(serverItem.getIcon()) && stage == 1) {
                            // Removes only the first old file with this prefix before downloading
                            // the replacement.
                            for (int f = 0; f < files.length; f++) {
                                if (files[f].getName().startsWith("icon")) {
                                    files[f].delete();
                                    break;
                                }
                            }
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getIcon(), dir, "icon");
                                // A failed download marks the server group changed, which stops
                                // its update time from being written to config at the end of stage
                                // 2, so the group stays pending. On success the local time is
                                // copied so the next comparison matches.
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                    updated = false;
                                } else {
                                    updated = true;
                                    localItem.setIconUpdateTime(serverItem.getIconUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            // Checked after every attempt, successful or not, so a stop takes
                            // effect between files rather than in the middle of one.
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        if ((serverItem.getHorImgUpdateTime() != localItem.getHorImgUpdateTime() || !hasFile(serverItem.getAdId(), "horImg", true))
                                && !StringUtil.isBlank(serverItem.getHorImgUrl()) && stage == 1) {
                            for (int f = 0; f < files.length; f++) {
                                if (files[f].getName().startsWith("horImg")) {
                                    files[f].delete();
                                    break;
                                }
                            }
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getHorImgUrl(), dir, "horImg");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    updated = true;
                                    localItem.setHorImgUpdateTime(serverItem.getHorImgUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        if ((serverItem.getVerImgUpdateTime() != localItem.getVerImgUpdateTime() || !hasFile(serverItem.getAdId(), "verImg", true))
                                && !StringUtil.isBlank(serverItem.getVerImgUrl()) && stage == 1) {
                            for (int f = 0; f < files.length; f++) {
                                if (files[f].getName().startsWith("verImg")) {
                                    files[f].delete();
                                    break;
                                }
                            }
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getVerImgUrl(), dir, "verImg");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    updated = true;
                                    localItem.setVerImgUpdateTime(serverItem.getVerImgUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        // The APK step runs only in stage 2, for type 3 items that have a target.
                        // Any existing .apk is deleted once this condition holds, before asynchDl
                        // and downloadApk are checked.
                        if (serverItem.getType() == 3 && (serverItem.getPkgUpdateTime() != localItem.getPkgUpdateTime() || !hasFile(serverItem.getAdId(), ".apk", false))
                                && !StringUtil.isBlank(serverItem.getTarget()) && stage == 2) {
                            for (int f = 0; f < files.length; f++) {
                                if (files[f].getName().toLowerCase().endsWith(".apk")) {
                                    files[f].delete();
                                    break;
                                }
                            }
                            if (serverItem.getAsynchDl() == 1 && downloadApk) {
                                try {
                                    // No name prefix is passed here; hasFile finds the result by
                                    // any file name ending in ".apk".
                                    downloadTask = new FileDownloadTask(context, serverItem.getTarget(), dir);
                                    if (!downloadTask.download(null)) {
                                        serverGroup.markChanged();
                                    } else {
                                        localItem.setPkgUpdateTime(serverItem.getPkgUpdateTime());
                                    }
                                } catch (Exception e) {
                                    serverGroup.markChanged();
                                    e.printStackTrace();
                                }
                                if (ended || downloadStopped) {
                                    throw new DownloadStoppedException();
                                }
                            }
                        }
                        // Audio is refreshed in stage 2 by the same rule as the images, and it
                        // does not set updated.
                        if ((serverItem.getAudioUpdateTime() != localItem.getAudioUpdateTime() || !hasFile(serverItem.getAdId(), "audio", true))
                                && !StringUtil.isBlank(serverItem.getAudioUrl()) && stage == 2) {
                            for (int f = 0; f < files.length; f++) {
                                if (files[f].getName().startsWith("audio")) {
                                    files[f].delete();
                                    break;
                                }
                            }
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getAudioUrl(), dir, "audio");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    localItem.setAudioUpdateTime(serverItem.getAudioUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        // Uses the same monitor as mergeServerGroups and saveConfig, which also
                        // change config. In stage 1 the local item is put into the config group,
                        // replacing an equal entry by removing it and adding it again at the end.
                        synchronized (this) {
                            if (stage == 1) {
                                if (configGroup.getAds().indexOf(serverItem) == -1) {
                                    configGroup.getAds().add(localItem);
                                } else {
                                    configGroup.getAds().remove(localItem);
                                    configGroup.getAds().add(localItem);
                                }
                            }
                        }
                        // Only model 2 groups notify, and only in stage 1 when at least one image
                        // download succeeded for this ad. listeners is a CopyOnWriteArrayList, so
                        // the loop runs over a snapshot.
                        if (serverGroup.getModel() == 2 && stage == 1 && updated) {
                            for (ViewListener listener : listeners) {
                                if (listener != null) {
                                    listener.onItemUpdated(serverItem);
                                }
                            }
                        }
                    } else {
                        // Ads the server no longer lists are dropped from the pending group's
                        // list.
                        synchronized (this) {
                            localAds.remove(index);
                        }
                    }
                }
                // Second pass: server ads with no local copy. Here the directory is built from
                // PathConstants.SHOW_VIEW_DIR, and ads whose path falls outside the sid directory
                // are skipped.
                for (AdItem serverItem : (List<AdItem>) serverAds) {
                    File dir = new File(PathConstants.SHOW_VIEW_DIR + "/" + sid + "/" + serverItem.getAdId());
                    if (!isUnder(new File(PathConstants.SHOW_VIEW_DIR + "/" + sid), dir)) {
                        continue;
                    }
                    if (!localAds.contains(serverItem)) {
                        // Copies the server ad and clears its update times, so only assets that
                        // download successfully get the server's time and the rest are fetched
                        // again later.
                        AdItem newItem = new AdItem(serverItem);
                        newItem.clearUpdateTimes();
                        if (!StringUtil.isBlank(serverItem.getIcon()) && stage == 1) {
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getIcon(), dir, "icon");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    newItem.setIconUpdateTime(serverItem.getIconUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        if (!StringUtil.isBlank(serverItem.getHorImgUrl()) && stage == 1) {
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getHorImgUrl(), dir, "horImg");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    newItem.setHorImgUpdateTime(serverItem.getHorImgUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        if (!StringUtil.isBlank(serverItem.getVerImgUrl()) && stage == 1) {
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getVerImgUrl(), dir, "verImg");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    newItem.setVerImgUpdateTime(serverItem.getVerImgUpdateTime());
                                }
                            } catch (Exception e) {
                                serverGroup.markChanged();
                                e.printStackTrace();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        if (!StringUtil.isBlank(serverItem.getAudioUrl()) && stage == 2) {
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getAudioUrl(), dir, "audio");
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    newItem.setAudioUpdateTime(serverItem.getAudioUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        // A new ad's APK is fetched only when asynchDl is 1, it has a target, its
                        // type is 3, downloadApk is true and this is stage 2.
                        if (serverItem.getAsynchDl() == 1 && !StringUtil.isBlank(serverItem.getTarget())
                                && serverItem.getType() == 3 && downloadApk && stage == 2) {
                            try {
                                downloadTask = new FileDownloadTask(context, serverItem.getTarget(), dir);
                                if (!downloadTask.download(null)) {
                                    serverGroup.markChanged();
                                } else {
                                    newItem.setPkgUpdateTime(serverItem.getPkgUpdateTime());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                serverGroup.markChanged();
                            }
                            if (ended || downloadStopped) {
                                throw new DownloadStoppedException();
                            }
                        }
                        // In stage 1 the new ad is added to the config group, replacing an equal
                        // entry if one exists.
                        synchronized (this) {
                            if (stage == 1) {
                                if (configGroup.getAds().indexOf(serverItem) == -1) {
                                    configGroup.getAds().add(newItem);
                                } else {
                                    configGroup.getAds().remove(newItem);
                                    configGroup.getAds().add(newItem);
                                }
                            }
                        }
                        // New ads in model 2 groups are announced in stage 1 whether or not their
                        // downloads succeeded.
                        if (serverGroup.getModel() == 2 && stage == 1) {
                            for (ViewListener listener : listeners) {
                                if (listener != null) {
                                    listener.onItemUpdated(serverItem);
                                }
                            }
                        }
                    }
                }
                // The group's update time reaches config only after stage 2 with no failure.
                // checkLocalConfig compares this time with ShowViewConfig's, so a group with any
                // failed download is pending again on the next check.
                if (stage == 2 && !serverGroup.isChanged()) {
                    config.get(config.indexOf(serverGroup)).setUpdateTime(serverGroup.getUpdateTime());
                }
            }
        }
    }

    // 请求、开启下载线程
    private void startDownload(boolean checkLocalFile) {

        // Allows one download thread at a time; while a thread is alive this call does nothing.
        // Wifi and 4G pass true, 2G and 3G pass false.
        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadStopped = false;
            downloadThread = new DownloadStarter(this, checkLocalFile);
            downloadThread.start();

        }

    }

    /**
     * Compares canonical paths, with a trailing separator on the base. Example: base
     * ".../showview/12" accepts ".../showview/12/7" but rejects ".../showview/123/7", and the base
     * itself is not under itself. Any IOException counts as not under.
     */
    private static boolean isUnder(File base, File dir) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return dir.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Callers pass an ad id as groupDir. In prefix mode it returns true at the first name that
     * starts with file and does not end in ".tmp". In suffix mode the file name is lowercased but
     * file is not, so callers pass a lowercase suffix such as ".apk". A missing or unsafe
     * directory gives false.
     */
    boolean hasFile(String groupDir, String file, boolean isPrefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "wap3/showview/" + sid + "/" + groupDir);
        if (!isUnder(new File(Environment.getExternalStorageDirectory(), "wap3/showview/" + sid), dir)) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            boolean result = false;
            for (int i = 0; i < files.length; i++) {
                if (isPrefix && files[i].getName().startsWith(file) && !files[i].getName().endsWith(".tmp"))
                    return true;
                if (!isPrefix && files[i].getName().toLowerCase().endsWith(file))
                    result = true;
            }
            return result;
        } else
            return false;
    }

    // 读取本地config.meta，对比当前配置，找出需要更新的组
    void checkLocalConfig() throws IOException {
        // Replaced on every call, so pending groups from an earlier check are dropped.
        pendingGroups = new ArrayList();
        File dir = new File(Environment.getExternalStorageDirectory(), "wap3/showview/" + sid + "/");
        File configFile = new File(dir, "config.meta");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Creates an empty config.meta on first use; a null parse result becomes an empty list.
        if (!configFile.exists()) {
            configFile.createNewFile();
        }
        List list = JsonUtils.fromJsonList(readStream(new FileInputStream(configFile)));
        config = list == null ? new ArrayList() : list;
        // Adds a placeholder, with model -1 and time 0, for each group ShowViewConfig knows but
        // config lacks. If the server time is not 0, the comparison below moves the placeholder to
        // pendingGroups.
        for (AdGroup group : (List<AdGroup>) ShowViewConfig.getInstance().getAdGroups()) {
            if (!config.contains(group)) {
                LogUtil.logDebugTagged("sssss", "showViewmanager   initshowview    needtoadd:" + group.getGroupId());
                AdGroup added = new AdGroup();
                added.setGroupId(group.getGroupId());
                added.setModel(-1);
                added.setUpdateTime(0L);
                config.add(added);
            }
        }
        // Runs backwards because groups are removed from config inside the loop.
        for (int i = config.size() - 1; i >= 0; i--) {
            AdGroup group = config.get(i);
            LogUtil.logDebugTagged("sssss", "showViewmanager nativeGroup ID" + group.getGroupId());
            if (ShowViewConfig.getInstance().getAdGroups().contains(group)) {
                // A time mismatch moves the whole group from config to pendingGroups, so
                // updateResources refreshes it.
                if (((AdGroup) ShowViewConfig.getInstance().getAdGroups().get(ShowViewConfig.getInstance().getAdGroups().indexOf(group))).getUpdateTime()
                        != group.getUpdateTime()) {
                    LogUtil.logDebugTagged("sssss", "showViewmanager   initshowview    needupdateid:" + group.getGroupId());
                    config.remove(group);
                    pendingGroups.add(group);
                } else {
                    // Groups with matching times are checked file by file. Any required asset that
                    // is missing moves the group to pending, and its reset time makes
                    // updateResources download that asset again.
                    for (AdItem item : (List<AdItem>) group.getAds()) {
                        File itemDir = new File(Environment.getExternalStorageDirectory(),
                                "wap3/showview/" + sid + "/" + item.getAdId());
                        // Creates missing ad directories only when they resolve inside the sid
                        // directory.
                        if (isUnder(dir, itemDir) && !itemDir.exists()) {
                            itemDir.mkdirs();
                        }
                        if (!StringUtil.isBlank(item.getIcon()) && !hasFile(item.getAdId(), "icon", true)) {
                            if (!pendingGroups.contains(group)) {
                                config.remove(group);
                                pendingGroups.add(group);
                            } else {
                                List ads = pendingGroups.get(pendingGroups.indexOf(group)).getAds();
                                ((AdItem) ads.get(ads.indexOf(item))).setIconUpdateTime(0L);
                            }
                        }
                        if (!StringUtil.isBlank(item.getHorImgUrl()) && !hasFile(item.getAdId(), "horImg", true)) {
                            item.setHorImgUpdateTime(0L);
                            if (!pendingGroups.contains(group)) {
                                config.remove(group);
                                pendingGroups.add(group);
                            } else {
                                List ads = pendingGroups.get(pendingGroups.indexOf(group)).getAds();
                                ((AdItem) ads.get(ads.indexOf(item))).setHorImgUpdateTime(0L);
                            }
                        }
                        if (!StringUtil.isBlank(item.getVerImgUrl()) && !hasFile(item.getAdId(), "verImg", true)) {
                            item.setVerImgUpdateTime(0L);
                            if (!pendingGroups.contains(group)) {
                                config.remove(group);
                                pendingGroups.add(group);
                            } else {
                                List ads = pendingGroups.get(pendingGroups.indexOf(group)).getAds();
                                ((AdItem) ads.get(ads.indexOf(item))).setVerImgUpdateTime(0L);
                            }
                        }
                        // Audio counts as required only when audioSwitch is 1.
                        if (!StringUtil.isBlank(item.getAudioUrl()) && item.getAudioSwitch() == 1 && !hasFile(item.getAdId(), "audio", true)) {
                            item.setAudioUpdateTime(0L);
                            if (!pendingGroups.contains(group)) {
                                config.remove(group);
                                pendingGroups.add(group);
                            } else {
                                List ads = pendingGroups.get(pendingGroups.indexOf(group)).getAds();
                                ((AdItem) ads.get(ads.indexOf(item))).setAudioUpdateTime(0L);
                            }
                        }
                        // An APK is required only for type 3 items with a target and asynchDl 1,
                        // and any file ending in ".apk" satisfies the check.
                        if (!StringUtil.isBlank(item.getTarget()) && item.getType() == 3 && item.getAsynchDl() == 1
                                && !hasFile(item.getAdId(), ".apk", false)) {
                            item.setPkgUpdateTime(0L);
                            if (!pendingGroups.contains(group)) {
                                config.remove(group);
                                pendingGroups.add(group);
                            } else {
                                List ads = pendingGroups.get(pendingGroups.indexOf(group)).getAds();
                                ((AdItem) ads.get(ads.indexOf(item))).setPkgUpdateTime(0L);
                            }
                        }
                    }
                }
            } else {
                // Groups ShowViewConfig no longer lists are dropped from config; their files are
                // not touched here.
                LogUtil.logDebugTagged("sssss", "showViewmanager   initshowview    needtodelete:" + group.getGroupId());
                config.remove(group);
            }
        }
        LogUtil.logDebugTagged("sssss", "check finished");
    }

    // 将待更新组中未变化的广告放回配置中
    synchronized boolean mergeServerGroups() {
        boolean hasNotifyGroup = false;
        for (AdGroup group : pendingGroups) {
            hasNotifyGroup = group.getModel() == 2 ? true : hasNotifyGroup;
            List ads = group.getAds();
            List unchanged = new ArrayList();
            if (serverGroups != null) {
                int serverIndex = serverGroups.indexOf(group);
                if (serverIndex != -1) {
                    AdGroup serverGroup = serverGroups.get(serverIndex);
                    group.setModel(serverGroup.getModel());
                    List serverAds = serverGroup.getAds();
                    // Runs backwards so removals are safe. Ads the server dropped are removed. Ads
                    // whose icon, horImg and verImg times equal the server's are collected as
                    // unchanged; audio and APK times are not compared.
                    for (int i = ads.size() - 1; i >= 0; i--) {
                        AdItem item = (AdItem) ads.get(i);
                        if (serverAds.contains(item)) {
                            AdItem serverItem = (AdItem) serverAds.get(serverAds.indexOf(item));
                            if (item.getIconUpdateTime() == serverItem.getIconUpdateTime()
                                    && item.getHorImgUpdateTime() == serverItem.getHorImgUpdateTime()
                                    && item.getVerImgUpdateTime() == serverItem.getVerImgUpdateTime()) {
                                unchanged.add(item);
                            }
                        } else {
                            ads.remove(i);
                        }
                    }
                    // Adds a copy holding only the unchanged ads to config. Pending groups are
                    // skipped when serverGroups is null or has no match.
                    AdGroup copy = new AdGroup(group);
                    copy.setAds(unchanged);
                    config.add(copy);
                }
            }
        }
        return hasNotifyGroup;
    }

    // 配置已读取: 通知过onStart，本地配置可用
    void markStarted() {
        switchFlag = true;
        ready = true;
    }

    // 服务器广告组已生效: 之后添加的监听器也会收到onFinish
    void markListFinished() {
        ready = true;
        bannerFlag = true;
    }

    // 配置同步完成，待更新的组交给下载线程(DownloadStarter等待finished)
    void markFinished() {
        finished = true;
    }

    // 停止正在进行的下载
    void ensureDownloadStopped() {
        // stopDownload repeats this liveness check itself.
        if (downloadThread != null && downloadThread.isAlive()) {
            stopDownload();
        }
    }

    // 等待下载线程结束
    void awaitDownloadThread() throws InterruptedException {
        if (downloadThread != null) {
            // Blocks the caller with no timeout until the thread ends.
            downloadThread.join();
        }
    }

    public void init(Context context, ViewListener listener) {

        this.context = context;
        // Replaces the listener list, so listeners added before init are dropped.
        listeners = new CopyOnWriteArrayList();
        listeners.add(listener);

        switchFlag = false;
        // Clears the static splash flag together with this manager's flags, so a new session
        // begins unstarted.
        CanShowFilter.splashStarted =false;

        LogUtil.logDebugTagged("swith","initshwoview bigain = "+switchFlag);

        finished = false;
        ended = false;
        downloadStopped = false;

        bannerFlag = false;

        ready = false;
        BaseApplication application = (BaseApplication) context.getApplicationContext();
        // application.init() runs before getSid so the sid read next comes from the initialised
        // application.
        application.init();
        LogUtil.logDebugTagged("ShowViewManager","sid = "+application.getSid());
        sid = application.getSid();

        Context ct = context.getApplicationContext();
        // Uses the application context, so the client does not hold the caller's context.
        locClient = new com.baidu.location.e(ct);
        LocationListener myListener = new LocationListener(ct, locClient);
        locClient.b(myListener);
        locClient.d();

        com.baidu.location.k option = new com.baidu.location.k();
        option.a();
        option.b("all");
        option.a("bd09ll");
        option.b();
        option.f();
        option.d();
        option.c();
        option.e();

        // The options set above are passed to the client with a(option).
        locClient.a(option);
        LogUtil.logDebugTagged("LocSDK3", "locClient is null ? "+locClient);
        LogUtil.logDebugTagged("LocSDK3", "locClient is null ? "+locClient.c());
        // b() is called only when c() returns true; otherwise the state is just logged.
        if (locClient == null || !locClient.c()) {
            LogUtil.logDebugTagged("LocSDK3", "locClient is null or not started");
        } else{
            locClient.b();
        }

        // Configuration loads on its own thread, so init returns before it is ready, and getConfig
        // returns null until then.
        new Thread(new ConfigLoadTask(this, application)).start();

        // 启动下载服务，监听网络改变是否可以重新下载广告
        context.startService(new Intent(context, DownloadNotifiService.class));
    }

    /**
     * Replays state a late listener missed: onStart if switchFlag is set, and onFinish if
     * bannerFlag is set. Both run on the caller's thread before the listener is added. The list is
     * created here if init has not run.
     */
    public void addListener(ViewListener listener) {

        if (listeners == null) {
            listeners = new CopyOnWriteArrayList();
        }
        synchronized (listeners) {

            LogUtil.logDebugTagged("swith", "setListener gotSwitchFlag = "+ switchFlag);

            if (switchFlag ) {
                System.out.println("lis go to");
                listener.onStart();
            }

            System.out.println("bannerListFlag = "+bannerFlag);
            if (bannerFlag) {



                listener.onFinish();
            }

            listeners.add(listener);
        }
    }

    /**
     * The listener list is copy-on-write, so removing a listener does not disturb a notification
     * loop already running over a snapshot.
     */
    public void removeListener(ViewListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 监听网络:当网络为wifi时，开始下载
     */
    @Override
    public void onWifiNetConnected() {

        LogUtil.logDebugTagged("sssss","FileDownloader:   onWifiNetConnected");
        startDownload(true);

    }

    /**
     * 监听网络:当网络为2G时，开始下载
     */
    @Override
    public void on2GNetConnected() {
        LogUtil.logDebugTagged("sssss","FileDownloader:   on2GNetConnected");
        startDownload(false);

    }

    /**
     * 监听网络:当网络为3G时，开始下载
     */
    @Override
    public void on3GNetConnected() {
        LogUtil.logDebugTagged("sssss","FileDownloader:   on3GNetConnected");
        startDownload(false);

    }

    /**
     * 监听网络:当网络为4G时，开始下载
     */
    @Override
    public void on4GNetConnected() {
        LogUtil.logDebugTagged("sssss","FileDownloader:   on4GNetConnected");
        startDownload(true);

    }

    /**
     * 监听网络:当网络为disconnect时，关闭下载
     */
    @Override
    public void onNetDisconnected() {
        LogUtil.logDebugTagged("sssss","FileDownloader:   onNetDisconnected");
        stopDownload();
    }

    /**
     * Returns the live config list, not a copy, and null until ready is set.
     */
    public List getConfig() {
        if (ready)
            return config;
        return null;
    }

    public List getServerGroups() {
        return serverGroups;
    }

    /**
     * Restarts downloads only when NotifDataLog has no entries with downOver 0, no download thread
     * is alive and the network is available. Network type 0 is treated as wifi. Otherwise channel
     * types 1, 2 and 3 map to 2G, 3G and 4G, and other types do nothing. Example: type 1 with
     * channel type 3 calls on4GNetConnected, which calls startDownload(true).
     */
    public void restartDownload(Context context) {

        LogUtil.logDebugTagged("update", "ShowViewManager  restartDownloadFile() ");
        NotifDataLog log = new NotifDataLog(context);
        List downlist1 = log.queryByDownOver(0);
        if(downlist1.size()==0){

            if(downloadThread == null || !downloadThread.isAlive()){

                if (ChannelUtil.isNetworkAvailable(context)) {
                    int network = ChannelUtil.getNetworkType((BaseApplication) context.getApplicationContext());
                    if (network == 0)
                        onWifiNetConnected();
                    else {
                        int channelcode = ChannelUtil.getChannelCode((BaseApplication) context.getApplicationContext());
                        int type = ChannelUtil.getChannelType(channelcode);
                        switch (type) {
                            case 1: // 2G
                                on2GNetConnected();
                                break;
                            case 2: // 3G
                                on3GNetConnected();
                                break;
                            case 3: // 4G
                                on4GNetConnected();
                                break;
                            default:

                                break;

                        }
                    }
                }
            }
        }

    }

    public synchronized void saveConfig() {
        // Logs config as it is before the merge below.
        LogUtil.logDebug("sssss++++  saveConfig" + JsonUtils.toJson(config));
        // Without a completed checkLocalConfig there is no pending state, and nothing is written.
        if (pendingGroups == null)
            return;
        // For each pending group that has a config entry, adds ads missing from that entry.
        // Pending groups with no config entry are not written. Example: pending ads {1,2,3} with
        // config ads {1} saves {1,2,3}.
        for (AdGroup pendingGroup : pendingGroups) {
            if (config.contains(pendingGroup)) {
                List pendingAds = pendingGroup.getAds();
                AdGroup configGroup = config.get(config.indexOf(pendingGroup));
                List configAds = configGroup.getAds();
                for (AdItem item : (List<AdItem>) pendingAds) {
                    if (!configAds.contains(item))
                        configAds.add(item);
                }
            }
        }
        String ct = JsonUtils.toJson(config);
        File dir = new File(Environment.getExternalStorageDirectory(), "wap3/showview/" + sid);
        File file = new File(dir, "config.meta");
        FileWriter writer = null;
        try {
            if (!file.exists())
                file.createNewFile();
            // Overwrites config.meta with the full JSON, using the platform default charset.
            writer = new FileWriter(file, false);
            writer.write(ct);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    public void stopDownload() {
        LogUtil.logDebugTagged("download","ShowviewMangager  stopdownload   stopDownload  ");

        // Does nothing when no download thread is running.
        if (downloadThread == null || !downloadThread.isAlive())
            return;
        // Saves first so progress made so far persists. The flag is then set before the task is
        // cancelled, so the check after the cancelled download sees it and throws
        // DownloadStoppedException.
        saveConfig();
        downloadStopped = true;
        if (downloadTask != null)
            downloadTask.cancel();
    }

    public void endShowView() {

        LogUtil.logDebugTagged("swith", "endshowview");

        // Resets shared static state: the filter count, the ShowViewConfig instance and the wall
        // cache. It also cancels every download the wall started.
        CanShowFilter.count =0;

        ShowViewConfig.setInstance(null);
        WallActivity.cacheMap.clear();

        for(FileDownloadTask task : (List<FileDownloadTask>) WallActivity.downloadTasks){
            task.cancel();
        }

        // ended makes a running update stop after its current file. Clearing instance makes the
        // next getInstance build a new manager, and onNetDisconnected then stops this manager's
        // download.
        ended = true;
        instance = null;
        onNetDisconnected();


    }

}
