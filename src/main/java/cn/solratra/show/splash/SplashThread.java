package cn.solratra.show.splash;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import cn.solratra.base.util.AppUtils;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.activity.StartupDaActivity;
import cn.solratra.show.common.ShowViewManager;

import java.io.IOException;
import java.util.List;

/**
 * Background thread that picks a splash ad when external storage is mounted and the config state
 * is 1, and otherwise falls back to the exit action.
 */
final class SplashThread extends Thread
{
  private final Context context;
  private final int type;
  private final boolean isGame;
  private final boolean isAllExit;
  private Handler messageHandler;
  private final Handler callbackHandler; 
  private final String title;
  private final Class targetClass;
  private final boolean killProcess;
  private final int actionType;

  SplashThread(Context paramContext, Handler paramHandler, Class paramClass, String title)
  {
    this.context = paramContext;
    this.type = 1;
    this.killProcess = true;
    this.actionType = 1;
    this.callbackHandler = paramHandler;
    this.targetClass = paramClass;
    this.title = title;
    this.isGame = false;
    this.isAllExit = true;
    this.messageHandler = new SplashHandler(this, paramContext);
  }

  /**
   * Action 1 asks for confirmation with a dialog. Action 2 needs two presses: the first shows a
   * toast and starts a five-second reset, and the second exits. Any other value exits at once.
   */
  private void handleAction(Context paramContext, boolean paramBoolean, int paramInt)
  {
    if (paramInt == 1)
    {
      this.messageHandler.sendEmptyMessage(1);
    }
    else
    {
      if (paramInt == 2)
      {
        CanShowFilter.exitClickCount = (1 + CanShowFilter.exitClickCount);
        if (CanShowFilter.exitClickCount != 2)
        {
          new DelayResetThread(this).start();
          this.messageHandler.sendEmptyMessage(2);
          return;
        }
      }
      exitApp(paramContext, paramBoolean);
    }
  }
  
  /**
   * The context must be an Activity. When kill is set, the process is killed before the lines
   * after it, so those may never run.
   */
  static void exitApp(Context paramContext, boolean paramBoolean)
  {
    ((Activity)paramContext).finish();
    ShowViewManager.getInstance().endShowView();
    if (paramBoolean)
    {
      android.os.Process.killProcess(android.os.Process.myPid());
      ((ActivityManager)paramContext.getSystemService("activity")).killBackgroundProcesses(paramContext.getApplicationInfo().processName);
      AppUtils.exitApp();
    }
  }

  @Override
  public final void run()
  {
    try
    {
      sleep(1L);
    }
    catch (Exception localException)
    {
    }
    if (FileUtils.isExternalStorageMounted())
    {
      LogUtil.logDebugTagged("test", "hasSd = true");
      if ((CanShowFilter.showConfig != null) && (CanShowFilter.showConfig.getState() == 1))
      {
        if (CanShowFilter.showing)
        {
          // While a splash is already showing this run does nothing, except that the sixth scene
          // resets the counter and clears the showing flag.
          if (CanShowFilter.sceneCount == 6)
          {
            CanShowFilter.sceneCount = 0;
            CanShowFilter.showing = false;
          }
          return;
        }
        // The flag is set before any loading so a second thread started meanwhile returns early
        // instead of showing a second splash.
        CanShowFilter.showing = true;
        LogUtil.logDebugTagged("test", "showStartAd = true");
        AdGroup localAdGroup = null;
        List localList = ShowViewManager.getInstance().getConfig();
        boolean useCachedImage;
        // A non-empty runtime config means freshly fetched ads; otherwise the bundled asset config
        // is used and images are taken from cache.
        if ((localList != null) && (localList.size() != 0))
        {
          useCachedImage = false;
        }
        else
        {
          try
          {
            localList = ShowViewManager.getInstance().loadMetaFromAssets(this.context);
            useCachedImage = true;
          }
          catch (IOException localIOException)
          {
            localIOException.printStackTrace();
            useCachedImage = true;
          }
        }
        int found = 0;
        // Only groups with model 1 are splash groups; if several match, the last one wins.
        for (int k = 0; (localList != null) && (k < localList.size()); k++)
        {
          if (((AdGroup)localList.get(k)).getModel() == 1)
          {
            localAdGroup = new AdGroup((AdGroup)localList.get(k));
            found = 1;
          }
        }
        // The local ad with id 1 is the fallback whenever no usable group or ad list remains, and
        // it always implies cached images.
        if ((found == 0) || (localAdGroup == null) || (localAdGroup.getAds().size() == 0))
        {
          localAdGroup = cn.solratra.show.splash.AppUtils.findAdById(this.context, 1);
          useCachedImage = true;
        }
        List localList2 = localAdGroup.getAds();
        // Filtering applies only to runtime ads; the local fallback list is shown unfiltered.
        if (!useCachedImage)
          localList2 = CanShowFilter.filterAds(this.context, localList2, this.type);
        if ((localList2 == null) || (localList2.size() == 0))
        {
          localAdGroup = cn.solratra.show.splash.AppUtils.findAdById(this.context, 1);
          localList2 = localAdGroup.getAds();
          useCachedImage = true;
        }
        // The installed package list is refreshed here because isInstalled reads it from this
        // shared field.
        CanShowFilter.installedPackages = this.context.getPackageManager().getInstalledPackages(0);
        // drop ads whose apps are already installed
        for (int n = -1 + localList2.size(); n >= 0; n--)
        {
          AdItem localAdItem = (AdItem)localList2.get(n);
          if (CanShowFilter.isInstalled(localAdItem.getApkName()))
            localList2.remove(n);
        }
        // When every candidate is already installed, no splash is shown and the normal exit action
        // runs instead.
        if (localList2.size() == 0)
        {
          handleAction(this.context, this.killProcess, this.actionType);
          return;
        }
        // The index comes from the last shown ad id, so successive launches can rotate through the
        // list; the chosen id is stored back for the next run.
        AdItem localAdItem2 = (AdItem)localList2.get(CanShowFilter.indexOfAdId(localList2, CanShowFilter.lastAdId));
        CanShowFilter.lastAdId = localAdItem2.getAdId();
        StartupDaActivity.setAppInfo(localAdItem2);
        StartupDaActivity.setUseCachedImage(useCachedImage);
        StartupDaActivity.setSceneInfo(localAdGroup);
        CanShowFilter.startSplash(this.context, this.callbackHandler, this.targetClass, this.type, this.title, this.killProcess, this.isGame, this.isAllExit);
      }
      else
      {
        handleAction(this.context, this.killProcess, this.actionType);
      }
    }
    else
    {
      LogUtil.logDebugTagged("test", "hasSd = false");
      handleAction(this.context, this.killProcess, this.actionType);
    }
    LogUtil.logVerbose("SplashAvLib", "thread run end.");
  }
}
