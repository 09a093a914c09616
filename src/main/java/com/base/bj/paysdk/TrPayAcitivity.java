/*
 * Shows the order from the "PayParam" extra and lets the user pay it by Alipay or WeChat through
 * the shared TrPay instance. onCreate reads the order, registers this page with TrPay, then builds
 * a vertical layout of name, amount and two buttons in code. Each button passes the same order
 * fields and TrPay's payResultListener to the matching pay call.
 */
package com.base.bj.paysdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.bj.paysdk.domain.PayOrder;
import com.base.bj.paysdk.utils.TrPay;

import java.lang.ref.WeakReference;

/**
 * The SDK's pay page for the order in the "PayParam" extra: its name and amount, and a button for
 * each way to pay. Its views are built in code, as the SDK has no resources of its own.
 */
public class TrPayAcitivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PayOrder order = (PayOrder) getIntent().getSerializableExtra("PayParam");
        final TrPay trPay = TrPay.getInstance(this);
        // Held weakly, so TrPay's reference alone does not keep this page from being collected
        // once it finishes.
        trPay.payActivity = new WeakReference<Activity>(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        TextView name = new TextView(this);
        name.setText(order.tradeName);
        TextView amount = new TextView(this);
        // The amount is in fen and divided as a double, so 500 shows as ￥5.0.
        amount.setText("￥" + order.amount / 100.0);
        Button alipay = new Button(this);
        alipay.setText("支付宝支付");
        alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the button is tapped, so one set on TrPay after this
                // page opened is still used.
                trPay.callAlipay(order.tradeName, order.outTradeNo, order.amount, order.backParams, order.notifyUrl,
                        order.payUserId, trPay.payResultListener);
            }
        });
        Button wechat = new Button(this);
        wechat.setText("微信支付");
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trPay.callWxPay(order.tradeName, order.outTradeNo, order.amount, order.backParams, order.notifyUrl,
                        order.payUserId, trPay.payResultListener);
            }
        });
        root.addView(name);
        root.addView(amount);
        root.addView(alipay);
        root.addView(wechat);
        setContentView(root);
    }
}
