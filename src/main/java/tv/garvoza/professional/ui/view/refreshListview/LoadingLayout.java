/*
 * Contract for a pull-to-refresh indicator view: it reports its height, reacts to the pull,
 * release, refreshing and reset states of a BasePullToRefresh, and accepts replacement labels.
 */
package tv.garvoza.professional.ui.view.refreshListview;

public interface LoadingLayout {
	
	public int getLoadingLayoutHeight();
	
	public void onPull(BasePullToRefresh refreshView);

	public void onRefreshing(BasePullToRefresh refreshView);

	public void onRelease(BasePullToRefresh refreshView);

	public void onReset(BasePullToRefresh refreshView);

	public void setPullLabel(String pullLabel);

	public void setRefreshingLabel(String refreshingLabel);

	public void setReleaseLabel(String releaseLabel);
	
	public void setTimeLabelVisible(boolean visible);

}
