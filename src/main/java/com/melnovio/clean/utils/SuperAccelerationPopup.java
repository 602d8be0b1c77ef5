/*
 * Shows a full-screen overlay that lists processes, lets the caller animate and drop the top row
 * one at a time while counting them, and then hands off to SuperAccelerationActivity. show stores
 * the given list and builds the view through createView, which wires an adapter over that same
 * list object, then adds it as a system-alert window; hide removes it at once. slideOutFirstItem
 * animates the top row and reports the end through a listener, removeFirstItem drops that row and
 * counts it, and getFirstPackageName reads the new head. notifyForceStopOver and flipToResult
 * finish the run. Pressing cancel sets state to 2, and only after that does the banner's left
 * control close the window.
 */
package com.melnovio.clean.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovio.clean.activity.SuperAccelerationActivity;
import com.melnovio.clean.model.ProcessInfo;
import com.melnovio.clean.view.CustomLinearLayout;
import com.dravotor.xianxia.R;

import java.util.ArrayList;

/**
 * 弹窗
 */
public class SuperAccelerationPopup {
    /**
     * Created lazily by getInstance with no locking. The click handler also goes through this
     * instance.
     */
    private static SuperAccelerationPopup instance;
    private final String tag = "debug";
    private WindowManager windowManager;
    public View rootView = null;
    private WindowManager.LayoutParams layoutParams;
    private Context appContext = null;
    private RelativeLayout listLayout;
    private LinearLayout resultLayout;

    private TextView resultText;
    private ImageView resultIcon;
    /**
     * Guards show against adding a second window. It is cleared only by hide.
     */
    public Boolean shown = false;
    private ListView listView;
    private ProcessAdapter adapter;
    /**
     * This is the caller's own list, not a copy. The adapter holds the same reference, so
     * removeFirstItem also shrinks the list the caller passed in.
     */
    private ArrayList<ProcessInfo> processes;
    public  int state = 0; // 2 once cancel has been pressed
    public boolean dismissed = false;
    /**
     * Incremented once per removeFirstItem call. show does not reset it, so it keeps counting
     * across shows of the shared instance.
     */
    public int cleanedCount;

    public SuperAccelerationPopup() {

        windowManager = null;
    }

    public static SuperAccelerationPopup getInstance() {
        if (instance == null) {
            instance = new SuperAccelerationPopup();
        }
        return instance;
    }

    public void show(final Context context, ArrayList<ProcessInfo> selectedProcesses) {
        if (shown) {
            Log.i(tag, "return cause already shown");
            return;
        }

        // This must be assigned before createView, which builds the adapter from this field.
        processes = selectedProcesses;
        shown = true;
        Log.i(tag, "showPopupWindow");
        appContext = context.getApplicationContext(); // 使用全局变量
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // createView also sets listView, adapter, listLayout, resultLayout, resultIcon and
        // resultText. The item, flip and rotate methods dereference these fields, so they need a
        // prior show.
        rootView = createView(context);

        rootView.setVisibility(View.VISIBLE);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Assigning the flags replaces any defaults. FLAG_NOT_FOCUSABLE leaves key input to the
        // window underneath while the overlay covers the whole screen.
        layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        windowManager.addView(rootView, layoutParams);
    }

    public void hide() {
        Log.i(tag, "hide " + shown + ", " + rootView);

        if (shown && rootView != null) {
            Log.i(tag, "hidePopupWindow");

            // The window is removed immediately with no exit animation.
            windowManager.removeView(rootView);
            shown = false;
        }
    }


    private View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
        listView = (ListView) rootView.findViewById(R.id.lv_super_acceleration);
        // The adapter takes the processes field that show has just set. getCount calls size on it,
        // so a null list fails as soon as the list view queries the adapter.
        adapter = new ProcessAdapter(processes);
        listView.setAdapter(adapter);

        Button btn_alad_cancel = (Button) rootView.findViewById(R.id.btn_super_acceleration_cancel);
        btn_alad_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only records state 2. It does not close the window itself.
                state = 2;
            }
        });

        TextView tv = (TextView) rootView.findViewById(R.id.banner_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(context.getString(R.string.activity_super_acceleration));

        listLayout = (RelativeLayout) rootView.findViewById(R.id.rl_superlist);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.ll_result);
        resultIcon = (ImageView) rootView.findViewById(R.id.iv_clean_result);
        resultText = (TextView) rootView.findViewById(R.id.tv_clean_result);

        TextView btn_left = (TextView) rootView.findViewById(R.id.banner_left);
        btn_left.setVisibility(View.VISIBLE);
        if (btn_left != null) {
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The left banner control closes the window only after cancel has been
                    // pressed.
                    if(state == 2) {
                        SuperAccelerationPopup.getInstance().hide();
                    }
                }
            });
        }

        CustomLinearLayout cusDragLayout = (CustomLinearLayout) rootView.findViewById(R.id.rootLayout);
        // Any key event reaching the root layout hides the window and is consumed. onKey fires for
        // both key down and key up, and the shown check in hide makes the second call do nothing.
        cusDragLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                hide();
                return true;
            }
        });
        return rootView;
    }

    public void slideOutFirstItem(Animation.AnimationListener listener) {
        // Slides the row from 0 to 1.0 of its own width along X with Y fixed, so it leaves fully
        // to the right. Over 500 ms with fillAfter, it stays off-screen until removeFirstItem
        // clears the animation.
        TranslateAnimation trans = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f);

        trans.setDuration(500);
        trans.setFillAfter(true);
        View first = listView.getChildAt(0);
        // The listener is attached only when a first row view exists. With an empty list, nothing
        // animates and the caller's listener is never called.
        if (first != null) {
            first.startAnimation(trans);
            trans.setAnimationListener(listener);
        }
    }

    public void removeFirstItem() {
        // The count rises on every call, but the list entry is removed only when a first row view
        // exists.
        ++cleanedCount;
        View first = listView.getChildAt(0);
        if (first != null) {
            // The fill-after offset is cleared before the data changes, because that row view is
            // reused for the next item and would otherwise stay shifted off-screen.
            first.clearAnimation();
            adapter.getProcesses().remove(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the appName field of the head entry, or null when there is no adapter yet or the
     * list is empty.
     */
    public String getFirstPackageName() {
        if (adapter != null) {
            ArrayList<ProcessInfo> processes = adapter.getProcesses();
            if (processes != null && processes.size() > 0) {
                return processes.get(0).appName;
            }
        }

        return null;
    }

    public void notifyForceStopOver() {
        // The force_stop_over broadcast carries the count. The rest runs 1000 ms later on a
        // Handler bound to the calling thread's Looper, so this must be called from a thread that
        // has one, such as the main thread.
        Intent intent = new Intent("force_stop_over");
        intent.putExtra("count", cleanedCount);
        appContext.sendBroadcast(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
                // Let the already visible activity animate; otherwise bring it up
                if (SharedPrefs.getBoolean2(appContext, "super_run") && getTopPackageName().equals(appContext.getPackageName())) {
                    appContext.sendBroadcast(new Intent("force_stop_over_startAnim"));
                } else {
                    Intent intent = new Intent(appContext, SuperAccelerationActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the
                    // application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("count", cleanedCount);
                    intent.putExtra("from_window", true);
                    appContext.startActivity(intent);
                }
            }
        }, 1000);
    }

    /**
     * The pre-Lollipop branch reads entry 0, so it relies on the system returning at least one entry. Below
     * Lollipop the running-tasks answer is tried first.
     */
    private String getTopPackageName() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        String processName;
        // From Lollipop on, this takes the process name of the first running process with
        // foreground importance, or an empty string if none qualifies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            processName = "";
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    processName = info.processName;
                    break;
                }
            }
        } else {
            processName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            if (TextUtils.isEmpty(processName)) {
                processName = activityManager.getRunningAppProcesses().get(0).processName;
            }
        }
        Logger.debug("getTopActivity packname", processName);
        return processName;
    }

    /**
     * Reads the outer appContext in its constructor, so it can only be built after show has set
     * that field.
     */
    class ProcessAdapter extends BaseAdapter {

        private final Drawable defaultIcon;
        private final PackageManager packageManager;
        private LayoutInflater inflater;
        private ArrayList<ProcessInfo> processes;

        public ProcessAdapter(ArrayList<ProcessInfo> processes) {
            super();
            this.processes = processes;
            inflater = LayoutInflater.from(appContext);
            // Shown while an icon is loading and used when the package lookup fails.
            defaultIcon = appContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            packageManager = appContext.getPackageManager();
        }

        @Override
        public int getCount() {
            return processes.size();
        }

        @Override
        public Object getItem(int position) {
            return processes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns a new list of the entries whose systemApp flag is true. The entries themselves
         * are shared with the adapter's list.
         */
        public ArrayList<ProcessInfo> getSelectedProcesses() {
            ArrayList<ProcessInfo> selectedApps = new ArrayList<ProcessInfo>();

            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i).systemApp) {
                    selectedApps.add(processes.get(i));
                }
            }

            return selectedApps;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_process_manager, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_enable);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

                // A recycled row may still have an icon load running for its previous position.
                // Cancelling it stops a late onPostExecute from overwriting this row's icon.
                if (holder.iconTask != null) {
                    holder.iconTask.cancel(true);
                }
            }

            // The checkbox is hidden. The name field shows packageName and the second field shows
            // processName.
            holder.checkBox.setVisibility(View.INVISIBLE);
            final ProcessInfo processInfo = processes.get(position);
            holder.nameText.setText(processInfo.packageName);
            holder.sizeText.setText(processInfo.processName);

            // An icon already cached on the ProcessInfo is reused. Otherwise the default icon is
            // shown while a background task looks up the real icon by appName.
            if (processInfo.icon != null) {
                holder.icon.setImageDrawable(processInfo.icon);
            } else {
                holder.icon.setImageDrawable(defaultIcon);

                holder.iconTask = new AsyncTask<ViewHolder, Void, Drawable>() {
                    private ViewHolder holder;

                    @Override
                    protected Drawable doInBackground(ViewHolder... params) {
                        holder = params[0];
                        Drawable icon = null;

                        try {
                            // NameNotFoundException means no installed package has that name. The
                            // default icon then stands in and is cached like a real one.
                            icon = packageManager.getApplicationIcon(processInfo.appName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            icon = defaultIcon;
                        }

                        return icon;
                    }

                    @Override
                    protected void onPostExecute(Drawable result) {
                        applyIcon(result);
                    }

                    protected void applyIcon(Drawable icon) {
                        // Caching the icon on the ProcessInfo lets later binds of this entry skip
                        // the lookup.
                        processInfo.icon = icon;
                        holder.icon.setImageDrawable(icon);
                    }
                }.execute(holder);
            }

            return convertView;
        }

        /**
         * Replaces the list without calling notifyDataSetChanged, so the caller must trigger a
         * refresh.
         */
        public void setProcesses(ArrayList<ProcessInfo> processes) {
            this.processes = processes;
        }

        public ArrayList<ProcessInfo> getProcesses() {
            return processes;
        }

        private class ViewHolder {
            private ImageView icon;
            private TextView nameText;
            private TextView sizeText;
            private CheckBox checkBox;
            AsyncTask<ViewHolder, Void, Drawable> iconTask;
        }
    }

    /**
     * Flips between the list and result panels around the Y axis in two 500 ms halves. The visible
     * panel turns edge-on with an accelerating motion, is set GONE, and then the other panel turns
     * from the opposite edge back to 0 with a decelerating motion. Whether resultLayout is visible
     * picks the direction: if it is not, list turns to result.
     */
    public void flipToResult() {
        AccelerateInterpolator accelerate = new  AccelerateInterpolator();
        DecelerateInterpolator decelerate = new  DecelerateInterpolator();
        final View hideView;
        final View showView;
        ObjectAnimator objAnimator1;
        ObjectAnimator objAnimator2;
        if (resultLayout.getVisibility() != View.VISIBLE) {
            hideView = listLayout;
            showView =resultLayout;
            objAnimator1 = ObjectAnimator.ofFloat(hideView,"rotationY",0f,90f);
            objAnimator2 = ObjectAnimator.ofFloat(showView,"rotationY",-90f,0f);
        } else {
            showView =listLayout;
            hideView = resultLayout;
            objAnimator1 = ObjectAnimator.ofFloat(hideView,"rotationY",0f,-90f);
            objAnimator2= ObjectAnimator.ofFloat(showView,"rotationY",90f,0f);
        }

        objAnimator1.setDuration(500);
        objAnimator2.setDuration(500);
        objAnimator1.setInterpolator(accelerate);
        objAnimator2 .setInterpolator(decelerate);
        final ObjectAnimator showAnimator = objAnimator2;
        objAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding waits until the outgoing panel is at 90 degrees, where it is edge-on, so
                // the swap is not seen.
                hideView.setVisibility(View.GONE);
                showAnimator.start();
                showView.setVisibility(View.VISIBLE);
            }
        });
        objAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the second half ends, SuperAccelerationActivity is started 1000 ms later,
                // and meanwhile the result icon spins and the text shows cleanedCount.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(appContext, SuperAccelerationActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                }, 1000);

                resultIcon.clearAnimation();
                startRotateAnimation();
                resultIcon.setImageResource(R.drawable.clean_result_cricle);
                String str = appContext.getString(R.string.super_clean_app_count,cleanedCount);
                resultText.setText(str);
            }
        });

        objAnimator1.start();
    }

    public void startRotateAnimation() {
        // The icon rotates 48000 degrees over 150000 ms about its centre, which is 320 degrees per
        // second at a linear rate, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 48000, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(150000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        resultIcon.startAnimation(rotateAnimation);
    }
}
