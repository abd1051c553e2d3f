/*
 * Identifies the phone maker by lowercasing Build.MANUFACTURER and comparing it with fixed brand
 * names, one check per method; ScreenUtil uses these checks to choose a notch handler before
 * Android P.
 */
package com.solrolix.screenutils.utils;

import android.os.Build;

public class DeviceUtil {
    /**
     * 判断是否是华为手机
     */
    public static boolean isHW(){
        // Lowercasing first makes the match ignore case, so any capitalisation of the maker name
        // matches.
        return "huawei".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 判断是否是小米手机
     */
    public static boolean isMI(){
        return "xiaomi".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 判断是否是OPPO手机
     */
    public static boolean isOPPO(){
        return "oppo".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 判断是否是VIVO手机
     */
    public static boolean isVIVO(){
        return "vivo".equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 判断是否是三星手机
     */
    public static boolean isSamsung(){
        return "samsung".equals(Build.MANUFACTURER.toLowerCase());
    }
}
