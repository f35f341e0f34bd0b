/*
 * A drop-down list of quick messages. updateUsers fills it with one entry per user, skipping the
 * first user and any with an empty scid, and always appends a final string entry from resources.
 * Each row is a QuickMsgItemView that picks rounded top or bottom backgrounds and dividers by
 * position. A tap builds a ChatMsgView.Message addressed to that user, or one with no user for the
 * trailing string entry, passes it to the listener and hides the view. The view starts hidden,
 * show makes it visible only while the list has entries, any touch reported by the activity hides
 * it, and its width is fixed by ViewConstant.mQuickMsgWidth.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.utils.ViewInject;

public class QuickMsgView extends RelativeLayout {

    private ListView mListView;
    private SimpleBaseActivity.HolderListAdapter mAdapter;
    /**
     * Backing list shared with the adapter through setItems. It holds User objects and String
     * entries and is refilled in place, so the adapter sees the changes after
     * notifyDataSetChanged.
     */
    private List<Object> mList = new ArrayList<Object>();
    protected final String TAG = getClass().getSimpleName();
    /**
     * The last user list given, kept so that updateUsers(boolean) can rebuild the entries.
     */
    private List<User> mUsers;
    private IOnMessageSelectedListener mListener;

    public QuickMsgView(Context context) {
        super(context);

        init(context, null);
    }

    public QuickMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public QuickMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.msg_quick_view, this);

        // init view
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setBackgroundResource(R.drawable.c_quick_msg_list_bg);
        mAdapter = new SimpleBaseActivity.HolderListAdapter(mListView) {
            @Override
            public SimpleBaseActivity.BaseViewHolder createViewHolder(Context context) {
                return createItemView(context);
            }

            public QuickMsgItemView createItemView(Context context) {
                return new QuickMsgItemView(context);
            }
        };
        mAdapter.setItems(mList);

        // Starts hidden; mList is still empty here, so show also does nothing until updateUsers
        // has run.
        dismiss();
    }

    public void show() {
        // After any updateUsers call the list holds at least the appended string, so this check
        // only blocks show before the first update.
        if(mList.size() != 0) {
            setVisibility(VISIBLE);
        }
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Any touch, whatever its action, closes the list.
     */
    public void onTouchEventFromActivity(MotionEvent event) {
        dismiss();
    }

    public void updateUsers(List<User> users, boolean refresh) {
        mUsers = users;

        mList.clear();

        int size = users.size();
        for(int i = 0; i < size; i++) {
            User user = users.get(i);
            // Index 0 is skipped and users with an empty scid are left out. For example, users [A,
            // B with scid, C with empty scid] give the entries [B, string].
            if(!TextUtils.isEmpty(user.scid) && i != 0) {
                mList.add(user);
            }
        }
        // The string entry is always last, so bindData gives it the bottom background and no
        // divider.
        mList.add(getContext().getString(R.string.value_c_all_actors_ready));
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the first entry after each rebuild.
        if(mAdapter.getCount() > 0) {
            mListView.setSelection(0);
        }
    }

    public void updateUsers(boolean refresh) {
        if(mUsers != null) {
            updateUsers(mUsers, refresh);
        }
    }

    /*********************************  [Messager]  *********************************
     */
    public void setOnMessageSelectedListener(IOnMessageSelectedListener listener) {
        mListener = listener;
    }

    public interface IOnMessageSelectedListener {
        public void onMessageSelected(ChatMsgView.Message message);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width is overridden; the height measured by RelativeLayout is kept.
        setMeasuredDimension((int) ViewConstant.mQuickMsgWidth, getMeasuredHeight());
    }

    class QuickMsgItemView extends SimpleBaseActivity.BaseViewHolder implements View.OnClickListener {

        @ViewInject(viewId = R.id.textview)
        private TextView textView;

        @ViewInject(viewId = R.id.divider)
        private View dividerView;

        public QuickMsgItemView(Context context) {
            super(context, R.layout.msg_quick_list_item);
            textView.setOnClickListener(this);
        }

        @Override
        public void bindData(Object data, int position) {
            super.bindData(data, position);
            // Example with three entries: position 0 gets the top background, position 2 the
            // bottom one and position 1 the middle one. With a single entry, position 0 is tested
            // first, so it gets the top background.
            if(position == 0) {
                textView.setBackgroundResource(R.drawable.c_quick_msg_item_selector_top);
            } else if(position == mAdapter.getCount() - 1) {
                textView.setBackgroundResource(R.drawable.c_quick_msg_item_selector_bottom);
            } else {
                textView.setBackgroundResource(R.drawable.c_quick_msg_item_selector);
            }
            if(data instanceof User) {
                User user = (User) data;
                textView.setText(String.format(getResources().getString(R.string.format_c_switch_user), user.nickname));
                // The tag carries the bound item so that onClick can tell a user row from the
                // string row.
                textView.setTag(data);
            } else if(data instanceof String) {
                textView.setText((String)data);
                textView.setTag(data);
            }
            if(position < mAdapter.getCount() - 1) {
                dividerView.setVisibility(VISIBLE);
            } else {
                dividerView.setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.textview:
                // msg is the row's shown text, such as the formatted switch-user text, and is sent
                // as the message body.
                String msg = ((TextView) v).getText().toString();
                ControlRoomActivity activity = (ControlRoomActivity)getContext();
                if(v.getTag() instanceof User) {
                    User user = (User) v.getTag();
                    if(mListener != null) {
                        mListener.onMessageSelected(ChatMsgView.Message.build(
                                ChatMsgView.Message.TYPE_TO_ACTOR,
                                msg,
                                user));
                    }

                } else if(v.getTag() instanceof String) {
                    // 群发消息
                    if(mListener != null) {
                        // The string row builds a message with no user, still typed TYPE_TO_ACTOR
                        // like the user rows.
                        mListener.onMessageSelected(ChatMsgView.Message.build(
                                ChatMsgView.Message.TYPE_TO_ACTOR,
                                msg));
                    }
                }
                // Hides the list after every tap on a row, whether or not a listener is set.
                dismiss();
                break;

            default:
                break;
            }
        }
    }
}
