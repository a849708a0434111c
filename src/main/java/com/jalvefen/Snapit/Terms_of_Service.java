/*
 * Shows the terms-of-service page in a WebView. It reuses the privacy-policy layout and replaces
 * the title text, and a swipe from the left edge closes the screen. The page address comes from a
 * string resource. The nested WebViewClient keeps link navigation inside the view and shows the
 * progress bar while a page loads. The Back key steps through the WebView's history first, and
 * only when none is left does the activity close. A tap on the transparent area around the content
 * also closes it.
 */
package com.jalvefen.Snapit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;

public class Terms_of_Service extends SwipeBackActivity {
    WebView webview_privacy_policy;
    ProgressBar progressBar_privacy_policy;
    private static final String TAG = "Privacy_policy";
    TextView tv_terms_of_service;
    RelativeLayout rltv_transparent_privacy_policy;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The privacy-policy layout is reused, which is why the view ids and fields carry
        // privacy_policy names.
        setContentView(R.layout.privacy_policy);

        // Swipe-back is enabled only from the left edge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        tv_terms_of_service = (TextView) findViewById(R.id.tv_privacy_policy);
        // Replaces the layout's privacy-policy title with the terms-of-service text.
        tv_terms_of_service.setText(getResources().getString(R.string.terms_of_service_textview));
        rltv_transparent_privacy_policy = (RelativeLayout) findViewById(R.id.rltv_transparent_privacy_policy);
        rltv_transparent_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview_privacy_policy = (WebView) findViewById(R.id.webview_privacy_policy);
        progressBar_privacy_policy = (ProgressBar) findViewById(R.id.progressBar_privacy_policy);


        webview_privacy_policy.setWebViewClient(new myWebClient());
        // JavaScript is turned on for the loaded page; the annotation above suppresses the lint
        // warning for this.
        webview_privacy_policy.getSettings().setJavaScriptEnabled(true);
        webview_privacy_policy.loadUrl(getResources().getString(R.string.terms_of_service__url));


    }




    /**
     * An inner class rather than a static one, because it needs the activity's progress bar.
     */
    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is shown only for link navigation. Returning true after loading the URL here
            // keeps the link inside this WebView instead of handing it to another app.
            progressBar_privacy_policy.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar after any page load finishes, including the first one.
            progressBar_privacy_policy.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_privacy_policy.canGoBack()) {
            webview_privacy_policy.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
         // Runs only when onKeyDown did not use the Back key for WebView history, so this closes
         // the screen.
         super.onBackPressed();
        finish();
    }
}
