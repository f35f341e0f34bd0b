/*
 * Draws the crop frame over the picture and lets the user resize it by dragging its corners or, in
 * free-ratio mode, its edges. After every size change the frame is centred again in the padded
 * area. Each move is checked against the picture corners that ClipRectImageView last published,
 * and a size that would leave the picture is rolled back. On release the frame grows to the
 * largest box of its current shape, and the listener gets the new size, position and width factor
 * so the picture can zoom to match. Sizes come from the current view size, so the results depend
 * on layout having happened.
 */
package tv.garvoza.professional.ui.activity.info.picselect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import tv.garvoza.professional.utils.DimensionUtils;

public class ClipRectView extends View {

    /**
     * Set only by setImageSize, so a zero picture height makes it infinite or NaN.
     */
    private float defaultRatio;//图片的宽和高的比例
    /**
     * Shape kept while freeRatio is false; setRatio(0) switches to free mode but leaves this
     * value, and onDraw draws nothing while it is still 0, as before setImageSize.
     */
    private float ratio;//宽和高的比例
    private boolean freeRatio;//是否可自由改变宽和高的比例
    private boolean widerThanDefault;//宽和高的比例是否大于图片的宽和高的比例
    /**
     * Written by computeAreaSize and used by the move clamps to decide which side limits a
     * fixed-ratio frame.
     */
    private float viewRatio;//View可用区域的宽和高的比例
    private int imageWidth;//图片的实际宽度
    private int imageHeight;//图片的实际高度

    private int areaWidth;//剪裁区域的宽度
    private int areaHeight;//剪裁区域的高度
    /**
     * getAreaPosition hands out this same object, so a holder such as ClipRectImageView sees later
     * recentring without being told.
     */
    private Point areaPosition;//剪裁区域相对于View的偏移量

    private final Paint paint;
    private int accentColor;
    private int lineColor;
    private int shadeColor;
    private boolean showGrid;
    private float lineWidth;
    /**
     * With handleSize 16 px (not dp), each corner hit box is 32 px square, centred on the corner.
     */
    private int touchPadding;


    /**
     * Frame from the last setImageSize, holding left, top, width and height in its left, top,
     * right and bottom fields rather than edges; isAreaChanged compares against it.
     */
    private Rect boundsRect;//初始的剪裁区域
    /**
     * Frame edges as of the last onDraw; the touch hit tests use these, not the current fields.
     */
    private Rect drawnArea;

    private int handleSize;
    private float handleStrokeWidth;
    /**
     * 1–4 are corners clockwise from top-left, 5 and 6 the top and bottom edges, 7 and 8 the left
     * and right edges; a touch that hits nothing leaves the old value.
     */
    private int activeHandle;//标记哪个handle被touch
    private Rect spareRect;
    /**
     * spanX and spanY of the previous event.
     */
    private Point lastTouch;
    /**
     * Distance from the view centre at touch-down or at the last fixed-ratio step.
     */
    private int lastRadius;
    private OnAreaChangeListener areaChangeListener;

    public ClipRectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.handleSize = 16;
        this.activeHandle = 0;
        this.lastTouch = new Point();
        this.handleStrokeWidth = DimensionUtils.dpToPx(2f);
        this.lineWidth = DimensionUtils.dpToPx(1f);
        this.touchPadding = 0;
        this.accentColor = 0xFFFF5F5F;
        this.lineColor = 0xCCFFFFFF;
        this.shadeColor = 0x80000000;
        this.paint = new Paint();
        this.boundsRect = new Rect();
        this.freeRatio = true;
        this.areaPosition = new Point();
        this.drawnArea = new Rect();
        this.spareRect = new Rect();
        this.initPaint();
    }

    private void initPaint() {
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
    }



    /**
     * Starts in free mode at the picture's own shape (4000×3000 gives 1.333), sizes and centres
     * the frame, and records that frame as the baseline for isAreaChanged.
     */
    public void setImageSize(int imageWidth, int imageHeight) {//设置剪裁的图片的宽和高
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.defaultRatio = (1f * imageWidth) / (imageHeight);
        this.ratio = this.defaultRatio;
        this.freeRatio = true;
        this.widerThanDefault = this.ratio > this.defaultRatio;
        this.updateAreaFromRatio();
    }

    /**
     * 0 selects free mode and keeps the previous ratio value for sizing; any other value fixes the
     * shape. boundsRect is not updated, so isAreaChanged reports a change whenever the new box
     * differs from the baseline.
     */
    public void setRatio(float ratio) {//设置裁剪区域的比例值
        boolean wider = true;
        if(ratio == 0f) {
            this.freeRatio = true;
        }
        else {
            this.ratio = ratio;
            this.freeRatio = false;
        }

        if(!(this.ratio > this.defaultRatio)) {
            wider = false;
        }

        this.widerThanDefault = wider;
        this.computeAreaSize(this.ratio);
        this.centerArea();
        this.invalidate();
    }

    public float getRatio() {
        return this.ratio;
    }

    public boolean isFreeRatio() {
        return this.freeRatio;
    }

    public Point getAreaSize() {
        // A new Point each call, unlike getAreaPosition, which returns the live field.
        return new Point(this.areaWidth, this.areaHeight);
    }

    public Point getAreaPosition() {
        return this.areaPosition;
    }

    public boolean isAreaChanged() {
        // right and bottom here are the stored width and height, matching how updateAreaFromRatio
        // fills boundsRect.
        return this.boundsRect.left != this.areaPosition.x || this.boundsRect.top
                != this.areaPosition.y || this.boundsRect.right != this.areaWidth ||
                this.boundsRect.bottom != this.areaHeight;
    }

    private void updateAreaFromRatio() {//根据比例值更新裁剪区域的宽和高
        this.computeAreaSize(this.ratio);
        this.centerArea();
        this.boundsRect.set(this.areaPosition.x, this.areaPosition.y, this.areaWidth
                , this.areaHeight);
    }

    /**
     * Fits the largest box of targetRatio into the padded area: shapes narrower than the view use
     * the full height, others the full width. With 1000×800 available (viewRatio 1.25), ratio 1
     * gives 800×800 and ratio 2 gives 1000×500; int casts round the derived side down.
     */
    private void computeAreaSize(float targetRatio) {//计算剪裁区域的宽和高
        int availWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int availHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        this.viewRatio = (1f * (((float)availWidth))) / (((float)availHeight));
        if(targetRatio < this.viewRatio) {
            this.areaHeight = availHeight;
            this.areaWidth = ((int)(this.areaHeight * targetRatio));
        }
        else {
            this.areaHeight = ((int)(availWidth / targetRatio));
            this.areaWidth = availWidth;
        }

    }

    private void centerArea() {//居中显示
        int availWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int availHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        // Integer halving of the spare space, so 1000 available with an 800 px frame gives offset
        // 100, plus the left padding.
        this.areaPosition.set((availWidth - this.areaWidth) / 2 + this.getPaddingLeft()
                , (availHeight - this.areaHeight) / 2 + this.getPaddingTop());
    }

    protected void onDraw(Canvas canvas) {
        if(this.ratio != 0f) {
            int width = this.getWidth();
            int height = this.getHeight();
            int left = this.areaPosition.x;
            int top = this.areaPosition.y;
            int right = left + this.areaWidth;
            int bottom = top + this.areaHeight;
            this.drawnArea.set(left, top, right, bottom);
            // Shade strips above and below span the full width; the side strips fill only between
            // top and bottom, so no area is shaded twice.
            this.paint.setColor(this.shadeColor);
            canvas.drawRect(0f, 0f, width, top, this.paint);
            canvas.drawRect(0f, bottom, width, height, this.paint);
            canvas.drawRect(0f, top, left, bottom, this.paint);
            canvas.drawRect(right, top, width, bottom, this.paint);

            if(this.showGrid) {
                this.paint.setColor(this.lineColor);
                this.paint.setStrokeWidth(this.lineWidth);
                // Six columns and rows with an integer step, so a 1003 px frame gets step 167 and
                // its last line at 835, leaving 168 px in the final column.
                int interval1=this.areaWidth/6;
                int interval2=this.areaHeight/6;
                for(int i=1;i<6;i++){
                    canvas.drawLine(interval1*i+left,top,interval1*i+left,bottom, this.paint);
                    canvas.drawLine(left,interval2*i+top,right,interval2*i+top, this.paint);
                }
            }

            this.paint.setColor(this.lineColor);
            this.paint.setStrokeWidth(this.lineWidth);
            canvas.drawLine(((float)left), ((float)top), ((float)left),
                    ((float)bottom), this.paint);
            canvas.drawLine(((float)right), ((float)top), ((float)right),
                    ((float)bottom), this.paint);
            canvas.drawLine(((float)left), ((float)top), ((float)right),
                    ((float)top), this.paint);
            canvas.drawLine(((float)left), ((float)bottom), ((float)right),
                    ((float)bottom), this.paint);
        }
    }

    /**
     * Measures the touch against the view centre, not the frame: spanX and spanY are the size of a
     * centred box whose edge passes through the touch. Because the frame stays centred, a change
     * in span equals the size change, so moving a corner 10 px outward adds 20 to spanX.
     */
    public boolean onTouchEvent(MotionEvent event) {//监听touch事件，主要处理剪裁框
        boolean handled = true;

        int action = event.getAction();
        int x = ((int)event.getX());
        int y = ((int)event.getY());
        int radius = ((int)Math.sqrt(((double)((x - this.getWidth()/2) * (x - this.getWidth()/2) + (y - this.getHeight()/2) * (y - this.getHeight()/2)))));
        int spanX=2*Math.abs(this.getWidth()/2-x);
        int spanY=2*Math.abs(this.getHeight()/2-y);

        switch(action) {
            // Corners are tested before edges, so where zones overlap near a corner the corner
            // wins. Returning false for an edge in fixed mode, or for a miss, means this view gets
            // no later events of the gesture, because Android only keeps delivering to a view that
            // consumed ACTION_DOWN.
            case MotionEvent.ACTION_DOWN: {//按下
                this.lastRadius = radius;
                this.lastTouch.set(spanX,spanY);
                // The top-left box; each following block moves the same rect by areaWidth or
                // areaHeight to reach the top-right, bottom-right and bottom-left corners in turn.
                this.spareRect.set(this.drawnArea.left - this.touchPadding - this.handleSize
                        , this.drawnArea.top - this.touchPadding - this.handleSize,
                        this.drawnArea.left + this.touchPadding + this.handleSize,
                        this.drawnArea.top + this.touchPadding + this.handleSize);
                if(this.spareRect.contains(x, y)) {
                    this.activeHandle = 1;
                }
                else {
                    this.spareRect.set(this.spareRect.left + this.areaWidth,
                            this.spareRect.top, this.spareRect.right + this.areaWidth
                            , this.spareRect.bottom);
                    if(this.spareRect.contains(x, y)) {
                        this.activeHandle = 2;
                    }
                    else {
                        this.spareRect.set(this.spareRect.left, this.spareRect.top +
                                this.areaHeight, this.spareRect.right, this.spareRect.bottom +
                                this.areaHeight);
                        if(this.spareRect.contains(x, y)) {
                            this.activeHandle = 3;
                        }
                        else {
                            this.spareRect.set(this.spareRect.left - this.areaWidth,
                                    this.spareRect.top, this.spareRect.right - this.areaWidth
                                    , this.spareRect.bottom);
                            if(this.spareRect.contains(x, y)) {
                                this.activeHandle = 4;
                            }
                            else {
                                // Top edge strip spanning the frame's width plus handleSize on
                                // both ends; the next block moves it down by areaHeight for the
                                // bottom edge.
                                this.spareRect.set(this.drawnArea.left - this.handleSize,
                                        this.drawnArea.top - this.handleSize
                                        , this.drawnArea.right + this.handleSize
                                        , this.drawnArea.top + this.handleSize);
                                if(this.spareRect.contains(x, y)) {
                                    this.activeHandle = 5;
                                    handled = this.freeRatio;
                                }
                                else {
                                    this.spareRect.set(this.spareRect.left,
                                            this.spareRect.top + this.areaHeight,
                                            this.spareRect.right,
                                            this.spareRect.bottom + this.areaHeight);
                                    if(this.spareRect.contains(x, y)) {
                                        this.activeHandle = 6;
                                        handled = this.freeRatio;
                                    }
                                    else {
                                        // Left edge strip spanning the frame's height plus
                                        // handleSize; the next block moves it right by areaWidth
                                        // for the right edge.
                                        this.spareRect.set(this.drawnArea.left - this.handleSize
                                                , this.drawnArea.top - this.handleSize,
                                                this.drawnArea.left + this.handleSize,
                                                this.drawnArea.bottom + this.handleSize);
                                        if(this.spareRect.contains(x, y)) {
                                            this.activeHandle = 7;
                                            handled = this.freeRatio;
                                        }
                                        else {
                                            this.spareRect.set(this.spareRect.left + this.areaWidth,
                                                    this.spareRect.top, this.spareRect.right
                                                    + this.areaWidth, this.spareRect.bottom);
                                            if(this.spareRect.contains(x, y)) {
                                                this.activeHandle = 8;
                                                handled = this.freeRatio;
                                            }
                                            else {
                                                handled = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {//抬起或者取消
                // Release and cancel both trigger the refit and notify, even if the frame did not
                // move.
                this.notifyAreaChanged();
                break;
            }
            case MotionEvent.ACTION_MOVE: {//移动
                // In fixed mode a change Δr in distance from the centre grows the height by 2Δr
                // and the width by 2Δr·ratio: ratio 1.5 with radius 200→210 gives height +20 and
                // width +30.
                int heightDelta = (this.freeRatio ? 0 : (radius - this.lastRadius) * 2);
                float widthDelta = (this.freeRatio ? 0f : ((float)(radius - this.lastRadius))
                        * this.ratio * 2f);
                int oldWidth = this.areaWidth;
                int oldHeight = this.areaHeight;
                switch(this.activeHandle) {
                    case 1:
                    case 2:
                    case 3:
                    case 4: {
                        // Free corners follow the span change directly; the break skips the
                        // fixed-ratio clamps, and the free-mode clamps below apply instead.
                        if(this.freeRatio) {
                            this.areaWidth += spanX - this.lastTouch.x;
                            this.areaHeight += spanY - this.lastTouch.y;
                            break;
                        }

                        this.areaHeight +=heightDelta;
                        this.areaWidth = ((int)(this.areaWidth + widthDelta));
                        this.lastRadius = radius;
                        // The upper clamp keeps the shape: it pins the width when the frame is
                        // wider than the view's shape, and otherwise pins the height if it
                        // overflows.
                        if(this.ratio > this.viewRatio
                            && this.areaWidth > this.getWidth() - this.getPaddingLeft() - this.getPaddingRight()) {
                            this.areaWidth = (this.getWidth() - this.getPaddingLeft()
                                    - this.getPaddingRight());
                            this.areaHeight = ((int)(this.areaWidth / this.ratio));
                        }
                        else if(this.areaHeight > this.getHeight() - this.getPaddingTop()
                                - this.getPaddingBottom()) {
                            this.areaHeight = (this.getHeight() - this.getPaddingTop()
                                    - this.getPaddingBottom());
                            this.areaWidth = ((int)(this.areaHeight * this.ratio));
                        }

                        // The lower bound is a fifth of the full view, padding included: a 1080 px
                        // wide view gives 216.
                        if(this.ratio < this.viewRatio && this.areaWidth < this.getWidth()/5) {//限定小的
                            this.areaWidth = this.getWidth()/5;
                            this.areaHeight=(int)(this.areaWidth / this.ratio);
                        }else if(this.areaHeight < this.getHeight()/5){
                            this.areaHeight=this.getHeight()/5;
                            this.areaWidth=(int)(this.areaHeight * this.ratio);
                        }

                        break;
                    }
                    // Edge handles change a single side and only receive moves in free mode, since
                    // their down event is not consumed otherwise.
                    case 5:
                    case 6: {
                        this.areaHeight += spanY - this.lastTouch.y;
                        break;
                    }
                    case 7:
                    case 8: {
                        this.areaWidth += spanX - this.lastTouch.x;
                        break;
                    }
                }

                // Updated before the inside-picture test, so a rolled-back move still advances the
                // span baseline.
                this.lastTouch.set(spanX,spanY);
                // Free mode bounds each side separately, between a fifth of the view and the
                // padded size.
                if(this.freeRatio) {
                    if(this.areaWidth > this.getWidth() - this.getPaddingLeft() -
                            this.getPaddingRight()) {
                        this.areaWidth = (this.getWidth() - this.getPaddingLeft
                                () - this.getPaddingRight());
                    }else if(this.areaWidth < this.getWidth()/5){//限定小的
                        this.areaWidth = this.getWidth()/5;
                    }
                    if(this.areaHeight > this.getHeight() - this.getPaddingTop() -
                            this.getPaddingBottom()) {
                        this.areaHeight = (this.getHeight() - this.getPaddingTop()
                                - this.getPaddingBottom());
                    } else if(this.areaHeight < this.getHeight()/5){
                        this.areaHeight = this.getHeight()/5;
                    }

                }

                // Tests the new size, re-centered, against the image corners ClipRectImageView last
                // stored. If any corner falls outside, the old size and position are restored and
                // nothing is redrawn.
                this.centerArea();
                if(!this.isAreaInsideImage()){
                    this.areaHeight = oldHeight;
                    this.areaWidth = oldWidth;
                    this.centerArea();
                    break;
                }

                this.invalidate();
                break;
            }
            default: {
                handled = false;
            }

        }

        return handled;
    }

    public void setOnAreaChangeListener(OnAreaChangeListener listener) {
        this.areaChangeListener = listener;
    }

    /**
     * Keeps the frame's current shape, grows it to the largest fitting box and centres it. The
     * reported scale is the new width over the width at release: with 1000×800 available, a
     * 500×200 frame (2.5) becomes 1000×400 and the scale is 2.0. The position passed on is the
     * live areaPosition object.
     */
    private void notifyAreaChanged() {
        int oldWidth = this.areaWidth;
        this.computeAreaSize(1f * (((float)this.areaWidth)) / (((float)this.areaHeight)));
        this.centerArea();

        if(this.areaChangeListener != null) {
            this.areaChangeListener.onAreaChanged(new Point(this.areaWidth, this.areaHeight)
                    , this.areaPosition, 1f * (((float)this.areaWidth)) / (((float)oldWidth)));
        }



        this.invalidate();
    }

    /**
     * Tests the current frame corners against the picture corners ClipRectImageView last stored;
     * those must already have been published, or the array still holds nulls.
     */
    private boolean isAreaInsideImage(){
        boolean result = false;
        PointF[] picPoints=ClipRectImageView.getPicPoints();
        PointF[] clipPoints=new PointF[4];//新建四个裁剪区域的点的数组
        clipPoints[0]=new PointF(this.areaPosition.x,this.areaPosition.y);//左上点的坐标(x,y)
        clipPoints[1]=new PointF(this.areaWidth+this.areaPosition.x,this.areaPosition.y);//右上点的坐标(x,y)
        clipPoints[2]=new PointF(this.areaWidth+this.areaPosition.x,this.areaHeight+this.areaPosition.y);//右下点的坐标(x,y)
        clipPoints[3]=new PointF(this.areaPosition.x,this.areaHeight+this.areaPosition.y);//左下点的坐标(x,y)

        int i;
        for(i = 0; i < clipPoints.length; ++i) {
            if(!isPointInside(clipPoints[i],picPoints)){
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * 判断一个点是否在绘制的多边形里
     */
    private boolean isPointInside(PointF point, PointF[] rangePoints) {
        // Same even-odd ray test as in ClipRectImageView: half-open edges in y, so a point on the
        // left boundary of an upright rectangle counts as inside and one on the right boundary
        // does not.
        boolean inside = false;
        float x,y;
        x = point.x;
        y = point.y;

        for (int i = 0, j = rangePoints.length-1; i < rangePoints.length; j = i++) {

            float xJ = rangePoints[j].x;
            float yJ = rangePoints[j].y;
            float xI = rangePoints[i].x;
            float yI = rangePoints[i].y;
            boolean flag = false;

            if (yI == yJ) continue;
            if (y < Math.min(yI, yJ)) continue;
            if (y >= Math.max(yI, yJ)) continue;

            double x2 = (double) (y - yJ) * (double) (xI - xJ) / (double) (yI - yJ) + xJ;
            if (x2 > x) {
                flag = !flag;
            }
            if (flag) {
                inside = !inside;
            }

        }

        return inside;

    }

    /**
     * size is a new Point, position is the frame's live object, and scale is the width growth
     * factor at release.
     */
    public interface OnAreaChangeListener {
        void onAreaChanged(Point size, Point position, float scale);
    }
}
