/*
 * Shows the installed system apps that were never updated, each with a checkbox for whether it is
 * on the whitelist, and saves every toggle through WhiteListManager. The first onCreateView
 * inflates and caches the root view, attaches an empty adapter and starts LoadProcessesThread.
 * That thread posts each matching app to the handler as a what 0 message, so rows appear unsorted
 * during the scan. It then posts a what 1 message whose sorted copy replaces the adapter's list.
 * The loader and the checkbox listener change whitelistedProcesses and unwhitelistedProcesses only
 * while holding the fragment's own lock.
 */
package com.melnovio.clean.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.clean.base.BaseFragment;
import com.melnovio.clean.database.WhiteListManager;
import com.melnovio.clean.model.WhiteProcess;
import com.melnovio.clean.utils.ToastUtils;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WhiteListSystemFragment extends BaseFragment implements View.OnClickListener {
    private static final int MAX_PROCESSES = 1000;
    private View rootView;
    private ListView listView;
    private ProcessAdapter adapter;
    /**
     * Apps whose systemApp flag is true, kept apart from unwhitelistedProcesses so the shown list
     * can put them first; guarded by the fragment's lock.
     */
    private ArrayList<WhiteProcess> whitelistedProcesses = new ArrayList<WhiteProcess>();
    /**
     * Reused list that the checkbox listener clears and refills with both groups; after the first
     * toggle the adapter holds this same instance.
     */
    private ArrayList<WhiteProcess> displayedProcesses = new ArrayList<WhiteProcess>();
    /**
     * Created in initView, so it stays null until the first onCreateView.
     */
    private ArrayList<WhiteProcess> unwhitelistedProcesses;
    /**
     * destroyed is polled by the loading thread to stop scanning; initialized makes initView run
     * once per fragment instance, so a recreated view keeps the existing adapter and lists without
     * a new scan.
     */
    private boolean destroyed, initialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.fragment_process_whitelist_system, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除掉，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // removeAllViewsInLayout clears every child of the old parent, not only rootView, and does
        // so without requesting a layout pass.
        if ( parent != null ){
            parent.removeAllViewsInLayout();
        }
        if ( !initialized ) {
            initView( );
        }
        return rootView;
    }

    private void initView( ) {
        initialized = true;
        listView = (ListView) rootView.findViewById(R.id.lv_whitelist);

        unwhitelistedProcesses = new ArrayList<WhiteProcess>();
        // The adapter starts with its own empty list; what 0 messages append to it until the what
        // 1 message swaps in the sorted list.
        adapter = new ProcessAdapter(context, new ArrayList<WhiteProcess>());
        listView.setAdapter(adapter);
        // Package scanning and label loading run on this thread; results reach the UI only through
        // handler messages.
        new LoadProcessesThread().start();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked by LoadProcessesThread before each package; the sort and the what 1 message
        // after its loop still run with whatever was collected.
        destroyed = true;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * handleMessage runs there and not on LoadProcessesThread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    WhiteProcess process = (WhiteProcess) msg.obj;
                    // Appended without sorting so each app shows up as soon as it is scanned; the
                    // final order comes with the what 1 message.
                    adapter.addProcess(process, false);
                }
                break;
                case 1: {
                    @SuppressWarnings("unchecked")
                    ArrayList<WhiteProcess> list = (ArrayList<WhiteProcess>) msg.obj;
                    // Replaces the adapter's list reference with the loader's copy: whitelisted
                    // apps first, then the rest, each group in WhiteProcess's natural order.
                    adapter.setProcesses(list);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Binds WhiteProcess rows to the list; systemApp drives the checkbox, and a click toggles it
     * on the item in place.
     */
    class ProcessAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<WhiteProcess> processes;
        private LayoutInflater inflater;
        private Drawable defaultIcon;
        private PackageManager packageManager;

        public ProcessAdapter(Context context, ArrayList<WhiteProcess> processes) {
            this.context = context;
            this.processes = processes;

            inflater = LayoutInflater.from(context);
            // Shown while an icon loads, and returned when the package can no longer be found.
            defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            packageManager = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int index) {
            return processes.get(index);
        }

        @Override
        public long getItemId(int index) {
            // The position doubles as the id, so ids change whenever the list is reordered.
            return index;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if ( convertView == null ) {
                convertView = inflater.inflate(R.layout.item_process_whitelist, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_enable);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Cancelling the recycled row's pending load stops an earlier row's icon from
                // being set on this row, because a cancelled AsyncTask skips onPostExecute.
                if ( holder.iconTask != null ) {
                    holder.iconTask.cancel(true);
                }
            }
            //根据状态值显示
            final WhiteProcess process = processes.get(position);
            holder.nameView.setText(process.label);
            // An icon loaded once is stored on the WhiteProcess, so later binds of the same item
            // skip the lookup.
            if ( process.icon != null ) {
                holder.iconView.setImageDrawable(process.icon);
            } else {
                holder.iconView.setImageDrawable(defaultIcon);

                //开启子线程异步加载加载icon图标
                holder.iconTask = new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder holder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        //通过包名加载app图标
                        this.holder = params[0];
                        Drawable icon;
                        try {
                            icon = packageManager.getApplicationIcon(process.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // NameNotFoundException arises when the package is gone, for example
                            // uninstalled after the scan; the default icon is returned and then
                            // cached like a real one.
                            icon = defaultIcon;
                        }
                        return icon;
                    }

                    @Override
                    protected void onPostExecute(Drawable icon) {
                        //设置加载后的icon
                        process.icon = icon;
                        // onPostExecute runs on the UI thread, so setting the view here is
                        // allowed.
                        this.holder.iconView.setImageDrawable(icon);
                    }

                }.execute(holder);
            }
            // systemApp here means the app is on the whitelist; the checkbox simply mirrors it.
            if ( process.systemApp ) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // A new listener is set on every bind, so a recycled checkbox acts on the position it
            // was last bound to.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Reads the item from the adapter's current list at click time; after the
                    // first toggle that list is displayedProcesses.
                    WhiteProcess process = processes.get(position);
                    process.systemApp = !process.systemApp;
                    // Same lock as LoadProcessesThread, whose additions to the two groups may
                    // still be running when the user clicks.
                    synchronized (WhiteListSystemFragment.this) {
                        if ( process.systemApp ) {
                            unwhitelistedProcesses.remove(process);
                            whitelistedProcesses.add(process);
                            // The toggled flag is saved in both branches; the next scan restores
                            // it through getWhiteProcesses.
                            WhiteListManager.getInstance().saveProcess(context, process);
                            ToastUtils.showToast(context, getString(R.string.whitelist_add, process.label));
                        } else {
                            whitelistedProcesses.remove(process);
                            unwhitelistedProcesses.add(process);
                            WhiteListManager.getInstance().saveProcess(context, process);
                            ToastUtils.showToast(context, getString(R.string.whitelist_remove, process.label));
                        }
                        // Example: checking B while the groups are [X] and [A, B, C] moves B to
                        // the first group, so displayedProcesses becomes X and B in sorted order,
                        // followed by A and C.
                        Collections.sort(whitelistedProcesses);
                        Collections.sort(unwhitelistedProcesses);
                        displayedProcesses.clear();
                        displayedProcesses.addAll(whitelistedProcesses);
                        displayedProcesses.addAll(unwhitelistedProcesses);
                    }
                    // Hands the displayedProcesses reference itself to the adapter, which then
                    // redraws.
                    setProcesses(displayedProcesses);
                }
            });
            return convertView;
        }

        public void setProcesses(ArrayList<WhiteProcess> processes) {
            // No copy is made; later changes to the passed list appear on the next
            // notifyDataSetChanged.
            this.processes = processes;
            notifyDataSetChanged();
        }

        /**
         * Appends to whichever list the adapter holds at the moment; with sort true that list is
         * re-sorted in place.
         */
        public void addProcess(WhiteProcess process, boolean sort) {
            processes.add(process);
            if ( sort ) {
                Collections.sort(processes);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends every item and re-sorts the combined list each time.
         */
        public void addProcesses(ArrayList<WhiteProcess> list) {
            processes.addAll(list);
            Collections.sort(processes);
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's live list, not a copy.
         */
        public ArrayList<WhiteProcess> getProcesses() {
            return processes;
        }

        // 集中findviewbyid的初始化
        private class ViewHolder {
            private TextView nameView;
            private CheckBox checkBox;
            private ImageView iconView;
            //to perform background operation asynchronously and to publish results on the UI thread without having to manipulate threads and/or handlers.
            AsyncTask<ViewHolder, Void, Drawable> iconTask;
        }
    }

    /**
     * Started once from initView; scans packages off the UI thread and reports only through
     * handler.
     */
    class LoadProcessesThread extends Thread {
        @Override
        public void run() {
            super.run();

            PackageManager packageManager = context.getPackageManager();
            //获取了安装过的软件
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

            // Stored entries with their saved systemApp flags; packageNames mirrors this list
            // index for index, so indexOf locates the matching entry.
            ArrayList<WhiteProcess> list = WhiteListManager.getInstance().getWhiteProcesses(context);
            final ArrayList<String> packageNames = new ArrayList<String>();
            for (WhiteProcess process : list) {
                packageNames.add(process.packageName);
            }

            // 循环已安装在手机的软件名
            if ( packageInfos != null ) {
                for (PackageInfo packageInfo : packageInfos) {
                    //当fragment销毁时，终止循环
                    if ( destroyed ) break;

                    final ApplicationInfo appInfo = packageInfo.applicationInfo;
                    // Packages without ApplicationInfo, this app's own package and packages
                    // without a source path are skipped.
                    if ( appInfo == null ) continue;
                    if ( appInfo.packageName.equals(context.getPackageName()) ) continue;
                    if ( appInfo.sourceDir == null ) continue;

                    //判断是否为未更新过的系统软件
                    boolean isSystem = (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    if ( !isSystem ) continue;

                    // System apps without a stored entry start out whitelisted; a stored entry
                    // overrides this with its saved flag, and if a name is stored twice indexOf
                    // picks the first.
                    boolean enable = true;
                    if ( packageNames.contains(appInfo.packageName) ) {
                        enable = list.get(packageNames.indexOf(appInfo.packageName)).systemApp;
                    }

                    WhiteProcess taskInfo = new WhiteProcess();
                    //加载应用名
                    taskInfo.label = appInfo.loadLabel(packageManager).toString();
                    taskInfo.packageName = appInfo.packageName;//包名
                    taskInfo.systemApp = enable;
                    // Always false here, since only apps with isSystem true reach this line.
                    taskInfo.selected = !isSystem;
                    //将应用信息交给主线程
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = taskInfo;
                    // The same object is also added to one of the two groups below, so the adapter
                    // row and the group entry share it.
                    handler.sendMessage(msg);

                    synchronized (WhiteListSystemFragment.this) {
                        if ( enable ) {
                            whitelistedProcesses.add(taskInfo);
                        } else {
                            unwhitelistedProcesses.add(taskInfo);
                        }
                    }
                }

                // A fresh list, so the adapter never holds whitelistedProcesses or
                // unwhitelistedProcesses directly.
                ArrayList<WhiteProcess> sortedProcesses = new ArrayList<WhiteProcess>();
                synchronized (WhiteListSystemFragment.this) {
                    //排序
                    Collections.sort(whitelistedProcesses);
                    Collections.sort(unwhitelistedProcesses);

                    sortedProcesses.addAll(whitelistedProcesses);
                    sortedProcesses.addAll(unwhitelistedProcesses);
                }

                Message msg = new Message();
                msg.what = 1;
                msg.obj = sortedProcesses;
                // Sent even when the loop stopped early on destroyed.
                handler.sendMessage(msg);
            }
        }
    }
}
