/*
 * Holds an index and an AdGroup, set in the constructor; no setter changes them afterwards.
 */
package cn.solratra.show.common;

import cn.solratra.show.ad.AdGroup;

public final class IndexedAd {
	/* 索引及对应的广告组 */
	private int index;
	private AdGroup group;

	public IndexedAd(int index, AdGroup group) {
		this.index = index;
		this.group = group;
	}

	public final int getIndex() {
		return index;
	}

	public final AdGroup getGroup() {
		return group;
	}

}
