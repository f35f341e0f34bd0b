/*
 * Clips its children to a rounded rectangle. A radius, read from the layout attribute or set in
 * code, is turned into a Path covering the view's full bounds, and dispatchDraw clips the canvas
 * to that path while the children draw. A radius of zero or less skips clipping altogether, and
 * the path is rebuilt whenever the size or the radius changes.
 */
package tv.garvoza.professional.ui.activity.controlroom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import tv.garvoza.professional.R;

public class CornerRelativeLayout extends RelativeLayout {

    /**
     * Zero means no clipping; onSizeChanged and dispatchDraw both test it.
     */
    private float mRadius = 0f;
    private Path mPath;
    private RectF mRect;

    public CornerRelativeLayout(Context context) {
        super(context);

        init(context, null);
    }

    public CornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPath = new Path();
        mRect = new RectF();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CornerRelativeLayout);

            int indexCount = typedArray.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    // corner radius attribute
                    case 0:
                        // Passes false so no invalidate is requested during construction; the size
                        // is still zero here, so the path is built for real at the first
                        // onSizeChanged.
                        setCornerRadius(typedArray.getFloat(attr, 0f), false);
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    public void setCornerRadius(float radius) {
        setCornerRadius(radius, true);
    }

    private void setCornerRadius(float radius, boolean invalidate) {
        if (radius != mRadius) {
            this.mRadius = radius;
            // The clip path follows the new radius at the current size.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
            if (invalidate) {
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The clip path is built here and by setCornerRadius, from the current size and radius.
        if (mRadius > 0) {
            mPath.reset();
            // Example: a 200x100 view with radius 16 gets a path around (0,0)-(200,100) with 16 px
            // corners on both axes.
            mRect.set(0, 0, w, h);
            mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mRadius <= 0) {
            super.dispatchDraw(canvas);
        } else {
            // Save and restoreToCount scope the clip to the children only, so drawing done after
            // dispatchDraw is not clipped.
            int saveCount = canvas.save();
            canvas.clipPath(mPath);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

}
