/*
 * Displays a web page inside the app. onCreate sets up the toolbar with the web title and an up
 * button, then loads the address from getUrl() into a WebView with JavaScript on. The notification
 * subclass overrides getUrl to load its intent's link instead.
 */
package in.gov.calvidex.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.gov.calvidex.R;

/**
 * Shows the web page of the e-library's web category.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setToolbar().setTitle(getString(R.string.activity_web_title));
        setDisplayUpHome();
        WebView webView = findViewById(R.id.activity_webview_wv);
        // Setting a plain WebViewClient makes the WebView load followed links itself rather than
        // handing them to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getUrl());
    }

    /**
     * Hook for subclasses to choose the page; here the address comes from a string resource.
     */
    protected String getUrl() {
        return getString(R.string.webview_url);
    }
}
