/*
 * When Wi-Fi security scanning is enabled and a connectivity broadcast reports an available,
 * connected Wi-Fi network, it waits five seconds and then reads the current connection info. If no
 * true flag is stored under that SSID, it opens the Wi-Fi first-connection screen with IP, SSID,
 * link speed and signal strength.
 */
package com.melnovio.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.melnovio.clean.activity.WifiFirstActivity;
import com.melnovio.clean.utils.FeatureSettingUtils;
import com.melnovio.clean.utils.SharedPrefs;

public class WifiBroadCastReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (FeatureSettingUtils.isWiFiSecurityScanEnable(context)) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        // Type 1 is ConnectivityManager.TYPE_WIFI, so mobile and other connection
                        // types are ignored.
                        if (networkInfo.getType() == 1) {
                            // The 5000 ms delay lets the connection settle before its info is
                            // read. The Handler is bound to the receiver's calling thread's
                            // looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                    int linkSpeed = wifiInfo.getLinkSpeed();
                                    int rssi = wifiInfo.getRssi();
                                    String ssid = wifiInfo.getSSID();
                                    int ipAddress = wifiInfo.getIpAddress();
                                    // The SSID itself is the preference key; the screen opens only
                                    // while that key is absent or false.
                                    boolean showWifiFirst = SharedPrefs.getBooleanOrDefault(context, ssid, false);
                                    if (!showWifiFirst) {
                                        Intent intent = new Intent(context, WifiFirstActivity.class);
                                        // NEW_TASK is needed because the activity is started from
                                        // a receiver context, not from an activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("ip", formatIpAddress(ipAddress));
                                        intent.putExtra("ssid", ssid);
                                        intent.putExtra("linkSpeed", linkSpeed);
                                        intent.putExtra("rssi", rssi);
                                        context.startActivity(intent);
                                    }
                                }
                            }, 5 * 1000);
                        }
                    }
                }
            }
        }
    }

    /**
     * getIpAddress packs the address with its first octet in the lowest byte, so bytes are read
     * from low to high: 0x0100A8C0 gives 192.168.0.1. Masking with 0xff keeps each part in 0-255
     * even when a negative int is widened to long.
     */
    public String formatIpAddress(long ipInt) {
        long part1 = ipInt & 0xff;
        long part2 = (ipInt >> 8) & 0xff;
        long part3 = (ipInt >> 16) & 0xff;
        long part4 = (ipInt >> 24) & 0xff;
        return part1 + "." + part2 + "." + part3 + "." + part4;
    }
}
