/*
 * An EditText that asks a keyboard-visibility monitor to re-check after every layout pass and
 * forwards a listener to it. The context must be an Activity, since init casts it to read the
 * display metrics.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.EditText;

public class KeyboardCheckEditText extends EditText{

    static final String TAG = KeyboardCheckEditText.class.getSimpleName();
    private DisplayMetrics mDisplayMetrics;

    public KeyboardCheckEditText(Context context) {
        super(context);

        init(context, null);
    }

    public KeyboardCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public KeyboardCheckEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private KeyboardUtils.KeyboardVisibilityMonitor mMonitor;
    private void init(Context context, AttributeSet attrs) {
        //取得这个了窗口的宽高
        mDisplayMetrics = new DisplayMetrics();
        // Throws ClassCastException when the view is built with a context that is not an Activity.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        mMonitor = new KeyboardUtils.KeyboardVisibilityMonitor();
    }

    public void setKeyboardStatusCheckListener(KeyboardUtils.KeyboardVisibilityMonitor.IOnKeyboardVisibilityChangeListener listener) {
        mMonitor.setKeyboardStatusCheckListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The first call binds the monitor to this view and records the visible rect of its
        // topmost ancestor; later calls compare this view's bottom against that rect. Nothing is
        // reported unless a listener has been set.
        mMonitor.check(this);

    }

}
