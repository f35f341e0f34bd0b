/*
 * Image view measured as a normal ImageView and then forced square by using the measured width for
 * both sides, so height follows width whatever the height spec asks; e.g. a view measured 300 px
 * wide becomes 300 px tall.
 */
package tv.garvoza.professional.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置宽高相等
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
