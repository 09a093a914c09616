/*
 * Acts as the single entry point of the payment SDK: a process-wide singleton that keeps the app
 * key and channel, builds a PayOrder for each payment and carries it through to a
 * PayResultListener callback. Alipay and WeChat orders are created by a POST to
 * /app/payorder/batchOrder on a worker thread, and the reply is posted to orderHandler. For
 * Alipay, orderHandler runs PayTask.payV2 on another thread; for WeChat, it loads the returned
 * page into a WebView handled by PayWebViewClient. Payment results and WeChat status queries come
 * back through alipayHandler. payOrder, payResultListener and the handlers are shared by all
 * flows, so a new call overwrites the order and listener of one still in progress.
 */
package com.base.bj.paysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.base.bj.paysdk.TrPayAcitivity;
import com.base.bj.paysdk.domain.AlipayResult;
import com.base.bj.paysdk.domain.PayOrder;
import com.base.bj.paysdk.domain.PayType;
import com.base.bj.paysdk.domain.TrPayResult;
import com.base.bj.paysdk.listener.PayResultListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrPay {
    /**
     * Created lazily under the class lock in getInstance, and not cleared anywhere in this class.
     */
    private static TrPay instance = null;
    /**
     * Set to the Alipay or WeChat PayType id by those calls and to 0 by callPay. closePayView
     * reads it to decide whether to finish payActivity.
     */
    private int payType;

    private TrPay() {

    }
    private void bindActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    String appKey;
    private String channel;
    private String packageName;
    PayOrder payOrder;
    /**
     * Sent as sdkversion with every request. It is public and not final, so any caller can change
     * the value the server receives.
     */
    public static String sdkVersion = "1.2.5";
    /** The pay server; a setting whose default is the real server. */
    static final String payHost = System.getProperty("trpay.host", "https://service.example");
    String osName = "android";
    /**
     * Rebinds activityRef to the given activity on every call, so later work uses the most recent
     * activity. packageName, by contrast, is read only from the activity passed on the first call.
     */
    public static synchronized TrPay getInstance(Activity activity) {
        if (instance == null) {
            instance = new TrPay();
            instance.bindActivity(activity);
            instance.packageName = DeviceUtils.getPackageName(activity);
        }
        instance.bindActivity(activity);
        return instance;
    }

    /**
     * Weak, so the singleton does not keep an activity alive. get() returns null after collection,
     * and closePayView sets the reference itself to null.
     */
    WeakReference<Activity> activityRef;
    LoadingHelper loadingHelper = new LoadingHelper();
    private WebView webView = null;

    /**
     * 初始化：保存appKey与渠道，并在后台登记设备信息。
     */
    public void initPaySdk(String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
        try {
            // The thread reads appKey, which is why appKey is stored above before start().
            // Failures inside the thread never reach this catch.
            SoftUserThread softUserThread = new SoftUserThread(this);
            softUserThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调微信支付
     */
    public void callWxPay(String payOrderName, String payOrderNum, Long payOrderAmount, String payOrderBackParams,
                     String payOrderNotifyUrl, String userPhone, PayResultListener payResultListener) {
        // A null name, number, amount or listener makes the call return silently, with no callback
        // and no dialog.
        if (payOrderName == null || payOrderNum == null || payOrderAmount == null || payResultListener == null) {
            return;
        }
        this.payResultListener = payResultListener;

        PayOrder order = new PayOrder();
        order.tradeName = payOrderName;
        order.outTradeNo = payOrderNum;
        order.amount = payOrderAmount;
        // Back params and channel that ParamUtils.isEmpty reports as empty are replaced by an
        // empty string before they are sent.
        order.backParams = ParamUtils.isEmpty(payOrderBackParams) ? "" : payOrderBackParams;
        order.channel = ParamUtils.isEmpty(channel) ? "" : channel;
        order.appKey = appKey;
        order.notifyUrl = payOrderNotifyUrl;
        order.payUserId = userPhone;
        order.packageName = packageName;
        payType = PayType.TR_PAY_TYPE_WEIXIN.id;
        payOrder = order;
        // The WebView is built on the calling thread, so this call has to run on the UI thread.
        // orderHandler later loads the pay page into this webView.
        webView = new WebView(activityRef.get());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());
        PayWebViewClient webViewClient = new PayWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        // The dialog stays up until orderHandler handles the reply, or until PayWebViewClient sees
        // a tip result.
        loadingHelper.show(activityRef.get(), "正在生成订单...");
        new Thread() {
            public final void run() {
                try {
                    URL url = new URL(payHost + "/app/payorder/batchOrder");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.connect();
                    BufferedWriter out = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
                    // payType=2 is sent for this WeChat flow, and payType=1 for Alipay. Most order
                    // fields are escaped with ParamUtils.encode, while amount, sdkVersion and
                    // packageName are appended as they are.
                    String param = ParamUtils.getBaseParams() + "&payType=2";
                    param = param + "&tradename=" + ParamUtils.encode(payOrder.tradeName) + "&outtradeno=" + ParamUtils.encode(payOrder.outTradeNo) + "&amount=" + payOrder.amount +
                            "&notifyurl=" + ParamUtils.encode(payOrder.notifyUrl) + "&channel=" + ParamUtils.encode(payOrder.channel) + "&appkey=" + ParamUtils.encode(payOrder.appKey) +
                            "&backparams=" + ParamUtils.encode(payOrder.backParams) + "&payuserid=" + ParamUtils.encode(payOrder.payUserId) + "&sdkversion=" + sdkVersion + "&packagename=" + payOrder.packageName;
                    out.write(param);
                    out.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    String resultLine = "";
                    while ((line = reader.readLine()) != null) {
                        resultLine += line;
                    }
                    out.close();
                    reader.close();
                    connection.disconnect();
                    // The reply lines, joined without line breaks, must form one JSON object; a
                    // parse error reaches the catch just as a network error does.
                    JSONObject jsonObject = new JSONObject(resultLine);
                    Message resultMessage = orderHandler.obtainMessage();
                    // what=2 is orderHandler's WeChat branch, which loads result.wxpayurl into
                    // webView.
                    resultMessage.what = 2;
                    resultMessage.obj = jsonObject;
                    orderHandler.sendMessage(resultMessage);
                } catch (Exception e) {
                    // Failure sends what=1 with no obj, so the Alipay branch gets a null object.
                    // It dismisses the dialog, throws on getInt, and its catch shows the
                    // order-failed toast.
                    Message resultMessage = orderHandler.obtainMessage();
                    resultMessage.what = 1;
                    orderHandler.sendMessage(resultMessage);
                }
            }
        }.start();
    }

    /**
     * 延迟两秒后查询微信订单的支付结果
     */
    public final void queryWxOrder() {
        // The no-argument Handler binds to the calling thread's Looper, so that thread must have
        // one. After 2000 ms, a new thread sends the query.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                new Thread() {
                    @Override
                    public final void run() {
                        try {
                            URL url = new URL(payHost + "/app/payorder/queryWxOrder");
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setRequestMethod("POST");
                            connection.setDoOutput(true);
                            connection.connect();
                            BufferedWriter out = new BufferedWriter(
                                    new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
                            // Uses the current payOrder, so it queries whichever order the most
                            // recent call method stored.
                            out.write(ParamUtils.getBaseParams() + "&payType=2&outtradeno=" + ParamUtils.encode(payOrder.outTradeNo) + "&appkey=" + ParamUtils.encode(payOrder.appKey)
                                    + "&packagename=" + payOrder.packageName + "&sdkversion=" + sdkVersion);
                            out.flush();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line = "";
                            String resultLine = "";
                            while ((line = reader.readLine()) != null) {
                                resultLine += line;
                            }
                            out.close();
                            reader.close();
                            connection.disconnect();
                            JSONObject jsonObject = new JSONObject(resultLine);
                            // The reply goes to alipayHandler case 2, which reads
                            // result.trade_state. Failures send 5, which only shows a toast.
                            Message resultMessage = alipayHandler.obtainMessage();
                            resultMessage.what = 2;
                            resultMessage.obj = jsonObject;
                            alipayHandler.sendMessage(resultMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message resultMessage = alipayHandler.obtainMessage();
                            resultMessage.what = 5;
                            alipayHandler.sendMessage(resultMessage);
                        }
                    }
                }.start();
            }
        }, 2000L);
    }

    /**
     * 调支付宝支付
     */
    public void callAlipay(String payOrderName, String payOrderNum, Long payOrderAmount, String payOrderBackParams,
                  String payOrderNotifyUrl, String userPhone, PayResultListener payResultListener) {
        // Validates and builds the order exactly as callWxPay does, but creates no WebView.
        if (payOrderName == null || payOrderNum == null || payOrderAmount == null || payResultListener == null) {
            return;
        }
        this.payResultListener = payResultListener;

        PayOrder order = new PayOrder();
        order.tradeName = payOrderName;
        order.outTradeNo = payOrderNum;
        order.amount = payOrderAmount;
        order.backParams = ParamUtils.isEmpty(payOrderBackParams) ? "" : payOrderBackParams;
        order.channel = ParamUtils.isEmpty(channel) ? "" : channel;
        order.appKey = appKey;
        order.notifyUrl = payOrderNotifyUrl;
        order.payUserId = userPhone;
        order.packageName = packageName;
        payType = PayType.TR_PAY_TYPE_ALIPAY.id;
        payOrder = order;
        loadingHelper.show(activityRef.get(), "正在生成订单...");
        new Thread() {
            public final void run() {
                try {
                    URL url = new URL(payHost + "/app/payorder/batchOrder");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.connect();
                    BufferedWriter out = new BufferedWriter(
                            new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
                    String param = ParamUtils.getBaseParams() + "&payType=1";
                    param = param + "&tradename=" + ParamUtils.encode(payOrder.tradeName) + "&outtradeno=" + ParamUtils.encode(payOrder.outTradeNo) + "&amount=" + payOrder.amount +
                            "&notifyurl=" + ParamUtils.encode(payOrder.notifyUrl) + "&channel=" + ParamUtils.encode(payOrder.channel) + "&appkey=" + ParamUtils.encode(payOrder.appKey) +
                            "&backparams=" + ParamUtils.encode(payOrder.backParams) + "&payuserid=" + ParamUtils.encode(payOrder.payUserId) + "&sdkversion=" + sdkVersion + "&packagename=" + payOrder.packageName;
                    out.write(param);
                    out.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line = "";
                    String resultLine = "";
                    while ((line = reader.readLine()) != null) {
                        resultLine += line;
                    }
                    out.close();
                    reader.close();
                    connection.disconnect();
                    JSONObject jsonObject = new JSONObject(resultLine);
                    // The codes are swapped relative to callWxPay: success is what=1, the Alipay
                    // branch. Failure is what=2 with no obj, which the WeChat branch turns into
                    // the order-failed toast through its catch.
                    Message resultMessage = orderHandler.obtainMessage();
                    resultMessage.what = 1;
                    resultMessage.obj = jsonObject;
                    orderHandler.sendMessage(resultMessage);
                } catch (Exception e) {
                    Message resultMessage = orderHandler.obtainMessage();
                    resultMessage.what = 2;
                    orderHandler.sendMessage(resultMessage);
                }
            }
        }.start();
    }

    /**
     * Kept in a field so the payment Runnable in orderHandler can read it from its own thread.
     */
    private String orderInfo;

    /**
     * Both handlers are field initializers. They are therefore built during getInstance's first
     * call and use that thread's Looper, normally the main one, which is why handleMessage may
     * show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog first, whatever code the message carries.
            loadingHelper.dismiss();
            switch (msg.what) {
                case 1: {
                    // msg.obj is the map that PayTask.payV2 returned on the payment thread.
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // getInstance(activityRef.get()) returns this same singleton, and the
                        // success callback reports the Alipay type id with the order amount and
                        // name.
                        getInstance(activityRef.get()).payResultListener.onPayFinish(activityRef.get(), payOrder.outTradeNo, TrPayResult.RESULT_CODE_SUCC.getId(),
                                "支付成功", PayType.TR_PAY_TYPE_ALIPAY.id, payOrder.amount, payOrder.tradeName);

                    } else {
                        String resultInfo = payResult.resultInfo;
                        // An empty resultInfo from Alipay is reported as the generic failure text.
                        resultInfo = TextUtils.isEmpty(resultInfo) ? "支付失败" : resultInfo;
                        getInstance(activityRef.get()).payResultListener.onPayFinish(activityRef.get(), payOrder.outTradeNo, TrPayResult.RESULT_CODE_FAIL.getId(),
                                resultInfo, PayType.TR_PAY_TYPE_ALIPAY.id, payOrder.amount, payOrder.tradeName);
                    }
                    break;
                }
                case 2: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        // A status of -1 shows the server's tipMsg and makes no listener call.
                        if (jsonObject.getInt("status") == -1) {
                            Toast.makeText(activityRef.get(), jsonObject.getString("tipMsg"), Toast.LENGTH_LONG).show();

                        } else {
                            JSONObject payJsonObject = jsonObject.getJSONObject("result");
                            String resultStatus = payJsonObject.getString("trade_state");
                            // An empty trade_state only shows a toast. Any non-empty value other
                            // than SUCCESS is reported to the listener as a WeChat failure.
                            if (TextUtils.isEmpty(resultStatus)) {
                                Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                            } else {
                                if (resultStatus.equals("SUCCESS"))
                                    getInstance(activityRef.get()).payResultListener.onPayFinish(activityRef.get(), payOrder.outTradeNo, TrPayResult.RESULT_CODE_SUCC.getId(),
                                            "支付成功", PayType.TR_PAY_TYPE_WEIXIN.id, payOrder.amount, payOrder.tradeName);
                                else
                                    getInstance(activityRef.get()).payResultListener.onPayFinish(activityRef.get(), payOrder.outTradeNo, TrPayResult.RESULT_CODE_FAIL.getId(),
                                            "支付失败", PayType.TR_PAY_TYPE_WEIXIN.id, payOrder.amount, payOrder.tradeName);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or a null obj lands here, shows a toast and makes no
                        // listener call.
                        Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                // A query failure shows a toast only. The case has no break and falls into
                // default, which does nothing.
                case 5: {
                    Toast.makeText(activityRef.get(), "支付失败！", Toast.LENGTH_LONG).show();
                }
                default:
                    break;
            }
        };
    };

    /**
     * Handles order-creation replies. Code 1 is the Alipay branch and 2 the WeChat branch. Code 4
     * is a failed trpayapp tip from PayWebViewClient, and 6 passes the order to the pay page's
     * JavaScript. Other codes are ignored.
     */
    Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingHelper.dismiss();
                    JSONObject alipayJSONObject = (JSONObject) msg.obj;
                    try {
                        if (alipayJSONObject.getInt("status") == -1) {
                            Toast.makeText(activityRef.get(), alipayJSONObject.getString("tipMsg"), Toast.LENGTH_LONG).show();

                        } else {
                            JSONObject payResultJSONObject = alipayJSONObject.getJSONObject("result");
                            // getString throws if orderinfo is missing, and the catch turns that
                            // into the order-failed toast.
                            orderInfo = payResultJSONObject.getString("orderinfo");
                            if (TextUtils.isEmpty(orderInfo)) {
                                Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                            } else {
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        // payV2 runs on the worker thread started below. Its
                                        // result map is posted to alipayHandler as what=1.
                                        PayTask alipay = new PayTask(activityRef.get());
                                        Map<String, String> result = alipay.payV2(orderInfo, true);

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        alipayHandler.sendMessage(msg);
                                    }
                                };

                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    loadingHelper.dismiss();
                    JSONObject wxJSONObject = (JSONObject) msg.obj;
                    try {
                        if (wxJSONObject.getInt("status") == -1) {
                            Toast.makeText(activityRef.get(), wxJSONObject.getString("tipMsg"), Toast.LENGTH_LONG).show();

                        } else {
                            JSONObject payResultJSONObject = wxJSONObject.getJSONObject("result");
                            String wxPayUrl = payResultJSONObject.getString("wxpayurl");
                            if (TextUtils.isEmpty(wxPayUrl)) {
                                Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                            } else {
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Referer", "https://service.example");
                                // Loads the WeChat pay page with a Referer header. The page's
                                // later navigations go through PayWebViewClient.
                                webView.loadUrl(wxPayUrl, extraHeaders);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 4:
                    loadingHelper.dismiss();
                    Toast.makeText(activityRef.get(), "订单创建失败！", Toast.LENGTH_LONG).show();
                    break;
                case 6:
                    // Polls every 1000 ms by re-sending 6 to itself until payReady is true, and
                    // the loading dialog stays up meanwhile.
                    if (!payReady) {
                        orderHandler.sendEmptyMessageDelayed(6, 1000);
                    } else {
                        loadingHelper.dismiss();
                        JSONObject orderJson = new JSONObject();
                        try {
                            orderJson.put("tradename",payOrder.tradeName);
                            orderJson.put("outtradeno",payOrder.outTradeNo);
                            orderJson.put("amount",payOrder.amount);
                            orderJson.put("backparams",payOrder.backParams);
                            orderJson.put("channel",payOrder.channel);
                            orderJson.put("appkey", payOrder.appKey);
                            orderJson.put("notifyurl",payOrder.notifyUrl);
                            orderJson.put("payuserid",payOrder.payUserId);
                            orderJson.put("payType",PayType.TR_PAY_TYPE_WEIXIN.id);
                            // time and sign are taken from ParamUtils.getSignMap at the moment the
                            // order is handed to the page.
                            Map<String,String> map = ParamUtils.getSignMap();
                            orderJson.put("time",map.get("time"));
                            orderJson.put("sign",map.get("sign"));
                            orderJson.put("systemos","andorid");
                            orderJson.put("packagename",payOrder.packageName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // JSON 作为转义后的 JS 字符串字面量传入
                        webView.loadUrl("javascript:window.batchOrder(" + JSONObject.quote(orderJson.toString()) + ")", null);
                    }
                    break;
            }
        }
    };

    private boolean payReady = false;

    public void closePayView() {
        try {
            // Finishes payActivity only when payType matches neither the Alipay nor the WeChat id.
            // Any exception, including one from a null payActivity, is printed and swallowed.
            if (payType != PayType.TR_PAY_TYPE_ALIPAY.id && payType != PayType.TR_PAY_TYPE_WEIXIN.id) {
                payActivity.get().finish();
                // After this, activityRef is null, so getInstance must rebind it before any other
                // call uses the activity.
                activityRef = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and assigned outside this class. closePayView finishes the activity it holds.
     */
    public WeakReference<Activity> payActivity = null;

    /**
     * 调支付页面
     */
    public void callPay(String payOrderName, String payOrderNum, Long payOrderAmount, String payOrderBackParams,
                  String payOrderNotifyUrl, String userPhone, PayResultListener payResultListener) {
        if (payOrderName == null || payOrderNum == null || payOrderAmount == null || payResultListener == null) {
            return;
        }
        // Unlike the other two calls, back params and channel are stored as given, without the
        // empty-string substitution.
        this.payResultListener = payResultListener;
        PayOrder order = new PayOrder();
        order.tradeName = payOrderName;
        order.outTradeNo = payOrderNum;
        order.amount = payOrderAmount;
        order.backParams = payOrderBackParams;
        order.channel = channel;
        order.appKey = appKey;
        order.notifyUrl = payOrderNotifyUrl;
        order.payUserId = userPhone;
        order.packageName = packageName;
        // 0 matches neither gateway id, and that is what closePayView checks for.
        payType = 0;
        payOrder = order;
        // Starts TrPayAcitivity with the order in the PayParam extra. activityRef must still hold
        // a live activity.
        Intent intent = new Intent(activityRef.get(), TrPayAcitivity.class);
        intent.putExtra("PayParam", order);
        activityRef.get().startActivity(intent);
    }

    /**
     * Each call method replaces it, and the handlers reach it through getInstance when a result
     * arrives.
     */
    public PayResultListener payResultListener;
}
