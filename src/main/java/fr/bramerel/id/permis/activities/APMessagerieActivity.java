package fr.bramerel.id.permis.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.bramerel.id.permis.R;

/**
 * Support chat: the crisp_view layout, whose web view loads the chat page (string crisp_url).
 * Back closes it.
 */
public class APMessagerieActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(im.crisp.sdk.R.layout.crisp_view);
        WebView webView = findViewById(im.crisp.sdk.R.id.crisp_view_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.crisp_url));
    }
}
