/*
 * This is a ListView whose first header is a FrameLayout holding an image and, if set, a tagged
 * content view. That header stretches as the user drags down while it is shown in full, limited to
 * between its base height and maxScale times that height. The base height comes from the tagged
 * view's fixed height or, failing that, from the container's measured height after the first
 * layout; until it is known, image and background calls on zoomImageView are posted again. On
 * release, a ValueAnimator shrinks the header back, and onRefresh runs at the end if the header
 * started more than 55% above its base height. The list is its own scroll listener, passes events
 * on to the listener set through setOnScrollListener, and calls onLoadMore when scrolling stops on
 * the last row.
 */
package tv.garvoza.professional.ui.view.refreshListview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import tv.garvoza.professional.R;
import tv.garvoza.professional.ui.view.EmptyView;
import tv.garvoza.professional.utils.AppLog;

/**
 * ListView whose first header holds a zoomable image. Pulling down while the header is fully shown
 * enlarges it up to maxScale. On release it animates back and triggers a refresh if it was pulled
 * far enough. The load-more indicator is loadMoreView, placed in footerContainer.
 */
public class PullToZoomListView extends ListView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, 
							AbsListView.OnScrollListener
{
	private static final String TAG = "PullToZoomListView";

    /**
     * One decelerating interpolator is shared by every instance for the shrink-back animation.
     */
    private static final Interpolator sInterpolator = new DecelerateInterpolator(1.0f);
    
    /**
     * 下拉之前的Y位置
     */
    float pullStartY = -1.0f;
    /**
     * 当前缩放大小值
     */
    float zoomScale = -1.0f;
    
    /**
     * Stays -1 until setZoomHeaderHeight runs; after that it is at least 2.0.
     */
    float maxScale = -1.0f;
    
    /**
     * Read from the display metrics in init. A stretched header height at or above this value is
     * not applied.
     */
    private int screenHeight;
    /**
     * 头部View+头部放大图片的高度
     */
    private int headerHeight;

    /**
     * Added as the first header. It holds zoomImageView and any view given to setZoomContent.
     */
    private FrameLayout headerContainer;
    
    /**
     * Added to the list 50 ms after init, so it comes after the EmptyView footer.
     */
    private FrameLayout footerContainer;
    private View loadMoreView;
	private ImageView zoomImageView;
	
	private EmptyView emptyView;

    /**
     * The listener callers pass in. The list itself stays registered with the framework, and this
     * one only receives forwarded calls.
     */
    private OnScrollListener scrollListener;
    private OnRefreshListener refreshListener;
    private OnHeaderHeightChangeListener heightChangeListener;
    
	/**
	 * Non-null only while an animation exists; cancelAnimation sets it back to null.
	 */
	private ValueAnimator zoomAnimator; 
	/** 触发下拉刷新 */
	private boolean refreshTriggered = false;
	private SparseIntArray heightCache;
	private int activePointer = -1;
	/**
	 * Shared by every instance; getHeaderBottom clears it before each use.
	 */
	final static Rect sTempRect = new Rect();
	
	private int scrollState = SCROLL_STATE_IDLE;
	
	/**
	 * onRefresh and onLoadMore only act when this is 1, and nothing here changes it.
	 */
	private int refreshMode = 1;
	private boolean autoLoadMore = true;
	
	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public PullToZoomListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The context is cast to Activity to read the display metrics, so creating this view with any
	 * other context throws ClassCastException.
	 */
	private void init(Context context, AttributeSet attrs) {
		heightCache = new SparseIntArray();
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenHeight = dm.heightPixels;
		AppLog.verbose(TAG, "init mScreenHeight -> " + screenHeight);
		
		// super is called because the overridden setOnScrollListener only stores a forwarding
		// target.
		super.setOnScrollListener(this);
		// 创建头部布局
		headerContainer = new FrameLayout(context);
		AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerContainer.setLayoutParams(headerParams);
		// Added before any other header, so the zoom header is at list position 0.
		addHeaderView(headerContainer);
		
		// defers image and background changes until the header height is known
		zoomImageView = new ImageView(context){
			@Override
			public void setImageResource(final int resId) {
				// Until headerHeight is positive, the same call is posted to run again on a later
				// pass of the message loop. It keeps being posted until the height is known, and
				// the same pattern appears in each setter below.
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setImageResource(resId);
						}
					}, 0);				
				} else {
					super.setImageResource(resId);
				}
			}
			
			@Override
			public void setImageBitmap(final Bitmap bitmap) {
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					}, 0);				
				} else {
					super.setImageBitmap(bitmap);
				}
			}
			
			@Override
			public void setImageDrawable(final Drawable drawable) {
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setImageDrawable(drawable);
						}
					}, 0);				
				} else {
					super.setImageDrawable(drawable);
				}
			}
			
			@Override
			public void setBackground(final Drawable background) {
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setBackground(background);
						}
					}, 0);				
				} else {
					super.setBackground(background);
				}
			}
			
			
			@Override
			public void setBackgroundResource(final int resId) {
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setBackgroundResource(resId);
						}
					}, 0);				
				} else {
					super.setBackgroundResource(resId);
				}
			}
			
			@Override
			public void setBackgroundDrawable(final Drawable background) {
				if (!isHeaderReady()) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							setBackgroundDrawable(background);
						}
					}, 0);				
				} else {
					super.setBackgroundDrawable(background);
				}
			}
		};
		
		FrameLayout.LayoutParams zoomParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT
				);
		// With bottom gravity and CENTER_CROP, the image stays pinned to the header's bottom edge
		// and fills the space as the header grows.
		zoomParams.gravity = Gravity.BOTTOM;
		zoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		zoomImageView.setLayoutParams(zoomParams);
		headerContainer.addView(zoomImageView);
		
		footerContainer = new FrameLayout(context);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		footerContainer.setLayoutParams(lp);
		
		loadMoreView = createLoadMoreView(context);
		loadMoreView.setLayoutParams(lp);

		footerContainer.addView(loadMoreView);
		// loadMoreView starts hidden and is only shown by onLoadMore.
		hideLoadMoreView();
		
		// 获取整个头部实际大小+放大的图像大小, 头部是以底部中心点来放大
		headerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				AppLog.warnMessage(TAG, "onGlobalLayout");
				// The listener removes itself, so the header height is worked out only on the
				// first layout pass.
				headerContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initHeaderHeight();
			}
		});
		
		// The delay puts the load-more footer after the EmptyView footer, which addEmptyView adds
		// at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				addFooterView(footerContainer);
			}
		}, 50);

		addEmptyView(attrs);
	}
	
	/**
	 * Wraps the EmptyView in a FrameLayout with list layout params and adds it as a footer
	 * straight away.
	 */
	private void addEmptyView(AttributeSet attrs) {
		
		FrameLayout container = new FrameLayout(getContext());
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(layoutParams);
		
		emptyView = EmptyView.newInstance(getContext(), attrs);
		container.addView(emptyView);
		
		addFooterView(container);
	}

	/**
	 * Returns the EmptyView built in addEmptyView, not a view passed to setEmptyView.
	 */
	@Override
	public EmptyView getEmptyView() {
		return emptyView;
	}
	
	/**
	 * screenHeight / headerHeight is integer division, with a zero height taken as 1. For example,
	 * 1920 / 600 gives 3, so maxScale is 3.0. 1920 / 1100 gives 1, which is raised to 2.0.
	 */
	public void setZoomHeaderHeight(int expectedHeight) {
		AppLog.verbose(TAG, "setZoomHeaderHeight -> " + expectedHeight);
		headerHeight = expectedHeight;
		AppLog.verbose(TAG, "\t mHeaderHeight -> " + headerHeight);
		maxScale = Math.max(screenHeight / Math.max(headerHeight, 1), 2.0f);
		AppLog.verbose(TAG, "\t mMaxScale -> " + maxScale);
		// Applies the base height to the header and tells the height listener.
		setHeaderViewHeight(headerHeight);
	}
	
	private boolean isHeaderReady() {
		return headerHeight > 0;
	}

	/**
	 * A fixed height on the tagged content view wins; otherwise the container's measured height is
	 * used. If that is 0, isHeaderReady stays false and touch zooming stays off.
	 */
	private void initHeaderHeight() {
		AppLog.verbose(TAG, "initHeaderHeight");
		// setZoomContent tags the view with this same id value, which is how it is found here.
		View contentView = headerContainer.findViewWithTag(R.id.emptyview_zoom_content);
		if (contentView != null) {
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			AppLog.verbose(TAG, "\t find content view and view's params.height -> " + params.height + " view.class -> " + contentView.getClass().getSimpleName());
			// The MATCH_PARENT and WRAP_CONTENT constants are not pixel sizes, so only an explicit
			// height is accepted.
			if (params.height != ViewGroup.LayoutParams.MATCH_PARENT
					&& params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
				AppLog.verbose(TAG, "\t use content view's height ");
				setZoomHeaderHeight(params.height);
				return;
			} else {
				AppLog.verbose(TAG, "\t view's height is unspecific try auto set");
			}
		}

		AppLog.verbose(TAG, "\t auto set with container's height ");
		setZoomHeaderHeight(headerContainer.getHeight());
	}
	
	public ImageView getZoomImageView() {
		return zoomImageView;
	}

	/**
	 * The existing layout params are copied, bottom gravity is forced, and the view is tagged so
	 * initHeaderHeight can find it. Its height is only read on the first global layout.
	 */
	public void setZoomContent(View zoomContentView) {
		FrameLayout.LayoutParams params;
		if(zoomContentView.getLayoutParams() != null) {
			params = new FrameLayout.LayoutParams(zoomContentView.getLayoutParams());
		} else {
			params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.WRAP_CONTENT
					);
		}
		params.gravity = Gravity.BOTTOM;
		zoomContentView.setLayoutParams(params);
		zoomContentView.setTag(R.id.emptyview_zoom_content);
		headerContainer.addView(zoomContentView);
	}
	
	public FrameLayout getHeaderContainer(){
		return headerContainer;
	}
	
	/**
	 * Builds a pull-up RefreshHeaderLayout with the standard labels and no styled attributes.
	 * Subclasses may return another view; show and hide only call onRefreshing and onReset when
	 * the view is a RefreshHeaderLayout.
	 */
	protected View createLoadMoreView(Context context){
	    String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
	    String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
	    String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		RefreshHeaderLayout headerLayout = new RefreshHeaderLayout(context, 
				BasePullToRefresh.MODE_PULL_UP_TO_REFRESH,
	            releaseLabel, pullLabel, refreshingLabel, null, BasePullToRefresh.LoadingLayoutType.TYPE_REFRESH);
	    headerLayout.onReset(null);
	    return headerLayout;
	}
	
	protected void showLoadMoreView() {
		loadMoreView.setVisibility(View.VISIBLE);
		if(loadMoreView instanceof RefreshHeaderLayout){
			((RefreshHeaderLayout)loadMoreView).onRefreshing(null);
		}
		// Selecting the last row scrolls the list so the load-more footer comes into view.
		setSelection(getCount() - 1);
	}
	
	protected void hideLoadMoreView(){
		// Only acts on a visible view, so repeated calls do not reset the layout again.
		if(loadMoreView.getVisibility() == View.VISIBLE) {
			loadMoreView.setVisibility(View.GONE);
			if(loadMoreView instanceof RefreshHeaderLayout){
				((RefreshHeaderLayout)loadMoreView).onReset(null);
			}
		}
	}
	
	private void resetPullState() {
		// -1 marks that no drag is in progress, and ACTION_MOVE then takes its start from the
		// current touch.
		pullStartY = -1.0f;
		zoomScale = -1.0f;
	}
	
	private void onPullRelease() {
		// Animates back only when the header is shown at least at its base height, taking 380 ms.
		if (getHeaderBottom() >= headerHeight) {
			startAnimation(380);
		}
	}
	
	protected void onRefresh() {
		AppLog.warnMessage(TAG, "onRefresh");
		if(refreshMode == 1){
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	}
	
	protected void onLoadMore(){
		AppLog.warnMessage(TAG, "onLoadMore");
		if(refreshMode == 1){
			// The footer is shown before the listener is told, so it is visible while loading.
			showLoadMoreView();
			if (refreshListener != null) {
				refreshListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		AppLog.verbose(TAG, "\t getHeaderBottom()" + getHeaderBottom());
		// Zoom handling is skipped until the base height is known. Touches then go straight to
		// ListView.
		if (headerHeight > 0) {
			switch(ev.getAction()) {
				case MotionEvent.ACTION_OUTSIDE: {
					AppLog.verbose(TAG, "\t ACTION_OUTSIDE");
				}
				// falls through: an outside touch is handled like a new press
				case MotionEvent.ACTION_DOWN: {
					AppLog.verbose(TAG, "\t ACTION_DOWN");
					// Cancelling clears refreshTriggered, so a new touch during the shrink-back
					// starts from the current height and no refresh fires for the old release.
					cancelAnimation();
					pullStartY = ev.getY();
					// A bottom of 900 with a height of 600 gives 1.5.
					zoomScale = (float) getHeaderBottom() / headerHeight;
				}break;
				
				case MotionEvent.ACTION_MOVE: {
					AppLog.verbose(TAG, "\t ACTION_MOVE");
					// Covers a move with no down event first, such as one arriving after ACTION_UP
					// reset the state.
					if (pullStartY == -1.0f) {
					    pullStartY = ev.getY();
					}
					
					if (getHeaderBottom() >= headerHeight) {
						ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
						
						// With a base of 600, a bottom of 600 and a 60 px drag, curScale is (60 +
						// 600) / 600 = 1.1. With zoomScale at 1.0, the next line gives (1.1 - 1.0)
						// / 2 + 1.0 = 1.05, a height of 630. Halving the change damps the drag.
						float curScale = (ev.getY() - pullStartY + getHeaderBottom()) / headerHeight;
						
						curScale = (curScale - zoomScale)/2.0f + zoomScale;
						
						// if user don't want pull to scale, take it easy
						if (zoomScale > 1.0f || curScale >= zoomScale) {
							zoomScale = Math.min(Math.max(curScale, 1.0f), maxScale);
						} else{
							// At base scale with an upward move, the header is kept at its base
							// height and the event goes to ListView, so the list scrolls normally.
							params.height = headerHeight;
							headerContainer.setLayoutParams(params);
							notifyHeightChange(headerHeight);
							return super.onTouchEvent(ev);
						}
						
						params.height = (int)(headerHeight * zoomScale);
						// A height that would reach the screen height is not applied, and the
						// listener is not told, so the header keeps its last size.
						if (params.height < screenHeight) {
							notifyHeightChange(params.height);
							headerContainer.setLayoutParams(params);
						}
						// Resetting the start point makes each move add only its own distance.
						pullStartY = ev.getY();
						// Returning true consumes the move, so the list does not scroll while the
						// header is zooming.
						return true;
					} else{
						pullStartY = ev.getY();
					}
				}break;
					
				case MotionEvent.ACTION_UP: {
					AppLog.verbose(TAG, "\t ACTION_UP");
					// onPullRelease reads the header's layout height, not the drag fields, so
					// clearing them first does not change its result.
					resetPullState();
					onPullRelease();
				}break;
				
				case MotionEvent.ACTION_POINTER_UP: {
					AppLog.verbose(TAG, "\t ACTION_POINTER_UP");
					
				}break;
					
				default: {
					AppLog.verbose(TAG, "\t default");
				}break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
    /**
     * Used both when the base height is set and on each animator frame. It writes the layout
     * height and then notifies the listener.
     */
    public void setHeaderViewHeight(int height){
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        notifyHeightChange(height);
    }

    private void notifyHeightChange(int currentHeight) {
    	if (heightChangeListener != null) {
    		// maxHeight is headerHeight * maxScale truncated to int; for example, 600 * 3.0 gives
    		// 1800.
    		heightChangeListener.onHeaderHeightChanged(currentHeight, headerHeight, (int)(headerHeight * maxScale));
    	}
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }
    
    protected void cancelAnimation() {
    	// Stops the animation, detaches this view from it, clears the refresh flag and drops the
    	// reference.
    	if (zoomAnimator != null) {
    		zoomAnimator.cancel();
			zoomAnimator.removeAllListeners();
			zoomAnimator.removeAllUpdateListeners();
			refreshTriggered = false;
			zoomAnimator = null;
    	}
    }
    
    protected void startAnimation(long duration) {
		AppLog.verbose(TAG, "startAnimation -> " + duration);
    	cancelAnimation();

    	// Starts from the header's current layout height and animates back to the base height.
    	int currentHeight = headerContainer.getLayoutParams().height;
    	int targetHeight = headerHeight;
		AppLog.verbose(TAG, "\t currentHeight -> " + currentHeight + " targetHeight -> " + targetHeight);

    	zoomAnimator = ValueAnimator.ofInt(currentHeight, targetHeight);
    	zoomAnimator.setInterpolator(sInterpolator);
		zoomAnimator.setDuration(duration);
		zoomAnimator.addUpdateListener(this);
		zoomAnimator.addListener(this);
		
		// With a base of 600 the limit is 330. Starting at 1000 gives 400 and triggers a refresh,
		// while starting at 900 gives 300 and does not.
		if (currentHeight - targetHeight > targetHeight * 0.55f) {
        	// 触发刷新
        	refreshTriggered = true;
        } else {
        	refreshTriggered = false;
        }
		zoomAnimator.start();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Set by startAnimation and cleared by cancelAnimation, so only an animation that is not
        // cancelled leads to onRefresh.
        if (refreshTriggered) {
            onRefresh();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // ofInt produces Integer values, and each frame applies that value as the header height.
        int value = (Integer)animation.getAnimatedValue();
        setHeaderViewHeight(value);
    }
    
    /**
     * get the real view bottom with header zoom scaled
     */
    public int getHeaderBottom() {
        // The visible rect is in window coordinates. While its top is below the window's top edge,
        // the visible height is returned; otherwise the result is 0, which keeps zooming off once
        // the header has scrolled up past that edge.
        sTempRect.set(0,0,0,0);
        headerContainer.getGlobalVisibleRect(sTempRect);
        return sTempRect.top > 0 ? sTempRect.height() : 0; 
    }
    
    /**
     * Receives both the pull refresh and the bottom load-more; both calls only happen when
     * refreshMode is 1.
     */
    public interface OnRefreshListener
    {
    	public void onRefresh();
    	public void onLoadMore();
    }
    
    public interface OnHeaderHeightChangeListener {
    	/**
    	 * called when the header's layout height is changed
    	 * 
    	 * @param currentHeight - The current layout height of header view
    	 * @param headerHeight - The original layout height of header view 
    	 * @param maxHeight - The max layout height of header view
    	 */
    	public void onHeaderHeightChanged(int currentHeight, int headerHeight, int maxHeight);
    }
    
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
    	this.refreshListener = refreshListener;
    }
    
    public void setOnHeaderHeightChangeListener(OnHeaderHeightChangeListener heightListener) {
    	this.heightChangeListener = heightListener;
    }
    
    /**
     * Read in onScrollStateChanged. When it is false, reaching the end does not load more.
     */
    public void setAutoLoadMore(boolean autoLoadMore){
    	this.autoLoadMore = autoLoadMore;
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			int count = getCount();
			int lastVisiblePosition = getLastVisiblePosition();
			// The pre-decrement makes count the last index. For example, a count of 15 requires
			// the last visible position to be 14, the last row, which is a footer.
			if(count > 0 && lastVisiblePosition == --count && autoLoadMore){
				onLoadMore();
			}
		}
		// The caller's listener is told after this view has done its own end-of-list check.
		if(scrollListener != null){
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Scroll position updates are passed on unchanged.
		if(scrollListener != null){
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

}
