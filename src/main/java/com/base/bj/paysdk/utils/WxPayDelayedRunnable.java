package com.base.bj.paysdk.utils;

/** Asks the pay server for a WeChat order's result once WeChat has had time to pay it. */
final class WxPayDelayedRunnable implements Runnable {
    private final PayWebViewClient client;

    WxPayDelayedRunnable(PayWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.trPay.queryWxOrder();
    }
}
