/*
 * Shows a device information screen. onCreate binds the views and sets the model line at once. It
 * then gathers CPU, memory, storage, screen, camera, sensor and battery-capacity data on a
 * background thread and posts all of it to the UI thread in one step. Once that data is shown, a
 * Timer reloads the CPU frequency list every two seconds and BatteryReceiver starts supplying live
 * battery readings. A tiny GLSurfaceView is added so its renderer can read the GPU renderer and
 * vendor strings and pass them to gpuInfoHandler. The destroyed flag, set in onDestroy, stops late
 * UI posts from writing to the views.
 */
package com.melnovio.clean.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnovio.clean.adapter.CpuHzAdapter;
import com.melnovio.clean.adapter.SensorAdapter;
import com.melnovio.clean.base.BaseActivity;
import com.melnovio.clean.utils.BannerUtils;
import com.melnovio.clean.utils.CameraUtils;
import com.melnovio.clean.utils.DeviceFeatureUtils;
import com.melnovio.clean.utils.SystemInfo;
import com.melnovio.clean.view.ScrollListView;
import com.dravotor.xianxia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DevicesActivity extends BaseActivity {
    /**
     * Stays null until the loaded data has been shown, so onDestroy only unregisters when
     * registration really happened.
     */
    private BatteryReceiver batteryReceiver = null;
    private ScrollView scrollView;
    private TextView batteryHealthView;
    private RelativeLayout batterySizeLayout;
    private TextView batterySizeView;
    private TextView batteryCapacityView;
    private TextView voltageView;
    private TextView batteryTempView;
    private TextView batteryStatusView;
    private TextView chargingStatusView;
    private TextView batteryTechView;
    private TextView gpuModelView;
    private TextView manufacturerView;
    private ScrollListView otherInfoList;
    private ScrollListView cpuHzList;
    private LinearLayout currentClockLayout;
    private ImageView currentClockIcon;
    private View cpuHzLayout;
    /**
     * Created in the UI post after loading, before the Timer is scheduled, so every refresh tick
     * finds it set.
     */
    private CpuHzAdapter cpuHzAdapter;
    /**
     * This and refreshTimer stay null if the activity is destroyed before loading finishes, which
     * is why onDestroy checks each one before cancelling.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;
    /**
     * Set only in onDestroy. It is read on the UI thread by the loader's post and by each refresh
     * tick, so neither writes to views after destruction.
     */
    private boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        BannerUtils.setBannerTitleWithBack(this, getString(R.string.setting_devices_info).toUpperCase());
        // The view is needed only for its GL context. It is added with a width and height of 1
        // pixel so it sits in the layout without taking visible space.
        GlInfoView glView = new GlInfoView(this);
        LinearLayout ll_root = (LinearLayout) findViewById(R.id.ll_root);
        ll_root.addView(glView, 1, 1);

        TextView modelTxv = (TextView) findViewById(R.id.tv_model);
        final TextView cpuTxv = (TextView) findViewById(R.id.tv_cpu);
        final TextView ramTxv = (TextView) findViewById(R.id.tv_ram);
        final TextView storeTxv = (TextView) findViewById(R.id.tv_storage);
        final TextView screenTxv = (TextView) findViewById(R.id.tv_resolution);
        final TextView androidVersionTxv = (TextView) findViewById(R.id.tv_android_version);
        final TextView frontCameraTxv = (TextView) findViewById(R.id.tv_front_camera);
        final TextView backCameraTxv = (TextView) findViewById(R.id.tv_rear_camera);
        final TextView cpuModelTxv = (TextView) findViewById(R.id.tv_cpu_model);
        final TextView cpuCoreTxv = (TextView) findViewById(R.id.tv_cpu_cores);
        final TextView cpuClockTxv = (TextView) findViewById(R.id.tv_clock_range);
        batteryHealthView = (TextView) findViewById(R.id.tv_battery_health);
        batterySizeView = (TextView) findViewById(R.id.tv_battery_size);
        batterySizeLayout = (RelativeLayout) findViewById(R.id.rl_battery_totalsize);
        batteryCapacityView = (TextView) findViewById(R.id.tv_battery_capacity);
        voltageView = (TextView) findViewById(R.id.tv_votage);
        batteryTempView = (TextView) findViewById(R.id.tv_battery_temperature);
        batteryStatusView = (TextView) findViewById(R.id.tv_battery_status);
        chargingStatusView = (TextView) findViewById(R.id.tv_charging_status);
        batteryTechView = (TextView) findViewById(R.id.tv_battery_technology);
        gpuModelView = (TextView) findViewById(R.id.tv_gpu_model);
        manufacturerView = (TextView) findViewById(R.id.tv_manufacturer);
        otherInfoList = (ScrollListView) findViewById(R.id.lv_other);
        cpuHzList = (ScrollListView) findViewById(R.id.lv_cpu_hz);
        currentClockIcon = (ImageView) findViewById(R.id.iv_current_clock);
        currentClockLayout = (LinearLayout) findViewById(R.id.ll_current_clock);
        cpuHzLayout = findViewById(R.id.rl_cpu_hz);
        // Toggles the per-core frequency list between GONE and VISIBLE and swaps the arrow icon to
        // match. The list's starting visibility comes from the layout.
        currentClockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cpuHzLayout.getVisibility() == View.GONE) {
                    cpuHzLayout.setVisibility(View.VISIBLE);
                    currentClockIcon.setImageResource(R.drawable.more_up);
                } else {
                    cpuHzLayout.setVisibility(View.GONE);
                    currentClockIcon.setImageResource(R.drawable.more_down);
                }
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        modelTxv.setText(Build.MANUFACTURER + " " + Build.MODEL);

        // The SystemInfo, camera and sensor queries run off the UI thread. Their results are held
        // in final locals and applied in a single UI post, so this thread never touches a view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String batteryCapacity = SystemInfo.getBatteryCapacity(context);
                final ArrayList sensorFeatures = DeviceFeatureUtils.getSensorFeatures(context);
                final ArrayList cpuHzs = SystemInfo.getCpuFrequencies(context);
                final String cpuSummary = SystemInfo.getCpuSummary(context);
                final String storageSummary = SystemInfo.getStorageSummary(context);
                final String totalMemory = SystemInfo.getTotalMemory(context);
                final String screenResolution = SystemInfo.getScreenResolution(context);
                final String androidVersion = SystemInfo.getAndroidVersion();
                final String frontCameraMega = CameraUtils.getCameraMegapixels(context, CameraUtils.getFrontCameraId());
                final String rearCameraMega = CameraUtils.getCameraMegapixels(context, CameraUtils.getBackCameraId());
                final String cpuCoreCount = "" + SystemInfo.getCpuCoreCount();
                // Joins the minimum and maximum with a hyphen exactly as SystemInfo returns them;
                // no unit is added here.
                final String cpuClockRange = SystemInfo.getCpuMinFrequency() + "-" + SystemInfo.getCpuMaxFrequency();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed while the queries ran. Returning
                        // here also means the timer and the battery receiver are never created.
                        if (destroyed) {
                            return;
                        }
                        // A null or empty capacity hides the whole row rather than showing a blank
                        // value.
                        if (TextUtils.isEmpty(batteryCapacity)) {
                            batterySizeLayout.setVisibility(View.GONE);
                        } else {
                            batterySizeLayout.setVisibility(View.VISIBLE);
                            batterySizeView.setText(batteryCapacity);
                        }
                        SensorAdapter sensorAdapter = new SensorAdapter(context, sensorFeatures);
                        otherInfoList.setAdapter(sensorAdapter);
                        cpuHzAdapter = new CpuHzAdapter(context, cpuHzs);
                        cpuHzList.setAdapter(cpuHzAdapter);
                        // A TimerTask runs on the Timer's own thread, so each tick re-posts to the
                        // UI thread. It checks destroyed again there, because onDestroy may run
                        // between the tick and the post.
                        refreshTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!destroyed) {
                                            // Empties the adapter's current list before handing it
                                            // the new readings; notifyDataSetChanged then redraws
                                            // the rows.
                                            cpuHzAdapter.getItems().clear();
                                            cpuHzAdapter.setItems(SystemInfo.getCpuFrequencies(context));
                                            cpuHzAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        };
                        refreshTimer = new Timer();
                        // The first run has no delay and then repeats every 2000 ms, until
                        // onDestroy cancels the task and the timer.
                        refreshTimer.schedule(refreshTask, 0, 2000);

                        cpuTxv.setText(cpuSummary);
                        storeTxv.setText(storageSummary);
                        ramTxv.setText(totalMemory);
                        screenTxv.setText(screenResolution);
                        androidVersionTxv.setText(androidVersion);
                        // A camera row is hidden when getCameraMegapixels returns a null or empty
                        // string for that camera id.
                        if (TextUtils.isEmpty(frontCameraMega)) {
                            findViewById(R.id.rl_front_camera).setVisibility(View.GONE);
                        } else {
                            frontCameraTxv.setText(frontCameraMega);
                        }

                        if (TextUtils.isEmpty(rearCameraMega)) {
                            findViewById(R.id.rl_rear_camera).setVisibility(View.GONE);
                        } else {
                            backCameraTxv.setText(rearCameraMega);
                        }
                        // The CPU model row shows the same summary string as the CPU row.
                        cpuModelTxv.setText(cpuSummary);
                        cpuCoreTxv.setText(cpuCoreCount);
                        cpuClockTxv.setText(cpuClockRange);
                        // Registered last, after every view is filled. ACTION_BATTERY_CHANGED is a
                        // sticky broadcast, so the receiver gets the current battery state right
                        // away instead of waiting for a change.
                        registerBatteryReceiver();
                    }
                });


            }
        }).start();

    }

    /**
     * All view setup happens in onCreate, so this override has nothing to do.
     */
    @Override
    public void initViews() {
    }


    Handler uiHandler = new Handler();

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may set views. Only what == 0 is handled; its obj is the renderer-then-vendor array sent
     * by GlInfoRenderer.
     */
    Handler gpuInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object[] gpuInfo = (Object[]) msg.obj;
                    gpuModelView.setText(gpuInfo[0].toString());
                    manufacturerView.setText(gpuInfo[1].toString());
                    break;
            }
        }
    };

    /**
     * Listens only for ACTION_BATTERY_CHANGED. The receiver is kept in a field so onDestroy can
     * unregister it.
     */
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, filter);
    }


    /**
     * Turns each battery broadcast into display strings and writes them straight into the battery
     * views. A receiver registered without a handler runs on the main thread, so no posting is
     * needed.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras().keySet();
            // If an extra is missing, these defaults apply: 0 for voltage, level and temperature,
            // 1 for plugged, discharging for status and good for health.
            int voltage = intent.getIntExtra("voltage", 0);
            int level = intent.getIntExtra("level", 0);
            int tempertrue = intent.getIntExtra("temperature", 0);
            String stepinfo = intent.getStringExtra("technology");
            int plugged = intent.getIntExtra("plugged", 1);
            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_DISCHARGING);
            int health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_GOOD);

            //电池电压
            String voltageStr = Math.rint(voltage / 1000.0F) + "V";

            //电池温度
            int tempertrueInt = (int) ((tempertrue / 10) * 1.8 + 32);
            // The temperature extra is in tenths of a degree Celsius. The line above drops the
            // tenths by integer division before converting to Fahrenheit: 315 becomes 31, then 31
            // * 1.8 + 32 = 87.8, which is cast down to 87. The voltage line above divides
            // millivolts by 1000 and rounds to a whole number, so 4123 gives "4.0V".
            String tempertrueStr = tempertrueInt + DevicesActivity.this.context.getString(R.string.battery_temp);

            //电池接入状态
            String inserTstatus = "";
            // Values 1 and 2 are BatteryManager.BATTERY_PLUGGED_AC and BATTERY_PLUGGED_USB. Any
            // other value, such as 0 for unplugged, shows the uncharged label, while a missing
            // extra defaults to 1 and so shows AC charging.
            if (plugged == 1) {
                inserTstatus = context.getString(R.string.ac_charging);
            } else if (plugged == 2) {
                inserTstatus = context.getString(R.string.usb_charging);
            } else {
                inserTstatus = context.getString(R.string.uncharged);
            }

            //电池充电状态
            String statusString = "";
            // A status outside these five constants leaves the text empty.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                statusString = context.getString(R.string.charging);
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                statusString = context.getString(R.string.discharging);
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                statusString = context.getString(R.string.not_charging);
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                statusString = context.getString(R.string.full);
            } else if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                statusString = context.getString(R.string.unknow);
            }

            //电池健康状态
            String healthString = "";
            // Health values not listed here, such as cold, leave the text empty.
            if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                healthString = context.getString(R.string.good);
            } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                healthString = context.getString(R.string.dead);
            } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                healthString = context.getString(R.string.over_voltage);
            } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                healthString = context.getString(R.string.overheat);
            } else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                healthString = context.getString(R.string.unknow);
            }

            batteryHealthView.setText(healthString);
            batteryCapacityView.setText(level + "%");
            voltageView.setText(voltageStr);
            batteryTempView.setText(tempertrueStr);
            batteryStatusView.setText(statusString);
            chargingStatusView.setText(inserTstatus);
            batteryTechView.setText(stepinfo);
        }
    }


    @Override
    protected void onDestroy() {
        // The receiver is null when loading never finished, and then there is nothing to
        // unregister.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // Runnables already queued on the UI thread check this flag, so they skip their view
        // updates once this method has run.
        destroyed = true;
        // Cancelling both the task and the Timer stops further ticks and lets the Timer's thread
        // end.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs top once and reads only its first non-blank line, expecting it to begin like "User 5%,
     * System 3%". Splitting on % gives "User 5" and ", System 3"; splitting those on User and
     * System leaves " 5" and " 3", so the result is 5 + 3 = 8. An IOException yields 0. Only
     * IOException is caught, so a line in another format throws out of this method.
     */
    private int getCpuUsage() {
        String usage = "";
        int usage1 = 0;
        StringBuilder sb = new StringBuilder();
        try {
            Process p = Runtime.getRuntime().exec("top -n 1");

            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() < 1) {
                    continue;
                } else {
                    usage = line;
                    String[] temp = usage.split("%");
                    sb.append("USER:" + temp[0] + "\n");
                    String[] USER = temp[0].split("User");
                    String[] SYS = temp[1].split("System");

                    sb.append("CPU:" + USER[1].trim() + " length:" + USER[1].trim().length() + "\n");
                    sb.append("SYS:" + SYS[1].trim() + " length:" + SYS[1].trim().length() + "\n");
                    int usage2 = Integer.parseInt(USER[1].trim());
                    int usage3 = Integer.parseInt(SYS[1].trim());
                    usage1 = usage2 + usage3;
                    break;
                }
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        System.out.println("" + usage1);
        return usage1;
    }

    /**
     * Requests an 8-bit RGBA surface with no depth or stencil buffer. Setting the renderer starts
     * the GL thread that later calls onSurfaceCreated.
     */
    public class GlInfoView extends GLSurfaceView {
        GlInfoRenderer renderer;

        public GlInfoView(Context context) {
            super(context);
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            renderer = new GlInfoRenderer();
            setRenderer(renderer);
        }
    }

    /**
     * Only onSurfaceCreated does work. It runs on the GL thread, so it sends the renderer and
     * vendor strings to gpuInfoHandler as what == 0 instead of setting views itself. The frame
     * callbacks are empty, so nothing is drawn.
     */
    public class GlInfoRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            System.out.println("GL_RENDERER = " + renderer);
            Message message = new Message();
            message.what = 0;
            message.obj = new Object[]{gl.glGetString(GL10.GL_RENDERER), gl.glGetString(GL10.GL_VENDOR)};
            gpuInfoHandler.sendMessage(message);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    }


}
