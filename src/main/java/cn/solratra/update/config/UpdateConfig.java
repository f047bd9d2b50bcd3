/*
 * Holds one process-wide set of update settings, filled from a JSON document by parseJson and read
 * through getters; savePath and fileName can also be set afterwards. Fields start as 0 or empty
 * strings and keep their last value when a later parse lacks a key.
 */
package cn.solratra.update.config;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateConfig {


    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static UpdateConfig instance = null;

    /**
     * 是否需要更新
     */
    private int needUpdate = 0;
    /**
     * 更新方式
     */
    private int updateType = 0;
    /**
     * 通知提示方式
     */
    private int notifyStyle = 0;
    /**
     * 升级模式
     */
    private int updateMode = 0;
    /**
     * 应用的名称
     */
    private String appName = "";
    /**
     * 升级应用的新的版本Code
     */
    private int versionCode = 0;
    /**
     * 应用的图标的url
     */
    private String iconUrl = "";
    /**
     * 下载的url
     */
    private String downUrl = "";
    /**
     * 升级注释，文字
     */
    private String comment = "";
    /**
     * 保存路径
     */
    private String savePath = "";
    /**
     * 文件名
     */
    private String fileName = "";

    private UpdateConfig() {
    }

    public static UpdateConfig getInstance() {
        if (instance == null)
            instance = new UpdateConfig();
        return instance;
    }

    /**
     * Malformed JSON makes the JSONObject constructor throw JSONException before any field
     * changes. After that, each key is read in its own try, so an absent or unreadable key only
     * leaves its field as it was. For example, parsing {"needUpdate":1} and then {"versionCode":5}
     * leaves needUpdate 1 and versionCode 5, because the singleton keeps the first value.
     */
    public final void parseJson(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);
        try {
            this.needUpdate = jobj.getInt("needUpdate");
        } catch (Exception ignored) {
        }
        try {
            // Key names are matched exactly as written here, including the lowercase notifystyle
            // and updatemodel, which differ from the field names.
            this.notifyStyle = jobj.getInt("notifystyle");
        } catch (Exception ignored) {
        }
        try {
            this.updateType = jobj.getInt("updateType");
        } catch (Exception ignored) {
        }

        try {
            this.updateMode = jobj.getInt("updatemodel");
        } catch (Exception ignored) {
        }

        try {
            this.downUrl = jobj.getString("downUrl");
        } catch (Exception ignored) {
        }
        try {
            this.comment = jobj.getString("comment");
        } catch (Exception ignored) {
        }
        try {
            this.appName = jobj.getString("appName");
        } catch (Exception ignored) {
        }
        try {
            this.versionCode = jobj.getInt("versionCode");
        } catch (Exception ignored) {
        }
        try {
            this.iconUrl = jobj.getString("iconUrl");
        } catch (Exception ignored) {
        }

        try {
            this.savePath = jobj.getString("savePath");
        } catch (Exception ignored) {
        }

        try {
            this.fileName = jobj.getString("fileName");
        } catch (Exception ignored) {
        }
    }

    /**
     * Overrides whatever parseJson set; a later parseJson with a savePath key replaces it again.
     */
    public final void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public final int getUpdateType() {
        return this.updateType;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final String getDownUrl() {
        return this.downUrl;
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getAppName() {
        return this.appName;
    }

    public final String getSavePath() {
        return this.savePath;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final int getNeedUpdate() {
        return this.needUpdate;
    }

    @Override
    public final String toString() {
        return "UpdateConfig [needUpdate=" + this.needUpdate + ", updateType=" + this.updateType + ", notifystyle=" + this.notifyStyle + ", updatemodel=" + this.updateMode + ", appName=" + this.appName + ", versionCdde=" + this.versionCode + ", iconUrl=" + this.iconUrl + ", downUrl=" + this.downUrl + ", comment=" + this.comment + ", savePath=" + this.savePath + ", fileName=" + this.fileName + "]";
    }

}
