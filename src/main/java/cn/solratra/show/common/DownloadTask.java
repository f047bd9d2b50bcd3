/*
 * An immutable record of one download, made only inside this package, that exposes an ad's id,
 * notification id, target, title and group details.
 */
package cn.solratra.show.common;

/**
 * NotifDataLog 中的一条下载记录
 */
public final class DownloadTask {
	private final NotifDataLog log;
	private final String adId;
	private final int notifId;
	private final String url;
	private final String title;
	private final String groupId;
	private final int groupModel;

	DownloadTask(NotifDataLog log, String adId, int notifId, String url, String title, String groupId, int groupModel) {
		this.log = log;
		this.adId = adId;
		this.notifId = notifId;
		this.url = url;
		this.title = title;
		this.groupId = groupId;
		this.groupModel = groupModel;
	}

	public String getAdId() {
		return adId;
	}

	/** 通知栏下载的通知id */
	public int getId() {
		return notifId;
	}

	public String getTarget() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getGroupId() {
		return groupId;
	}

	/** 0 为通知栏下载, 否则为广告组的模式 */
	public int getGroupModel() {
		return groupModel;
	}

	/**
	 * Returns the same groupModel as getGroupModel.
	 */
	public int getModel() {
		return groupModel;
	}
}
