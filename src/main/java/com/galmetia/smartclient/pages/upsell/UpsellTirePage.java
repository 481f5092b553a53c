/*
 * Shows the tire upsell web page in an ObservableWebView, posting to the UP_SELL_TIRE URL once
 * AccountHelper reports ready. The fragment's arguments are passed to PostUrlFactory to build the
 * request. The web client sends tel: links to the dialer and shop-finder links to an external
 * viewer, and keeps other navigation inside the web view. Both back and the close button always
 * show a confirm dialog, and confirming finishes the flow.
 */
package com.galmetia.smartclient.pages.upsell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import c8.UpsellWebViewClient;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.control.CircleLoadingView;
import com.galmetia.smartclient.control.ObservableWebView;
import com.galmetia.smartclient.data.request.PostUrlFactory;
import com.galmetia.smartclient.helper.AccountHelper;
import com.galmetia.smartclient.helper.DialogHelper;
import com.galmetia.smartclient.helper.AnalyticsTracker;
import com.galmetia.smartclient.helper.NavigationHelper;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;

import e8.UpsellBinding;

import logging.Logger;

public class UpsellTirePage extends Fragment implements ObservableWebView.LoadingListener {
    private UpsellBinding binding;

    /**
     * This fragment is also the LoadingListener, so the same object supplies the loading view.
     */
    private final UpsellWebViewClient webViewClient = new UpsellWebViewClient(this) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Uri uri = request.getUrl();
            final String url = uri.toString();
            Logger.debug("UpsellTirePage",
                    "shouldOverrideUrlLoading: " + url);

            // Checked before the shop rule, so a URL that matches both opens the dialer.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.debug("UpsellTirePage", "shouldOverrideUrlLoading: no dialer for " + url);
                }
                return true;
            }

            // URLs containing findus/?shop open outside the app with ACTION_VIEW. Returning true
            // stops the WebView from loading them.
            if (url.contains("findus/?shop")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }

            return false;
        }
    };

    private ObservableWebView getWebView() {
        return binding.webView;
    }

    @Override
    public CircleLoadingView getLoadingView() {
        return binding.loadingView;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug("UpsellTirePage", "onCreateView");
        NavigationHelper.inject(this);
        binding = UpsellBinding.inflate(inflater, container, false);
        setupListeners();
        setupWebView();
        loadPostUrlWhenReady();
        return binding.getRoot();
    }

    private void loadPostUrlWhenReady() {
        AccountHelper.ensureReady(requireActivity(), new AccountHelper.AccountCallback() {
            @Override
            public void onComplete() {
                postToWebView(buildUrlAndPostData());
            }
        });
    }

    private PostUrlFactory.UrlAndPostData buildUrlAndPostData() {
        // Unlike UpsellPage, the arguments bundle is forwarded, so the caller's arguments reach
        // PostUrlFactory. A fragment with no arguments passes null.
        final PostUrlFactory.Type type = PostUrlFactory.Type.UP_SELL_TIRE;
        final Bundle args = getArguments();
        // isProUser returns true, so getProUrlAndPostData is the call made.
        return isProUser()
            ? PostUrlFactory.getProUrlAndPostData(type, args)
            : PostUrlFactory.getPaUrlAndPostData(type, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), "UPSELL_TIRE");
        Analytics.setScreen(AnalyticsScreen.UPSELL_TIRE);
        // Reloads whatever page is current each time the fragment resumes, for example after
        // returning from the dialer or an external link.
        getWebView().reload();
    }

    private void showLeaveDialog() {
        DialogHelper.showConfirm(
                requireActivity(),
                new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming finishes the flow through NavigationHelper.finishFlow.
                        // Cancelling leaves the page as it is.
                        NavigationHelper.finishFlow(requireActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                getString(R.string.riding_mode_onlinestore_exit_message),
                "",
                getString(android.R.string.ok),
                getString(android.R.string.cancel)
        );
    }

    private void setupListeners() {
        binding.closeButton.setOnClickListener(this::onCloseClick);
        // Bound to the view lifecycle owner, so the callback goes away with the view.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Back never steps through web history here; it always asks to leave.
                        showLeaveDialog();
                    }
                }
        );
    }

    private void setupWebView() {
        getWebView().setLoadingListener(this);
        getWebView().setWebViewClient(this, webViewClient);
        getWebView().initSettings();
    }

    private boolean isProUser() {
        return true;
    }

    private void onCloseClick(View v) {
        showLeaveDialog();
    }

    /**
     * A null result is ignored. Otherwise the post data, as default-charset bytes, is POSTed to
     * the locale-specific URL.
     */
    private void postToWebView(PostUrlFactory.UrlAndPostData urlAndPostData) {
        if (urlAndPostData == null) {
            return;
        }
        final String url = urlAndPostData.getLocaleUrl(requireContext());
        final String postData = urlAndPostData.postData;
        Logger.debug("UpsellTirePage", "url: " + url + ", post data: " + postData);
        getWebView().postUrl(url, postData.getBytes());
    }
}
