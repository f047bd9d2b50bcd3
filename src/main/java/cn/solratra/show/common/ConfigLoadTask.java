/*
 * Runs a polling loop on a background thread that fetches a remote switch configuration, stores
 * the URLs it names in preferences and notifies the registered ViewListener objects. Unless the
 * stored config is already marked latest and nothing is pending, it then downloads the group list
 * and reconciles it with the local config. The loop runs while both the finished and ended flags
 * of cm are false and waits 900 ms between passes. It reads and writes config, pendingGroups,
 * serverGroups and listeners on cm directly, so it shares that state with every other user of the
 * same ShowViewManager.
 */
package cn.solratra.show.common;

import android.content.Context;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.splash.JsonUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

final class ConfigLoadTask implements Runnable {
	final ShowViewManager cm;
	private final BaseApplication context;
	/**
	 * True only until the first pass begins, so the first fetch happens without the 900 ms wait.
	 */
	private boolean firstRun;
	
	ConfigLoadTask(ShowViewManager showViewManager, BaseApplication context) {
		cm = showViewManager;
		this.context = context;
		firstRun = true;
	}

	@Override
	public final void run() {
		String contentUrl;
		String dataUrl;
		// A pass leaves the loop by return or break once the config is settled; after a timeout,
		// an IO failure or an interrupt it falls through and tries again on the next pass.
		while (!cm.finished && !cm.ended) {
			try {
				if (!firstRun) {
					// 循环之间至少等待900毫秒
					Thread.sleep(900); 
				}
				firstRun = false;
				
				// The key read here is rewritten below from getSceneName, so each successful pass
				// chooses the switch address that the next pass fetches.
				contentUrl = ConfigUtil.getString(cm.context, "newSwitchUrl");
				String configUrl = AppUtils.buildUrl(cm.context, contentUrl);
				LogUtil.logDebugTagged("ShowViewManager", "initShowView  configUrl:" + configUrl);
				
				// If the fetch or parse throws, the singleton keeps its old value and none of the
				// keys below are written.
				ShowViewConfig
						.setInstance(JsonUtils.parseConfig(HttpTextLoader.doGet(configUrl,context)));
				/* 保存地址到SP */
				ConfigUtil.putString(cm.context, "newContentUrl", ShowViewConfig
						.getInstance().getBannerUrl());
				ConfigUtil.putString(cm.context, "newIcongroupUrl", ShowViewConfig
						.getInstance().getIntegralWallUrl());
				ConfigUtil.putString(cm.context, "newJumpUrl", ShowViewConfig
						.getInstance().getSceneUrl());
				ConfigUtil.putString(cm.context, "newLogUrl", ShowViewConfig
						.getInstance().getIapUrl());
				ConfigUtil.putString(cm.context, "newSwitchUrl", ShowViewConfig
						.getInstance().getSceneName());
				LogUtil.logDebugTagged("sssss", "showViewConfig init finished");
				
				// The local config is checked before onStart, which matches the ViewListener rule
				// that onStart comes after the server fetch and the local cache read.
				cm.checkLocalConfig();
				LogUtil.logDebugTagged("sssss", "av list size  = " + cm.config.size());
				
				/* listener通知 */
				synchronized (cm.listeners) {
					for (ViewListener listener : cm.listeners) {
						if (listener != null) {
							System.out.println("listeners go to");
							listener.onStart();
						}
					}
					// Called while the listeners lock is still held, right after the onStart loop.
					cm.markStarted();
				}
				LogUtil.logDebugTagged("swith", "initshwoview gotSwitchFlag = " + cm.switchFlag);
				synchronized (cm.listeners) {
					for (ViewListener listener : cm.listeners) {
						if (listener != null) {
							System.out.println("listeners go to");
							listener.onFinish();
						}
					}
				}
				// A full refresh runs when groups are pending or the SHARESHOW flag is_latest is
				// false or absent; otherwise the else branch stops downloads, uses the local
				// config as the server list and leaves the loop.
				if (cm.pendingGroups.size() != 0 || 
						!(cm.context.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).getBoolean("is_latest", false))) {  
					// Cleared first, so a failure anywhere below leaves the config marked not
					// latest and the next pass refreshes again.
					ConfigUtil.setLatest(cm.context, false);
					// Becomes false as soon as any local group has model 2. In that case listeners
					// get onFinish right away; otherwise they get it later, and only if
					// mergeServerGroups returns true.
					boolean notHome = true;
					for (AdGroup ad : cm.config) {
						if (ad.getModel() == 2) {
							notHome = false;
							break;
						}
					}
					if (!notHome) {
						for (ViewListener listener : cm.listeners) {
							if (listener != null)
								listener.onFinish();
						}
					}
					contentUrl = ConfigUtil.getString(cm.context, "newContentUrl");
					dataUrl = AppUtils.buildUrl(cm.context, contentUrl);
					LogUtil.logDebugTagged("ShowViewManager", "initShowView  dataUrl:" + dataUrl);
					// dataUrl now holds the downloaded body, which is kept as extra info and
					// parsed into serverGroups.
					dataUrl = HttpTextLoader.doGet(dataUrl,context);
					ShowViewConfig.getInstance().setExtraInfo(dataUrl);
					cm.serverGroups =JsonUtils.parseGroups(dataUrl); 

					NotifDataLog mNotifDataLog = new NotifDataLog(
							cm.context);
					// Records with is_down_over 2 are walked from last to first. App records
					// (group model not 0) copy pkgUpdateTime from the matching server ad onto the
					// local ad; other records are removed through deleteLog with isNotif true.
					ArrayList templist =
							mNotifDataLog.queryByDownOver(2);
					if (templist != null && templist.size() != 0) {
						for (int i = (templist.size() - 1); i >= 0; i--) {
							DownloadTask task = (DownloadTask) templist
									.get(i);
							if (task.getGroupModel() != 0) { // 应用下载
								// Lookups use indexOf with throwaway objects that carry only a
								// group id or an ad id, so a match depends on how AdGroup and
								// AdItem define equals.
								AdGroup pg = new AdGroup();
								pg.setGroupId(task.getGroupId());
								AdItem pa = new AdItem();
								pa.setAdId(task.getAdId());
								int hidx = cm.config.indexOf(pg);
								if (hidx != -1) {
									List checkads =
											cm.config.get(hidx)
													.getAds();
									int aidx = checkads.indexOf(pa);
									if (aidx != -1) {
										AdItem item = (AdItem) checkads.get(aidx);
										hidx = cm.serverGroups.indexOf(pg);
										if (hidx != -1) {
											List cads = cm.serverGroups
													.get(hidx).getAds();
											aidx = cads.indexOf(pa);
											if (aidx != -1) {
												item.setPkgUpdateTime(((AdItem) cads.get(aidx)).getPkgUpdateTime());
												// The record is deleted only when its group and ad
												// exist in both the local config and the server
												// list; otherwise it stays for a later pass.
												ShowViewManager.getInstance().saveConfig();
												NotifDataLog.deleteLog(task.getAdId(), false); // 删除本条数据
											}
										}
									}
								}
							} else {
								NotifDataLog.deleteLog(task.getAdId(), true); // 删除本条数据
							}
						}
					}
					boolean isHasWin = cm.mergeServerGroups();
					if (notHome && isHasWin) {
						for (ViewListener listener : cm.listeners) {
							if (listener != null)
								listener.onFinish();
						}
					}

					// For each server group found in config, or else in pendingGroups, this copies
					// title, text, apk name and target onto the matching local ads. Ads that exist
					// only on the server are not added here.
					if (cm.serverGroups != null) {
						for (AdGroup ag : cm.serverGroups) {
							if (cm.config.contains(ag)) {
								List ads = cm.config
										.get(cm.config.indexOf(ag))
										.getAds();
								for (AdItem ai : (List <AdItem>) ag.getAds()) {
									if (ads.contains(ai)) {
										AdItem aai = (AdItem) ads.get(ads.indexOf(ai));
										aai.setTitle(ai.getTitle());
										aai.setText(ai.getText());
										aai.setApkName(ai.getApkName());
										aai.setTarget(ai.getTarget());
									}
								}
							} else if (cm.pendingGroups.contains(ag)) {
								List ads = cm.pendingGroups.get(
										cm.pendingGroups.indexOf(ag)).getAds();
								for (AdItem ai : (List <AdItem>) ag.getAds()) {
									if (ads.contains(ai)) {
										AdItem aai = (AdItem) ads.get(ads.indexOf(ai));
										aai.setTitle(ai.getTitle());
										aai.setText(ai.getText());
										aai.setApkName(ai.getApkName());
										aai.setTarget(ai.getTarget());
									}
								}
							}
						}
						cm.saveConfig();
						cm.markListFinished();
					}
					// With nothing pending, the server list replaces config, is saved and marked
					// latest, and run returns. Otherwise the code waits for the download thread
					// and restarts downloading if no thread remains, then loops.
					if (cm.pendingGroups.size() == 0) {
						// Downloads are stopped and the thread awaited before config is swapped.
						cm.ensureDownloadStopped();
						cm.awaitDownloadThread();
						cm.config = cm.serverGroups;
						cm.saveConfig(); // 更新最新的配置信息
						ConfigUtil.setLatest(cm.context, true);
						return;
					} else {
						cm.markFinished();
						cm.awaitDownloadThread();
						if (cm.downloadThread == null) {
							cm.restartDownload(cm.context);
						}
					}
				} else {
					cm.ensureDownloadStopped();
					cm.awaitDownloadThread();
					cm.serverGroups = cm.config;
					cm.markListFinished();
					break;
				}
			} catch (SocketTimeoutException e) {
				// 超时后重试
			} catch (IOException e) {
				// IO failures other than timeouts stop downloads before the next pass. Interrupts
				// are only logged, so the loop continues until its flags change.
				e.printStackTrace();
				cm.ensureDownloadStopped();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
