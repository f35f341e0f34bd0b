/*
 * Placeholder view group for an empty list, holding a text, a button and a progress bar inflated
 * from empty_view_content. initView reads the text, button text, show mode and enabled flag from
 * XML attributes, inflates the children and applies the mode. Visibility is gated by enabledFlag:
 * setVisibility forces GONE while it is false, and setEnabled shows the view only when the
 * enclosing ListView has no adapter or an empty one. onMeasure stores the summed child height in
 * contentHeight, which onLayout uses to stack visible children centred horizontally with 44% of
 * the spare height above them. onSizeChanged stretches the view down to the bottom of the list.
 */
package tv.garvoza.professional.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.view.refreshListview.PullToRefreshListView;
import tv.garvoza.professional.utils.DimensionUtils;

public class EmptyView extends ViewGroup {

    static final String TAG = EmptyView.class.getSimpleName();
    /**
     * Scratch rectangle reused by onSizeChanged; being static, it is the same object for every
     * instance and is reset before each use.
     */
    static final Rect TEMP_RECT = new Rect();

    private String emptyText;
    private String buttonText;
    private boolean enabledFlag;
    /**
     * Values are matched in setShowMode: 2 shows only the text, 3 adds the button, any other value
     * hides all three children.
     */
    private int showMode = 2;

    private TextView textView;
    private Button button;
    private ProgressBar progressBar;

    private int contentHeight;
    /**
     * Height last posted by onSizeChanged; -1 means none yet, so the first computed height is
     * always applied.
     */
    private int lastHeight = -1;

    private ListView listView;

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Inflated children get this class's margin-aware params, which onMeasure and onLayout
        // cast to read margins.
        return createLayoutParams(attrs);
    }

    /**
     * Builds an instance in code with the emptyview id and match-parent width and height.
     */
    public static EmptyView newInstance(Context context, AttributeSet attrs) {
        EmptyView emptyView = new EmptyView(context, attrs);
        emptyView.setId(R.id.emptyview);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return emptyView;
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // The cases match styleable indices, so 0 to 3 follow the attribute order of the
                // EmptyView styleable; only attributes actually set are visited, so unset fields
                // keep their defaults.
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case 0:
                        emptyText = typedArray.getString(attr);
                        break;
                    case 1:
                        buttonText = typedArray.getString(attr);
                        break;
                    case 2:
                        showMode = typedArray.getInt(attr, 1);
                        break;
                    case 3:
                        enabledFlag = typedArray.getBoolean(attr, false);
                        break;
                }
            }
            typedArray.recycle();
        }
        LayoutInflater.from(getContext()).inflate(R.layout.empty_view_content, this);
        textView = (TextView) findViewById(R.id.textview);
        button = (Button) findViewById(R.id.button);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (!TextUtils.isEmpty(emptyText)) {
            textView.setText(emptyText);
        }
        if (!TextUtils.isEmpty(buttonText)) {
            button.setText(buttonText);
        }
        // Disabled unless the enabled attribute is true, so by default the view starts GONE.
        if (!enabledFlag) {
            super.setVisibility(View.GONE);
        }
        // Without a showMode attribute the field's mode 2 applies, showing the text only.
        setShowMode(showMode);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
        // Visibility follows the list: VISIBLE when it is empty or has no adapter, otherwise GONE.
        // Both go through the setVisibility override, so with enabled false the view stays GONE
        // either way.
        if (isListEmpty()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The progress bar is hidden in every mode; 4 and unknown values hide all children.
     */
    public void setShowMode(int mode) {
        switch (mode) {
            case 2:
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                break;
            case 3:
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                break;
            case 4:
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
            default:
                progressBar.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A list without an adapter counts as empty; when no enclosing list is found the result is
     * false, so setEnabled hides the view.
     */
    private boolean isListEmpty() {
        ListView lv = findListView();
        if (lv != null) {
            return lv.getAdapter() != null ? lv.getAdapter().isEmpty() : true;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = 0;
        int measuredHeight = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int childWidth = width;
        int childHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Visible children stack vertically: width is the widest child plus its horizontal
            // margins, never below the spec width, and height is the sum of child heights plus
            // vertical margins; e.g. a 40 px text with 8 px margins above and below plus a 48 px
            // button give 104.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            childWidth = Math.max(childWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            childHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        // The unclamped content height is kept before it is raised to the available height, so
        // onLayout can place children against it.
        contentHeight = childHeight;
        childHeight = Math.max(childHeight, height);
        // Only under an EXACTLY spec does the computed size reach resolveSize; in other modes 0 is
        // passed, so that axis measures 0.
        if (widthMode != MeasureSpec.EXACTLY) {
            childWidth = 0;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            childHeight = 0;
        }
        measuredWidth = resolveSize(childWidth, widthMeasureSpec);
        measuredHeight = resolveSize(childHeight, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean isEnabled() {
        // Reports the visibility gate rather than the View's own enabled state, which the
        // setEnabled override never updates.
        return enabledFlag;
    }

    @Override
    public void setVisibility(int visibility) {
        if (!enabledFlag) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    private ListView findListView() {
        // The parent search runs only while no list is cached; a failed search returns null and is
        // tried again on the next call, e.g. once the view is attached. For a
        // PullToRefreshListView its inner refreshable list is used.
        if (listView == null) {
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof ListView) {
                    listView = (ListView) parent;
                    break;
                } else if (parent instanceof PullToRefreshListView) {
                    listView = ((PullToRefreshListView) parent).getRefreshableView();
                    break;
                }
            }
        }
        return listView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect tempRect = new Rect();
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Children are placed only when the content fits; if contentHeight exceeds the measured
        // height, none are laid out in this pass.
        if (contentHeight <= height) {
            // 44% of the spare space goes above the content; e.g. a height of 1000 with content of
            // 200 puts the first child's top at 352 plus its top margin.
            int paddingTop = (int) ((height - contentHeight) * 0.44f);
            tempRect.top = paddingTop;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // Each child is centred horizontally by its measured width; left and right margins
                // are not applied here.
                tempRect.left = width / 2 - child.getMeasuredWidth() / 2;
                tempRect.top = lp.topMargin + tempRect.top;
                tempRect.right = tempRect.left + child.getMeasuredWidth();
                tempRect.bottom = tempRect.top + child.getMeasuredHeight();
                child.layout(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
                // The next child starts below this one's bottom margin; its own top margin is
                // added at the top of the loop.
                tempRect.top = tempRect.bottom + lp.bottomMargin;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizes this view to run from its own top on screen to the bottom of the list's visible
        // area; e.g. a top at 300 px and a list bottom at 1200 px give a height of 900.
        ListView lv = findListView();
        if (lv != null) {
            final Rect r = TEMP_RECT;
            int emptyHeight;
            final ViewGroup.LayoutParams lp = getLayoutParams();
            r.set(0, 0, 0, 0);
            getGlobalVisibleRect(r);
            final int top = r.top;
            // If this view does not return coordinates, it is not visible on the screen.
            if (top <= 0) {
                // Keeps the current layout height but at least 1, so MATCH_PARENT or WRAP_CONTENT,
                // both negative, become 1 px.
                emptyHeight = Math.max(lp.height, 1);
            } else {
                r.set(0, 0, 0, 0);
                lv.getGlobalVisibleRect(r);
                emptyHeight = r.bottom - top;
            }
            lp.height = (int) Math.max(DimensionUtils.dpToPx(0.0F), emptyHeight);

            // Only a changed height is posted, so a layout that keeps producing the same value
            // does not trigger it again; posting applies setLayoutParams after the current size
            // change rather than inside it.
            if (lastHeight != lp.height) {
                lastHeight = lp.height;
                post(new Runnable() {

                    @Override
                    public void run() {
                        setLayoutParams(lp);
                    }
                });
            }

        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public LayoutParams createLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are replaced through generateLayoutParams(lp), whose margins
        // start at zero.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added in code without params get match-parent width and wrap-content height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * onMeasure and onLayout cast children's params to this type or its MarginLayoutParams base to
     * read margins.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams lp) {
            super(lp);
        }

    }

}
