/*
 * Builds display strings about the phone: screen size, IMEI and IMSI with a fixed channel, and
 * comma-separated build info. Each method reads the Activity's display, the telephony service or
 * Build fields directly and keeps no state.
 */
package com.obnero.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class TelePhoneInfo {
    public static String getTelePhoneInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        String screen = "手机分辨率为:" + dm.widthPixels + "x" + dm.heightPixels;

        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);

        String imei = "imei:" + telephonyManager.getDeviceId();// 获取IMEI

        String imsi = "imsi:" + telephonyManager.getSubscriberId();// 获取IMSI

        // The result starts with a comma, e.g. ",imei:123,imsi:456,channel:10000", so it can
        // follow another field; a null id appears as "null".
        return "," + imei + "," + imsi + ",channel:10000";
    }

    /**
     * 获取手机分辨率
     *
     * @param activity
     * @return
     */
    public static String getTelePhoneMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return "手机分辨率为:" + dm.widthPixels + "x" + dm.heightPixels;// 获取屏幕大小
    }

    /**
     * 手机机型、SDK版本、系统版本
     *
     * @return
     */
    public static String getTelePhoneVersionInfo() {
        // Comma-joined model, SDK and release, e.g. "<model>,23,6.0", unlike the key=value form in
        // PhoneAPKDataUtils.
        return Build.MODEL
                + (new StringBuilder(",")).append(Build.VERSION.SDK)
                .append(",")
                .append(Build.VERSION.RELEASE).toString();
    }
}
