/*
 * Gathers device, app, network and time details into key=value text joined by '&', and keeps small
 * values in the private "market_preference" SharedPreferences file. getEnterDataStr is the main
 * assembler: it calls the version, telephony, build, network-type, IP, date, stored-counter and
 * MAC helpers in a fixed order and logs the result. Counters are stored as decimal text, so
 * putKey, getKey and increaseValue work together by writing and parsing strings. getMacAddress
 * also writes its result into the shared static field, so that field only holds a value after
 * getMacAddress has run.
 */
package com.obnero.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obnero.MarketApplication;
import com.obnero.NetConnectFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import org.apache.http.client.ClientProtocolException;

public class PhoneAPKDataUtils {
    private final static String TAG = "PhoneAPKDataUtils";

    public PhoneAPKDataUtils() {
    }

    /**
     * Overwritten by each getMacAddress call with the same text that call returns.
     */
    public static String macAdddress;

    /**
     * Builds the entry record in a fixed field order: version, channel, IMEI/IMSI, build info,
     * screen text from the application object, network type, IP, current time, the stored count
     * under "l_c" and the MAC address, e.g. "v-name=1.2&v-code=5&channel=10000&imei=...". The
     * application context must be a MarketApplication or the cast throws.
     */
    public static String getEnterDataStr(Context ctx) {
        String screen = ((MarketApplication) ctx
                .getApplicationContext()).getScreenStr();
        StringBuffer sb = new StringBuffer();
        sb.append(getVersion(ctx)).append("&").append("channel=10000")
                .append("&").append(getImeiAndImsi(ctx)).append("&")
                .append(PhoneAPKDataUtils.getTelePhoneVersionInfo()).append("&")
                .append(screen) // 屏幕分辨率
                .append("&").append(getAPNType(ctx)).append("&")
                .append("in-ip=").append(PhoneAPKDataUtils.getHostIp()) // 当前手机IP
                .append("&").append("in-date=")
                .append(PhoneAPKDataUtils.getNowDateStr())// 当前时间
                .append("&").append("logincount=")
                .append((getKey(ctx, "l_c")))// 登陆次数
                .append("&paddress=").append(getMacAddress(ctx));
        LogUtil.d(TAG, "getEnterDataStr()-发送手机信息:" + sb.toString());
        return sb.toString();
    }

    public static String getMacAddress(Context ctx) {
        // Kept only when there is no WifiManager or no connection info; when info exists its MAC
        // value replaces this text, even if that value is null.
        String macAddress = "未知";
        WifiManager wifiMgr = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());

        if (null != info) {
            macAddress = info.getMacAddress();
        }
        LogUtil.d(TAG, "getMacAddress():macAddress:" + macAddress);
        macAdddress = macAddress;
        return macAddress;

    }

    /**
     * 获取应用程序版本名称信息
     *
     * @param ctx
     * @return 版本名称
     */
    public static String getVersion(Context ctx) {
        // 包管理器
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            String v_name = packInfo.versionName;
            int v_code = packInfo.versionCode;
            // Two fields in one piece, e.g. versionName 1.2 and versionCode 5 give
            // "v-name=1.2&v-code=5".
            return "v-name=" + v_name + "&v-code=" + v_code;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Reached only when the package lookup fails, so callers still get both keys.
        return "v-name=0&v-code=0";
    }

    public static String getScreen(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Produces text such as "screen=720*1280", width before height, in pixels of the default
        // display.
        return "screen=" + dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 获取IMSI imei
     */
    public static String getImeiAndImsi(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();// 获取IMEI

        String imsi = telephonyManager.getSubscriberId();// 获取IMSI

        // Either id may be null, which string concatenation turns into the text "null".
        return "imei=" + imei + "&imsi=" + imsi;
    }

    /**
     * 获取IMSI
     */
    public static String getImsi(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getSubscriberId();// 获取IMSI
    }

    /**
     * 获取imei和渠道号
     */
    public static String getImeiAndChannel(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();// 获取IMEI


        // Same fixed channel value that getEnterDataStr sends.
        return "channel=10000&imei=" + imei;
    }

    /**
     * 获取imei
     */
    public static String getImei(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyManager.getDeviceId();// 获取IMEI
    }

    /**
     * 手机机型、SDK版本、系统版本
     */
    public static String getTelePhoneVersionInfo() {
        // Uses the string SDK field, e.g. "ua=<model>&sdkcode=23&os=android 6.0"; the space after
        // "android" is part of the os value.
        return "ua=" + Build.MODEL + "&sdkcode="
                + Build.VERSION.SDK + "&os=android "
                + Build.VERSION.RELEASE;
    }

    public static String getAPNType(Context context) {
        // Returns this prefix plus a suffix: the lower-cased extra info for mobile data, "wifi"
        // for Wi-Fi, and nothing when there is no active network, another network type, or mobile
        // data without extra info.
        String info = "nettype=";
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return info;
        }

        int nType = networkInfo.getType();

        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null) {
                info += extraInfo.toLowerCase();
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            info += "wifi";
        }
        return info;
    }

    /**
     * 获得网络类型
     *
     * @param ctx
     * @return
     */
    public static String getNetType(Context ctx) {
        // Maps connectivity to labels: "wifi" for Wi-Fi; "other" for a null context, no active
        // network, non-mobile types, or GPRS/EDGE mobile; "3g" for every other mobile subtype.
        if (ctx == null) {
            return "other";
        }
        String flag = "other";
        Log.e(TAG, "ctx:" + ctx);
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {// 使用sim卡
                // GPRS/EDGE 视为 other，其余视为 3g
                int networkType = activeNetInfo.getSubtype();
                Log.e(TAG, "当前网络的类型代号：" + networkType);
                if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_EDGE) {
                    flag = "other";
                } else {
                    flag = "3g";
                }
            }
        }
        return flag;
    }

    /**
     * 获取本机IP地址
     */
    public static String getHostIp() {
        // Walks interfaces and addresses in enumeration order and returns the first non-loopback
        // address whose text has no '%', which skips scoped IPv6 forms like "fe80::1%wlan0"; the
        // result can still be a global IPv6 address.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipString = inetAddress.getHostAddress();
                        if (!ipString.contains("%")) {
                            return ipString;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        // Used when no address qualifies or listing interfaces throws SocketException.
        return "127.0.0.1";
    }

    /**
     * 保存值
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void putKey(Context ctx, String key, String value) {
        // commit writes synchronously, so a getKey right afterwards sees the new value, at the
        // cost of blocking the calling thread.
        SharedPreferences preferences = ctx.getSharedPreferences("market_preference", Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    /**
     * 保存值
     *
     * @param ctx
     * @param key
     * @param value
     */
    public static void putBoolKey(Context ctx, String key, Boolean value) {
        SharedPreferences preferences = ctx.getSharedPreferences("market_preference", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 获取值
     *
     * @param ctx
     * @param key
     * @return
     */
    public static Integer getKey(Context ctx, String key) {
        // A missing key parses the default "0"; non-numeric text or a non-string value under the
        // key ends in the catch and yields 0.
        Integer value = 0;
        try {
            SharedPreferences preferences = ctx.getSharedPreferences("market_preference", Context.MODE_PRIVATE);
            value = Integer.parseInt(preferences.getString(key, "0"));
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * 获取值
     *
     * @param ctx
     * @param key
     * @return
     */
    public static String getStrKey(Context ctx, String key) {
        // Missing keys and read failures both give the text "nothing", so callers cannot tell a
        // stored "nothing" from an absent key.
        String value = "nothing";
        try {
            SharedPreferences preferences = ctx.getSharedPreferences("market_preference", Context.MODE_PRIVATE);
            value = preferences.getString(key, "nothing");
        } catch (Exception e) {
            value = "nothing";
        }
        return value;
    }

    /**
     * 获取值
     *
     * @param ctx
     * @param key
     * @return
     */
    public static Boolean getBoolKey(Context ctx, String key) {
        // False both for a missing key and for a failed read, such as a non-boolean value stored
        // under the key.
        Boolean value = false;
        try {
            SharedPreferences preferences = ctx.getSharedPreferences("market_preference", Context.MODE_PRIVATE);
            value = preferences.getBoolean(key, false);
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * 值都加一
     *
     * @param ctx
     * @param key
     * @return
     */
    public static Integer increaseValue(Context ctx, String key) {
        // Read, add one, write back: a stored "4" becomes "5" and 5 is returned, since the final
        // post-increment yields the value before its own increment.
        Integer value = PhoneAPKDataUtils.getKey(ctx, key);
        value++;
        PhoneAPKDataUtils.putKey(ctx, key, String.valueOf(value));
        return value++;
    }

    /**
     * 当前时间
     *
     * @return
     */
    public static String getNowDateStr() {
        // A new formatter each call, using the device's default time zone and 24-hour hours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return (sdf.format(new Date()));
    }

    /**
     * 获取终端设备的ID.
     *
     * @param con
     * @return
     */
    public static String getDevId(Context con) {
        TelephonyManager telephonyManager = (TelephonyManager) con
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getImei, returns null instead of throwing when no telephony service is found.
        return null == telephonyManager ? null : telephonyManager.getDeviceId();
    }


    /**
     * 连接指定地址，返回结果字符串
     *
     * @param context
     * @param key
     * @param url
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static String getString(Context context, String key, String url)
            throws ClientProtocolException, IOException {

        // Delegates to NetConnectFactory with the context and url; its exceptions pass straight to
        // the caller.
        return NetConnectFactory.createConnect(context, url);
    }

}
