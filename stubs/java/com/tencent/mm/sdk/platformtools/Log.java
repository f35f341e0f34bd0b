// Stand-in for the old WeChat SDK (not served by any registry): its logger, handing on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }
}
