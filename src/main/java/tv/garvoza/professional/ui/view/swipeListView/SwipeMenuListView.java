/*
 * Touches are read by onInterceptTouchEvent and onTouchEvent, which share touchState, the down
 * point, the row under the finger (touchRow) and the row left open (openRow). A gesture that
 * starts anywhere but on the open menu only closes it and is swallowed until it ends. A horizontal
 * move past the touch slop on a swipeable row becomes a swipe that scrolls that row, and lifting
 * snaps it open or shut. MenuAdapter wraps the given adapter so each row is a SwipeMenuLayout
 * holding the adapter's view beside a menu built once, and it rebinds recycled rows so only the
 * open row keeps its offset.
 */
package tv.garvoza.professional.ui.view.swipeListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows carry a menu on their right, built by the MenuCreator. A horizontal swipe
 * on a row slides it left to reveal the menu; it stays open when swiped past half the menu's
 * width. Tapping a menu item calls the OnMenuItemClickListener with the row's adapter position;
 * the menu closes unless the listener returns true. Any touch outside an open menu closes it.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Returning true keeps the menu open; position is the row's adapter position, index the item's
     * place in the menu.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE until the gesture is decided, SWIPE once it drags a row, OTHER once it moved vertically
     * past the slop, after which it can no longer become a swipe.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_OTHER = 2;
    /** The gesture closed an open menu and is consumed up to its end. */
    private static final int TOUCH_CLOSING = 3;
    private static final int ANIMATION_DURATION_MS = 200;

    private MenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    private int touchSlop;
    /**
     * downX is moved to where the swipe starts, so the drag offset counts from there.
     */
    private float downX;
    private float downY;
    private int touchState = TOUCH_NONE;
    /**
     * The row's scroll when the swipe began, so dragging an open row carries on from its open
     * offset.
     */
    private int swipeStartOffset;
    /**
     * Row under the ACTION_DOWN, or null when the down fell between rows or on a header.
     */
    private SwipeMenuLayout touchRow;
    /**
     * The row last left scrolled open, or null; cleared as soon as its closing animation starts.
     */
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Distance in pixels, scaled for the display, a finger must move before the move counts.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(MenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list holds the wrapper, not the given adapter; getWrappedAdapter reaches the latter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private SwipeMenuLayout rowAt(float x, float y) {
        // pointToPosition gives an adapter position, while getChildAt wants a visible index:
        // position 12 with first visible 10 is child 2.
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.smoothScrollTo(0);
            openRow = null;
        }
    }

    /**
     * Starts a swipe once the finger has moved horizontally past the touch slop on a row that may
     * swipe. The list's own press handling is cancelled then.
     */
    private boolean startSwipe(MotionEvent ev) {
        // A gesture already decided is not looked at again; the return only says whether it is a
        // swipe. A down between rows, or on a row without swipe or menu, never swipes.
        if (touchState != TOUCH_NONE || touchRow == null || !touchRow.canSwipe()) {
            return touchState == TOUCH_SWIPE;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Horizontal must exceed both the slop and the vertical move: with slop 16, dx 30 and dy
        // 10 starts a swipe, dx 10 and dy 30 marks OTHER.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            touchState = TOUCH_SWIPE;
            // Counting from here rather than the down point avoids a jump of the slop distance
            // when dragging starts.
            downX = ev.getX();
            swipeStartOffset = touchRow.getScrollX();
            // The list itself still tracks a press or scroll; sending it a cancel clears that so
            // no click or long press fires.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (Math.abs(dy) > touchSlop) {
            // Past the slop vertically the list scrolls as usual for the rest of the gesture.
            touchState = TOUCH_OTHER;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                touchRow = rowAt(downX, downY);
                // A down on another row, between rows, or on the open row's content closes the
                // menu; intercepting the down keeps it from child views, so no row is tapped.
                if (openRow != null && (touchRow != openRow || !openRow.isInMenu(downX))) {
                    closeOpenRow();
                    touchState = TOUCH_CLOSING;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting a move sends children a cancel and routes the rest of the gesture
                // to onTouchEvent.
                if (startSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Every event of a closing gesture is consumed, so the list neither scrolls nor clicks,
        // until up or cancel ends it.
        if (touchState == TOUCH_CLOSING) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Moves arrive here without onInterceptTouchEvent when no child took the down, so they
            // are checked for a swipe too.
            startSwipe(ev);
        }
        if (touchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Moving left 50 px from a closed row gives offset 50; setOffset keeps it between
                // 0 and the menu width.
                touchRow.setOffset((int) (swipeStartOffset + downX - ev.getX()));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchState = TOUCH_NONE;
                // With a menu 200 px wide, a row let go at 101 opens fully and at 100 or less
                // closes.
                if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                    touchRow.smoothScrollTo(touchRow.getMenuWidth());
                    openRow = touchRow;
                } else {
                    touchRow.smoothScrollTo(0);
                    if (openRow == touchRow) {
                        openRow = null;
                    }
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Hands the rows of the given adapter on, each wrapped with its menu.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its menu and only gets the adapter's view rebound; a new row
            // builds its menu once through the MenuCreator.
            SwipeMenuLayout row;
            if (convertView instanceof SwipeMenuLayout) {
                row = (SwipeMenuLayout) convertView;
                row.setContentView(adapter.getView(position, row.contentView, parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                // Without a creator the menu stays empty, its width is 0 and canSwipe stays false.
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeMenuLayout(getContext(), menu);
                row.setContentView(adapter.getView(position, null, parent));
            }
            // Adapters that aren't a SwipeListAdapter let every row swipe.
            boolean swipeEnabled = !(adapter instanceof SwipeListAdapter) || ((SwipeListAdapter) adapter).isSwipeEnabled(position);
            // A recycled row shows closed, unless it is the open row still at its position and
            // still allowed to swipe.
            if (row == openRow && (row.position != position || !swipeEnabled)) {
                openRow = null;
            }
            row.position = position;
            row.swipeEnabled = swipeEnabled;
            // Any other row is snapped shut at once, which also cancels a running animation.
            if (row != openRow) {
                row.setOffset(0);
            }
            return row;
        }

        /**
         * These calls go straight to the wrapped adapter, so its observers, ids and view types
         * drive the list unchanged.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A row: the adapter's view fills the width, and the menu lies just right of it. Scrolling
     * the row left by up to the menu's width brings the menu into sight.
     */
    private class SwipeMenuLayout extends ViewGroup {
        /**
         * The adapter's view, kept as child 0 before the menu.
         */
        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        /**
         * Sum of item widths; the row's furthest scroll and the open offset.
         */
        private int menuWidth;
        private ValueAnimator animator;
        /**
         * Adapter position of the last binding, read by item clicks when they happen.
         */
        int position;
        boolean swipeEnabled;

        SwipeMenuLayout(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // Each item's listener keeps its own index, as reported to the click listener.
            int index = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                menuView.addView(createItemView(context, item, index++),
                        new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            TextView view = new TextView(context);
            Drawable background = item.getBackground();
            if (background != null && background.getConstantState() != null) {
                // Each row gets its own copy, as one drawable cannot belong to several views.
                background = background.getConstantState().newDrawable();
            }
            view.setBackground(background);
            view.setGravity(Gravity.CENTER);
            view.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            view.setTextColor(item.getTitleColor());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener counts as false, so the menu closes.
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        // Closing through closeOpenRow also clears openRow; a row not recorded as
                        // open only scrolls back.
                        if (openRow == SwipeMenuLayout.this) {
                            closeOpenRow();
                        } else {
                            smoothScrollTo(0);
                        }
                    }
                }
            });
            return view;
        }

        void setContentView(View view) {
            // Adapters that hand back the convert view leave it in place, skipping a remove and
            // re-add.
            if (view == contentView) {
                return;
            }
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // onMeasure reads params.height, so a view without params gets full width and wrapped
            // height here.
            LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Index 0 keeps the menu as the last child.
            addView(view, 0, params);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        boolean canSwipe() {
            return swipeEnabled && menuWidth > 0;
        }

        /** Whether x, in the list's coordinates, falls on the part of the menu now in sight. */
        boolean isInMenu(float x) {
            // Row at left 0, width 480, scrolled 160: the menu's visible part starts at x 320.
            return x >= getLeft() + getWidth() - getScrollX();
        }

        void setOffset(int offset) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Offset -20 gives 0; offset 250 with a 200 px menu gives 200.
            scrollTo(Math.max(0, Math.min(offset, menuWidth)), 0);
        }

        void smoothScrollTo(int offset) {
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the current scroll, so a cancelled animation hands over without a jump.
            animator = ValueAnimator.ofInt(getScrollX(), offset);
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            animator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the full width offered; its height is the content's, and the menu gets
            // exactly that height so its items fill the row.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (contentView != null) {
                LayoutParams params = contentView.getLayoutParams();
                contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec, 0, params.height));
                height = contentView.getMeasuredHeight();
            }
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            if (contentView != null) {
                contentView.layout(0, 0, width, height);
            }
            // The menu lies past the right edge, from width to width plus menuWidth, so it shows
            // only as the row scrolls left.
            menuView.layout(width, 0, width + menuWidth, height);
        }
    }
}
