/*
 * Holds one ad group: an id, a model number, a version, an update time and a list of AdItem
 * entries, plus a changed flag that markChanged sets. Two groups are equal and hash alike whenever
 * their groupId matches, whatever their ads. toJson builds the group's JSON text by string
 * concatenation and places each item's own toJson output in an "ad" array. getAds and setAds hand
 * out and take the list itself, so callers share it with the group.
 */
package cn.solratra.show.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdGroup implements Serializable {
	private String groupId;
	private int model;
	private int version;
	private long updateTime;
	/**
	 * Raw list. toJson casts each element to AdItem, so any other element type makes serialization
	 * throw ClassCastException.
	 */
	private List ads;
	/**
	 * Starts false. Only markChanged sets it, nothing here clears it, and the copy constructor
	 * does not carry it over.
	 */
	private boolean changed;

	public AdGroup()
	{
		this.ads = new ArrayList();
	}

	/**
	 * Builds a fresh list that holds the same AdItem references. Adding or removing ads on the
	 * copy leaves the source list unchanged, but edits to an item show in both groups.
	 */
	public AdGroup(AdGroup group)
	{
		this.groupId = group.groupId;
		this.model = group.model;
		this.version = group.version;
		this.updateTime = group.updateTime;
		this.ads = new ArrayList();
		Iterator<AdItem> it = group.ads.iterator();
		while (it.hasNext()) {
			AdItem adItem = it.next();
			this.ads.add(adItem);
		}
	}
	
	/**
	 * @param model the model to set
	 */
	public final void setModel(int model) {
		this.model = model;
	}

	/**
	 * @param updatetime the updatetime to set
	 */
	public final void setUpdateTime(long updatetime) {
		this.updateTime = updatetime;
	}

	/**
	 * @param adItem the ad to add
	 */
	public final void addAd(AdItem adItem) {
		this.ads.add(adItem);
	}

	/**
	 * @param groupId the groupId to set
	 */
	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @param adItems the adItems to set
	 */
	public final void setAds(List adItems) {
		// Stores the caller's list itself, not a copy. A null list makes addAd throw, while toJson
		// simply omits the ad array.
		this.ads = adItems;
	}

	/**
	 * @return the changed
	 */
	public final boolean isChanged() {
		return changed;
	}

	/**
	 * Marks this group as changed.
	 */
	public final void markChanged() {
		this.changed = true;
	}

	/**
	 * @return the groupId
	 */
	public final String getGroupId() {
		return groupId;
	}

	/**
	 * @return the model
	 */
	public final int getModel() {
		return model;
	}

	/**
	 * @return the updatetime
	 */
	public final long getUpdateTime() {
		return updateTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// The hash depends only on groupId, matching equals; a null id gives 31*1+0 = 31.
		int prime = 31;
		int result = 1;
		result = prime * result + ((this.groupId == null) ? 0 : this.groupId.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AdGroup other = (AdGroup)obj;
		// Two groups with null ids count as equal.
		if (this.groupId == null) {
			if (other.groupId != null) {
				return false;
			}
		}
		else if (!this.groupId.equals(other.groupId)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the ads
	 */
	public final List getAds() {
		return this.ads;
	}

	public final String toJson()
	{
		// Values are concatenated as they are, so a null groupId appears as the text "null" inside
		// the quotes.
		String json = "{\"group_id\":\"" + this.groupId + "\"" + ",\"model\":" + this.model + ",\"update_time\":" + this.updateTime;
		if (this.ads != null) {
			// A null or empty list leaves out the "ad" key. With ads A and B the result reads
			// {"group_id":"g1","model":2,"update_time":7,"ad":[A,B]}, where A and B are each
			// item's toJson text.
			if (this.ads.size() != 0) {
				json = json + ",\"ad\":[";
				for (int i = 0; i < this.ads.size(); i++) {
					// The last item gets no trailing comma, so the array stays well formed.
					if (i == this.ads.size() - 1)
						json = json + ((AdItem)this.ads.get(i)).toJson();
					else
						json = json + ((AdItem)this.ads.get(i)).toJson() + ",";
				}

				json = json + "]";
			}
		}

		json = json + "}";
		return json;
	}
}
