/*
 * Stores settings in a private SharedPreferences file named after the app_name string, and every
 * key passes through CryptoUtil.encryptWithSeed before use. A value is found again only if the
 * same key maps to the same stored name each time, so all access to these entries must go through
 * this class. String values are transformed too; booleans, ints and longs are stored as they are.
 */
package tv.garvoza.professional.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;

public class PrefsUtils {
    /**
     * Initialised when the class loads, so WeiboLiveApplication.instance must already be set by
     * then.
     */
    private static SharedPreferences prefs = WeiboLiveApplication.instance.getSharedPreferences(WeiboLiveApplication.instance.getApplicationContext().getString(R.string.app_name), Context.MODE_PRIVATE);

    /**
     * A null Boolean throws NullPointerException when unboxed for putBoolean; putInt behaves the
     * same with a null Integer.
     */
    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        editor.putBoolean(encryptedKey, value);
        // commit writes synchronously and blocks until the file is written; remove below uses
        // apply, which returns at once and writes in the background.
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        return prefs.getBoolean(encryptedKey, defaultValue);
    }

    public static void putInt(String key, Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        editor.putInt(encryptedKey, value);
        editor.commit();
    }

    public static int getInt(String key, int defaultValue) {
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        return prefs.getInt(encryptedKey, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        String encryptedValue = CryptoUtil.encryptWithSeed(value);
        editor.putString(encryptedKey, encryptedValue);
        editor.commit();
    }

    public static String getString(String key) {
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        String encryptedDefault = CryptoUtil.encryptWithSeed("");
        // The default is encrypted before the lookup and the result is decrypted in every case, so
        // a missing key goes through the same decryptWithSeed call as a stored value.
        return CryptoUtil.decryptWithSeed(prefs.getString(encryptedKey, encryptedDefault));
    }

    public static String getStringWithDefault(String key, String defaultValue) {
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        String encryptedValue = CryptoUtil.encryptWithSeed(defaultValue);
        return CryptoUtil.decryptWithSeed(prefs.getString(encryptedKey, encryptedValue));
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        editor.putLong(encryptedKey, value);
        editor.commit();
    }

    public static long getLong(String key) {
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        return prefs.getLong(encryptedKey, 0);
    }

    public static void remove(String key){
        SharedPreferences.Editor editor = prefs.edit();
        String encryptedKey = CryptoUtil.encryptWithSeed(key);
        editor.remove(encryptedKey);
        editor.apply();
    }
}
