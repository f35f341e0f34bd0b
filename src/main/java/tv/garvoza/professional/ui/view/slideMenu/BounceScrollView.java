/*
 * ScrollView that, while its scroll position sits at the top or bottom edge, drags its first child
 * by half of each finger movement and animates it back on release. onTouchEvent feeds each event
 * to handleTouchEvent before normal scrolling. The child's pre-drag bounds are stored in
 * originalBounds at the first edge drag, and an empty rect means no offset is in effect.
 * restorePosition lays the child back out at those bounds, plays a 200 ms slide to cover the jump,
 * and empties the rect.
 */
package tv.garvoza.professional.ui.view.slideMenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {
	private View content;
	private final Rect originalBounds;
	private boolean moved;
	private float lastY;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.originalBounds = new Rect();
		this.moved = false;
	}

	@Override
	protected void onFinishInflate() {
		// The child is captured only after inflation, so with no inflated child content stays null
		// and touches get no bounce.
		if (getChildCount() > 0) {
			this.content = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.content != null) {
			handleTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void handleTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (hasOffset()) {
				restorePosition();
			}
			this.moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float y = this.lastY;
			float event_y = ev.getY();
			// the first move event only records its position
			int d = 0;
			if (this.moved) {
				// Positive when the finger moves up: lastY 300 and a new y of 280 give d = 20, and
				// the child then moves up 10 px. Integer halving makes a d of 1 or -1 move
				// nothing.
				d = (int) (y - event_y);
			}
			this.lastY = event_y;
			if (isAtScrollEdge()) {
				// Bounds are captured once per drag, so the rect keeps the resting position while
				// layout shifts accumulate.
				if (this.originalBounds.isEmpty()) {
					this.originalBounds.set(this.content.getLeft(), this.content.getTop(), this.content.getRight(),
							this.content.getBottom());
				}
				this.content.layout(this.content.getLeft(), this.content.getTop() - d / 2, this.content.getRight(),
						this.content.getBottom() - d / 2);
			}
			this.moved = true;
			break;
		}
	}

	public void restorePosition() {
		// The deltas are relative to the position set by the layout call below; with an original
		// top of 0 the child slides from its dragged offset back to rest.
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, this.content.getTop(), this.originalBounds.top);
		anim.setDuration(200);
		this.content.startAnimation(anim);
		this.content.layout(this.originalBounds.left, this.originalBounds.top, this.originalBounds.right,
				this.originalBounds.bottom);
		this.originalBounds.setEmpty();
	}

	public boolean hasOffset() {
		return !this.originalBounds.isEmpty();
	}

	public boolean isAtScrollEdge() {
		// sh is the largest scroll offset: a 1500 px child in a 1000 px view gives 500 for the
		// bottom edge. When the child is shorter than the view, sh is negative and only a scroll
		// of 0 matches.
		int sh = this.content.getMeasuredHeight() - getHeight();
		int y = getScrollY();
		return 0 == y || sh == y;
	}
}
