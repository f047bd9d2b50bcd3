/*
 * Converts between the server's JSON and the ShowViewConfig, AdGroup and AdItem objects.
 * parseConfig fills a config object from a JSON object. fromJsonList and parseGroups read a JSON
 * array of groups, and toJson writes groups back with AdGroup.toJson. toGroup and toItem map the
 * keys one by one, and string turns missing values, JSON null and the text "null" into null, so a
 * round trip keeps absent strings null.
 */
package cn.solratra.show.splash;

import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置JSON: the keys are those AdGroup.toJson and AdItem.toJson write.
 */
public final class JsonUtils {

	/**
	 * 服务器开关配置: switches, models, URLs and the groups with their update times.
	 */
	public static ShowViewConfig parseConfig(String json) throws IOException {
		// Swaps the shared instance out to null around getInstance and then puts the previous one
		// back. The shared config is therefore unchanged, and the object filled here is the one
		// getInstance returned while none was set.
		ShowViewConfig old = ShowViewConfig.getInstance();
		ShowViewConfig.setInstance(null);
		ShowViewConfig config = ShowViewConfig.getInstance();
		ShowViewConfig.setInstance(old);
		try {
			fillConfig(config, new JSONObject(json));
		} catch (JSONException e) {
			// A malformed document surfaces as IOException, so callers handle one exception type.
			throw new IOException("bad config: " + e.getMessage());
		}
		return config;
	}

	private static void fillConfig(ShowViewConfig config, JSONObject obj) throws JSONException {
		// optInt reads a missing or non-numeric key as 0; iap_price likewise defaults to 0.
		config.setSceneSwitchStart(obj.optInt("scene_switch_start"));
		config.setSceneSwitchEnd(obj.optInt("scene_switch_end"));
		config.setSceneModel(obj.optInt("scene_model"));
		config.setVideoSwitch(obj.optInt("video_switch"));
		config.setBannerSwitch(obj.optInt("banner_switch"));
		config.setBannerModel(obj.optInt("banner_model"));
		config.setIntegralWallSwitch(obj.optInt("integral_wall_switch"));
		config.setIntegralWallModel(obj.optInt("integral_wall_model"));
		config.setIapSwitch(obj.optInt("iap_switch"));
		config.setIapPrice(obj.optDouble("iap_price", 0));
		config.setIapModel(obj.optInt("iap_model"));
		config.setRewardSwitch(obj.optInt("reward_switch"));
		config.setSceneName(string(obj, "scene_name"));
		config.setBannerUrl(string(obj, "banner_url"));
		config.setIntegralWallUrl(string(obj, "integral_wall_url"));
		config.setIapUrl(string(obj, "iap_url"));
		config.setSceneUrl(string(obj, "scene_url"));
		JSONArray groups = obj.optJSONArray("group");
		// A missing "group" array adds no groups; an element that is not an object makes
		// getJSONObject throw, which parseConfig reports as IOException.
		for (int i = 0; groups != null && i < groups.length(); i++) {
			config.addAdGroup(toGroup(groups.getJSONObject(i)));
		}
	}

	/** 服务器返回的广告组 */
	public static List<AdGroup> parseGroups(String json) {
		return fromJsonList(json);
	}

	/** 广告组列表, or null when the text is no JSON array of groups */
	public static List<AdGroup> fromJsonList(String json) {
		// Null or blank text and a parse failure both give null, while "[]" gives an empty list.
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(json);
			List<AdGroup> list = new ArrayList<AdGroup>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toGroup(array.getJSONObject(i)));
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A null list is written as "[]", which fromJsonList reads back as an empty list; two groups
	 * give "[<g1>,<g2>]".
	 */
	public static String toJson(List groups) {
		if (groups == null) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < groups.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(((AdGroup) groups.get(i)).toJson());
		}
		return sb.append("]").toString();
	}

	/** 日志用: 各组的id、模式与更新时间 */
	public static String groupsToString(List groups) {
		StringBuilder sb = new StringBuilder("[");
		// Each group is written as id:model:updateTime followed by a space, so a group "g1" with
		// model 1 and time 5 gives "[g1:1:5 ]".
		for (int i = 0; groups != null && i < groups.size(); i++) {
			AdGroup group = (AdGroup) groups.get(i);
			sb.append(group.getGroupId()).append(':').append(group.getModel()).append(':')
					.append(group.getUpdateTime()).append(' ');
		}
		return sb.append("]").toString();
	}

	private static AdGroup toGroup(JSONObject obj) throws JSONException {
		AdGroup group = new AdGroup();
		group.setGroupId(string(obj, "group_id"));
		group.setModel(obj.optInt("model"));
		group.setUpdateTime(obj.optLong("update_time"));
		// Groups without an "ad" array get no ads.
		JSONArray ads = obj.optJSONArray("ad");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			group.addAd(toItem(ads.getJSONObject(i)));
		}
		return group;
	}

	private static AdItem toItem(JSONObject obj) {
		AdItem item = new AdItem();
		item.setAdId(string(obj, "ad_id"));
		item.setAsynchDl(obj.optInt("asynch_dl"));
		item.setAction(obj.optInt("action"));
		item.setType(obj.optInt("type"));
		item.setIcon(string(obj, "icon"));
		item.setIconUpdateTime(obj.optLong("icon_updatetime"));
		item.setTitle(string(obj, "title"));
		item.setText(string(obj, "text"));
		item.setHorImgUrl(string(obj, "hor_img_url"));
		item.setHorImgUpdateTime(obj.optLong("hor_img_updatetime"));
		item.setVerImgUrl(string(obj, "ver_img_url"));
		item.setVerImgUpdateTime(obj.optLong("ver_img_updatetime"));
		item.setAudioSwitch(obj.optInt("audio_switch"));
		item.setAudioUrl(string(obj, "audio_url"));
		item.setAudioUpdateTime(obj.optLong("audio_updatetime"));
		item.setTarget(string(obj, "target"));
		item.setApkName(string(obj, "apkName"));
		item.setPkgUpdateTime(obj.optLong("pkg_updatetime"));
		item.setPoint(obj.optInt("point"));
		item.setSize(obj.optInt("size"));
		return item;
	}

	/** toJson writes a missing text as "null": it reads back as null */
	private static String string(JSONObject obj, String key) {
		// isNull is true both for an absent key and for JSON null; the text "null" is then also
		// mapped to null, so all three read the same.
		if (obj.isNull(key)) {
			return null;
		}
		String value = obj.optString(key, null);
		return "null".equals(value) ? null : value;
	}
}
