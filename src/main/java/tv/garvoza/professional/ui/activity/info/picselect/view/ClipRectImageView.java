/*
 * Shows a picture behind a crop frame and lets the user pan and pinch-zoom it while the frame's
 * rectangle stays covered by the picture. The drawn transform is baseMatrix, which fits the
 * picture to the crop area on the first draw after a refit request, followed by dragMatrix, which
 * collects every gesture and area-driven zoom. The inner handler turns touches into changes to
 * dragMatrix and tests or clamps each one before setImageMatrix applies it. After each applied
 * change, checkCoverage republishes the picture's mapped corners into the static picPoints array,
 * which ClipRectView reads to keep its own resizing inside the picture.
 */
package tv.garvoza.professional.ui.activity.info.picselect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class ClipRectImageView extends ImageView implements View.OnTouchListener {

    /**
     * Shared by every instance and read by ClipRectView, in the order top-left, top-right,
     * bottom-right, bottom-left of the drawable; it holds four null entries until the first
     * checkCoverage call replaces the whole array.
     */
    private static PointF[] picPoints=new PointF[4];//存放图片的四个点的坐标

    /**
     * False means the next onDraw rebuilds baseMatrix and clears dragMatrix; setClipArea sets it
     * and fitBaseMatrix clears it.
     */
    private boolean fitDone;
    /**
     * Crop rectangle in view pixels, as size and top-left, taken from ClipRectView; null until
     * setClipArea or setClipAreaScaled runs, and most methods below need it set.
     */
    private Point areaSize;
    private Point areaPosition;
    /**
     * Bounds for getScale, which reads only dragMatrix, so they are relative to the fitted size: 1
     * is the fit and 4 is four times it.
     */
    private float minScale;
    private float mediumScale;
    private float maxScale;
    private TouchGestureHandler gestureHandler;
    /**
     * Fit scale and offset for the crop area, changed only by fitBaseMatrix.
     */
    private Matrix baseMatrix;
    /**
     * User pans and zooms, applied after baseMatrix; setDragMatrix can replace the object itself.
     */
    private Matrix dragMatrix;
    /**
     * Reused output of getDisplayMatrix, so its contents change on every call to that method.
     */
    private Matrix displayMatrix;
    /**
     * Reused by getMappedBounds and returned from it, so a caller must read it before the next
     * call.
     */
    private final RectF imageBounds;
    private final float[] matrixValues;
    private Matrix scratchMatrix;
    private Matrix scratchMatrix2;
    private Point tempPoint;
    private Point tempPoint2;
    private float rotation;//存放图片的旋转角度
    private float zoom;//存放图片的缩放倍数
    private float[] mappedCorners;
    private Paint paint;

    public ClipRectImageView(Context context) {
        super(context);
        this.minScale = 1f;
        this.mediumScale = 2f;
        this.maxScale = 4f;
        this.baseMatrix = new Matrix();
        this.dragMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.imageBounds = new RectF();
        this.matrixValues = new float[9];
        this.scratchMatrix = new Matrix();
        this.scratchMatrix2 = new Matrix();
        this.tempPoint = new Point();
        this.tempPoint2 = new Point();
        this.rotation = 0f;
        this.zoom = 1f;
        this.mappedCorners = new float[8];
        this.paint = new Paint();
        super.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(this);
        this.gestureHandler = new ClipRectImageView.TouchGestureHandler(context);
    }

    public ClipRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minScale = 1f;
        this.mediumScale = 2f;
        this.maxScale = 4f;
        this.baseMatrix = new Matrix();
        this.dragMatrix = new Matrix();
        this.displayMatrix = new Matrix();
        this.imageBounds = new RectF();
        this.matrixValues = new float[9];
        this.scratchMatrix = new Matrix();
        this.scratchMatrix2 = new Matrix();
        this.tempPoint = new Point();
        this.tempPoint2 = new Point();
        this.rotation = 0f;
        this.zoom = 1f;
        this.mappedCorners = new float[8];
        this.paint = new Paint();
        super.setScaleType(ImageView.ScaleType.MATRIX);
        this.setOnTouchListener(this);
        this.gestureHandler = new ClipRectImageView.TouchGestureHandler(context);
    }


    /**
     * A null size is ignored, but position is not checked. With refit true the picture is fitted
     * again on the next draw and all drag is discarded; with false both matrices stay as they are.
     */
    public void setClipArea(Point size, Point position, boolean refit) {//设置裁剪区域
        if(size != null) {
            this.areaSize = size;
            this.areaPosition = position;
            this.rotation = 0f;
            this.zoom = 1f;
            if(refit) {
                this.fitDone = false;
            }
            else {
                this.fitDone = true;
            }

            this.invalidate();
        }
    }

    /**
     * Zooms the picture by scale about the centre of the new area, so when the frame grew from 500
     * to 1000 px wide and scale is 2, the same content fills it. Then it pulls any uncovered side
     * back and refreshes picPoints. size and position must be non-null.
     */
    public void setClipAreaScaled(Point size, Point position, float scale) {//设置裁剪区域
        this.areaSize = size;
        this.areaPosition = position;
        this.dragMatrix.postScale(scale, scale, (float)(position.x + size.x / 2), (float)(position.y + size.y / 2));
        this.constrainAndApply(4);
        this.checkCoverage(new Matrix());
    }

    /**
     * Keeps the caller's Matrix object, so later gestures modify it in place; the screen shows it
     * only after the next setImageMatrix.
     */
    public void setDragMatrix(Matrix matrix) {
        this.dragMatrix = matrix;
    }

    /**
     * Takes the larger axis scale so the picture covers the area in both directions: area 600×400
     * and picture 1200×1000 give 0.5 and 0.4, so 0.5 is used and the picture becomes 600×500. The
     * translate puts the picture's top-left on the area's top-left, so any surplus extends below
     * or to the right. A drawable must exist whenever areaSize is set.
     */
    private void fitBaseMatrix() {//按裁剪区域缩放并平移图片
        if(!this.fitDone && this.areaSize != null) {
            // Cleared before the work so each refit request is handled once, even though onDraw
            // calls this on every frame.
            this.fitDone = true;
            this.baseMatrix.reset();
            float widthScale = (1f * ((float)this.areaSize.x)) / ((float)this.getDrawable().getMinimumWidth());
            float heightScale = (1f * ((float)this.areaSize.y)) / ((float)this.getDrawable().getMinimumHeight());
            if(!(widthScale > heightScale)) {
                widthScale = heightScale;
            }

            this.baseMatrix.postScale(widthScale, widthScale);
            this.baseMatrix.postTranslate((float)this.areaPosition.x, (float)this.areaPosition.y);
            // A refit drops all earlier panning and zooming, and the identity check republishes
            // the corners for the new fit.
            this.resetDrag();
            this.checkCoverage(new Matrix());
        }
    }

    public void onDraw(Canvas canvas) {
        // Fitting here rather than in setClipArea means setClipArea may come before or after
        // setImageBitmap, as long as a drawable is set by the next draw.
        this.fitBaseMatrix();
        super.onDraw(canvas);
    }

    private void resetDrag() {//重置拖动
        this.dragMatrix.reset();
        this.setImageMatrix(this.getDisplayMatrix());
    }

    /**
     * Base first, then drag: drag translations are view-pixel offsets and drag zooms pivot on view
     * points, whatever the fit was.
     */
    public Matrix getDisplayMatrix() {
        this.displayMatrix.set(this.baseMatrix);
        this.displayMatrix.postConcat(this.dragMatrix);
        return this.displayMatrix;
    }

    public boolean onTouch(View view, MotionEvent event) {//监听touch事件
        return this.gestureHandler.handleTouch(event);
    }

    /**
     * Row 0 of dragMatrix holds s·cosθ and −s·sinθ for a zoom s rotated by θ, so the root of their
     * squares is s at any angle; a pure 2× zoom gives sqrt(4 + 0) = 2.
     */
    public final float getScale() {
        this.dragMatrix.getValues(this.matrixValues);
        return ((float)Math.sqrt(((double)(this.matrixValues[0] * this.matrixValues[0] + this.matrixValues[1] * this.matrixValues[1]))));
    }

    /**
     * Degrees from the skew-Y over scale-X terms of dragMatrix; atan keeps the result between −90
     * and 90, and a zero scale-X term returns 90.
     */
    public final float getRotate() {
        this.dragMatrix.getValues(this.matrixValues);
        return this.matrixValues[0] == 0f ? 90f : ((float)(Math.atan(((double)(this.matrixValues[3] / this.matrixValues[0])))
                * 180 / (((double) Math.PI))));
    }

    private void constrainAndApply(int mode) {//限制范围并且应用
        // Translation is corrected before applying, so an overshooting pan is never drawn.
        this.constrainTranslation();
        this.setImageMatrix(this.getDisplayMatrix());
    }

    public static PointF[] getPicPoints(){
        return picPoints;
    }


    /**
     * Tests a candidate transform: the current display matrix followed by extra. It maps the
     * drawable's intrinsic corners, stores them in picPoints, and returns true only when all four
     * crop corners fall inside that quadrilateral. picPoints is overwritten even when the result
     * is false and the caller then drops extra; passing an identity matrix just republishes the
     * current corners.
     */
    private boolean checkCoverage(Matrix extra) {
        boolean covered = false;
        Matrix matrix = new Matrix();
        matrix.set(this.getDisplayMatrix());
        matrix.postConcat(extra);

        PointF[] clipPoints=new PointF[4];//新建四个裁剪区域的点的数组
        clipPoints[0]=new PointF(this.areaPosition.x,this.areaPosition.y);//左上点的坐标(x,y)
        clipPoints[1]=new PointF(this.areaSize.x+this.areaPosition.x,this.areaPosition.y);//右上点的坐标(x,y)
        clipPoints[2]=new PointF(this.areaSize.x+this.areaPosition.x,this.areaSize.y+this.areaPosition.y);//右下点的坐标(x,y)
        clipPoints[3]=new PointF(this.areaPosition.x,this.areaSize.y+this.areaPosition.y);//左下点的坐标(x,y)


        float[] myPoint=new float[]{0, 0,this.getDrawable().getIntrinsicWidth(), 0,this.getDrawable().getIntrinsicWidth(),
        this.getDrawable().getIntrinsicHeight(), 0,this.getDrawable().getIntrinsicHeight()};
        matrix.mapPoints(this.mappedCorners,myPoint);//将图片的四个角经矩阵变换后放入mappedCorners中

        picPoints=new PointF[]{
                new PointF(this.mappedCorners[0],this.mappedCorners[1]),//存放图片的左上点的坐标
                new PointF(this.mappedCorners[2],this.mappedCorners[3]),//存放图片的右上点的坐标
                new PointF(this.mappedCorners[4],this.mappedCorners[5]),//存放图片的右下点的坐标
                new PointF(this.mappedCorners[6],this.mappedCorners[7])//存放图片的左下点的坐标
        };

        int i;
        // Stops at the first crop corner found outside the picture.
        for(i = 0; i < clipPoints.length; ++i) {
            if(!isPointInside(clipPoints[i],picPoints)) {
                return covered;
            }
        }

        covered = true;
        return covered;
    }

    /**
     * 判断一个点是否在绘制的多边形里
     */
    private boolean isPointInside(PointF point, PointF[] rangePoints) {
        // Even-odd ray test: each edge that meets the horizontal line through the point, to the
        // right of it, flips the result. Edges are half-open in y, so a shared vertex counts once,
        // and flat edges are skipped. For the square (0,0),(10,0),(10,10),(0,10) the point (5,5)
        // meets only the x=10 edge, so it is inside; a point on x=0 counts as inside, but one on
        // x=10 counts as outside.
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

            // x where this edge crosses the horizontal line through the point.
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
     * Works on the axis-aligned box of the mapped picture. If its top is below the area's top, it
     * is shifted up, so top 120 against area top 100 gives deltaY −20, and the other sides work
     * the same way. When the picture is shorter than the area, both vertical tests fire and the
     * bottom one wins; right wins over left the same way.
     */
    private void constrainTranslation() {//限制平移范围
        float deltaY = 0f;
        RectF bounds = this.getMappedBounds(this.getDisplayMatrix());
        if(bounds != null) {
            float areaTop = ((float)this.areaPosition.y);
            float areaLeft = ((float)this.areaPosition.x);
            if(bounds.top > areaTop) {
                deltaY = areaTop - bounds.top;
            }

            if(bounds.bottom < ((float)this.areaPosition.y) + ((float)this.areaSize.y)) {
                deltaY = (((float)this.areaPosition.y) + ((float)this.areaSize.y)) - bounds.bottom;
            }

            float deltaX = 0f;
            if(bounds.left > areaLeft) {
                deltaX = areaLeft - bounds.left;
            }

            if(bounds.right < ((float)this.areaPosition.x) + ((float)this.areaSize.x)) {
                deltaX = (((float)this.areaPosition.x) + ((float)this.areaSize.x)) - bounds.right;
            }

            this.dragMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Returns null without a drawable; mapRect yields the bounding box, which is larger than the
     * picture itself when the matrix rotates.
     */
    private RectF getMappedBounds(Matrix matrix) {
        RectF bounds = null;
        Drawable drawable = this.getDrawable();
        if(drawable != null) {
            this.imageBounds.set(0f, 0f, ((float)drawable.getIntrinsicWidth()), ((float)drawable.getIntrinsicHeight()));
            matrix.mapRect(this.imageBounds);
            bounds = this.imageBounds;
        }

        return bounds;
    }

    /**
     * True once dragMatrix is anything but identity; a refit in fitBaseMatrix resets it.
     */
    public boolean isDragged() {
        return !this.dragMatrix.isIdentity();
    }


    public Bitmap getClipBitmap() {
        // Renders the whole view into a view-sized ARGB_8888 bitmap, then cuts out the crop
        // rectangle; Bitmap.createBitmap throws IllegalArgumentException if the area extends past
        // the view.
        Bitmap temp = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        this.draw(canvas);
        return Bitmap.createBitmap(temp, this.areaPosition.x
            , this.areaPosition.y, this.areaSize.x, this.areaSize.y);
    }


    /**
     * Turns raw touches into pans and pinch zooms on the outer view's dragMatrix, following the
     * centroid of all pointers, so panning works with one finger or several.
     */
    private class TouchGestureHandler extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private VelocityTracker velocityTracker;
        /**
         * True once the centroid has moved at least touchSlop since the last reset.
         */
        private boolean dragging;
        /**
         * Centroid where the last pan step was applied or the baseline was reset.
         */
        private float lastCenterX;
        private float lastCenterY;
        /**
         * Pointer count of the previous event; a change resets the pan baseline.
         */
        private float pointerCount;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        private final float touchSlop;

        public TouchGestureHandler(Context context) {
            super();
            this.scaleDetector = new ScaleGestureDetector(context, this);
            this.gestureDetector = new GestureDetector(context, this);
            this.gestureDetector.setOnDoubleTapListener(this);
            this.touchSlop = ((float)ViewConfiguration.get(context).getScaledTouchSlop());
        }

        /**
         * Zoom pivots on the view centre, not on the pinch focus. It is allowed only when growing
         * below maxScale or shrinking above minScale, judged on the scale before the step, so one
         * step can pass a bound: 3.9 × 1.1 ≈ 4.29. The step is then tried with checkCoverage and
         * dropped if any crop corner would leave the picture.
         */
        public boolean onScale(ScaleGestureDetector detector) {//缩放时候的处理，主要变换dragMatrix
            float scale = ClipRectImageView.this.getScale();
            float scaleFactor = detector.getScaleFactor();//得到缩放倍数
            if(ClipRectImageView.this.getDrawable() != null) {
                if(scale < ClipRectImageView.this.maxScale && scaleFactor > 1.0f || scale > ClipRectImageView.this.minScale
                        && scaleFactor < 1.0f) {
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(scaleFactor, scaleFactor, ((float)(ClipRectImageView.this.getWidth() / 2))
                            , ((float)(ClipRectImageView.this.getHeight() / 2)));//得到缩放后的矩阵

                    if(ClipRectImageView.this.checkCoverage(scaleMatrix)) {
                        ClipRectImageView.this.dragMatrix.postScale(scaleFactor, scaleFactor, ((float)(ClipRectImageView.this.getWidth()
                                / 2)), ((float)(ClipRectImageView.this.getHeight() / 2)));

                        ClipRectImageView.this.setImageMatrix(ClipRectImageView.this.getDisplayMatrix());
                    }
                }
            }

            // Returning true even for a refused step makes the detector restart from the current
            // span, so refused movement is not added to the next step.
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting here is what lets the detector go on to call onScale.
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /**
         * Handles every touch on the view. If the gesture detector claims an event, nothing else
         * runs; otherwise the scale detector sees it first, then the centroid drives the pan. It
         * returns true so the view keeps getting the rest of the gesture.
         */
        public boolean handleTouch(MotionEvent event) {
            boolean startDrag = false;
            float centerX =0f;
            float centerY=0f;


            if(!this.gestureDetector.onTouchEvent(event)) {
                this.scaleDetector.onTouchEvent(event);
                int count = event.getPointerCount();
                float sumX = 0f;
                float sumY = 0f;
                int i;
                for(i = 0; i < count; ++i) {
                    sumX += event.getX(i);
                    sumY += event.getY(i);
                }

                centerX = sumX / ((float)count);
                centerY = sumY / ((float)count);
                // A finger landing or lifting makes the centroid jump; moving the baseline and
                // ending the drag stops that jump from being taken as a pan.
                if(count != this.pointerCount) {
                    this.dragging = false;
                    if(this.velocityTracker != null) {
                        this.velocityTracker.clear();
                    }

                    this.lastCenterX = centerX;
                    this.lastCenterY = centerY;
                    this.pointerCount = count;
                }

                // getAction keeps the pointer index bits, so pointer down and up events match no
                // case.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(this.velocityTracker == null) {
                            this.velocityTracker = VelocityTracker.obtain();
                        }
                        else {
                            this.velocityTracker.clear();
                        }

                        this.velocityTracker.addMovement(event);
                        this.lastCenterX = centerX;
                        this.lastCenterY = centerY;
                        this.dragging = false;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        // Zero never matches a real count, so the next gesture starts with a fresh
                        // baseline.
                        this.pointerCount = 0;
                        if(this.velocityTracker != null) {
                            this.velocityTracker.recycle();
                            this.velocityTracker = null;
                        }

                        break;
                    }
                    // Until dragging starts, dx and dy are measured from the touch-down centroid
                    // and the baseline does not move, so the first applied step includes the whole
                    // slop distance: with an 8 px slop, a 10 px move shifts the picture 10 px at
                    // once.
                    case MotionEvent.ACTION_MOVE: {
                        float dx = centerX - this.lastCenterX;
                        float dy = centerY - this.lastCenterY;
                        if(!this.dragging) {
                            if(Math.sqrt(((double)(dx * dx + dy
                                    * dy))) >= this.touchSlop) {
                                startDrag = true;
                            }

                            this.dragging = startDrag;
                        }

                        if(this.dragging) {
                            if(ClipRectImageView.this.getDrawable() != null) {
                                // With a rotation the move is all or nothing after a coverage
                                // test; without one it is applied, then clamped by
                                // constrainTranslation, then the corners are republished.
                                if(ClipRectImageView.this.rotation > 0f || ClipRectImageView.this.rotation < 0f) {
                                    Matrix moveMatrix = new Matrix();
                                    moveMatrix.postTranslate(dx, dy);
                                    if(ClipRectImageView.this.checkCoverage(moveMatrix)) {
                                        ClipRectImageView.this.dragMatrix.postTranslate(dx, dy);
                                        ClipRectImageView.this.setImageMatrix(ClipRectImageView.this.getDisplayMatrix());
                                    }

                                }
                                else {
                                    ClipRectImageView.this.dragMatrix.postTranslate(dx, dy);
                                    ClipRectImageView.this.constrainAndApply(6);
                                    ClipRectImageView.this.checkCoverage(new Matrix());
                                }
                            }

                            this.lastCenterX = centerX;
                            this.lastCenterY = centerY;
                            if(this.velocityTracker != null) {
                                this.velocityTracker.addMovement(event);
                            }
                        }
                        break;
                    }
                }
            }

            return true;
        }
    }

}
