/*
 * Runs the update check, download, retry and install flow through UpdateController and
 * UpdateWindow. A local StubServer routes UpdateServerHandler.HOST to files in stubs/data/update,
 * or to a temporary copy of them. Results arrive while the test waits, so waitFor idles the main
 * looper between real sleeps until a window, toast or started intent appears. setUp clears
 * UpdateWindow.instance and tearDown stops the server, so no window or listening port carries over
 * between tests. A finished download is expected at gesturecall/gesturecall-1.1.apk in external
 * storage and must match the served file byte for byte.
 */
package cn.solratra.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.solratra.DroppedConnection;
import cn.solratra.stubs.StubServer;
import cn.solratra.stubs.UpdateServerHandler;
import cn.solratra.update.activity.WebViewActivity;
import cn.solratra.update.common.ContextHolder;
import cn.solratra.update.common.UpdateController;
import cn.solratra.update.common.UpdateNotifiService;
import cn.solratra.update.common.UpdateWindow;
import cn.solratra.update.download.HttpStringFetcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Check for updates from an Activity against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Relative path, so it resolves against the working directory the tests run in.
     */
    private static final File DATA = new File("stubs/data/update");
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // External storage is reported as mounted, since expectedApk points there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the shared window means getInstance() afterwards can only return a window this
        // test opened.
        UpdateWindow.instance = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(File dataDir) throws Exception {
        // Each request for the handler's host goes to a handler that serves files from dataDir;
        // the started server is kept so tearDown can stop it.
        server = new StubServer().route(UpdateServerHandler.HOST, new UpdateServerHandler(dataDir)).start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 passes with a 50 ms sleep each, about 20 s. The closing assertion fails the
        // test if the condition never became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private UpdateWindow offeredWindow() throws Exception {
        UpdateController.getInstance().checkUpdate(activity, false);
        waitFor(() -> UpdateWindow.getInstance() != null && UpdateWindow.getInstance().isShowing());
        return UpdateWindow.getInstance();
    }

    private void click(UpdateWindow window, String idName) {
        // Ids are looked up by name in the app's own package resources at run time.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        window.getContentView().findViewById(id).performClick();
    }

    private File expectedApk() {
        return new File(Environment.getExternalStorageDirectory(), "gesturecall/gesturecall-1.1.apk");
    }

    private void assertInstalled() throws Exception {
        File apk = expectedApk();
        waitFor(() -> {
            // peek leaves the intent queued for getNextStartedActivity below. The next queued
            // intent must itself be the VIEW one, or the wait runs out.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded file must equal the served APK byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(DATA, "gesturecall-1.1.apk").toPath()),
                Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void newerVersionShowsWindowWithComment() throws Exception {
        serve(DATA);
        UpdateWindow window = offeredWindow();
        int content = app.getResources().getIdentifier("wap3_update_tv_content", "id", app.getPackageName());
        assertEquals("1. 摇一摇接听更灵敏\n2. 修复免提偶尔不打开的问题",
                ((TextView) window.getContentView().findViewById(content)).getText().toString());
        // The first recorded request carries vCode=1 followed by further parameters.
        assertTrue(server.getRequests().get(0).contains("vCode=1&"));
    }

    @Test
    public void upgradeDownloadsApkNotifiesAndOpensInstaller() throws Exception {
        serve(DATA);
        click(offeredWindow(), "update_btn_update");
        assertInstalled();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the completion one; its ticker and its RemoteViews
        // title both carry the same text.
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("来电手势感应下载完成", done.tickerText);
        int title = app.getResources().getIdentifier("title_text", "id", app.getPackageName());
        // The RemoteViews are inflated into a throwaway parent so the title view's text can be
        // read.
        TextView titleView = done.contentView.apply(app, new FrameLayout(app)).findViewById(title);
        assertEquals("来电手势感应下载完成", titleView.getText().toString());
    }

    @Test
    public void sameVersionSaysLatest() throws Exception {
        serve(DATA);
        // Raising the installed versionCode to 2 makes the check answer with the latest-version
        // toast instead of a window.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        UpdateController.getInstance().checkUpdate(activity, false);
        waitFor(() -> "已经是最新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void serverStoppedSaysTimeout() throws Exception {
        serve(DATA);
        // The port is kept and the server stopped, then the HTTP proxy is pointed at that closed
        // port so the request cannot connect. The properties are cleared in finally because they
        // are JVM-wide and would affect later tests.
        int port = server.getPort();
        server.stop();
        server = null;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            UpdateController.getInstance().checkUpdate(activity, false);
            waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Upgrades while the server lacks the APK, waits for the failed window, then puts the APK in place. */
    private UpdateWindow failedDownload() throws Exception {
        File dir = tmp.newFolder();
        // Only latest.properties is copied, so the check offers the update but the APK request
        // fails. Once the retry button shows, the APK is copied in so a retry can succeed.
        Files.copy(new File(DATA, "latest.properties").toPath(), new File(dir, "latest.properties").toPath());
        serve(dir);
        UpdateWindow window = offeredWindow();
        click(window, "update_btn_update");
        int retry = app.getResources().getIdentifier("update_btn_retry", "id", app.getPackageName());
        waitFor(() -> window.getContentView().findViewById(retry) != null);
        Files.copy(new File(DATA, "gesturecall-1.1.apk").toPath(), new File(dir, "gesturecall-1.1.apk").toPath());
        return window;
    }

    @Test
    public void retryAfterFailedDownloadStartsAgain() throws Exception {
        click(failedDownload(), "update_btn_retry");
        assertInstalled();
    }

    @Test
    public void connectivityChangeReleasesControllerAndKeepsFailedWindow() throws Exception {
        UpdateWindow window = failedDownload();
        UpdateController first = UpdateController.getInstance();
        // The service the failed download started is taken off the queue and run through create
        // and startCommand, so its response to the connectivity broadcast can be seen.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateNotifiService.class, service).create().startCommand(0, 1);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi NetworkInfo rides in the "networkInfo" extra of the connectivity
        // broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        // Waits until getInstance() hands out a different controller, meaning the first one was
        // released.
        waitFor(() -> UpdateController.getInstance() != first);
        int retry = app.getResources().getIdentifier("update_btn_retry", "id", app.getPackageName());
        // The window still offers retry, and no APK was written by the released controller.
        assertTrue(window.getContentView().findViewById(retry) != null && !expectedApk().exists());
    }

    @Test
    public void installedPackageNotificationOpensWebPage() throws Exception {
        // The service is started with flag 101, notification id 7 and the package name to wait
        // for.
        Intent watch = new Intent(app, UpdateNotifiService.class).putExtra("flag", 101)
                .putExtra("notifId", 7).putExtra("pkgName", "cn.other.app");
        Robolectric.buildService(UpdateNotifiService.class, watch).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // an app nobody waits for posts nothing
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.unrelated.app")));
        ShadowLooper.idleMainLooper();
        // The shadow counts posted notifications; the unrelated package leaves it at zero.
        assertEquals(0, shadowOf(nm).size());
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.other.app")));
        ShadowLooper.idleMainLooper();
        // The notification's content intent holds the intent that opens the web page with a url
        // extra.
        Intent page = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntent();
        assertTrue(page.getStringExtra("url").startsWith("http://a.appstore.example?cid=1&sid=107&platform=Android&"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The close control is found by name and clicking it finishes WebViewActivity.
        web.findViewById(app.getResources().getIdentifier("web_close", "id", app.getPackageName())).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aBodyCutOffMidwayFailsTheCheckRequest() throws Exception {
        // The holder gets the application context and is loaded before the fetch uses it.
        ContextHolder holder = ContextHolder.getInstance();
        holder.setContext(app);
        holder.load();
        String url = DroppedConnection.serveOnce("{\"needUpdate\":0}");
        // fetchString must raise IOException instead of returning the partial body.
        assertThrows(IOException.class, () -> HttpStringFetcher.fetchString(url, holder));
    }
}
