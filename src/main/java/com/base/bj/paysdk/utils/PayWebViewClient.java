/*
 * Intercepts each navigation of the WeChat payment WebView that TrPay.callWxPay builds, and routes
 * it by the shape of the URL. A trpayapp result link closes TrPay's loading dialog and, on
 * failure, sends orderHandler message 4. A weixin pay link goes to the system as a view intent,
 * and TrPay's WeChat query is scheduled 2.5 s later. Any other URL is reloaded with a Referer
 * header. The class keeps no state of its own apart from the TrPay it reads.
 */
package com.base.bj.paysdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;

import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

final class PayWebViewClient extends WebViewClient {

    final TrPay trPay;

    public PayWebViewClient(TrPay trPay) {
        this.trPay = trPay;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, String> map = null;
        String[] params;
        if (url.contains("trpayapp")) {
            params = url.replace("trpayapp://", "").split("&");
            map = new HashMap<>();
            for (String param : params) {
                String[] pair = param.split("@@", 2);
                map.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            // The URL must carry an action key, and a tip action must carry a code key; otherwise
            // map.get returns null and equals throws.
            if (map.get("action").equals("tip")) {
                this.trPay.loadingHelper.dismiss();
                if (!map.get("code").equals("1")) {
                    Message msg = this.trPay.orderHandler.obtainMessage();
                    msg.what = 4;
                    this.trPay.orderHandler.sendMessage(msg);
                    return true;
                }
            }
        } else if (url.startsWith("weixin://wap/pay?")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // After the external view starts, a Handler bound to this thread's Looper runs
            // WxPayDelayedRunnable 2500 ms later.
            this.trPay.activityRef.get().startActivity(intent);
            (new Handler()).postDelayed(new WxPayDelayedRunnable(this), 2500L);
        } else {
            map = new HashMap<>();
            map.put("Referer", "https://service.example");
            view.loadUrl(url, map);
        }
        // Every branch reports the URL as handled, so the WebView never performs the original
        // navigation itself.
        return true;
    }
}
