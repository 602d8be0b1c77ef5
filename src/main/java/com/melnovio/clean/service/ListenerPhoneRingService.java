/*
 * Listens to the phone's call state from creation until destruction and, when a call that went
 * off-hook returns to idle, opens CallLogActivity with the number and the call's length in minutes
 * and seconds. The shared callStartTime field links the two callbacks: off-hook sets it, and
 * ringing clears it. The service cannot be bound.
 */
package com.melnovio.clean.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnovio.clean.activity.CallLogActivity;
import com.dravotor.xianxia.R;

public class ListenerPhoneRingService extends Service {
    /**
     * 0 means no answered call to report; RINGING sets it to 0 and OFFHOOK to the current time.
     */
    long callStartTime;
    private Context context;
    private PhoneStateListener callStateListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listenPhoneState();
        context = this;
    }

    @Override
    public void onDestroy() {
        // LISTEN_NONE unregisters the listener so no callbacks arrive after the service is gone.
        if (callStateListener != null) {
            TelephonyManager telephony = (TelephonyManager)
                    this.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        super.onDestroy();
    }

    private void listenPhoneState() {
        TelephonyManager telephony = (TelephonyManager)
                this.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                try {
                    super.onCallStateChanged(state, incomingNumber);
                    // Clearing on ring means an unanswered incoming call goes RINGING to IDLE with
                    // callStartTime 0 and opens nothing.
                    if (state == TelephonyManager.CALL_STATE_RINGING) {
                        callStartTime = 0;
                    }
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        //开始电话
                        callStartTime = System.currentTimeMillis();
                    } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                        //结束电话
                        if (callStartTime != 0) {
                            // Example: 125,000 ms elapsed gives dur 125, minute 2, second 5 for
                            // the call_log_min_sec format.
                            int dur = (int) ((System.currentTimeMillis() - callStartTime) / 1000);
                            int minute = dur / 60;
                            int second = dur % 60;
                            String time = getString(R.string.call_log_min_sec, minute, second);
                            Intent callLogIntent = new Intent(context, CallLogActivity.class);
                            callLogIntent.putExtra("phone", incomingNumber);
                            callLogIntent.putExtra("time", time);
                            // NEW_TASK is needed to start an activity from a Service context.
                            callLogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callLogIntent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure is printed and swallowed so the listener keeps receiving later
                    // states.
                    e.printStackTrace();
                }
            }
        };
        telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
