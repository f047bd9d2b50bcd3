/*
 * Describes a single ad entry: its id, package name, action and type codes, title and text, and
 * icon, horizontal image, vertical image and audio URLs, each paired with an update timestamp,
 * plus target, point, size and two UI flags. Equality and hashing use only adId, so list lookups
 * such as contains and indexOf match items by id alone. toJson writes the object that
 * AdGroup.toJson embeds in its "ad" array. clearUpdateTimes zeroes every timestamp and leaves the
 * URLs in place.
 */
package cn.solratra.show.ad;

import java.io.Serializable;

public final class AdItem implements Serializable {
    private String adId;
    private String apkName;
    private int action;
    private int asynchDl;
    private int type;
    private String icon;
    private long iconUpdateTime;
    private String title;
    private String text;
    private String horImgUrl;
    private long horImgUpdateTime;
    private String verImgUrl;
    private long verImgUpdateTime;
    private int audioSwitch;
    private String audioUrl;
    private long audioUpdateTime;
    private String target;
    private long pkgUpdateTime;
    private int point;
    private int size;
    /**
     * The selected and enabled flags are UI state only and play no part in toJson, equals or
     * hashCode.
     */
    private boolean selected;
    private boolean enabled;

    public AdItem()
    {
    }

    /**
     * Copies the id, package name, action, download flag, texts, media URLs with their timestamps,
     * target, point and size. The type, selected and enabled fields are not copied and keep their
     * defaults of 0 and false.
     */
    public AdItem(AdItem item)
    {
        this.adId = item.adId;
        this.asynchDl = item.asynchDl;
        this.action = item.action;
        this.icon = item.icon;
        this.iconUpdateTime = item.iconUpdateTime;
        this.title = item.title;
        this.text = item.text;
        this.horImgUrl = item.horImgUrl;
        this.horImgUpdateTime = item.horImgUpdateTime;
        this.verImgUrl = item.verImgUrl;
        this.verImgUpdateTime = item.verImgUpdateTime;
        this.audioSwitch = item.audioSwitch;
        this.audioUrl = item.audioUrl;
        this.audioUpdateTime = item.audioUpdateTime;
        this.target = item.target;
        this.pkgUpdateTime = item.pkgUpdateTime;
        this.point = item.point;
        this.size = item.size;
        this.apkName = item.apkName;
    }

    public final void setType(int type) {
        this.type = type;
    }
    public final void setIconUpdateTime(long iconupdatetime) {
        this.iconUpdateTime = iconupdatetime;
    }
    public final void setApkName(String pkgname) {
        this.apkName = pkgname;
    }
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
    public final boolean isSelected() {
        return this.selected;
    }
    public final String getApkName() {
        return this.apkName;
    }
    public final void setAsynchDl(int asynchDl) {
        this.asynchDl = asynchDl;
    }
    public final void setHorImgUpdateTime(long horImgUpdateTime) {
        this.horImgUpdateTime = horImgUpdateTime;
    }
    public final void setAdId(String ad_id) {
        this.adId = ad_id;
    }
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public final void setAction(int action) {
        this.action = action;
    }
    public final void setVerImgUpdateTime(long verImgUpdateTime) {
        this.verImgUpdateTime = verImgUpdateTime;
    }
    public final void setIcon(String icon) {
        this.icon = icon;
    }
    public final boolean isEnabled() {
        return this.enabled;
    }
    public final int getType() {
        return this.type;
    }
    public final void setAudioSwitch(int audioSwitch) {
        this.audioSwitch = audioSwitch;
    }

    public final void setAudioUpdateTime(long audioUpdateTime) {
        this.audioUpdateTime = audioUpdateTime;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getAdId() {
        return this.adId;
    }

    public final void setPoint(int point) {
        this.point = point;
    }

    public final void setPkgUpdateTime(long pkgUpdateTime) {
        this.pkgUpdateTime = pkgUpdateTime;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // A null adId hashes to 31, using the same formula as AdGroup.
        result = prime * result + ((this.adId == null) ? 0 : this.adId.hashCode());
        return result;
    }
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
        AdItem other = (AdItem)obj;
        // Two items with null ids are equal to each other.
        if (this.adId == null) {
            if (other.adId != null) {
                return false;
            }
        }
        else if (!this.adId.equals(other.adId)) {
            return false;
        }
        return true;
    }
    public final int getAsynchDl() {
        return this.asynchDl;
    }
    public final void setSize(int size) {
        this.size = size;
    }
    public final void setHorImgUrl(String horImgUrl) {
        this.horImgUrl = horImgUrl;
    }
    public final int getAction() {
        return this.action;
    }
    public final void setVerImgUrl(String verImgUrl) {
        this.verImgUrl = verImgUrl;
    }
    public final String getIcon() {
        return this.icon;
    }
    public final void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
    public final long getIconUpdateTime() {
        return this.iconUpdateTime;
    }
    public final void setTarget(String target) {
        this.target = target;
    }
    public final String getTitle() {
        return this.title;
    }
    public final String getText() {
        return this.text;
    }
    public final String getHorImgUrl() {
        return this.horImgUrl;
    }
    public final long getHorImgUpdateTime() {
        return this.horImgUpdateTime;
    }
    public final String getVerImgUrl() {
        return this.verImgUrl;
    }
    public final long getVerImgUpdateTime() {
        return this.verImgUpdateTime;
    }
    public final int getAudioSwitch() {
        return this.audioSwitch;
    }
    public final String getAudioUrl() {
        return this.audioUrl;
    }
    public final long getAudioUpdateTime() {
        return this.audioUpdateTime;
    }
    public final String getTarget() {
        return this.target;
    }
    public final long getPkgUpdateTime() {
        return this.pkgUpdateTime;
    }
    public final int getPoint() {
        return this.point;
    }
    public final int getSize() {
        return this.size;
    }
    /**
     * Builds the JSON by concatenation in a fixed key order. asynch_dl and audio_switch are
     * written as quoted strings even though they are ints, while action, point, size and the
     * timestamps are bare numbers. For example, asynchDl 1 and point 5 give "asynch_dl":"1" and
     * "point":5. The package name goes under the key apkName rather than a snake_case key. type,
     * selected and enabled are left out, and a null string field appears as "null" inside quotes.
     */
    public final String toJson() {
        return "{\"ad_id\":\"" + this.adId + 
                "\",\"asynch_dl\":\"" + this.asynchDl + 
                "\",\"action\":" + this.action + 
                ",\"icon\":\"" + this.icon + 
                "\",\"icon_updatetime\":" + this.iconUpdateTime + 
                ",\"title\":\"" + this.title + 
                "\",\"text\":\"" + this.text + 
                "\",\"hor_img_url\":\"" + this.horImgUrl + 
                "\",\"hor_img_updatetime\":" + this.horImgUpdateTime + 
                ",\"ver_img_url\":\"" + this.verImgUrl + 
                "\",\"ver_img_updatetime\":" + this.verImgUpdateTime + 
                ",\"audio_switch\":\"" + this.audioSwitch + 
                "\",\"audio_url\":\"" + this.audioUrl + 
                "\",\"audio_updatetime\":" + this.audioUpdateTime + 
                ",\"target\":\"" + this.target + 
                "\",\"apkName\":\"" + this.apkName + 
                "\",\"pkg_updatetime\":" + this.pkgUpdateTime + 
                ",\"point\":" + this.point + 
                ",\"size\":" + this.size + "}";
    }

    /**
     * Resets all five timestamps (icon, both images, audio, package) to 0 and keeps every URL,
     * title and flag. A later toJson reports 0 for each *_updatetime key.
     */
    public final void clearUpdateTimes() {
        this.iconUpdateTime = 0L;
        this.horImgUpdateTime = 0L;
        this.verImgUpdateTime = 0L;
        this.audioUpdateTime = 0L;
        this.pkgUpdateTime = 0L;
    }
}
