/*
 * Guesses whether the soft keyboard is showing from view geometry. The monitor binds to one view:
 * startWhenOnLayoutByHandCheck walks to the topmost View ancestor and stores that root's visible
 * rect once. Each check compares the bound view's visible bottom with that stored bottom and tells
 * the listener only when the guessed state flips. A second path, onLayoutChange, reacts to jumps
 * in a view's bottom edge after a short warm-up count, and stop clears the binding so that check
 * must bind again.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

import tv.garvoza.professional.utils.AppLog;

public class KeyboardUtils {

    /**
     * Threshold in pixels, 80 * 1.5 = 120. It is compared directly with pixel differences and is
     * not scaled by display density.
     */
    static final float KEY_BOARD_HEIGHT = 80 * 1.5f;
    private static final String TAG = KeyboardUtils.class.getSimpleName();

    public static final class KeyboardVisibilityMonitor implements View.OnLayoutChangeListener {

        /**
         * mLastVisibility counts up from DIRTY_STATE by one on each onLayoutChange whose bottom
         * did not move; it takes three such passes to reach DIRTY_STATE_CLEAN.
         */
        static final int DIRTY_STATE_CLEAN = -1;
        static final int DIRTY_STATE = -4;

        DisplayMetrics mDisplayMetrics;

        private View mView;
        private View mParentView;
        private Rect mParentGlobalRect;

        /**
         * Serves both as the warm-up counter (negative values) and as the last reported state
         * (View.GONE, or 0, which equals View.VISIBLE). Since -4 matches neither state, check
         * reports the first state it sees.
         */
        private int mLastVisibility = DIRTY_STATE;
        private IOnKeyboardVisibilityChangeListener mListener;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Example: starting at -4, three layout passes with an unchanged bottom step it to -1,
            // after which a change in bottom can be reported.
            if (oldBottom == bottom && mLastVisibility < DIRTY_STATE_CLEAN) {
                mLastVisibility++;
            }
            if (mLastVisibility >= DIRTY_STATE_CLEAN) {
                if (mListener != null && oldBottom != bottom) {
                    if (mLastVisibility >= DIRTY_STATE_CLEAN) {
                        //相差超过KEY_BOARD_HEIGHT的情况认为是键盘弹起
                        if (oldBottom - bottom > KEY_BOARD_HEIGHT) {
                            mListener.onKeyboardVisibilityChange(true);
                            mLastVisibility = 0;
                        }
                        //相差超过KEY_BOARD_HEIGHT的情况认为是键盘收缩
                        else if (bottom - oldBottom > KEY_BOARD_HEIGHT) {
                            mListener.onKeyboardVisibilityChange(false);
                            mLastVisibility = View.GONE;
                        }
                    }
                }
            }
        }

        public void setKeyboardStatusCheckListener(IOnKeyboardVisibilityChangeListener listener) {
            this.mListener = listener;
        }

        public void check(View view) {
            if(mView == null) {
                startWhenOnLayoutByHandCheck(view);
            } else if(view != mView) {
                throw new RuntimeException("View not same as last view check !!!");
            }
            check();
        }

        public void check() {
            // Both are set only by startWhenOnLayoutByHandCheck and cleared by stop.
            if(mDisplayMetrics == null || mParentGlobalRect == null) {
                throw new RuntimeException("Call #startWhenOnLayoutByHandCheck before #check , or call check");
            }
            if(mListener != null) {
                Rect currentViewGlobalRect = new Rect();
                mView.getGlobalVisibleRect(currentViewGlobalRect);

                //相差超过KEY_BOARD_HEIGHT的情况认为是键盘弹起, 否则认为是键盘收缩
                if (mParentGlobalRect.bottom - currentViewGlobalRect.bottom > KEY_BOARD_HEIGHT) {
                    if (mLastVisibility != View.VISIBLE) {
                        mListener.onKeyboardVisibilityChange(true);
                        mLastVisibility = View.VISIBLE;
                    }
                } else {
                    if (mLastVisibility != View.GONE) {
                        mListener.onKeyboardVisibilityChange(false);
                        mLastVisibility = View.GONE;
                    }
                }
            }
        }

        public void startWhenOnLayoutByHandCheck(View view) {
            mView = view;

            ViewParent parent = view.getParent();
            // The loop stops at the first parent that is not a View, so mParentView ends as the
            // topmost View ancestor; a view with no parent uses itself.
            while (parent instanceof View) {
                mParentView = (View) parent;
                parent = mParentView.getParent();
            }
            if(mParentView == null) {
                mParentView = view;
            }

            mParentGlobalRect = new Rect();
            mParentView.getGlobalVisibleRect(mParentGlobalRect);

            AppLog.verbose(TAG, "\t mParentView -> " + mParentView.getClass().getName());
            AppLog.verbose(TAG, "\t mParentGlobalRect -> " + mParentGlobalRect);

            mDisplayMetrics = view.getResources().getDisplayMetrics();
        }

        public void stop() {
            if(mView != null) {
                // After stop, check(View) binds afresh to the next view it gets, while check()
                // throws until the monitor is bound again.
                mView.removeOnLayoutChangeListener(this);
            }
            mView = null;
            mDisplayMetrics = null;
            mParentView = null;
            mParentGlobalRect = null;
        }

        public interface IOnKeyboardVisibilityChangeListener {
            public void onKeyboardVisibilityChange(boolean visibility);
        }
    }
}
