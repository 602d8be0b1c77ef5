/*
 * Lists running user apps with their memory use, lets the user pick some, and, once this app's
 * accessibility service is enabled, passes the picks to WindowManagerService; it then shows a
 * result screen and a native ad. The list comes from the cache in MyApplication or from
 * ProcessScanThread, which posts entries to uiHandler as it finds them and then posts a final
 * sorted list. Each entry's systemApp flag is what the checkboxes show and what the clean button
 * sends. Clean progress arrives as broadcasts to ForceStopReceiver, which starts ResultAnimThread
 * only while the "super_run" preference is true; onStart sets it, and onStop, onDestroy and the
 * Home key receiver clear it. When launched with the "from_window" extra, the activity skips the
 * list and only shows the count it was given.
 */
package com.melnovio.clean.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.application.MyApplication;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.dialog.TipsDialog;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.service.WindowManagerService;
import com.melnovio.clean.utils.AppPackageUtils;
import com.melnovio.clean.utils.Analytics;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.BitmapUtils;
import com.melnovio.clean.utils.CleanThrottle;
import com.melnovio.clean.utils.FileSizeUtil;
import com.melnovio.clean.utils.ImageLoader;
import com.melnovio.clean.utils.Logger;
import com.melnovio.clean.utils.MaskWindow;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.SuperAccelerationPopup;
import com.melnovio.clean.utils.ToastUtils;
import com.melnovio.clean.view.ShineTextView;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements OnClickListener for the select-all checkbox and the clean button, both wired in
 * initViews.
 */
public class SuperAccelerationActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cbAllEnable;
    private View mvContainer;
    private LinearLayout admobContainer;
    private ProcessAdapter processAdapter;
    private View listLayout;
    private View resultLayout;
    private ImageView resultIcon;
    private TextView resultText;

    /**
     * Set in onDestroy. Both scan loops in ProcessScanThread check it before each entry, so a
     * running scan stops early but still posts its partial sorted list.
     */
    private boolean scanCancelled;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ForceStopReceiver forceStopReceiver;
    private boolean returnFromAccessibility; // 是否从系统无障碍设置页面返回
    // 广告 start
    com.sollania.msdk.api.base.interaction.AdController adManager;
    private View adLayout;
    private View resultContainer;
    private View adSingleLayout;
    private ListView lvAd;
    private ImageView adImage;
    private ImageView adIcon;
    private TextView adTitle;
    private TextView adContent;
    private ShineTextView adClickText;
    /**
     * Set by the image-load callback in loadAd whether or not the image arrived. ResultAnimThread
     * polls it to decide how long to keep the spinner going.
     */
    private boolean adLoaded;
    /**
     * True when the ad image came back null. Together with adLoaded it decides whether the ad
     * panel slides in.
     */
    private boolean adError;
    /**
     * True from the moment the ad slide is scheduled until its animation ends. onKeyDown swallows
     * Back for that whole span.
     */
    private boolean adAnimating;
    // 广告 end
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_acceleration);
        BannerUtils.setBannerTitleWithBack(activity, R.string.activity_super_acceleration);
        Analytics.logEvent(context, Analytics.pageSuperClean, Analytics.showAction, "超强清理");
        // A normal launch builds the list. A launch from the floating window only shows the result
        // count from the "count" extra, which defaults to 0.
        if (!getIntent().getBooleanExtra("from_window", false)) {
            ListView lvProcess = (ListView) findViewById(R.id.lv_super_acceleration);
            processAdapter = new ProcessAdapter(new ArrayList<ProcessInfo>());
            lvProcess.setAdapter(processAdapter);
            loadProcessList();
        } else {
            Logger.error(currentActivityName, "from_window from_window from_window from_window");
            // Defers the result view until the first layout pass. The listener removes itself, so
            // it runs only once.
            listLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases
                    // only have the deprecated removeGlobalOnLayoutListener.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        listLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        listLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    resultLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                    resultIcon.setImageResource(R.drawable.clean_result_cricle);
                    resultText.setText(context.getString(R.string.super_clean_app_count,
                            "" + (getIntent().getIntExtra("count", 0))));
                }
            });
        }

        // Both receivers registered in onCreate are unregistered in onDestroy, so each
        // registration pairs with one unregister.
        initForceStopReceiver();

        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which homeKeyReceiver uses to spot
        // the Home and recent-apps keys.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
        // Starts the ad request early so it can load during the scan and the clean, before
        // ResultAnimThread polls adLoaded.
        loadAd();
    }

    private void initForceStopReceiver() {
        forceStopReceiver = new ForceStopReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("force_stop_over_startAnim");
        filter.addAction("force_stop_over");
        registerReceiver(forceStopReceiver, filter);
    }

    /**
     * Handles two actions: "force_stop_over_startAnim" starts the result animation, and
     * "force_stop_over" shows the final count and empties the list.
     */
    class ForceStopReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(currentActivityName, "MyReceiver action: " + intent.getAction());
            if (intent.getAction().equals("force_stop_over_startAnim")) {
                // Within this activity the preference is set in onStart and cleared in onStop,
                // onDestroy and on Home or recents. So the animation does not start while the
                // activity is in the background.
                if (SharedPrefs.getBoolean2(SuperAccelerationActivity.this.context, "super_run"))
                    new ResultAnimThread().showResultView();
            } else {
                // Any other action registered here is "force_stop_over". The count extra (default
                // 0) is shown, and the adapter's items are cleared.
                resultIcon.setImageResource(R.drawable.clean_result_cricle);
                resultText.setText(SuperAccelerationActivity.this.context.getString(R.string.super_clean_app_count,
                        "" + (intent.getIntExtra("count", 0))));
                processAdapter.clearItems();
            }
        }
    }

    /**
     * Does its queries on a background thread and reaches the list only through uiHandler
     * messages, which run on the main thread.
     */
    class ProcessScanThread extends Thread {
        /**
         * Records PIDs seen in the process pass. The service pass skips these, so a process is not
         * counted twice.
         */
        private ArrayList<Integer> pidReported = new ArrayList<>();
        @Override
        public void run() {
            super.run();

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            PackageManager packageManager = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            // Caps the service query at 100 entries.
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(100);

            ArrayList<ProcessInfo> listChecked = new ArrayList<>();
            ArrayList<ProcessInfo> listUnchecked = new ArrayList<>();
            // Keyed by package name, so several processes or services of one app merge into one
            // entry whose memory is summed.
            HashMap<String, ProcessInfo> mapApps = new HashMap<>();

            // 白名单及其包名列表
            ArrayList<WhiteProcess> listWhiteProcess = WhiteListManager.getInstance().getWhiteProcesses(context);
            // Holds package names in the same order as listWhiteProcess, so indexOf here finds the
            // matching WhiteProcess. With duplicates, the first match wins.
            List<String> listWhitePackageName = new ArrayList<>();
            for (WhiteProcess wp : listWhiteProcess) {
                listWhitePackageName.add(wp.packageName);
            }

            for (int i = 0; i < runningAppProcesses.size() && !scanCancelled; i++) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = runningAppProcesses.get(i);
                // A process without a package list cannot be mapped to an app and is skipped. Only
                // the first package of a shared process is used.
                if (runningAppProcessInfo.pkgList == null || runningAppProcessInfo.pkgList.length == 0) {
                    continue;
                }
                String pkgName = runningAppProcessInfo.pkgList[0];

                // Never lists this app itself.
                if (pkgName.equals(getPackageName())) {
                    continue;
                }

                boolean userApp = false;
                boolean systemApp = false;
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                    // An app counts as user-installed unless it is a system app that has not been
                    // updated. For example, a preinstalled app that got an update has
                    // FLAG_UPDATED_SYSTEM_APP set, so it is treated as a user app.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        userApp = false;
                    } else {
                        userApp = true;
                    }

                    // 如果是用户 app，则判断是否处于白名单
                    if (userApp) {
                        // systemApp takes the whitelist entry's flag and stays false for apps not
                        // in the whitelist. It is inverted below to give the initial selection, so
                        // a non-whitelisted app starts selected.
                        if (listWhitePackageName.contains(pkgName)) {
                            systemApp = listWhiteProcess.get(listWhitePackageName.indexOf(pkgName)).systemApp;
                        } else {
                            systemApp = false;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // The PID is recorded even for processes skipped just after, so the service pass
                // also ignores system processes already seen.
                if (!pidReported.contains(runningAppProcessInfo.pid)) {
                    pidReported.add(runningAppProcessInfo.pid);
                }


                // applicationInfo stays null when the package manager cannot resolve the package.
                // Such processes, and system apps, go no further.
                if (applicationInfo == null || !userApp) {
                    continue;
                }
                ProcessInfo mapProcess = mapApps.get(pkgName);
                ProcessInfo info = null;
                // A further process of an app already listed adds its PSS to the same entry and
                // its PID to pids. The throttle check is not repeated for it.
                if (mapProcess != null) {
                    info = mapProcess;
                    info.whitelisted = userApp;
                    // getTotalPss is in kilobytes. Multiplying by 1000 gives the byte count that
                    // formatBytesWithUnit formats; for example, 2048 KB becomes 2048000 bytes.
                    info.memorySize = info.memorySize + getProcessPss(activityManager, runningAppProcessInfo.pid) * 1000L;
                    // processName holds the formatted size, which the adapter shows in the size
                    // column.
                    info.processName = FileSizeUtil.formatBytesWithUnit(info.memorySize);
                    info.pids.add(runningAppProcessInfo.pid);
                } else {
                    // A new entry is created only when CleanThrottle reports the package as due.
                    // Otherwise info stays null and nothing is posted for it.
                    if (CleanThrottle.isProcessCleanDue(context, pkgName)) {
                        info = new ProcessInfo();
                        info.whitelisted = userApp;
                        info.memorySize = getProcessPss(activityManager, runningAppProcessInfo.pid) * 1000L;
                        // A process reporting zero PSS is dropped before it reaches mapApps, so a
                        // later process of the same package can still create the entry.
                        if (info.memorySize == 0) {
                            continue;
                        }
                        // appName holds the package name, used for icon lookup and for matching in
                        // updateItem. packageName holds the display label.
                        info.appName = pkgName;
                        info.icon = applicationInfo.loadIcon(packageManager);
                        info.packageName = applicationInfo.loadLabel(packageManager).toString();
                        info.processName = FileSizeUtil.formatBytesWithUnit(info.memorySize);
                        info.pids.add(runningAppProcessInfo.pid);
                        // systemApp is the selection flag the checkboxes show: a whitelisted app
                        // with its flag set starts unselected, and every other user app starts
                        // selected. checked keeps the raw whitelist flag.
                        info.systemApp = !systemApp;
                        info.checked = systemApp;
                    }
                }
                // Each new or grown entry is posted with what 0, so the list fills in while the
                // scan runs. The same object is also kept in mapApps for later merging.
                if (info != null) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = info;
                    uiHandler.sendMessage(message);
                    mapApps.put(pkgName, info);
                }
            }
            // 添加系统和第三方服务列表
            for (int i = 0; i < runningServices.size() && !scanCancelled; i++) {
                ActivityManager.RunningServiceInfo runningServiceInfo = runningServices.get(i);
                if (runningServiceInfo.service == null) {
                    continue;
                }
                String pkgName = runningServiceInfo.service.getPackageName();
                if (TextUtils.isEmpty(pkgName) || pkgName.equals(getPackageName())) {
                    continue;
                }

                // Services add processes the first pass did not see. Each service PID is recorded
                // here, so two services sharing a process count once. Filtering, merging and
                // throttling below match the process pass.
                if (pidReported.contains(runningServiceInfo.pid)) {
                    continue;
                }
                pidReported.add(runningServiceInfo.pid);

                boolean userApp = false;
                boolean systemApp = false;
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        userApp = false;
                    } else {
                        userApp = true;
                    }

                    // 如果是用户 app，则判断是否处于白名单
                    if (userApp) {
                        if (listWhitePackageName.contains(pkgName)) {
                            systemApp = listWhiteProcess.get(listWhitePackageName.indexOf(pkgName)).systemApp;
                        } else {
                            systemApp = false;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (applicationInfo == null || !userApp) {
                    continue;
                }
                ProcessInfo info = null;
                ProcessInfo mapProcess = mapApps.get(pkgName);
                if (mapProcess != null) {
                    info = mapProcess;
                    info.whitelisted = userApp;
                    info.memorySize = info.memorySize + getProcessPss(activityManager, runningServiceInfo.pid) * 1000L;
                    info.processName = FileSizeUtil.formatBytesWithUnit(info.memorySize);
                    info.pids.add(runningServiceInfo.pid);
                } else {
                    if (CleanThrottle.isProcessCleanDue(context, pkgName)) {
                        info = new ProcessInfo();
                        info.whitelisted = userApp;
                        info.memorySize = getProcessPss(activityManager, runningServiceInfo.pid) * 1000L;
                        if (info.memorySize == 0) {
                            continue;
                        }
                        info.appName = pkgName;
                        info.icon = applicationInfo.loadIcon(packageManager);
                        info.packageName = applicationInfo.loadLabel(packageManager).toString();
                        info.processName = FileSizeUtil.formatBytesWithUnit(info.memorySize);
                        info.pids.add(runningServiceInfo.pid);
                        info.systemApp = !systemApp;
                        info.checked = systemApp;
                    }
                }
                if (info != null) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = info;
                    uiHandler.sendMessage(message);
                    mapApps.put(pkgName, info);
                }
            }

            // Builds the final order: selected entries first, then unselected ones, each group
            // sorted by ProcessInfo's own compareTo.
            Set<String> keys = mapApps.keySet();
            for (String key : keys) {
                ProcessInfo processInfo = mapApps.get(key);
                if (processInfo.systemApp) {
                    listChecked.add(processInfo);
                }else {
                    listUnchecked.add(processInfo);
                }
            }
            Collections.sort(listChecked);
            Collections.sort(listUnchecked);
            ArrayList<ProcessInfo> apps = new ArrayList<>();
            apps.addAll(listChecked);
            apps.addAll(listUnchecked);

            // what 1 replaces the adapter's items with this list, discarding the order the live
            // updates produced.
            Message message = new Message();
            message.what = 1;
            message.obj = apps;
            uiHandler.sendMessage(message);
        }

        /**
         * Asks for the memory of a single PID and returns that process's total PSS in kilobytes.
         * The array passed in and the one returned each hold one element.
         */
        private int getProcessPss(ActivityManager activityManager, int pid) {
            int[] myMempid = new int[1];
            myMempid[0] = pid;
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
            int memSize = memoryInfo[0].getTotalPss();
            return memSize;
        }
    }

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch the adapter and the select-all checkbox.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Live update: replaces the entry with the same package name or appends it, then
                // recomputes the select-all state.
                case 0:
                    ProcessInfo info = (ProcessInfo) msg.obj;
                    processAdapter.updateItem(info);
                    updateCheckAllState(processAdapter.getItems());
                    break;
                case 1:
                    // Final sorted list from the scan.
                    ArrayList<ProcessInfo> apps = (ArrayList<ProcessInfo>) msg.obj;
                    processAdapter.setItems(apps);
                    updateCheckAllState(processAdapter.getItems());
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Reuses the list cached in MyApplication when it has entries. Only an empty or missing cache
     * starts a fresh scan.
     */
    private void loadProcessList() {
        ArrayList<ProcessInfo> listProcess = MyApplication.getInstance().getProcessInfos();
        if(listProcess != null && listProcess.size() > 0) {
            for(int i=0; i<listProcess.size(); i++) {
                // Cached entries may lack an icon. AppPackageUtils fills it in from the package
                // name held in appName.
                if (listProcess.get(i).icon == null) {
                    listProcess.get(i).icon = AppPackageUtils.getAppInfo(context, listProcess.get(i).appName).icon;
                }
                // Splits entries by their selection flag into the two fields declared further
                // down. Those start empty, and this method is called only from onCreate.
                if (listProcess.get(i).systemApp) {
                    checkedProcesses.add(listProcess.get(i));
                } else {
                    uncheckedProcesses.add(listProcess.get(i));
                }
            }
            Collections.sort(checkedProcesses);
            Collections.sort(uncheckedProcesses);
            // The cached list is cleared and refilled in the new order, then copied into the
            // adapter by setItems.
            listProcess.clear();
            listProcess.addAll(checkedProcesses);
            listProcess.addAll(uncheckedProcesses);
            processAdapter.setItems(listProcess);
            processAdapter.notifyDataSetChanged();
            updateCheckAllState(listProcess);
        } else {
            new ProcessScanThread().start();
        }
    }

    @Override
    public void initViews() {
        // Assigns the list and result view fields used elsewhere and routes the two clickable
        // views to onClick.
        cbAllEnable = (CheckBox) findViewById(R.id.cb_all_enable);
        findViewById(R.id.btn_super_acceleration).setOnClickListener(this);
        cbAllEnable.setOnClickListener(this);
        listLayout = findViewById(R.id.rl_superlist);
        resultLayout = findViewById(R.id.ll_result);
        resultIcon = (ImageView) findViewById(R.id.iv_clean_result);
        resultText = (TextView) findViewById(R.id.tv_clean_result);
        bindAdViews();
    }

    /**
     * Looks up every view the result screen and ad panel use. The loadAd listener and animHandler
     * write to these.
     */
    private void bindAdViews() {
        resultContainer = findViewById(R.id.ll_result_layout);
        adLayout = findViewById(R.id.ll_ad);
        adSingleLayout = findViewById(R.id.ad_single_layout);
        lvAd = (ListView) findViewById(R.id.lv_ad);
        adImage = (ImageView) findViewById(R.id.iv_image);
        adIcon = (ImageView) findViewById(R.id.iv_icon);
        adTitle = (TextView) findViewById(R.id.tv_title);
        adContent = (TextView) findViewById(R.id.tv_content);
        adClickText = (ShineTextView) findViewById(R.id.tv_click);
        admobContainer = (LinearLayout) findViewById(R.id.admob_container);
        mvContainer = findViewById(R.id.mv_container);
    }

    /**
     * Working lists that loadProcessList fills while splitting the cached list into selected and
     * unselected entries.
     */
    private ArrayList<ProcessInfo> uncheckedProcesses = new ArrayList<>();
    private ArrayList<ProcessInfo> checkedProcesses = new ArrayList<>();
    /**
     * Keeps its own list: the constructor and setItems copy into items. getItems hands out that
     * live list, which the selection helpers change in place.
     */
    class ProcessAdapter extends BaseAdapter {
        private ArrayList<ProcessInfo> items = new ArrayList<>();
        private LayoutInflater inflater;
        private final Drawable defaultIcon;
        private final PackageManager packageManager;

        public ProcessAdapter(ArrayList<ProcessInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            inflater = LayoutInflater.from(context);
            // Shown while an icon loads, and used when a package icon cannot be found.
            defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            packageManager = context.getPackageManager();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns, as a new list in list order, the entries whose systemApp flag is set. This is
         * what the clean button sends.
         */
        public ArrayList<ProcessInfo> getSelectedItems() {
            ArrayList<ProcessInfo> itemSelected = new ArrayList<>();
            for(int i=0; i<items.size(); i++) {
                if(items.get(i).systemApp) {
                    itemSelected.add(items.get(i));
                }
            }
            return itemSelected;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the holder pattern. A recycled row keeps its views in the tag, and its pending
            // icon task is cancelled so a late result cannot put the old row's icon on the new
            // one.
            ProcessViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_process_manager, null);
                holder = new ProcessViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_enable);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ProcessViewHolder) convertView.getTag();
                if (holder.iconTask != null) {
                    holder.iconTask.cancel(true);
                }
            }
            final ProcessInfo item = items.get(position);
            holder.nameText.setText(item.packageName);
            holder.sizeText.setText(item.processName);

            // An entry without an icon shows the default icon at once and loads the real one on a
            // background task. The result is stored on the entry, so the next bind uses it
            // directly.
            if (item.icon != null) {
                holder.icon.setImageDrawable(item.icon);
            } else {
                holder.icon.setImageDrawable(defaultIcon);
                holder.iconTask = new AsyncTask<ProcessViewHolder, Void, Drawable>() {
                    private ProcessViewHolder holder;

                    @Override
                    protected Drawable doInBackground(ProcessViewHolder... params) {
                        return loadIcon(params);
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        applyIcon(result);
                    }

                    // Runs in doInBackground. It resolves the icon from the package name in
                    // appName and falls back to defaultIcon if the package cannot be found.
                    protected Drawable loadIcon(ProcessViewHolder... params) {
                        Drawable d = null;
                        holder = params[0];
                        try {
                            d = packageManager.getApplicationIcon(item.appName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            d = defaultIcon;
                        }
                        return d;
                    }

                    // Runs on the main thread from onPostExecute and writes to the holder captured
                    // in loadIcon.
                    protected void applyIcon(Drawable icon) {
                        item.icon = icon;
                        holder.icon.setImageDrawable(icon);
                    }
                }
                        .execute(holder);
            }
            // The checkbox mirrors systemApp, the same flag getSelectedItems reads.
            holder.checkBox.setChecked(item.systemApp);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the entry's flag, then recomputes the select-all checkbox from every
                    // item.
                    item.systemApp = !item.systemApp;

                    boolean check = item.systemApp;
                    if (check) {
                        boolean checkAll = true;

                        for (int i = 0; i < items.size(); i++) {
                            if (!items.get(i).systemApp) {
                                checkAll = false;
                                break;
                            }
                        }
                        if (checkAll) {
                        } else {
                         }
                    } else {
                     }
                    updateCheckAllState(items);
                }
            });
            return convertView;
        }

        /**
         * Copies the given entries, so later changes to the caller's list do not reach the
         * adapter.
         */
        public void setItems(ArrayList<ProcessInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Matches on appName, the package name. A match is replaced by the new object, anything
         * else is appended, and either way the list is redrawn.
         */
        public void updateItem(ProcessInfo info) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).appName.equals(info.appName)) {
                    items.set(i, info);
                    notifyDataSetChanged();
                    return;
                }

            }
            items.add(info);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list, not a copy. Callers that change flags on it must call
         * notifyDataSetChanged themselves.
         */
        public ArrayList<ProcessInfo> getItems() {
            return items;
        }

        private class ProcessViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView sizeText;
            private CheckBox checkBox;
            AsyncTask<ProcessViewHolder, Void, Drawable> iconTask;
        }
    }

    /**
     * Traced together with updateSelectionState: if no entry is selected, all become selected and
     * the checkbox ends checked. If one or more are selected, all become unselected and the
     * checkbox ends unchecked. An empty list leaves the checkbox checked.
     */
    private void toggleAllSelection() {
        updateSelectionState();
        boolean check = cbAllEnable.isChecked();
        ArrayList<ProcessInfo> process = processAdapter.getItems();
        for (int i = 0; i < process.size(); i++) {
            process.get(i).systemApp = check;
        }
        processAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the checkbox from the current flags, then writes one value to every entry. That value
     * is true only when none were selected before. The checkbox's selected state is cleared in
     * every branch.
     */
    private void updateSelectionState() {
        ArrayList<ProcessInfo> process = processAdapter.getItems();

        int countChecked = 0;
        int countUnchecked = 0;
        for (ProcessInfo processInfo : process) {
            if (!processInfo.systemApp) {
                countUnchecked++;
            } else {
                countChecked++;
            }
        }
        boolean isAllChecked = false;
        if (countUnchecked == process.size()) {
            cbAllEnable.setChecked(true);
            cbAllEnable.setSelected(false);
            isAllChecked = true;
        } else if (countChecked == process.size()) {
            cbAllEnable.setChecked(false);
            cbAllEnable.setSelected(false);
            isAllChecked = false;
        } else {
            cbAllEnable.setChecked(false);
            cbAllEnable.setSelected(false);
            isAllChecked = false;
        }
        for (ProcessInfo processInfo : processAdapter.getItems()) {
            if (isAllChecked) {
                processInfo.systemApp = true;
            } else {
                processInfo.systemApp = false;
            }
        }
    }

    /**
     * Shows three states on one checkbox. None selected shows unchecked, all selected shows
     * checked, and a mix shows unchecked but with setSelected(true). An empty list takes the first
     * branch, since 0 checked and 0 unchecked out of 0 matches it.
     */
    private void updateCheckAllState(ArrayList<ProcessInfo> list) {
        int nCheckCount = 0;
        int nUncheckCount = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).systemApp) {
                nCheckCount++;
            } else {
                nUncheckCount++;
            }
        }
        if (nCheckCount == 0 && nUncheckCount == list.size()) {  // 全不选
            cbAllEnable.setChecked(false);
            cbAllEnable.setSelected(false);
        } else if (nUncheckCount == 0 && nCheckCount == list.size()) { // 全选
            cbAllEnable.setChecked(true);
            cbAllEnable.setSelected(false);
        } else {
            cbAllEnable.setChecked(false);
            cbAllEnable.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_all_enable:
                toggleAllSelection();
                break;
            case R.id.btn_super_acceleration:
                onCleanClicked();
                Analytics.logEvent(context, Analytics.pageSuperClean, Analytics.clickAction, "清理");
                break;
            default:
                break;
        }
    }

    /**
     * The "auxiliaryIsrunnig" preference is set as soon as anything is selected, before the
     * accessibility check, and is cleared in onDestroy. With nothing selected, only a toast
     * appears.
     */
    private void onCleanClicked() {
        ArrayList<ProcessInfo> process = processAdapter.getSelectedItems();
        if (process.size() > 0) {
            SharedPrefs.putBoolean2(context, "auxiliaryIsrunnig", true);
            if (!isAccessibilityEnabled()) { // 没有授权则提醒授权
                showAccessibilityDialog();
            } else { // 授权了则开始清理
                startCleanService(process);
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.not_select));
        }
    }

    /**
     * Passes the selection through MyApplication rather than the intent. WindowManagerService is
     * started with just the "SuperBoost" flag.
     */
    private void startCleanService(ArrayList<ProcessInfo> process) {
        if (process != null) {
            if(process.size() > 0) {
                MyApplication.getInstance().setSelectedProcessInfos(process);
                Intent intent = new Intent(context, WindowManagerService.class);
                intent.putExtra("SuperBoost", true);
                startService(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Hides any mask window each time the activity comes back to the front.
        MaskWindow.getInstance().hide();
        super.onResume();
        Logger.debug(currentActivityName, "onResume");
        // Resumes a clean that was waiting for permission. The flag is cleared first, so this runs
        // once per trip to settings. The clean restarts only if the service is now enabled and the
        // popup state is 0.
        if (returnFromAccessibility) {
            returnFromAccessibility = false;
            if (isAccessibilityEnabled()) {
                if (SuperAccelerationPopup.getInstance().state == 0)
                    onCleanClicked();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(currentActivityName, "onPause");
    }

    @Override
    protected void onDestroy() {
        // Clears both shared flags, unregisters the two receivers registered in onCreate, and
        // stops any running scan at its next loop step.
        super.onDestroy();
        Logger.debug(currentActivityName, "onDestroy");
        SharedPrefs.putBoolean2(context, "super_run", false);
        if (forceStopReceiver != null) {
            unregisterReceiver(forceStopReceiver);
        }
        unregisterReceiver(homeKeyReceiver);
        SharedPrefs.putBoolean2(context, "auxiliaryIsrunnig", false);
        scanCancelled = true;
    }

    @Override
    public void onBackPressed() {
        // onKeyDown consumes Back first while the ad slides in. Otherwise, popup state 1 ignores
        // Back, state 2 finishes the activity and hides the popup, and any other state uses the
        // default behaviour.
        if (SuperAccelerationPopup.getInstance().state == 1) {
            // 此状态下忽略返回键
        } else if (SuperAccelerationPopup.getInstance().state == 2) {
            finish();
            SuperAccelerationPopup.getInstance().hide();
        } else
            super.onBackPressed();
    }

    /**
     * The left button only clears the transition. The right one opens the system accessibility
     * settings without keeping them in history, starts WindowManagerService with "isMaskTips", and
     * sets returnFromAccessibility so onResume retries the clean.
     */
    private void showAccessibilityDialog() {
        TipsDialog clearTipDialog = new TipsDialog(context, false, true, new TipsDialog.TipsDialogListener() {
            @Override
            public void onLeftClick() {
                SuperAccelerationActivity.this.overridePendingTransition(-1, -1);
            }

            @Override
            public void onRightClick() {
                SuperAccelerationActivity.this.overridePendingTransition(-1, -1);
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);

                Intent intent1 = new Intent(context, WindowManagerService.class);
                intent1.putExtra("isMaskTips", true);
                startService(intent1);
                returnFromAccessibility = true;
            }
        });
        clearTipDialog.setIconRes(R.mipmap.ic_launcher);
        clearTipDialog.setTitle(com.sollania.msdk.api.R.string.app_name);
        clearTipDialog.setLeftTextRes(R.string.dialog_btn_cancel);
        clearTipDialog.setRightTextRes(R.string.dialog_btn_ok);
        clearTipDialog.setMessage(context.getString(R.string.open_accessibility_tip_content));
        // Touching outside does not dismiss the dialog. Cancelling it with Back still reaches
        // onCancel.
        clearTipDialog.setCancelOnTouchOutside(false);
        clearTipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                overridePendingTransition(-1, -1);
            }
        });
        clearTipDialog.show();
    }

    // 该函数可用来判断某个sevice是否开启了
    private boolean isAccessibilityEnabled() {
        // Returns true only if accessibility is switched on globally and the enabled-services
        // setting lists this app's MyAccessibility as "package/canonical class name", compared
        // ignoring case. A missing ACCESSIBILITY_ENABLED setting leaves the value at 0, so the
        // result is false.
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/" + MyAccessibility.class.getCanonicalName();
        boolean accessibilityFound = false;
        try {
            accessibilityEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {
// fail to have the service enabled
        }

        // The enabled-services setting is a colon-separated list. For example, "a/a.One:b/b.Two"
        // splits into two entries that are checked in turn.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {

            String settingValue = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);

                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return accessibilityFound;
    }


    @Override
    public void onStart() {
        // Sets "super_run" so force-stop broadcasts may start the result animation. It also
        // reapplies the from_window result view each time the activity becomes visible.
        super.onStart();
        Logger.debug(currentActivityName, "onStart");
        SharedPrefs.putBoolean2(context, "super_run", true);
        if (getIntent().getBooleanExtra("from_window", false)) {
            resultLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            resultIcon.setImageResource(R.drawable.clean_result_cricle);
            resultText.setText(context.getString(R.string.super_clean_app_count,
                    "" + (getIntent().getIntExtra("count", 0))));
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A launch that reuses this instance switches to the result view only if the new intent
        // has "from_window". getIntent() in onStart still returns the intent the activity was
        // created with.
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("from_window", false)) {
            resultLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            resultIcon.setImageResource(R.drawable.clean_result_cricle);
            resultText.setText(context.getString(R.string.super_clean_app_count,
                    "" + (intent.getIntExtra("count", 0))));
        }
    }

    @Override
    public void onStop() {
        // Clearing "super_run" here stops ForceStopReceiver from starting the result animation
        // while the activity is not visible.
        super.onStop();
        Logger.debug(currentActivityName, "onStop");
        SharedPrefs.putBoolean2(context, "super_run", false);
    }

    /**
     * A one-shot thread: showResultView runs on the main thread, and start() is called when its
     * slide animation ends. A Thread can only be started once, so ForceStopReceiver creates a new
     * instance per broadcast.
     */
    class ResultAnimThread extends Thread {

        public void showResultView() {
            resetAdState();
            resultLayout.setVisibility(View.VISIBLE);
            // Slides the result panel up from the bottom. Only when that ends is the list hidden,
            // the spinner started and the ad wait begun.
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_no_alpha);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listLayout.setVisibility(View.INVISIBLE);
                    startRotateAnimation();
                    ResultAnimThread.this.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            resultLayout.startAnimation(animation);
        }

        public void startRotateAnimation() {
            resultIcon.setImageResource(R.drawable.clean_result_progress);

            // Linear spin of 48000 degrees over 150000 ms, which is 320 degrees per second,
            // repeated forever until animHandler clears it.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 48 * 1000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(150000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setFillAfter(true);

            resultIcon.startAnimation(rotateAnimation);
        }

        /**
         * A field of the thread object, which ForceStopReceiver constructs on the main thread. So
         * these messages run on the main thread even though run() posts them from the worker.
         */
        Handler animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // End of the wait: the spinner stops and a static icon shows. The ad slides in
                    // two seconds later only if an image loaded without error; otherwise the
                    // result panel stays.
                    case 0:
                        resultIcon.clearAnimation();
                        resultIcon.setImageResource(R.drawable.clean_result_cricle);
                        if (!adError && adLoaded) {
                            adAnimating = true;
                            animHandler.sendEmptyMessageDelayed(3, 2000);
                        }
                        break;
                    case 3:
                        // 广告从底部滑入
                        Animation adAnim = AnimationUtils.loadAnimation(context, R.anim.in_from_bottom);
                        // Replaces the result panel with the ad panel over 350 ms. adAnimating
                        // stays true from its scheduling in case 0 until this animation ends.
                        adAnim.setDuration(350);
                        adAnim.setInterpolator(new DecelerateInterpolator());
                        adAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                adAnimating = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        resultContainer.setVisibility(View.GONE);
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.startAnimation(adAnim);
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void run() {
            // Waits up to 30 polls of 300 ms (about 9 s) for adLoaded, then posts the end message
            // so the spinner shows for at least 3 s in total. For example, an ad ready after 900
            // ms gives a 2100 ms delay, and reaching the poll limit gives 0.
            super.run();
            long start = System.currentTimeMillis();
            int loadAdCount = 0;
            while (!adLoaded) {
                loadAdCount++;
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (loadAdCount >= 30) break;
            }
            long time = System.currentTimeMillis() - start;
            time = 3 * 1000 - time > 0 ? 3 * 1000 - time : 0;
            animHandler.sendEmptyMessageDelayed(0, time);
        }
    }

    /**
     * Listens for system dialogs closing and clears "super_run" when the reason is the Home key or
     * the recent-apps key. A later force-stop broadcast then does not start the animation while
     * the activity is in the background.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    Logger.info("home:", SYSTEM_HOME_KEY);
                    SharedPrefs.putBoolean2(SuperAccelerationActivity.this.context, "super_run", false);
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    //表示长按home键,显示最近使用的程序列表
                    Logger.info("home:", SYSTEM_RECENT_APPS);

                    SharedPrefs.putBoolean2(SuperAccelerationActivity.this.context, "super_run", false);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back while the ad panel is scheduled or sliding in, before onBackPressed can
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && adAnimating) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the ad controller from AdManager and installs a listener. Native ads are drawn into
     * the ad panel, and the image callback sets the flags ResultAnimThread waits on.
     */
    private void loadAd() {
        adManager = com.sollania.msdk.api.base.AdManager.getInstance().getController();
        // 广告平台的id
        new HashMap<String, String>().put("_site_id", "YOUR_SITE_ID");
        // 设置广告事件监听
        adManager.setInteractionListener(new com.sollania.msdk.api.base.interaction.AdInteractionListener() {
            @Override
            public void onAdShown(final com.sollania.msdk.api.base.interaction.AdItem item) {
                if (null == item) return;

                // Only NativeAd items fill the panel; other item types are not handled here.
                if (item instanceof com.sollania.msdk.api.base.interaction.NativeAd) {
                    // bind click view and register Ad Listener
                    admobContainer.setVisibility(View.GONE);
                    final com.sollania.msdk.api.base.interaction.NativeAd adItem = (com.sollania.msdk.api.base.interaction.NativeAd) item;
                    // Any ad event is logged as a click and closes this activity.
                    adItem.setListener(new com.sollania.msdk.api.base.interaction.AdListener() {
                        @Override
                        public void onAdEvent(com.sollania.msdk.api.base.interaction.AdItem clickedItem) {
                            String cta = "广告";
                            Analytics.logEvent(context, Analytics.pageSuperClean, Analytics.clickAction, cta);
                            finish();
                        }
                    });
                    adItem.bindView(item, adClickText);
                    ImageLoader.display(context, adIcon, adItem.getIconUrl());
                    ImageLoader.getInstance(context).load(adItem.getImageUrl(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bitmap, String iconKey) {
                            // A null bitmap still sets adLoaded, so the wait ends early, but
                            // adError keeps the ad panel hidden.
                            if (null != bitmap) {
                                Bitmap bitmapConver = BitmapUtils.processBitmap(context, bitmap);
                                adImage.setImageBitmap(bitmapConver);
                                adTitle.setText(adItem.getTitle());
                                adContent.setText(adItem.getDescription());
                                adClickText.setText(adItem.getCallToAction());
                                adLoaded = true;
                                adError = false;
                            } else {
                                adLoaded = true;
                                adError = true;
                            }
                        }
                    });
                    // The text fields are filled at once from the ad item, before the image
                    // arrives.
                    adTitle.setText(adItem.getTitle());
                    adContent.setText(adItem.getDescription());
                    adClickText.setText(adItem.getCallToAction());
                }
            }

            @Override
            public void onAdResponse(com.sollania.msdk.api.base.common.AdData adData) {
                // Logs the response's message and code without touching any ad flag. If no ad is
                // shown, adLoaded stays false and ResultAnimThread waits through its full poll
                // limit.
                Logger.error(currentActivityName, "call onAdError:" + adData.getMessage() + "  // " + adData.getCode());
            }
        });
    }

    public void resetAdState() {
    }
}
