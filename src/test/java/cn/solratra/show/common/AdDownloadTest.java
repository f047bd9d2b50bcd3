/*
 * Robolectric tests drive the ad download flow end to end against a local StubServer. A download
 * link handed to the ad browser's WebView, or an ad queued through NotifDataLog, becomes intents
 * for DownloadNotifiService, and the tests read its single notification back by inflating its
 * RemoteViews. Each test pumps the main looper and relays started-service intents to one service
 * instance until the notification text reaches the expected state. It then checks the saved file,
 * the install intent, the retry intent or the reported event. setUp resets the ShowViewManager
 * singleton and refreshes proxy settings; tearDown destroys the service and stops the server.
 */
package cn.solratra.show.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.solratra.base.net.ProxyUtils;
import cn.solratra.show.activity.WebViewActivity;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.stubs.AdServiceHandler;
import cn.solratra.stubs.StubServer;
import cn.solratra.toolbox.gesturecall.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadTest {
    /**
     * Base URL of the app files on the stub server; the download links and the browser's start
     * page are all built from it.
     */
    private static final String FILES = "http://ad.appstore.example/show/files/apps/";

    private Application app;
    private StubServer server;
    /**
     * Kept as a field so the installed-package test can poll the events this handler records.
     */
    private AdServiceHandler adService = new AdServiceHandler();
    /**
     * Created lazily by runServices from the first started intent and reused afterwards, so every
     * later intent reaches the same instance and its state.
     */
    private DownloadNotifiService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The expected bytes are read from stubs/data/show, and the tests compare them with what
        // this handler serves for the ad host.
        server = new StubServer().route("ad.appstore.example", adService).start();
        ProxyUtils.refresh(app); // the mobile network's proxy is this test's stand-in
        // Cleared so that a manager left by an earlier test in the same JVM is not reused.
        ShowViewManager.instance = null;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.onDestroy();
        }
        server.stop();
    }

    /** Hands each intent started for DownloadNotifiService to one running service, as Android would. */
    private void runServices() {
        Intent intent;
        // Drains Robolectric's queue of started-service intents: the first one builds and creates
        // the service, and each one is then passed to onStartCommand with start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(DownloadNotifiService.class, intent).create().get();
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification only() {
        // Exactly one notification must exist, so each state change has to update the same
        // notification rather than post another.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    private String text(Notification n) {
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so its TextViews
        // can be read; the result is the title, a space, then the progress text.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.title_text)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_progress)).getText();
    }

    private void await(String notificationText) throws Exception {
        // Polls for up to 30 seconds. Each pass runs pending main-looper work, forwards newly
        // started service intents and sleeps 50 ms so the download thread can move on.
        long end = System.currentTimeMillis() + 30000;
        while (!text(only()).contains(notificationText)) {
            assertTrue("timed out: " + text(only()), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            Thread.sleep(50);
        }
        // One more drain, so intents started during the final pass are handled before the test
        // inspects them.
        runServices();
    }

    /** Opens the ad browser and gives its download listener the link; the notification says waiting. */
    private void clickDownloadLink(String url) {
        // Setting the activity up on index.html creates its WebView, whose download listener is
        // used next.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", FILES + "index.html")).setup().get();
        // Calls the listener directly, as the WebView would for a clicked link: empty user agent
        // and content disposition, the APK MIME type and a content length of 0.
        shadowOf((WebView) activity.findViewById(R.id.webView)).getDownloadListener()
                .onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Before any bytes arrive, the notification must say 等待中 (waiting).
        assertTrue(text(only()), text(only()).contains("等待中"));
    }

    @Test
    public void anApkLinkInTheBrowserDownloadsAndTheNotificationAsksTheInstaller() throws Exception {
        clickDownloadLink(FILES + "game.apk");
        await("下载完成");

        // The browser download lands under external storage in wap3/showview/107/ and keeps the
        // file name from the link.
        File apk = new File(Environment.getExternalStorageDirectory(), "wap3/showview/107/game.apk");
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/show/files/apps/game.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        // Tapping the finished notification sends its PendingIntent; runServices forwards any
        // service intent it starts, and that must end in the installer activity.
        only().contentIntent.send();
        runServices();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is opened by ACTION_VIEW on the file URI with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aFileTheServerLacksGivesTheFailedNotificationWhoseTapRetries() throws Exception {
        // The stub server has no missing.apk, so the request fails.
        clickDownloadLink(FILES + "missing.apk");
        await("下载失败");

        // Tapping the failed notification queues the same link again. The notification returns to
        // 等待中, and a service intent with flag 103 carries an AdItem whose target is the original
        // URL.
        only().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(only()).contains("等待中"));
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(103, retry.getIntExtra("flag", -1));
        assertEquals(FILES + "missing.apk", ((AdItem) retry.getSerializableExtra("advertisement")).getTarget());
    }

    @Test
    public void installingTheDownloadedPackagePostsTheInstalledNotificationAndReportsIt() throws Exception {
        // Writes the log and jump URLs into SHARESHOW directly, because this test runs no config
        // sync.
        app.getSharedPreferences("SHARESHOW", 0).edit().putString("newLogUrl", "http://ad.appstore.example/show/log")
                .putString("newJumpUrl", "http://ad.appstore.example/show/jump").commit();
        clickDownloadLink(FILES + "game.apk");
        await("下载完成");

        // Simulates the system broadcast for a newly installed package; the notification must then
        // name the package with 安装完成 (installed).
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.adgame")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(only()), text(only()).contains("com.example.adgame 安装完成"));
        // getSavedIntent reads the Intent wrapped by the PendingIntent without sending it.
        Intent open = shadowOf(only().contentIntent).getSavedIntent();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        // The jump link carries sid=107, the same value as in the storage path, and
        // platform=Android.
        Uri jump = Uri.parse(open.getStringExtra("url"));
        assertEquals("/show/jump", jump.getPath());
        assertEquals("107", jump.getQueryParameter("sid"));
        assertEquals("Android", jump.getQueryParameter("platform"));
        // The report reaches the server asynchronously, so the handler's events are polled for up
        // to 10 seconds before asserting that one has event=3.
        long end = System.currentTimeMillis() + 10000;
        while (!adService.getEvents().toString().contains("event=3") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(adService.getEvents().toString(), adService.getEvents().toString().contains("event=3"));
    }

    @Test
    public void aQueuedAdDownloadStartsOnFlag102AndOnceCachedAClickInstallsIt() throws Exception {
        // Queues the ad as a NotifDataLog row instead of clicking a link: group 103 with model 3,
        // and ad 4001 pointing at game.apk.
        AdGroup group = new AdGroup();
        group.setGroupId("103");
        group.setModel(3);
        AdItem ad = new AdItem();
        ad.setAdId("4001");
        ad.setTarget(FILES + "game.apk");
        ad.setTitle("Ad Game");
        new NotifDataLog(app);
        NotifDataLog.insertAd(group, ad);
        // Flag 102 makes the service start the queued download. The notification shows the ad
        // title with 等待中 and then 下载完成.
        app.startService(new Intent(app, DownloadNotifiService.class).putExtra("flag", 102));
        runServices();
        assertTrue(text(only()), text(only()).contains("Ad Game 等待中"));
        await("Ad Game下载完成");

        // A queued ad's file gets an extra directory named after its ad id, unlike the browser
        // download.
        File apk = new File(Environment.getExternalStorageDirectory(), "wap3/showview/107/4001/game.apk");
        assertTrue(apk.isFile());
        // With the file already on disk, this call must open the installer on that file and start
        // no service.
        DownloadHelper.downloadAd(app, group, ad, true);
        assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void theAdBrowserLoadsItsUrlAndOpensItInTheBrowserOrCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", FILES + "index.html")).setup().get();
        // The WebView must have loaded the URL passed as the "url" extra.
        assertEquals(FILES + "index.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // The jump button hands the current URL to another app through ACTION_VIEW; the close
        // button finishes the activity.
        activity.findViewById(R.id.web_jump_browse).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(FILES + "index.html"), view.getData());
        activity.findViewById(R.id.web_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
