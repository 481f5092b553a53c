/*
 * Adds a HostFragment to a bare activity and enables the web view's file chooser with that
 * fragment and a capture file in the cache directory. It then calls the chrome client's
 * onShowFileChooser directly with a no-op callback and inspects the intent the activity started
 * for result. Finally it feeds a result back, and the fragment's onActivityResult records which
 * request code reached it.
 */
package com.galmetia.smartclient.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The web page's upload: a page asking for a file gets a chooser of gallery images with the camera
 * offered beside it, started for result 87 from the hosting fragment, and the page's callback is
 * kept for the result.
 */
@RunWith(RobolectricTestRunner.class)
public class ObservableWebViewTest {

    /**
     * Only the request code is recorded, which is enough to show the result was routed to this
     * fragment.
     */
    public static class HostFragment extends Fragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void aFileRequestStartsTheImageChooserWithTheCameraFromTheHostFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HostFragment host = new HostFragment();
        // commitNow attaches the fragment at once, because a fragment that is not yet added cannot
        // start an activity for result.
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();

        ObservableWebView webView = new ObservableWebView(activity, null);
        webView.enableFileChooser(host, new File(activity.getCacheDir(), "capture.jpg"));
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // The callback does nothing; only its identity matters, and assertSame checks it.
        ValueCallback<Uri[]> pageCallback = value -> { };

        // A true return means the view has taken the request and will answer the page's callback.
        assertTrue(client.onShowFileChooser(webView, pageCallback, null));

        assertSame(pageCallback, webView.getFilePathCallback());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        // The chooser wraps the gallery pick under EXTRA_INTENT and offers the camera intent under
        // EXTRA_INITIAL_INTENTS.
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.hasCategory(Intent.CATEGORY_OPENABLE));
        Parcelable[] extra = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) extra[0]).getAction());
        // The picked image comes back to the hosting fragment under request 87.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(87, host.requestCode);
    }
}
