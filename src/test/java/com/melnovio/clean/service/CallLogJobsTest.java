package com.melnovio.clean.service;

import static com.melnovio.clean.Jobs9.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.dravotor.xianxia.R;
import com.melnovio.clean.activity.CallLogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, job 4: the call log screen after an answered call. */
@RunWith(RobolectricTestRunner.class)
public class CallLogJobsTest {

    /** The phone's call log, as the system's provider keeps it. */
    public static class Calls extends ContentProvider {
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calls (_id integer primary key, name text, number text, type integer, date integer, duration integer)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("calls", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "" + db.insert("calls", null, values));
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            return db.delete("calls", where, args);
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    private static void call(String number, long date) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, date);
        app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    private static CallLogActivity screen(Intent shown) {
        return Robolectric.buildActivity(CallLogActivity.class, shown).setup().get();
    }

    @Test
    public void answeredCallOpensCallLogWithSmsCallBackAndDelete() throws Exception {
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        call("5550100", 1000);
        call("5550100", 2000); // the newest
        call("5550199", 3000);

        Robolectric.buildService(ResidentNtfService.class).create().startCommand(0, 1);
        Intent ringService;
        do ringService = shadowOf(app()).getNextStartedService();
        while (!ListenerPhoneRingService.class.getName().equals(startedClass(ringService)));
        Robolectric.buildService(ListenerPhoneRingService.class, ringService).create();

        // the system reports the call's states with its number
        PhoneStateListener phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).getListener();
        clearStarted();
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5550100");
        assertNull(nextActivity()); // a missed call opens nothing
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5550100");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
        phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "5550100");
        Intent shown = nextActivity();
        assertEquals(CallLogActivity.class.getName(), startedClass(shown));

        CallLogActivity log = screen(shown);
        assertEquals("5550100", ((TextView) log.findViewById(R.id.tv_call_log_phone)).getText().toString());
        assertTrue(((TextView) log.findViewById(R.id.tv_call_log_time)).getText().toString().matches("Call duration: \\d+ min \\d+ s"));
        log.findViewById(R.id.ll_call_log_sms).performClick();
        Intent sms = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550100", sms.getDataString());

        screen(shown).findViewById(R.id.ll_call_log_callback).performClick();
        Intent callBack = nextActivity();
        assertEquals(Intent.ACTION_CALL, callBack.getAction());
        assertEquals("tel:5550100", callBack.getDataString());

        screen(shown).findViewById(R.id.ll_call_log_delte).performClick();
        try (Cursor left = app().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, "date")) {
            assertEquals(2, left.getCount());
            left.moveToFirst();
            assertEquals(1000, left.getLong(left.getColumnIndex(CallLog.Calls.DATE)));
            left.moveToNext();
            assertEquals("5550199", left.getString(left.getColumnIndex(CallLog.Calls.NUMBER)));
        }
    }
}
