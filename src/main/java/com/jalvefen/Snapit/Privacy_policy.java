/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, loading its URL from a
 * string resource; a title above it is also set from a string resource. myWebClient keeps followed
 * links inside the WebView and shows the progress bar while such a page loads, hiding the bar when
 * any page finishes. The back key steps back through the WebView history first and closes the
 * screen only when there is no earlier page. Tapping the transparent layout closes the screen at
 * once.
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

public class Privacy_policy extends SwipeBackActivity {
    RelativeLayout rltv_transparent_privacy_policy;
    TextView tv_privacy_policy;
    WebView webview_privacy_policy;
    ProgressBar progressBar_privacy_policy;

    private static final String TAG = "Privacy_policy";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        tv_privacy_policy = (TextView) findViewById(R.id.tv_privacy_policy);
        tv_privacy_policy.setText(getResources().getString(R.string.privacy_policy_textview));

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
        webview_privacy_policy.getSettings().setJavaScriptEnabled(true);
        // The progress bar is never made visible here, so for this first page its state comes from
        // the layout until onPageFinished hides it.
        webview_privacy_policy.loadUrl(getResources().getString(R.string.privacy_policy__url));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key, so onBackPressed is not reached while the WebView
        // still has a page to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview_privacy_policy.canGoBack())
        {
            webview_privacy_policy.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is shown only here; returning true after loading the URL in the same view
            // keeps followed links inside this WebView.
            progressBar_privacy_policy.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar after every finished page, including the first one loaded from
            // onCreate.
            progressBar_privacy_policy.setVisibility(View.GONE);
        }
    }
}
