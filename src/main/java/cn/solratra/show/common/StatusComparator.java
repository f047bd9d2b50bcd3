/*
 * Comparator for AdGroup objects, used by DownloadStarter to order pendingGroups. Any model other
 * than 1 or 2 ranks last, and two such groups compare equal even when their models differ. The
 * stored DownloadStarter is never read by compare.
 */
package cn.solratra.show.common;

import cn.solratra.show.ad.AdGroup;

import java.util.Comparator;

/* model为2的排在最前，其次为1 */
final class StatusComparator implements Comparator {
	final DownloadStarter thread;

	StatusComparator(DownloadStarter downloadStarter) {
		thread = downloadStarter;
	}

	/**
	 * Groups of the same model compare equal, so the sort keeps their order.
	 */
	@Override
	public final int compare(Object o1, Object o2) {
		// A non-AdGroup element makes these casts throw ClassCastException during the sort.
		final AdGroup ag1 = (AdGroup) o1;
		final AdGroup ag2 = (AdGroup) o2;
		if (ag1.getModel() == ag2.getModel()) {
			return 0;
		} else if (ag1.getModel() == 2) {
			return -1;
		} else if (ag2.getModel() == 2) {
			return 1;
		} else if (ag1.getModel() == 1) {
			return -1;
		} else if (ag2.getModel() == 1) {
			return 1;
		} else {
			return 0;
		}
	}
}
