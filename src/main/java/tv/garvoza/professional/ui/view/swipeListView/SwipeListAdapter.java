package tv.garvoza.professional.ui.view.swipeListView;

import android.widget.BaseAdapter;

/**
 * Adapter for a SwipeMenuListView that says, row by row, whether a swipe may open the row's menu.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    public abstract boolean isSwipeEnabled(int position);
}
