package cn.solratra.show.common;

import cn.solratra.show.ad.AdGroup;

/**
 * Pairs an ad group with its position index.
 */
public final class IndexedAd {
	/* 索引及对应的广告组 */
	private int index;
	private AdGroup ad;

	public IndexedAd(int index, AdGroup ad) {
		this.index = index;
		this.ad = ad;
	}

	public final int getIndex() {
		return index;
	}

	public final AdGroup getAd() {
		return ad;
	}

}
