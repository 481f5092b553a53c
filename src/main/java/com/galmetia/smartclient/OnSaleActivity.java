/*
 * Shows the address passed in the "url" extra, either as one downloaded image or as a web page.
 * isImageUrl picks the mode from the file extension. An image is fetched on a background task and
 * placed in an ImageView that opens the main screen when tapped; anything else loads into a
 * JavaScript-enabled WebView.
 */
package com.galmetia.smartclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.galmetia.smartclient.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import app.log.AppLog;

public class OnSaleActivity extends FragmentActivity {

    private boolean isImageUrl(final String url){
        if(url == null){
            return false;
        }
        // The extension is looked for before any query string, e.g. "banner.PNG?v=2" finds the dot
        // before PNG, takes three characters and lowercases them to "png", giving true.
        int idx = url.lastIndexOf("?");
        if (idx == -1)
            idx = url.lastIndexOf(".");
        else
            idx = url.lastIndexOf(".", idx);

        if (idx == -1) {
            return false;
        } else {
            // Only up to three characters are taken, so "page.html" yields "htm" and "photo.jpeg"
            // yields "jpe", and both give false.
            String ext = url.substring(idx + 1, Math.min(idx + 4, url.length())).toLowerCase(Locale.getDefault());
            return (ext.equals("jpg") || ext.equals("png"));
        }
    }

    ImageView imageView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_on_sale);
        imageView = findViewById(R.id.content);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK is needed because the start goes through the application context
                    // rather than this activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("switchPage", 0);
                    getApplicationContext().startActivity(intent);
                } catch (Exception e) {
                    AppLog.error("OnSaleActivity:" + e + "," + Utils.getStackTrace(e));
                }
                // Finishes even if starting the main screen failed.
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps link navigation inside this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setInitialScale(100);
        webView.getSettings().setBuiltInZoomControls(true);

        String url = getIntent().getStringExtra("url");
        if(isImageUrl(url)){
            webView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            new AsyncTask<Integer, Integer, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Integer... params) {
                    Bitmap bmp = null;
                    try {
                        URL imageUrl = new URL(url);
                        URLConnection conn = imageUrl.openConnection();
                        InputStream is = conn.getInputStream();
                        // bmp stays null on any download or decode failure, and onPostExecute then
                        // sets a null bitmap, which leaves the view empty.
                        bmp = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bmp;
                }
                @Override
                protected void onPostExecute(Bitmap result) {
                    imageView.setImageBitmap(result);
                }
            }.execute(0);
        }else {
            // JavaScript is switched on only for the page branch.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }
}
