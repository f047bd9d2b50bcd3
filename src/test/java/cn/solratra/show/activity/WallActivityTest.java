/*
 * Exercises the coin wall end to end against a stub ad server. The tests cover loading three apps,
 * retrying a failed load, downloading an APK and handing it to the installer, crediting coins when
 * the package appears, and spending coins to unlock a gate. StubServer routes ad.appstore.example
 * to AdServiceHandler, and ProxyUtils is refreshed after the server starts and after it stops.
 * setUp seeds the content and log URLs and starts DownloadNotifiService; tearDown takes down the
 * activity and the service before the server.
 */
package cn.solratra.show.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import cn.solratra.base.net.ProxyUtils;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.common.DownloadNotifiService;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.common.WallConfig;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.view.InstallBroadcastReceiver;
import cn.solratra.stubs.AdServiceHandler;
import cn.solratra.stubs.StubServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallActivityTest {
    /**
     * The base of every URL the tests seed: the content, log and file paths all sit under /show on
     * the stub host.
     */
    private static final String HOST = "http://ad.appstore.example/show";

    private Application app;
    private StubServer server;
    private AdServiceHandler adService;
    private ServiceController<DownloadNotifiService> service;
    private ActivityController<WallActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        adService = new AdServiceHandler();
        server = new StubServer().route("ad.appstore.example", adService).start();
        ProxyUtils.refresh(app);
        // Singletons and static caches are reset first, and the wall model is then set on the
        // fresh config, so the value applies only to this test.
        ShowViewManager.instance = null;
        ShowViewConfig.setInstance(null);
        ShowViewConfig.getInstance().setIntegralWallModel(2);
        WallActivity.cacheMap.clear();
        WallConfig.cache.clear();
        // what the config sync leaves: the content and log URLs, the download service running
        ConfigUtil.putString(app, "newContentUrl", HOST + "/groups");
        ConfigUtil.putString(app, "newLogUrl", HOST + "/log");
        service = Robolectric.buildService(DownloadNotifiService.class).create();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.destroy();
        server.stop();
        ProxyUtils.refresh(app);
    }

    /**
     * Waits up to 30 s, idling the main looper every 50 ms so that results posted by background
     * threads get delivered, and fails with "timed out" once the deadline passes.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Opens the wall as the exchange dialog does and waits for its three apps. */
    private WallActivity openWall() throws Exception {
        // needScore 10 is the unlock cost the button tests rely on: 25 coins leave 15 after
        // unlocking, and 3 coins are too few.
        Intent intent = new Intent(app, WallActivity.class).putExtra("wallInfo", new CoinGate("去广告")).putExtra("needScore", 10);
        controller = Robolectric.buildActivity(WallActivity.class, intent).setup();
        final WallActivity wall = controller.get();
        await(() -> wall.listView.getAdapter().getCount() == 3);
        return wall;
    }

    /**
     * Builds the row view anew from the adapter with no convertView, so the text reflects the
     * adapter's current data.
     */
    private String row(WallActivity wall, int position, int viewId) {
        return ((TextView) wall.listView.getAdapter().getView(position, null, wall.listView).findViewById(viewId)).getText().toString();
    }

    private Intent clickFirstAndAwaitInstaller(final WallActivity wall) throws Exception {
        shadowOf(wall.listView).performItemClick(0);
        // peek waits without consuming the intent; get then takes it off the queue for the caller.
        await(() -> shadowOf(wall).peekNextStartedActivity() != null);
        return shadowOf(wall).getNextStartedActivity();
    }

    /**
     * Registers both the package and a launcher activity for it, so that a launch-intent lookup
     * for the package finds something to start.
     */
    private void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    @Test
    public void listsTheThreeWallAppsWithTheirPointsAndTheCoinsOwned() throws Exception {
        WallActivity wall = openWall();

        assertEquals("天气助手", row(wall, 0, wall.resIds.getWallListShowId()));
        // Points are shown as a number followed by 金币, and a negative value is shown as it is; the
        // grid stacks the same text one character per line.
        assertEquals("20金币", row(wall, 0, wall.resIds.getWallListGoldId()));
        assertEquals("15金币", row(wall, 1, wall.resIds.getWallListGoldId()));
        assertEquals("-1金币", row(wall, 2, wall.resIds.getWallListGoldId()));
        assertEquals("下载", row(wall, 0, wall.resIds.getWallListLoadId()));
        assertEquals("20\n金\n币", ((TextView) wall.gridView.getAdapter().getView(0, null, wall.gridView)
                .findViewById(wall.resIds.getWallGridGoldId())).getText().toString());
        // A fresh coin store holds 0.
        assertEquals("当前拥有：0个", ((TextView) wall.findViewById(wall.resIds.getWallCurGoldId())).getText().toString());
    }

    @Test
    public void aFailedLoadIsTriedAgainByThePoll() throws Exception {
        // The first load hits a missing path. Once the URL is repaired, the activity's own poll
        // reloads and fills all three rows without the activity being reopened.
        ConfigUtil.putString(app, "newContentUrl", HOST + "/missing");
        Intent intent = new Intent(app, WallActivity.class).putExtra("wallInfo", new CoinGate("去广告")).putExtra("needScore", 10);
        controller = Robolectric.buildActivity(WallActivity.class, intent).setup();
        await(() -> server.getRequests().stream().anyMatch(request -> request.contains("/show/missing")));
        ConfigUtil.putString(app, "newContentUrl", HOST + "/groups");

        await(() -> controller.get().listView.getAdapter().getCount() == 3);
    }

    @Test
    public void clickDownloadsTheApkAndAsksTheInstaller() throws Exception {
        WallActivity wall = openWall();

        Intent installer = clickFirstAndAwaitInstaller(wall);

        // The path contains 3001, the ad id that the install event later reports for the first
        // app.
        File apk = new File(Environment.getExternalStorageDirectory(), "wap3/showview/107/3001/app.apk");
        assertTrue(apk.isFile());
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The stub records each request as host, a space and then the path.
        assertTrue(server.getRequests().contains("ad.appstore.example /show/files/3001/app.apk"));
        assertEquals("安装", row(wall, 0, wall.resIds.getWallListLoadId()));
    }

    @Test
    public void installOfTheClickedAppCreditsItsPointsAndReadsInstalled() throws Exception {
        final WallActivity wall = openWall();
        clickFirstAndAwaitInstaller(wall);

        // The package-added broadcast for the clicked app credits its 20 points, launches the app,
        // removes its entry from WallConfig.cache and reports event 3 for ad 3001.
        installPackage("com.example.weather");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.weather")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(20, ConfigUtil.getCoinCount(app));
        assertEquals("com.example.weather", shadowOf(wall).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(WallConfig.cache.containsKey("com.example.weather"));
        await(() -> adService.getEvents().toString().contains("event=3&model=3&adId=3001"));
        // Pausing and resuming refreshes the list, so the row reads 已装 and the coin header shows
        // 20.
        controller.pause().resume();
        await(() -> "已装".equals(row(wall, 0, wall.resIds.getWallListLoadId())));
        assertEquals("当前拥有：20个", ((TextView) wall.findViewById(wall.resIds.getWallCurGoldId())).getText().toString());
    }

    @Test
    public void anAppWithNegativePointsCreditsOneCoin() {
        AdItem item = new AdItem();
        item.setAdId("3003");
        item.setPoint(-1);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app.registerReceiver(new InstallBroadcastReceiver("com.example.calc", item), filter);
        installPackage("com.example.calc");

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.calc")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ConfigUtil.getCoinCount(app));
    }

    @Test
    public void unlockSpendsTheCostAndIsRemembered() throws Exception {
        ConfigUtil.addCoins(app, 25);
        WallActivity wall = openWall();

        wall.findViewById(wall.resIds.getButton1Id()).performClick();

        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15, ConfigUtil.getCoinCount(app));
        assertEquals("当前拥有：15个", ((TextView) wall.findViewById(wall.resIds.getWallCurGoldId())).getText().toString());
        controller.pause().stop().destroy();
        wall = openWall();
        wall.findViewById(wall.resIds.getButton1Id()).performClick();
        assertEquals("已经解锁成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15, ConfigUtil.getCoinCount(app));
    }

    @Test
    public void unlockWithTooFewCoinsSaysHowManyAreNeeded() throws Exception {
        ConfigUtil.addCoins(app, 3);
        WallActivity wall = openWall();

        wall.findViewById(wall.resIds.getButton1Id()).performClick();

        assertEquals("金币不足,解锁需要10个金币", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ConfigUtil.getCoinCount(app));
        assertFalse(ConfigUtil.isUnlocked(app, new CoinGate("去广告").getCoinThreshold()));
    }

    @Test
    public void backFinishesAndRefreshOpensTheNetworkSettings() throws Exception {
        WallActivity wall = openWall();

        wall.findViewById(wall.resIds.getWallRefreshId()).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(wall).getNextStartedActivity().getAction());
        wall.findViewById(wall.resIds.getWallBackId()).performClick();
        assertTrue(wall.isFinishing());
    }
}
