/*
 * Shows an upsell web page in an ObservableWebView for one of two kinds, DLC or AXM, and asks
 * before the user leaves. The kind is read in onCreate, from saved state first, then from the
 * arguments, then defaulted to DLC. It then decides the leave-dialog text and the PostUrlFactory
 * type. After AccountHelper reports ready, the URL and post data are built and sent as a POST. The
 * web client hands tel: links to the dialer. Back first walks the web history and only then asks
 * to leave the flow.
 */
package com.galmetia.smartclient.pages.upsell;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class UpsellPage extends Fragment implements ObservableWebView.LoadingListener {
    private UpsellBinding binding;
    /**
     * After initType this field is never null, which onSaveInstanceState relies on when it stores
     * the ordinal.
     */
    private UpsellType pageType;

    /**
     * Created with this fragment, which is also the LoadingListener whose getLoadingView supplies
     * the spinner.
     */
    private final UpsellWebViewClient webViewClient = new UpsellWebViewClient(this) {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Uri uri = request.getUrl();
            final String url = uri.toString();
            Logger.debug("UpsellPage",
                    "shouldOverrideUrlLoading: " + url);
            // A URL starting with tel: opens the dialer with that URL. Returning true keeps the
            // WebView from loading it.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.debug("UpsellPage", "shouldOverrideUrlLoading: no dialer for " + url);
                }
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
        // Null once the view is destroyed, as MyProfile's is; a late page callback then finds none.
        return binding == null ? null : binding.loadingView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("UpsellPage", "onCreate");
        // Runs in onCreate so that pageType is set before onCreateView logs it and before any
        // later URL or dialog code reads it.
        initType(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        NavigationHelper.inject(this);
        Logger.debug("UpsellPage", "type :" + pageType);
        binding = UpsellBinding.inflate(inflater, container, false);
        // Listeners and web view settings are applied before the POST is queued, so the first load
        // already uses the custom client.
        setupListeners();
        setupWebView();
        loadPostUrlWhenReady();
        return binding.getRoot();
    }

    private void loadPostUrlWhenReady() {
        // The POST is sent only from the callback, after AccountHelper has finished its readiness
        // check for the activity.
        AccountHelper.ensureReady(requireActivity(), new AccountHelper.AccountCallback() {
            @Override
            public void onComplete() {
                if (binding == null) {
                    return;
                }
                postToWebView(buildUrlAndPostData());
            }
        });
    }

    /**
     * AXM gets its own leave text; DLC, the default, gets the DLC text.
     */
    private String getLeaveDialogMessage() {
        return getString(pageType == UpsellType.AXM
            ? R.string.axm_leave_dialogue
            : R.string.dlc_leave_dialogue
        );
    }

    private PostUrlFactory.Type getPostUrlType() {
        if (pageType == UpsellType.AXM) {
            return PostUrlFactory.Type.UP_SELL_AXM;
        }
        return PostUrlFactory.Type.UP_SELL_DLC;
    }

    /**
     * Returns null for a missing bundle or an out-of-range index, so initType can fall through to
     * its next source.
     */
    private UpsellType parseType(Bundle bundle) {
        Logger.debug("UpsellPage", "getType " + bundle);
        if (bundle == null) {
            return null;
        }
        // A bundle without the key yields 0, the ordinal of DLC.
        int intType = bundle.getInt("type", 0);
        Logger.debug("UpsellPage", "getType : " + intType);
        try {
            // The int is treated as an ordinal. For example, 1 gives AXM, while 5 or -1 throws and
            // is caught below. ArrayIndexOutOfBoundsException is a subclass of
            // IndexOutOfBoundsException.
            return UpsellType.values()[intType];
        } catch (IndexOutOfBoundsException e) {
            Logger.debug("UpsellPage", "getType from bundle failed. ");
            return null;
        }
    }

    private PostUrlFactory.UrlAndPostData buildUrlAndPostData() {
        // isProUser returns true, so getProUrlAndPostData is the call made. No arguments bundle is
        // passed on this page.
        return isProUser()
            ? PostUrlFactory.getProUrlAndPostData(getPostUrlType(), null)
            : PostUrlFactory.getPaUrlAndPostData(getPostUrlType(), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen(getActivity(), "UPSELL");
        Analytics.setScreen(AnalyticsScreen.UPSELL);
        // Runs on every resume, including the return from the dialer after a tel: link.
        getWebView().reload();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.debug("UpsellPage", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // Saved as an ordinal so that parseType can read it back in onCreate after recreation.
        outState.putInt("type", pageType.ordinal());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    void initType(Bundle savedInstanceState) {
        Logger.debug("UpsellPage", "initType " + getArguments());
        pageType = parseType(savedInstanceState);
        Logger.debug("UpsellPage", "from  savedInstanceState " + pageType);
        // Saved state wins over the arguments. The arguments are used only when saved state is
        // absent or unreadable.
        if (pageType == null && getArguments() != null) {
            pageType = parseType(getArguments());
        }
        Logger.debug("UpsellPage", "from  getArguments() " + pageType);
        if (pageType == null) pageType = UpsellType.DLC;
        Logger.debug("UpsellPage", "end " + pageType);
    }

    /**
     * Back steps through the web page history first. The leave dialog appears only when there is
     * nothing to go back to.
     */
    private void handleBack() {
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else {
            showLeaveDialog();
        }
    }

    private void showLeaveDialog() {
        DialogHelper.showConfirm(
                getActivity(),
                new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming leaves the whole flow through NavigationHelper.exitFlow.
                        // Cancelling does nothing and keeps the page.
                        NavigationHelper.exitFlow(getActivity());
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                getString(R.string.feature_warning_popup_title),
                getLeaveDialogMessage(),
                getString(android.R.string.ok),
                getString(android.R.string.cancel)
        );
    }

    private void setupListeners() {
        binding.closeButton.setOnClickListener(this::onCloseClick);
        // Bound to the view lifecycle owner, so the callback is removed when the view is destroyed
        // and is not added twice on view recreation.
        requireActivity().getOnBackPressedDispatcher().addCallback(
                getViewLifecycleOwner(),
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        handleBack();
                    }
                }
        );
    }

    private void setupWebView() {
        getWebView().setLoadingListener(this);
        getWebView().setWebViewClient(this, webViewClient);
        getWebView().initSettings();
        // Only logs page console messages, with source and line, then defers to the default
        // handling.
        getWebView().setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                Logger.debug("UpsellPage",
                        "Webview consoleMessage \n" +
                                message.message() + " -- From line " +
                                message.lineNumber() + " of " +
                                message.sourceId());
                return super.onConsoleMessage(message);
            }
        });
    }

    private boolean isProUser() {
        return true;
    }

    private void onCloseClick(View v) {
        showLeaveDialog();
    }

    /**
     * A null result is ignored, and the web view keeps whatever it showed before.
     */
    private void postToWebView(PostUrlFactory.UrlAndPostData urlAndPostData) {
        if (urlAndPostData == null) {
            return;
        }
        final String url = urlAndPostData.getLocaleUrl(requireContext());
        final String postData = urlAndPostData.postData;
        Logger.debug("UpsellPage",  "url: " + url + ", post data: " + postData);
        // The post data is sent as bytes in the platform default charset, which is UTF-8 on
        // Android, to the locale-specific URL.
        getWebView().postUrl(url, postData.getBytes());
    }

    /**
     * The declaration order fixes the ordinals that are saved and parsed: DLC is 0 and AXM is 1.
     */
    public enum UpsellType {
        DLC, AXM
    }
}
