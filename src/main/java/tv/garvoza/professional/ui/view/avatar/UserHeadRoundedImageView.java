package tv.garvoza.professional.ui.view.avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import tv.garvoza.professional.R;
import tv.garvoza.professional.model.bean.User;
import tv.garvoza.professional.utils.bitmap.ImageLoaderManager;

/**
 * Round head of a user: setUser loads the user's avatar through the image loader, with the
 * default head shown while loading, for a user without avatar and when loading fails.
 */
public class UserHeadRoundedImageView extends RoundedImageView {

    private static DisplayImageOptions headOptions;

    public UserHeadRoundedImageView(Context context) {
        super(context);
        setOval(true);
    }

    public UserHeadRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }

    public UserHeadRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(true);
    }

    private static DisplayImageOptions getHeadOptions() {
        if (headOptions == null) {
            headOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.default_tx)
                    .showImageForEmptyUri(R.mipmap.default_tx)
                    .showImageOnFail(R.mipmap.default_tx)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        }
        return headOptions;
    }

    public void setUser(User user) {
        setUser(user, null);
    }

    /**
     * Shows the user's avatar. A tap goes to the listener; without one the head takes no taps, so
     * they reach the row or view around it.
     */
    public void setUser(User user, View.OnClickListener listener) {
        ImageLoaderManager.getInstance().displayImage(user != null ? user.avatar : null, this, getHeadOptions());
        setOnClickListener(listener);
        setClickable(listener != null);
    }
}
