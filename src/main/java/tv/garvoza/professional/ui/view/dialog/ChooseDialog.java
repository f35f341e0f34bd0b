/*
 * Option list dialog with a cancel text and a ListView of items, optionally headed by a title row.
 * setList or setTitledList rebuild the items from parallel text and colour arrays and notify the
 * adapter, which inflates one row per item and shows either the title or the item text view. Item
 * clicks are forwarded to the listener from setOnItemClickListener; the dialog does not dismiss
 * itself on an item click. Because the views exist once the base constructor returns, the setters
 * can be chained straight after construction.
 */
package tv.garvoza.professional.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.AppLog;

public class ChooseDialog extends BaseDialog {
    public ChooseDialog(Context context) {
        super(context, R.style.dialog_style_animation_frombottom);
    }

    private static final String TAG = ChooseDialog.class.getSimpleName();
    /**
     * Null until a list is set, which the adapter reports as zero rows.
     */
    private ArrayList<ChooseItem> items;
    /**
     * This field and cancelView are assigned in onInitiateView, which runs from the base
     * constructor before this class's field initializers; they must stay without initializers or
     * those values would be reset to null.
     */
    private ChooseAdapter adapter;
    /**
     * Receives positions in items, so after setTitledList the title is position 0 and the first
     * option is 1.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    private TextView cancelView;

    @Override
    protected View onInitiateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.common_choose_dialog, null);
        cancelView = (TextView) rootView.findViewById(R.id.cancel_text);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listview = (ListView) rootView.findViewById(R.id.listview);
        adapter = new ChooseAdapter(getContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        return rootView;
    }

    /**
     * Takes a colour value, not a resource id, since it goes straight to setTextColor(int).
     */
    public ChooseDialog setCancelTextColor(int color) {
        cancelView.setTextColor(color);
        return this;
    }

    /**
     *
     * 简写自{@link #setList(String[], int[])}
     * 带标题
     *
     * @param colors 名字颜色
     */

    public ChooseDialog setTitledList(String title, String[] texts, int[] colors) {
        // colors needs at least as many entries as texts or colors[i] throws; the title row gets
        // no colour and keeps the layout's.
        AppLog.debug(TAG, "setList");

        items = new ArrayList<ChooseItem>();
        ChooseItem titleChooseItem = new ChooseItem();
        titleChooseItem.setType(ChooseItem.TYPE_TITLE);
        titleChooseItem.setText(title);
        items.add(titleChooseItem);

        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            ChooseItem it = new ChooseItem();
            it.setType(ChooseItem.TYPE_ITEM);
            it.setText(text);
            it.setTextColor(colors[i]);
            items.add(it);
        }
        // Needed because items is replaced with a new list that the adapter reads on its next
        // refresh.
        adapter.notifyDataSetChanged();
        return this;
    }

    /**
     * 设置选项列表
     *
     * @param textColors 字体颜色
     */
    public ChooseDialog setList(String[] texts, int[] textColors) {
        // textColors needs at least as many entries as texts; any previous list, including a title
        // row, is discarded.
        items = new ArrayList<ChooseItem>();
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            ChooseItem it = new ChooseItem();
            it.setType(ChooseItem.TYPE_ITEM);
            it.setText(text);
            it.setTextColor(textColors[i]);
            items.add(it);
        }
        adapter.notifyDataSetChanged();
        return this;
    }


    public ChooseDialog setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full display width, and clicks on the root area around the list also dismiss.
        setDialogSize(1.0f);
        setCanceledOnTouchOutside(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Inner class reading the dialog's items field directly, so it sees each list set after it was
     * created.
     */
    class ChooseAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ChooseAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position and convertView is not reused, so each row
            // starts from the layout's default visibility and colour.
            convertView = inflater.inflate(R.layout.common_choose_dialog_item, null);
            TextView text = ((TextView) convertView.findViewById(R.id.text));
            TextView titleText = (TextView) convertView.findViewById(R.id.sticker_title);
            // The divider is hidden only on the last row; e.g. with 3 items, position 2 has none.
            convertView.findViewById(R.id.divider).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            ChooseItem item = items.get(position);
            TextView shownText = null;
            // TYPE_TITLE uses the title view; TYPE_ITEM and the default type 0 both use the plain
            // text view.
            switch (item.getType()) {
                case ChooseItem.TYPE_TITLE:
                    titleText.setVisibility(View.VISIBLE);
                    text.setVisibility(View.GONE);
                    shownText = titleText;
                    break;
                default:
                    titleText.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    shownText = text;
                    break;
            }

            shownText.setText(item.getText());
            // A colour resource id takes precedence over a raw colour; a raw colour of 0 means
            // unset and leaves the layout's colour.
            if (item.getTextColorRes() > 0) {
                //自定义字体颜色
                shownText.setTextColor(getContext().getResources().getColorStateList(item.getTextColorRes()));
            } else if (item.getTextColor() != 0) {
                shownText.setTextColor(item.getTextColor());
            }
            return convertView;
        }
    }

    /**
     * Row model: text, a type choosing the title or item view, and a colour given either as a
     * value or as a resource id.
     */
    public static class ChooseItem implements Serializable {
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_TITLE = 2;
        public int getTextColorRes() {
            return textColorRes;
        }

        private String text;
        private int type = 0;// default
        private int textColor;
        private int textColorRes;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int getType() {
            return this.type;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

    }
}
