/*
 * Shows a fullscreen splash, sets up the analytics, social-share and payment SDKs, and then moves
 * the user on to MainActivity. On the first launch, as reported by UserShareSet, it shows a
 * three-page guide banner and waits for the start button on the last page. On later launches it
 * just waits two seconds. Both paths post message 0 to the shared handler, which opens
 * MainActivity and finishes the splash. onDestroy removes that pending message. Alongside this, a
 * Bmob query fetches a System record that decides whether the VIP payment option is shown.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.System;
import fenratra.emoticon.com.emoticon.utils.UserShareSet;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.base.bj.paysdk.utils.TrPay;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private TextView appfirst_tv_start;
    private BGABanner mForegroundBanner;
    private UserShareSet userShareSet;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        TrPay.getInstance(this).initPaySdk("YOUR_TRPAY_APP_KEY", "baidu");     //Factory调用初始化
        mForegroundBanner = findViewById(R.id.banner_guide_content);
        userShareSet = new UserShareSet(this);
        // Runs before the first-launch branch, so the VIP query is sent on every launch; its
        // answer arrives asynchronously and may land after the splash has already moved on.
        initIsShowPay();
        // On a first launch nothing is scheduled yet; the delayed jump is only posted once the
        // guide's start button is tapped.
        if (userShareSet.isAPPFirst()) {
            processLogic();
        }else {
            handler.sendEmptyMessageDelayed(0,2000);
        }
    }

    private void processLogic() {
        /*第三张引导页，需要在这里设置点击事件*/
        View finishView = View.inflate(this, R.layout.splash_third, null);
        appfirst_tv_start = finishView.findViewById(R.id.appfirst_tv_start);
        // Hides the banner, posts the same two-second message used by later launches, and clears
        // the first-launch flag so the guide is not shown again.
        appfirst_tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mForegroundBanner.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(0, 2000);
                userShareSet.setAPPFirst(false);
            }
        });

        List<View> views = new ArrayList<>();
        views.add(View.inflate(this, R.layout.splash_first, null));
        views.add(View.inflate(this, R.layout.splash_second, null));
        views.add(finishView);
        // The list order is the page order, so the start button exists only on the third page.
        mForegroundBanner.setData(views);
    }

    /**
     * Reacts the same way to any message it receives: it opens MainActivity and finishes the
     * splash, so exactly one posted message is needed to leave.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, backing out during the two-second wait would still open MainActivity once
        // the delay ran out.
        handler.removeMessages(0);
    }

    //获取是否需要显示vip
    private void initIsShowPay() {
        BmobQuery<System> query = new BmobQuery<System>();
        // Fetches a single System record by its fixed object id; on any error nothing is stored
        // and the saved setting stays as it was.
        query.getObject("N0sWeee8", new QueryListener<System>() {
            @Override
            public void done(System system, BmobException e) {
                if (e == null) {
                    // The server value is copied only while isShowPay reads false, so once it
                    // reports true, later query results are not written again.
                    if (!userShareSet.isShowPay()) {
                        userShareSet.setIsShowPay(system.getVersion());
                    }
                }
            }
        });
    }
}
