package tv.garvoza.professional.ui.activity.controlroom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells single taps from double taps. Once a double-click listener is set, a
 * single tap reaches the click listener (performClick) only when no second tap follows, and a
 * double tap goes to the double-click listener alone. Without one it clicks as a plain layout.
 */
public class RelativeLayoutEnableDoubleClick extends RelativeLayout {

    private OnClickListener onDoubleClickListener;
    private GestureDetector gestureDetector;

    public RelativeLayoutEnableDoubleClick(Context context) {
        super(context);
        init(context);
    }

    public RelativeLayoutEnableDoubleClick(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RelativeLayoutEnableDoubleClick(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleClickListener != null) {
                    onDoubleClickListener.onClick(RelativeLayoutEnableDoubleClick.this);
                }
                return true;
            }
        });
    }

    public void setOnDoubleClickListener(OnClickListener listener) {
        onDoubleClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onDoubleClickListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
