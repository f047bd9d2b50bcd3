/*
 * Holds one shared set of display settings: scene start and end values, switch and model codes for
 * scene, banner, integral wall and IAP, video and reward switches, URLs, an IAP price, extra info
 * and a list of AdGroup objects. getInstance creates the object on its first call and returns that
 * same object afterwards, while setInstance can replace or clear it. Callers fill it through
 * setters and addAdGroup and read it through getters. getAdGroups returns the live list, so
 * changes made through it affect the shared config.
 */
package cn.solratra.show.ad;

import cn.solratra.base.util.LogUtil;
import java.util.ArrayList;
import java.util.List;

public final class ShowViewConfig {
    /**
     * Stays null until the first getInstance call, or until setInstance is given an object.
     */
    private static ShowViewConfig instance = null;

    private int sceneSwitchStart;
    private int sceneSwitchEnd;
    private int sceneModel;
    private int videoSwitch;
    private int bannerSwitch;
    private int bannerModel;
    private int integralWallSwitch;
    private int integralWallModel;
    private int iapSwitch;
    private double iapPrice;
    private int iapModel;
    private String sceneName;
    private String bannerUrl;
    private String integralWallUrl;
    private String iapUrl;
    private String sceneUrl;
    private int rewardSwitch;
    /**
     * Created with the object. addAdGroup appends without any equals check, so two groups with the
     * same groupId can both appear.
     */
    private List adGroups = new ArrayList();
    private String extraInfo;

    /**
     * Lists only the scene, banner, integral wall and IAP values. Video, reward, URLs, names,
     * extra info and ad groups are left out.
     */
    @Override
    public final String toString()
    {
        return "ShowViewConfig [sceneSwitchStart=" + this.sceneSwitchStart + 
               ", sceneSwitchEnd=" + this.sceneSwitchEnd + 
               ", sceneModel=" + this.sceneModel + 
               ", bannerSwitch=" + this.bannerSwitch + 
               ", bannerModel=" + this.bannerModel + 
               ", integralWallSwicth=" + this.integralWallSwitch + 
               ", integralWallModel=" + this.integralWallModel + 
               ", iapSwitch=" + this.iapSwitch + 
               ", iapPrice=" + this.iapPrice + "]";
    }
    public final void setIapPrice(double iapPrice) {
        this.iapPrice = iapPrice;
    }
    public final void setIntegralWallSwitch(int integralWallSwitch) {
        this.integralWallSwitch = integralWallSwitch;
    }
    public final void addAdGroup(AdGroup group) {
        this.adGroups.add(group);
    }
    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final int getSceneSwitchStart()
    {
        return this.sceneSwitchStart;
    }

    public final void setSceneSwitchStart(int sceneSwitchStart) {
        this.sceneSwitchStart = sceneSwitchStart;
    }

    public final void setSceneName(String sceneName)
    {
        this.sceneName = sceneName;
    }

    public final int getSceneSwitchEnd() {
        return this.sceneSwitchEnd;
    }

    public final void setSceneSwitchEnd(int sceneSwitchEnd) {
        this.sceneSwitchEnd = sceneSwitchEnd;
    }

    public final void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public final int getSceneModel() {
        return this.sceneModel;
    }

    public final void setSceneModel(int sceneModel) {
        this.sceneModel = sceneModel;
    }

    public final void setIntegralWallUrl(String integralWallUrl) {
        this.integralWallUrl = integralWallUrl;
    }

    public final int getBannerSwitch() {
        return this.bannerSwitch;
    }

    public final void setBannerSwitch(int bannerSwitch) {
        this.bannerSwitch = bannerSwitch;
    }

    public final void setIapUrl(String iapUrl)
    {
        this.iapUrl = iapUrl;
    }

    public final int getBannerModel() {
        return this.bannerModel;
    }

    public final void setBannerModel(int bannerModel) {
        this.bannerModel = bannerModel;
    }

    public final void setSceneUrl(String sceneUrl) {
        this.sceneUrl = sceneUrl;
    }

    public final int getIntegralWallModel() {
        return this.integralWallModel;
    }

    public final void setIntegralWallModel(int integralWallModel) {
        this.integralWallModel = integralWallModel;
    }

    public final int getVideoSwitch() {
        return this.videoSwitch;
    }

    public final void setIapSwitch(int iapSwitch) {
        this.iapSwitch = iapSwitch;
    }

    public final int getRewardSwitch() {
        return this.rewardSwitch;
    }

    public final void setVideoSwitch(int videoSwitch) {
        this.videoSwitch = videoSwitch;
    }

    public final List getAdGroups() {
        return this.adGroups;
    }

    public final void setRewardSwitch(int rewardSwitch) {
        this.rewardSwitch = rewardSwitch;
    }

    public final String getSceneName() {
        return this.sceneName;
    }

    public final void setIapModel(int iapModel) {
        this.iapModel = iapModel;
    }

    public final String getBannerUrl() {
        return this.bannerUrl;
    }

    public final String getIntegralWallUrl() {
        return this.integralWallUrl;
    }

    public final String getIapUrl() {
        return this.iapUrl;
    }

    public final String getSceneUrl() {
        return this.sceneUrl;
    }

    /**
     * Private, so getInstance is the only way to create one.
     */
    private ShowViewConfig()
    {
    }

    public static ShowViewConfig getInstance() {
        // The first call creates the instance and logs a debug line; later calls skip both steps.
        if (instance == null) {
            instance = new ShowViewConfig();
            LogUtil.logDebugTagged("sssss", "manager");
        }
        return instance;
    }

    /**
     * Replaces the shared instance for every later getInstance caller. Passing null makes the next
     * getInstance build a fresh config with all switches at 0 and no ad groups.
     */
    public static void setInstance(ShowViewConfig instance) {
        ShowViewConfig.instance = instance;
    }
}
