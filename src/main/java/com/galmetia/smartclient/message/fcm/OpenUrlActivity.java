/*
 * Handles a notification-click intent without showing any UI. handleIntent checks the action,
 * reads the optional TrackUrl extra and the data URI, passes both to openTarget, and always
 * finishes the activity. openTarget fires the tracking request in the background, then opens the
 * URI with whatever app handles ACTION_VIEW.
 */
package com.galmetia.smartclient.message.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galmetia.smartclient.App;
import com.google.common.base.Strings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.schedulers.Schedulers;

import logging.Logger;

public class OpenUrlActivity extends Activity {

    public static String notificationClickAction = "com.galmetia.intent.action.NOTIFICATION_CLICK";



    private void openTarget(final UrlTarget target) {

        // The tracking request is fire-and-forget, since its result is not observed; a null or
        // empty trackUrl skips it.
        if (!Strings.isNullOrEmpty(target.trackUrl)) {
            App.getDIComponent()
                    .goServer()
                    .getByUrl(target.trackUrl)
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> { },
                            throwable -> Logger.debug("OpenUrlService", "trackUrl request error : " + throwable));
        }

        if (target.uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(target.uri);
            // NEW_TASK lets the viewer start in its own task while this activity finishes. A
            // failure to start, such as no app handling the URI, is recorded to Crashlytics rather
            // than thrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {

                startActivity(intent);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    private static class UrlTarget {
        private final Uri uri;
        private final String trackUrl;

        private UrlTarget(final Uri uri, final String trackUrl) {
            this.uri = uri;
            this.trackUrl = trackUrl;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    /**
     * Intents delivered to an existing instance go through the same handling and also finish it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);

    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
            String action = intent.getAction();
            // The action comparison ignores case; any other action, a null intent or a missing URI
            // only finishes the activity.
            if(notificationClickAction.equalsIgnoreCase(action)){
                Bundle extras = intent.getExtras();
                String trackUrl = extras != null ? extras.getString("TrackUrl", null) : null;
                Uri uri = intent.getData();
                Logger.debug("OpenUrlService", "uri : " + uri + ", trackUrl : " + trackUrl);
                if(uri != null) {
                    openTarget(new UrlTarget(uri, trackUrl));
                }
            }
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
