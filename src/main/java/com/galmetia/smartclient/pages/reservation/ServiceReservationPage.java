/*
 * Reservation web page built on BaseWebPage. onCreateView turns the arguments, the session token
 * and the scooter plate into page params, builds the page descriptor and a ReservationBridge, then
 * lets the base class create the view. loadPage resolves the reservation service URL with a
 * ServiceUrlTask, falls back to the default URL and appends the verify path before loading it. The
 * bridge receives reservation events from the page: completion stores the title and date range in
 * reservationService and opens an account picker with request code 1024, and onActivityResult
 * passes the chosen account and the same service to ReservationManager.
 */
package com.galmetia.smartclient.pages.reservation;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmetia.shared.domain.Environment;
import com.galmetia.shared.domain.UrlProvider;
import com.galmetia.smartclient.R;
import com.galmetia.smartclient.data.dto.webview.Reservation;
import com.galmetia.smartclient.helper.NetworkUtils;
import com.galmetia.smartclient.helper.analystic.Analytics;
import com.galmetia.smartclient.helper.analystic.AnalyticsScreen;
import com.galmetia.smartclient.helper.task.ServiceUrlTask;
import com.galmetia.smartclient.login.LoginHelper;
import com.galmetia.smartclient.model.AppSession;
import com.galmetia.smartclient.pages.BaseWebPage;
import com.galmetia.smartclient.pages.PageBuilder;
import com.galmetia.smartclient.service.ReservationManager;
import com.galmetia.smartclient.service.ReservationService;
import com.galmetia.smartclient.webapi.model.ScooterData;
import com.galmetia.smartclient.webapi.response.GetServiceUrlResponseV2;
import com.google.android.gms.common.AccountPicker;
import com.google.common.base.Strings;

import logging.Logger;
import webbridge.ExternalUrlOpener;
import webrequest.PlanRequest;

public class ServiceReservationPage extends BaseWebPage {
    /**
     * One service per page instance; it carries the title and date range from
     * onReservationComplete until onActivityResult hands it to ReservationManager.
     */
    private final ReservationService reservationService = new ReservationService();

    /**
     * Maps each known environment to its reservation site base URL; any other environment gets an
     * empty string.
     */
    public static final UrlProvider urlResolver = new UrlProvider() {
        @Override
        public String getUrl(Environment environment) {
            switch (environment) {
                case DEV:
                    return "https://reserve.dev.galmetia.cc";
                case QA:
                    return "https://reserve.qa.galmetia.cc";
                case PA:
                    return "https://reserve.galmetia.cc";
                case PRO:
                    return "https://reserve.galmetia.com";
                default:
                    return "";
            }
        }
    };

    public ServiceReservationPage() {
        Logger.debug("ServiceReservationPage", "ServiceReservationPage()");
    }

    /**
     * Static accessor that the inner bridge uses to reach this page's service.
     */
    static ReservationService getReservationService(ServiceReservationPage page) {
        return page.reservationService;
    }

    private class ReservationBridge extends BaseWebBridge {
        public ReservationBridge() {
        }

        @JavascriptInterface
        public void onOpenURL(String url) {
            Logger.debug("ServiceReservationPage", "onOpenURL: " + url);
            // This method is called from WebView thread
            if (getContext() != null) {
                // The map app is tried first; the external URL opener is used only when the map
                // app did not handle the URL.
                boolean handleByGoogleMap = NetworkUtils.openInGoogleMap(getContext(), url, R.string.map_direction_client_error_toast);
                Logger.debug("ServiceReservationPage", "handleByGoogleMap : " + handleByGoogleMap);

                if (!handleByGoogleMap) {
                    new ExternalUrlOpener(getContext()).onOpenURL(url);
                }
            }
        }

        @JavascriptInterface
        public void onReservationComplete(String body) {
            Logger.debug("ServiceReservationPage", "onReservationComplete body = " + body);

            // The title and dates are stored before the picker opens, so they are already set when
            // the chosen account is handed over in onActivityResult.
            final Reservation reservation = Reservation.fromJson(body);
            getReservationService(ServiceReservationPage.this).setTitle(reservation.getTitle());
            getReservationService(ServiceReservationPage.this).setDateRange(reservation.getStartDate(), reservation.getEndDate());

            // The picker lists only accounts of type "com.google" and may skip the prompt when
            // there is exactly one such account, since alwaysPromptForAccount is false.
            final Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);

            try {
                // Request code 1024 must match the check in onActivityResult; a failure to launch
                // the picker is only logged.
                getActivity().startActivityForResult(intent, 1024);
            } catch (Exception e) {
                Logger.exception("ServiceReservationPage", e);
            }
        }

        @JavascriptInterface
        public void onReservationUpdated(String body) {
            Logger.debug("ServiceReservationPage", "onReservationUpdated body = " + body);
            // An update runs as a delete followed by a completion using the same body, so the
            // account picker opens again after the delete.
            onReservationDeleted(body);
            onReservationComplete(body);
        }

        @JavascriptInterface
        public void onReservationDeleted(String body) {
            Logger.debug("ServiceReservationPage", "onReservationDeleted body = " + body);
            try {
                // Failures are logged and not reported back to the page script.
                ReservationManager.deleteReservation(getActivity());
            } catch (Exception e) {
                Logger.exception("ServiceReservationPage", e);
            }
        }
    }

    /**
     * These keys must match the ones read in paramsFromBundle.
     */
    public static Bundle createArguments(@NonNull String deptCode, @NonNull String queryString) {
        final Bundle bundle = new Bundle();
        bundle.putString("key_dept_code", deptCode);
        bundle.putString("queryString", queryString);
        return bundle;
    }

    private static ReservationParams createParams(@NonNull String deptCode, @NonNull String queryString) {
        // The token stays null if any step of the session lookup throws, and the plate is empty
        // when there is no scooter data, so params are always built.
        byte[] token = null;
        try {
            token = AppSession.getInstance().getOAuth2Token().getAccessTokenData().getToken();
        } catch (Exception e) {
            Logger.warning("ServiceReservationPage", "get access token exception : " + e.getMessage());
        }

        ScooterData data = AppSession.getInstance().getScooterData();
        final String plate = data != null ? data.getPlate() : "";

        return new ReservationParams(plate, token, deptCode, queryString);
    }

    public static ServiceUrlTask createUrlTask(ServiceUrlTask.Request request) {
        // The region comes from the session region code at call time, and the access token is read
        // from the same session.
        final String region = NetworkUtils.resolveRegion(AppSession.getInstance().getRegionCode());
        return new ServiceUrlTask(region, ServiceUrlTask.Credentials.of(LoginHelper.getAccessToken(AppSession.getInstance())), request);
    }

    private static ReservationParams paramsFromBundle(Bundle arguments) {
        // Without arguments, both the department code and the query string are empty.
        if (null == arguments) {
            return createParams("", "");
        }
        final String deptCode = arguments.getString("key_dept_code", "");
        final String queryString = arguments.getString("queryString", "");
        return createParams(deptCode, queryString);
    }

    private void onServiceUrlResolved(String serviceUrl) {
        Logger.debug("ServiceReservationPage", "ReservationUrlTask result : " + serviceUrl);

        // A null or empty URL from the task falls back to getDefaultUrl before the verify path is
        // appended.
        if (Strings.isNullOrEmpty(serviceUrl)) {
            serviceUrl = getDefaultUrl();
        }

        serviceUrl = NetworkUtils.appendPath(serviceUrl, "/api/v1/mobile/verify");
        Logger.debug("ServiceReservationPage", "serviceUrl : " + serviceUrl);

        loadUrl(serviceUrl);
    }

    @Override
    protected void loadPage(PlanRequest planRequest) {
        // The URL task runs asynchronously and calls onServiceUrlResolved later; the loading flag
        // is set right after start, before the URL is known.
        createUrlTask(new ServiceUrlTask.Request(GetServiceUrlResponseV2.ServiceType.RESERVATION, this::onServiceUrlResolved))
                .start();

        setPageLoading(true);
    }

    protected void setupPage(ReservationParams params) {
        // Setup WebPage
        page = PageBuilder.builder()
                .urlProvider(urlResolver)
                .title(R.string.service_reservation_header)
                .params(params.toString())
                .build();
        bridge = new ReservationBridge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("ServiceReservationPage", "onActivityResult: " + requestCode + ":" + resultCode);
        // Only the account picker's request code with RESULT_OK is handled; other results are
        // ignored.
        if (1024 == requestCode && Activity.RESULT_OK == resultCode) {
            String authAccount = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            ReservationManager.useAccount(getActivity(), reservationService, authAccount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before super.onCreateView, so the page and bridge fields are set by the time the
        // base view is created.
        setupPage(paramsFromBundle(getArguments()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracked on every resume, so returning to this page counts again.
        Analytics.trackScreen(AnalyticsScreen.SERVICE_SITE);
    }
}
