/*
 * Extends WebView with scroll reporting, a bottom-of-page test that allows for a footer, and an
 * image picker for page file inputs. onScrollChanged forwards every scroll to the registered
 * listener. enableFileChooser installs a chrome client that, when the page asks for a file, keeps
 * the page's callback in filePathCallback and launches a chooser from the given fragment. The
 * fragment's result handling reads that callback back through getFilePathCallback to hand the
 * picked files to the page.
 */
package com.galmetia.smartclient.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galmetia.smartclient.R;

import java.io.File;

public class ObservableWebView extends WebView {

    public interface ScrollListener {

        void onScrolled(ObservableWebView webView, int x, int y, int oldX, int oldY);
    }


    private class FileChooserClient extends WebChromeClient {

        Fragment fragment;

        File captureFile;

        FileChooserClient(Fragment fragment, File captureFile ) {
            this.fragment = fragment;
            this.captureFile = captureFile;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> pathCallback, FileChooserParams fileChooserParams) {
            // Stored on the view so the result can be delivered after the chooser returns; each
            // request replaces the previous callback.
            filePathCallback = pathCallback;
            final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture extras are set only when some app can handle the camera intent, but the
            // intent is offered in the chooser either way; with a capture file given, the photo is
            // written there.
            if (cameraIntent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                cameraIntent.putExtra("PhotoPath", "");

                if ( captureFile != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                }
            }

            Intent fileChoositerIntent  = new Intent(Intent.ACTION_GET_CONTENT);
            fileChoositerIntent.addCategory(Intent.CATEGORY_OPENABLE);
            fileChoositerIntent.setType("image/*");
            //Create Chooser Intent
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileChoositerIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE,
                getResources().getString(R.string.webview_image_chooser_title));
            // The camera intent appears beside the image picker in the same chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[]{cameraIntent});

            // The result is delivered to the fragment's onActivityResult
            fragment.startActivityForResult(chooserIntent, 87);
            return true;
        }
    }


    /**
     * Height in pixels of content overlaying the bottom of the page, subtracted in isAtBottom.
     */
    private int footerHeight;

    private ScrollListener scrollListener;

    private ValueCallback<Uri[]> filePathCallback;


    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True once the scroll offset reaches the page height minus the view and footer heights. A
     * 1000 CSS px page at density 2 is 2000 px, so with a 1500 px view and a 100 px footer it is
     * at the bottom from scrollY 400. A zero content height, as before the page has laid out, is
     * never at the bottom.
     */
    public boolean isAtBottom() {
        return (0 != getHtmlContentHeight()) &&
            (getScrollY() >= (getHtmlContentHeight() - getMeasuredHeight() - footerHeight));
    }

    public void enableFileChooser(Fragment fragment, File captureFile) {
        setWebChromeClient(new FileChooserClient(fragment, captureFile));
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void enableJavaScript(Fragment fragment) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    /**
     * Get the related screen height of webview
     */
    public float getHtmlContentHeight() {
        // getContentHeight is in CSS pixels; scaling by density converts it to view pixels for
        // comparison with scrollY.
        float height = getContentHeight()* getResources().getDisplayMetrics().density;
        return height;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldL, oldT);
        }
    }

    public void setFooterViewHeight(int tabbarHeight) {
        footerHeight = tabbarHeight;
    }

    public void setOnScrollChangedListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


}
