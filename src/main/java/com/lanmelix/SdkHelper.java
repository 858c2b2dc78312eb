/*
 * Answers device and app queries for Unity and sends script strings or named calls to the Unity
 * object "SdkHelper" through UnitySendMessage. Most methods read UnityPlayer.currentActivity, so
 * they need a running Unity activity. getDeviceID tries the IMEI, then a MAC address, then the
 * Android ID, then a random UUID, and caches the first non-null result in a static field.
 */
package com.lanmelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.util.List;
import java.util.UUID;

public class SdkHelper {
    private static final String TAG = "SdkHelper";

    /**
     * Reads a manifest meta-data string of the application. Any exception, including a missing
     * metaData bundle, yields "".
     */
    static public String getMetaData(String key){

        try {
            ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager().getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
           e.printStackTrace();
        }
        return "";
    }

    public static void evalString(final String script) {
        UnityPlayer.UnitySendMessage("SdkHelper", "evalString", script);
    }

    public static void evalFunc(final String funcName, final String value) {
        UnityPlayer.UnitySendMessage("SdkHelper", funcName, value);
    }
	
    /**
     * Null until the first getDeviceID call. It is not stored anywhere else, so a random UUID
     * fallback only lasts for the current process.
     */
    private static String deviceID;
    
    /**
     * Only null moves the lookup on to the next source, so an empty string from an earlier source
     * would be accepted and cached.
     */
    public static String getDeviceID() {
        if (deviceID == null) {
            deviceID = getIMEI();
            if (deviceID == null) {
                deviceID = getMacAddress();
            }
            if (deviceID == null) {
                deviceID = getAndroidId();
            }
            if (deviceID == null) {
                deviceID = UUID.randomUUID().toString();
            }
        }
        return deviceID;
    }
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getIMEI() {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    deviceId = telephonyManager.getImei();
                }
                else {
                    deviceId = telephonyManager.getDeviceId();
                }
            }
        } catch (Exception e) {
        }
        Log.d(TAG, "getIMEI: " + deviceId);
        return deviceId;
    }

    private static String getMacAddress() {
        try {
            // "eth1" is tried first, and "wlan0" only when no interface by that name exists.
            NetworkInterface netInterface = NetworkInterface.getByName("eth1");
            if (netInterface == null) {
                netInterface = NetworkInterface.getByName("wlan0");
            }
            if (netInterface != null) {
                byte[] macData = netInterface.getHardwareAddress();
                if (macData != null) {
                    StringBuilder buf = new StringBuilder();
                    for (byte mac : macData) {
                        // Each byte becomes two uppercase hex digits plus a colon, and the last
                        // colon is then removed. For example, bytes 0x0A and 0xFF give "0A:FF".
                        buf.append(String.format("%02X:", mac));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    String macAddress = buf.toString();
                    Log.d(TAG, "getMacAddress: " + macAddress);
                    return macAddress;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no interface or hardware address is found, or when an exception occurs.
        String macAddress = null;
        Log.d(TAG, "getMacAddress: " + macAddress);
        return macAddress;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId() {
        String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "getAndroidId: " + androidId);
        return androidId;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
    public static String getOs() {
        // Produces, for example, "Android OS <release> <codename> <device>", with the three values
        // separated by single spaces.
        String os = "Android OS " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME + " " + Build.DEVICE;
        return os;
    }

    /**
     * 判断应用是否已安装
     * @param targetApp 要判断应用的包名
     */
    public static boolean isAppInstalled(String targetApp){
        // Scans every package returned by getInstalledPackages and compares names exactly, so the
        // cost grows with the number of packages.
        Log.d(TAG, "isAppInstalled: " + targetApp);
        // 获取packagemanager
        final PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 从pinfo中将包名逐一取出比较
        if(pinfo != null){
            for(int i=0; i<pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(targetApp.equals(pn)){
                    return true;
                }
            }
        }
        return false;
    }

    //判断是手机还是pad
    //Configuration.SCREENLAYOUT_SIZE_LARGE 等于0x3,而SCREENLAYOUT_SIZE_MASK等于0xf, SCREENLAYOUT_SIZE_MASK占了4bit
    public static boolean isPad() {
        // Keeps only the screen-size bits of screenLayout. LARGE (3) and XLARGE (4) count as a
        // pad, so a masked value of 0x14 & 0xF = 4 returns true.
        int code = UnityPlayer.currentActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (code >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            return true;
        }
        return false;
    }

}
