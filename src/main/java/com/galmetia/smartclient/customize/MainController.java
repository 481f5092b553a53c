/*
 * Implements ScooterConnection by forwarding commands and listeners to a MainPagerController and
 * by keeping a fragment back stack of menu pages in a container view layered over the pager. setup
 * must run first to store the fragment manager, container and pager; bind or refreshPager then
 * sets bound, and until then every interface method returns early (isConnected returns false).
 * Menu pages are replaced into the container and pushed on the back stack under their class simple
 * name. The container is shown and the pager paused when a page loads into a hidden container, and
 * hidden when the stack empties. The pager-ready callback sends the user to the login page when no
 * email is stored or the config is not initialized.
 */
package com.galmetia.smartclient.customize;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmetia.smartclient.control.HostedFragment;
import com.galmetia.smartclient.control.ble.MainPageTabAdapter;
import com.galmetia.smartclient.device.ActionCallback;
import com.galmetia.smartclient.device.ScooterConnection;
import com.galmetia.smartclient.device.TaskStateListener;
import com.galmetia.smartclient.login.LoginFragment;
import com.galmetia.smartclient.model.AppConfig;

import app.log.AppLog;

public class MainController implements ScooterConnection {
    private FragmentManager fragmentManager;
    private MainPagerController blePairBar;
    private View container;
    private boolean bound;
    /**
     * Runs after a pager bind or refresh sequence; disconnect clears the menu stack and loads
     * LoginFragment.
     */
    private MainPagerController.PagerReadyCallback blePairListener = new MainPagerController.PagerReadyCallback() {
        @Override
        public void onReady() {
            if (!AppConfig.getInstance().hasEmail() || !AppConfig.getInstance().isInitialized()) {
                MainController.this.disconnect();
            }
        }
    };

    /**
     * Finds the top page by using the back-stack entry name as a fragment tag. This works because
     * loadMenuContent uses the same simple class name for both. Returns null on an empty stack.
     */
    private HostedFragment getTopMenuPage() {
        int count = fragmentManager.getBackStackEntryCount();
        if (count <= 0) {
            return null;
        }

        FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
        return (HostedFragment) fragmentManager.findFragmentByTag(backEntry.getName());
    }

    /**
     * Clears every menu page first so the selected pager page is not left covered by the
     * container.
     */
    private void selectPagerPage(int page) {
        popMenuContent(true);
        blePairBar.gotoPage(page);
    }

    /**
     * With clear set, the whole stack is popped so the new page becomes the only entry. The pager
     * is paused only when the container was hidden; if it was already visible, the pager state is
     * left as is.
     */
    private void loadMenuContent(HostedFragment newPage, boolean clear) {
        if (clear) {
            popMenuContent(true);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        final String newTag = newPage.getClass().getSimpleName();
        AppLog.debugTagged("MainController", "loadMenuContent: " + newTag);
        transaction.replace(container.getId(), newPage, newTag);
        transaction.addToBackStack(newTag);
        transaction.commit();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
            this.blePairBar.onPause();
        }
    }

    /**
     * popBackStackImmediate makes the count read after each pop current. Returns the remaining
     * depth, or -1 when unbound. Example: with 3 entries, all=false pops one and returns 2 with
     * the container still visible; all=true returns 0 and hides the container.
     */
    private int popMenuContent(boolean all) {
        if (!bound) {
            return -1;
        }
        int count = fragmentManager.getBackStackEntryCount();
        while (count > 0) {
            fragmentManager.popBackStackImmediate();
            int curCount = fragmentManager.getBackStackEntryCount();
            AppLog.debugTagged("MainController", "popMenuContent:  stack change: " + count + " -> " + curCount);

            count = curCount;
            if (all == false) {
                break;
            }
        }
        if (count == 0 && View.GONE != container.getVisibility()) {
            container.setVisibility(View.GONE);
        }
        return count;
    }

    @Override
    public void connect(String tag) {
        if (!bound) {
            return;
        }
        blePairBar.removeCommandListener(tag);
    }

    @Override
    public void sendData(String data) {
        if (!bound) {
            return;
        }
        AppLog.debugTagged("MainController", "onRegisterDetached:<<<< " + data + " : " + data.hashCode());
        blePairBar.sendData(data);
    }

    @Override
    public void addControl(HostedFragment page) {
        if (!bound) {
            return;
        }
        AppLog.debugTagged("MainController", "loadMenuSubPage... ");
        loadMenuContent(page, false);
    }

    @Override
    public void sendCommand(String data) {
        if (!bound) {
            return;
        }
        AppLog.debugTagged("MainController", "onRegisterAttached:>>>> " + data + " : " + data.hashCode());
        blePairBar.sendCommand(data);
    }

    @Override
    public boolean isConnected() {
        if (!bound) {
            return false;
        }
        boolean handled = false;
        HostedFragment fragment = this.getTopMenuPage();
        if (fragment != null) {
            if (true == fragment.shouldSkipBack()) {
                AppLog.debugTagged("MainController", "backPressed: self handled...");
            } else if (fragment instanceof LoginFragment) {
                AppLog.debugTagged("MainController", "backPressed: login page exit...");
                return handled;
            } else {
                AppLog.debugTagged("MainController", "backPressed: popping: " + fragment.getTag());
                // Only 0 means the last menu page was just removed; -1 cannot occur here because
                // bound was already checked.
                if (0 == popMenuContent(false)) {
                    blePairBar.onResume();
                }
            }
            handled = true;
        } else {
            AppLog.debugTagged("MainController", "backPressed: no menu page present...");
            blePairBar.isConnected();
        }
        return handled;
    }

    @Override
    public void removeControl(HostedFragment page) {
        if (!bound) {
            return;
        }
        AppLog.debugTagged("MainController", "loadMenuPage... ");
        loadMenuContent(page, true);
    }

    /**
     * Needs a successful setup, since a null container or pager fails here with a warning. Starts
     * the pager binding at page 0 and marks the controller bound.
     */
    public boolean bind(MainPageTabAdapter pageAdapter) {
        if (container == null || blePairBar == null || pageAdapter == null) {
            AppLog.warnTagged("MainController", "bind: invalid argument...");
            return false;
        }

        blePairBar.executePagerBindingSequence(pageAdapter, 0, blePairListener);

        bound = true;
        AppLog.debugTagged("MainController", "bind: complete...");
        return true;
    }

    @Override
    public void requestWithCallback(String data, ActionCallback callback) {
        if (!bound) {
            return;
        }
        blePairBar.addStateChangeListener(data, callback);
    }

    public void hideBlePairBar() {
        if (blePairBar != null)
            this.blePairBar.hideBlePairBar();
        else
            AppLog.warnTagged("MainController", "hideBlePairBar:skip(null)");
    }

    @Override
    public void disconnect() {
        if (!bound) {
            return;
        }
        AppLog.debugTagged("MainController", "loadLoginPage... ");
        blePairBar.resetCommands();
        removeControl(LoginFragment.newInstance());
    }

    /**
     * Pauses the pager only while the container is hidden; container must already be set by setup.
     */
    public void showBlePairBar() {
        if (View.GONE == container.getVisibility()) {
            this.blePairBar.onPause();
        }
    }

    /**
     * Resumes the pager under the same hidden-container condition.
     */
    public void hideBottomBar() {
        if (View.GONE == container.getVisibility()) {
            this.blePairBar.onResume();
        }
    }

    public void saveState(Bundle outState) {
        blePairBar.onSaveInstanceState(outState);
    }

    /**
     * Same checks as bind but without an adapter; runs the refreshing sequence and also sets
     * bound.
     */
    public boolean refreshPager() {
        if (container == null || blePairBar == null) {
            AppLog.warnTagged("MainController", "bind: invalid argument...");
            return false;
        }

        blePairBar.executePagerRefreshingSequence(blePairListener);

        bound = true;
        AppLog.debugTagged("MainController", "refreshPager: complete...");
        return true;
    }

    /**
     * Any null argument leaves the fields unchanged and still returns this, so a following bind
     * fails its check. findViewById may yield null for an unknown dockId, which bind then rejects.
     */
    public MainController setup(FragmentManager fManager, ViewGroup rootContainer, int dockId, MainPagerController useBlePairBar) {
        if (fManager == null || rootContainer == null || useBlePairBar == null) {
            AppLog.warnTagged("MainController", "setup: invalid argument...");
            return this;
        }
        fragmentManager = fManager;
        container = rootContainer.findViewById(dockId);
        blePairBar = useBlePairBar;

        AppLog.debugTagged("MainController", "setup: complete...");
        return this;
    }

    @Override
    public void subscribe(String data, TaskStateListener callback) {
        if (!bound) {
            return;
        }
        blePairBar.addCommandListener(data, callback);
    }

    @Override
    public void unsubscribe(String data) {
        if (!bound) {
            return;
        }
        blePairBar.removeStateChangeListener(data);
    }

    @Override
    public void setState(int page, boolean enableBottomBar) {
        if (!bound) {
            AppLog.debugTagged("MainController", "loadMainPage:skip(not ready)");
            return;
        }
        AppLog.debugTagged("MainController", "loadMainPage: " + enableBottomBar + "," + page);
        if (enableBottomBar) {
            popMenuContent(true);
            blePairBar.executeReloadSequence(0);
        } else {
            selectPagerPage(page);
        }
    }
}
