/*
 * Mirrors WebView page loading in the browser activity's widgets. When a page starts loading, the
 * progress bar is shown and the URL box takes the new URL. When the page finishes or an error
 * arrives, the bar is hidden and focus goes back to the web view. The client reads the activity's
 * progressBar, urlEdit and webView fields directly, so they must be set before any page loads.
 */
package com.zennolor.pavc.viera.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*package*/final class BrowserWebViewClient extends WebViewClient
{
    final BrowserModeActivity browser;
    
    /*package*/BrowserWebViewClient(BrowserModeActivity inBrowser)
    {
        browser = inBrowser;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        browser.progressBar.setVisibility(View.INVISIBLE);
        // Puts the caret after the last character of the URL text.
        browser.urlEdit.setSelection(browser.urlEdit.getText().length());
        browser.webView.requestFocus(View.FOCUS_DOWN);
    }
    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        browser.progressBar.setVisibility(View.VISIBLE);
        browser.urlEdit.setText(url);
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
    {
        browser.progressBar.setVisibility(View.INVISIBLE);
        browser.webView.requestFocus(View.FOCUS_DOWN);
    }

}
