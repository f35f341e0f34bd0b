/*
 * Shows a scrolling list of chat and system messages over the control room and hides itself after
 * 30 seconds without a new message. showMsg appends to mList, which the adapter shares, refreshes
 * and scrolls the list, and restarts the DimRunnable. The overridden setVisibility starts or
 * cancels that timer, and the timer hides the view through setVisibilitySuper, skipping the
 * override. A keyboard monitor, started on attach, checked on every layout and stopped on detach,
 * switches the bottom margin between two ViewConstant values.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.ui.activity.SimpleBaseActivity;
import tv.garvoza.professional.utils.AppLog;
import tv.garvoza.professional.utils.ViewInject;

public class ChatMsgView extends RelativeLayout implements KeyboardUtils.KeyboardVisibilityMonitor.IOnKeyboardVisibilityChangeListener {
    static final String TAG = ChatMsgView.class.getSimpleName();

    private ListView mListView;
    private SimpleBaseActivity.SimpleListAdapter mAdapter;
    /**
     * Passed by reference to the adapter, so adding to or clearing it followed by
     * notifyDataSetChanged updates the list.
     */
    private ArrayList<Message> mList = new ArrayList<>();
    /**
     * At most one pending dim, because every schedule goes through notifyDimRunnable, which
     * cancels the previous one first.
     */
    private DimRunnable mDimRunnable = null;

    public ChatMsgView(Context context) {
        super(context);
        init(context, null);
    }

    public ChatMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ChatMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private KeyboardUtils.KeyboardVisibilityMonitor mKeyboardMonitor;

    /**
     * Casts to RelativeLayout.LayoutParams, so the parent must be a RelativeLayout. The
     * keyboard-shown margin is the "Less" constant, and the other is used when it hides.
     */
    @Override
    public void onKeyboardVisibilityChange(boolean toShow) {
        AppLog.verbose(TAG, "onKeyboardVisibilityChange -> " + toShow);
        if (toShow) {
            RelativeLayout.LayoutParams p = (LayoutParams) getLayoutParams();
            p.bottomMargin = (int) ViewConstant.mBottomActorsAboveViewBottomMarginLess;
            AppLog.verbose(TAG, "p.bottomMargin -> " + p.bottomMargin);
            ChatMsgView.this.setLayoutParams(p);
        } else {
            RelativeLayout.LayoutParams p = (LayoutParams) getLayoutParams();
            p.bottomMargin = (int) ViewConstant.mBottomActorsAboveViewBottomMargin;
            ChatMsgView.this.setLayoutParams(p);
        }
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.chat_msg_view, this);
        mListView = (ListView) findViewById(R.id.listview);

        // Fades the list from transparent to opaque.
        mListView.setAnimation(new AlphaAnimation(0.0f, 1.0f));

        mAdapter = new SimpleBaseActivity.HolderListAdapter(mListView) {
            @Override
            public SimpleBaseActivity.BaseViewHolder createViewHolder(Context context) {
                return createHolder(context);
            }

            public MsgItemHolder createHolder(Context context) {
                return new MsgItemHolder(context);
            }
        };

        mAdapter.setItems(mList);

        mKeyboardMonitor = new KeyboardUtils.KeyboardVisibilityMonitor();
        mKeyboardMonitor.setKeyboardStatusCheckListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLog.verbose(TAG, "onAttachedToWindow -> " + getParent());
        // The monitor observes the parent view; layout passes then drive it through check() in
        // onLayout.
        mKeyboardMonitor.startWhenOnLayoutByHandCheck((View) getParent());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLog.verbose(TAG, "onDetachedFromWindow");
        mKeyboardMonitor.stop();
    }

    /**
     * Throws on null. If the view was hidden, the earlier messages are cleared before it is shown,
     * so a reappearing view starts empty. Each message restarts the 30-second dim.
     */
    public void showMsg(Message msg) {
        if (msg == null) {
            throw new NullPointerException("Empty msg !!!");
        }

        if (getVisibility() != VISIBLE) {
            //clear old msg
            mList.clear();
            setVisibility(VISIBLE);
        }

        mList.add(msg);
        mAdapter.notifyDataSetChanged();
        mListView.smoothScrollToPosition(mAdapter.getCount());

        notifyDimRunnable();
    }

    /**
     * Lets DimRunnable hide the view without the override's cancel logic.
     */
    private void setVisibilitySuper(int visibility) {
        super.setVisibility(visibility);
    }

    public void notifyDimRunnable() {
        cancelDimRunnable();

        mDimRunnable = new DimRunnable();
        mDimRunnable.schedule();
    }

    protected void cancelDimRunnable() {
        if (mDimRunnable != null) {
            mDimRunnable.cancel();
        }

        mDimRunnable = null;
    }

    /**
     * A transition to VISIBLE starts the dim timer and any non-visible state cancels it. A call
     * with VISIBLE while already visible leaves the running timer alone.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            notifyDimRunnable();
        }

        if (visibility != VISIBLE) {
            cancelDimRunnable();
        }

        super.setVisibility(visibility);
    }

    public void showMsg(int type, String msg) {
        // Builds a message with no user; the type must be one of the Message constants or build
        // throws.
        showMsg(Message.build(type, msg));
    }

    /**
     * Clears the list and the pending dim.
     */
    public void onDestroy() {
        mList.clear();
        cancelDimRunnable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // After normal measuring, the view reports 70% of its measured width, e.g. 1080 px becomes
        // 756 px, while the height is kept.
        setMeasuredDimension((int) (getMeasuredWidth() * 0.7), getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mKeyboardMonitor.check();
    }

    class MsgItemHolder extends SimpleBaseActivity.BaseViewHolder {
        @ViewInject(viewId = R.id.imageview)
        private ImageView icon;

        @ViewInject(viewId = R.id.textview)
        private TextView text;

        @ViewInject(viewId = R.id.content_layout)
        private View contentLayout;

        public MsgItemHolder(Context context) {
            super(context, R.layout.chat_msg_item);
        }

        @Override
        public void bindData(Object data, int position) {
            super.bindData(data, position);

            if (data instanceof Message) {
                Message message = (Message) data;
                // The type selects the row style: TYPE_TO_ACTOR shows the notify icon on the icon
                // background, TYPE_SYSTEM hides the icon and wraps the text in the system-message
                // format string, and TYPE_OTHER changes nothing.
                switch (message.mType) {
                    case Message.TYPE_OTHER:
                        break;
                    case Message.TYPE_TO_ACTOR:
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.c_chat_icon_notify);
                        text.setVisibility(View.VISIBLE);
                        text.setTextColor(0xCCFFFFFF);
                        contentLayout.setBackgroundResource(R.drawable.c_msg_item_icon_bg);
                        text.setText(message.mMsg);
                        break;
                    case Message.TYPE_SYSTEM:
                        icon.setVisibility(View.GONE);
                        text.setVisibility(View.VISIBLE);

                        contentLayout.setBackgroundResource(R.drawable.c_msg_item_bg);
                        text.setText(String.format(getResources().getString(R.string.format_c_chat_system_msg), message.mMsg));
                        text.setTextColor(0xFFFFE79F);
                        break;
                }
            }
        }
    }

    /**
     * Value bound by each row; mType picks the style and mUser may be null.
     */
    public static class Message {
        final static String TAG = Message.class.getSimpleName();

        public static final int TYPE_SYSTEM = 1;
        public static final int TYPE_TO_ACTOR = 2;
        public static final int TYPE_OTHER = 3;

        public int mType;
        public String mMsg;
        public User mUser;

        public static Message build(int type, String msg, User user) {
            // Only TYPE_SYSTEM through TYPE_OTHER (1 to 3) are accepted; an empty or null text is
            // only logged and still built.
            if (type < TYPE_SYSTEM || type > TYPE_OTHER) {
                throw new IllegalArgumentException("Illegal type ! See Message for detail !");
            }

            if (TextUtils.isEmpty(msg)) {
                AppLog.warnMessage(TAG, "Empty msg !!!");
            }

            Message message = new Message();
            message.mType = type;
            message.mMsg = msg;
            message.mUser = user;

            return message;
        }

        public static Message build(int type, String msg) {
            return build(type, msg, null);
        }
    }

    /**
     * visible guards against a run that is already dequeued when cancel is called, so a cancelled
     * runnable never hides the view.
     */
    class DimRunnable implements Runnable {
        public boolean visible;

        @Override
        public void run() {
            if (visible) {
                setVisibilitySuper(GONE);
            }
        }

        public void cancel() {
            visible = false;
            removeCallbacks(this);
        }

        public void schedule() {
            visible = true;
            // View.postDelayed with 30 000 ms, i.e. the view hides 30 seconds after the last
            // message or after being shown.
            postDelayed(this, 30 * 1000);
        }
    }
}
