/*
 * Robolectric tests of ShowViewManager's config sync and ad file downloads against the stub
 * server, plus helpers: group sorting, HTTP text loading, JSON round trips and the location
 * listener. Each test starts with fresh ShowViewConfig and ShowViewManager singletons. setNetwork
 * sets or clears the active network and refreshes proxy settings, and a Recorder listener logs
 * callbacks in order. Sync tests read their results from SHARESHOW preferences, the config.meta
 * file and the ad directories under external storage, then tearDown ends the manager and stops the
 * server.
 */
package cn.solratra.show.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.net.ProxyUtils;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.splash.JsonUtils;
import cn.solratra.stubs.AdServiceHandler;
import cn.solratra.stubs.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShowViewManagerTest {
    /**
     * Base of every URL the sync is expected to save in preferences.
     */
    private static final String HOST = "http://ad.appstore.example/show";

    private static final class Recorder implements ViewListener {
        /**
         * A synchronized list, because callbacks may be added while the test thread reads it.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onStart() {
            events.add("onStart");
        }

        public void onFinish() {
            events.add("onFinish");
        }

        public void onItemUpdated(AdItem item) {
            events.add("onItemUpdated " + item.getAdId());
        }
    }

    private final Recorder listener = new Recorder();
    private Application app;
    private StubServer server;
    private ShowViewManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer().route("ad.appstore.example", new AdServiceHandler()).start();
        ShowViewConfig.setInstance(null);
        ShowViewManager.instance = null;
        manager = ShowViewManager.getInstance();
    }

    @After
    public void tearDown() {
        manager.endShowView();
        server.stop();
    }

    private void setNetwork(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // A disconnected network is modelled as having no active network at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected ? info : null);
        ProxyUtils.refresh(app);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 30 seconds; unlike the other files' waits, it does not run
        // the main looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private File adDir(String adId) {
        // Each ad's files live in wap3/showview/107/<adId>; adDir("") is the root that holds
        // config.meta.
        return new File(Environment.getExternalStorageDirectory(), "wap3/showview/107/" + adId);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SHARESHOW", 0);
    }

    /** First start on wifi: config, groups and every ad file. */
    private void syncOnWifi() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        manager.init(app, listener);
        // Waits until the thread is alive before joining, because join on an unstarted thread
        // returns at once.
        await(() -> manager.downloadThread != null && manager.downloadThread.isAlive());
        manager.downloadThread.join(30000);
    }

    @Test
    public void initSyncsTheConfigAndDownloadsEachAdsFiles() throws Exception {
        syncOnWifi();

        // The first two callbacks are onStart and then onFinish.
        assertEquals("onStart", listener.events.get(0));
        assertEquals("onFinish", listener.events.get(1));
        // a listener added later gets both again
        Recorder late = new Recorder();
        manager.addListener(late);
        assertEquals(Arrays.asList("onStart", "onFinish"), late.events);
        // config.meta holds the JSON of the synced groups: three groups, each with an update time
        // of 1000 plus its model. Model 3 has three ads and the others have one; a model-2 group,
        // for example, has update time 1002.
        List<AdGroup> meta = JsonUtils.fromJsonList(
                new String(Files.readAllBytes(new File(adDir(""), "config.meta").toPath()), "UTF-8"));
        assertEquals(3, meta.size());
        for (AdGroup group : meta) {
            assertEquals(1000 + group.getModel(), group.getUpdateTime());
            assertEquals(group.getModel() == 3 ? 3 : 1, group.getAds().size());
        }
        // Every listed file of every ad must exist after the sync.
        for (String file : new String[] { "1001/icon.png", "1001/horImg.png", "1001/verImg.png", "2001/horImg.png",
                "2001/verImg.png", "3001/icon.png", "3002/icon.png", "3003/icon.png" }) {
            assertTrue(file, new File(adDir(""), file).isFile());
        }
        // The sync saves the service URLs in SHARESHOW; the content and icon-group URLs both point
        // at /groups.
        assertEquals(HOST + "/groups", prefs().getString("newContentUrl", null));
        assertEquals(HOST + "/groups", prefs().getString("newIcongroupUrl", null));
        assertEquals(HOST + "/jump", prefs().getString("newJumpUrl", null));
        assertEquals(HOST + "/log", prefs().getString("newLogUrl", null));
        assertEquals(HOST + "/switch", prefs().getString("newSwitchUrl", null));
    }

    @Test
    public void aSecondStartWithNothingChangedDownloadsNothing() throws Exception {
        syncOnWifi();
        // Clears the request log so that only the second start's requests are checked.
        server.getRequests().clear();

        manager.init(app, listener);
        // On the second start is_latest gets set. The first request is /switch with sid=107 and
        // cid=1, and no file under /show/files/ is fetched.
        await(() -> prefs().getBoolean("is_latest", false));

        assertTrue(server.getRequests().get(0).startsWith("ad.appstore.example /show/switch?sid=107&cid=1"));
        for (String request : server.getRequests()) {
            assertFalse(request, request.contains("/show/files/"));
        }
    }

    @Test
    public void aRefreshSyncsAndDropsTheRecordOfAFinishedAppDownload() throws Exception {
        syncOnWifi();
        // Takes the third group in the stub data, queues its first ad (3001) in NotifDataLog and
        // marks it with down-over state 2. After the refresh, no record is left in that state.
        AdGroup wall = JsonUtils.parseGroups(
                new String(Files.readAllBytes(new File("stubs/data/show/groups.json").toPath()), "UTF-8")).get(2);
        NotifDataLog log = new NotifDataLog(app);
        NotifDataLog.insertAd(wall, (AdItem) wall.getAds().get(0));
        NotifDataLog.updateDownOver("3001", 2, false);

        manager.init(app, listener);
        await(() -> prefs().getBoolean("is_latest", false));

        assertEquals(0, log.queryByDownOver(2).size());
    }

    @Test
    public void groupsOfTheSameModelKeepTheirOrder() {
        AdGroup first = new AdGroup();
        first.setGroupId("1");
        first.setModel(2);
        AdGroup second = new AdGroup();
        second.setGroupId("2");
        second.setModel(2);
        AdGroup other = new AdGroup();
        other.setGroupId("3");
        List<AdGroup> groups = new ArrayList<>(Arrays.asList(other, first, second));

        // The group whose model was never set sorts after the two model-2 groups, which keep their
        // input order because Collections.sort is stable.
        Collections.sort(groups, new StatusComparator(null));

        assertEquals(Arrays.asList(first, second, other), groups);
    }

    @Test
    public void aBodyCutOffMidwayFailsTheRequest() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // The helper serves this body once but drops the connection before it is complete, so
        // doGet must throw IOException rather than return the partial JSON.
        String url = cn.solratra.DroppedConnection.serveOnce("[{\"group_id\":\"101\"}]");
        assertThrows(IOException.class, () -> HttpTextLoader.doGet(url, (BaseApplication) app));
    }

    @Test
    public void networkChangesStartAndStopTheDownloads() throws Exception {
        DownloadNotifiService service = Robolectric.buildService(DownloadNotifiService.class).create().get();
        BroadcastReceiver receiver = null;
        // Looks up the MyReceiver registered once the service exists, so connectivity broadcasts
        // can be delivered straight to its onReceive.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof MyReceiver) {
                receiver = wrapper.getBroadcastReceiver();
            }
        }
        // A mobile network of unknown generation: the config syncs, no download starts.
        manager.init(app, listener);
        // The sync ends with finished set and no download thread created.
        await(() -> manager.finished);
        assertNull(manager.downloadThread);

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        // A CONNECTIVITY_ACTION carrying the active wifi info starts the download thread.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        await(() -> manager.downloadThread != null && manager.downloadThread.isAlive());

        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        // A disconnected wifi info stops it: the thread ends with downloadStopped set before the
        // 3003 icon is written.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        manager.downloadThread.join(30000);
        assertTrue(manager.downloadStopped);
        assertFalse(new File(adDir("3003"), "icon.png").exists());
        // The service is destroyed here because tearDown does not do it.
        service.onDestroy();
    }

    @Test
    public void configMetaReadsBackWhatToJsonWrites() throws Exception {
        List<AdGroup> groups = JsonUtils.parseGroups(
                new String(Files.readAllBytes(new File("stubs/data/show/groups.json").toPath()), "UTF-8"));
        ((AdItem) groups.get(0).getAds().get(0)).setTitle(null);

        assertEquals(JsonUtils.toJson(groups), JsonUtils.toJson(JsonUtils.fromJsonList(JsonUtils.toJson(groups))));
        assertNull(((AdItem) JsonUtils.fromJsonList(JsonUtils.toJson(groups)).get(0).getAds().get(0)).getTitle());
    }

    @Test
    public void locationListenerSavesTheCityItIsGiven() {
        com.baidu.location.a location = new com.baidu.location.a();
        location.b.a = "广东省";
        location.b.b = "深圳市";

        // The listener is given the location object directly and must save the two strings set on
        // it, joined with no separator, under "location" in SHARESHOW.
        new LocationListener(app, new com.baidu.location.e(app)).a(location);

        assertEquals("广东省深圳市", prefs().getString("location", null));
    }
}
