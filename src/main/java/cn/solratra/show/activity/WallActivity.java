/*
 * Shows an offer wall of promoted apps as a list or a grid, with the owned-item count and buttons
 * to go back, reload and unlock. onCreate starts a loader thread, builds both adapters over the
 * shared wallItems list and starts a polling thread; onResume reads the wall settings from the
 * intent and starts a status thread. The threads, handlers and listeners are created with this
 * activity and can reach its package-visible fields and flags. Static state is shared across
 * instances, and onDestroy unregisters the receivers kept in WallConfig.cache.
 */
package cn.solratra.show.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.net.ProxyUtils;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.adapter.AppInstallAdapter;
import cn.solratra.show.adapter.AppGridAdapter;
import cn.solratra.show.common.WallConfig;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class WallActivity extends Activity {
    private TextView titleView;
    private Button refreshButton;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null while no wall is alive.
     */
    public static WallActivity instance = null;
    public static String wallUrl = "http://wall.example/jump.jsp?cid=1&sid=107"
                                       + "&platform=Android&osVersion=GINGERBREAD&lang=zh&from=107008";
    CoinGate wallInfo;
    AdGroup adConfig;
    WallConfig resIds;
    /**
     * From the integral-wall model setting; in onCreate 2 shows the list view and any other value
     * the grid.
     */
    int displayMode;
    ListView listView;
    GridView gridView;

    private Button secondButton;

    private Button backButton;
    private TextView countView;
    private Button unlockButton;

    View loadingView;
    private ImageView loadingImage;
    /**
     * onCreate starts these as stopped false, alive true, initialized false, loading true;
     * onAdaptersReady clears loading, cacheWallItems and onDestroy set stopped, and onDestroy
     * clears alive.
     */
    boolean stopped;
    boolean alive;
    boolean initialized;
    boolean loading;

    public static Set installedSet = new HashSet();
    public static Map<String, Integer> cacheMap = new HashMap<String, Integer>();
    public static List downloadTasks = new ArrayList();

    private boolean clickedRecently;
    private long lastClickTime;
    private int clickedIndex;
    private String appName;
    /**
     * -1 means no cost known yet; onResume takes needScore from the intent only while it is still
     * -1.
     */
    int scoreNeed = -1;
    int rewardScore;

    List<AdItem> wallItems;

    AppGridAdapter gridAdapter;
    AppInstallAdapter listAdapter;
    private ApplicationAppContext appContext;
    WallDownloadProgressHandler wallHandler;

    /**
     * Requires wallInfo, which onResume sets just before calling it; copies the cost and threshold
     * and redraws the owned count from ConfigUtil.
     */
    final void refreshState() {
        scoreNeed = wallInfo.getCoinCost();
        int countInstalled = ConfigUtil.getOwnedCount(this);
        countView.setText("当前拥有：" + countInstalled + "个");
        rewardScore = wallInfo.getCoinThreshold();
    }

    /**
     * Each call starts a new WallLoadThread, so the load runs off the main thread.
     */
    final void loadWallData() {
        WallLoadThread loadThread = new WallLoadThread(this);
        loadThread.start();
    }

    /**
     * Takes the item from the adapter that matches displayMode and hands it, with a download
     * handler bound to it, to the ad click helper.
     */
    public final void onItemClicked(int position) {
        AdItem itemInfo;

        if (displayMode == 2) {
            itemInfo = (AdItem) gridAdapter.getItem(position);
        } else {
            itemInfo = (AdItem) listAdapter.getItem(position);
        }
        // a second click on an enabled item within 3 seconds is ignored
        if (System.currentTimeMillis() - lastClickTime <= 3000 && itemInfo.isEnabled()) {
            clickedRecently = true;
            // lastClickTime is shared by all items and refreshed on every click, so enabled-item
            // clicks at 0, 2 and 4 seconds run only the first: each gap is 2 s, inside the window.
            lastClickTime = System.currentTimeMillis();
        } else {
            clickedRecently = false;
            lastClickTime = System.currentTimeMillis();
        }
        // A click that gets through records its position in clickedIndex before the click is
        // handled.
        if (!clickedRecently) {
            clickedIndex = position;
            if (itemInfo != null) {
                AppUtils.handleAdClickWithHandler(this, adConfig, itemInfo, new WallDownloadHandler(this,
                        itemInfo));
            }
        }
    }

    // 适配器已设置: 之后的加载只更新列表项
    final void onAdaptersReady() {
        loading = false;
    }

    // 全部应用的图标已下载: 列表已完整, 轮询不再重新加载, 只跟进下载进度
    final void cacheWallItems() {
        stopped = true;
    }

    /**
     * Opens the system wireless settings screen.
     */
    final void openNetWorkSetting() {
        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtil.logDebugTagged("Wall", "WallView => onCreate");
        // Published before any views exist, so code reading instance may see a wall still being
        // built.
        WallActivity.instance = this;

        appContext = (ApplicationAppContext) getApplicationContext();
        appContext.init();

        resIds = WallConfig.getInstance();
        resIds.initialize(appContext);

        stopped = false;
        initialized = false;
        loading = true;
        alive = true;

        wallHandler = new WallDownloadProgressHandler(this);

        setContentView(resIds.getWallMainLayoutId());

        // The loader thread starts before the adapters below are created and before wallItems gets
        // a default list.
        loadWallData();

        listView = (ListView) this.findViewById(resIds.getListViewId());
        gridView = (GridView) this.findViewById(resIds.getGridViewId());
        secondButton = (Button) this.findViewById(resIds.getButton2Id());
        loadingView = this.findViewById(resIds.getLoadLayoutId());
        loadingImage = (ImageView) this.findViewById(resIds.getWallLoadQuanId());
        // The loading animation is found by name at runtime, so the host package must contain the
        // show_loading_anim resource.
        Animation rotation = AnimationUtils.loadAnimation(this, this.getResources().getIdentifier(
                "show_loading_anim", "anim", this.getPackageName()));
        loadingImage.startAnimation(rotation);
        // An empty list is created only if wallItems is still null; both adapters are then given
        // this same list reference.
        if (wallItems == null) {
            wallItems = new ArrayList();
        }
        System.out.println("adapter list size = " + wallItems.size());

        listAdapter = new AppInstallAdapter(this, wallItems, resIds);
        gridAdapter = new AppGridAdapter(this, wallItems, resIds);
        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new WallGridItemClickListener(this));
        listView.setOnItemClickListener(new WallListItemClickListener(this));

        backButton = (Button) this.findViewById(resIds.getWallBackId());
        backButton.setOnClickListener(new WallFinishClickListener(this));
        unlockButton = (Button) this.findViewById(resIds.getButton1Id());
        unlockButton.setOnClickListener(new WallUnlockClickListener(this));
        refreshButton = (Button) this.findViewById(resIds.getWallRefreshId());
        refreshButton.setOnClickListener(new WallReloadClickListener(this));
        this.titleView = (TextView) this.findViewById(resIds.getWallTitleCenterId());
        int countInstalled = ConfigUtil.getOwnedCount(this);
        countView = (TextView) this.findViewById(resIds.getWallCurGoldId());
        countView.setText("当前拥有：" + countInstalled + "个");
        unlockButton.setText("立即解锁广告");

        // Visibility follows displayMode: 2 shows the list, any other value the grid.
        displayMode = ShowViewConfig.getInstance().getIntegralWallModel();
        if (displayMode == 2) {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        // The polling thread is started last, after the adapters and buttons are set.
        Thread pollThread = new WallPollThread(this);
        pollThread.start();

        System.out.println("oncreate");
    }

    @Override
    protected void onDestroy() {
        // Every receiver stored in WallConfig.cache is unregistered before the map is cleared; the
        // map is static, so the clear affects all instances.
        for (Iterator<Entry<Integer, BroadcastReceiver>> iterator =
                                                                 WallConfig.cache.entrySet()
                                                                     .iterator(); iterator.hasNext();) {
            Entry<Integer, BroadcastReceiver> entry = iterator.next();
            BroadcastReceiver item = entry.getValue();
            unregisterReceiver(item);
        }
        WallConfig.cache.clear();
        stopped = true;
        alive = false;
        WallActivity.instance = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtil.logDebugTagged("Wall", "WallView => onResume");
        super.onResume();

        ProxyUtils.refresh(appContext);

        Intent intent = this.getIntent();
        // wallInfo is read from the intent on every resume; when present, refreshState overwrites
        // scoreNeed and the threshold from it.
        wallInfo = (CoinGate) intent.getSerializableExtra("wallInfo");

        if (wallInfo != null) {
            LogUtil.logDebugTagged("button", "button");
            refreshState();
        } else {
            LogUtil.logDebugTagged("button", "button1");
            if (scoreNeed == -1) {
                scoreNeed = intent.getIntExtra("needScore", -1);
            }
        }
        System.out.println("scoreNeed = " + scoreNeed);
        // 回到积分墙时(如安装之后)重新检查各应用是否已安装
        new WallStatusThread(this).start();
        // appName falls back to an empty string when the intent has no extras.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            appName = bundle.getString("appName");
        } else {
            appName = "";
        }
    }

}
