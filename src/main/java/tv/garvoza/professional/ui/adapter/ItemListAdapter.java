package tv.garvoza.professional.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over its own list of items; subclasses build the row views. clearItems and addItems
 * redraw the list.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected final Context context;
    private final List<T> items = new ArrayList<T>();

    public ItemListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given items after the ones already held.
     */
    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
