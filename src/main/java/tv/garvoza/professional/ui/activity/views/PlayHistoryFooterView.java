/*
 * List footer that inflates play_history_list_footer_view and starts the loading image's frame
 * animation as soon as it is built. The owner then only shows or hides the inner layout with
 * setLayoutShow.
 */
package tv.garvoza.professional.ui.activity.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tv.garvoza.professional.R;

public class PlayHistoryFooterView extends LinearLayout {
	private ImageView loadingImage;
	private LinearLayout layout;
	
	public PlayHistoryFooterView(Context context) {
		super(context);
		init();
	}

	public PlayHistoryFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayHistoryFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.play_history_list_footer_view, this);
		layout = (LinearLayout) findViewById(R.id.layout);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		// The animation is started once, during construction, and nothing in this class stops it;
		// setLayoutShow changes only the visibility of the inner layout.
		loadingImage.setBackgroundResource(R.drawable.loading);
        // Get the image's drawable as an AnimationDrawable.
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
        // Start the animation.
        frameAnimation.start();
	}
	
	/**
	 * 设置显示状态
	 * @param visible
	 */
	public void setLayoutShow(boolean visible){
		// GONE rather than INVISIBLE, so a hidden footer takes no space.
		layout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
