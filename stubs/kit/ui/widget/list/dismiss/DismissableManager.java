/*
 * Stand-in (kit.ui.widget.list): decides per list item whether a swipe may dismiss it; adds
 * isFixedNotDismissable to ListViewAnimations' DismissableManager for items that never move.
 */
package kit.ui.widget.list.dismiss;

public interface DismissableManager extends com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager {

    boolean isFixedNotDismissable(long id, int position);
}
