/*
 * Stacks the menu and the content and slides the content sideways through its translationX, which
 * alone records how far the menu is open. Every change of position, whether by finger, tap, or the
 * show and toggle calls, goes through setOffset. setOffset clamps the offset, hides the menu while
 * it is covered and redraws the fade and shadow. onInterceptTouchEvent records the down point and
 * decides whether a slide or a closing tap may follow. onTouchEvent moves the content and on
 * release settles it fully open or closed.
 */
package tv.garvoza.professional.ui.view.slideMenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Side menu: the menu (behind view) lies under the content (above view). Showing the menu slides
 * the content aside, leaving a strip of it (the behind offset) in sight; tapping that strip or
 * sliding it back shows the content again. Mode 0 puts the menu on the left, mode 1 on the right.
 */
public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** Touch mode: a slide may start only at the content's edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Touch mode: a slide may start anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** Touch mode: the content cannot be slid. */
    public static final int TOUCHMODE_NONE = 2;

    private static final int MARGIN_DIP = 48;
    private static final int ANIMATION_DURATION_MS = 250;
    /** Darkness of the menu's dimming while fully covered. */
    private static final float FADE_DEGREE = 0.66f;

    private View behindView;
    private View aboveView;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private boolean fadeEnabled;
    private boolean slidingEnabled = true;

    private final int touchSlop;
    private final int marginWidth;
    private float downX;
    private float downY;
    private float startOffset;
    /**
     * dragging means the content follows the finger. tracking means the down point allows a slide
     * that has not started yet. tapToClose means the down landed on the content while the menu
     * showed, so an up without a drag closes the menu.
     */
    private boolean dragging;
    private boolean tracking;
    private boolean tapToClose;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Width of the edge strip for TOUCHMODE_MARGIN, converted from dp to pixels; at density 3
        // it is 144 px.
        marginWidth = (int) (MARGIN_DIP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        if (aboveView != null) {
            removeView(aboveView);
        }
        aboveView = view;
        // The content is added last so it draws over the menu, and its translation is reset so new
        // content starts closed.
        addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        aboveView.setTranslationX(0);
        updateBehindVisibility();
    }

    public void setMenu(View view) {
        if (behindView != null) {
            removeView(behindView);
        }
        behindView = view;
        // Index 0 keeps the menu under the content, whichever of the two is set first.
        addView(behindView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateBehindVisibility();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // The open offset changes sign with the mode, so the content is closed at once before the
        // new layout.
        showContent(false);
        requestLayout();
    }

    public int getMode() {
        return mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /** The width of content left in sight while the menu shows. */
    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
        requestLayout();
    }

    public void setShadowWidth(int shadowWidth) {
        this.shadowWidth = shadowWidth;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
        invalidate();
    }

    /** Whether the content can be slid by touch; toggle and show* work either way. */
    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    private int getMenuWidth() {
        // Before the first layout getWidth is 0, so the screen width stands in; a behind offset
        // larger than the width gives 0.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    /** The content's offset with the menu fully shown. */
    private int getOpenOffset() {
        // For example, a width of 1080 and a behind offset of 200 give 880 in mode LEFT and -880
        // in mode RIGHT, where the content moves left.
        return mode == LEFT ? getMenuWidth() : -getMenuWidth();
    }

    private float getOffset() {
        return aboveView == null ? 0 : aboveView.getTranslationX();
    }

    private void setOffset(float offset) {
        if (aboveView == null) {
            return;
        }
        int open = getOpenOffset();
        // Keeps the offset between 0 and the open offset, on whichever side of 0 that lies. In
        // mode LEFT with open 880, 950 becomes 880 and -30 becomes 0.
        aboveView.setTranslationX(open >= 0 ? Math.max(0, Math.min(offset, open)) : Math.min(0, Math.max(offset, open)));
        updateBehindVisibility();
        invalidate();
    }

    /** How far the menu is open, from 0 (content shown) to 1 (menu shown). */
    private float getPercentOpen() {
        int open = getOpenOffset();
        // The open offset and the offset share their sign, so the result stays in 0..1; for
        // example, 440 of 880 is 0.5. A zero open offset gives 0.
        return open == 0 ? 0 : getOffset() / open;
    }

    private void updateBehindVisibility() {
        if (behindView != null) {
            // The menu is invisible while the content fully covers it, so it is not drawn, and it
            // shows as soon as the content moves.
            behindView.setVisibility(getOffset() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public boolean isMenuShowing() {
        // Only content resting exactly at the open offset counts, not content halfway or still
        // animating. With no menu width the offset is 0 and the check fails.
        return aboveView != null && getOffset() != 0 && getOffset() == getOpenOffset();
    }

    public void showMenu(boolean animate) {
        scrollToOffset(getOpenOffset(), animate);
    }

    public void showContent(boolean animate) {
        scrollToOffset(0, animate);
    }

    /** The secondary menu is the one on the right: shown in mode RIGHT, none in mode LEFT. */
    public void showSecondaryMenu(boolean animate) {
        scrollToOffset(mode == RIGHT ? getOpenOffset() : 0, animate);
    }

    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            showContent(animate);
        } else {
            showMenu(animate);
        }
    }

    private void scrollToOffset(int target, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Without animation, or without content to move, the offset is set at once. Any running
        // animation is cancelled first so it cannot pull the content back.
        if (!animate || aboveView == null) {
            setOffset(target);
            return;
        }
        animator = ValueAnimator.ofFloat(getOffset(), target);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (behindView != null) {
            // The menu is measured only as wide as the part the content uncovers, and the content
            // at full width; both take the full height.
            behindView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - behindOffset), MeasureSpec.EXACTLY), heightSpec);
        }
        if (aboveView != null) {
            aboveView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (behindView != null) {
            int menuWidth = behindView.getMeasuredWidth();
            // In mode RIGHT the menu is placed against the right edge.
            int left = mode == LEFT ? 0 : width - menuWidth;
            behindView.layout(left, 0, left + menuWidth, height);
        }
        if (aboveView != null) {
            aboveView.layout(0, 0, width, height);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (aboveView == null) {
            return;
        }
        float offset = getOffset();
        int height = getHeight();
        // edge is the x of the content's side that faces the menu: its left edge in mode LEFT, and
        // in mode RIGHT its right edge, where the offset is negative.
        int edge = (int) offset + (mode == LEFT ? 0 : getWidth());
        if (fadeEnabled && offset != 0) {
            // The uncovered part of the menu is dimmed, the more the less it is open.
            int alpha = (int) (FADE_DEGREE * 255 * (1 - getPercentOpen()));
            // Half open gives alpha (int)(0.66 * 255 * 0.5) = 84, and fully open gives 0. The clip
            // keeps the black off the content.
            canvas.save();
            if (mode == LEFT) {
                canvas.clipRect(0, 0, edge, height);
            } else {
                canvas.clipRect(edge, 0, getWidth(), height);
            }
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
            canvas.restore();
        }
        // The shadow lies on the menu's side of the edge, shadowWidth wide, and is drawn after the
        // children so it falls over the menu.
        if (shadowDrawable != null && shadowWidth > 0 && offset != 0) {
            if (mode == LEFT) {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, height);
            } else {
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, height);
            }
            shadowDrawable.draw(canvas);
        }
    }

    /** Whether x lies on the part of the content in sight. */
    private boolean isOnContent(float x) {
        float offset = getOffset();
        // In mode LEFT the visible content starts at the offset; in mode RIGHT it ends at the
        // width plus the negative offset.
        return mode == LEFT ? x >= offset : x <= getWidth() + offset;
    }

    /** Whether a slide may start at x. */
    private boolean canStartSlide(float x) {
        if (!slidingEnabled || aboveView == null) {
            return false;
        }
        // Once the menu is not closed, the touch mode no longer applies, and a slide may start
        // anywhere on the visible content.
        if (getOffset() != 0) {
            return isOnContent(x);
        }
        switch (touchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return mode == LEFT ? x <= marginWidth : x >= getWidth() - marginWidth;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                tracking = canStartSlide(downX);
                // While the menu shows, the content in sight does not take touches: a tap on it
                // shows it again.
                tapToClose = isMenuShowing() && isOnContent(downX);
                startOffset = getOffset();
                // Taking the down here keeps the tap from reaching the content's children, and
                // onTouchEvent then receives the rest of the gesture.
                return tapToClose;
            case MotionEvent.ACTION_MOVE:
                return startDragIfMoved(ev);
        }
        return dragging;
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        if (!dragging && tracking) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // A move past the touch slop that is more horizontal than vertical starts the drag.
            // downX and startOffset are taken again here so the content does not jump by the slop.
            // A running animation is cancelled so it does not fight the finger.
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                dragging = true;
                tapToClose = false;
                downX = ev.getX();
                startOffset = getOffset();
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
            } else if (Math.abs(dy) > touchSlop) {
                tracking = false;
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps the rest of the gesture in this view; otherwise it goes on
                // to the parent.
                return tracking || tapToClose;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfMoved(ev)) {
                    // For example, with a start offset of 0, a drag started at x 100 and the
                    // finger now at 400, the offset becomes 300, then clamped by setOffset.
                    setOffset(startOffset + ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Past half way the menu opens, otherwise the content comes back.
                    if (getPercentOpen() > 0.5f) {
                        showMenu(true);
                    } else {
                        showContent(true);
                    }
                } else if (tapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    showContent(true);
                }
                tapToClose = false;
                tracking = false;
                return true;
        }
        return false;
    }
}
