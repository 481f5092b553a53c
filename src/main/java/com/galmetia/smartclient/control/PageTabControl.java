/*
 * Hosts one lazily created child content fragment inside a tab page and lets the ScooterConnection
 * decide when it is loaded and unloaded. In onActivityCreated the page registers the loader under
 * getContentKey. The loader's start creates the fragment, isReady reports whether it exists, and
 * stop pops it off the child back stack. The page also passes stateListener, whose success and
 * failure forward pause and resume to the content. Content is created only once the AppConfig
 * singleton reports an email and an initialized state, and onDestroyView hands the same key back
 * to the connection.
 */
package com.galmetia.smartclient.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.device.ActionCallback;
import com.galmetia.smartclient.device.ScooterConnection;
import com.galmetia.smartclient.device.TaskStateListener;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;

import app.log.AppLog;

public abstract class PageTabControl extends TitledPage {

    private BaseFragment content;

    /**
     * onSuccess maps to pausing the content and onFail to resuming it; both do nothing while no
     * content exists or it is detached from an activity.
     */
    private ActionCallback stateListener = new ActionCallback() {
        @Override
        public void onSuccess() {
            onFragmentPaused();
        }

        @Override
        public void onFail() {
            onFragmentResumed();
        }
    };

    private TaskStateListener loader = new TaskStateListener() {
        @Override
        public void start() {
            // create content if not loaded
            if (content == null)
            {
                loadContent();
            }
        }

        @Override
        public boolean isReady() {
            // True when content was created
            return content != null;
        }

        @Override
        public void stop() {
            if (content != null)
            {
                unloadContent();
            }
        }
    };

    /**
     * Returns true only when a new fragment was committed. It returns false when the user is not
     * ready, content already exists, the activity is gone or finishing, or createContentFragment
     * returned something that is not a BaseFragment.
     */
    private boolean loadContent() {
        boolean hasEmail = AppConfig.getInstance().hasEmail();
        boolean isInitialized = AppConfig.getInstance().isInitialized();

        if (hasEmail && isInitialized) {
            if (content == null) {
                Fragment fragment = createContentFragment();

                if (this.getActivity() != null && !this.getActivity().isFinishing() && fragment instanceof BaseFragment)
                {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, fragment);
                    ft.addToBackStack(null);
                    // Allowing state loss lets loading go ahead even if it is triggered after the
                    // host saved its state; the back stack entry is what unloadContent later pops.
                    ft.commitAllowingStateLoss();

                    AppLog.debugTagged("PageControlTab", "loadContent: " + fragment.getClass().getSimpleName());

                    content = (BaseFragment)fragment;
                    return true;
                }
                AppLog.debugTagged("PageControlTab", "loadContent: invalid content page: " + fragment);
            }
        }
        else
            AppLog.debugTagged("PageControlTab", "loadContent: user not ready: " + getClass().getSimpleName() + " " + hasEmail + " " + isInitialized);

        return false;
    }

    private void unloadContent()
    {
        // Pops entries one at a time until the child back stack is empty, for example 2 -> 1 -> 0,
        // after which the loop ends and content is cleared. A failing pop is logged and counted,
        // and after 100 failures with exactly one entry left the loop gives up.
        int stackSize = getChildFragmentManager().getBackStackEntryCount();
        int exceptionCount = 0;
        while (stackSize > 0) {
            try {
                getChildFragmentManager().popBackStackImmediate();
            } catch (Exception ex) {
                exceptionCount ++;
                AppLog.debugTagged("PageControlTab", "unloadContent: err: " + ex.getMessage() + "," + Utils.getStackTrace(ex));
            }
            int newSize = getChildFragmentManager().getBackStackEntryCount();

            AppLog.debugTagged("PageControlTab", "unloadContent: " + this.getClass().getSimpleName() + " : " + stackSize + " -> " + newSize + "," + exceptionCount);

            if (exceptionCount >= 100 && newSize == 1) {
                AppLog.errorTagged("PageControlTab", " unloadContent() skip, too many exceptions");
                break;
            }
            stackSize = newSize;
        }
        content = null;
    }

    public abstract Fragment createContentFragment();
    public abstract String getContentKey();

    public abstract int getContentIndex();

    @Override
    public void onFragmentPaused() {
        if (content != null && content.getActivity() != null) {
            AppLog.debugTagged("PageControlTab", "onFragmentPaused: " + getClass().getSimpleName());
            content.onFragmentPaused();
        }
    }

    @Override
    public void onFragmentResumed() {
        if (content != null && content.getActivity() != null) {
            AppLog.debugTagged("PageControlTab", "onFragmentResumed: " + getClass().getSimpleName());
            content.onFragmentResumed();
        }
        else {
            AppLog.debugTagged("PageControlTab", "onFragmentResumed: skip " + getClass().getSimpleName() + ", PageContent=" + content);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
        {
            // After recreation the child fragment manager brings back the old back stack, so it is
            // emptied here and content is rebuilt fresh through the loader.
            unloadContent();
        }

        ScooterConnection manager = getPageManager();
        // Nothing is registered when no connection is available, so such a page never loads its
        // content.
        if (manager != null) {
            String key = getContentKey();
            manager.subscribe(key, loader);
            manager.requestWithCallback(key, stateListener);
            manager.sendCommand(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }

    @Override
    public void onDestroyView() {
        ScooterConnection manager = getPageManager();
        if (manager != null) {
            String key = getContentKey();
            manager.connect(key);
            manager.unsubscribe(key);
            manager.sendData(key);
        }
        super.onDestroyView();
    }
}
