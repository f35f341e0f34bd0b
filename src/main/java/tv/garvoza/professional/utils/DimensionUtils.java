/*
 * Converts dp to pixels using the application context captured when the class loads; for example,
 * densityDpi 480 and 10 dp return 480*10/160+0.5 = 30.5.
 */
package tv.garvoza.professional.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import tv.garvoza.professional.WeiboLiveApplication;

public class DimensionUtils {
    private static Context appContext = WeiboLiveApplication.instance;

    public static float dpToPx(float dp) {
        return appContext.getResources().getDisplayMetrics().densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT
                + 0.5f;
    }
}
