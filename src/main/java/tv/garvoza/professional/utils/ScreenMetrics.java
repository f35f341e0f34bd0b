/*
 * Caches screen width, usable height and density in static fields that stay 0 until measure is
 * called with an activity.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 屏幕高度（减去状态栏）
     */
    public static int contentHeight;
    /**
     * 屏幕密度
     */
    public static float density;

    public static void measure(Activity activity) {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBar = rect.top;

        // Subtracts the visible frame's top, which is the status bar; for example, a 1920 px
        // display with top 72 gives 1848.
        contentHeight = metric.heightPixels - statusBar;
        density = metric.density;
    }
}
