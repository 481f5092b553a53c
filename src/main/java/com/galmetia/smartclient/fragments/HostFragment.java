/*
 * Sends the user either to the home screen or to the login page, depending on whether AppSession
 * is initialized and logged in, and rechecks this on every resume. For logged-in sessions it
 * updates the region on create and listens for a login type change to pass to the
 * activity-scoped LoginViewModel. It also applies profile redirects through ProfileRedirector. Its
 * child-fragment lookup lets others reach HomeFragment for refreshes, and back press finishes the
 * activity.
 */
package com.galmetia.smartclient.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.galmetia.shared.domain.LoginType;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.domain.PrefsObserver;
import com.galmetia.smartclient.domain.ProfileRedirector;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.login.LoginPage;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.model.LoginTypeStore;
import com.galmetia.smartclient.viewmodel.LoginViewModel;

import java.util.List;

import region.RegionManager;

import logging.Logger;

public class HostFragment extends Fragment {

    private LoginViewModel viewModel;
    private final ProfileRedirector profileRedirector = new ProfileRedirector();
    /**
     * Acts once: on the first change to the "loginType" key (compared case-insensitively) it
     * copies a non-null login type into the view model and then unregisters itself. A null type is
     * skipped, but the listener still unregisters.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("loginType".equalsIgnoreCase(key)) {
                LoginType type = LoginTypeStore.get().getLoginType();
                Logger.debug("HostFragment", "On LoginType changed " + type);
                if (type != null) {
                    viewModel.setLoginType(type);
                }
                AppSession.getInstance().removePrefListener(prefListener);
            }
        }
    };

    /**
     * Updates the region with the server URL and the stored login type only when the session is
     * both initialized and logged in; otherwise nothing happens.
     */
    private void syncLoginType() {
        if (AppSession.getInstance().isInitialized() && AppSession.getInstance().isLoggedIn()) {
            RegionManager.getInstance().updateRegion(NetworkUtils.getServerUrl(), LoginTypeStore.get().getLoginType());
        }
    }

    private boolean isLoginPageShown() {
        LoginPage login = findFragment(LoginPage.class);
        return login == null ? false : true;
    }

    /**
     * The listener stays registered until the login type changes or the view is destroyed.
     */
    private void observeLoginType() {
        AppSession.getInstance().addPrefListener(prefListener);

        PrefsObserver observer = new PrefsObserver();
        observer.observe("loginType", LoginTypeStore.get());
    }

    /**
     * Makes the background transparent before navigating. Any exception thrown during navigation
     * is logged rather than propagated.
     */
    private void navigate(int action) {
        try {
            if (getView() != null) {
                getView().setBackgroundColor(Color.TRANSPARENT);
            }
            NavigationHelper.navigateTo(getActivity(), action);
        }
        catch (Exception e) {
            Logger.warn("HostFragment", NetworkUtils.getErrorMessage(e));
        }

    }

    private void logChildFragments() {
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment f : fragments) {
                Logger.debug("HostFragment", "f count:" + fragments.size()
                        + ", id:" + f.getId()
                        + ", tag:" + f.getTag()
                        + ", class:" + f.getClass().getSimpleName());
            }
        }
        catch (Exception e) {
            Logger.error("HostFragment", NetworkUtils.getErrorMessage(e));
        }
    }

    private void navigateToHome() {
        navigate(R.id.action_to_homeFragment);
    }

    // ---------------------------------------------------------------------------------------------
    // Public Method
    // ---------------------------------------------------------------------------------------------
    public <T extends Fragment> T findFragment(Class<T> fragmentClass) {
        // Matches child fragments by exact class name and returns the first match, or null when
        // none matches or an exception occurs.
        try {
            List<Fragment> fs = getChildFragmentManager().getFragments();
            for (Fragment f : fs) {
                Logger.debug("HostFragment", "fs count:" + fs.size() + ", f class:" + f.getClass().getName());
                if (f.getClass().getName().equals(fragmentClass.getName())) {
                    return (T) f;
                }
            }
        }
        catch (Exception e) {
            Logger.error("HostFragment", NetworkUtils.getErrorMessage(e));
        }
        return null;
    }

    public void refreshPage() {
        // Delegates the refresh to the child HomeFragment, and logs and returns when none is
        // attached.
        HomeFragment hFragmet = findFragment(HomeFragment.class);
        if (hFragmet == null) {
            Logger.error("HostFragment", "refreshPage - there is not HomeFragment");
            return;
        }

        hFragmet.refreshPage();
    }

    // ---------------------------------------------------------------------------------------------
    // Override Methods
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.debug("HostFragment", "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The region update runs before the view is created.
        syncLoginType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("HostFragment", "onCreateView");

        if (getActivity() != null) {
            // The view model is scoped to the activity, so it is shared with other fragments of
            // the same activity.
            viewModel = (new ViewModelProvider(getActivity())).get(LoginViewModel.class);
        }

        // Logged-in sessions observe the login type, apply any pending profile redirect and go
        // home; all other sessions go to the login page.
        if (AppSession.getInstance().isInitialized() && AppSession.getInstance().isLoggedIn()) {
            observeLoginType();
            profileRedirector.redirect("AppSettings_redirect_profile", AppSession.getInstance());
            navigateToHome();
        }
        else {
            navigate(R.id.action_host_fragment_to_loginPage);
        }

        // Tied to the view lifecycle, so the callback is removed when the view is destroyed; while
        // it is active, back press closes the activity.
        this.getActivity().getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                getActivity().finish();
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("HostFragment", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("HostFragment", "onDestroyView");
        AppSession.getInstance().removePrefListener(prefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug("HostFragment", "onPause");
        // Clears the redirector callback while paused; onResume calls redirect again.
        profileRedirector.setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("HostFragment", "onResume");

        // Navigation to login is needed unless the session is both initialized and logged in.
        boolean needNavToLogin = AppSession.getInstance().isInitialized() && AppSession.getInstance().isLoggedIn() ? false : true;
        // Skips navigation when the login page is already a child, so repeated resumes do not open
        // it again.
        if (needNavToLogin && !isLoginPageShown()) {
            Logger.debug("HostFragment", "need navigate to login page.");
            navigate(R.id.action_host_fragment_to_loginPage);
        }
        else {
            profileRedirector.redirect("AppSettings_redirect_profile", AppSession.getInstance());
        }

        logChildFragments();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("HostFragment", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("HostFragment", "onStop");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
