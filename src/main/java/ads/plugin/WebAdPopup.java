/*
 * A screen handler that reports no timeout, so its page stays until the user leaves it. The back
 * key first steps back through the page's history and is only then left to the activity.
 */
package ads.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import plugin.AdProxyHandler;

/**
 * Shows the offer's page (extra "apppath") in a WebView that fills the activity.
 */
public final class WebAdPopup implements AdProxyHandler {

    /**
     * Null until onCreateActivity runs, which is why onKeyBack checks it before using it.
     */
    private WebView webView = null;

    @Override
    public final void onCreateActivity(Activity activity, Intent intent) {
        webView = new WebView(activity);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        activity.setContentView(webView);
        webView.loadUrl(intent.getStringExtra("apppath"));
    }

    @Override
    public final boolean hasTimeout() {
        return false;
    }

    /**
     * The back key goes back in the page's history while it can.
     */
    @Override
    public final boolean onKeyBack(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Returning false leaves the key to ProxyActivity, including whenever the page has no
        // history left.
        return false;
    }
}
