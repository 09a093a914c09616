/*
 * Checks that buying upload credits through the pay SDK adds to the user's count only when the
 * payment goes through. Each test makes a member, opens BuyActivity, taps an offer and works on
 * the PayActivity it starts. It checks the check-mark icons by their source resource and the count
 * through the current BmobUser. The Alipay path is switched by PayTask.setPaidForTest, the WeChat
 * path runs through the SDK's page WebView, which is reached by reflection, and StandInServer
 * records each order and can mark it paid.
 */
package fenratra.emoticon.com.emoticon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.base.bj.paysdk.TrPayAcitivity;
import com.base.bj.paysdk.domain.PayOrder;
import com.base.bj.paysdk.domain.TrPayResult;
import com.base.bj.paysdk.listener.PayResultListener;
import com.base.bj.paysdk.utils.TrPay;

import fenratra.emoticon.com.emoticon.activity.BuyActivity;
import fenratra.emoticon.com.emoticon.activity.MainActivity;
import fenratra.emoticon.com.emoticon.activity.PayActivity;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying uploads through the bundled pay SDK. */
public class PayTest extends TestSupport {

    private static PayActivity payActivity(String offer) {
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        // Any offer other than "500" taps the 1000 offer.
        buy.findViewById(offer.equals("500") ? R.id.buy_tv_500 : R.id.buy_tv_1000).performClick();
        return started(buy, PayActivity.class);
    }

    private static int mark(PayActivity pay, int id) {
        // Compares drawables by the resource they were created from, so a selected or unselected
        // mark is a resource id.
        return shadowOf(((ImageView) pay.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int uploads() {
        return BmobUser.getCurrentUser(User.class).getPicAllCount();
    }

    @Test
    public void buyingAddsUploadsWhenPaidAndSaysSoWhenNot() throws Exception {
        // The member starts with 50 uploads, and the user name and password are put in
        // UserShareSet before the mine tab opens.
        AccountTest.member("13900000004", 50);
        UserShareSet.instance(org.robolectric.RuntimeEnvironment.getApplication()).setUserName("13900000004");
        UserShareSet.instance(org.robolectric.RuntimeEnvironment.getApplication()).setPassword("pw13900000004");
        MainActivity main = AccountTest.mineTab();
        assertEquals("50", text(main, R.id.mine_tv_count));

        final PayActivity pay = payActivity("500");
        assertEquals("￥5.0", text(pay, R.id.buy_tv_price));
        assertEquals("500张上传", text(pay, R.id.buy_tv_title));
        // Alipay is the method selected when the screen opens; choosing WeChat swaps the two
        // marks, and the test switches back to Alipay before paying.
        assertEquals(R.mipmap.pay_check_press, mark(pay, R.id.pay_iv_alipay));
        pay.findViewById(R.id.pay_rl_wechat).performClick();
        assertEquals(R.mipmap.pay_check_press, mark(pay, R.id.pay_iv_wechat));
        assertEquals(R.mipmap.pay_check_normal, mark(pay, R.id.pay_iv_alipay));
        pay.findViewById(R.id.pay_rl_alipay).performClick();

        int orders = StandInServer.orders.size();
        pay.findViewById(R.id.pay_tv_pay).performClick();
        waitForSnack(pay, "支付失败，请尝试其他方式支付");
        // An unpaid attempt still creates one order at the server but leaves the count at 50.
        assertEquals(orders + 1, StandInServer.orders.size());
        assertEquals(50, uploads());

        PayTask.setPaidForTest(true);
        pay.findViewById(R.id.pay_tv_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        // A paid 500 offer adds 500: 50 + 500 = 550, and the mine tab shows the new count once the
        // main thread idles.
        assertEquals(550, uploads());
        idle();
        assertEquals("550", text(main, R.id.mine_tv_count));

        // With the session expired the 1000 offer still adds its uploads: 550 + 1000 = 1550.
        Bmob.expireSession();
        final PayActivity thousand = payActivity("1000");
        assertEquals("￥10.0", text(thousand, R.id.buy_tv_price));
        thousand.findViewById(R.id.pay_tv_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return thousand.isFinishing();
            }
        });
        assertEquals(1550, uploads());
    }

    private static WebView payPage() throws Exception {
        Field instance = TrPay.class.getDeclaredField("instance");
        Field field = TrPay.class.getDeclaredField("webView");
        instance.setAccessible(true);
        field.setAccessible(true);
        // Both fields are read by reflection, and the static instance is read with a null target;
        // the result is null until a pay page exists, which the wait below allows for.
        return (WebView) field.get(instance.get(null));
    }

    @Test
    public void weChatPayFollowsThePayPageAndQueriesTheOrder() throws Exception {
        AccountTest.member("13900000005", 50);
        final PayActivity pay = payActivity("500");
        pay.findViewById(R.id.pay_rl_wechat).performClick();
        pay.findViewById(R.id.pay_tv_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return payPage() != null && shadowOf(payPage()).getLastLoadedUrl() != null;
            }
        });
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        // The order number is whatever follows "outtradeno=" in the loaded address, and the server
        // has it recorded with payType "2".
        String order = url.substring(url.indexOf("outtradeno=") + "outtradeno=".length());
        assertEquals(StandInServer.start() + "/pay/wxpay.jsp?outtradeno=" + order, url);
        assertEquals("2", StandInServer.orders.get(order).get("payType"));
        assertEquals("https://service.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // A tip link with code 0 shows the order-failure toast, both without a message and with an
        // empty one, and the second call shows the client takes the link itself.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "trpayapp://action@@tip&code@@0");
        idle();
        assertEquals("订单创建失败！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "trpayapp://action@@tip&code@@0&msg@@"));
        idle();
        assertEquals("订单创建失败！", ShadowToast.getTextOfLatestToast());

        // A weixin link is handed to another app as the intent's data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=" + order);
        Intent weixin = shadowOf(pay).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=" + order, weixin.getDataString());
        // Moving the clock on lets the order query run; the order is unpaid, so the failure snack
        // follows.
        idleFor(4600);
        waitForSnack(pay, "支付失败，请尝试其他方式支付");

        // After the order is marked paid, the same link and wait finish the screen, and the count
        // becomes 550.
        StandInServer.markPaid(order);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=" + order);
        idleFor(4600);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pay.isFinishing();
            }
        });
        assertEquals(550, uploads());
    }

    @Test
    public void payPageOrderRefusalAndClosing() throws Exception {
        AccountTest.member("13900000006", 50);
        PayActivity pay = payActivity("500");
        final int[] result = {0};
        PayResultListener listener = new PayResultListener() {
            @Override
            public void onPayFinish(Context context, String payflow, int state, String info, int count, Long sum, String project) {
                result[0] = state;
            }
        };
        String notifyUrl = "https://notify.example/paid?plan=500&user=u";
        // Calls the SDK directly so that the listener, the order number and the notify address are
        // all known to the test.
        TrPay.getInstance(pay).callPay("500张上传", "page-order", 500L, null, notifyUrl, "u", listener);
        Intent intent = shadowOf(pay).getNextStartedActivity();
        assertEquals("page-order", ((PayOrder) intent.getSerializableExtra("PayParam")).outTradeNo);
        Activity page = Robolectric.buildActivity(TrPayAcitivity.class, intent).setup().get();
        // Closing the pay view finishes the page activity that the SDK started.
        TrPay.getInstance(pay).closePayView();
        assertTrue(page.isFinishing());

        Activity again = Robolectric.buildActivity(TrPayAcitivity.class, intent).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0);
        // The amount 500 is shown as ￥5.0, so amounts are passed in hundredths.
        assertEquals("￥5.0", ((android.widget.TextView) root.getChildAt(1)).getText().toString());
        // The page's pay control reports the fail state to the listener, sends the notify address
        // to the server and leaves the page open.
        root.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] == TrPayResult.RESULT_CODE_FAIL.getId();
            }
        });
        assertEquals(notifyUrl, StandInServer.orders.get("page-order").get("notifyurl"));
        assertFalse(again.isFinishing());

        // A zero amount is refused with a toast.
        TrPay.getInstance(pay).callAlipay("零元", "no-amount", 0L, null, null, "u", listener);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单金额错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
