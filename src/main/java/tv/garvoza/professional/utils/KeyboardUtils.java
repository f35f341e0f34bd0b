/*
 * Hides the soft keyboard for the activity's focused view and returns true only when the input
 * method was active and the hide request was sent.
 */
package tv.garvoza.professional.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static boolean hideKeyboard(Activity activity) {
        try {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                // With no focused view getCurrentFocus returns null; the resulting exception is
                // caught and false is returned.
                manager.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
