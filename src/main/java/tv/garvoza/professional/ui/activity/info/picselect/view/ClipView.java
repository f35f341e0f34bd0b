/*
 * Inflates vw_clip_popup and keeps its crop frame and picture view in step. A new bitmap or a new
 * ratio sizes the frame first and then asks the picture to fit that frame, and each release of the
 * frame zooms the picture by the frame's growth. Clipping renders the crop, stores it in
 * ProcessingBitmapHolder and loads it back as the new picture.
 */
package tv.garvoza.professional.ui.activity.info.picselect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import tv.garvoza.professional.R;
import tv.garvoza.professional.utils.bitmap.ProcessingBitmapHolder;

public class ClipView extends RelativeLayout {

    private ClipRectView frameView;
    private ClipRectImageView imageView;
    private int ratioIndex;
    private float rotateDegrees;
    private OnImageClippedListener clipListener;

    public ClipView(Context context) {
        super(context);
        this.initViews(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.vw_clip_popup, this);
        this.frameView = (ClipRectView) v.findViewById(R.id.clip_frame);
        this.imageView = (ClipRectImageView) v.findViewById(R.id.clip_image);

        this.frameView.setOnAreaChangeListener(new ClipRectView.OnAreaChangeListener() {
            public void onAreaChanged(Point size, Point position, float scale) {//注意将缩放因子传递过来
                // Reads the frame's own size and live position instead of the values passed in,
                // which are the same geometry.
                ClipView.this.imageView.setClipAreaScaled(ClipView.this.frameView.getAreaSize(),
                        ClipView.this.frameView.getAreaPosition(),scale);
            }
        });
    }

    /**
     * A null bitmap is ignored. The frame is sized first so that setClipArea receives the frame
     * for this bitmap; the picture is fitted on its next draw.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            this.ratioIndex = 0;
            this.rotateDegrees = 0f;
            this.frameView.setImageSize(bitmap.getWidth(), bitmap.getHeight());
            this.imageView.setImageBitmap(bitmap);
            this.imageView.setClipArea(this.frameView.getAreaSize(), this.frameView.getAreaPosition(), true);
        }
    }

    public boolean hasImage() {
        boolean hasImage = true;
        if(this.imageView.getDrawable() == null) {
            hasImage = false;
        }

        return hasImage;
    }

    public void setRatioAndIndex(float ratio, int index) {
        // Applies only when the result changes: free to fixed, or fixed to another value, where 0
        // means free. Repeating the same fixed ratio, or passing 0 while already free, leaves the
        // frame and picture alone, but the index is stored either way.
        if(this.frameView.isFreeRatio() && ratio != 0f || !this.frameView.isFreeRatio() && ratio != this.frameView.getRatio()) {
            this.frameView.setRatio(ratio);
            this.imageView.setClipArea(this.frameView.getAreaSize(), this.frameView.getAreaPosition(), true);
        }

        this.ratioIndex = index;
    }

    public int getRatioIndex() {
        return this.ratioIndex;
    }

    public float getRotateDegrees() {
        return this.rotateDegrees;
    }

    public void setOnImageClippedListener(OnImageClippedListener listener) {
        this.clipListener = listener;
    }

    public boolean canClip() {
        return this.frameView.isAreaChanged() || this.imageView.isDragged();
    }

    /**
     * The crop is stored and reloaded as the image, which resets the frame. The listener gets the
     * stored crop.
     */
    public void clipImage() {
        if(this.frameView.isAreaChanged() || this.imageView.isDragged()) {
            // The view must be laid out with the frame inside it, since getClipBitmap cuts from a
            // view-sized render.
            Bitmap bitmap = this.imageView.getClipBitmap();
            ProcessingBitmapHolder.getInstance().setBitmap(bitmap);
            this.setImageBitmap(bitmap);
            if(this.clipListener != null) {
                this.clipListener.onImageClipped(bitmap);
            }
        }
    }

    public void setVisibility(int visibility) {
        // Hiding applies any pending crop while the view is still shown.
        if(visibility == View.GONE) {
            this.clipImage();
        }

        super.setVisibility(visibility);
    }

    public interface OnImageClippedListener {
        void onImageClipped(Bitmap bitmap);
    }
}
