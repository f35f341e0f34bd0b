package tv.garvoza.professional.ui.view.refreshListview;

import android.view.View;

/**
 * Sets the empty view on the list itself, past its overridden setEmptyView.
 */
public interface ViewCallback {
	public abstract void setEmptyViewInternal(View emptyView);
}
