/*
 * Static helpers that read device and network details and can prompt to uninstall a fixed package.
 * These details are the phone brand, screen size, IMEI, network class, Wi-Fi MAC and
 * model/SDK/release. mTm caches the TelephonyManager lazily; getPhonetype and getImei share it,
 * and whichever is called first fills it.
 */
package com.zenreren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class XUUtils {
	private static TelephonyManager mTm;

	public static String getPhonetype(Context ct) {
		if (mTm == null) {
			mTm = (TelephonyManager) ct
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Fills the cache but returns Build.BRAND, which reads nothing from the TelephonyManager.
		return android.os.Build.BRAND;

	}

	public static String getShowSize(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Produces "width x height" in pixels, e.g. "1080x1920".
		return dm.widthPixels+"x"+dm.heightPixels;
	}

	/**获取手机IMEI号*/
	public static String getImei(Context act) {
		if (mTm == null) {
			mTm = (TelephonyManager) act
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		// Needs the phone-state permission and may return null on devices without telephony.
		return mTm.getDeviceId();
	}
	// 获取版本号
	public static String getVersion() {
		// Always returns an empty string.
		return "";
	}

	// 获取网络类型
	public static String getNetworkType(Context ct) {
		// Stays empty when there is no active network or the mobile subtype is not listed below.
		String stype = "";
		ConnectivityManager mgr = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				stype = "WIFI";
			} else {
				// Any non-Wi-Fi connection is classified by its subtype alone.
				int subtype = info.getSubtype();
				switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
				case TelephonyManager.NETWORK_TYPE_GPRS:
					stype = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					stype = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					stype = "4G";
					break;
				default:
				}
			}
		}
		return stype;
	}

	/**
	 * 获取MAC地址
	 */
	public static String getMac(Activity act) {
		WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**获取系统信息*/
	public static String getSystemversion(Activity act){
		// Joined as MODEL:SDK:RELEASE.
		return android.os.Build.MODEL+":"+android.os.Build.VERSION.SDK+":"+android.os.Build.VERSION.RELEASE;
	}

	/*
	 * 卸载Apk的方法 
	 */
	public static void uninstatllApk(Activity act) {
		PackageInfo pi = null;
		try {
			pi = act.getPackageManager().getPackageInfo(
					"com.zenreren.activity", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			// When the package is not installed, pi stays null and no prompt is shown.
			e1.printStackTrace();
		}
		if (pi != null) {
			Uri packageURI = Uri.parse("package:com.zenreren.activity");
			// ACTION_DELETE opens the system uninstall prompt; the user must confirm.
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			act.startActivity(uninstallIntent);
		}
	}

}
