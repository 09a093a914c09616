/*
 * Shows the web page of an MJDetail passed in the intent under the "mj" key inside a WebView with
 * JavaScript, DOM storage and pop-up windows allowed and zoom turned off. Links are opened inside
 * the same WebView through the WebClient set last.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.MJDetail;

public class WebViewActivity extends BaseActivity {
    private MJDetail mjDetail;
    private WebView web_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        web_view = findViewById(R.id.web_view);
        // The page may need scripts and DOM storage, and scripts may open new windows.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setSupportZoom(false);
        web_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web_view.getSettings().setBuiltInZoomControls(false);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.getSettings().setSupportMultipleWindows(true);
        // Only the last client set is used, so the WebClient set a few lines below is the one in
        // effect.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new MyWebChromeClient());
        web_view.setWebViewClient(new WebClient());
        web_view.getSettings (). setCacheMode (WebSettings. LOAD_DEFAULT);
        // The launching intent must carry a serializable MJDetail under "mj"; its web URL is
        // loaded right away.
        mjDetail= (MJDetail) getIntent().getSerializableExtra("mj");
        web_view.loadUrl(mjDetail.getWeb_url());
    }

    /**
     * Passes progress changes straight to the default handling.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Returning the default false lets the WebView load each followed link itself.
     */
    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view,url);
        }
    }
}
