/*
 * Robolectric tests of the banner bar from activity_main. ShowViewManager syncs the ad config from
 * a stub server serving stubs/data/show-banner. A ShowView inflated in a plain Activity then
 * registers as a manager listener and builds its children from the synced ads. The simulated
 * network type decides whether banner images are downloaded: sync(true) waits for the manager's
 * download thread to finish, while sync(false) leaves the bar on its asset banners. The tests
 * cover the banner children, the text mode, what clicks start, and the coin dialog whose exchange
 * spends coins and hides the bar. tearDown interrupts each ShowView's private switch thread by
 * reflection.
 */
package cn.solratra.show.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solratra.base.net.ProxyUtils;
import cn.solratra.show.activity.WallActivity;
import cn.solratra.show.activity.WebViewActivity;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.view.BannerImageView;
import cn.solratra.show.view.ScoreNotEnoughDialog;
import cn.solratra.show.view.ShowView;
import cn.solratra.stubs.AdServiceHandler;
import cn.solratra.stubs.StubServer;
import cn.solratra.toolbox.gesturecall.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MainActivity's banner (R.id.banner in activity_main), hosted in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class BannerBarTest {
    /**
     * Every hosted ShowView, kept so tearDown can interrupt its switch thread.
     */
    private final List<ShowView> views = new ArrayList<ShowView>();
    private Application app;
    private StubServer server;
    private ShowViewManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer().route("ad.appstore.example", new AdServiceHandler(new File("stubs/data/show-banner")))
                .start();
        // Both singletons are reset so that config and manager state from an earlier test do not
        // carry over; getInstance then builds a fresh manager.
        ShowViewConfig.setInstance(null);
        ShowViewManager.instance = null;
        manager = ShowViewManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        for (ShowView view : views) {
            // switchThread is private, so reflection is used to reach it and interrupt the thread
            // that advances the banners.
            java.lang.reflect.Field thread = ShowView.class.getDeclaredField("switchThread");
            thread.setAccessible(true);
            ((Thread) thread.get(view)).interrupt();
        }
        manager.endShowView();
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 30 seconds and runs main-looper tasks on each pass, so view
        // updates posted from background threads are applied while waiting.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The config syncs from the stand-in; on wifi the banners' images are downloaded too. */
    private void sync(boolean wifi) throws Exception {
        // Builds a connected NetworkInfo of type wifi or mobile, makes it the active network, and
        // then refreshes ProxyUtils for the new network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        ProxyUtils.refresh(app);
        // The listener ignores every callback; these tests read the manager's fields and the view
        // instead.
        manager.init(app, new ViewListener() {
            public void onStart() {
            }

            public void onFinish() {
            }

            public void onItemUpdated(AdItem item) {
            }
        });
        // These tests treat bannerFlag becoming true as the end of the sync.
        await(() -> manager.bannerFlag);
        if (wifi) {
            // The download thread is created and started asynchronously, so the test first waits
            // until it exists and has left NEW. Joining an unstarted thread would return at once.
            await(() -> manager.downloadThread != null && manager.downloadThread.getState() != Thread.State.NEW);
            manager.downloadThread.join(30000);
        }
    }

    private ShowView host() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Any activity can host the bar: activity_main is set as the content view and the bar is
        // found by its id.
        activity.setContentView(R.layout.activity_main);
        ShowView view = (ShowView) activity.findViewById(R.id.banner);
        // Sets the CoinGate that the coin tests exercise, with the text 去除广告 (remove ads).
        view.setWallInfo(new CoinGate("去除广告"));
        // Registering the bar with the manager is what fills it; idling the looper then applies
        // the posted work.
        manager.addListener(view);
        shadowOf(Looper.getMainLooper()).idle();
        views.add(view);
        return view;
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The bar's children of one kind: banner images, ad texts, or the exchange image. */
    private static <T extends View> List<T> children(ShowView view, Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // The class is compared exactly, so a subclass of the requested type is not counted.
            // TextViews count only when tagged with an AdItem, which leaves out other text in the
            // bar. For example, children(view, ImageView.class) returns only plain ImageViews, and
            // the coin tests click the first of them.
            if (child.getClass() == type && (type != TextView.class || child.getTag() instanceof AdItem)) {
                list.add(type.cast(child));
            }
        }
        return list;
    }

    @Test
    public void imageBannersShowAndAdvanceToTheNext() throws Exception {
        sync(true);
        ShowView view = host();

        List<BannerImageView> banners = children(view, BannerImageView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        // The show-banner data yields two banners.
        assertEquals(2, banners.size());
        // The first switch slides the current banner out and the next one in.
        await(() -> !shadowOf(banners.get(1)).getAnimations().isEmpty());
        // By then the outgoing banner has exactly one recorded animation.
        assertEquals(1, shadowOf(banners.get(0)).getAnimations().size());
    }

    @Test
    public void textModeShowsTheAdTexts() throws Exception {
        sync(true);
        // Switching the config to banner model 3 before hosting makes the bar show ad texts
        // instead of images.
        ShowViewConfig.getInstance().setBannerModel(3);
        ShowView view = host();

        List<TextView> texts = children(view, TextView.class);
        assertEquals(2, texts.size());
        assertEquals("免费下载好玩的游戏", texts.get(0).getText().toString());
        assertEquals("查看今日热门应用", texts.get(1).getText().toString());
    }

    @Test
    public void aClickStartsTheDownloadOrOpensThePageItsActionNames() throws Exception {
        sync(true);
        ShowView view = host();
        // This empty loop drains service intents started during the sync and hosting, so the next
        // one read comes from the click.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        List<BannerImageView> banners = children(view, BannerImageView.class);
        // Clicking the second banner starts the service with flag 103 for ad 2101. Clicking the
        // first opens WebViewActivity on the jump URL of ad 2102.
        banners.get(1).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(103, download.getIntExtra("flag", 0));
        assertEquals("2101", ((AdItem) download.getSerializableExtra("advertisement")).getAdId());

        banners.get(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://ad.appstore.example/show/jump?ad=2102", page.getStringExtra("url"));
    }

    @Test
    public void withTooFewCoinsTheShortageDialogSaysHowManyAreMissingAndOffersTheWall() throws Exception {
        // Without wifi no images are downloaded; coins are added before the bar is built.
        sync(false);
        // With 5 coins the dialog says 5 are missing, and the wall opens with needScore 10, so the
        // exchange costs 10.
        ConfigUtil.addCoins(app, 5);
        ShowView view = host();

        children(view, ImageView.class).get(0).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ScoreNotEnoughDialog);
        assertEquals("还差5个金币就能解锁", text(dialog, R.id.dialog_content_title));
        // The dialog's left button opens WallActivity.
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        Intent wall = shadowOf(app).getNextStartedActivity();
        assertEquals(WallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(10, wall.getIntExtra("needScore", 0));
    }

    @Test
    public void theExchangeSpendsTheCostHidesTheBarAndTheNextShowStaysHidden() throws Exception {
        sync(false);
        // With 15 coins the centre button spends the cost of 10, leaving 5, and sets the bar to
        // GONE.
        ConfigUtil.addCoins(app, 15);
        ShowView view = host();

        children(view, ImageView.class).get(0).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前拥有15个金币", text(dialog, R.id.dialog_cur_gold));
        dialog.findViewById(R.id.dialog_btn_center).performClick();
        assertEquals(5, ConfigUtil.getCoinBalance(app));
        assertEquals(View.GONE, view.getVisibility());

        // A newly hosted bar is GONE as well, so the exchange outlasts the view that made it.
        assertEquals(View.GONE, host().getVisibility());
    }

    @Test
    public void withNoSyncedAdsTheAssetBannersShowUntilDownloadedOnesReplaceThem() throws Exception {
        // Without wifi the bar falls back to two asset banners, with ids 22 and then 21.
        sync(false);
        ShowView view = host();

        List<BannerImageView> banners = children(view, BannerImageView.class);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(2, banners.size());
        assertEquals("22", banners.get(0).getBanner().getAdId());
        assertEquals("21", banners.get(1).getBanner().getAdId());

        // A wifi-connected event starts the download thread. After it ends, the test polls until
        // the bar's banners have been replaced by the synced ads 2101 and 2102, in that order.
        manager.onWifiNetConnected();
        await(() -> manager.downloadThread != null && manager.downloadThread.getState() != Thread.State.NEW);
        manager.downloadThread.join(30000);
        await(() -> children(view, BannerImageView.class).size() == 2
                && "2101".equals(children(view, BannerImageView.class).get(0).getBanner().getAdId()));
        assertEquals("2102", children(view, BannerImageView.class).get(1).getBanner().getAdId());
    }
}
