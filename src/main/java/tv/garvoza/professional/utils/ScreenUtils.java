/*
 * Reads display metrics and converts dp to pixels; the density and status bar helpers fall back to
 * 1.0 and 0 when any exception is thrown.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

public class ScreenUtils {
    public static float getDensity(Context context) {
        float density;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 1.0F;
        }

        return density;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.625
        // gives 26.25 + 0.5 = 26.75, returned as 26.
        return (int) (dp * getDensity(context) + 0.5F);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds up: 1920 px at density 2.625 is 731.43 dp, returned as 732.
        return (int) Math.ceil(context.getResources().getDisplayMetrics().heightPixels / density);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        int top;
        try {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            top = rect.top;
        } catch (Exception e) {
            return 0;
        }

        return top;
    }
}
