/*
 * Stand-in (kit.ui.widget.list): the swipe-to-dismiss callback, ListViewAnimations' OnDismissCallback
 * under the name the app uses.
 */
package kit.ui.widget.list.dismiss;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

public interface DismissableCallback extends OnDismissCallback {
}
