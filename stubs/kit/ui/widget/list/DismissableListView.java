/*
 * Stand-in for the kit.ui.widget.list swipe-to-dismiss list (an outside library the app names but
 * no registry serves). It hands the work on to ListViewAnimations' DynamicListView: the dismiss
 * callback is its OnDismissCallback, and the manager's two answers become its single
 * isDismissable (a card is dismissable only when allowed and not fixed).
 */
package kit.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import kit.ui.widget.list.dismiss.DismissableCallback;
import kit.ui.widget.list.dismiss.DismissableManager;

public class DismissableListView extends DynamicListView {

    public DismissableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDismissableCallback(DismissableCallback callback) {
        enableSwipeToDismiss(callback);
    }

    public void setDismissableManager(final DismissableManager manager) {
        if (manager == null) {
            super.setDismissableManager(null);
            return;
        }
        super.setDismissableManager((id, position) ->
                manager.isDismissable(id, position) && !manager.isFixedNotDismissable(id, position));
    }
}
