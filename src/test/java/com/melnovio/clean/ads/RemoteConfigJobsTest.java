package com.melnovio.clean.ads;

import static com.melnovio.clean.JobSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.utils.SharedPrefs;
import com.melnovio.clean.utils.UpdateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The remote config, served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigJobsTest {

    private final MockWebServer server = new MockWebServer();
    private String[] urls;

    @Before
    public void serve() throws Exception {
        urls = serveConfig(server);
    }

    @After
    public void restore() throws Exception {
        restoreConfigUrls(urls);
        server.shutdown();
    }

    private void fetch(String json) throws Exception {
        server.enqueue(new MockResponse().setBody(configBody(json)));
        configIdle();
        int sent = shadowOf(app()).getBroadcastIntents().size();
        RemoteConfig.updateIfNeeded(app());
        waitFor(() -> shadowOf(app()).getBroadcastIntents().size() >= sent + 2); // sent once the control section is applied
    }

    @Test
    public void fetchedConfigSetsTheSwitchesAndTheUpdateJsonWhereTheirReadersLook() throws Exception {
        SharedPrefs.putLong2(app(), "first_check_aw_time", System.currentTimeMillis() - 2 * 86400000L);
        fetch("{\"code\":200,\"ver\":7,\"step\":5,"
                + "\"version\":{\"vc\":99999999,\"info\":\"Faster cleaning\",\"url\":\"market://details?id=x\"},"
                + "\"control\":{\"ins\":{\"state\":0},\"unins\":{\"state\":0},\"sl\":{\"state\":0},\"aw\":{\"state\":0},\"splash\":{\"state\":3}}}");
        assertEquals(1, server.getRequestCount());
        assertTrue(SharedPrefs.getLong2(app(), "last_update_ad_config_time") > 0);

        assertFalse(RemoteConfig.isInsEnabled(app()));
        assertFalse(RemoteConfig.isUninsEnabled(app()));
        assertEquals(0, RemoteConfig.getSlState(app()));
        assertFalse(RemoteConfig.isAwEnabled(app()));
        assertEquals(3, RemoteConfig.getSplashState(app()));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(RemoteConfig.ACTION_UPDATE_APP_WALL, sent.get(sent.size() - 2).getAction());
        assertEquals(RemoteConfig.ACTION_UPDATE_LOCK_UI, sent.get(sent.size() - 1).getAction());

        UpdateUtils.checkForUpdate(app());
        idle(1000);
        assertEquals("Faster cleaning", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void switchesApplyOnceUnlessForced() throws Exception {
        fetch("{\"code\":200,\"step\":0,\"control\":{\"sl\":{\"state\":0},\"ins\":{\"state\":0}}}");
        fetch("{\"code\":200,\"step\":0,\"control\":{\"sl\":{\"state\":1},\"ins\":{\"state\":1,\"force\":true}}}");
        assertEquals(2, server.getRequestCount());
        assertEquals(0, RemoteConfig.getSlState(app()));
        assertTrue(RemoteConfig.isInsEnabled(app()));
    }
}
