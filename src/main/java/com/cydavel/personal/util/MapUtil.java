/*
 * Checks whether the Gaode or Tencent map app is installed and opens either on a driving route by
 * building its URI scheme string and sending ACTION_VIEW restricted to that package. The install
 * checks take no Context and instead fetch the current Application by reflection, answering false
 * when that fails. Names and the app label are URI-encoded, while coordinates are appended as
 * Java's double text; a start of 0,0 leaves the start out for Gaode and sends CurrentLocation for
 * Tencent.
 */
package com.cydavel.personal.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 第三方地图导航：查询高德 / 腾讯地图是否已安装，并用它们的 URI 打开驾车路线规划。
 * 起点坐标为 0 时不传起点，由地图应用以当前位置为起点。
 */
public class MapUtil {

    public static final String PN_GAODE_MAP = "com.autonavi.minimap";// 高德地图包名
    public static final String PN_TENCENT_MAP = "com.tencent.map";// 腾讯地图包名

    /**
     * 高德地图是否安装
     */
    public static boolean isGdMapInstalled() {
        // Callers should check this first: startMap restricts the intent to the package, so an
        // absent app makes startActivity throw ActivityNotFoundException.
        return isInstallPackage(PN_GAODE_MAP);
    }

    /**
     * 腾讯地图是否安装
     */
    public static boolean isTencentMapInstalled() {
        return isInstallPackage(PN_TENCENT_MAP);
    }

    /**
     * 打开高德地图驾车导航
     *
     * @param slat  起点纬度，0 表示当前位置
     * @param slon  起点经度
     * @param sname 起点名称
     * @param dlat  终点纬度
     * @param dlon  终点经度
     * @param dname 终点名称
     */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan?sourceApplication=")
                .append(Uri.encode(appName(context)));
        // The start is dropped only when both values are 0; slat 0 with slon 116.4 still sends a
        // start.
        if (slat != 0 || slon != 0) {
            uri.append("&sname=").append(Uri.encode(nonNull(sname)))
                    .append("&slat=").append(slat)
                    .append("&slon=").append(slon);
        }
        uri.append("&dlat=").append(dlat)
                .append("&dlon=").append(dlon)
                .append("&dname=").append(Uri.encode(nonNull(dname)))
                // dev=0 坐标不偏移（本身就是高德坐标），t=0 驾车
                .append("&dev=0&t=0");
        startMap(context, uri.toString(), PN_GAODE_MAP);
    }

    /**
     * 打开腾讯地图驾车路线规划
     *
     * @param slat  起点纬度，0 表示当前位置
     * @param slon  起点经度
     * @param sname 起点名称
     * @param dlat  终点纬度
     * @param dlon  终点经度
     * @param dname 终点名称
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (slat != 0 || slon != 0) {
            uri.append("&from=").append(Uri.encode(nonNull(sname)))
                    .append("&fromcoord=").append(slat).append(",").append(slon);
        } else {
            // Tencent gets an explicit CurrentLocation token, where Gaode simply omits the start.
            uri.append("&fromcoord=CurrentLocation");
        }
        uri.append("&to=").append(Uri.encode(nonNull(dname)))
                .append("&tocoord=").append(dlat).append(",").append(dlon)
                .append("&referer=").append(Uri.encode(appName(context)));
        startMap(context, uri.toString(), PN_TENCENT_MAP);
    }

    private static void startMap(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        // A non-Activity context needs NEW_TASK to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 按包名查询应用是否安装
     */
    private static boolean isInstallPackage(String packageName) {
        Context context = currentApplication();
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is the false case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调用方不传 Context，这里取当前进程的 Application
     */
    private static Context currentApplication() {
        try {
            // ActivityThread.currentApplication is not public API, so any reflection failure or
            // non-Application result yields null.
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String appName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        // Falls back to the package name for the sourceApplication and referer parameters.
        return label == null ? context.getPackageName() : label.toString();
    }

    private static String nonNull(String text) {
        // Uri.encode returns null for null and StringBuilder would then append the text null, so a
        // missing name is sent as an empty value instead.
        return text == null ? "" : text;
    }
}
