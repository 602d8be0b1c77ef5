/*
 * Scans running app processes and services, shows each package's memory use in a selectable list,
 * kills the selected packages, then shows a result screen and, if one loaded, a native ad.
 * ProcessScanThread reads the processes on a background thread and posts progress (what 0) and the
 * final sorted list (what 1) to uiHandler. ScanResultThread kills the selected packages and posts
 * what 2, which may schedule what 3 to reveal the ad. In ProcessAdapter's list the ProcessInfo
 * field systemApp marks an entry as selected for cleaning, and the checkboxes, row dialog and
 * select-all box keep killList, selectedMemory and the summary text in step with it.
 */
package com.melnovio.clean.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollania.msdk.api.base.interaction.AdItem;
import com.sollania.msdk.api.base.interaction.AdListener;
import com.sollania.msdk.api.base.interaction.AdInteractionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnovio.clean.MainCleanActivity;
import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.dialog.JunkFileDialog;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.MemoryInfo;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.SuperAccelerationPopup;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.view.ShineTextView;
import com.melnovio.clean.view.SizeTextView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ProcessManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ad controller from AdManager, set up in loadNativeAd; showInterstitialAd calls loadNativeAd
     * again if this is still null.
     */
    com.sollania.msdk.api.base.interaction.AdController adLoader;
    private Button clearButton;
    private View resultLayout;
    private Timer superCleanTimer;
    private TimerTask superCleanTask;
    private CheckBox selectAllCheck;
    private ListView processListView;
    private ProcessAdapter adapter;
    private View adContainerView;
    private ListView adListView;
    private View adSingleLayout;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    private ShineTextView adClickText;
    /**
     * Filled by ProcessScanThread and handed to the adapter on message 1, after which the adapter
     * and this field share the same list object.
     */
    private ArrayList<ProcessInfo> allProcesses;
    private LinearLayout scanLayout;
    private View resultView;
    private ImageView cleanResultIcon;
    private SizeTextView cleanResultText;
    private TextView cleanResultHint;
    private TextView scanSizeText, memoryUnitText;
    private TextView scanResultText;
    private ProgressBar scanProgress;
    /**
     * Both written by the background thread started in initViews and read when message 1 builds
     * the "used / total" text.
     */
    private long totalMemory;
    private long usedMemory;
    private ImageView adImage;
    private LinearLayout admobContainer;
    private FirebaseAnalytics analytics;
    private View mediaViewContainer;
    /**
     * Set only from the ad image callback: adLoaded true with adLoadFailed false means the ad is
     * fully populated, adLoaded true with adLoadFailed true means the image failed to load.
     */
    private boolean adLoaded;
    private boolean adLoadFailed;
    /**
     * Set in onDestroy; the scan loops check it at the start of each iteration and stop early.
     */
    private boolean destroyed;
    /**
     * While true, onKeyDown swallows the back key; set when the ad reveal is scheduled and cleared
     * when its slide-in animation ends.
     */
    private boolean backBlocked;
    /**
     * Packages offered to the super-clean screen; the scan adds every entry whose whitelisted flag
     * is set, and the checkboxes add or remove only entries whose whitelisted flag is clear.
     * Membership is tested by appName in isInKillList.
     */
    private ArrayList<ProcessInfo> killList = new ArrayList<>();
    /**
     * Bytes of memory of the entries currently selected for cleaning; the scan thread adds to it
     * as it goes and updateSummary recomputes it from the list.
     */
    private long selectedMemory;
    /**
     * True when the launching intent carries from_notify; cleaning then starts by itself once the
     * scan finds something, and finish opens MainCleanActivity.
     */
    private boolean fromNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_manager);
        BannerUtils.setBannerTitleWithBack(activity, R.string.activity_process_manager);
        Analytics.logEvent(context, Analytics.pageProcessClean, Analytics.showAction, "内存加速");
        fromNotify = getIntent().getBooleanExtra("from_notify", false);
        loadNativeAd();
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void initViews() {
        // Lookups of the header, list and scan views; the button stays disabled with the scanning
        // label until message 1 arrives.
        selectAllCheck = (CheckBox) this.findViewById(R.id.cb_all_enable);
        clearButton = (Button) this.findViewById(R.id.btn_clear_process);
        clearButton.setText(R.string.btn_scanning);
        clearButton.setEnabled(false);
        clearButton.setOnClickListener(this);

        processListView = (ListView) this.findViewById(R.id.lv_process_manager);
        allProcesses = new ArrayList<ProcessInfo>();
        // The adapter starts with its own empty list; message 0 adds entries to it one by one and
        // message 1 swaps in allProcesses.
        adapter = new ProcessAdapter(context, new ArrayList<ProcessInfo>());
        processListView.setAdapter(adapter);

        scanLayout = (LinearLayout) this.findViewById(R.id.ll_scan);
        resultView = (View) this.findViewById(R.id.ll_result);
        cleanResultIcon = (ImageView) this.findViewById(R.id.iv_clean_result);
        cleanResultText = (SizeTextView) this.findViewById(R.id.tv_clean_result_1);
        cleanResultHint = (TextView) this.findViewById(R.id.tv_clean_result_2);
        scanSizeText = (TextView) this.findViewById(R.id.tv_scan_size);
        memoryUnitText = (TextView) this.findViewById(R.id.tv_memory_unit);
        scanResultText = (TextView) this.findViewById(R.id.tv_scan_result);
        scanProgress = (ProgressBar) this.findViewById(R.id.pb_scan);

        // Reads total and available RAM off the UI thread. For example 4 GB total and 1 GB
        // available give usedMemory 3 GB and ramProgress (3 * 100) / 4 = 75, which is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long ramMax = MemoryInfo.getTotalMemory();
                long ramAva = MemoryInfo.getAvailableMemory(context);
                totalMemory = ramMax;
                usedMemory = ramMax - ramAva;
                int ramProgress = (int) ((ramMax - ramAva) * 100 / ramMax);
                Logger.info(currentActivityName, "ramMax: " + FileSizeUtil.formatBytesWithUnit(ramMax));
                Logger.info(currentActivityName, "ramAva: " + FileSizeUtil.formatBytesWithUnit(ramAva));
                Logger.info(currentActivityName, "ramProgress: " + ramProgress);
            }
        }).start();

        // Starts the scan; its results come back only through uiHandler messages 0 and 1.
        new ProcessScanThread().start();

        // The header's extra button opens the process white list screen; it is hidden again once
        // cleaning starts.
        findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
        findViewById(R.id.banner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProcessWhiteListActivity.class);
                startActivity(intent);
                Analytics.logEvent(context, Analytics.pageProcessClean, Analytics.clickAction, "白名单");
            }
        });

        findAdViews();
    }

    /**
     * Shown when the scan finds no selected memory: the result panel slides in with the size text
     * hidden and the "no need" hint, and the scan panel is hidden only when the slide ends so the
     * two don't flicker.
     */
    private void showNoNeedClean() {
        resultView.setVisibility(View.VISIBLE);
        cleanResultText.setVisibility(View.GONE);
        cleanResultHint.setText(R.string.no_need_clean);
        cleanResultIcon.setImageResource(R.drawable.clean_result_cricle);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        resultView.startAnimation(animation);
    }

    /**
     * Looks up the ad and result views used by the ad listener and by messages 2 and 3.
     */
    private void findAdViews() {
        resultLayout = this.findViewById(R.id.ll_result_layout);
        adContainerView = (View) this.findViewById(R.id.ll_ad);
        adSingleLayout = (View) this.findViewById(R.id.ad_single_layout);
        adListView = (ListView) this.findViewById(R.id.lv_ad);
        adImage = (ImageView) this.findViewById(R.id.iv_image);
        adIcon = (ImageView) this.findViewById(R.id.iv_icon);
        adTitle = (TextView) this.findViewById(R.id.tv_title);
        adContent = (TextView) this.findViewById(R.id.tv_content);
        adClickText = (ShineTextView) this.findViewById(R.id.tv_click);
        admobContainer = (LinearLayout) this.findViewById(R.id.admob_container);
        mediaViewContainer = this.findViewById(R.id.mv_container);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by the select-all box before it applies its own state. If no entry is selected
     * (systemApp false on all), every entry is selected and the box checked; in any other case
     * every entry is cleared and the box unchecked. An empty list counts as "none selected", since
     * 0 equals its size.
     */
    private void toggleSelectAll() {
        ArrayList<ProcessInfo> processLists = adapter.getProcessList();
        int checkedCount = 0, uncheckedCount = 0;
        for (ProcessInfo info : processLists) {
            if (info.systemApp) checkedCount++;
            else uncheckedCount++;
        }
        boolean clearAll = false;
        if (uncheckedCount == processLists.size()) {
            selectAllCheck.setChecked(true);
            selectAllCheck.setSelected(false);
            clearAll = true;
        } else if (checkedCount == processLists.size()) {
            selectAllCheck.setChecked(false);
            selectAllCheck.setSelected(false);
            clearAll = false;
        } else {
            selectAllCheck.setChecked(false);
            selectAllCheck.setSelected(false);
        }
        for (ProcessInfo info : adapter.getProcessList()) {
            if (clearAll) info.systemApp = true;
            else info.systemApp = false;
        }
    }

    /**
     * Restarts the rotating icon in the super-clean banner. The old task and timer are cancelled
     * first because a cancelled Timer cannot be scheduled again and a running one would keep a
     * second rotation going; when killList is empty nothing is restarted and the banner keeps its
     * last state.
     */
    private void updateSuperCleanTimer() {
        try {
            if (superCleanTask != null) superCleanTask.cancel();
            if (superCleanTimer != null) superCleanTimer.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (killList.size() > 0) {
            LinearLayout superCleanView = (LinearLayout) this.findViewById(R.id.ll_super_clean);
            final ImageView superCleanIcon = (ImageView) this.findViewById(R.id.iv_super_clean_icon);
            TextView superCleanCount = (TextView) this.findViewById(R.id.tv_super_app_count);
            // The count shown is the size of killList at the time of this call; later changes show
            // up only when this method runs again.
            superCleanCount.setText(getString(R.string.apps_count, killList.size() + ""));
            superCleanView.setVisibility(View.VISIBLE);
            superCleanView.setOnClickListener(this);
            // cycles the icon through the apps in the kill list every 4 seconds
            superCleanTask = new TimerTask() {
                // Position in killList of the icon shown next; it wraps to 0 so a shrinking list
                // cannot push it past the end.
                private int index = 0;

                @Override
                public void run() {
                    int size = killList.size();
                    if (size > 0) {
                        // Reset before reading because killList may have shrunk since the last
                        // tick, for example from 3 entries at index 2 to 2 entries.
                        if (index == size) index = 0;
                        final ProcessInfo info = killList.get(index);
                        // Timer runs on its own thread, so the icon is changed through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info.icon != null) {
                                    superCleanIcon.setImageDrawable(info.icon);
                                } else {
                                    // Entries without a cached icon are looked up by package name,
                                    // falling back to the platform default icon when the package
                                    // is not found.
                                    PackageManager pm = context.getPackageManager();
                                    try {
                                        Drawable icon = pm.getApplicationIcon(info.appName);
                                        superCleanIcon.setImageDrawable(icon);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        superCleanIcon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        index++;
                        if (index == size) index = 0;
                    }
            }
        };
        superCleanTimer = new Timer();
        // First tick at once, then every 4000 ms.
        superCleanTimer.scheduleAtFixedRate(superCleanTask, 0, 4000);
    }

}

@Override
public void onClick(View v) {
        // Handles the clear button and the super-clean banner, the two views registered with this
        // listener.
        switch(v.getId()) {
        case R.id.btn_clear_process:
        findViewById(R.id.banner_more).setVisibility(View.GONE);
        // Disabled first so repeated taps cannot start a second cleaning; it is re-enabled only
        // when nothing is selected.
        clearButton.setEnabled(false);
        ArrayList<ProcessInfo> selectedProcesses = adapter.getSelectedProcesses();
        if (selectedProcesses.size() > 0) {
        // A new ScanResultThread is made for each cleaning because showResultAnimation starts the
        // thread itself when its animation ends, and a Thread can be started once.
        new ScanResultThread().showResultAnimation();
        } else {
        clearButton.setEnabled(true);
        ToastUtils.showToastResource(context, R.string.not_select);
        }
        Analytics.logEvent(context, Analytics.pageProcessClean, Analytics.clickAction, "清理");
        break;
        case R.id.ll_super_clean:
    // Stops the rotation before leaving and hands killList to MyApplication for
    // SuperAccelerationActivity.
    superCleanTask.cancel();
        superCleanTimer.cancel();
        MyApplication.getInstance().setProcessInfos(killList);
        Intent intent = new Intent(context, SuperAccelerationActivity.class);
    // Clears the popup's dismissed flag before the super-clean screen opens.
    SuperAccelerationPopup.getInstance().dismissed = false;
    startActivity(intent);
        Analytics.logEvent(context, Analytics.pageProcessClean, Analytics.clickAction, "超强清理");
        break;
default:
        break;
        }
        }

/**
 * List adapter for the scanned packages; in its entries, systemApp true means "selected for
 * cleaning" and checked true means the entry's stored white-list state, and every change to either
 * is followed by updateSummary so selectedMemory and the size text match the list.
 */
class ProcessAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ProcessInfo> processList;
    private Context context;
    private Drawable defaultIcon;
    private PackageManager packageManager;

    public ProcessAdapter(Context context, ArrayList<ProcessInfo> processList) {
        this.context = context;
        this.processList = processList;
        inflater = LayoutInflater.from(context);
        defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        packageManager = context.getPackageManager();
    }

    public ArrayList<ProcessInfo> getProcessList() {
        return processList;
    }

    @Override
    public int getCount() {
        return processList.size();
    }

    @Override
    public Object getItem(int i) {
        return processList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Row views plus the pending icon-loading task, kept so a recycled row can cancel a load
     * started for an earlier position.
     */
    private class ProcessViewHolder {
        private TextView nameView;
        private TextView sizeView;
        private ImageView iconView;
        private CheckBox checkBox;
        AsyncTask<ProcessViewHolder, Void, Drawable> iconTask;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ProcessViewHolder viewHolder;
        if (view == null) {
            // New rows are inflated once and tagged with their holder; reused rows cancel their
            // earlier icon task so a late result does not land on the wrong entry.
            view = inflater.inflate(R.layout.item_process_manager, null);
            viewHolder = new ProcessViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.sizeView = (TextView) view.findViewById(R.id.tv_size);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_enable);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ProcessViewHolder) view.getTag();
            if (viewHolder.iconTask != null) {
                viewHolder.iconTask.cancel(true);
            }
        }

        final ProcessInfo info = processList.get(position);
        // packageName holds the app label and processName the formatted memory size, as set by the
        // scan.
        viewHolder.nameView.setText(info.packageName);
        viewHolder.sizeView.setText(info.processName);
        if (info.icon != null) viewHolder.iconView.setImageDrawable(info.icon);
        else {
            viewHolder.iconView.setImageDrawable(defaultIcon);
            // No cached icon: the default is shown at once and the real one is loaded off the UI
            // thread, then stored in info.icon so later binds skip the load.
            viewHolder.iconTask = new AsyncTask<ProcessViewHolder, Void, Drawable>() {
                private ProcessViewHolder viewHolder;

                @Override
                protected Drawable doInBackground(ProcessViewHolder... params) {
                    return loadIcon(params);
                }

                @Override
                protected void onPostExecute(Drawable icon) {
                    showIcon(icon);
                }

                protected Drawable loadIcon(ProcessViewHolder... params) {
                    viewHolder = params[0];
                    Drawable icon = null;
                    try {
                        icon = packageManager.getApplicationIcon(info.appName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        icon = defaultIcon;
                    }
                    return icon;
                }

                protected void showIcon(Drawable icon) {
                    info.icon = icon;
                    viewHolder.iconView.setImageDrawable(icon);
                }
            }.execute(viewHolder);
        }
        // Checkbox mirrors the selection flag.
        viewHolder.checkBox.setChecked(info.systemApp);
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling selection also stores the opposite white-list state: unselecting saves
                // it with value 1 and sets checked, selecting saves it with value 0 and clears
                // checked. Entries whose whitelisted flag is set never enter or leave killList
                // here.
                info.systemApp = !info.systemApp;
                if (!info.systemApp) {
                    info.checked = true;
                    WhiteListManager.getInstance().setProcessEnabled(context, info, 1);
                    if (!info.whitelisted) {
                        if (isInKillList(info.appName)) {
                            killList.remove(info);
                        }
                    }
                } else {
                    info.checked = false;
                    WhiteListManager.getInstance().setProcessEnabled(context, info, 0);
                    if (!info.whitelisted) {
                        if (!isInKillList(info.appName)) {
                            killList.add(info);
                        }
                    }
                    for (int i = 0; i < processList.size(); i++) {
                        ProcessInfo info = processList.get(i);
                        if (info.systemApp) continue;
                    }
                }
                // After any toggle the banner, the memory total and the select-all box are all
                // refreshed from the list.
                updateSuperCleanTimer();
                updateSummary();
                updateSelectAllState(getProcessList());
            }
        });

        // Tapping a row opens a dialog that can kill that package at once or move it on or off the
        // white list.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final JunkFileDialog dialog = new JunkFileDialog(context, new JunkFileDialog.JunkDialogListener() {
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        // Kills each recorded pid of the package, then asks ActivityManager to
                        // kill its background processes, shows the freed size and drops the entry
                        // from the list.
                        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // position is the one captured when this row was bound.
                        ProcessInfo process = processList.get(position);
                        for (Integer pid : process.pids) {
                            android.os.Process.killProcess(pid);
                        }
                        activityManager.killBackgroundProcesses(process.appName);
                        ToastUtils.showToast(context, getString(R.string.clean_size, FileSizeUtil.formatBytesWithUnit(process.memorySize)));
                        processList.remove(process);
                        notifyDataSetChanged();
                        updateSummary();
                    }
                });
                dialog.showProcess(info);
                dialog.setContent(getString(R.string.process_file, info.processName, info.appName));
                dialog.setRightTextRes(R.string.dialog_btn_kill_process);
                // checked set means the entry is white-listed, so the dialog offers removal;
                // otherwise it offers adding.
                if (info.checked) {
                    dialog.setExpandButton(R.string.process_remove_white, R.drawable.icon_pop_remove, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Removing from the white list saves value 0 and makes the entry
                            // selected again, then re-sorts.
                            WhiteListManager.getInstance().setProcessEnabled(context, info, 0);
                            processList.get(position).systemApp = true;
                            processList.get(position).checked = false;
                            sortProcesses();
                        }
                    });
                } else {
                    dialog.setExpandButton(R.string.process_add_white, R.drawable.icon_small_add, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Adding saves value 1 and unselects the entry; the size check guards
                            // against the list having shrunk since the row was bound.
                            WhiteListManager.getInstance().setProcessEnabled(context, info, 1);
                            if (position < processList.size()) {
                                processList.get(position).systemApp = false;
                                processList.get(position).checked = true;
                                sortProcesses();
                            }
                        }
                    });
                }
                dialog.setLeftTextRes(R.string.dialog_btn_cancel);
                dialog.show();
            }
        });
        return view;
    }

    /**
     * Rebuilds the list as entries with checked false followed by those with checked true, each
     * group in ProcessInfo's natural order, after refreshing the total.
     */
    private void sortProcesses() {
        updateSummary();
        ArrayList<ProcessInfo> checkedProcesses = new ArrayList<>();
        ArrayList<ProcessInfo> uncheckedProcesses = new ArrayList<>();
        for (ProcessInfo processInfo : processList) {
            if (processInfo.checked) {
                checkedProcesses.add(processInfo);
            } else {
                uncheckedProcesses.add(processInfo);
            }
        }
        Collections.sort(checkedProcesses);
        Collections.sort(uncheckedProcesses);
        processList.clear();
        processList.addAll(uncheckedProcesses);
        processList.addAll(checkedProcesses);
        notifyDataSetChanged();
    }

    /**
     * Sums memorySize over selected entries into selectedMemory and shows it. formatBytesAuto
     * returns number and unit joined by "##", so index 0 goes to the size text and index 1 to the
     * unit text.
     */
    private void updateSummary() {
        long c = 0;
        for (ProcessInfo processInfo : processList) {
            if (processInfo.systemApp) c += processInfo.memorySize;
        }
        selectedMemory = c;
        String[] selectedSize = FileSizeUtil.formatBytesAuto(c).split("##");
        scanSizeText.setText(selectedSize[0]);
        memoryUnitText.setText(selectedSize[1]);
    }

    public void addItem(ProcessInfo info) {
        this.processList.add(info);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the entry with the same appName, or appends it if there is none; message 0 uses
     * this so the list grows as the scan reports each package.
     */
    public void updateItem(ProcessInfo info) {
        for (int i = 0; i < processList.size(); i++) {
            if (processList.get(i).appName.equals(info.appName)) {
                processList.set(i, info);
                this.notifyDataSetChanged();
                return;
            }
        }
        processList.add(info);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list object itself, so the adapter and the caller then share it.
     */
    public void setProcessList(ArrayList<ProcessInfo> processList) {
        this.processList = processList;
        this.notifyDataSetChanged();
    }

    /**
     * Returns a new list of the entries with systemApp set; ScanResultThread kills exactly these.
     */
    public ArrayList<ProcessInfo> getSelectedProcesses() {
        ArrayList<ProcessInfo> selectedProcesses = new ArrayList<>();
        for (ProcessInfo processInfo : processList) {
            if (processInfo.systemApp) {
                selectedProcesses.add(processInfo);
            }
        }
        return selectedProcesses;
    }
}

/**
 * Matches by appName, so two ProcessInfo objects for the same package count as the same entry.
 */
private Boolean isInKillList(String appName) {
        for (int i = 0; i < killList.size(); i++) {
        if (appName.equals(killList.get(i).appName)) return true;
        }
        return false;
        }

/**
 * Messages: 0 is one scanned package with progress data, 1 is the finished sorted list, 2 is the
 * end of cleaning, 3 reveals the ad.
 */
Handler uiHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
        // The entry is shown before the progress text so the list and "scanning" label move
        // together.
        adapter.updateItem((ProcessInfo) msg.obj);
        Bundle bundle = msg.getData();
        String name = bundle.getString("name");
        int maxprogress = bundle.getInt("max");
        int progress = bundle.getInt("progress");
        String memory = bundle.getString("memory");
        String unit = bundle.getString("unit");

        scanResultText.setText(getString(R.string.process_scanning, name));
        scanSizeText.setText(memory);
        memoryUnitText.setText(unit);
        // max is the count of running processes plus services; progress is the position in that
        // combined sequence, so skipped entries make the bar jump.
        scanProgress.setMax(maxprogress);
        scanProgress.setProgress(progress);
        break;
        case 1:
        // Replaces the live list with the sorted one, enables the clear button and select-all, and
        // fills the bar to its end.
        adapter.setProcessList((ArrayList<ProcessInfo>) msg.obj);
        clearButton.setEnabled(true);
        clearButton.setText(R.string.btn_clear_process);
        scanProgress.setProgress(scanProgress.getMax());
        scanResultText.setText(FileSizeUtil.formatBytesWithUnit(usedMemory) + " / " + FileSizeUtil.formatBytesWithUnit(totalMemory));
        selectAllCheck.setEnabled(true);
        updateSelectAllState(adapter.getProcessList());
        // The box's listener is attached only now, so it cannot act on a list still being scanned.
        selectAllCheck.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // toggleSelectAll decides the new state and sets the box; the loop then applies that state
        // to every entry and adds or removes non-whitelisted entries in killList to match.
        toggleSelectAll();
        boolean clearAll;
        if (selectAllCheck.isChecked()) clearAll = true;
        else clearAll = false;
        ArrayList<ProcessInfo> processList = adapter.getProcessList();
        for (int i = 0; i < processList.size(); i++) {
        processList.get(i).systemApp = clearAll;
        ProcessInfo info = processList.get(i);
        if (clearAll) {
        if (!info.whitelisted) {
        if (!isInKillList(info.appName)) {
        killList.add(info);
        }
        }
        } else {
        if (!info.whitelisted) {
        if (isInKillList(info.appName)) {
        killList.remove(info);
        }
        }
        }
        }
        updateSuperCleanTimer();
        adapter.notifyDataSetChanged();
        adapter.updateSummary();
        }
        });

        // With nothing selected the "no need" panel is shown; with memory selected, cleaning
        // starts by itself only for a notification launch.
        updateSuperCleanTimer();
        if (selectedMemory > 0) {
        if (fromNotify) {
        findViewById(R.id.banner_more).setVisibility(View.GONE);
        clearButton.setEnabled(false);
        new ScanResultThread().showResultAnimation();
        }
        } else showNoNeedClean();
        break;
        case 2:
        // Cleaning is done: the spinning icon stops, the freed-size hint appears, the clean
        // counter is incremented in SharedPrefs and the caller receives result code 2000 with
        // boost set.
        cleanResultIcon.clearAnimation();
        cleanResultIcon.setImageResource(R.drawable.clean_result_cricle);
        cleanResultHint.setVisibility(View.VISIBLE);
        int count = SharedPrefs.getInt2(context, "clean_count");
        SharedPrefs.putInt2(context, "clean_count", count + 1);
        Intent intent = new Intent();
        intent.putExtra("boost", true);
        setResult(2000, intent);
        // The ad is revealed only if its image loaded; back is blocked for the 2000 ms delay and
        // the slide-in that follows.
        if (!adLoadFailed && adLoaded) {
        backBlocked = true;
        uiHandler.sendEmptyMessageDelayed(3, 2000);
        }
        break;
        case 3:
        // Slides the ad container in over 350 ms, decelerating, in place of the result layout, and
        // unblocks back when it ends.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
        animation.setDuration(350);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
@Override
public void onAnimationStart(Animation animation) {
        }

@Override
public void onAnimationEnd(Animation animation) {
        backBlocked = false;
        }

@Override
public void onAnimationRepeat(Animation animation) {
        }
        });
        resultLayout.setVisibility(View.GONE);
        adContainerView.setVisibility(View.VISIBLE);
        adContainerView.startAnimation(animation);
        break;
default:
        break;
        }
        }
        };

/**
 * Runs on the UI thread through showResultAnimation and on its own thread through run, which kills
 * the selected packages and times the result message.
 */
class ScanResultThread extends Thread {
    /**
     * Requests the ad, slides the result panel in and, when the slide ends, hides the scan panel,
     * starts the spinner and starts this thread.
     */
    public void showResultAnimation() {
        showInterstitialAd();
        resultView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scanLayout.setVisibility(View.INVISIBLE);
                startRotateAnimation();
                start();
                cleanResultText.setMemorySize(selectedMemory);
                cleanResultHint.setText(R.string.clean_size_2);
                cleanResultHint.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        resultView.startAnimation(animation);
    }

    public void startRotateAnimation() {
        // Turns 0 to 48000 degrees over 150000 ms, 320 degrees per second, repeating without end,
        // about the icon's centre; message 2 clears it.
        RotateAnimation animation = new RotateAnimation(0, 800 * 60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150000);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        cleanResultIcon.startAnimation(animation);
    }

    @Override
    public void run() {
        super.run();
        long startTime = System.currentTimeMillis();
        ArrayList<ProcessInfo> selectedProcesses = adapter.getSelectedProcesses();
        long cleanedSize = 0;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ProcessInfo process : selectedProcesses) {
            cleanedSize += process.memorySize;
            for (Integer pid : process.pids) {
                android.os.Process.killProcess(pid);
            }
            activityManager.killBackgroundProcesses(process.appName);
            CleanThrottle.recordProcessClean(context, process.appName);
        }
        // wait at most 30 x 300 ms for the native ad to finish loading
        int retry = 0;
        // Checks adLoaded every 300 ms and gives up after 30 checks, about 9 seconds; an ad that
        // fails before its image callback leaves adLoaded false, so the full wait is used.
        while (!adLoaded) {
            retry++;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (retry >= 30) break;
        }
        // keep the cleaning animation on screen for at least 3 seconds
        long endTime = System.currentTimeMillis();
        // Delay before message 2 so the result appears no sooner than 3000 ms after start. For
        // example, 500 ms of work gives a 2500 ms delay; 9000 ms of waiting gives 0.
        long time = 3000 - (endTime - startTime) > 0 ? 3000 - (endTime - startTime) : 0;
        Message message = new Message();
        message.what = 2;
        message.obj = cleanedSize;
        uiHandler.sendMessageDelayed(message, time);
    }
}

/**
 * Walks running app processes, then running services, merging all processes of one package into
 * one entry and posting each to the UI as it is found.
 */
class ProcessScanThread extends Thread {
    /**
     * Pids already counted; the service pass skips any service whose pid was seen, so its memory
     * is not added twice.
     */
    private ArrayList<Integer> killedPids = new ArrayList<>();

    @Override
    public void run() {
        super.run();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

        ArrayList<ProcessInfo> checkedList = new ArrayList<>();
        ArrayList<ProcessInfo> uncheckedList = new ArrayList<>();

        HashMap<String, ProcessInfo> processMap = new HashMap<>();
        // whitePackages lists the stored package names in the same order as whiteProcesses, so
        // indexOf on one finds the entry in the other.
        ArrayList<WhiteProcess> whiteProcesses = WhiteListManager.getInstance().getWhiteProcesses(context);
        ArrayList<String> whitePackages = new ArrayList<>();
        for (WhiteProcess whiteProcess : whiteProcesses) {
            whitePackages.add(whiteProcess.packageName);
        }

        long checkSize = 0;
        // Combined count used as the progress maximum.
        int total = runningApps.size() + runningServices.size();
        for (int i = 0; i < runningApps.size(); i++) {
            if (destroyed) break;
            ActivityManager.RunningAppProcessInfo appProcessInfo = runningApps.get(i);
            if (appProcessInfo.pkgList == null || appProcessInfo.pkgList.length == 0)
                continue;
            // The first package in pkgList names the process; processes with no package and this
            // app's own process are skipped.
            String appName = appProcessInfo.pkgList[0];
            if (appName.equals(getPackageName())) continue;

            ApplicationInfo applicationInfo = null;
            boolean systemApp = false;
            boolean checked = false;
            try {
                applicationInfo = packageManager.getApplicationInfo(appName, 0);
                // Local systemApp is true for updated system apps and for apps without
                // FLAG_SYSTEM. Such a package not on the white list gets checked false, so it
                // starts selected; a plain system app not on the list gets checked true and starts
                // unselected; a listed package takes its stored value.
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    systemApp = true;
                if (systemApp && whitePackages.contains(appName)) {
                    checked = whiteProcesses.get(whitePackages.indexOf(appName)).systemApp;
                } else if (systemApp) {
                    checked = false;
                } else if (whitePackages.contains(appName)) {
                    checked = whiteProcesses.get(whitePackages.indexOf(appName)).systemApp;
                } else {
                    checked = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Recorded even when the package lookup below fails, so the service pass also skips
            // that pid.
            if (!killedPids.contains(appProcessInfo.pid)) killedPids.add(appProcessInfo.pid);
            if (applicationInfo != null) {
                // A package already seen gets this process's memory and pid added to its entry;
                // the selected total grows only when the entry is selected.
                ProcessInfo processInfo = processMap.get(appName);
                if (processInfo != null) {
                    processInfo.whitelisted = systemApp;
                    // getTotalPss reports kilobytes; multiplying by 1000 gives the byte count used
                    // everywhere else, e.g. 20480 kB becomes 20,480,000.
                    long addSize = getProcessPss(activityManager, appProcessInfo.pid) * 1000L;
                    if (processInfo.systemApp) {
                        checkSize += addSize;
                        selectedMemory += addSize;
                    }
                    processInfo.memorySize += addSize;
                    processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                    processInfo.pids.add(appProcessInfo.pid);
                } else {
                    // Packages for which CleanThrottle.isProcessCleanDue returns false are left
                    // out entirely.
                    if (!CleanThrottle.isProcessCleanDue(context, appName)) continue;
                    processInfo = new ProcessInfo();
                    processInfo.whitelisted = systemApp;
                    processInfo.memorySize = getProcessPss(activityManager, appProcessInfo.pid) * 1000L;
                    // An entry reporting zero memory is dropped before any other field is filled.
                    if (processInfo.memorySize == 0) continue;
                    processInfo.appName = appName;
                    processInfo.icon = applicationInfo.loadIcon(packageManager);
                    processInfo.packageName = applicationInfo.loadLabel(packageManager).toString();
                    processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                    processInfo.pids.add(appProcessInfo.pid);
                    // The selection flag is the inverse of checked, and a new selected entry adds
                    // its size to both running totals.
                    processInfo.systemApp = !checked;
                    processInfo.checked = checked;
                    if (processInfo.systemApp) {
                        checkSize += processInfo.memorySize;
                        selectedMemory += processInfo.memorySize;
                    }
                }
                // Each package found sends one message 0 with its entry and the running selected
                // size, and is recorded in processMap for merging.
                if (processInfo != null) {
                    String[] sizeSplits = FileSizeUtil.formatBytesAuto(checkSize).split("##");
                    Bundle bundle = new Bundle();
                    bundle.putInt("max", total);
                    bundle.putInt("progress", (i + 1));
                    bundle.putString("name", processInfo.packageName);
                    bundle.putString("memory", sizeSplits[0]);
                    bundle.putString("unit", sizeSplits[1]);
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    message.obj = processInfo;
                    uiHandler.sendMessage(message);
                    processMap.put(appName, processInfo);
                }
            }
        }
        // Same steps for running services, with progress continuing after the process count.
        for (int i = 0; i < runningServices.size(); i++) {
            if (destroyed) break;
            ActivityManager.RunningServiceInfo serviceInfo = runningServices.get(i);
            if (serviceInfo.service == null) continue;
            String appName = serviceInfo.service.getPackageName();
            if (TextUtils.isEmpty(appName) || appName.equals(getPackageName()))
                continue;
            if (killedPids.contains(serviceInfo.pid)) continue;
            killedPids.add(serviceInfo.pid);
            ApplicationInfo applicationInfo = null;
            boolean systemApp = false;
            boolean checked = false;
            try {
                applicationInfo = packageManager.getApplicationInfo(appName, 0);
                if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                        || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    systemApp = true;

                if (systemApp && whitePackages.contains(appName)) {
                    checked = whiteProcesses.get(whitePackages.indexOf(appName)).systemApp;
                } else if (systemApp) {
                    checked = false;
                } else if (whitePackages.contains(appName)) {
                    checked = whiteProcesses.get(whitePackages.indexOf(appName)).systemApp;
                } else {
                    checked = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (applicationInfo != null) {
                ProcessInfo processInfo = processMap.get(appName);
                if (processInfo != null) {
                    processInfo.whitelisted = systemApp;
                    long addSize = getProcessPss(activityManager, serviceInfo.pid) * 1000L;
                    if (processInfo.systemApp) {
                        checkSize += addSize;
                        selectedMemory += addSize;
                    }
                    processInfo.memorySize += addSize;
                    processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                    processInfo.pids.add(serviceInfo.pid);
                } else {
                    if (!CleanThrottle.isProcessCleanDue(context, appName)) continue;
                    processInfo = new ProcessInfo();
                    processInfo.whitelisted = systemApp;
                    processInfo.memorySize = getProcessPss(activityManager, serviceInfo.pid) * 1000L;
                    if (processInfo.memorySize == 0) continue;
                    processInfo.appName = appName;
                    processInfo.icon = applicationInfo.loadIcon(packageManager);
                    processInfo.packageName = applicationInfo.loadLabel(packageManager).toString();
                    processInfo.processName = FileSizeUtil.formatBytesWithUnit(processInfo.memorySize);
                    processInfo.pids.add(serviceInfo.pid);
                    processInfo.systemApp = !checked;
                    processInfo.checked = checked;
                    if (processInfo.systemApp) {
                        checkSize += processInfo.memorySize;
                        selectedMemory += processInfo.memorySize;
                    }

                }
                if (processInfo != null) {
                    String[] sizeSplits = FileSizeUtil.formatBytesAuto(checkSize).split("##");
                    Bundle bundle = new Bundle();
                    bundle.putInt("max", total);
                    // Progress continues from the end of the process pass, e.g. with 40 processes
                    // the third service reports 43.
                    bundle.putInt("progress", (runningApps.size() + i + 1));
                    bundle.putString("name", processInfo.packageName);
                    bundle.putString("memory", sizeSplits[0]);
                    bundle.putString("unit", sizeSplits[1]);
                    Message message = new Message();
                    message.what = 0;
                    message.setData(bundle);
                    message.obj = processInfo;
                    uiHandler.sendMessage(message);
                    processMap.put(appName, processInfo);
                }
            }
        }
        // Entries whose whitelisted flag is set go to killList; selected entries are sorted ahead
        // of unselected ones and the result goes to the UI as message 1.
        Set<String> keys = processMap.keySet();
        for (String key : keys) {
            ProcessInfo processInfo = processMap.get(key);
            if (processInfo.whitelisted) {
                killList.add(processInfo);
            }
            if (processInfo.systemApp) {
                checkedList.add(processInfo);
            } else {
                uncheckedList.add(processInfo);
            }
        }
        Collections.sort(checkedList);
        Collections.sort(uncheckedList);
        allProcesses.addAll(checkedList);
        allProcesses.addAll(uncheckedList);
        Message message = new Message();
        message.what = 1;
        message.obj = allProcesses;
        uiHandler.sendMessage(message);
    }

    /**
     * Reads total PSS in kilobytes for one pid from the first element of getProcessMemoryInfo's
     * result.
     */
    private int getProcessPss(ActivityManager activityManager, int pid) {
        int[] pids = new int[]{pid};
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(pids);
        int size = memoryInfos[0].getTotalPss();
        return size;
    }
}

@Override
protected void onDestroy() {
        super.onDestroy();
        // Stops the scan loops and the banner timer.
        destroyed = true;
        if (superCleanTask != null) superCleanTask.cancel();
        if (superCleanTimer != null) superCleanTimer.cancel();
        }

@Override
public void finish() {
        // A notification launch leads back to the main screen when this one closes.
        super.finish();
        if (fromNotify) {
        startActivity(new Intent(this, MainCleanActivity.class));
        }
        }

/**
 * Sets the select-all box from the list: none selected gives unchecked, all selected gives
 * checked, and a mix gives unchecked with the selected state set. An empty list takes the first
 * branch.
 */
private void updateSelectAllState(ArrayList<ProcessInfo> processList) {
        int checkedCount = 0, uncheckedCount = 0;
        for (ProcessInfo processInfo : processList) {
        if (processInfo.systemApp) checkedCount++;
        else uncheckedCount++;
        }
        if (checkedCount == 0 && uncheckedCount == processList.size()) {
        selectAllCheck.setChecked(false);
        selectAllCheck.setSelected(false);
        } else {
        if (uncheckedCount == 0 && checkedCount == processList.size()) {
        selectAllCheck.setChecked(true);
        selectAllCheck.setSelected(false);
        } else {
        selectAllCheck.setChecked(false);
        selectAllCheck.setSelected(true);
        }
        }
        }

/**
 * Creates the ad controller and registers the listener that fills the ad views and sets adLoaded
 * and adLoadFailed.
 */
private void loadNativeAd() {
        adLoader = com.sollania.msdk.api.base.AdManager.getInstance().getController();
        Map<String, String> params = new HashMap<String, String>();
        params.put("_site_id", "YOUR_SITE_ID");
        adLoader.setInteractionListener(new AdInteractionListener() {
@Override
public void onAdShown(final AdItem ad) {
        // Only native ads are handled; the other ad container is hidden and the text fields are
        // filled at once, while the image, and with it adLoaded, arrives through the image
        // callback.
        if (ad != null && ad instanceof com.sollania.msdk.api.base.interaction.NativeAd) {
        admobContainer.setVisibility(View.GONE);
        final com.sollania.msdk.api.base.interaction.NativeAd nativeAd = (com.sollania.msdk.api.base.interaction.NativeAd) ad;
        nativeAd.setListener(new AdListener(){
// Any event from the shown ad is logged as a click and closes this screen.
@Override
public void onAdEvent(final AdItem ad) {
        Analytics.logContentSelect(context, analytics, ad, Analytics.clickAction);
        finish();
        }
        });
        nativeAd.bindView(ad, adClickText);
        ImageLoader.display(context, adIcon, nativeAd.getIconUrl());
        ImageLoader.getInstance(context).load(nativeAd.getImageUrl(), new ImageLoader.ImageLoadCallback() {
@Override
public void onImageLoaded(Bitmap bitmap, String imageKey) {
        // A loaded image is processed, corner-rounded with 90 and shown, marking the ad ready; a
        // missing image marks it loaded but failed, which ends the wait in ScanResultThread
        // without revealing the ad.
        if (bitmap != null) {
        Analytics.logContentSelect(context, analytics, ad, Analytics.showAction);
        bitmap = BitmapUtils.processBitmap(context, bitmap);
        adImage.setImageBitmap(BitmapUtils.roundCorners(bitmap, 90));
        adTitle.setText(nativeAd.getTitle());
        adContent.setText(nativeAd.getDescription());
        adClickText.setText(nativeAd.getCallToAction());
        adLoaded = true;
        adLoadFailed = false;
        } else {
        adLoaded = true;
        adLoadFailed = true;
        Logger.sdkError("图片加载失败");
        }
        }
        });
        adTitle.setText(nativeAd.getTitle());
        adContent.setText(nativeAd.getDescription());
        adClickText.setText(nativeAd.getCallToAction());
        }
        }

@Override
public void onAdResponse(com.sollania.msdk.api.base.common.AdData adData) {
        Logger.sdkError("call onAdError:" + adData.getMessage() + "  // " + adData.getCode());
        adData.setMessage("Ad load error: " + adData.getMessage());
        Analytics.logErrorEvent(context, analytics, adData);
        }
        });
        }

/**
 * Requests an ad for slot "1" with fixed touch values; the result arrives through the listener set
 * in loadNativeAd.
 */
public void showInterstitialAd() {
        if (adLoader == null) loadNativeAd();
        com.sollania.msdk.api.base.interaction.AdSlotInfo slot = new com.sollania.msdk.api.base.interaction.AdSlotInfo();
        slot.setSlotCode("1");
        slot.setTouchX(800.0F);
        slot.setTouchY(400.0F);
        adLoader.loadAd(this, slot);
        }

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only while backBlocked is set; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (backBlocked) return true;
        }
        return super.onKeyDown(keyCode, event);
        }

}
