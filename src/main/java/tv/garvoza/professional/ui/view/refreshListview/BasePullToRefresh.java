/*
 * Implements the pull gesture for a vertical list-like view; subclasses supply the refreshable
 * view, the loading layouts and the two readiness checks. onInterceptTouchEvent decides, once a
 * move passes the touch slop, whether a pull starts and in which direction. onTouchEvent then
 * turns each move into a scroll through pullEvent, and on release either starts a refresh and
 * calls the listener or springs back. Each state change is passed to the active loading layout,
 * and currentMode picks which layout that is.
 */
package tv.garvoza.professional.ui.view.refreshListview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import tv.garvoza.professional.R;

/**
 * Vertical layout holding a loading layout above the refreshable view (mode 1, pull down), one
 * below it (mode 2, pull up), or both (mode 3). The loading layouts sit outside the visible area
 * through negative padding; a pull scrolls this view so that one comes into sight. Pulling past
 * the layout's height and releasing starts a refresh, and onRefreshComplete scrolls back.
 */
public abstract class BasePullToRefresh extends LinearLayout {

    /**
     * The modes are bit flags: MODE_BOTH is 1 | 2, and every check tests a bit with &, so mode 3
     * builds and accepts both ends.
     */
    public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
    public static final int MODE_PULL_UP_TO_REFRESH = 2;
    public static final int MODE_BOTH = 3;

    /**
     * A pull moves from RESET to PULL_TO_REFRESH on its first scroll, to RELEASE_TO_REFRESH past
     * the layout's height, and to REFRESHING on release. onRefreshComplete or a short release
     * returns it to RESET.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULL_TO_REFRESH = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    /** The content moves by half the finger's distance. */
    static final float FRICTION = 2.0f;
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Kind of loading layout handed to createLoadingLayout.
     */
    public enum LoadingLayoutType {
        TYPE_REFRESH
    }

    private int mode = MODE_BOTH;
    /**
     * Holds the end that the current pull or refresh uses, MODE_PULL_DOWN_TO_REFRESH or
     * MODE_PULL_UP_TO_REFRESH, never MODE_BOTH. It picks the loading layout and the sign of the
     * scroll.
     */
    private int currentMode;
    private int state = STATE_RESET;
    /**
     * When set, this view takes every touch while refreshing, so neither the list nor a new pull
     * can move.
     */
    private boolean disableScrollingWhileRefreshing = false;
    private boolean isBeingDragged = false;

    private int touchSlop;
    /**
     * initialMotionY is where the gesture went down and stays fixed, while lastMotionY follows the
     * finger; pullEvent uses the difference between them.
     */
    private float initialMotionY;
    private float lastMotionX;
    private float lastMotionY;

    protected View refreshableView;
    protected FrameLayout refreshableViewHolder;
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;
    /**
     * Height of one loading layout in pixels. It sets both the hiding padding and the pull
     * distance past which a release refreshes.
     */
    private int layoutHeight;

    private OnRefreshListener onRefreshListener;
    private ValueAnimator scrollAnimator;

    public BasePullToRefresh(Context context) {
        super(context);
        init(context, null);
    }

    public BasePullToRefresh(Context context, int mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public BasePullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // Index 3 is the mode (1 start, 2 end, 3 both); without it the mode stays as given.
        mode = typedArray.getInteger(3, mode);
        // Only a pull-up-only view starts on the footer; modes 1 and 3 start on the header.
        currentMode = (mode == MODE_PULL_UP_TO_REFRESH) ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;

        // The refreshable view takes all the height left by the loading layouts (weight 1), inside
        // a holder that can also take an empty view.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewHolder = new FrameLayout(context);
        refreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(refreshableViewHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        // The header goes in at index 0, above the holder, and the footer is appended below it, so
        // the vertical order is header, list, footer.
        if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
            headerLayout = createLoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH,
                    context.getString(R.string.pull_to_refresh_release_label),
                    context.getString(R.string.pull_to_refresh_pull_label), refreshingLabel,
                    typedArray, LoadingLayoutType.TYPE_REFRESH);
            addView((View) headerLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if ((mode & MODE_PULL_UP_TO_REFRESH) != 0) {
            footerLayout = createLoadingLayout(context, MODE_PULL_UP_TO_REFRESH,
                    context.getString(R.string.pull_to_loadmore_release_label),
                    context.getString(R.string.pull_to_loadmore_pull_label), refreshingLabel,
                    typedArray, LoadingLayoutType.TYPE_REFRESH);
            addView((View) footerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Recycled only after both createLoadingLayout calls, which are handed the array.
        typedArray.recycle();

        // The header's height stands for the footer's too, since both hide behind padding of the
        // same size.
        LoadingLayout loadingLayout = headerLayout != null ? headerLayout : footerLayout;
        if (loadingLayout != null) {
            layoutHeight = loadingLayout.getLoadingLayoutHeight();
        }
        updatePadding();
    }

    /**
     * The padding hides the loading layouts: -height at the top for a header, at the bottom for a
     * footer.
     */
    private void updatePadding() {
        // For example, a 120 px loading layout gives padding of top -120 and bottom -120, so the
        // list alone fills the view and scroll 0 shows neither layout.
        setPadding(0, headerLayout != null ? -layoutHeight : 0, 0, footerLayout != null ? -layoutHeight : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures with the height estimate. If the measured height of the header
        // (or else the footer) differs, the padding is updated and the view is measured again so
        // the children get the new padding. On later passes the heights agree and no second
        // measure runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The estimate from getLoadingLayoutHeight is replaced by the measured height once known.
        LoadingLayout loadingLayout = headerLayout != null ? headerLayout : footerLayout;
        if (loadingLayout != null) {
            int measured = ((View) loadingLayout).getMeasuredHeight();
            if (measured > 0 && measured != layoutHeight) {
                layoutHeight = measured;
                updatePadding();
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    public abstract LoadingLayout createLoadingLayout(Context context, int mode, String releaseLabel,
                                                      String pullLabel, String refreshingLabel, TypedArray attrs, LoadingLayoutType layoutType);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public final int getMode() {
        return mode;
    }

    public final int getCurrentMode() {
        return currentMode;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        this.disableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    /** The loading layout always stays in sight while refreshing. */
    public final boolean getShowViewWhileRefreshing() {
        return true;
    }

    protected final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return footerLayout;
    }

    protected final int getLayoutHeight() {
        return layoutHeight;
    }

    public final void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setPullLabel(String pullLabel) {
        if (headerLayout != null) headerLayout.setPullLabel(pullLabel);
        if (footerLayout != null) footerLayout.setPullLabel(pullLabel);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        if (headerLayout != null) headerLayout.setRefreshingLabel(refreshingLabel);
        if (footerLayout != null) footerLayout.setRefreshingLabel(refreshingLabel);
    }

    public void setReleaseLabel(String releaseLabel) {
        if (headerLayout != null) headerLayout.setReleaseLabel(releaseLabel);
        if (footerLayout != null) footerLayout.setReleaseLabel(releaseLabel);
    }

    /**
     * Shows the footer refreshing, as a load-more does. Ignored while refreshing or without a
     * footer (mode 1).
     */
    public final void setBottomRefreshing(boolean doScroll) {
        // currentMode is switched first so that setRefreshingInternal picks the footer and scrolls
        // down to it.
        if (!isRefreshing() && (mode & MODE_PULL_UP_TO_REFRESH) != 0) {
            currentMode = MODE_PULL_UP_TO_REFRESH;
            setRefreshingFooterInternal(doScroll);
        }
    }

    /**
     * Ends a refresh: the loading layouts are reset and scrolled out of sight.
     */
    public final void onRefreshComplete() {
        if (state != STATE_RESET) {
            onPullStateUpdate();
        }
    }

    /**
     * Both layouts are reset, not only the active one, and the view scrolls back to 0 to hide them
     * again. currentMode keeps its last value.
     */
    protected void onPullStateUpdate() {
        state = STATE_RESET;
        isBeingDragged = false;
        if (headerLayout != null) headerLayout.onReset(this);
        if (footerLayout != null) footerLayout.onReset(this);
        smoothScrollTo(0);
    }

    protected void setRefreshingInternal(boolean doScroll) {
        state = STATE_REFRESHING;
        // The footer is fully in sight at a scroll of plus one layout height and the header at
        // minus one, and refreshing holds the view at that position.
        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        if (layout != null) layout.onRefreshing(this);
        if (doScroll) {
            // The layout stays in sight while refreshing.
            smoothScrollTo(currentMode == MODE_PULL_UP_TO_REFRESH ? layoutHeight : -layoutHeight);
        }
    }

    protected void setRefreshingHeaderInternal(boolean doScroll) {
        setRefreshingInternal(doScroll);
    }

    protected void setRefreshingFooterInternal(boolean doScroll) {
        setRefreshingInternal(doScroll);
    }

    protected final void setHeaderScroll(int y) {
        scrollTo(0, y);
    }

    /**
     * A running animation is cancelled first so two animators never fight over the scroll, and
     * nothing starts if the view is already at y. The scroll eases from its current value to y
     * over 200 ms, and each frame goes through setHeaderScroll.
     */
    protected final void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        if (getScrollY() == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        scrollAnimator.setDuration(SMOOTH_SCROLL_DURATION_MS);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }

    /**
     * True when at least one enabled end could start a pull now; a down event is recorded only
     * when this holds.
     */
    private boolean isReadyForPull() {
        return ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown())
                || ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp());
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes every event away from the children while refreshing with scrolling
        // disabled.
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        final int action = event.getActionMasked();
        // Up or cancel ends any drag and leaves the event to the children.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isBeingDragged = false;
            return false;
        }
        // Once a pull has started, every later event of the gesture is taken, so the list stops
        // scrolling.
        if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRefreshing()) {
                    final float y = event.getY();
                    final float dy = y - lastMotionY;
                    final float xDiff = Math.abs(event.getX() - lastMotionX);
                    // A vertical move past the touch slop starts a pull in its direction.
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > xDiff) {
                        // dy >= 1 means the finger moved down and dy <= -1 means up; with both
                        // ends enabled, the direction and the matching readiness check pick the
                        // end. lastMotionY is set to y, but pullEvent measures from
                        // initialMotionY, so the distance already moved inside the slop counts
                        // toward the pull.
                        if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy >= 1f && isReadyForPullDown()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = MODE_PULL_DOWN_TO_REFRESH;
                        } else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy <= -1f && isReadyForPullUp()) {
                            lastMotionY = y;
                            isBeingDragged = true;
                            currentMode = MODE_PULL_UP_TO_REFRESH;
                        }
                    }
                }
                break;
        }
        return isBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (isRefreshing() && disableScrollingWhileRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the rest of the gesture coming to this view when no
                // child took it.
                if (isReadyForPull()) {
                    lastMotionY = initialMotionY = event.getY();
                    lastMotionX = event.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isBeingDragged) {
                    lastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    // A release past the layout's height with a listener set starts the refresh.
                    // The state turns to REFRESHING and the layout scrolls into full sight before
                    // onRefresh runs, so the listener already sees isRefreshing as true.
                    if (state == STATE_RELEASE_TO_REFRESH && onRefreshListener != null) {
                        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
                            setRefreshingFooterInternal(true);
                        } else {
                            setRefreshingHeaderInternal(true);
                        }
                        onRefreshListener.onRefresh();
                    } else {
                        // A pull released short of the layout's height springs back.
                        state = STATE_RESET;
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Scrolls by the pulled distance (damped) and moves the layout between its pull and release
     * states when the layout's height is crossed.
     */
    private void pullEvent() {
        final int newScroll;
        if (currentMode == MODE_PULL_UP_TO_REFRESH) {
            // A pull up takes only an upward finger distance and a pull down only a downward one,
            // each clamped at 0, and FRICTION halves the result. For example, a finger 300 px
            // below initialMotionY in a pull down gives round(-300 / 2) = -150, which brings the
            // header 150 px into sight.
            newScroll = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
        } else {
            newScroll = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
        }
        setHeaderScroll(newScroll);

        LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
        // A scroll of 0 leaves the state as it is, so moving back to the start point does not
        // reset the layout.
        if (newScroll == 0 || layout == null) {
            return;
        }
        int distance = Math.abs(newScroll);
        // The first non-zero scroll moves RESET to PULL_TO_REFRESH. With a 120 px layout, a
        // distance of 150 then moves to RELEASE_TO_REFRESH, and going back to 120 or less returns
        // to PULL_TO_REFRESH; each change calls the layout once.
        if (state == STATE_RESET) {
            state = STATE_PULL_TO_REFRESH;
            layout.onPull(this);
        }
        if (state == STATE_PULL_TO_REFRESH && distance > layoutHeight) {
            state = STATE_RELEASE_TO_REFRESH;
            layout.onRelease(this);
        } else if (state == STATE_RELEASE_TO_REFRESH && distance <= layoutHeight) {
            state = STATE_PULL_TO_REFRESH;
            layout.onPull(this);
        }
    }
}
