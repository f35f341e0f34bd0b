package tv.garvoza.professional.ui.view.refreshListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh around a list. A pull down is possible when the first row shows in full, a pull
 * up when the last one does, and always when the list holds only its internal loading views.
 */
public abstract class BasePullToRefreshAdapterView<T extends ListView> extends BasePullToRefresh {

    private View emptyView;

    public BasePullToRefreshAdapterView(Context context) {
        super(context);
    }

    public BasePullToRefreshAdapterView(Context context, int mode) {
        super(context, mode);
    }

    public BasePullToRefreshAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public T getRefreshableView() {
        return (T) refreshableView;
    }

    /** Header views the subclass adds to the list itself. */
    protected abstract int getNumberInternalHeaderViews();

    /** Footer views the subclass adds to the list itself. */
    protected abstract int getNumberInternalFooterViews();

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * Puts the empty view over the list, in place of any earlier one, and hands it to the list,
     * which shows it while its adapter is empty.
     */
    public final void setEmptyView(View newEmptyView) {
        if (emptyView != null) {
            refreshableViewHolder.removeView(emptyView);
        }
        if (newEmptyView != null) {
            ViewParent parent = newEmptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            refreshableViewHolder.addView(newEmptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyView = newEmptyView;
        if (refreshableView instanceof ViewCallback) {
            ((ViewCallback) refreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            getRefreshableView().setEmptyView(newEmptyView);
        }
    }

    private boolean holdsOnlyInternalViews() {
        return getRefreshableView().getCount() <= getNumberInternalHeaderViews() + getNumberInternalFooterViews();
    }

    @Override
    protected boolean isReadyForPullDown() {
        T list = getRefreshableView();
        if (holdsOnlyInternalViews()) {
            return true;
        }
        if (list.getFirstVisiblePosition() == 0) {
            View first = list.getChildAt(0);
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullUp() {
        T list = getRefreshableView();
        if (holdsOnlyInternalViews()) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        if (last >= list.getCount() - 1) {
            View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
            return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return false;
    }
}
