/*
 * Shows the service-reservation site in a browser page and mirrors the user's bookings into the
 * device calendar. newInstance and fromArguments build a ServiceReservationRequest from the
 * default scooter's plate, the access token, an optional department code and a query, and
 * setupPage makes it the post body of a PageInfo. Page script talks back through
 * ServiceReservationBridge. A finished booking is copied into bookingInfo and an account picker is
 * launched under request code 1024, after which onActivityResult adds that booking to the chosen
 * account's calendar. Deleting a booking removes the saved calendar event, and updating does both.
 */
package com.galmetia.smartclient.servicereservation;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.galmetia.smartclient.R;
import com.galmetia.smartclient.browser.BrowserPage;
import com.galmetia.smartclient.browser.PageInfo;
import com.galmetia.smartclient.calendar.BookingInfo;
import com.galmetia.smartclient.calendar.ReservationCalendar;
import com.galmetia.smartclient.data.dto.webview.Reservation;
import com.galmetia.smartclient.model.AppConfig;
import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.analytics.AnalyticsEvent;
import com.galmetia.smartclient.analytics.AnalyticsLogger;
import com.galmetia.smartclient.webapi.model.OAuth2TokenData;
import com.google.android.gms.common.AccountPicker;

import app.log.AppLog;

public class ServiceReservationPage extends BrowserPage {
    /**
     * Lives as long as the page and carries the booking from onReservationComplete to
     * onActivityResult, which itself only receives the picked account.
     */
    private final BookingInfo bookingInfo = new BookingInfo();

    public ServiceReservationPage() {
        AppLog.debugTagged("ServiceReservationPage", "ServiceReservationPage()");
    }

    /**
     * An empty query means ServiceReservationRequest appends no query part to the body.
     */
    public static BrowserPage newInstance(String deptCode) {
        return newPageWithQuery(deptCode, "");
    }

    private static BrowserPage newPageWithQuery(String deptCode, String query) {
        OAuth2TokenData token = AppConfig.getInstance().getOAuth2Token();
        ServiceReservationRequest request = new ServiceReservationRequest(
                AppConfig.getInstance().getDefScooter().getPlate(),
                token.getAccessTokenData().getToken(),
                deptCode,
                query);

        return createPage(request);
    }

    private static ServiceReservationPage createPage(ServiceReservationRequest request) {
        ServiceReservationPage page = new ServiceReservationPage();
        page.setupPage(request);
        return page;
    }

    /**
     * Pages opened from arguments have no department code, so the null deptCode leaves DeptCode
     * out of the body; a missing bundle or key gives an empty query.
     */
    public static BrowserPage fromArguments(Bundle bundle) {
        String queryString = "";
        if (bundle != null) {
            queryString = bundle.get("queryString") != null ? bundle.get("queryString").toString() : "";
        }
        return newPageWithQuery(null, queryString);
    }

    protected void setupPage(ServiceReservationRequest request) {
        // The URLs are inline here, and the Pa and PaUat slots share one address.
        pageInfo = PageInfo.builder().setProductionUrl("https://reserve.vendor.example/api/v1/mobile/verify")
                .setPaUrl("https://reserve.vendor-cc.example/api/v1/mobile/verify")
                .setPaUatUrl("https://reserve.vendor-cc.example/api/v1/mobile/verify")
                .setDevUrl("http://dev-sc.vendor.example/api/v1/mobile/verify")
                .setTitleStringResId(R.string.service_reservation_header)
                .setPostBody(request.toString())
                .build();

        jsBridge = new ServiceReservationBridge();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debugTagged("ServiceReservationPage", "onActivityResult: " + requestCode + ":" + resultCode);

        // 1024 matches the code used when the picker is started in onReservationComplete; a
        // cancelled picker or any other code does nothing.
        if (1024 == requestCode &&
                Activity.RESULT_OK == resultCode) {

            // The picked account name becomes the calendar account for the new event.
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

            ReservationCalendar.addBookingWithPermission(host, bookingInfo, account);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the page is first shown.
        AnalyticsLogger.logPageLanding(AnalyticsEvent.SERVICE_SITE);
    }

    private class ServiceReservationBridge extends JavascriptBridge {
        public ServiceReservationBridge() {
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onOpenURL(String url) {
            AppLog.debugTagged("ServiceReservationPage", "onOpenURL: " + url);

            if (getContext() != null) {
                // Maps links are tried first; the generic view intent below runs only when
                // openMapsUrl reports that it did not handle the url.
                boolean handled = Utils.openMapsUrl(getContext(), url, R.string.map_direction_client_error_toast);

                AppLog.debugTagged("ServiceReservationPage", "handleByGoogleMap : " + handled);

                if (handled) return;

                // Clearing component and selector keeps this an implicit browsable view intent,
                // and FLAG_ACTIVITY_NEW_TASK lets it start from any Context.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (getContext() != null) {
                    getContext().startActivity(intent);
                }
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onReservationComplete(String body) {
            AppLog.debugTagged("ServiceReservationPage", "onReservationComplete body = " + body);
            // The booking is stored before the picker opens, because the account choice arrives
            // later in onActivityResult, and that path reads bookingInfo.
            Reservation reservation = Reservation.fromJson(body);
            bookingInfo.setTitle(reservation.getTitle());
            bookingInfo.setDates(reservation.getStartDate(), reservation.getEndDate());

            // query calendar account
            Intent intentPickAcc = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google"}, false, null, null, null, null);
            // The picker lists only com.google accounts, and its result returns under 1024, the
            // code onActivityResult checks.
            try {
                getActivity().startActivityForResult(intentPickAcc, 1024);
            } catch (Exception e) {
                AppLog.errorWithStackTrace("ServiceReservationPage",e);
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onReservationDeleted(String body) {
            AppLog.debugTagged("ServiceReservationPage", "onReservationDeleted body = " + body);
            try {
                // Removal uses the event id saved by the last successful add; body is only logged.
                ReservationCalendar.removeBookingWithPermission(getActivity());
            } catch (Exception e) {
                AppLog.errorWithStackTrace("ServiceReservationPage", e);
            }

        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void onReservationUpdated(String body) {
            AppLog.debugTagged("ServiceReservationPage", "onReservationUpdated body = " + body);
            // An update is handled as a delete followed by an add: the saved event is removed,
            // then the updated booking is stored and a new picker is shown. Both calendar tasks
            // run on their own threads, so this order fixes only when each one starts.
            onReservationDeleted(body);
            onReservationComplete(body);
        }
    }
}
