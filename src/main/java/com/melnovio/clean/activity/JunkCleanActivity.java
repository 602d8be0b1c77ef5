/*
 * Scans the device for removable data, lists it in five expandable groups, and deletes or kills
 * whatever the user leaves selected. initViews starts four scanner threads: app caches, apk and
 * log/tmp files, leftovers of removed apps, and running processes. The file scanner starts the
 * ad-file scanner when it ends, because that scanner reads the log and tmp paths the file scanner
 * collects. Each scanner fills its own list off the main thread, then posts through its own
 * Handler to install the list into the shared adapter and to uiHandler, which redraws the byte
 * counters and progress bar and, once every group has finished, enables the list and the clean
 * button. All threads add into totalJunkSize and selectedJunkSize, and the adapter's checkboxes
 * and dialogs later move selectedJunkSize as entries are toggled or removed; pressing clean runs
 * CleanTask, which deletes the selected entries, waits briefly for a native ad, then shows the
 * result and slides the ad in.
 */
package com.melnovio.clean.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollania.msdk.api.base.AdManager;
import com.sollania.msdk.api.base.common.AdData;
import com.sollania.msdk.api.base.interaction.AdController;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdSlotInfo;
import com.sollania.msdk.api.base.interaction.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseFragmentActivity;
import com.melnovio.clean.base.PinnedHeaderExpandableAdapter;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.dialog.JunkFileDialog;
import com.melnovio.clean.model.ConfigEntry;
import com.melnovio.clean.model.JunkCategory;
import com.melnovio.clean.model.JunkItem;
import com.melnovio.clean.model.KeyValue;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.utils.AssetUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.MemoryInfo;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.StorageUtils;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.utils.CacheLoader;
import com.melnovio.clean.view.NoScrollListView;
import com.melnovio.clean.view.PinnedHeaderExpandableListView;
import com.melnovio.clean.view.ShineTextView;
import com.melnovio.clean.view.SizeTextView;
import com.dravotor.xianxia.R;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the scan results, the two byte counters, the per-scanner progress values and the ad state
 * for one screen. The scanner threads and adapters are inner classes, so they read and write these
 * fields directly rather than passing values around.
 */
public class JunkCleanActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Holds the five groups in the fixed order cache, apk, junk, ad, process until uiHandler drops
     * the empty ones. Scanners address it by index while their group still exists; CleanTask looks
     * groups up by name because indices shift once empty groups are removed.
     */
    private JunkGroupAdapter junkAdapter;
    private TextView scanSizeText;
    private TextView scanResultText;
    private TextView memoryUnitText;

    private ProgressBar scanProgressBar;
    private PinnedHeaderExpandableListView junkListView;
    private CheckBox selectAllCheckBox;
    private Button cleanButton;
    private View dataLayout;

    /**
     * Bytes found by all scanners together. Each scanner adds to it from its own thread, and the
     * adapter's clean and ignore actions subtract single entries from it later; updateSizeText
     * clamps it to 0 if those subtractions take it below zero.
     */
    private long totalJunkSize;

    private LinearLayout scanContainer;
    private View scanLayout;

    private ImageView resultIcon;
    private SizeTextView cleanResultSizeText;
    private TextView cleanResultText;

    /**
     * Stays false until uiHandler sees every group finished; getGroupView disables the group
     * checkboxes while it is false, so selection cannot change during the scan.
     */
    private boolean groupSelectable;
    /**
     * Bytes of the entries currently checked, which is what the clean button acts on. Scanners add
     * each entry they create checked; the checkbox handlers, the select-all box and the clean and
     * ignore dialogs move it afterwards. onClick refuses to clean while it is 0 or below.
     */
    private long selectedJunkSize;
    /**
     * Each scanner owns one of these five values and moves it from 0 to 20. uiHandler adds the
     * five together for the progress bar, whose maximum is 100, so the bar is full only once every
     * scanner's handler has set its own value to 20.
     */
    private int systemCacheProgress;
    private int fileScanProgress;
    private int packageScanProgress;
    private int adScanProgress;
    private int processScanProgress;

    /**
     * Folders, relative to a storage root and written with a slash at each end, that scanRecursive
     * will not enter. The trailing slash is there because scanRecursive compares root plus this
     * string with a directory's absolute path plus a slash.
     */
    private final String[] junkDirExcludes = new String[]{"/gameloft/", "/OpenRecovery/", "/LOST.DIR/",
            "/Android/obb/", "/tencent/MicroMsg/", "tencent/wns/", "/tencent/MobileQQ/", "/QQBrowser/.cache/"};

    /**
     * Absolute paths of .log and .tmp files found by FileScanThread. AdScanThread, which starts
     * only after the file scan ends, turns each list into one hidden entry that uses the list
     * itself as its paths, so clearing that entry deletes exactly these files.
     */
    private ArrayList<String> logPaths = new ArrayList<String>();
    private ArrayList<String> tmpPaths = new ArrayList<String>();
    /**
     * Absolute paths the user chose to ignore, loaded once per screen; every scanner leaves out a
     * path listed here.
     */
    private ArrayList<String> whiteList;
    /**
     * Labels of entries the user unchecked. Scanners create a matching entry unchecked and leave
     * its size out of selectedJunkSize, and the child checkbox in JunkGroupAdapter adds or removes
     * labels here through WhiteListManager.
     */
    private ArrayList<String> cacheWhiteApps = new ArrayList<String>();
    /**
     * Set when the screen was opened with the from_notify extra; finish then starts the main
     * screen.
     */
    private boolean fromNotify;

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromNotify = getIntent().getBooleanExtra("from_notify", false);
        // Loaded before setContentView, whose initViews starts the scan threads that read it.
        whiteList = WhiteListManager.getInstance().getPathWhitePaths(context);
        setContentView(R.layout.activity_junk_clean);
        Analytics.logEvent(context, Analytics.pageJunkClean, Analytics.showAction, "垃圾清理");

        BannerUtils.setBannerTitleWithBack(activity, R.string.activity_junk_clean);
        findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
        // The banner button opens the white list screen; onClick hides the button again once
        // cleaning starts, so the list cannot be edited mid-clean.
        findViewById(R.id.banner_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JunkWhiteListActivity.class);
                startActivity(intent);
                Analytics.logEvent(context, Analytics.pageJunkClean, Analytics.clickAction, "白名单");
            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Registers the ad listener now, so an ad that showAd requests at clean time can report
        // back through adLoaded and adLoadFailed.
        loadAd();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.error(TAG, "onAttachedToWindow");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.error(TAG, "onWindowFocusChanged-" + "-" + hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the five group entries with empty child lists, then starts the scanners. The Handlers
     * those threads create as fields are built inside their constructors, which run here on the
     * main thread, so all their messages are handled on the main thread and may touch views.
     */
    @Override
    public void initViews() {
        Logger.error(TAG, "initViews");
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_all_enable);
        cleanButton = (Button) findViewById(R.id.btn_clean_junk);
        // The button reads as scanning and stays disabled until uiHandler's message 2 finds every
        // group finished.
        cleanButton.setText(R.string.btn_scanning);
        cleanButton.setEnabled(false);
        cleanButton.setOnClickListener(this);
        dataLayout = findViewById(R.id.ll_data);

        scanSizeText = (TextView) findViewById(R.id.tv_scan_size);
        memoryUnitText = (TextView) findViewById(R.id.tv_memory_unit);
        scanResultText = (TextView) findViewById(R.id.tv_scan_result);

        scanContainer = (LinearLayout) findViewById(R.id.ll_scan);
        scanLayout = findViewById(R.id.ll_result);
        resultIcon = (ImageView) findViewById(R.id.iv_clean_result);
        cleanResultSizeText = (SizeTextView) findViewById(R.id.tv_clean_result_1);
        cleanResultText = (TextView) findViewById(R.id.tv_clean_result_2);

        scanProgressBar = (ProgressBar) findViewById(R.id.pb_scan);
        // One hundred is five scanners times twenty each.
        scanProgressBar.setMax(100);

        junkListView = (PinnedHeaderExpandableListView) findViewById(R.id.lv_junk);

        // The order here fixes the indices the scanners use: 0 cache, 1 apk, 2 junk, 3 ad, 4
        // process. ConfigEntry.type carries the group icon resource, read by getGroupView and
        // configureHeader.
        ArrayList<ConfigEntry> groups = new ArrayList<ConfigEntry>();

        ConfigEntry cacheConfig = new ConfigEntry();
        cacheConfig.name = getString(R.string.clean_cache);
        cacheConfig.type = R.drawable.icon_clean_cache;
        groups.add(cacheConfig);

        ConfigEntry apkConfig = new ConfigEntry();
        apkConfig.name = getString(R.string.clean_apk);
        apkConfig.type = R.drawable.icon_clean_apk;
        groups.add(apkConfig);

        ConfigEntry junkConfig = new ConfigEntry();
        junkConfig.name = getString(R.string.clean_junk);
        junkConfig.type = R.drawable.icon_clean_junkfile;
        groups.add(junkConfig);

        ConfigEntry adConfig = new ConfigEntry();
        adConfig.name = getString(R.string.clean_ad);
        adConfig.type = R.drawable.icon_clean_ad;
        groups.add(adConfig);

        ConfigEntry processConfig = new ConfigEntry();
        processConfig.name = getString(R.string.clean_process);
        processConfig.type = R.drawable.icon_clean_process;
        groups.add(processConfig);

        ArrayList<ArrayList<JunkCategory>> children = new ArrayList<ArrayList<JunkCategory>>();
        // One empty child list per group, so setChildren can replace positions 0 to 4 with set
        // instead of add.
        for (int i = 0; i < 5; i++) {
            children.add(new ArrayList<JunkCategory>());
        }

        junkAdapter = new JunkGroupAdapter(groups, children);
        junkListView.setAdapter(junkAdapter);
        // The pinned header reuses the group row layout; configureHeader fills it for whichever
        // group is at the top.
        junkListView.setHeaderView(getLayoutInflater().inflate(R.layout.group_junk, junkListView, false));
        // Taps on the list are blocked until uiHandler ends the scan phase.
        junkListView.setEnabled(false);

        // Read before the scanners start, since each of them checks entry labels against it when
        // deciding the initial checked state.
        cacheWhiteApps = WhiteListManager.getInstance().getCacheWhiteApps(context);

        // Only four threads start here; AdScanThread is started by FileScanThread's handler once
        // the file scan has finished.
        new SystemCacheScanThread().start();
        new FileScanThread().start();
        new PackageJunkScanThread().start();
        new ProcessScanThread().start();

        findAdViews();
    }

    /**
     * Used when every group finished with nothing found: shows the result panel with the empty
     * message and no size, slides it in from the bottom, and hides the scan panel only after the
     * slide ends so the two never leave a blank gap.
     */
    private void showEmptyResult() {
        scanLayout.setVisibility(View.VISIBLE);
        cleanResultSizeText.setVisibility(View.GONE);
        cleanResultText.setText(R.string.junk_empty);
        resultIcon.setImageResource(R.drawable.clean_result_cricle);

        Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
        animationIn.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                scanContainer.setVisibility(View.INVISIBLE);
            }
        });
        scanLayout.startAnimation(animationIn);
    }

    private View resultLayout;
    private View adContainer;
    private View adSingleLayout;
    private ListView adListView;

    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    private ShineTextView adClickText;
    /**
     * Set by the image callback in loadAd, with adLoadFailed telling whether the image arrived.
     * CleanTask polls adLoaded while waiting and slides the ad in only when it is loaded and not
     * failed.
     */
    private boolean adLoaded;
    private boolean adLoadFailed;
    /**
     * True from the moment the ad slide-in is scheduled until that animation ends; onKeyDown
     * swallows the back key meanwhile.
     */
    private boolean backPressBlocked;

    private void findAdViews() {
        resultLayout = findViewById(R.id.ll_result_layout);
        adContainer = findViewById(R.id.ll_ad);
        adSingleLayout = findViewById(R.id.ad_single_layout);
        adListView = (ListView) findViewById(R.id.lv_ad);

        adImage = (ImageView) findViewById(R.id.iv_image);
        adIcon = (ImageView) findViewById(R.id.iv_icon);
        adTitle = (TextView) findViewById(R.id.tv_title);
        adContent = (TextView) findViewById(R.id.tv_content);
        adClickText = (ShineTextView) findViewById(R.id.tv_click);
        admobContainer = (LinearLayout) findViewById(R.id.admob_container);
        mediaViewContainer = findViewById(R.id.mv_container);

    }

    /**
     * Shows the selected bytes as the big number with its unit, and the total found in the result
     * line. Negatives are clamped to 0 first because removals subtract entry sizes from both
     * counters. formatBytesAuto's result is split on ## into the number at index 0 and the unit at
     * index 1.
     */
    public void updateSizeText() {
        if (selectedJunkSize < 0) {
            selectedJunkSize = 0;
        }
        if (totalJunkSize < 0) {
            totalJunkSize = 0;
        }
        String[] sizeUnit = FileSizeUtil.formatBytesAuto(selectedJunkSize).split("##");
        scanSizeText.setText(sizeUnit[0]);
        memoryUnitText.setText(sizeUnit[1]);
        scanResultText.setText(getString(R.string.scan_size, FileSizeUtil.formatBytesWithUnit(totalJunkSize)));
    }

    /**
     * Only the clean button is handled; other views registered elsewhere use their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clean_junk:
                findViewById(R.id.banner_more).setVisibility(View.GONE);
                // Disabled first so a second tap cannot start another CleanTask; it is re-enabled
                // only on the nothing-selected path below.
                cleanButton.setEnabled(false);
                // Cleaning starts only when something is selected.
                if (selectedJunkSize > 0) {
                    new CleanTask().startClean();
                } else {
                    cleanButton.setEnabled(true);
                    ToastUtils.showToastResource(context, R.string.not_select);
                }
                Analytics.logEvent(context, Analytics.pageJunkClean, Analytics.clickAction, "清理");
                break;
        }
    }

    /**
     * super.finish runs first; when the screen came from a notification the main screen is then
     * started, so leaving here lands on it.
     */
    @Override
    public void finish() {
        super.finish();
        if (fromNotify) {
            startActivity(new Intent(this, MainCleanActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Scanner loops poll this flag and stop early. Each scanner still posts its final message
        // after stopping, so its handler runs with whatever it had gathered.
        destroyed = true;
    }


    /**
     * Work is split over two threads: startClean, called on the main thread, plays the result
     * panel animation and starts this thread from the animation's end, while run deletes in the
     * background and posts to handler. The handler is a field, built when the task is constructed
     * in onClick, so it runs on the main thread.
     */
    class CleanTask extends Thread {
        public void startClean() {
            // The ad is requested before the animation so it can load while files are being
            // deleted; run waits for it afterwards.
            showAd();
            scanLayout.setVisibility(View.VISIBLE);
            Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
            animationIn.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    scanContainer.setVisibility(View.INVISIBLE);
                    startRotation();
                    // The thread starts only after the slide-in, so deletion happens behind the
                    // spinning icon.
                    start();
                    // The result text shows the selected size captured at this moment; run does
                    // not change it.
                    cleanResultSizeText.setMemorySize(selectedJunkSize);
                    cleanResultText.setText(R.string.clean_size_2);
                    cleanResultText.setVisibility(View.INVISIBLE);
                }
            });
            scanLayout.startAnimation(animationIn);
        }

        public void startRotation() {
            // 48000 degrees over 150 seconds is a steady 320 degrees per second, and with infinite
            // repeat the icon keeps spinning until handler clears its animation.
            RotateAnimation animation = new RotateAnimation(0f, 48000f, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(150l * 1000l);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            resultIcon.startAnimation(animation);
        }


        @Override
        public void run() {
            super.run();
            long begin = System.currentTimeMillis();
            // Groups are looked up by name because uiHandler may have removed empty groups, which
            // shifts indices; a null list means the group was removed.
            ArrayList<JunkCategory> cacheApps = junkAdapter.getChildrenByTitle(getString(R.string.clean_cache));
            if (cacheApps != null && cacheApps.size() > 0) {
                // SystemCacheScanThread inserts its system cache entry at index 0 after sorting,
                // so only that slot is checked for it. It is cleared through
                // MemoryInfo.clearSystemCache rather than by deleting paths, then removed from the
                // adapter's own list so the loop below does not pass it to deleteFiles.
                JunkCategory systemCache = cacheApps.get(0);
                if (systemCache.name.equals(getString(R.string.clean_system_cache)) && systemCache.selected) {
                    MemoryInfo.clearSystemCache(context);
                    CleanThrottle.recordCacheClean(context, systemCache.name);
                    cacheApps.remove(0);
                }

                // Each selected entry's paths are deleted and its name recorded in CleanThrottle;
                // the scanners only offer names for which CleanThrottle reports a clean as due.
                for (JunkCategory category : cacheApps) {
                    if (category.selected) {
                        AssetUtils.deleteFiles(category.paths);
                        CleanThrottle.recordCacheClean(context, category.name);
                    }
                }
            }

            // Apk entries are recorded by the app name parseApkInfo read, the same name
            // FileScanThread checks with isApkCleanDue.
            ArrayList<JunkCategory> apkFiles = junkAdapter.getChildrenByTitle(getString(R.string.clean_apk));
            if (apkFiles != null && apkFiles.size() > 0) {
                for (JunkCategory apkFile : apkFiles) {
                    if (apkFile.selected) {
                        AssetUtils.deleteFiles(apkFile.paths);
                        CleanThrottle.recordApkClean(context, apkFile.name);
                    }
                }
            }
            // Entries of the leftovers group are recorded under their name, which
            // PackageJunkScanThread set from the last rule key that matched.
            ArrayList<JunkCategory> junkFiles = junkAdapter.getChildrenByTitle(getString(R.string.clean_junk));
            if (junkFiles != null && junkFiles.size() > 0) {
                for (JunkCategory junkFile : junkFiles) {
                    if (junkFile.selected) {
                        AssetUtils.deleteFiles(junkFile.paths);
                        CleanThrottle.recordJunkClean(context, junkFile.name);
                    }
                }
            }
            // The hidden extra, log, tmp and default entries live in this group too, so they are
            // deleted here when selected.
            ArrayList<JunkCategory> adFiles = junkAdapter.getChildrenByTitle(getString(R.string.clean_ad));
            if (adFiles != null && adFiles.size() > 0) {
                for (JunkCategory adFile : adFiles) {
                    if (adFile.selected) {
                        AssetUtils.deleteFiles(adFile.paths);
                        CleanThrottle.recordAdClean(context, adFile.name);
                    }
                }
            }
            ArrayList<JunkCategory> processes = junkAdapter.getChildrenByTitle(getString(R.string.clean_process));
            if (processes != null && processes.size() > 0) {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (JunkCategory process : processes) {
                    if (process.selected) {
                        // A process entry holds every pid gathered for its package; each pid is
                        // killed, then killBackgroundProcesses is called with the package name
                        // kept in label, and that package is recorded in CleanThrottle.
                        for (Integer pid : process.ids) {
                            android.os.Process.killProcess(pid);
                        }
                        manager.killBackgroundProcesses(process.label);
                        CleanThrottle.recordProcessClean(context, process.label);
                    }
                }
            }

            // wait up to 30 * 300 ms for the ad to be ready
            int delay = 0;
            // The loop breaks after the thirtieth sleep whether or not the ad arrived; an
            // interrupted sleep still counts as one round.
            while (!adLoaded) {
                delay++;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (delay >= 30) {
                    break;
                }
            }

            long endTime = System.currentTimeMillis() - begin;
            // Keeps the spinner on screen for at least three seconds in total: if deletion and
            // waiting took 1200 ms the result appears 1800 ms later, and anything over 3000 ms
            // posts at once.
            long needWaitTime = 3000 - endTime;
            needWaitTime = needWaitTime > 0 ? needWaitTime : 0;
            handler.sendEmptyMessageDelayed(0, needWaitTime);
        }

        /**
         * Message 0 finishes the result panel; message 3, sent only from message 0, swaps the
         * result panel for the ad.
         */
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        resultIcon.clearAnimation();
                        resultIcon.setImageResource(R.drawable.clean_result_cricle);
                        cleanResultText.setVisibility(View.VISIBLE);

                        // Counts completed cleans in shared preferences under clean_count.
                        int cleanCount = SharedPrefs.getInt2(context, "clean_count");
                        SharedPrefs.putInt2(context, "clean_count", cleanCount + 1);

                        Intent intent = new Intent();
                        intent.putExtra("clean", true);
                        // Result code 1000 with the extra clean set to true tells the calling
                        // screen that a clean happened.
                        setResult(1000, intent);

                        // The ad is slid in two seconds after the result, and only if its image
                        // loaded; the back key is blocked from this point until the slide-in ends.
                        if (!adLoadFailed && adLoaded) {
                            backPressBlocked = true;
                            handler.sendEmptyMessageDelayed(3, 2000l);
                        }
                        break;
                    case 3:
                        Animation adAnim = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
                        adAnim.setDuration(350);
                        adAnim.setInterpolator(new DecelerateInterpolator());
                        adAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                backPressBlocked = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // The result panel is hidden and the ad panel shown in its place before
                        // the animation starts.
                        resultLayout.setVisibility(View.GONE);
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.startAnimation(adAnim);
                        break;
                }
            }
        };
    }

    /**
     * Finds leftover folders of apps that are no longer installed and fills group 2. The rule map
     * from MyApplication maps each package name to a list of KeyValue pairs whose key is a label
     * and whose value is a path relative to a storage root.
     */
    class PackageJunkScanThread extends Thread {
        private ArrayList<JunkCategory> results = new ArrayList<JunkCategory>();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Installs the finished list, sets this scanner's progress to its full 20,
                        // marks the group finished by clearing enabled, and asks uiHandler to
                        // redraw and to check whether all groups are done.
                        junkAdapter.setGroup(2, packageGroup);
                        junkAdapter.setChildren(2, results);
                        junkAdapter.updateGroupCheckBox(results, 2);
                        packageScanProgress = 20;
                        packageGroup.enabled = false;
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };

        /**
         * Field initializers run in the constructor on the main thread, so this is the adapter's
         * own group object, and its running totals are written in place.
         */
        private ConfigEntry packageGroup = (ConfigEntry) junkAdapter.getGroup(2);
        private String cacheDirPath;
        private String secondaryPath;
        private boolean hasSecondary;
        private PackageManager packageManager;

        /**
         * Resolves both storage roots once; the secondary root is scanned only when its path is
         * not empty.
         */
        public PackageJunkScanThread() {
            cacheDirPath = StorageUtils.getExternalStoragePath();
            secondaryPath = StorageUtils.getSecondaryStoragePath(context);
            if (!TextUtils.isEmpty(secondaryPath)) {
                hasSecondary = true;
            }
            packageManager = getPackageManager();
        }

        @Override
        public void run() {
            HashMap<String, ArrayList<KeyValue>> residualCacheMap = new HashMap<String, ArrayList<KeyValue>>();
            // Copies the entries into a local map before iterating; the KeyValue lists themselves
            // are the same objects.
            residualCacheMap.putAll(MyApplication.getInstance().getResidualCacheMap());
            ArrayList<String> installedFiles = new ArrayList<String>();
            ArrayList<String> addedPath = new ArrayList<String>();
            Set<String> packages = residualCacheMap.keySet();
            int sum = packages.size();
            int index = 0;
            // Every rule path of a package that is still installed goes into installedFiles. Such
            // paths are never reported, even when another package's rules list them too.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo info : packageInfos) {
                ArrayList<KeyValue> paths = residualCacheMap.get(info.packageName);
                if (paths != null) {
                    for (KeyValue keyValue : paths) {
                        installedFiles.add(keyValue.value);
                    }
                }
            }
            for (String name : packages) {
                index++;
                ArrayList<KeyValue> paths = residualCacheMap.get(name);
                Bundle bundle = new Bundle();
                bundle.putString("name", paths.get(0).value);
                // Progress grows as index * 20 / sum, so package 3 of 8 gives 7. An empty map
                // never enters the loop, so sum is never used as a divisor when it is 0.
                packageScanProgress = index * 20 / sum;
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);

                JunkCategory junkCategory = new JunkCategory();
                junkCategory.iconRes = R.drawable.icon_junkfile;
                // Each rule path is tried on both roots. It must not belong to an installed app,
                // its label must be due in CleanThrottle, and on each root it must exist, not be
                // white-listed and have a positive size.
                for (int i = 0; i < paths.size(); i++) {
                    KeyValue value = paths.get(i);
                    if (!installedFiles.contains(value.value)
                            && CleanThrottle.isJunkCleanDue(context, value.key)) {
                        if (whiteList != null && !whiteList.contains(new File(cacheDirPath, value.value).getAbsolutePath()) && new File(cacheDirPath, value.value).exists()) {
                            String p = new File(cacheDirPath, value.value).getAbsolutePath();
                            // addedPath keeps one absolute path from being counted twice when
                            // several packages list it.
                            if (!addedPath.contains(p)) {
                                long size = AssetUtils.getFileSize(new File(cacheDirPath, value.value));
                                if (size > 0) {
                                    addedPath.add(p);
                                    // The entry's name becomes the key of the last rule that
                                    // matched, so a package with several rule labels shows only
                                    // one of them.
                                    junkCategory.name = (value.key);
                                    junkCategory.totalSize += size;
                                    junkCategory.paths.add(p);
                                }
                            }
                        }

                        if (hasSecondary) {
                            if (whiteList != null && !whiteList.contains(new File(secondaryPath, value.value).getAbsolutePath()) && new File(secondaryPath, value.value).exists()) {
                                String p = new File(secondaryPath, value.value).getAbsolutePath();
                                if (!addedPath.contains(p)) {
                                    long size = AssetUtils.getFileSize(new File(secondaryPath, value.value));
                                    if (size > 0) {
                                        addedPath.add(p);
                                        junkCategory.name = (value.key);
                                        junkCategory.totalSize += size;
                                        junkCategory.paths.add(p);
                                    }
                                }
                            }
                        }
                    }
                }

                // Only packages with at least one surviving path make an entry; label is the
                // package name, so the unchecked list matches by package.
                if (junkCategory.paths.size() > 0) {
                    junkCategory.summary = FileSizeUtil.formatBytesWithUnit(junkCategory.totalSize);
                    junkCategory.label = name;

                    if (cacheWhiteApps.contains(junkCategory.label)) {
                        junkCategory.selected = false;
                    } else {
                        junkCategory.selected = true;
                        selectedJunkSize += junkCategory.totalSize;
                    }

                    results.add(junkCategory);
                    totalJunkSize += junkCategory.totalSize;
                    // ConfigEntry.timestamp holds the group's byte total while scanning; its
                    // formatted form goes into path at the end and is what the group row shows.
                    packageGroup.timestamp += junkCategory.totalSize;
                    uiHandler.sendEmptyMessage(1);
                }
            }

            // Sorted with JunkCategory's natural order before being handed to the adapter.
            Collections.sort(results);
            packageGroup.path = FileSizeUtil.formatBytesWithUnit(packageGroup.timestamp);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Lists running apps by memory use and fills group 4. All processes and services of one
     * package are merged into a single entry whose ids hold their pids and whose size is the sum
     * of their PSS.
     */
    class ProcessScanThread extends Thread {

        private ArrayList<Integer> pidList = new ArrayList<Integer>();
        private ArrayList<JunkCategory> processes = new ArrayList<JunkCategory>();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        junkAdapter.setGroup(4, processGroup);
                        junkAdapter.setChildren(4, processes);
                        junkAdapter.updateGroupCheckBox(processes, 4);
                        processScanProgress = 20;
                        processGroup.enabled = false;
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };

        private ConfigEntry processGroup = (ConfigEntry) junkAdapter.getGroup(4);

        @Override
        public void run() {
            super.run();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pManager = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            // Running services are read with a limit of 100. len, the sum of both list sizes,
            // scales the progress of both loops.
            List<ActivityManager.RunningServiceInfo> servList = activityManager.getRunningServices(100);

            HashMap<String, ProcessInfo> processInfoMap = new HashMap<>();

            ArrayList<WhiteProcess> whiteProcesses = WhiteListManager.getInstance().getWhiteProcesses(context);
            ArrayList<String> packageNames = new ArrayList<>();
            // packageNames mirrors whiteProcesses index for index, so indexOf in one gives the
            // matching WhiteProcess in the other.
            for (WhiteProcess process : whiteProcesses) {
                packageNames.add(process.packageName);
            }

            int len = procList.size() + servList.size();

            // Both loops stop early when the screen is destroyed.
            for (int i = 0; i < procList.size() && !destroyed; i++) {
                ActivityManager.RunningAppProcessInfo aInfo = procList.get(i);

                // A process's first package name stands for the whole process; processes without
                // any package are skipped.
                if (aInfo.pkgList == null || aInfo.pkgList.length == 0) {
                    continue;
                }
                String pkgName = aInfo.pkgList[0];
                if (pkgName.equals(getPackageName())) {
                    continue;
                }
                ApplicationInfo appInfo = null;
                boolean selected = false;
                try {
                    appInfo = pManager.getApplicationInfo(pkgName, 0);
                    boolean userApp = false;
                    // Updated system apps count as user apps. A user app is skipped only when the
                    // process white list has it with systemApp set. A system app is skipped unless
                    // the white list has it with systemApp cleared. So selected here means "do not
                    // list this package".
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        userApp = true;
                    } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        userApp = true;
                    }
                    if (userApp) {
                        if (packageNames.contains(pkgName)) {
                            int idx = packageNames.indexOf(pkgName);
                            selected = whiteProcesses.get(idx).systemApp;
                        }
                    } else {
                        if (packageNames.contains(pkgName)) {
                            int idx = packageNames.indexOf(pkgName);
                            selected = whiteProcesses.get(idx).systemApp;
                        } else {
                            selected = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package leaves appInfo null and selected false. The pid is still
                    // recorded below, so the service loop will skip it, but no entry is made.
                    e.printStackTrace();
                }
                if (selected) {
                    continue;
                }

                // pidList keeps the service loop from counting a process that this loop already
                // handled.
                if (!pidList.contains(aInfo.pid)) {
                    pidList.add(aInfo.pid);
                }

                if (appInfo != null) {
                    ProcessInfo processInfo = processInfoMap.get(pkgName);
                    if (processInfo != null) {
                        // getPssKb returns total PSS in kilobytes, and multiplying by 1000 gives
                        // the byte figure used everywhere else, so 25600 KB becomes 25600000.
                        long size = getPssKb(activityManager, aInfo.pid) * 1000L;
                        // Counted in the totals too, as the service loop below does.
                        totalJunkSize += size;
                        selectedJunkSize += size;
                        processInfo.memorySize += size;
                        processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                        processInfo.pids.add(aInfo.pid);
                    } else {
                        // A new package entry is made only when CleanThrottle reports its clean as
                        // due and its PSS is nonzero. A zero reading skips the process without
                        // adding anything to the map, so a later process of the same package tries
                        // again.
                        if (CleanThrottle.isProcessCleanDue(context, pkgName)) {
                            processInfo = new ProcessInfo();
                            long size = getPssKb(activityManager, aInfo.pid) * 1000L;
                            processInfo.memorySize = size;
                            if (processInfo.memorySize == 0) {
                                continue;
                            }
                            totalJunkSize += processInfo.memorySize;
                            selectedJunkSize += processInfo.memorySize;
                            processInfo.packageName = pkgName;
                            processInfo.icon = appInfo.loadIcon(pManager);
                            processInfo.appName = appInfo.loadLabel(pManager).toString();
                            processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                            processInfo.pids.add(aInfo.pid);
                        }
                    }
                    if (processInfo != null) {
                        Bundle bundle = new Bundle();
                        // The first loop covers progress 0 to 10: with 30 processes and 20
                        // services, i = 15 gives 150 / 50 = 3.
                        processScanProgress = (i * 10 / len);
                        bundle.putString("name", processInfo.appName);
                        Message message = new Message();
                        message.what = 0;
                        message.setData(bundle);
                        message.obj = processInfo;
                        uiHandler.sendMessage(message);

                        // Keyed by package, so later pids of the same package are merged into this
                        // entry.
                        processInfoMap.put(pkgName, processInfo);
                    }
                }
            }
            for (int i = 0; i < servList.size() && !destroyed; i++) {
                ActivityManager.RunningServiceInfo rInfo = servList.get(i);
                if (rInfo.service == null) {
                    continue;
                }
                String pkgName = rInfo.service.getPackageName();
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                String prcName = rInfo.process;
                // Service processes whose name ends in :nk_v1 are never listed.
                if (prcName != null && prcName.endsWith(":nk_v1")) {
                    continue;
                }
                // The own package and pids already handled by the first loop are skipped; the pid
                // is recorded before the package checks, so a second service in the same process
                // is skipped too.
                if (pkgName.equals(getPackageName()) || pidList.contains(rInfo.pid)) {
                    continue;
                }
                pidList.add(rInfo.pid);
                ApplicationInfo appInfo = null;
                boolean selected = false;
                try {
                    appInfo = pManager.getApplicationInfo(pkgName, 0);
                    boolean userApp = false;
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        userApp = true;
                    } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        userApp = true;
                    }
                    if (userApp) {
                        if (packageNames.contains(pkgName)) {
                            int idx = packageNames.indexOf(pkgName);
                            selected = whiteProcesses.get(idx).systemApp;
                        }
                    } else {
                        if (packageNames.contains(pkgName)) {
                            int idx = packageNames.indexOf(pkgName);
                            selected = whiteProcesses.get(idx).systemApp;
                        } else {
                            selected = true;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Unlike the first loop, an unknown package skips the service at once.
                    continue;
                }
                if (selected) {
                    continue;
                }

                if (appInfo != null) {
                    ProcessInfo processInfo = processInfoMap.get(pkgName);
                    if (processInfo != null) {
                        long size = getPssKb(activityManager, rInfo.pid) * 1000L;
                        totalJunkSize += size;
                        selectedJunkSize += size;
                        processInfo.memorySize += size;
                        processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                        processInfo.pids.add(rInfo.pid);
                    } else if (CleanThrottle.isProcessCleanDue(context, pkgName)) {
                        processInfo = new ProcessInfo();
                        long size = getPssKb(activityManager, rInfo.pid) * 1000L;
                        processInfo.memorySize = size;
                        if (processInfo.memorySize == 0) {
                            continue;
                        }
                        totalJunkSize += processInfo.memorySize;
                        selectedJunkSize += processInfo.memorySize;
                        processInfo.packageName = pkgName;
                        processInfo.appName = appInfo.loadLabel(pManager).toString();
                        processInfo.icon = appInfo.loadIcon(pManager);
                        processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                        processInfo.pids.add(rInfo.pid);
                    }
                    if (processInfo != null) {
                        Bundle bundle = new Bundle();
                        // The second loop adds 10 and so covers 10 to 20: with the same 50 in len,
                        // i = 5 gives 1 + 10 = 11.
                        processScanProgress = (i * 10 / len) + 10;
                        bundle.putString("name", processInfo.appName);
                        Message message = new Message();
                        message.what = 0;
                        message.setData(bundle);
                        message.obj = processInfo;
                        uiHandler.sendMessage(message);

                        processInfoMap.put(pkgName, processInfo);
                    }
                }
            }

            // Each merged package becomes one list entry. label carries the package name that
            // CleanTask and the kill dialog pass to killBackgroundProcesses, and ids carries the
            // pids to kill.
            for (String pkgName : processInfoMap.keySet()) {
                ProcessInfo processInfo = processInfoMap.get(pkgName);
                JunkCategory junkCategory = new JunkCategory();
                junkCategory.name = processInfo.appName;
                junkCategory.label = processInfo.packageName;
                junkCategory.totalSize = processInfo.memorySize;
                junkCategory.summary = processInfo.processName;
                junkCategory.icon = processInfo.icon;
                junkCategory.ids = processInfo.pids;
                processes.add(junkCategory);
                processGroup.timestamp += junkCategory.totalSize;
            }

            Collections.sort(processes);
            processGroup.path = FileSizeUtil.formatBytesWithUnit(processGroup.timestamp);
            handler.sendEmptyMessage(0);
        }

        /**
         * Asks ActivityManager for the memory info of one pid and returns its total PSS, which
         * Debug.MemoryInfo reports in kilobytes.
         */
        private int getPssKb(ActivityManager activityManager, int pid) {
            Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
            int memSize = memInfo[0].getTotalPss();
            return memSize;
        }

    }

    /**
     * Collects ad-cache folders from MyApplication's cache item list, whose key is a label and
     * whose value a relative path, plus four hidden entries: an extra group, the log files, the
     * tmp files and a default group. It fills group 3 and is started from FileScanThread's
     * handler, because the log and tmp lists are complete only then.
     */
    class AdScanThread extends Thread {
        private ArrayList<JunkCategory> results = new ArrayList<JunkCategory>();
        private String cacheDirPath;
        private String secondaryPath;

        private boolean hasSecondary;

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Same hand-over as the other scanners; this message 2 is also the one
                        // that covers the file group, whose handler sends none.
                        junkAdapter.setGroup(3, adGroup);
                        junkAdapter.setChildren(3, results);
                        junkAdapter.updateGroupCheckBox(results, 3);
                        adScanProgress = 20;
                        adGroup.enabled = false;
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };

        /**
         * Built in the constructor, which runs inside FileScanThread's handler on the main thread,
         * so this Handler and the group object are bound there too.
         */
        private ConfigEntry adGroup = (ConfigEntry) junkAdapter.getGroup(3);

        public AdScanThread() {
            cacheDirPath = StorageUtils.getExternalStoragePath();
            secondaryPath = StorageUtils.getSecondaryStoragePath(context);

            if (!TextUtils.isEmpty(secondaryPath)) {
                hasSecondary = true;
            }
        }

        @Override
        public void run() {
            ArrayList<KeyValue> adItems = new ArrayList<KeyValue>();
            adItems.addAll(MyApplication.getInstance().getCacheItems());
            int length = adItems.size();
            for (int i = 0; i < adItems.size(); i++) {
                KeyValue item = adItems.get(i);
                if (CleanThrottle.isAdCleanDue(context, item.key)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", item.key);
                    // Rule items cover progress 0 to 16 as i * 16 / length, so item 5 of 10 gives
                    // 8; the four hidden entries then set 17, 18, 19 and 20 in turn.
                    adScanProgress = (i * 16 / (length));
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    uiHandler.sendMessage(message);

                    JunkCategory category = new JunkCategory();
                    category.iconRes = R.drawable.icon_ad;
                    category.name = (item.key);
                    // On each root the path counts only when it is not white-listed, exists and
                    // has a positive size; hits on both roots add into one entry named after the
                    // rule key.
                    if (!whiteList.contains(new File(cacheDirPath, item.value).getAbsolutePath()) && new File(cacheDirPath, item.value).exists()) {
                        String p = new File(cacheDirPath, item.value).getAbsolutePath();
                        long size = AssetUtils.getFileSize(new File(p));
                        if (size > 0) {
                            category.totalSize += size;
                            category.paths.add(p);
                        }
                    }
                    if (hasSecondary) {
                        if (!whiteList.contains(new File(secondaryPath, item.value).getAbsolutePath()) && new File(secondaryPath, item.value).exists()) {
                            String p = new File(secondaryPath, item.value).getAbsolutePath();
                            long size = AssetUtils.getFileSize(new File(p));
                            if (size > 0) {
                                category.totalSize += size;
                                category.paths.add(p);
                            }
                        }
                    }
                    // Entries with no surviving path are dropped; label equals the name, so the
                    // unchecked list matches by rule label.
                    if (category.paths.size() > 0) {
                        category.summary = FileSizeUtil.formatBytesWithUnit(category.totalSize);
                        category.label = category.name;

                        if (cacheWhiteApps.contains(category.label)) {
                            category.selected = false;
                        } else {
                            category.selected = true;
                            selectedJunkSize += category.totalSize;
                        }

                        results.add(category);
                        totalJunkSize += category.totalSize;
                        adGroup.timestamp += category.totalSize;
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }

            // AssetUtils supplies the extra group. When it is due by its name it is marked hidden,
            // which removes the ignore button from its dialog, and its whole size goes into
            // selectedJunkSize and totalJunkSize.
            JunkCategory extraCategory = AssetUtils.getExtraGroup(context);
            if (extraCategory != null && CleanThrottle.isAdCleanDue(context, extraCategory.name)) {
                extraCategory.hidden = true;
                adGroup.timestamp += extraCategory.totalSize;
                selectedJunkSize += extraCategory.totalSize;
                totalJunkSize += extraCategory.totalSize;
                results.add(extraCategory);
                Bundle bundle = new Bundle();
                bundle.putString("name", extraCategory.name);
                adScanProgress = (17);
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            // Log file sizes are summed over the paths FileScanThread gathered. The entry uses
            // logPaths itself as its paths, so CleanTask deletes exactly those files.
            if (logPaths.size() > 0 && CleanThrottle.isAdCleanDue(context, context.getString(R.string.clean_log))) {
                long fileSize = 0;
                for (String key : logPaths) {
                    fileSize += AssetUtils.getFileSize(new File(key));
                }
                JunkCategory logCategory = new JunkCategory();
                logCategory.hidden = true;
                logCategory.paths = logPaths;
                logCategory.totalSize = fileSize;
                logCategory.summary = FileSizeUtil.formatBytesWithUnit(fileSize);
                logCategory.name = context.getString(R.string.clean_log);
                logCategory.iconRes = R.drawable.icon_ad;
                adGroup.timestamp += logCategory.totalSize;
                selectedJunkSize += logCategory.totalSize;
                totalJunkSize += logCategory.totalSize;
                results.add(logCategory);
                Bundle bundle = new Bundle();
                bundle.putString("name", logCategory.name);
                adScanProgress = (18);
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
            // Same as the log entry, built from tmpPaths under the tmp label.
            if (tmpPaths.size() > 0 && CleanThrottle.isAdCleanDue(context, context.getString(R.string.clean_tmp))) {
                long fileSize = 0;
                for (String key : tmpPaths) {
                    fileSize += AssetUtils.getFileSize(new File(key));
                }
                JunkCategory tmpCategory = new JunkCategory();
                tmpCategory.hidden = true;
                tmpCategory.paths = tmpPaths;
                tmpCategory.totalSize = fileSize;
                tmpCategory.summary = FileSizeUtil.formatBytesWithUnit(fileSize);
                tmpCategory.name = context.getString(R.string.clean_tmp);
                tmpCategory.iconRes = R.drawable.icon_ad;
                selectedJunkSize += tmpCategory.totalSize;
                adGroup.timestamp += tmpCategory.totalSize;
                totalJunkSize += tmpCategory.totalSize;

                results.add(tmpCategory);

                Bundle bundle = new Bundle();
                bundle.putString("name", tmpCategory.name);
                adScanProgress = (19);
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            // The default group from AssetUtils is added last, hidden, with its size counted as
            // selected.
            JunkCategory defaultCategory = AssetUtils.getDefaultGroup(context);
            if (defaultCategory != null && CleanThrottle.isAdCleanDue(context, defaultCategory.name)) {
                defaultCategory.hidden = true;
                adGroup.timestamp += defaultCategory.totalSize;
                selectedJunkSize += defaultCategory.totalSize;
                totalJunkSize += defaultCategory.totalSize;
                results.add(defaultCategory);
                Bundle bundle = new Bundle();
                bundle.putString("name", defaultCategory.name);
                adScanProgress = (20);
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }

            Collections.sort(results);

            adGroup.path = FileSizeUtil.formatBytesWithUnit(adGroup.timestamp);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Looks for apk, .log and .tmp files: first in each package-named folder directly under every
     * storage root, then in a full walk of each root. Apk files become entries of group 1 when
     * parseApkInfo accepts them; log and tmp paths are only gathered here, for AdScanThread.
     */
    class FileScanThread extends Thread {
        private ArrayList<String> dirNames;

        private ArrayList<JunkCategory> results = new ArrayList<JunkCategory>();
        private ArrayList<String> skippedPaths = new ArrayList<String>();

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Besides installing group 1, this starts AdScanThread, because logPaths
                        // and tmpPaths are complete only now. It sends no message 2:
                        // fileGroup.enabled was already cleared in run, and AdScanThread's handler
                        // sends the check.
                        junkAdapter.setGroup(1, fileGroup);
                        junkAdapter.setChildren(1, results);
                        junkAdapter.updateGroupCheckBox(results, 1);
                        fileScanProgress = 20;
                        uiHandler.sendEmptyMessage(1);
                        new AdScanThread().start();
                        break;
                }
            }
        };

        private ConfigEntry fileGroup = (ConfigEntry) junkAdapter.getGroup(1);
        private String externalPath;
        private String secondaryPath;
        private boolean hasSecondary;

        public FileScanThread() {
            externalPath = StorageUtils.getExternalStoragePath();
            secondaryPath = StorageUtils.getSecondaryStoragePath(context);

            if (!TextUtils.isEmpty(secondaryPath)) {
                hasSecondary = true;
            }
        }

        @Override
        public void run() {
            super.run();

            dirNames = new ArrayList<String>();
            // Folder names come from MyApplication's package name list.
            dirNames.addAll(MyApplication.getInstance().getPackageNames());

            for (int i = 0; i < dirNames.size(); i++) {
                String name = dirNames.get(i);
                scanDirFiles(new File(externalPath, name));
                Bundle bundle = new Bundle();
                bundle.putString("name", name);
                // This phase reports a fixed progress of 5, and 10 for the secondary root; the
                // final report sets 19 and the handler 20.
                fileScanProgress = 5;
                Message message = new Message();
                message.what = 0;
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
            // The whole external root is then walked; excluded folders are cut off inside
            // scanRecursive.
            scanRecursive(new File(externalPath));

            if (hasSecondary) {
                for (int i = 0; i < dirNames.size(); i++) {
                    String name = dirNames.get(i);
                    scanDirFiles(new File(secondaryPath, name));
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    fileScanProgress = 10;
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    uiHandler.sendMessage(message);
                }
                scanRecursive(new File(secondaryPath));
            }

            Bundle bundle = new Bundle();
            bundle.putString("name", externalPath);
            fileScanProgress = 19;
            Message message = new Message();
            message.what = 0;
            message.setData(bundle);
            uiHandler.sendMessage(message);

            Collections.sort(results);
            fileGroup.path = FileSizeUtil.formatBytesWithUnit(fileGroup.timestamp);
            fileGroup.enabled = false;
            handler.sendEmptyMessage(0);
        }

        /**
         * Looks one level into dir, returning at once when listFiles gives null, as it does for a
         * path that is not a readable directory, or no entries; the destroyed flag is checked
         * before and during the loop.
         */
        public void scanDirFiles(File dir) {
            if (destroyed) {
                return;
            }
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                if (destroyed) {
                    return;
                }
                String fileName = dir.getName();
                if (fileName == null || fileName.length() == 0) {
                    continue;
                }
                if (fileName.endsWith(".apk")) {
                    if (whiteList != null && !whiteList.contains(dir.getAbsolutePath()) && !skippedPaths.contains(dir.getAbsolutePath())) {
                        JunkCategory item = new JunkCategory();
                        item.apkPath = dir.getAbsolutePath();
                        if (parseApkInfo(item) && CleanThrottle.isApkCleanDue(context, item.name)) {
                            item.summary = FileSizeUtil.formatBytesWithUnit(item.totalSize);
                            item.paths.add(item.apkPath);
                            item.label = item.apkPath;
                            fileGroup.timestamp += item.totalSize;

                            if (cacheWhiteApps.contains(item.label)) {
                                item.selected = false;
                            } else {
                                item.selected = true;
                                selectedJunkSize += item.totalSize;
                            }
                            results.add(item);
                            totalJunkSize += item.totalSize;
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                } else if (fileName.toLowerCase().endsWith(".log")) {
                    logPaths.add(dir.getAbsolutePath());
                } else if (fileName.toLowerCase().endsWith(".tmp")) {
                    tmpPaths.add(dir.getAbsolutePath());
                }
            }
        }

        /**
         * Depth-first walk: a visible file is classified by its name, and a directory is entered
         * unless it matches one of junkDirExcludes under either root. Hidden files are skipped but
         * hidden directories are still entered, and the recursion goes as deep as the folder tree.
         */
        public void scanRecursive(File dir) {
            if (destroyed) {
                return;
            }
            if (dir.isFile() && !dir.isHidden()) {
                String fileName = dir.getName();
                if (fileName == null || fileName.length() == 0) {
                    return;
                }
                // The apk check is case-sensitive while .log and .tmp are matched in lower case,
                // so NAME.LOG is gathered but NAME.APK is not parsed.
                if (fileName.endsWith(".apk")) {
                    if (whiteList != null && !whiteList.contains(dir.getAbsolutePath()) && !skippedPaths.contains(dir.getAbsolutePath())) {
                        JunkCategory item = new JunkCategory();
                        item.apkPath = dir.getAbsolutePath();
                        // parseApkInfo must accept the file and CleanThrottle must report its app
                        // name as due. label, which parseApkInfo set to the package name, is then
                        // replaced by the apk path, so unchecking remembers that exact file.
                        if (parseApkInfo(item) && CleanThrottle.isApkCleanDue(context, item.name)) {
                            item.summary = FileSizeUtil.formatBytesWithUnit(item.totalSize);
                            item.paths.add(item.apkPath);
                            item.label = item.apkPath;
                            fileGroup.timestamp += item.totalSize;

                            if (cacheWhiteApps.contains(item.label)) {
                                item.selected = false;
                            } else {
                                item.selected = true;
                                selectedJunkSize += item.totalSize;
                            }
                            results.add(item);
                            totalJunkSize += item.totalSize;
                            uiHandler.sendEmptyMessage(1);
                        }
                    }
                } else if (fileName.toLowerCase().endsWith(".log")) {
                    logPaths.add(dir.getAbsolutePath());
                } else if (fileName.toLowerCase().endsWith(".tmp")) {
                    tmpPaths.add(dir.getAbsolutePath());
                }
            } else if (dir.isDirectory()) {
                for (String exclude : junkDirExcludes) {
                    // With root /sdcard, the folder /sdcard/LOST.DIR gives /sdcard/LOST.DIR/,
                    // which equals the root plus /LOST.DIR/, so the walk skips it and everything
                    // below it.
                    if ((externalPath + exclude).equals(dir.getAbsolutePath() + "/")) {
                        return;
                    }
                }
                if (hasSecondary) {
                    for (String exclude : junkDirExcludes) {
                        if ((secondaryPath + exclude).equals(dir.getAbsolutePath() + "/")) {
                            return;
                        }
                    }
                }

                File[] files = dir.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File file : files) {
                    if (destroyed) {
                        return;
                    }
                    scanRecursive(file);
                }
            }
        }

        // true when the apk is not installed or not newer than the installed version
        public boolean parseApkInfo(JunkCategory junk) {
            // Fills size, summary, icon, name, package name in label, and versionName and
            // versionCode in priority from the apk. It reaches the hidden PackageParser and
            // AssetManager.addAssetPath by reflection, and any failure there returns false, so the
            // apk is not listed.
            String path = junk.apkPath;
            File file = new File(path);
            if (file != null && file.exists()) {
                junk.totalSize = file.length();
                junk.summary = FileSizeUtil.formatBytesWithUnit(junk.totalSize);
                try {
                    String PARSER_CLASS = "android.content.pm.PackageParser";
                    @SuppressWarnings("rawtypes")
                    Class pacakgeParser = Class.forName(PARSER_CLASS);
                    Object packageParser = null;
                    try {
                        // One form of PackageParser takes the archive path in its constructor;
                        // when that constructor is missing, the no-argument one is used.
                        packageParser = pacakgeParser.getConstructor(new Class[]{String.class}).newInstance(path);
                    } catch (Exception e1) {
                        packageParser = pacakgeParser.getConstructor().newInstance();
                    }
                    if (null == packageParser) {
                        return false;
                    }
                    Object parsePackage;
                    try {
                        DisplayMetrics metrics = new DisplayMetrics();
                        metrics.setToDefaults();
                        // Likewise the four-argument parsePackage is tried first, and the
                        // two-argument form is used when that call fails.
                        Method mParsePackage = pacakgeParser.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
                        parsePackage = mParsePackage.invoke(packageParser, new File(path), path, metrics, 0);
                    } catch (Exception e) {
                        Method mParsePackage = pacakgeParser.getDeclaredMethod("parsePackage", File.class, int.class);
                        parsePackage = mParsePackage.invoke(packageParser, new File(path), 0);
                    }

                    if (null == parsePackage) {
                        return false;
                    }

                    Field appInfoFld = parsePackage.getClass().getDeclaredField("applicationInfo");
                    if (null == appInfoFld.get(parsePackage)) {
                        return false;
                    }
                    ApplicationInfo info = (ApplicationInfo) appInfoFld.get(parsePackage);
                    // An AssetManager pointed at the apk, plus a Resources built on it with this
                    // app's display metrics and configuration, lets the apk's own icon and label
                    // resources be read.
                    Class assetMagCls = Class.forName("android.content.res.AssetManager");
                    Object assetMagCt = assetMagCls.newInstance();
                    Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
                    assetMag_addAssetPathMtd.invoke(assetMagCt, path);
                    Class resCls = Resources.class;
                    Resources mRes = context.getResources();
                    Constructor resCt = resCls.getConstructor(new Class[]{assetMagCt.getClass(), mRes.getDisplayMetrics().getClass(), mRes.getConfiguration().getClass()});
                    mRes = (Resources) resCt.newInstance(new Object[]{assetMagCt, mRes.getDisplayMetrics(), mRes.getConfiguration()});
                    if (info != null) {
                        if (info.icon != 0) {// 图标
                            Drawable icon = mRes.getDrawable(info.icon);
                            junk.icon = (icon);
                        }
                        if (info.labelRes != 0) {// 名称
                            junk.name = (String) mRes.getText(info.labelRes);
                        } else {
                            String fileName = file.getName();
                            // Without a label resource the file name minus its last extension is
                            // used, so Game.v2.apk gives Game.v2.
                            junk.name = (fileName.substring(0, fileName.lastIndexOf(".")));
                        }
                        junk.label = ((String) info.packageName);
                        // The archive's versionCode is stored in priority and compared with the
                        // installed one below.
                        PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                        if (packInfo != null) {
                            junk.versionName = packInfo.versionName;
                            junk.priority = packInfo.versionCode;
                        }
                        PackageManager packageManager = context.getPackageManager();
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(junk.label, 0);
                            if (packageInfo != null) {
                                // Archive versionCode 40 against installed 42 returns true, and 45
                                // against 42 returns false, so an apk newer than the installed app
                                // is not listed.
                                if (junk.priority <= packageInfo.versionCode) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            // An apk whose package is not installed is listed.
                            return true;
                        }
                        return true;
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Builds group 0: one system cache entry whose children are the per-app cache sizes the
     * package manager reports, and one entry per app for rule-based cache paths from
     * MyApplication's junk cache map.
     */
    class SystemCacheScanThread extends Thread {
        private ArrayList<JunkCategory> results = new ArrayList<JunkCategory>();
        private ConfigEntry cacheGroup = (ConfigEntry) junkAdapter.getGroup(0);
        /**
         * Inserted at index 0 of the results after sorting; CleanTask looks for it in that slot.
         */
        private JunkCategory systemCacheGroup = new JunkCategory();
        private String cacheDirPath;
        private String externalCacheDirPath;
        private boolean hasExternalCache;
        /**
         * Set before each size query and cleared by the observer callback or by a failed call; run
         * polls it as a second wait after the latch.
         */
        private boolean sizeCallbackPending;

        public SystemCacheScanThread() {
            systemCacheGroup.name = (getString(R.string.clean_system_cache));
            systemCacheGroup.icon = context.getResources().getDrawable(R.drawable.icon_system_cache);
            systemCacheGroup.selected = true;

            cacheDirPath = StorageUtils.getExternalStoragePath();
            externalCacheDirPath = StorageUtils.getSecondaryStoragePath(context);

            if (!TextUtils.isEmpty(externalCacheDirPath)) {
                hasExternalCache = true;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Same hand-over as the other scanners, for group 0.
                        junkAdapter.setGroup(0, cacheGroup);
                        junkAdapter.setChildren(0, results);
                        junkAdapter.updateGroupCheckBox(results, 0);
                        systemCacheProgress = 20;
                        cacheGroup.enabled = false;
                        uiHandler.sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(2);
                        break;
                }
            }
        };

        @Override
        public void run() {
            super.run();
            final PackageManager packageManager = getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

            final int sum = packageInfos.size();
            // With no installed packages the loop is skipped, and only the system cache entry, if
            // due, is added.
            if (packageInfos.size() > 0) {
                final int count = packageInfos.size();
                ArrayList<JunkItem> childs = new ArrayList<JunkItem>();

                HashMap<String, ArrayList<KeyValue>> junkKeyValueMap = new HashMap<String, ArrayList<KeyValue>>();
                try {
                    // A null map or any exception while copying leaves the rule map empty, so only
                    // system cache sizes are gathered.
                    if (MyApplication.getInstance().getJunkCacheMap() != null) {
                        junkKeyValueMap.putAll(MyApplication.getInstance().getJunkCacheMap());
                    }
                } catch (Exception e) {
                }
                for (int i = 0; i < count && !destroyed; i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    if (packageInfo == null) {
                        continue;
                    }
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (appInfo == null) {
                        continue;
                    }
                    if (appInfo.packageName.equals(getPackageName())) {
                        continue;
                    }
                    if (appInfo.sourceDir == null) {
                        continue;
                    }

                    // Only user apps are scanned, and updated system apps count as user apps.
                    boolean userApp = false;
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        userApp = true;
                    } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        userApp = true;
                    }
                    if (!userApp) {
                        continue;
                    }

                    final JunkItem junkItem = new JunkItem();
                    junkItem.title = (appInfo.loadLabel(packageManager).toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("name", junkItem.title);
                    // Progress is (i + 1) * 20 / sum over all installed packages, skipped ones
                    // included, so with 200 packages the fiftieth gives 5.
                    systemCacheProgress = ((i + 1) * 20 / sum);
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    uiHandler.sendMessage(message);

                    // description carries the package name; CacheItemAdapter opens that app's
                    // settings for such items instead of deleting paths.
                    junkItem.description = appInfo.packageName;
                    if (CleanThrottle.isCacheCleanDue(context, systemCacheGroup.name)) {
                        sizeCallbackPending = true;
                        try {
                            final CountDownLatch latch = new CountDownLatch(1);
                            Method mGetPackageSizeInfoMethod;
                            // getPackageSizeInfo is reached by reflection. Its answer arrives
                            // through the observer on another thread, and the latch makes this
                            // thread wait for it.
                            mGetPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class,
                                    IPackageStatsObserver.class);
                            IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    if (pStats != null) {
                                        // Cache size is internal plus external cache bytes; a null
                                        // PackageStats leaves the size at its default.
                                        junkItem.size = pStats.cacheSize + pStats.externalCacheSize;
                                    }
                                    latch.countDown();
                                    sizeCallbackPending = false;
                                }
                            };
                            mGetPackageSizeInfoMethod.invoke(packageManager, junkItem.description, observer);
                            latch.await();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed query gets no callback, so it ends the wait here.
                            sizeCallbackPending = false;
                        }
                        while (sizeCallbackPending) {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Apps with cache become children of the system cache entry. Their bytes go
                    // into totalJunkSize here, while selectedJunkSize receives the entry's whole
                    // total once, after the loop.
                    if (junkItem.size > 0) {
                        if (CleanThrottle.isCacheCleanDue(context, systemCacheGroup.name)) {
                            junkItem.icon = appInfo.loadIcon(packageManager);
                            junkItem.summary = FileSizeUtil.formatBytesWithUnit(junkItem.size);
                            systemCacheGroup.totalSize += junkItem.size;
                            cacheGroup.timestamp += junkItem.size;
                            totalJunkSize += junkItem.size;
                            childs.add(junkItem);
                            uiHandler.sendEmptyMessage(1);
                        }
                    }

                    // Rule-based cache paths are checked only when the app's label is due in
                    // CleanThrottle.
                    if (CleanThrottle.isCacheCleanDue(context, junkItem.title)) {
                        ArrayList<KeyValue> keyValues = junkKeyValueMap.get(appInfo.packageName);
                        if (keyValues != null && keyValues.size() > 0) {
                            JunkCategory junkCategory = new JunkCategory();
                            ArrayList<JunkItem> junkItems = new ArrayList<JunkItem>();
                            for (int k = 0; k < keyValues.size(); k++) {
                                KeyValue value = keyValues.get(k);
                                // "<<<" marks a path pattern that has to be resolved against the storage root
                                if (value.value.contains("<<<")) {
                                    // CacheLoader resolves the pattern against the storage root
                                    // and is given whiteList; a non-empty match with a positive
                                    // total size becomes one child item.
                                    ArrayList<String> paths = CacheLoader.resolveMatchingPaths(cacheDirPath, value.value, whiteList);
                                    if (paths.size() > 0) {
                                        long size = AssetUtils.getTotalSize(paths);
                                        if (size > 0) {
                                            JunkItem item = new JunkItem();
                                            item.title = (value.key);
                                            item.name = (junkItem.title);
                                            item.paths.addAll(paths);
                                            item.type = (R.drawable.icon_cache);
                                            item.size = (size);
                                            item.summary = FileSizeUtil.formatBytesWithUnit(item.size);
                                            junkCategory.totalSize += item.size;
                                            junkCategory.paths.addAll(paths);
                                            junkItems.add(item);
                                        }
                                    }
                                    if (hasExternalCache) {
                                        ArrayList<String> pathsExternal = CacheLoader.resolveMatchingPaths(externalCacheDirPath, value.value, whiteList);
                                        if (pathsExternal.size() > 0) {
                                            long size = AssetUtils.getTotalSize(pathsExternal);
                                            if (size > 0) {
                                                JunkItem item = new JunkItem();
                                                item.title = (value.key);
                                                item.name = (junkItem.title);
                                                item.paths.addAll(pathsExternal);
                                                item.type = (R.drawable.icon_cache);
                                                item.size = (size);
                                                item.summary = FileSizeUtil.formatBytesWithUnit(item.size);
                                                junkCategory.totalSize += item.size;
                                                junkCategory.paths.addAll(pathsExternal);
                                                junkItems.add(item);
                                            }
                                        }
                                    }
                                } else if (whiteList != null) {
                                    // Plain relative paths are checked directly on each root, the
                                    // same existence, white-list and positive-size tests as
                                    // elsewhere.
                                    if (!whiteList.contains(new File(cacheDirPath, value.value).getAbsolutePath()) && new File(cacheDirPath, value.value).exists()) {
                                        long size = AssetUtils.getFileSize(new File(cacheDirPath, value.value));
                                        if (size > 0) {
                                            JunkItem item = new JunkItem();
                                            item.title = (value.key);
                                            item.name = junkItem.title;
                                            item.paths.add(new File(cacheDirPath, value.value).getAbsolutePath());
                                            item.type = (R.drawable.icon_cache);
                                            item.size = (size);
                                            item.summary = FileSizeUtil.formatBytesWithUnit(item.size);
                                            junkCategory.totalSize += item.size;
                                            junkCategory.paths.add(new File(cacheDirPath, value.value).getAbsolutePath());
                                            junkItems.add(item);
                                        }
                                    }

                                    if (hasExternalCache) {
                                        if (!whiteList.contains(new File(externalCacheDirPath, value.value).getAbsolutePath()) && new File(externalCacheDirPath, value.value).exists()) {
                                            long size = AssetUtils.getFileSize(new File(externalCacheDirPath, value.value));
                                            if (size > 0) {
                                                JunkItem item = new JunkItem();
                                                item.title = value.key;
                                                item.name = junkItem.title;
                                                item.paths.add(new File(externalCacheDirPath, value.value).getAbsolutePath());
                                                item.type = R.drawable.icon_cache;
                                                item.size = size;
                                                item.summary = FileSizeUtil.formatBytesWithUnit(item.size);
                                                junkCategory.totalSize += item.size;
                                                junkCategory.paths.add(new File(externalCacheDirPath, value.value).getAbsolutePath());
                                                junkItems.add(item);
                                            }
                                        }
                                    }
                                }
                            }
                            // An app entry is kept only when at least one child item survived;
                            // children feeds the nested list shown when the row is expanded.
                            if (junkItems.size() > 0) {
                                Collections.sort(junkItems);
                                junkCategory.summary = FileSizeUtil.formatBytesWithUnit(junkCategory.totalSize);
                                junkCategory.name = junkItem.title;
                                junkCategory.label = appInfo.packageName;
                                junkCategory.icon = appInfo.loadIcon(packageManager);
                                junkCategory.children = junkItems;

                                if (cacheWhiteApps.contains(junkCategory.label)) {
                                    junkCategory.selected = false;
                                } else {
                                    junkCategory.selected = true;
                                    selectedJunkSize += junkCategory.totalSize;
                                }
                                results.add(junkCategory);
                                totalJunkSize += junkCategory.totalSize;
                                cacheGroup.timestamp += junkCategory.totalSize;

                                uiHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }

                // The system cache entry's checked state follows the unchecked list by its name,
                // like any other entry.
                if (CleanThrottle.isCacheCleanDue(context, systemCacheGroup.name)) {
                    systemCacheGroup.summary = FileSizeUtil.formatBytesWithUnit(systemCacheGroup.totalSize);
                    Collections.sort(childs);
                    systemCacheGroup.children = childs;
                    systemCacheGroup.label = systemCacheGroup.name;
                    if (cacheWhiteApps.contains(systemCacheGroup.label)) {
                        systemCacheGroup.selected = false;
                    } else {
                        systemCacheGroup.selected = true;
                        selectedJunkSize += systemCacheGroup.totalSize;
                    }
                }
            }

            // Results are sorted first and the system cache entry inserted at 0 afterwards, so the
            // sort never moves it.
            Collections.sort(results);
            if (CleanThrottle.isCacheCleanDue(context, systemCacheGroup.name)) {
                results.add(0, systemCacheGroup);
            }
            cacheGroup.path = FileSizeUtil.formatBytesWithUnit(cacheGroup.timestamp);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Backs the expandable list: a group row per ConfigEntry and a child row per JunkCategory,
     * with checkbox logic that keeps selectedJunkSize in step with what is checked.
     * ConfigEntry.visible serves as the group's checked state and enabled as its still-scanning
     * state.
     */
    class JunkGroupAdapter extends PinnedHeaderExpandableAdapter {
        private LayoutInflater inflater;
        private ArrayList<ArrayList<JunkCategory>> children;
        private ArrayList<ConfigEntry> groups;

        /**
         * The checkbox last bound for each group position, so selection changes can update it
         * directly.
         */
        private Map<Integer, CheckBox> checkBoxes = new HashMap<Integer, CheckBox>();

        public JunkGroupAdapter(ArrayList<ConfigEntry> group, ArrayList<ArrayList<JunkCategory>> child) {
            super(context, junkListView);
            this.groups = group;
            this.children = child;
            inflater = LayoutInflater.from(context);
        }

        private ArrayList<ArrayList<JunkCategory>> childLists() {
            return children;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        public ArrayList<ConfigEntry> getGroups() {
            return groups;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (groups.size() == 0) {
                return 0;
            }
            return children.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Replace a whole child list or group and refresh; scanners call these from their handlers
         * on the main thread.
         */
        public void setChildren(int groupPosition, ArrayList<JunkCategory> arrayList) {
            this.children.set(groupPosition, arrayList);
            this.notifyDataSetChanged();
        }

        public void setGroup(int groupPosition, ConfigEntry configEntry) {
            this.groups.set(groupPosition, configEntry);
            this.notifyDataSetChanged();
        }

        /**
         * Removes the group and its child list together so the two lists keep matching indices.
         */
        public void removeGroup(int groupPosition) {
            this.groups.remove(groupPosition);
            this.children.remove(groupPosition);
            this.notifyDataSetChanged();
        }

        /**
         * Binds one entry row: name, size, checkbox and icon, preferring a loaded Drawable over
         * the resource id. Rows with children show an indicator and, when expanded, a nested list
         * of their items.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            final JunkCategory item;
            JunkChildViewHolder childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_junk, parent, false);
                childHolder = new JunkChildViewHolder();
                childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                childHolder.indicator = (ImageView) convertView.findViewById(R.id.iv_indicator);
                childHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                childHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                childHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
                childHolder.childList = (NoScrollListView) convertView.findViewById(R.id.lv_cache);
                // The holder is stored with the layout id as the tag key.
                convertView.setTag(R.layout.item_junk, childHolder);
            } else {
                childHolder = (JunkChildViewHolder) convertView.getTag(R.layout.item_junk);
            }
            item = (JunkCategory) getChild(groupPosition, childPosition);
            childHolder.nameText.setText(item.name);
            childHolder.sizeText.setText(item.summary);
            childHolder.checkBox.setChecked(item.selected);
            if (item.icon != null) {
                childHolder.icon.setImageDrawable(item.icon);
            } else {
                childHolder.icon.setImageResource(item.iconRes);
            }
            // Flipping an entry also writes its label into or out of the unchecked list, so a
            // later scan creates it in the same state; then the running size and the group
            // checkbox follow.
            childHolder.checkBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    item.selected = (!item.selected);
                    if (item.selected) {
                        WhiteListManager.getInstance().removeCacheWhiteApp(context, item.label);
                    } else {
                        WhiteListManager.getInstance().addCacheWhiteApp(context, item.label);
                    }
                    updateChildSelection(groupPosition, childPosition);
                    updateGroupCheckBox(children.get(groupPosition), groupPosition);
                }
            });
            if (item.children.size() > 0) {
                childHolder.indicator.setVisibility(View.VISIBLE);
            } else {
                childHolder.indicator.setVisibility(View.INVISIBLE);
            }

            if (item.children.size() > 0) {
                if (item.expanded) {
                    childHolder.childList.setVisibility(View.VISIBLE);
                    childHolder.childList.setAdapter(new CacheItemAdapter(item));
                    childHolder.indicator.setImageResource(R.drawable.list_indicator_up);
                } else {
                    childHolder.childList.setVisibility(View.GONE);
                    childHolder.indicator.setImageResource(R.drawable.list_indicator_down);
                }
            } else {
                childHolder.childList.setVisibility(View.GONE);
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigEntry group = (ConfigEntry) getGroup(groupPosition);
                    final String title = group.name;
                    // Rows of the cache group only expand or collapse their nested list; rows of
                    // other groups open a dialog to clean, kill or ignore.
                    if (getString(R.string.clean_cache).equals(title)) {
                        if (item.children.size() > 0) {
                            item.expanded = (!item.expanded);
                            notifyDataSetChanged();
                        }
                    } else {
                        final JunkFileDialog dialog = new JunkFileDialog(context, new JunkFileDialog.JunkDialogListener() {

                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onRightClick() {
                                try {
                                    // Process rows kill every pid and call killBackgroundProcesses
                                    // with the package name, other rows delete their paths. In
                                    // both cases the row is removed by position, the group total
                                    // and both counters drop by the entry size, and the header is
                                    // refreshed.
                                    if (getString(R.string.clean_process).equals(title)) {
                                        for (Integer id : item.ids) {
                                            android.os.Process.killProcess(id);
                                        }
                                        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                                        manager.killBackgroundProcesses(item.label);
                                        // The bound check keeps a position that no longer fits the
                                        // shrunken list from throwing.
                                        if (children.get(groupPosition) != null
                                                && childPosition < children.get(groupPosition).size()) {
                                            children.get(groupPosition).remove(childPosition);
                                        }
                                        ConfigEntry group = groups.get(groupPosition);
                                        group.timestamp -= item.totalSize;
                                        group.path = FileSizeUtil.formatBytesWithUnit(group.timestamp);
                                        notifyDataSetChanged();
                                        selectedJunkSize -= item.totalSize;
                                        totalJunkSize -= item.totalSize;
                                        updateSizeText();
                                        ToastUtils.showToast(context, getString(R.string.process_clean_result, item.summary));
                                    } else {
                                        AssetUtils.deleteFiles(item.paths);
                                        if (children.get(groupPosition) != null
                                                && childPosition < children.get(groupPosition).size()) {
                                            children.get(groupPosition).remove(childPosition);
                                        }
                                        ConfigEntry group = groups.get(groupPosition);
                                        group.timestamp -= item.totalSize;
                                        group.path = FileSizeUtil.formatBytesWithUnit(group.timestamp);
                                        notifyDataSetChanged();
                                        selectedJunkSize -= item.totalSize;
                                        totalJunkSize -= item.totalSize;
                                        updateSizeText();
                                        ToastUtils.showToast(context, getString(R.string.file_clean_result, item.summary));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                        dialog.showGroup(item);
                        if (!getString(R.string.clean_process).equals(title)) {
                            dialog.setContent(getString(R.string.content_file, item.summary));
                            dialog.setRightTextRes(R.string.dialog_btn_clean);
                            // Hidden entries, the extra, log, tmp and default ad entries, get no
                            // ignore button.
                            if (!item.hidden) {
                                dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            dialog.dismiss();
                                            // Ignoring stores the entry's paths under its name in
                                            // the path white list, which every scanner skips next
                                            // time, then removes the row as a clean would.
                                            WhiteListManager.getInstance().addPathWhites(context, item.name, item.paths);
                                            if (children.get(groupPosition) != null
                                                    && childPosition < children.get(groupPosition).size()) {
                                                children.get(groupPosition).remove(childPosition);
                                            }
                                            ConfigEntry group = groups.get(groupPosition);
                                            group.timestamp -= item.totalSize;
                                            group.path = FileSizeUtil.formatBytesWithUnit(group.timestamp);
                                            notifyDataSetChanged();
                                            selectedJunkSize -= item.totalSize;
                                            totalJunkSize -= item.totalSize;
                                            updateSizeText();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } else {
                            dialog.setContent(getString(R.string.process_file, item.summary, item.label));
                            dialog.setRightTextRes(R.string.dialog_btn_kill_process);
                            dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        // Ignoring a process saves its package as a white list
                                        // process, which ProcessScanThread reads before listing
                                        // anything.
                                        WhiteProcess process = new WhiteProcess();
                                        process.packageName = item.label;
                                        // A white list process with systemApp set is skipped by
                                        // ProcessScanThread, whether it is a user or a system app.
                                        process.systemApp = true;
                                        WhiteListManager.getInstance().saveProcess(context, process);
                                        if (children.get(groupPosition) != null
                                                && childPosition < children.get(groupPosition).size()) {
                                            children.get(groupPosition).remove(childPosition);
                                        }
                                        ConfigEntry group = groups.get(groupPosition);
                                        group.timestamp -= item.totalSize;
                                        group.path = FileSizeUtil.formatBytesWithUnit(group.timestamp);
                                        notifyDataSetChanged();
                                        selectedJunkSize -= item.totalSize;
                                        totalJunkSize -= item.totalSize;
                                        updateSizeText();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                        dialog.setLeftTextRes(R.string.dialog_btn_cancel);
                        dialog.show();
                    }
                }
            });
            return convertView;
        }

        /**
         * Binds one group row: visible drives the checkbox, enabled swaps the checkbox for a
         * spinner while the group scans, path shows the formatted total and type the icon.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            JunkGroupViewHolder groupHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(JunkCleanActivity.this.context).inflate(R.layout.group_junk, parent, false);
                groupHolder = new JunkGroupViewHolder();
                groupHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                groupHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                groupHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                groupHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
                groupHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_scanning);
                convertView.setTag(R.layout.group_junk, groupHolder);
            } else {
                groupHolder = (JunkGroupViewHolder) convertView.getTag(R.layout.group_junk);
            }
            // Recorded on each bind so updateGroupCheckBox and updateGroupCheck reach the box
            // currently shown for this position.
            checkBoxes.put(groupPosition, groupHolder.checkBox);
            try {
                ConfigEntry homeEntry = groups.get(groupPosition);
                groupHolder.title.setText(homeEntry.name);
                groupHolder.icon.setImageResource(homeEntry.type);
                groupHolder.checkBox.setChecked(homeEntry.visible);
                if (homeEntry.enabled) {
                    groupHolder.checkBox.setVisibility(View.GONE);
                    groupHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.progressBar.setVisibility(View.GONE);
                    groupHolder.checkBox.setVisibility(View.VISIBLE);
                }
                groupHolder.sizeText.setText(homeEntry.path);
                // Stays disabled until uiHandler sets groupSelectable after all scans.
                groupHolder.checkBox.setEnabled(groupSelectable);
                groupHolder.checkBox.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        updateGroupCheck(groupPosition);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        class JunkChildViewHolder {
            private TextView nameText;
            private TextView sizeText;
            private ImageView icon;
            private ImageView indicator;
            private CheckBox checkBox;
            private NoScrollListView childList;
        }

        class JunkGroupViewHolder {
            TextView title;
            TextView sizeText;
            ImageView icon;
            CheckBox checkBox;
            ProgressBar progressBar;
        }

        /**
         * Handles a tap on a group checkbox: when no child is selected the whole group gets
         * selected, otherwise the whole group is cleared. So 0 of 3 selected selects all three,
         * while 2 of 3 or 3 of 3 clears all; an empty group counts as none selected and sets
         * visible to true.
         */
        private void updateGroupCheck(int groupPosition) {
            boolean visible;
            ArrayList<JunkCategory> childs = children.get(groupPosition);
            int selected = 0;
            int unSelect = 0;
            for (JunkCategory c : childs) {
                if (!c.selected) {
                    unSelect++;
                } else {
                    selected++;
                }
            }
            if (unSelect == childs.size()) {
                visible = true;
                CheckBox box = checkBoxes.get(groupPosition);
                if (box != null) {
                    box.setChecked(true);
                    box.setSelected(false);
                }
            } else if (selected == childs.size()) {
                visible = false;
                CheckBox box = checkBoxes.get(groupPosition);
                if (box != null) {
                    box.setChecked(false);
                    box.setSelected(false);
                }
            } else {
                visible = false;
                CheckBox box = checkBoxes.get(groupPosition);
                if (box != null) {
                    box.setChecked(false);
                    box.setSelected(false);
                }
            }
            ConfigEntry entry = (ConfigEntry) getGroup(groupPosition);
            entry.visible = visible;
            toggleGroupSelection(groupPosition);
        }

        /**
         * Fills the pinned header with the group's name, formatted total and icon, always showing
         * the checkbox and never the spinner; it also refreshes that group row's checkbox through
         * updateGroupCheckBox.
         */
        @Override
        public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
            ConfigEntry group = groups.get(groupPosition);
            TextView title = (TextView) header.findViewById(R.id.tv_title);
            ImageView icon = (ImageView) header.findViewById(R.id.iv_icon);
            CheckBox checkBox = (CheckBox) header.findViewById(R.id.cb_checked);
            TextView sizeText = (TextView) header.findViewById(R.id.tv_size);
            ProgressBar progressBar = (ProgressBar) header.findViewById(R.id.pb_scanning);
            progressBar.setIndeterminate(true);
            updateGroupCheckBox(children.get(groupPosition), groupPosition);
            title.setText(group.name);
            sizeText.setText(group.path);
            icon.setImageResource(group.type);
            progressBar.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);

            checkBox.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
        }

        /**
         * Applies the group's visible flag to all its children. Only children whose state changes
         * move selectedJunkSize, so repeating the call adds nothing: children of 10, 20 and 30
         * bytes with only the 20 selected add 40 when checked is true.
         */
        public void toggleGroupSelection(int groupPosition) {
            boolean checked = ((ConfigEntry) getGroup(groupPosition)).visible;
            if (checked) {// 全部选中
                for (JunkCategory child : children.get(groupPosition)) {
                    if (!child.selected) {
                        child.selected = true;
                        selectedJunkSize += child.totalSize;
                    }
                }
            } else {
                for (JunkCategory child : children.get(groupPosition)) {
                    if (child.selected) {
                        child.selected = false;
                        selectedJunkSize -= child.totalSize;
                    }
                }
            }

            notifyDataSetChanged();
            String sizes[] = FileSizeUtil.formatBytesAuto(selectedJunkSize).split("##");
            scanSizeText.setText(sizes[0]);
            memoryUnitText.setText(sizes[1]);
        }

        /**
         * Called after the child's selected flag was flipped, so it adds the size when now
         * selected and subtracts it when now cleared; the group counts as checked only when every
         * child is selected.
         */
        public void updateChildSelection(int groupPosition, int childPosition) {
            JunkCategory item = (JunkCategory) getChild(groupPosition, childPosition);
            ConfigEntry group = (ConfigEntry) getGroup(groupPosition);
            if (item.selected) {
                selectedJunkSize += item.totalSize;
            } else {
                selectedJunkSize -= item.totalSize;
            }
            boolean allChecked = true;
            for (JunkCategory child : children.get(groupPosition)) {
                if (!child.selected) {
                    allChecked = false;
                    break;
                }
            }
            group.visible = allChecked;
            notifyDataSetChanged();
            String sizes[] = FileSizeUtil.formatBytesAuto(selectedJunkSize).split("##");
            scanSizeText.setText(sizes[0]);
            memoryUnitText.setText(sizes[1]);
        }

        /**
         * Three states: none selected unchecks, all selected checks, and a mix unchecks and sets
         * the view's selected state. An empty list counts as none selected. Nothing happens until
         * the checkbox map has more entries than groupPosition, which is the case only after group
         * rows have been bound.
         */
        public void updateGroupCheckBox(ArrayList<JunkCategory> children, int groupPosition) {
            try {
                if (checkBoxes.size() > groupPosition) {
                    CheckBox checkBox = checkBoxes.get(groupPosition);
                    if (checkBox == null) {
                        return;
                    }
                    int selectCount = 0;
                    int notSelectCount = 0;
                    for (int i = 0; i < children.size(); i++) {
                        JunkCategory item = children.get(i);
                        if (item.selected) {
                            selectCount++;
                        } else {
                            notSelectCount++;
                        }
                    }
                    if (selectCount == 0 && notSelectCount == children.size()) {
                        checkBox.setChecked(false);
                        checkBox.setSelected(false);
                    } else if (notSelectCount == 0 && selectCount == children.size()) {
                        checkBox.setChecked(true);
                        checkBox.setSelected(false);
                    } else {
                        checkBox.setChecked(false);
                        checkBox.setSelected(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ArrayList<ArrayList<JunkCategory>> getChildLists() {
            return this.children;
        }

        /**
         * Returns the live child list of the first group with that name, or null once uiHandler
         * removed the group.
         */
        public ArrayList<JunkCategory> getChildrenByTitle(String title) {
            for (int i = 0; i < getGroupCount(); i++) {
                if (groups.get(i).name.equals(title)) {
                    return children.get(i);
                }
            }
            return null;
        }
    }

    /**
     * Lists the child items of one cache entry in the nested list under an expanded row. items is
     * the entry's own children list, so removals here change the entry.
     */
    class CacheItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private JunkCategory category;
        private ArrayList<JunkItem> items;

        public CacheItemAdapter(JunkCategory category) {
            this.inflater = LayoutInflater.from(context);
            this.category = category;
            this.items = category.children;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class CacheItemViewHolder {
            private TextView nameText;
            private TextView sizeText;
            private ImageView icon;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CacheItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_cache, null);
                holder = new CacheItemViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (CacheItemViewHolder) convertView.getTag();
            }
            final JunkItem item = items.get(position);
            holder.nameText.setText(item.title);
            if (item.icon != null) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageResource(item.type);
            }
            holder.sizeText.setText(item.summary);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final JunkFileDialog dialog = new JunkFileDialog(context, new JunkFileDialog.JunkDialogListener() {
                        @Override
                        public void onLeftClick() {
                        }

                        @Override
                        public void onRightClick() {
                            // Items without a description are rule-based paths and are deleted;
                            // system cache items carry a package name there and open that app's
                            // settings instead.
                            if (TextUtils.isEmpty(item.description)) {
                                AssetUtils.deleteFiles(item.paths);
                                // Removal uses the position captured when the row was bound.
                                items.remove(position);
                                notifyDataSetChanged();
                                selectedJunkSize -= item.size;
                                totalJunkSize -= item.size;
                                updateSizeText();
                                ToastUtils.showToast(context, getString(R.string.file_clean_result, item.summary));
                            } else {
                                AppPackageUtils.openAppSettings(context, item.description);
                            }
                        }
                    });
                    dialog.showItem(item);
                    if (TextUtils.isEmpty(item.description)) {
                        dialog.setContent(getString(R.string.content_cache_2, item.summary));
                    } else {
                        dialog.setContent(getString(R.string.content_cache, item.summary));
                    }
                    dialog.setLeftTextRes(R.string.dialog_btn_cancel);
                    dialog.setRightTextRes(R.string.dialog_btn_clean_cache);
                    if (TextUtils.isEmpty(item.description)) {
                        dialog.setExpandButton(R.string.junk_ignore, R.drawable.icon_small_add, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The white list key joins app name and rule name, so an app Foo
                                // with rule Thumbnails is stored as Foo(Thumbnails).
                                WhiteListManager.getInstance().addPathWhites(context, item.name + "(" + item.title + ")", item.paths);
                                // The clean deletes the app entry's paths, so the item's go too.
                                category.paths.removeAll(item.paths);
                                items.remove(position);
                                notifyDataSetChanged();
                                selectedJunkSize -= item.size;
                                totalJunkSize -= item.size;
                                updateSizeText();
                            }
                        });
                    }
                    dialog.show();
                }
            });
            return convertView;
        }

    }

    /**
     * Main-thread sink for all scanners. Message 0 shows the item being scanned, message 1 redraws
     * the counters and bar, and message 2 checks whether every group has finished and, if so, ends
     * the scan phase.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    long currentTime = System.currentTimeMillis();
                    // Message 0 redraws at most once per 200 ms and drops the rest: messages at
                    // 1000, 1150 and 1250 ms redraw only at 1000 and 1250.
                    if (currentTime - lastUpdateTime > 200) {
                        Bundle value = msg.getData();
                        String name = value.getString("name");
                        // During scanning the big number shows the total found, not the selected
                        // size.
                        long size = totalJunkSize;
                        String[] sizeUnit = FileSizeUtil.formatBytesAuto(size).split("##");
                        scanResultText.setText(getString(R.string.process_scanning, name));
                        scanSizeText.setText(sizeUnit[0]);
                        memoryUnitText.setText(sizeUnit[1]);
                        scanProgressBar.setProgress(systemCacheProgress + fileScanProgress + packageScanProgress + adScanProgress + processScanProgress);
                        lastUpdateTime = currentTime;
                    }
                    break;
                case 1:
                    String[] sizeUnit = FileSizeUtil.formatBytesAuto(totalJunkSize).split("##");
                    scanSizeText.setText(sizeUnit[0]);
                    memoryUnitText.setText(sizeUnit[1]);
                    scanProgressBar.setProgress(systemCacheProgress + fileScanProgress + packageScanProgress + adScanProgress + processScanProgress);
                    break;
                case 2:
                    // A group still marked enabled has not finished; the list is finalised only
                    // when no group is.
                    boolean isEmpty = true;
                    for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                        ConfigEntry group = (ConfigEntry) junkAdapter.getGroup(i);
                        if (group.enabled) {
                            isEmpty = false;
                        }
                    }
                    if (isEmpty) {
                        for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                            ConfigEntry group = (ConfigEntry) junkAdapter.getGroup(i);
                            // Groups with a byte total of 0 are removed, and i-- revisits the
                            // index that the removal shifted. Totals 5, 0, 0, 3 remove position 1
                            // twice and leave 5, 3.
                            if (group.timestamp == 0) {
                                junkAdapter.removeGroup(i);
                                i--;
                            }
                        }
                        groupSelectable = true;
                        junkListView.setEnabled(true);
                        for (int i = 0; i < junkAdapter.getGroupCount(); i++) {
                            junkListView.expandGroup(i);
                            // Every remaining group is expanded and given state 1 in the
                            // pinned-header adapter.
                            junkAdapter.setGroupState(i, 1);
                        }
                        junkAdapter.notifyDataSetChanged();
                        updateSizeText();
                        cleanButton.setEnabled(true);
                        cleanButton.setText(R.string.btn_clean_junk);
                        // A positive total shows the data panel, otherwise the empty result.
                        if (totalJunkSize > 0) {
                            dataLayout.setVisibility(View.VISIBLE);
                        } else {
                            showEmptyResult();
                        }
                    }
                    // The select-all listener is set on every message 2, each time replacing the
                    // previous one.
                    selectAllCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                            ArrayList<ArrayList<JunkCategory>> children = junkAdapter.childLists();
                            for (int i = 0; i < children.size(); i++) {
                                ArrayList<JunkCategory> childs = children.get(i);
                                for (int j = 0; j < childs.size(); j++) {
                                    JunkCategory child = childs.get(j);
                                    // The selected size follows each entry whose state changes.
                                    if (child.selected != checked) {
                                        selectedJunkSize += checked ? child.totalSize : -child.totalSize;
                                    }
                                    child.selected = checked;
                                }
                            }

                            // Group flags follow so their checkboxes redraw to match.
                            ArrayList<ConfigEntry> groups = junkAdapter.getGroups();
                            for (int i = 0; i < groups.size(); i++) {
                                ConfigEntry group = groups.get(i);
                                group.visible = checked;
                            }
                            junkAdapter.notifyDataSetChanged();
                            updateSizeText();
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Time of the last message 0 redraw, used for the 200 ms limit.
     */
    private long lastUpdateTime = 0;

    private AdController adLoader;
    /**
     * Written by onDestroy on the main thread and polled by the scanner loops.
     */
    private boolean destroyed;
    private LinearLayout admobContainer;
    private View mediaViewContainer;

    /**
     * Gets the ad SDK's controller and registers the listener; the ad itself is requested later by
     * showAd. A shown native ad is bound to the single-ad views, and its image result sets
     * adLoaded and adLoadFailed for CleanTask.
     */
    private void loadAd() {
        adLoader = AdManager.getInstance().getController();
        Map<String, String> props = new HashMap<String, String>();
        props.put("_site_id", "YOUR_SITE_ID");
        adLoader.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdShown(final AdItem adData) {
                if (adData != null) {
                    if (adData instanceof NativeAd) {
                        // A native ad hides the other ad container and uses the single-ad views.
                        admobContainer.setVisibility(View.GONE);
                        final NativeAd nativeAd = (NativeAd) adData;
                        nativeAd.setListener(new com.sollania.msdk.api.base.interaction.AdListener() {
                            @Override
                            public void onAdEvent(AdItem adData) {
                                Analytics.logContentSelect(context, firebaseAnalytics, adData, Analytics.clickAction);
                                // A click on the ad is logged and closes this screen.
                                finish();
                            }
                        });
                        nativeAd.bindView(adData, adClickText);
                        ImageLoader.display(context, adIcon, nativeAd.getIconUrl());
                        ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {

                            @Override
                            public void onImageLoaded(Bitmap bitmap, String url) {
                                // A null bitmap still sets adLoaded, so CleanTask stops waiting,
                                // while adLoadFailed keeps the ad from being slid in.
                                if (bitmap != null) {
                                    Analytics.logContentSelect(context, firebaseAnalytics, adData, Analytics.showAction);
                                    Bitmap tmp = BitmapUtils.processBitmap(context, bitmap);
                                    adImage.setImageBitmap(BitmapUtils.roundCorners(tmp, 90f));
                                    adTitle.setText(nativeAd.getTitle());
                                    adContent.setText(nativeAd.getDescription());
                                    adClickText.setText(nativeAd.getCallToAction());
                                    adLoaded = true;
                                    adLoadFailed = false;
                                } else {
                                    adLoaded = true;
                                    adLoadFailed = true;
                                }
                            }
                        });

                        // Text is set at once, before the image arrives; the image callback sets
                        // it again.
                        adTitle.setText(nativeAd.getTitle());
                        adContent.setText(nativeAd.getDescription());
                        adClickText.setText(nativeAd.getCallToAction());
                    }
                }
            }

            // Load errors are logged and sent to Firebase Analytics with a message holding the
            // error code.
            @Override
            public void onAdResponse(AdData adData) {
                Logger.sdkError("call onAdError:" + adData.getCode() + "  // " + adData.getMessage());
                adData.setMessage("Ad load error:" + adData.getCode());
                Analytics.logErrorEvent(context, firebaseAnalytics, adData);
            }
        });
    }

    /**
     * Requests an ad for slot 1, creating the controller first if loadAd has not run.
     */
    public void showAd() {
        if (adLoader == null) {
            loadAd();
        }
        AdSlotInfo build = new AdSlotInfo();
        build.setSlotCode("1");
        build.setTouchX(800);
        build.setTouchY(400);
        adLoader.loadAd(this, build);
    }

    /**
     * The back key is swallowed while backPressBlocked is set; every other key goes to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressBlocked) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
