/*
 * Shows a web page in a WebView for the URL passed in the launching Intent, and the top bar title
 * follows whatever title the page reports. Both the system back key and the top-left back view
 * step back through the page history before the activity itself closes.
 */
package com.bridavia.photorepair.activitys;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bridavia.photorepair.R;
import com.bridavia.photorepair.base.BaseActivity;

/**
 * 网页页面：显示 extra "url" 指向的页面（如 file:///android_asset/html/用户协议.html），标题取网页标题。
 */
public class HtmlActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        findViewById(R.id.top_back).setOnClickListener(v -> onBackPressed());
        TextView title = findViewById(R.id.top_title);

        mWebView = findViewById(R.id.html_webview);
        // 页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        // Only the title callback is overridden, so each title the WebView reports replaces the
        // top bar text, including titles of pages opened from links.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                title.setText(t);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back first moves to the previous page while the WebView has one, and only at the first
        // page falls through to the activity's own back handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
