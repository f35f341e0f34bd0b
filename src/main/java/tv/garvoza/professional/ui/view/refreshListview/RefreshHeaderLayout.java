/*
 * Implements LoadingLayout as a header inflated from a layout holding a text label, an arrow image
 * and a progress bar. The constructor builds two 150 ms linear rotations about the arrow's centre,
 * one from 0 to -180 degrees and one back, both held at their end pose. Pull and release swap the
 * label and flip the arrow, refreshing hides the arrow and shows the spinner, and reset hides the
 * spinner again. The three label fields are shared by these callbacks, so a setter's new text only
 * appears at the next state callback.
 */
package tv.garvoza.professional.ui.view.refreshListview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.WeiboLiveApplication;

public class RefreshHeaderLayout extends FrameLayout implements LoadingLayout {
	protected final BasePullToRefresh.LoadingLayoutType layoutType;
	private final ImageView arrowImage;
	private final ProgressBar progressBar;
	private final TextView textLabel;
	private final Animation flipDownAnimation;
	private final Animation flipUpAnimation;
	private String releaseLabel;
	private String pullLabel;
	private String refreshingLabel;
	/**
	 * Because this view is passed as the parent, inflate attaches the layout's children to it and
	 * returns this FrameLayout itself.
	 */
	private ViewGroup container;

	public RefreshHeaderLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel, 
			TypedArray attrs, BasePullToRefresh.LoadingLayoutType layoutType) {
		super(context);
		this.layoutType = layoutType;
		container = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.view_pull_to_refresh_header, this);
		textLabel = (TextView) container.findViewById(R.id.pull_to_refresh_text);
		arrowImage = (ImageView) container.findViewById(R.id.pull_to_refresh_image);
		progressBar = (ProgressBar) container.findViewById(R.id.pull_to_refresh_progress);
		progressBar.setIndeterminateDrawable(
				getResources().getDrawable(R.drawable.loading));
		LinearInterpolator interpolator = new LinearInterpolator();
		// Negative degrees turn the arrow half a turn counter-clockwise about its own centre
		// (pivot 0.5 of its width and height), and fill-after keeps it flipped once the animation
		// ends.
		RotateAnimation rotateAnimationUp = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimationUp.setInterpolator(interpolator);
		rotateAnimationUp.setDuration(150);
		rotateAnimationUp.setFillAfter(true);
		flipUpAnimation = rotateAnimationUp;
		// The reverse rotation, from -180 back to 0, so a flip down that follows a flip up leaves
		// the arrow in its drawn orientation.
		RotateAnimation rotateAnimationDown = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimationDown.setInterpolator(interpolator);
		rotateAnimationDown.setDuration(150);
		rotateAnimationDown.setFillAfter(true);
		flipDownAnimation = rotateAnimationDown;
		this.releaseLabel = releaseLabel;
		this.pullLabel = pullLabel;
		this.refreshingLabel = refreshingLabel;
		// Pull-up shows the up arrow; every other mode shows the down arrow.
		switch (mode) {
		case BasePullToRefresh.MODE_PULL_UP_TO_REFRESH:
			arrowImage.setImageResource(R.mipmap.refresh_up);
			break;
		default:
			arrowImage.setImageResource(R.mipmap.refresh_down);
			break;
		}
		// The label colour changes only when the styled attributes hold an entry at index 2; the
		// resource colour is getColor's fallback.
		if (attrs!=null && attrs.hasValue(2)) {
			setTextColor(attrs.getColor(2, 
					getResources().getColor(R.color.pulltorefresh_text_color)));
		}
	}

	@Override
	public int getLoadingLayoutHeight() {
		// Before layout the container height is 0, so the height is estimated from the down-arrow
		// bitmap plus 10 pixels; a 40 px bitmap gives 50. The bitmap is decoded again on each such
		// call.
		return container.getHeight() > 0 ? container.getHeight() :
			 BitmapFactory.decodeResource(WeiboLiveApplication.instance.getResources(),
			 R.mipmap.refresh_down).getHeight() + 10;
	}

	@Override
	public void onPull(BasePullToRefresh refreshView) {
		arrowImage.setVisibility(View.VISIBLE);
		textLabel.setText(pullLabel);
		// Stops any flip still running, then the down flip rotates from -180 to 0 and leaves the
		// arrow unrotated.
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipDownAnimation);
	}

	@Override
	public void onRefreshing(BasePullToRefresh refreshView) {
		textLabel.setText(refreshingLabel);
		// Clearing drops the held rotation before hiding the arrow; onPull is where the arrow
		// becomes visible again.
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRelease(BasePullToRefresh refreshView) {
		textLabel.setText(releaseLabel);
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipUpAnimation);
	}

	@Override
	public void onReset(BasePullToRefresh refreshView) {
		// The arrow stays invisible after a refresh until the next onPull shows it.
		textLabel.setText(pullLabel);
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void setPullLabel(String pullLabel) {
		// The setters only store text; nothing on screen changes until a state callback reads the
		// field.
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(String refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(String releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	/**
	 * This header has no time label, so this call and setTimeLabelVisible have no effect.
	 */
	public void setTimeLabel(String timeLabel) {

	}
	@Override
	public void setTimeLabelVisible(boolean visible) {

	}
	public void setTextColor(int color) {
		textLabel.setTextColor(color);
	}

}
