/*
 * Shows the page named in the url intent extra in a full-screen, immersive WebView with reload and
 * close buttons. On the first page start, when a display cutout is reported, it narrows the
 * WebView by the cutout's left and right safe insets and shifts the reload button right by the
 * left inset. The activity's resume, pause and destroy calls are passed on to the WebView, which
 * is stopped, cleared and destroyed on destroy.
 */
package com.rentatro.kms.component.web;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;

import com.rentatro.kms.component.R;

public class WebViewLandscape extends ComponentActivity {

    private WebView mWebView = null;
    private ImageView mReloadImg = null;
    private ImageView mCloseImg = null;
    private String TAG = "WebViewPortrait";
    private String WEB_URL = "http://portal.example";
    private boolean isRedraw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout extends under the status and navigation bars, both bars are hidden, and with
        // sticky immersion they return only briefly after a swipe from the screen edge.
        int visible_flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(visible_flag);
        // The launching intent must carry the url extra; getStringExtra returns null when it is
        // absent, and that null replaces the initial value.
        WEB_URL = getIntent().getStringExtra("url");
        setContentView(R.layout.webview_landscape);
        mWebView = findViewById(R.id.webview_landscape);
        mReloadImg = findViewById(R.id.img_reload);
        mReloadImg.setOnClickListener(view -> {
            if (mWebView != null) {
                mWebView.reload();
            }
        });
        mCloseImg = findViewById(R.id.img_close);
        mCloseImg.setOnClickListener(view -> {
            finish();
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        // Pages are always fetched from the network, never from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Log.d(TAG, request.getUrl().toString());
                }
                // Returning false lets this WebView load every link itself; the request URL is
                // only logged.
                return false;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This is called on every page start, but isRedraw makes the adjustment run only
                // once per activity.
                redrawView();
            }
        });

        mWebView.loadUrl(WEB_URL);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void redrawView() {
        if (isRedraw) {
            return;
        }
        // The flag is set before any check, so when insets are not yet available, the API level is
        // below 28 or no cutout is reported, no later page start retries.
        isRedraw = true;
        View decorView = getWindow().getDecorView();
        WindowInsets windowInsets = decorView.getRootWindowInsets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return;
            }
            int leftInset = displayCutout.getSafeInsetLeft();
            int rightInset = displayCutout.getSafeInsetRight();
            if (mWebView != null) {
                // Example: a WebView spanning 0 to 2400 with insets of 80 and 0 becomes 80 to
                // 2400; with insets of 80 and 80 it becomes 80 to 2320.
                mWebView.layout(
                        mWebView.getLeft() + leftInset,
                        mWebView.getTop(),
                        mWebView.getRight() - rightInset ,
                        mWebView.getBottom()
                );
            }
            if (mReloadImg != null) {
                // The button keeps its width while moving right by the left inset.
                mReloadImg.layout(
                        mReloadImg.getLeft() + leftInset,
                        mReloadImg.getTop(),
                        mReloadImg.getLeft() + leftInset + mReloadImg.getWidth(),
                        mReloadImg.getBottom()
                );
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // Clearing includes the disk cache. After destroy, the field is nulled so the reload
            // handler and the lifecycle calls skip it.
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
