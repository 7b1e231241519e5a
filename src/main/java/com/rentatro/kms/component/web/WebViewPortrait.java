/*
 * Shows the page named in the url intent extra in a full-screen, immersive WebView, with reload
 * and close buttons in a button frame. On the first page start, when a display cutout is reported,
 * it adjusts the layout by the cutout's top inset. The button frame grows downward and both
 * buttons move down, while the WebView's frame is pushed down at the top and raised at the bottom
 * by the bottom inset. Lifecycle calls are passed on to the WebView, which is released on destroy.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import com.rentatro.kms.component.R;

public class WebViewPortrait extends ComponentActivity {

    private LinearLayout mBtnFrame = null;
    private FrameLayout mWebViewFrame = null;
    private WebView mWebView = null;
    private ImageView mReloadImg = null;
    private ImageView mCloseImg = null;
    private String TAG = "WebViewPortrait";
    private String WEB_URL = "http://portal.example";

    private boolean isRedraw = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content lays out under hidden status and navigation bars, which with sticky immersion
        // reappear only briefly after an edge swipe.
        int visible_flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(visible_flag);
        // The launching intent must carry the url extra, because a missing extra leaves WEB_URL
        // null.
        WEB_URL = getIntent().getStringExtra("url");
        setContentView(R.layout.webview_portrait);
        mBtnFrame = findViewById(R.id.btn_frame);
        mWebViewFrame = findViewById(R.id.webview_frame);
        mWebView = findViewById(R.id.webview_portrait);
        mReloadImg = findViewById(R.id.img_reload_portrait);
        mReloadImg.setOnClickListener(view -> {
            if (mWebView != null) {
                mWebView.reload();
            }
        });
        mCloseImg = findViewById(R.id.img_close_portrait);
        mCloseImg.setOnClickListener(view -> {
            finish();
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        // Pages are always fetched from the network, bypassing the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Log.d(TAG, request.getUrl().toString());
                }
                // Returning false keeps every navigation inside this WebView; the URL is only
                // logged.
                return false;
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs on each page start, but isRedraw limits the effect to the first one.
                redrawView();
            }
        });

        mWebView.loadUrl(WEB_URL);
    }

    private void redrawView() {
        if (isRedraw) {
            return;
        }
        // The flag is set before the checks, so if insets are null, the API level is below 28 or
        // no cutout is reported, the layout is never adjusted for this activity.
        isRedraw = true;
        WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return;
            }
            int leftInset = displayCutout.getSafeInsetLeft();
            int topInset = displayCutout.getSafeInsetTop();
            int bottomInset = displayCutout.getSafeInsetBottom();
            // Example: with a topInset of 90, a frame spanning 0 to 150 becomes 0 to 240, covering
            // the cutout band plus its old height.
            mBtnFrame.layout(
                    mBtnFrame.getLeft(),
                    mBtnFrame.getTop(),
                    mBtnFrame.getRight(),
                    mBtnFrame.getBottom() + topInset
            );
            if (mWebView != null) {
                // With a topInset of 90 and a bottomInset of 40, a frame spanning 150 to 2000
                // becomes 240 to 1960.
                mWebViewFrame.layout(
                        mWebViewFrame.getLeft(),
                        mWebViewFrame.getTop() + topInset,
                        mWebViewFrame.getRight(),
                        mWebViewFrame.getBottom() - bottomInset
                );
            }
            if (mReloadImg != null) {
                // Both buttons keep their size and move down by the top inset, which keeps them
                // inside the enlarged button frame.
                mReloadImg.layout(
                        mReloadImg.getLeft(),
                        mReloadImg.getTop() + topInset,
                        mReloadImg.getRight(),
                        mReloadImg.getBottom() + topInset
                );
            }
            if (mCloseImg != null) {
                mCloseImg.layout(
                        mCloseImg.getLeft(),
                        mCloseImg.getTop() + topInset,
                        mCloseImg.getRight(),
                        mCloseImg.getBottom() + topInset
                );
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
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
            // The WebView is stopped, emptied and destroyed, and the field is nulled so the reload
            // handler and the lifecycle calls skip it.
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
