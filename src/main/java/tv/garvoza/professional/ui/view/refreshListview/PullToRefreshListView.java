/*
 * Builds a pull-to-refresh list on top of BasePullToRefreshAdapterView. createRefreshableView
 * returns an ExpandableListView that has an optional loading header, an optional loading footer
 * and an EmptyView footer, chosen by the mode the base class reports. The header is attached when
 * the list is created, while the footer container waits until the inner list first receives an
 * adapter. onPullStateUpdate shows the layout the base class returns for the current mode and
 * hides the matching in-list one, and setRefreshingInternal does the reverse. Label setters reach
 * both in-list layouts. The scroll listeners set here can pause image loading while scrolling, and
 * can start a bottom refresh and a load-more callback when the list settles near its end.
 */
package tv.garvoza.professional.ui.view.refreshListview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.view.EmptyView;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

public class PullToRefreshListView extends BasePullToRefreshAdapterView {

    /**
     * Only created in pull-down or both mode, and null otherwise; getNumberInternalHeaderViews and
     * the label setters rely on that null check.
     */
    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    /**
     * Holds footerLayout. It is built in createListView but only added to the list by
     * InnerListView.setAdapter.
     */
    private FrameLayout footerContainer;
    private EmptyView emptyView;

    private OnLoadMoreListener loadMoreListener;
    /**
     * Guards InnerListView.setAdapter so the footer container is added once, however often an
     * adapter is set.
     */
    private boolean footerAttached = false;

    /**
     * Position that onPullStateUpdate selects before moving the header in pull-down mode. Nothing
     * here changes it from 0.
     */
    int selectionIndex = 0;
    /**
     * Read by the load-more scroll listener at each idle state. When it is false, no load-more is
     * started.
     */
    public boolean autoLoadMore = true;
    Context context;

    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        return createListView(context, attrs);
    }

    public PullToRefreshListView(Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(true);
        this.context = context;
    }

    public PullToRefreshListView(Context context, int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(true);
        this.context = context;
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(true);
        this.context = context;
    }

    /**
     * List children need AbsListView.LayoutParams, so the EmptyView is wrapped in a FrameLayout
     * that matches the width and wraps the height. It is added as a footer right away, so it sits
     * before the loading footer, which is only added later by setAdapter.
     */
    private void addEmptyView(ListView listView, AttributeSet attrs) {

        FrameLayout container = new FrameLayout(getContext());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);

        emptyView = EmptyView.newInstance(getContext(), attrs);
        container.addView(emptyView);

        listView.addFooterView(container);
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    @Override
    protected int getNumberInternalFooterViews() {
        // Counts the loading footer as soon as it exists, even before setAdapter attaches its
        // container. The EmptyView footer is never counted.
        return footerLayout != null ? 1 : 0;
    }

    @Override
    protected int getNumberInternalHeaderViews() {
        return headerLayout != null ? 1 : 0;
    }

    protected final ListView createListView(Context context, AttributeSet attrs) {
        final ListView lv = new InnerListView(context, attrs);
        final int mode = getMode();
        // Kept open until both loading layouts are built, then recycled after addEmptyView.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        String loadMorePullLabel = context.getString(R.string.pull_to_loadmore_pull_label);
        String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        String loadMoreReleaseLabel = context.getString(R.string.pull_to_loadmore_release_label);

        // MODE_BOTH passes this check and the next one, so it gets both a header and a footer.
        if (mode == MODE_PULL_DOWN_TO_REFRESH || mode == MODE_BOTH) {
            FrameLayout headerContainer = new FrameLayout(context);
            headerLayout = createLoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel,
                    pullLabel, refreshingLabel, typedArray, BasePullToRefresh.LoadingLayoutType.TYPE_REFRESH);
            headerLayout.setTimeLabelVisible(true);
            headerContainer.addView((View) headerLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((View) headerLayout).setVisibility(View.GONE);
            // Passing false for isSelectable keeps the header container from acting as a
            // selectable list item.
            lv.addHeaderView(headerContainer, null, false);
        }

        if (mode == MODE_PULL_UP_TO_REFRESH || mode == MODE_BOTH) {
            // Only built here. Attaching it is left to InnerListView.setAdapter.
            footerContainer = new FrameLayout(context);
            footerLayout = createLoadingLayout(context, MODE_PULL_UP_TO_REFRESH, loadMoreReleaseLabel,
                    loadMorePullLabel, refreshingLabel, typedArray, BasePullToRefresh.LoadingLayoutType.TYPE_REFRESH);
            footerContainer.addView((View) footerLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            ((View) footerLayout).setVisibility(View.GONE);
        }

        addEmptyView(lv, attrs);

        typedArray.recycle();
        lv.setId(android.R.id.list);
        // A divider height of zero leaves no gap between rows.
        lv.setDividerHeight(0);

        return lv;
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InnerListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    protected void onPullStateUpdate() {
        ListAdapter adapter = ((ListView) refreshableView).getAdapter();
        // Without show-while-refreshing, or before an adapter exists, the base class handles the
        // pull alone.
        if (!getShowViewWhileRefreshing() || adapter == null) {
            super.onPullStateUpdate();
            return;
        }

        final int scrollValue;
        LoadingLayout showViewLayout;
        LoadingLayout hideViewLayout;
        // The default falls into the pull-down case, so any mode other than pull-up behaves as a
        // header pull.
        switch (getCurrentMode()) {
            default:
            case MODE_PULL_DOWN_TO_REFRESH:
                showViewLayout = getHeaderLayout();
                hideViewLayout = headerLayout;
                // A layout height of 120 gives -120 for the header case and +120 for the footer
                // case. Only the header case goes on to use the value.
                scrollValue = (-getLayoutHeight());
                break;
            case MODE_PULL_UP_TO_REFRESH:
                showViewLayout = getFooterLayout();
                hideViewLayout = footerLayout;
                scrollValue = getLayoutHeight();
                break;
        }
        ((View) showViewLayout).setVisibility(View.VISIBLE);

        // Only a pull-down selects selectionIndex and sets the header scroll; in the footer case
        // scrollValue is computed but not applied.
        if (getCurrentMode() == MODE_PULL_DOWN_TO_REFRESH) {
            ((ListView) refreshableView).setSelection(selectionIndex);
            setHeaderScroll(scrollValue);
        }
        ((View) hideViewLayout).setVisibility(View.GONE);

        super.onPullStateUpdate();
    }

    @Override
    public void setPullLabel(String label) {
        super.setPullLabel(label);
        if (null != headerLayout)
            headerLayout.setPullLabel(label);
        if (null != footerLayout)
            footerLayout.setPullLabel(label);
    }

    @Override
    protected void setRefreshingInternal(boolean doScroll) {
        ListAdapter adapter = ((ListView) refreshableView).getAdapter();
        // An empty adapter also falls back to the base behavior, so in-list layouts are only shown
        // when there are rows.
        if (!getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
            super.setRefreshingInternal(doScroll);
            return;
        }

        // The base refresh runs without scrolling, because this method does its own selection and
        // scroll below.
        super.setRefreshingInternal(false);

        int selection;
        LoadingLayout showViewLayout;
        switch (getCurrentMode()) {
            case MODE_PULL_UP_TO_REFRESH:
                showViewLayout = getFooterLayout();
                ((View) footerLayout).setVisibility(View.VISIBLE);
                footerLayout.onRefreshing(this);
                // getCount includes header and footer rows. For example, 10 items with one header
                // and two footers give a count of 13, so selection is 12.
                selection = ((ListView) refreshableView).getCount() - 1;
                break;
            case MODE_PULL_DOWN_TO_REFRESH:
            default:
                showViewLayout = getHeaderLayout();
                ((View) headerLayout).setVisibility(View.VISIBLE);
                headerLayout.onRefreshing(this);
                selection = 0;
                break;
        }

        ((View) showViewLayout).setVisibility(View.INVISIBLE);
        // When scrolling is requested, the row holding the visible in-list layout is selected and
        // the view then scrolls smoothly back to offset 0.
        if (doScroll) {
            ((ListView) refreshableView).setSelection(selection);
            smoothScrollTo(0);
        }
    }

    /**
     * Header and footer refreshes share one path; getCurrentMode decides which in-list layout is
     * shown.
     */
    @Override
    protected void setRefreshingHeaderInternal(boolean doScroll) {
        setRefreshingInternal(doScroll);
    }

    @Override
    protected void setRefreshingFooterInternal(boolean doScroll) {
        setRefreshingInternal(doScroll);
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel) {
        super.setRefreshingLabel(refreshingLabel);
        if (null != headerLayout)
            headerLayout.setRefreshingLabel(refreshingLabel);
        if (null != footerLayout)
            footerLayout.setRefreshingLabel(refreshingLabel);
    }

    @Override
    public void setReleaseLabel(String releaseLabel) {
        super.setReleaseLabel(releaseLabel);
        if (null != headerLayout)
            headerLayout.setReleaseLabel(releaseLabel);
        if (null != footerLayout)
            footerLayout.setReleaseLabel(releaseLabel);
    }

    @Override
    public LoadingLayout createLoadingLayout(Context context, int mode, String releaseLabel,
                                             String pullLabel, String refreshingLabel, TypedArray attrs, BasePullToRefresh.LoadingLayoutType layoutType) {
        // Each new layout is reset at once, so it starts in its idle state.
        RefreshHeaderLayout headerLayout = new RefreshHeaderLayout(context, mode, releaseLabel, pullLabel, refreshingLabel, attrs, layoutType);
        headerLayout.onReset(this);
        return headerLayout;
    }

    class InnerListView extends ExpandableListView implements ViewCallback {

        public InnerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // The footer is added only on the first setAdapter after the container exists. Adding
            // it before super.setAdapter means the adapter is set with the footer already present.
            if (!footerAttached && footerContainer != null) {
                addFooterView(footerContainer, null, false);
                footerAttached = true;
            }
            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The call goes to the outer view. setEmptyViewInternal is the path that reaches
            // ListView's own setEmptyView.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    /**
     * Read inside the scroll callbacks each time they run, so changing it later takes effect
     * without replacing the listener.
     */
    private boolean stopImageLoaderOnScroll = false;

    public void setStopImageLoaderOnScroll(boolean stopImageLoaderOnScroll) {
        this.stopImageLoaderOnScroll = stopImageLoaderOnScroll;
        // Its own listener is installed only while no load-more listener exists, since the
        // load-more listener already pauses and resumes image loading by the same flag.
        if (this.stopImageLoaderOnScroll && loadMoreListener == null) {
            setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Loading is paused for any non-idle scroll state and resumed once scrolling
                    // is idle.
                    if (PullToRefreshListView.this.stopImageLoaderOnScroll) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            ImageLoaderManager.getInstance().resume();
                        } else {
                            ImageLoaderManager.getInstance().pause();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    public interface OnLoadMoreListener {

        public void onLoadMore();
    }

    /**
     * A threshold of 1 starts loading when the last visible row is within about one row of the
     * end.
     */
    public void setAutoLoadMore(OnLoadMoreListener loadMoreListener) {
        setLoadMoreThreshold(1, loadMoreListener);
    }

    /**
     * Replaces any scroll listener set before, including the one from setStopImageLoaderOnScroll,
     * while keeping its image pause logic.
     */
    public void setLoadMoreThreshold(final int threshold, OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (stopImageLoaderOnScroll) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        ImageLoaderManager.getInstance().resume();
                    } else {
                        ImageLoaderManager.getInstance().pause();
                    }
                }
                if (autoLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // With a count of 20 and a threshold of 1, this fires once the last visible
                    // position is 18 or more, since 18 + 1 >= 19. The count includes header and
                    // footer rows.
                    if (view.getLastVisiblePosition() + 1 >= view.getCount() - threshold) {
                        // Skipped while a refresh is running, so reaching the end again during a
                        // load does not start a second one.
                        if (PullToRefreshListView.this.loadMoreListener != null && !PullToRefreshListView.this.isRefreshing()) {
                            // The bottom refreshing state is set before the listener is told to
                            // load more.
                            setBottomRefreshing(true);
                            PullToRefreshListView.this.loadMoreListener.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
}
