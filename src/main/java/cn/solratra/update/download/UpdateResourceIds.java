/*
 * Holds Android resource ids for the update screens, looked up by name at run time. getInstance
 * lazily creates one shared object. init must then be called with a provider; it stores the
 * provider and fills every id field through getResourceId, which searches the provider's context
 * and package. Until init runs, the id fields are 0 and provider is null.
 */
package cn.solratra.update.download;

import cn.solratra.update.common.AppInfoProvider;

public final class UpdateResourceIds {
    
    private static UpdateResourceIds instance;
    
    /**
     * Set by init before any lookup; a null provider passed to init makes the first lookup throw
     * NullPointerException.
     */
    public AppInfoProvider provider;

    /**
     * Each id is 0 when the named resource is absent from the package, since getIdentifier returns
     * 0 for no match.
     */
    public int failedLayoutId;
    public int progressLayoutId;
    public int windowLayoutId;
    public int failedDrawableId;  
    public int noSdcardDrawableId;
    public int titleTv1Id;
    public int titleTv2Id;
    public int contentTvId;
    public int updateButtonId;
    public int cancelButtonId;
    public int retryButtonId;
    public int failedImageId;
    public int progressButtonId;
    public int progressBarId;
    public int progressTextId;
    public int errorTitleId;
    public int errorContentId;
    
    /**
     * Private so getInstance is the only way to obtain an object.
     */
    private UpdateResourceIds() {
        
    }
    
    /**
     * 在ui资源中获取相应id
     * 
     * @param type 资源类型
     * @param name 资源名称
     * @return 资源id
     */
    private int getResourceId(String type, String name) {
        // Searches the provider's own package; for example, type layout with name
        // wap3_update_failed resolves the id of that layout.
        return provider.getContext().getResources().getIdentifier(name, type,
                provider.getContext().getPackageName());
    }
    
    public static UpdateResourceIds getInstance() {
        // Created on the first call without locking; later calls return the same object.
        if (instance == null) {
            instance = new UpdateResourceIds();
        }
        return instance;
    }
    
    /**
     * Can be called again with another provider, and each call redoes every lookup.
     */
    public final void init(AppInfoProvider provider) {
        this.provider = provider;

      //R.layout.wap3_update_failed
        failedLayoutId = getResourceId("layout", "wap3_update_failed");
        //R.layout.wap3_update_progress
        progressLayoutId = getResourceId("layout", "wap3_update_progress");
        //R.layout.wap3_update_window
        windowLayoutId = getResourceId("layout", "wap3_update_window");
        //R.drawable.update_failed
        failedDrawableId = getResourceId("drawable", "update_failed");
        //R.drawable.update_no_sdcard
        noSdcardDrawableId = getResourceId("drawable", "update_no_sdcard");
        
        //R.id.wap3_update_tv_title1
        titleTv1Id = getResourceId("id", "wap3_update_tv_title1");
        //R.id.wap3_update_tv_title2
        titleTv2Id = getResourceId("id", "wap3_update_tv_title2");
        //R.id.wap3_update_tv_content
        contentTvId = getResourceId("id", "wap3_update_tv_content");
        //R.id.update_btn_update
        updateButtonId = getResourceId("id", "update_btn_update");
        //R.id.update_btn_cancle
        cancelButtonId = getResourceId("id", "update_btn_cancle");
        //R.id.update_btn_retry
        retryButtonId = getResourceId("id", "update_btn_retry");
        //R.id.update_img_failed
        failedImageId = getResourceId("id", "update_img_failed");
        //R.id.update_btn_progress
        progressButtonId = getResourceId("id", "update_btn_progress");
        //R.id.update_progressbar
        progressBarId = getResourceId("id", "update_progressbar");
        //R.id.update_tv_progress
        progressTextId = getResourceId("id", "update_tv_progress");
        //R.id.wap3_update_tv_errortitle
        errorTitleId = getResourceId("id", "wap3_update_tv_errortitle");
      //R.id.wap3_update_tv_errorcontent
        errorContentId = getResourceId("id", "wap3_update_tv_errorcontent");
    }

}
