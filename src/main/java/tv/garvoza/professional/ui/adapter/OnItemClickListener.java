package tv.garvoza.professional.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Called with a RecyclerView item's holder and its position, e.g. when the item is tapped.
 */
public interface OnItemClickListener {

    void onItemClick(RecyclerView.ViewHolder holder, int position);
}
