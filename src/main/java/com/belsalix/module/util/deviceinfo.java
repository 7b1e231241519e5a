/*
 * Collects device identifiers plus hardware, OS and network details as strings for reporting. The
 * identifier methods prefer the UTDevice utdid and fall back to the telephony device ID from
 * getUUId. They pass the chosen value and its type code to native methods in the library loaded by
 * the static block. getDeviceInfo gathers the values into one map, each read in its own try block,
 * so one failure leaves only that key out. The static helpers read Build, Locale, display metrics,
 * network interfaces and TelephonyManager.
 */
package com.belsalix.module.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ta.utdid2.device.UTDevice;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class deviceinfo {
    private static deviceinfo mInstance = null;
    /**
     * Type codes passed to the native methods: 0 marks a utdid and 1 marks a telephony device ID.
     */
    public static int type_utdid = 0;
    public static int type_uuid = 1;
    public static deviceinfo getInstance()

    {
        if(mInstance == null)
        {
            mInstance = new deviceinfo();
        }

        return mInstance;

    }
    /**
     * Runs when the class is first loaded, so native-lib must be loadable before getInstance or
     * any static method here is used; otherwise class initialization fails.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    public native String getDeviceSignFromJNI(int type,String deviceid);

    public native String getV3DeviceIDFromJNI(int type,String deviceid);

    public native String getV2DeviceIDFromJNI(String uuid,String utdid);

    /**
     * Returns the raw id with no native processing: the utdid if non-empty, else the telephony ID
     * if non-empty, else null.
     */
    public String getOriginalDeviceID(Context c)
    {
        String utdid = getUtdid(c);
        if(!utdid.isEmpty())
        {
            return utdid;
        }
        String uuid = getUUId(c);
        if(!uuid.isEmpty())
        {

            return uuid;
        }
        return null;
    }
    /**
     * Uses the same fallback order as getOriginalDeviceID, but passes the chosen id and its type
     * code through the native v3 routine; returns null when both ids are empty.
     */
    public String getDeviceIDv3(Context c)
    {
        String utdid = getUtdid(c);
        if(!utdid.isEmpty())
        {
            return getV3DeviceIDFromJNI(type_utdid,utdid);
        }
        String uuid = getUUId(c);
        if(!uuid.isEmpty())
        {
            return getV3DeviceIDFromJNI(type_uuid,uuid);
        }
        return null;
    }
    /**
     * Uses the same fallback order as getDeviceIDv3 but calls the native sign routine;
     * getDeviceInfo stores the result under device_sign.
     */
    public String getDeviceSign(Context c)
    {
        String utdid = getUtdid(c);
        if(!utdid.isEmpty())
        {
            return getDeviceSignFromJNI(type_utdid,utdid);
        }
        String uuid = getUUId(c);
        if(!uuid.isEmpty())
        {
            return getDeviceSignFromJNI(type_uuid,uuid);
        }
        return null;
    }
    /**
     * Passes both ids, either of which may be empty, to the native v2 routine; no fallback choice
     * is made here.
     */
    public String getDeviceIDv2(Context c)
    {
        String uuid = getUUId(c);
        String utdid = getUtdid(c);


        return getV2DeviceIDFromJNI(uuid,utdid);

    }
    public String getUtdid(Context c)
    {
        // UTDevice.getUtdid is called twice, once for the log line and once for the returned
        // value.
        System.out.println("getUtdid"+UTDevice.getUtdid(c));
        return UTDevice.getUtdid(c);

    }
    /**
     * Returns the telephony device ID, or an empty string when the context is null, when the ID is
     * null, or when any exception is thrown. An exception can come from a missing service or a
     * refused permission.
     */
    public String getUUId(Context c)
    {
        String uuid = "";

        try {
            TelephonyManager tm;
            if (c == null) {
                uuid = "";
            } else {
                tm = (TelephonyManager) c
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (tm == null) {

                } else {
                    c.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
                }

                uuid = tm.getDeviceId();
            }

        } catch (Exception ex) {
            uuid = "";
        }

        if (null == uuid || "null" == uuid)
            uuid = "";

        return uuid;
    }
    public static    HashMap<String,String> getDeviceInfo(Context c)
    {
        HashMap<String, String> ret = new HashMap<String, String>();
        try
        {
            ret.put("utdid",getInstance().getUtdid(c));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("uuid",getInstance().getUUId(c));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // getDeviceSign reads the utdid, and possibly the telephony ID, again, so those
            // lookups run more than once per getDeviceInfo call.
            ret.put("device_sign",getInstance().getDeviceSign(c));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("device_name",getDeviceName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("device_brand",getDeviceBrand());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("device_model",getDeviceModel());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("device_display_model",getDeviceDisplayModel());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("cpu_abi",getCPUAbi());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // Stores null under display_info when c is null.
            ret.put("display_info",getDisplayInfo(c));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("os_name",getOSName());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("os_version",getOSVersion());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("os_api",getOSAPIVersion());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("mac_address",getMacAddress());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            // Numeric results are stored as decimal strings, e.g. an LTE network is stored as
            // "17".
            ret.put("telephony_network",String.valueOf(getNetworkType(c)));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("telephony_operator",getSimOperator(c));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("connectivity_wifi",String.valueOf(getWifiConnectivity()));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            ret.put("os_type",String.valueOf(getOSType()));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }




        return ret;
    }
    /**
     * 获得设备当前系统语言（如 zh）
     *
     * @return 设备的当前系统语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceDisplayModel() {
        return Build.MODEL;
    }
    public static String getDeviceName() {
        return Build.DEVICE;
    }
    public static String getDeviceBrand() {
        return Build.BRAND;       //系统定制商
    }
    public static String getDeviceModel() {
        return Build.BOARD;		//主板
    }
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;			//硬件制造商
    }
    public static String getCPUAbi() {

        // Every ABI is followed by a comma, including the last one, e.g. "arm64-v8a,armeabi-v7a,";
        // an empty array gives "".
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder builder = new StringBuilder();
        for (String abi : abis) {
            builder.append(abi).append(',');
        }
        return builder.toString();
    }
    public static String getDisplayInfo(Context c) {
        if (c!=null) {
            // Both values come from the current display metrics in pixels, width first, e.g.
            // "1080x2340".
            int width = c.getResources().getDisplayMetrics().widthPixels;
            int height = c.getResources().getDisplayMetrics().heightPixels;
            return String.valueOf(width)+ "x"+String.valueOf(height);
        }
        return null;
    }

    public static String getOSName()
    {
        return "Android";
    }

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }
    public static String getOSAPIVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }
    public static int getOSType(){
        //操作系统平台类型：3 – Android
        return 3;
    }
    /**
     * Looks for the interface named wlan0, ignoring case, and formats its hardware address, e.g.
     * bytes 0A 1B 2C 3D 4E 5F become "0A:1B:2C:3D:4E:5F". It returns null if wlan0 has no address,
     * and the fixed "02:00:00:00:00:00" when no wlan0 exists or enumeration throws.
     */
    public static String getMacAddress() {
        try
        {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }

                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X pads each byte to two uppercase hex digits; a negative byte such as
                        // -1 prints as FF, because Formatter treats a Byte as unsigned for %X.
                        address.append(String.format("%02X:",b));
                    }

                    // Removes the trailing colon left by the loop.
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
    /**
     * Maps TelephonyManager's current network type to a fixed code, e.g. NETWORK_TYPE_LTE gives 17
     * and NETWORK_TYPE_GSM gives 1; any type not listed, including an unknown type, gives 0.
     */
    public static int getNetworkType(Context c)
    {
        final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // 将系统网络类型映射为上报用的网络类型编号
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return 8;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 5;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 6;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 7;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 4;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 10;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 11;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 13;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 14;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 15;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 17;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return 16;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 12;
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 9;
            default:
                return 0;
        }
    }

    public static String getSimOperator(Context c)
    {
        final TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getSimOperatorName();

    }
    public static boolean getWifiConnectivity() {

        return true;
    }
}
