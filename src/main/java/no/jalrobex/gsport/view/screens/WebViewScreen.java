/*
 * Shows the page named by the "extra_param_url" extra inside a WebView, using the
 * "extra_param_title" extra as the screen title.
 */
package no.jalrobex.gsport.view.screens;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * Shows the page of the "extra_param_url" extra under the "extra_param_title" title.
 */
public class WebViewScreen extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getIntent().getStringExtra("extra_param_title"));
        displayCloseButton();

        WebView webView = new WebView(this);
        // With a WebViewClient set, links tapped on the page load in this WebView and not in an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_param_url"));
    }
}
