package tv.garvoza.professional.ui.view.slideMenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts an activity's content into a SlidingMenu, above the behind (menu) view. The activity hands
 * on its lifecycle calls and both content views. In onPostCreate the SlidingMenu takes the
 * content's place in the window: the whole window content, action bar included, when sliding the
 * action bar is enabled, or else only the activity's content view.
 */
public class SlidingMenuHelper {

    private static final String KEY_MENU_SHOWING = "SlidingMenuHelper.menuShowing";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private boolean slidingActionBarEnabled = false;

    public SlidingMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        View content;
        ViewGroup parent;
        if (slidingActionBarEnabled) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
            content = parent.getChildAt(0);
        } else {
            content = viewAbove;
            parent = (ViewGroup) viewAbove.getParent();
        }
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int index = parent.indexOfChild(content);
        parent.removeView(content);
        parent.addView(slidingMenu, index, params);
        slidingMenu.setContent(content);

        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_SHOWING)) {
            slidingMenu.showMenu(false);
        }
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        this.slidingActionBarEnabled = slidingActionBarEnabled;
    }

    /**
     * Looks in the sliding menu, which holds the behind view before onPostCreate and both views
     * after.
     */
    public View findViewById(int id) {
        return slidingMenu != null ? slidingMenu.findViewById(id) : null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_SHOWING, slidingMenu.isMenuShowing());
    }

    /**
     * The view is already in the activity's window; onPostCreate moves it into the menu. The menu
     * sizes both views itself, so the params are not kept.
     */
    public void setContent(View v, ViewGroup.LayoutParams params) {
        viewAbove = v;
    }

    public void setBehindContent(View v, ViewGroup.LayoutParams params) {
        slidingMenu.setMenu(v);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle(true);
    }

    public void showContent() {
        slidingMenu.showContent(true);
    }

    public void showMenu() {
        slidingMenu.showMenu(true);
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu(true);
    }

    /**
     * Back shows the content again while the menu shows.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
