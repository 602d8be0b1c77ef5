package com.melnovio.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.CallLogActivity;
import com.melnovio.clean.activity.CleanResultActivity;
import com.melnovio.clean.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/** The ad slots with the ad server's no fill: each takes its no-ad path, no wait outlasts its bound. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsJobsTest {

    @Test
    public void adSlotsTakeTheirNoAdPathAndWaitNoLongerThanTheirCodeSets() throws Exception {
        // The no-ad paths and the msdk start (MsdkInitializer) only write to the log.
        Logger.debugEnabled = true;
        try {
            idle(0);
            assertTrue(logged("SollaniaMSDK", "call onInited"));

            // The clean result screen asks for its ad at start and keeps its result without one.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanResultActivity.class)
                    .putExtra("flag", "boost").putExtra("result", "Freed 12 MB");
            CleanResultActivity result = Robolectric.buildActivity(CleanResultActivity.class, intent).setup().get();
            idle(0);
            assertTrue(logged("debug", "call onAdError:204"));
            assertEquals("Freed 12 MB", ((TextView) result.findViewById(R.id.tv_clear_result)).getText().toString());
            assertEquals("", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());

            // The call log screen asks for its ad when it opens.
            ShadowLog.clear();
            Robolectric.buildActivity(CallLogActivity.class).setup();
            idle(0);
            assertTrue(logged("debug", "call onAdError:204"));

            // The main screen's rocket asks for an ad, waits at most 6 s for it, then shows the
            // result alone and the rocket again.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
            MainCleanActivity main = Robolectric.buildActivity(MainCleanActivity.class).setup().get();
            View rocket = main.findViewById(R.id.ll_rocket);
            for (int i = 0; i < 200 && rocket.getVisibility() != View.VISIBLE; i++) {
                idle(50);
            }
            main.findViewById(R.id.iv_rocket).performClick();
            for (int i = 0; i < 100 && rocket.getVisibility() == View.VISIBLE; i++) {
                idle(50);
            }
            assertNotEquals(View.VISIBLE, rocket.getVisibility());
            // 3 s + at most 6 s + 2 s of the code's own waits; a wait for the ad past its bound
            // would run out this loop.
            for (int i = 0; i < 1000 && rocket.getVisibility() != View.VISIBLE; i++) {
                idle(20);
            }
            assertEquals(View.VISIBLE, rocket.getVisibility());
            assertTrue(logged("SollaniaMSDK", "load AdError : code 204"));
            assertEquals(View.GONE, main.findViewById(R.id.ll_ad).getVisibility());
        } finally {
            Logger.debugEnabled = false;
        }
    }

    /** Runs what is due on the main looper, then lets ms of real time pass for the screens' threads. */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        Thread.sleep(ms);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
