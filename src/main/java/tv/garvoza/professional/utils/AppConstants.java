/*
 * Shared storage paths, date patterns, a preference key and the two broadcast actions used by
 * ScreenStateMonitor. The path fields are computed when the class first loads, from
 * WeiboLiveApplication.instance and Environment, so that instance must exist before any field here
 * is read.
 */
package tv.garvoza.professional.utils;

import android.os.Environment;

import java.io.File;

import tv.garvoza.professional.WeiboLiveApplication;

public class AppConstants {
    /**
     * This is a relative path and is not joined with storageRoot here.
     */
    public static String picCacheDir = "/Android/data/" + WeiboLiveApplication.instance.getApplicationInfo().packageName + "/cache/pic/";  //缓存目录
    public static final String storageRoot = Environment.getExternalStorageDirectory().toString();
    public static final String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String appDir = dcimDir + "/一直播";
    public static final String tempDir = dcimDir + "/一直播" + "/temp";
    public static final String dataDir = storageRoot + File.separator + ".weibolive" + File.separator; // 数据存放目录
    public static final String crashLogDir = dataDir + "crash" + File.separator; // 日志根目录
    public static final String tmpDir = dataDir + "tmp" + File.separator; // 临时目录

    public static String datePattern = "yyyy-MM-dd";//日期类型
    public static String dateTimePattern = "yyyy-MM-dd HH:mm:ss";//日期类型
    public static String crashLogKey = "key_crash_log";

    public static String backgroundAction = "com.weibo.live.action.BACK_TO_BACKGROUND";
    public static String foregroundAction = "com.weibo.live.action.BACK_TO_FORGROUND";
}
