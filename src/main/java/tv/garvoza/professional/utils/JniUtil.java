/*
 * Loads native library JniUtil at class init and exposes getSeed, CryptoUtil's key seed.
 */
package tv.garvoza.professional.utils;

import android.util.Log;

public class JniUtil {
    static {
        Log.i("NativeClass", "before load library");
        System.loadLibrary("JniUtil");
        Log.i("NativeClass", "after load library");
    }

    public static native String getSeed();
}
