/*
 * Gathers device identifiers and hardware details used as request parameters. getPhoneId and
 * getDeviceId each pick an identifier by Android version and permission, falling back to the
 * Android ID or a build-derived UUID. getMacAddress tries several lookups in turn and accepts the
 * first that passes a filter. Many members use the application context captured in a static field
 * when the class loads, and small SharedPreferences helpers read and write stored values.
 */
package com.nordetix.dkw.sdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nordetix.dkw.sdk.DkwGameSdk;
import com.nordetix.dkw.sdk.application.DkwApplication;
import com.nordetix.dkw.sdk.manage.SdkGameConstantManage;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * 获取设备唯一标识工具类
 */
public class DeviceUtils {
    /**
     * Captured once at class initialization, so DkwGameSdk.applicationContext must already be set
     * before any member of this class is first touched.
     */
    private static Context context = DkwGameSdk.applicationContext;//上下文

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机识别码
     */
    public static String getPhoneId() {
        //android10及以上只允许获取OAID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and above, a value stored under oaid in the qy preferences wins.
            // Otherwise the configured OAID is used, and an empty OAID falls back to the Android
            // ID. This method only reads the stored value and never writes it.
            Boolean hasOaid = contains(context, "qy", "oaid");
            Log.e("pgame", "查询oaid = " + hasOaid);
            if (hasOaid) {
                String savedOaid = getSPstring(context, "qy", "oaid", "oaid");
                LogUtil.e("oaid save == ：" + savedOaid);
                return savedOaid;
            } else {
                String oaid = SdkGameConstantManage.getInstance().getOaid();
                LogUtil.e("android10以上设备获取oaid == ：" + oaid);
                if (TextUtils.isEmpty(oaid)) {
                    oaid = getAndroidId();
                    LogUtil.e("oaid为空-获取安卓id == ：" + oaid);
                }
                return oaid;
            }
        } else {
            // Below Android 10 the telephony device ID is tried only when READ_PHONE_STATE is
            // granted. A null or empty result, or a missing permission, gives the Android ID
            // instead.
            Boolean permission = isPermission(context);
            //权限判断，是否有读取手机状态权限
            if (permission == true) {
                TelephonyManager systemService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = systemService != null ? systemService.getDeviceId() : null;
                Log.i("pgame", "imei = " + imei);
                if (imei == null) {//如果正常获取是空的则使用安卓id
                    imei = getAndroidId();
                    Log.i("pgame", "imei为空-获取安卓id = " + imei);
                    return imei;
                }

                if (imei.equals("")) {
                    imei = getAndroidId();
                    Log.i("pgame", "imei为空-获取安卓id = " + imei);
                }

                return imei;
            } else {
                String androidId = getAndroidId();
                Log.i("pgame", "无权限获取安卓id == " + androidId);
                return androidId;
            }
        }
    }

    /**
     * 判断返回是否有权限
     *
     * @param context 上下文对象
     */
    public static Boolean isPermission(Context context) {
        // Runtime permissions exist only from Android 6.0; earlier versions grant permissions at
        // install, so true is returned without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.e("当前版本是6.0以上");
            //判断是否有手机状态权限
            int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (checkPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static String getDeviceId() {
        // From Android 10 the build-derived UUID is returned directly, so the result stays the
        // same across calls on one device build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getUUID();
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = "";
            try {
                // A SecurityException switches to the UUID; any other exception leaves the empty
                // string, which the check below then replaces.
                deviceId = telephonyManager.getDeviceId();
            } catch (Exception e) {
                if (e instanceof SecurityException) {
                    deviceId = getUUID();
                }
            }

            // When no ID was obtained, the Android ID and the serial are concatenated. For
            // example, Android ID a1b2 with an empty serial gives a1b2, and below Android 8.0
            // getSerial always returns an empty string.
            if (TextUtils.isEmpty(deviceId)) {
                String androidId = getAndroidId();
                String serialNo = getSerial();
                if (androidId != null) {
                    deviceId = androidId;
                }
                if (serialNo != null) {
                    deviceId += serialNo;
                }
            }
            return deviceId;
        }
    }

    public static String getOS() {
        return "android";
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The 35 + - digit IMEI is just one of the serial numbers.
     * 在Android 10及以上直接获取不到，所以用自己生成的UUID。
     */
    public static String getUUID() {
        // Builds a 14-character string: the fixed 35 prefix followed by the last decimal digit of
        // the length of each of twelve Build fields. For example, a BOARD of length 7 contributes
        // 7 and a MODEL of length 12 contributes 2.
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        // The string's hash fills the high 64 bits, sign-extended from int, and a fixed string's
        // hash fills the low 64 bits. Devices whose twelve lengths match therefore yield the same
        // UUID.
        return new UUID(m_szDevIDShort.hashCode(), "samplegames".hashCode()).toString();
    }

    /**
     * 具备唯一标识
     * 会有读写权限的问题
     */
    public static String getSerial() {
        // Build.getSerial exists only from Android 8.0, so earlier versions get an empty string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return Build.getSerial();
        }
        return "";
    }

    /**
     * 获取设备型号名字
     */
    public static String getDeviceName() {
        return Build.BRAND + "-" + Build.MODEL;
    }

    /**
     * 获得设备品牌
     */
    public static String getDeviceBrand() {
        return Build.BRAND.toUpperCase();
    }

    /**
     * 获得分辨率
     */
    public static String getResolvPower() {

        // Height comes first, so a display 1080 pixels wide and 2400 tall gives 2400x1080.
        return getHeightPixels() + "x" + getWidthPixels();
    }

    /**
     * 设备当前分辨率高度
     */
    public static int getHeightPixels() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 设备当前分辨率宽度
     */
    public static int getWidthPixels() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getIMEIs(Context context) {
        // Serialized on the class so concurrent callers query telephony one at a time; a null from
        // getUniqueID becomes an empty string.
        synchronized (DeviceUtils.class) {
            String uniqueId = getUniqueID(context);
            return uniqueId == null ? "" : uniqueId;
        }
    }

    /**
     * Returns an empty string on Android 10 and above, for a null context, or when
     * READ_PHONE_STATE is not granted on 6.0 and above. The hardware ID is queried only after all
     * three checks pass.
     */
    public static String getUniqueID(Context context) {
        // 在 Android 10 及更高版本上，不允许获取 IMEI 或 MEID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LogUtil.e("IMEI/MEID not allowed on Android 10+");
            return "";
        }

        if (context == null) {
            return "";
        }

        // 确保在 Android 6.0 及更高版本上已经授予了所需的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("android.permission.READ_PHONE_STATE not granted");
            return "";
        }

        return getIMEI(context);
    }

    @SuppressLint({"MissingPermission"})
    private static String getIMEI(Context context) {
        if (context == null) {
            return "";
        }

        // getImei and getMeid exist only from Android 8.0. On 6.0 to 7.1 the call raises
        // NoSuchMethodError, which the Error branch catches, ending in an empty string.
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 尝试获取 IMEI
            String imei = telephonyManager.getImei();

            // 如果 IMEI 为空，尝试获取 MEID
            if (TextUtils.isEmpty(imei)) {
                // MEID is tried only when the IMEI is null or empty; the result may still be null,
                // which getIMEIs turns into an empty string.
                imei = telephonyManager.getMeid();
            }

            return imei;
        } catch (Exception e) {
            LogUtil.e(e.toString());
        } catch (Error e) {
            LogUtil.e(e.toString());
        }

        return "";
    }

    /**
     * Android 6.0 之前（不包括6.0）必须的权限 <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
     * Android 6.0 - Android 7.0 必须的权限 <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" /> 并且，必须打开位置信息开关
     * Android (7.0，8.0) (9.0以上不确定有没有效，需要测试)必须的权限 <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
     * <uses-permission android:name="android.permission.CHANGE_WIFI_STATE" />
     */
    public static String getMacAddress(String... excepts) {
        // Four lookups run in order, and the first address accepted by isAddressNotInExcepts is
        // returned; if none is accepted, the result is an empty string. Passing null for excepts,
        // as HttpConnectionUtils does, rejects only empty and fallback addresses.
        String address;

        address = getMacAddressByNetworkInterface();
        if (isAddressNotInExcepts(address, excepts)) {
            return address;
        }

        address = getMacAddressByInetAddress();
        if (isAddressNotInExcepts(address, excepts)) {
            return address;
        }

        address = getMacAddressByWifiInfo();
        if (isAddressNotInExcepts(address, excepts)) {
            return address;
        }

        address = getMacAddressByFile();
        if (isAddressNotInExcepts(address, excepts)) {
            return address;
        }

        return "";
    }

    /**
     * Rejects an empty address, the fallback value that the lookups below return on failure, and
     * any exact match in excepts, while null entries in excepts are ignored. For example, with
     * excepts {aa:bb:cc:dd:ee:ff} that address is rejected, while any other non-empty,
     * non-fallback address passes.
     */
    private static boolean isAddressNotInExcepts(final String address, final String... excepts) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }

        if ("02:00:00:00:00:00".equals(address)) {
            return false;
        }

        if (excepts == null || excepts.length <= 0) {
            return true;
        }

        for (String filter : excepts) {
            if (filter != null && filter.equals(address)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 根据 NetworkInterface 获取 Mac 地址
     */
    private static String getMacAddressByNetworkInterface() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                // Only interfaces named wlan0, compared case-insensitively, are considered, and
                // the first one with a non-empty hardware address wins.
                if (ni == null || !ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = ni.getHardwareAddress();
                if (macBytes != null && macBytes.length > 0) {
                    StringBuilder result = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two lowercase hex digits and a colon, negative bytes
                        // included. For example, bytes 0x0a and 0xab give 0a:ab: before the
                        // trailing colon is cut.
                        result.append(String.format("%02x:", b));
                    }

                    return result.substring(0, result.length() - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned when no wlan0 address is found or enumeration throws; isAddressNotInExcepts
        // rejects it.
        return "02:00:00:00:00:00";
    }

    /**
     * Finds the interface that owns the IPv4 address from getInetAddress and formats its hardware
     * address the same way as the wlan0 lookup.
     */
    private static String getMacAddressByInetAddress() {
        try {
            InetAddress inetAddress = getInetAddress();
            if (inetAddress != null) {
                NetworkInterface ni = NetworkInterface.getByInetAddress(inetAddress);
                if (ni != null) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length > 0) {
                        StringBuilder builder = new StringBuilder();
                        for (byte b : macBytes) {
                            builder.append(String.format("%02x:", b));
                        }

                        return builder.substring(0, builder.length() - 1);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    /**
     * 获取设备ip
     */
    private static InetAddress getInetAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                if (!networkInterface.isUp()) {
                    continue;
                }

                Enumeration<InetAddress> inetAddressEnumeration = networkInterface.getInetAddresses();
                while (inetAddressEnumeration.hasMoreElements()) {
                    InetAddress inetAddress = inetAddressEnumeration.nextElement();
                    // A host address containing a colon is IPv6, so the result is the first
                    // non-loopback IPv4 address found while scanning interfaces that are up.
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(':') < 0) {
                        return inetAddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据 wifi 获取 mac地址
     */
    @SuppressLint({"MissingPermission"})
    private static String getMacAddressByWifiInfo() {
        try {
            // Uses the context from DkwApplication rather than the static context field.
            WifiManager wifiManager = (WifiManager) DkwApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    String macAddress = wifiInfo.getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) {
                        return macAddress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "02:00:00:00:00:00";
    }

    private static String getMacAddressByFile() {
        // Always yields the fallback value, so this last step never passes the filter, and
        // getMacAddress then returns an empty string.
        return "02:00:00:00:00:00";
    }


    /**
     * Shared static editor that both putSPstring and getSPstring reassign on every call.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Checks whether the key is present in the named private preferences file, whatever value is
     * stored.
     */
    public static boolean contains(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * commit writes the value on the calling thread and returns only after the write has finished.
     */
    public static void putSPstring(Context context, String name, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent from the named file.
     */
    public static String getSPstring(Context context, String name, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        return sharedPreferences.getString(key, defValue);
    }

}
