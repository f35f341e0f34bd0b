package tv.garvoza.professional.ui.view.refreshListview;

import android.view.View;

/**
 * Receives the view that was selected.
 */
public interface ViewCallback {
	public abstract void onViewSelected(View view);
}
