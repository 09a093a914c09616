/*
 * Loads one banner ad into a RelativeLayout supplied by the caller and reports whether it arrived.
 * getBannerAD adds the banner view to the layout, starts loading, and reacts to the ad callbacks.
 * On failure it hides the layout and calls onLoaded(false). On success it calls onLoaded(true) and
 * hides the layout five seconds later through a Handler. On close it hides the layout at once.
 */
package fenratra.emoticon.com.emoticon.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import fenratra.emoticon.com.emoticon.listener.OnAdLoadListener;

import com.yunxia.adsdk.tpadmobsdk.ad.banner.AdcdnBannerView;
import com.yunxia.adsdk.tpadmobsdk.ad.listener.AdcdnBannerAdListener;

public class ADUtils {
    private Activity context;

    public ADUtils(Activity context) {
        this.context = context;
    }

    public void getBannerAD(final RelativeLayout relativeLayout, final OnAdLoadListener listener) {
        AdcdnBannerView adcdnBannerView = new AdcdnBannerView(context, "YOUR_AD_SLOT_ID");
        // Created without a Looper argument, the Handler binds to the calling thread's Looper, so
        // getBannerAD must run on a thread that has one, normally the UI thread; the message
        // content is ignored, and any message hides the banner.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                relativeLayout.setVisibility(View.GONE);
            }
        };
        //广告监听接口
        adcdnBannerView.setListener(new AdcdnBannerAdListener() {
            @Override
            public void onADExposure() {
                //广告展示曝光回调，但不一定是曝光成功了，比如一些网络问题导致上报失败
                Log.e("AD", "广告展示曝光回调，但不一定是曝光成功了，比如一些网络问题导致上报失败 ::::: ");
            }

            @Override
            public void onADFailed(String message) {
                //广告获取失败了
                Log.e("AD", "广告获取失败了 ::::: " + message);
                relativeLayout.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onLoaded(false);
                }
            }

            @Override
            public void onADReceiv() {
                //广告获取成功了
                Log.e("AD", "广告获取成功了 ::::: ");
                if (listener != null) {
                    listener.onLoaded(true);
                }
                // 5000 ms delay: the banner stays visible for five seconds after it is received,
                // then handleMessage sets the container to GONE.
                handler.sendEmptyMessageDelayed(0, 5000);
            }

            @Override
            public void onADClick() {
                //广告被点击了
                Log.e("AD", "广告被点击了 ::::: ");
            }

            @Override
            public void onAdClose() {
                //广告被关闭了，此回调不一定会有
                Log.e("AD", "广告被关闭了，改回调不一定会有 ::::: ");
                relativeLayout.setVisibility(View.GONE);
            }
        });

        //添加 adcdn 横幅广告控件进界面
        relativeLayout.addView(adcdnBannerView);

        //加载adcdn横幅广告
        adcdnBannerView.loadAd();
    }
}
