package tv.garvoza.professional.ui.view.swipeListView;

/**
 * Fills the swipe menu of a row with its items. Called once for each row view the list builds.
 */
public interface MenuCreator {

    void create(SwipeMenu menu);
}
