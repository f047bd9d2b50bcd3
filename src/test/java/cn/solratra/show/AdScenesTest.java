/*
 * Drives the ad library's startup and exit scenes end to end under Robolectric. A plain activity
 * plays the splash or main screen, CanShowFilter decides whether StartupDaActivity shows an ad,
 * and each test checks the intents, views, preferences and exit calls that follow. setUp resets
 * the singletons and static flags that would otherwise carry state between tests, and reports
 * external storage as mounted. Background work is awaited by idling the main looper in a polling
 * loop.
 */
package cn.solratra.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solratra.show.activity.StartupDaActivity;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.splash.CanShowFilter;
import cn.solratra.show.splash.FileUtils;
import cn.solratra.show.splash.JsonUtils;
import cn.solratra.toolbox.gesturecall.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * Startup and exit ad scenes. The app's splash and main screens are plain activities here; the
 * target class stands for MainActivity. The exit ends in System.exit (base AppUtils.exitApp): a
 * shadow records that call instead, after the steps before it ran for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdScenesTest.ShadowExit.class, instrumentedPackages = "cn.solratra.base.util")
public class AdScenesTest {

    /**
     * Only its class name matters; the tests compare started intents against it.
     */
    public static class Target extends Activity {
    }

    /**
     * The shadow takes effect only because the class-level Config lists cn.solratra.base.util
     * under instrumentedPackages. Its static flag must be reset before each test.
     */
    @Implements(cn.solratra.base.util.AppUtils.class)
    public static class ShadowExit {
        static boolean exited;

        @Implementation
        public static void exitApp() {
            exited = true;
        }
    }

    private Application app;

    /**
     * ShowViewConfig, ShowViewManager and CanShowFilter keep static state, so without these resets
     * a scene switch or lastAdId set in one test would leak into the next.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowViewConfig.setInstance(null);
        ShowViewManager.instance = null;
        CanShowFilter.showing = false;
        CanShowFilter.lastAdId = null;
        ShadowExit.exited = false;
    }

    /**
     * Polls up to 500 times, idling the main looper and then sleeping 10 ms, which gives
     * background threads roughly five seconds to post their results. Returns the first non-null
     * value and fails with an AssertionError otherwise.
     */
    private static <T> T await(Supplier<T> what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing happened");
    }

    private Intent nextStarted(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each recorded
        // start can be read only once.
        return await(() -> shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs the splash decision on a real splash activity and returns the intent it starts. The
     * splash must finish itself whether an ad scene or the target follows.
     */
    private Intent startup() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        CanShowFilter.startSplashThread(splash, new Handler(Looper.getMainLooper()), Target.class, "为您推荐");
        Intent next = nextStarted(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    /**
     * init runs on the main activity before any exit scene is requested on it.
     */
    private Activity main() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        CanShowFilter.init(main);
        return main;
    }

    /**
     * Compares component class names only, so extras are checked separately by the callers.
     */
    private static void assertOpens(Class<?> activity, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startupSceneShowsTheDownloadedAdThenTheTargetFollows() throws Exception {
        // Turns the startup scene on, then gives ShowViewManager a parsed group 101 with ad 1001
        // and marks it ready through reflection, so no network load is needed.
        ShowViewConfig.getInstance().setSceneSwitchStart(1);
        ReflectionHelpers.setField(ShowViewManager.getInstance(), "config", JsonUtils.parseGroups(
                "[{\"group_id\":\"101\",\"model\":1,\"ad\":[{\"ad_id\":\"1001\"}]}]"));
        ReflectionHelpers.setField(ShowViewManager.getInstance(), "ready", true);
        // Copies the asset 12_verImg.png into ad 1001's download directory as verImg.png; this is
        // the image the ad screen must display.
        File dir = FileUtils.getDownloadDir(app, "1001");
        dir.mkdirs();
        try (InputStream in = app.getAssets().open("12_verImg.png");
                FileOutputStream out = new FileOutputStream(new File(dir, "verImg.png"))) {
            in.transferTo(out);
        }

        Intent scene = startup();
        assertOpens(StartupDaActivity.class, scene);
        StartupDaActivity da = Robolectric.buildActivity(StartupDaActivity.class, scene).setup().get();
        assertNotNull(((ImageView) da.findViewById(R.id.bill)).getDrawable());
        assertEquals("为您推荐", ((TextView) da.findViewById(R.id.title_text)).getText().toString());
        assertEquals("启动应用", ((TextView) da.findViewById(R.id.type1_right)).getText().toString());

        // Advancing the looper by 5 s lets the scene's delayed step run. That step starts the
        // target with the title passed on as TITLE and finishes the ad screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent target = shadowOf(da).getNextStartedActivity();
        assertOpens(Target.class, target);
        assertEquals("为您推荐", target.getStringExtra("TITLE"));
        assertTrue(da.isFinishing());
    }

    @Test
    public void startupSceneOffOpensTheTargetDirectly() throws Exception {
        // With the startup switch left at its reset value, the splash goes straight to the target.
        assertOpens(Target.class, startup());
    }

    @Test
    public void checkedInstallOnTheAssetAdIsKeptAsPendingAppAndScene() throws Exception {
        // No downloaded files exist in this test, yet the ad screen still shows an image; the
        // stored preferences below show that it is ad 11 of group 1.
        ShowViewConfig.getInstance().setSceneSwitchStart(1);
        StartupDaActivity da = Robolectric.buildActivity(StartupDaActivity.class, startup()).setup().get();
        assertNotNull(((ImageView) da.findViewById(R.id.bill)).getDrawable());

        ((CheckBox) da.findViewById(R.id.type1_left)).setChecked(true);
        // With the checkbox ticked, the right button stores SHARESCENE, pending_install, and the
        // ad and its group as JSON in the SHARESHOW preferences, and then moves on to the target.
        da.findViewById(R.id.type1_right).performClick();
        SharedPreferences prefs = app.getSharedPreferences("SHARESHOW", 0);
        assertTrue(prefs.getBoolean("SHARESCENE", false));
        assertTrue(prefs.getBoolean("pending_install", false));
        assertEquals("11", new org.json.JSONObject(prefs.getString("pending_app", "{}")).getString("ad_id"));
        assertEquals("1", new org.json.JSONObject(prefs.getString("pending_scene", "{}")).getString("group_id"));
        assertOpens(Target.class, nextStarted(da));
    }

    @Test
    public void exitSceneShowsTheNextAdAndItsButtonExitsTheApp() throws Exception {
        ShowViewConfig.getInstance().setSceneSwitchEnd(1);
        Activity main = main();
        // lastAdId 11 marks the ad shown last; the exit scene picks ad 12 and records it in
        // lastAdId.
        CanShowFilter.lastAdId = "11";
        CanShowFilter.onExit(main, new Handler(Looper.getMainLooper()), Target.class, "为您推荐");
        Intent scene = nextStarted(main);
        assertOpens(StartupDaActivity.class, scene);
        // The EXITAPP extra puts StartupDaActivity into its exit form: a second title, a visible
        // close button and an exit label on the right button.
        assertEquals("EXITAPP", scene.getStringExtra("EXITAPP"));
        assertEquals("12", CanShowFilter.lastAdId);

        StartupDaActivity da = Robolectric.buildActivity(StartupDaActivity.class, scene).setup().get();
        assertEquals(View.VISIBLE, da.findViewById(R.id.title_text2).getVisibility());
        assertEquals(View.VISIBLE, da.findViewById(R.id.close_btn).getVisibility());
        assertEquals("退出应用", ((TextView) da.findViewById(R.id.type1_right)).getText().toString());
        // The exit button must finish the ad screen and the main activity, kill the own process
        // and reach the shadowed exitApp, so all four checks hold.
        da.findViewById(R.id.type1_right).performClick();
        assertTrue(da.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowExit.exited);
    }

    @Test
    public void exitSceneDropsInstalledAdsAndCloseGoesBack() throws Exception {
        ShowViewConfig.getInstance().setSceneSwitchEnd(1);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.localapp2";
        // With com.example.localapp2 installed, the exit scene does not advance to 12, so lastAdId
        // stays 11.
        shadowOf(app.getPackageManager()).installPackage(installed);
        Activity main = main();
        CanShowFilter.lastAdId = "11";
        CanShowFilter.onExit(main, new Handler(Looper.getMainLooper()), Target.class, "为您推荐");
        Intent scene = nextStarted(main);
        assertEquals("11", CanShowFilter.lastAdId);

        StartupDaActivity da = Robolectric.buildActivity(StartupDaActivity.class, scene).setup().get();
        // Close only returns to the target; main keeps running and exitApp is never reached.
        da.findViewById(R.id.close_btn).performClick();
        assertOpens(Target.class, nextStarted(da));
        assertTrue(!main.isFinishing() && !ShadowExit.exited);
    }

    @Test
    public void exitSceneOffAsksAndItsConfirmExits() throws Exception {
        Activity main = main();
        CanShowFilter.onExit(main, new Handler(Looper.getMainLooper()), Target.class, "为您推荐");
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(dialog.isShowing());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs anything the click posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(ShadowExit.exited);
    }
}
