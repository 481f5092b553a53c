/*
 * Shows a web-view page whose loading is handed to a MyProfilePresenter, which gets this fragment
 * as its ProfileView. The presenter reaches the web view and loading spinner through getWebView
 * and getLoadingView, the page arguments through getPageArguments, and the host activity through
 * getHostActivity. The header title is picked from the presenter's query string. Back presses go
 * through the navigation helper when the account settings fragment is on the stack.
 */
package com.galmetia.smartclient.pages.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.fragments.BaseFragment2;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;

import logging.Logger;

public class MyProfile extends BaseFragment2 implements ProfileView {
    /**
     * Created during construction with this fragment as its view, so it exists before onCreateView
     * calls load() and lasts as long as this fragment instance.
     */
    private MyProfilePresenter presenter = new MyProfilePresenter(this);

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public ObservableWebView getWebView() {
        // getView() is null until onCreateView has returned and again after the view is destroyed,
        // so callers of this method and getLoadingView must handle a null result.
        if (null != this.getView()) {
            return this.getView().findViewById(R.id.galmetia_web_page_webview);
        }
        return null;
    }

    @Override
    public CircleLoadingView getLoadingView() {
        if (null != this.getView()) {
            return this.getView().findViewById(R.id.loading_web_progress);
        }
        return null;
    }

    @Override
    public BackgroundStyle getBackgroundStyle() {
        return BackgroundStyle.DARK_GREY_TRANSPARENT;
    }

    @Override
    public String getTitleText() {
        String query = presenter.getQuery();
        // The query must match a case exactly; for example "page=bill" gives the bills title,
        // while the same keys in another order or with an extra parameter fall through to the
        // default profile header.
        switch (query) {
            case "page=profile":
                return getString(R.string.profile_title);
            case "page=overview&type=add-on":
                return getString(R.string.top_navigation_account_settings_addon);
            case "page=bill":
                return getString(R.string.top_navigation_account_settings_bills);
            default:
                return getString(R.string.account_setting_header_profile);
        }
    }

    @Override
    public NavigationType getNavigationType() {
        return NavigationType.CLOSE;
    }

    @Override
    public Bundle getPageArguments() {
        // The presenter reads its arguments through this method, so it sees whatever Bundle was
        // set on the fragment, or null if none was set.
        return getArguments();
    }

    @Override
    public void onBackPressed() {
        // When the account settings fragment is present, the navigation helper pops back to it;
        // otherwise the base fragment's back handling runs.
        if (NavigationHelper.hasFragment(this.getActivity(), R.id.accountSettingFragment)) {
            NavigationHelper.navigateBack(this.getActivity());
        } else {
            super.onBackPressed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug("MyProfile", "onCreateView");
        NavigationHelper.initNavigation(this);

        final View view = inflater.inflate(R.layout.fragment_webview_content, container, false);
        // load() is called before the inflated view is returned, so within this call getWebView
        // and getLoadingView still return null.
        presenter.load();

        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.debug("MyProfile", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen is tracked again each time.
        Analytics.trackScreen(AnalyticsScreen.MY_ACCOUNT);
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }
}
