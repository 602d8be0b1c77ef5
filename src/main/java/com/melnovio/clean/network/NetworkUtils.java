/*
 * Static helpers for connectivity state: the active network's type name, whether a network or
 * Wi-Fi is active, the device's local and Wi-Fi IP addresses, an HTTP connection routed through
 * the system proxy when needed, and coarse labels and levels for the mobile radio generation.
 * getNetworkGeneration and getNetworkLevel share the same logic: Wi-Fi is detected through
 * getConnectionTypeCode returning "wi", and otherwise the TelephonyManager network type code is
 * mapped to a generation. Several helpers catch exceptions and fall back to null, 0 or an empty
 * string instead of throwing.
 */
package com.melnovio.clean.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

/**
 * 网络连接工具类，获取本机IP、网络类型，等等
 */
public class NetworkUtils {
	private static String LOOPBACK_IP = "127.0.0.1";

	/**
	 * For Wi-Fi, returns the type name itself (matched case-insensitively as "wifi"). For any
	 * other type, returns the network's extra info string instead, which can be null. Returns null
	 * when there is no connected network or any call throws.
	 */
	public static String getActiveNetworkTypeName(Context context) {
		String actviteNetworkTypeName = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				return null;
			}

			actviteNetworkTypeName = activeNetworkInfo.getTypeName();
			if (!actviteNetworkTypeName.equalsIgnoreCase("wifi")) {
				actviteNetworkTypeName = activeNetworkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			actviteNetworkTypeName = null;
		}
		return actviteNetworkTypeName;
	}

	/**
	 * Every connection is wrapped by Firebase Performance instrumentation. The system proxy is
	 * only used when a proxy host is configured and the active network is not Wi-Fi; in every
	 * other case the URL opens directly.
	 */
	public static HttpURLConnection openConnection2(String urlAddress, Context context) throws IOException {
		String type = getActiveNetworkTypeName(context);
		HttpURLConnection connection = null;
		if (Proxy.getHost(context) != null) {

			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(Proxy.getHost(context), Proxy.getPort(context)));
			// A null type, meaning no connected network, is not "wifi", so it falls to the proxied
			// branch when a proxy host exists.
			if ("wifi".equalsIgnoreCase(type)) {
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlAddress).openConnection());
			} else {
				connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlAddress).openConnection(proxy));
			}
		} else {
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(urlAddress).openConnection());
		}
		return connection;
	}

	/**
	 * Returns null when no network is connected. Otherwise it walks every interface in enumeration
	 * order and returns the first non-loopback address, which may be IPv4 or IPv6 and need not
	 * belong to the active network. A SocketException while listing interfaces also yields null.
	 */
	public static String getLocalIpAddress(Context context) {
		String hostIp = null;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
			return null;
		}

		try {
			Enumeration nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface networkCardName = (NetworkInterface) nis.nextElement();
				Enumeration ias = networkCardName.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = (InetAddress) ias.nextElement();
					if (ia.isLoopbackAddress()) {
						continue;
					}
					String ip = ia.getHostAddress().toString();
					if (ip != null) {
						// 返回第一个非回环地址
						hostIp = ia.getHostAddress().toString();
						return hostIp;
					}
				}
			}
		} catch (SocketException e) {
		}
		return hostIp;
	}

	/**
	 * Enables Wi-Fi if it is off before reading the connection info. Returns an empty string when
	 * no info is available; otherwise returns the dotted form of the stored address.
	 */
	public static String getWifiIpAddress(Context context) {
		String ipAddress = "";
		WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (!myWifiManager.isWifiEnabled()) {
			myWifiManager.setWifiEnabled(true);
		}
		WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
		if (myWifiInfo == null) {
			return ipAddress;
		} else {
			ipAddress = formatIpAddress(myWifiInfo.getIpAddress());
		}
		return ipAddress;
	}

	private static String formatIpAddress(int ipAddress) {
		return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
				+ (ipAddress >> 24 & 0xFF);
	}

	/**
	 * True only when an active network exists, reports connected, and its state is CONNECTED; a
	 * missing ConnectivityManager gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isConnected() && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The result depends only on the active network's type being TYPE_WIFI; its connected state is
	 * not checked.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mWiFiNetworkInfo != null) {
			if (mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "wf" for Wi-Fi. Otherwise it maps the telephony network type to "2g", "3g" or "4g",
	 * and any unlisted code, including 0 for unknown, also yields "wf". For example, a mobile
	 * connection with type 13 (LTE) returns "4g", and no active network with a type of 0 returns
	 * "wf".
	 */
	public static String getNetworkGeneration(Context context) {
		String connectiontype = getConnectionTypeCode(context);
		int networkType = 0;
		try {
			networkType = getTelephonyNetworkType(context);
		} catch (NumberFormatException e) {
			networkType = 0;
		}
		String result = "2g";
		if (connectiontype != null && connectiontype.equals("wi")) {
			result = "wf";
		} else {
			switch (networkType) {
				case 1: // NETWORK_TYPE_GPRS
				case 2: // NETWORK_TYPE_EDGE
					result = "2g";
					break;
				case 3: // NETWORK_TYPE_UMTS
				case 8: // NETWORK_TYPE_HSDPA
				case 5: // NETWORK_TYPE_EVDO_0
				case 6: // NETWORK_TYPE_EVDO_A
				case 14: // NETWORK_TYPE_EHRPD
				case 9: // NETWORK_TYPE_HSUPA
				case 10: // NETWORK_TYPE_HSPA
				case 12: // NETWORK_TYPE_EVDO_B
				case 4: // NETWORK_TYPE_CDMA
				case 7: // NETWORK_TYPE_1xRTT
				case 11: // NETWORK_TYPE_IDEN
					result = "3g";
					break;
				case 13: // NETWORK_TYPE_LTE
				case 15: // NETWORK_TYPE_HSPAP
					result = "4g";
					break;
				default:
					result = "wf";
			}
		}
		return result;
	}

	/**
	 * Mirrors getNetworkGeneration with numbers: 100 for Wi-Fi or any unlisted type, 2 for
	 * GPRS/EDGE, 3 for the listed 3G-class types, and 4 for LTE/HSPAP.
	 */
	public static int getNetworkLevel(Context context) {
		String connectiontype = getConnectionTypeCode(context);
		int networkType = 0;
		try {
			networkType = getTelephonyNetworkType(context);
		} catch (NumberFormatException e) {
			networkType = 0;
		}
		int connlevel = 2;
		if (connectiontype != null && connectiontype.equals("wi")) {
			connlevel = 100;
		} else {
			switch (networkType) {
				case 1: // NETWORK_TYPE_GPRS
				case 2: // NETWORK_TYPE_EDGE
					connlevel = 2;
					break;
				case 3: // NETWORK_TYPE_UMTS
				case 8: // NETWORK_TYPE_HSDPA
				case 5: // NETWORK_TYPE_EVDO_0
				case 6: // NETWORK_TYPE_EVDO_A
				case 14: // NETWORK_TYPE_EHRPD
				case 9: // NETWORK_TYPE_HSUPA
				case 10: // NETWORK_TYPE_HSPA
				case 12: // NETWORK_TYPE_EVDO_B
				case 4: // NETWORK_TYPE_CDMA
				case 7: // NETWORK_TYPE_1xRTT
				case 11: // NETWORK_TYPE_IDEN
					connlevel = 3;
					break;
				case 13: // NETWORK_TYPE_LTE
				case 15: // NETWORK_TYPE_HSPAP
					connlevel = 4;
					break;
				default:
					connlevel = 100;
					break;
			}
		}
		return connlevel;
	}

	/**
	 * 获得网络的类型
	 */
	public static int getTelephonyNetworkType(Context context) {
		// Stays 0, the unknown network type, if the telephony service is missing or the call
		// throws.
		int networkType = 0;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = tm.getNetworkType();
		} catch (Exception e) {
		}
		return networkType;
	}

	/**
	 * 获得网络连接类型代码
	 */
	public static String getConnectionTypeCode(Context context) {
		// Maps the active network type to "ed" for mobile, "wi" for Wi-Fi and "unknow" for any
		// other type. Returns null when there is no active network or a lookup throws.
		String connection_type = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();

			if (ni == null) {
				return connection_type;
			}

			switch (ni.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					connection_type = "ed";
					break;
				case ConnectivityManager.TYPE_WIFI:
					connection_type = "wi";
					break;
				default:
					connection_type = "unknow";
			}

		} catch (Exception e) {
		}

		return connection_type;
	}
}
