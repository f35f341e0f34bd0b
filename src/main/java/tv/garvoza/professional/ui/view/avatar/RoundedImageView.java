package tv.garvoza.professional.ui.view.avatar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView with rounded corners, an oval shape or a border, as its riv_* attributes or setters
 * say; the drawing is done by the roundedimageview library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
