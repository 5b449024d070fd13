/*
 * Static accessors that return the device brand, model and Android release string straight from
 * android.os.Build, with no caching or formatting.
 */
package com.cydavel.core.util.system;

import android.os.Build;

/**
 * 手机系统信息
 */
public class PhoneSystemUtil {

    private PhoneSystemUtil() {
    }

    /**
     * 手机厂商，例如 Xiaomi
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号，例如 MI 8
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本号，例如 9
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
