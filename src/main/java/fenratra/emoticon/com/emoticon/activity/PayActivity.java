/*
 * Shows an order's title and price, lets the user pick Alipay or WeChat Pay, and starts that
 * payment through TrPay. The price arrives as a long "price" extra in hundredths of the shown
 * currency unit, and the title as a "title" extra; both feed the on-screen summary and the payment
 * call. On a success callback, updateAllCount adds picture credits to the current Bmob user, saves
 * it, broadcasts "UpdateUserNotify" and closes the screen; a failure callback only shows a toast.
 * payType holds the chosen method between the selector taps and the pay button.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.User;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.base.bj.paysdk.domain.TrPayResult;
import com.base.bj.paysdk.listener.PayResultListener;
import com.base.bj.paysdk.utils.TrPay;

/**
 * 支付订单
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout pay_rl_wechat, pay_rl_alipay;
    private TextView pay_tv_pay;
    private ImageView pay_iv_wechat, pay_iv_alipay;
    /**
     * Defaults to Alipay. resetCheck is not called in onCreate, so until a selector is tapped the
     * check icons show whatever the layout sets.
     */
    private int payType = Pay_AliPay;
    private static final int Pay_Wechat = 0;
    private static final int Pay_AliPay = 1;

    private TextView buy_tv_price, buy_tv_title;

    /**
     * Price in hundredths of the shown unit, passed unchanged to the payment SDK and compared in
     * updateAllCount.
     */
    private long money;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initTitle("支付订单");
        pay_rl_wechat = findViewById(R.id.pay_rl_wechat);
        pay_rl_alipay = findViewById(R.id.pay_rl_alipay);
        pay_tv_pay = findViewById(R.id.pay_tv_pay);
        pay_iv_wechat = findViewById(R.id.pay_iv_wechat);
        pay_iv_alipay = findViewById(R.id.pay_iv_alipay);
        buy_tv_price = findViewById(R.id.buy_tv_price);
        buy_tv_title = findViewById(R.id.buy_tv_title);
        pay_rl_wechat.setOnClickListener(this);
        pay_rl_alipay.setOnClickListener(this);
        pay_tv_pay.setOnClickListener(this);
        // A missing extra gives 0, which then displays as "￥0.0".
        money = getIntent().getLongExtra("price", 0);
        title = getIntent().getStringExtra("title");
        // This local shadows the field only for display; e.g. a price of 500 becomes 5.0 and shows
        // "￥5.0".
        double money = this.money / 100.0;
        buy_tv_price.setText("￥" + money);
        buy_tv_title.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Selector taps only change payType and redraw the icons; nothing is charged until
        // pay_tv_pay is tapped.
        switch (v.getId()) {
            case R.id.pay_rl_alipay:
                payType = Pay_AliPay;
                resetCheck();
                break;
            case R.id.pay_rl_wechat:
                payType = Pay_Wechat;
                resetCheck();
                break;
            case R.id.pay_tv_pay:
                if (payType == Pay_AliPay) {
                    payAliPay();
                } else {
                    payWechat();
                }
                break;
        }
    }

    /**
     * Marks exactly one of the two check icons as pressed, matching the current payType.
     */
    private void resetCheck() {
        switch (payType) {
            case Pay_Wechat:
                pay_iv_wechat.setImageResource(R.mipmap.pay_check_press);
                pay_iv_alipay.setImageResource(R.mipmap.pay_check_normal);
                break;
            case Pay_AliPay:
                pay_iv_wechat.setImageResource(R.mipmap.pay_check_normal);
                pay_iv_alipay.setImageResource(R.mipmap.pay_check_press);
                break;
        }
    }

    private void payAliPay() {
        // The order number is the username followed by the current time in milliseconds; `user`
        // here is the field this class inherits, not the local read in updateAllCount.
        TrPay.getInstance(this).callAlipay(title, user.getUsername() + System.currentTimeMillis(), money, null, null, user.getObjectId(), new PayResultListener() {
            @Override
            public void onPayFinish(Context context, String payflow, int state, String result, int payTypeId, Long sumPrice, String payProjectInfo) {
                // Only the success and failure states are handled; any other state leaves the
                // screen as it is with no message.
                if (state == TrPayResult.RESULT_CODE_SUCC.getId()) {
                    updateAllCount();
                } else if (state == TrPayResult.RESULT_CODE_FAIL.getId()) {
                    SnackToast.showToast(pay_tv_pay, "支付失败，请尝试其他方式支付");
                }
            }
        });
    }

    private void payWechat() {
        // Same order number and callback handling as payAliPay; only the payment channel differs.
        TrPay.getInstance(this).callWxPay(title, user.getUsername() + System.currentTimeMillis(), money, null, null, user.getObjectId(), new PayResultListener() {
            @Override
            public void onPayFinish(Context context, String payflow, int state, String result, int payTypeId, Long sumPrice, String payProjectInfo) {
                if (state == TrPayResult.RESULT_CODE_SUCC.getId()) {
                    updateAllCount();
                } else if (state == TrPayResult.RESULT_CODE_FAIL.getId()) {
                    SnackToast.showToast(pay_tv_pay, "支付失败，请尝试其他方式支付");
                }
            }
        });
    }

    /**
     * Runs after a reported payment success and reads the current user fresh from Bmob instead of
     * using the inherited field.
     */
    private void updateAllCount() {
        showProgress("支付成功...");
        final User user = BmobUser.getCurrentUser(User.class);
        // The credit amount depends on price: exactly 500 adds 500, any other price adds 1000, so
        // a price of 1000 and a price of 300 both add 1000.
        if (money == 500) {
            user.setPicAllCount(user.getPicAllCount() + 500);
        } else {
            user.setPicAllCount(user.getPicAllCount() + 1000);
        }
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    hideProgress();
                    Intent intent = new Intent();
                    // Other screens learn of the new credit count through this broadcast action,
                    // sent before this screen finishes.
                    intent.setAction("UpdateUserNotify");
                    sendBroadcast(intent);
                    finish();
                } else if (e.getErrorCode() == 211) {
                    user.setUsername(UserShareSet.instance(PayActivity.this).getUserName());
                    user.setPassword(UserShareSet.instance(PayActivity.this).getPassword());
                    user.login(new SaveListener<Object>() {
                        @Override
                        public void done(Object o, BmobException e) {
                            hideProgress();
                            if (e == null) {
                                updateAllCount();
                            }
                        }
                    });
                } else {
                    hideProgress();
                    SnackToast.showToast(pay_tv_pay, "更新用户失败");
                }
            }
        });
    }
}
