package com.bravinex.herotalkies.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravinex.herotalkies.component.BaseActivity;

/**
 * Shows the web page given under "url", a full link: a site link that names a person, not a
 * title, comes here whole from DeepLinkResolver.
 */
public class HTWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = extras.getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
