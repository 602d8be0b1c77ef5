package com.melnovio.clean.activity;

import static com.melnovio.clean.JobSteps.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.adapter.CpuHzAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.khronos.opengles.GL10;

/** The device info screen, on this host's own /proc and /sys. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(DevicesActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void devicesScreenFillsEveryRowAndRefreshesTheClocks() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        camera.getParameters().set("picture-size-values", "4000x3000,1920x1080");
        camera.release();
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
                .putExtra("voltage", 4150).putExtra("temperature", 325).putExtra("technology", "Li-ion")
                .putExtra("plugged", 2).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));

        ActivityController<DevicesActivity> controller = Robolectric.buildActivity(DevicesActivity.class).setup();
        DevicesActivity screen = controller.get();
        waitFor(() -> !text(screen, R.id.tv_cpu).isEmpty());

        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(screen, R.id.tv_model));
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D+", "");
        assertEquals(Formatter.formatFileSize(app, Long.parseLong(memTotal) * 1024), text(screen, R.id.tv_ram));
        assertTrue(text(screen, R.id.tv_storage).startsWith(app.getString(R.string.internal_size)));
        assertTrue(text(screen, R.id.tv_resolution).matches("\\d+x\\d+"));
        assertEquals(Build.VERSION.RELEASE, text(screen, R.id.tv_android_version));
        assertEquals("12.0 MP", text(screen, R.id.tv_rear_camera));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_front_camera).getVisibility());
        int cores = Integer.parseInt(text(screen, R.id.tv_cpu_cores));
        // No /system/bin/cat on the host: the clock range stays unknown, the rest is filled.
        assertEquals("0-0", text(screen, R.id.tv_clock_range));
        assertEquals(13, ((ListView) screen.findViewById(R.id.lv_other)).getAdapter().getCount());

        assertEquals("57%", text(screen, R.id.tv_battery_capacity));
        assertEquals("4.0V", text(screen, R.id.tv_votage));
        assertEquals("89" + app.getString(R.string.battery_temp), text(screen, R.id.tv_battery_temperature));
        assertEquals(app.getString(R.string.usb_charging), text(screen, R.id.tv_charging_status));
        assertEquals(app.getString(R.string.charging), text(screen, R.id.tv_battery_status));

        LinearLayout root = screen.findViewById(R.id.ll_root);
        DevicesActivity.GlInfoView gl = (DevicesActivity.GlInfoView) root.getChildAt(root.getChildCount() - 1);
        gl.renderer.onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (p, m, a) -> (int) a[0] == GL10.GL_RENDERER ? "Test GPU" : "Test Vendor"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Test GPU", text(screen, R.id.tv_gpu_model));
        assertEquals("Test Vendor", text(screen, R.id.tv_manufacturer));

        CpuHzAdapter clocks = (CpuHzAdapter) ((ListView) screen.findViewById(R.id.lv_cpu_hz)).getAdapter();
        for (int tick = 0; tick < 2; tick++) { // the first read at once, the next 2 s later
            java.util.ArrayList<String> shown = clocks.getItems();
            waitFor(() -> clocks.getItems() != shown && clocks.getCount() == cores);
        }
        controller.destroy();
    }
}
