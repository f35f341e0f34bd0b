package tv.garvoza.professional.ui.view.swipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swipe reveals on one row, in the order they were added (index 0 first).
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
