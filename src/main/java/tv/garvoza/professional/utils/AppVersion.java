/*
 * Reads the installed versionCode once in a static block and compares it with the code last stored
 * under "version_code", so callers can detect an update and then record the new code.
 */
package tv.garvoza.professional.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import tv.garvoza.professional.WeiboLiveApplication;

/**
 * Description 版本号工具类
 * <p/>
 */
public class AppVersion {
    private static final String TAG = AppVersion.class.getSimpleName();
    private static PackageManager packageManager;
    private static PackageInfo packageInfo;

    static {
        try {
            packageManager = WeiboLiveApplication.instance.getPackageManager();
            // If the lookup throws, the exception is only printed and packageInfo stays null, so
            // getVersionCode would throw NullPointerException.
            packageInfo = packageManager.getPackageInfo(WeiboLiveApplication.instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        int versionCode = packageInfo.versionCode;
        AppLog.verbose(TAG, "App versionCode -> " + versionCode);
        return versionCode;
    }


    public static boolean isUpdateNeeded() {
        // With no stored code, the default -1 makes this true on first run. It stays true until
        // saveVersionCode runs.
        int oldVersionCode = PrefsUtils.getInt("version_code", -1);
        return oldVersionCode < getVersionCode();
    }

    public static void saveVersionCode() {
        PrefsUtils.putInt("version_code", getVersionCode());
    }
}
