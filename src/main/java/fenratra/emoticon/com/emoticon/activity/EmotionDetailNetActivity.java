/*
 * Displays a swipeable pager of emotions passed in the launching Intent, with a caption for the
 * current page and back, share and download buttons. mPosition is set from the Intent and by
 * onPageSelected, and it picks the emotion that the caption, the share popup and the download act
 * on. A download first sets the emotion's local path, then either refreshes its time in
 * DbEmotionSave when it is already stored or starts ServerRequest.downLoadEmotion under a progress
 * indicator. The share popup sends the remote downUrl and adds a download entry. init must run
 * before initViews, which reads emotions and mPosition.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.fragment.EmotionViewFragment;
import fenratra.emoticon.com.emoticon.listener.OnDownLoadEmotionListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.ServerRequest;
import fenratra.emoticon.com.emoticon.utils.Share;
import fenratra.emoticon.com.emoticon.view.DialogEdit;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class EmotionDetailNetActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mSvpPager;
    private ImageBrowserAdapter mAdapter;
    /**
     * Index of the visible page; it defaults to 0 without a "position" extra and must index into
     * emotions, as resetDetailTxt reads it right away.
     */
    private int mPosition = 0;
    /**
     * Filled from the "emotions" extra; getCount tolerates a missing list and reports 0 pages.
     */
    private List<Emotion> emotions;
    private TextView detail_tv_detail;
    private RelativeLayout detail_rl_top, detail_rl_bottom;
    private ImageView detail_iv_back, detail_iv_share, detail_iv_down;
    private DialogEdit dialogEdit;

    /**
     * The latest share popup; the popup's listeners dismiss through this field.
     */
    private PopupWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotionnetdetail);
        init();
        initViews();
        setStatusBarFullTransparent();
    }
    /**
     * API 21 and up get a black status bar colour, API 19 and 20 get a translucent flag, and older
     * versions get nothing.
     */
    private void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    private void init() {
        // Unchecked cast: the sender must put a serializable List of Emotion under "emotions".
        emotions = (List<Emotion>) getIntent().getSerializableExtra("emotions");
        mPosition = getIntent().getIntExtra("position", 0);
    }

    protected void initViews() {
        mSvpPager = findViewById(R.id.muti_cvp);
        mAdapter = new ImageBrowserAdapter(getSupportFragmentManager());
        mSvpPager.setAdapter(mAdapter);
        // The page change listener is added after this jump, so the first caption is set by
        // resetDetailTxt below instead.
        mSvpPager.setCurrentItem(mPosition, false);
        mSvpPager.addOnPageChangeListener(this);

        detail_tv_detail = findViewById(R.id.detailnet_tv_detailnet);

        detail_iv_back = findViewById(R.id.detailnet_iv_back);
        detail_iv_share = findViewById(R.id.detailnet_iv_share);
        detail_iv_down = findViewById(R.id.detailnet_iv_download);

        detail_rl_top = findViewById(R.id.detailnet_rl_top);
        detail_rl_bottom = findViewById(R.id.detailnet_rl_bottom);

        detail_iv_back.setOnClickListener(this);
        detail_iv_down.setOnClickListener(this);
        detail_iv_share.setOnClickListener(this);
        resetDetailTxt();

        dialogEdit = new DialogEdit(this);

    }

    private void resetDetailTxt() {
        Emotion emotion = emotions.get(mPosition);
        // Only a description that is "null" as a whole shows as "无描述"; "nullable" stays as it is.
        detail_tv_detail.setText(ImageUtils.removeImgType(emotion.getDeDescribe().replaceFirst("^null(?=@dep@|$)", "无描述")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailnet_iv_back:
                finish();
                break;
            case R.id.detailnet_iv_download:
                downLoadStart();
                break;
            case R.id.detailnet_iv_share:
                showShare(emotions.get(mPosition));
                break;
            default:
                break;
        }
    }
    /**
     * Acts on the emotion at mPosition at the time of the call, whether it comes from the toolbar
     * or from the share popup.
     */
    private void downLoadStart() {
        Emotion emotion = emotions.get(mPosition);

        String emotionId = emotion.getEmotionId();
        // Sets the local path on the list's own element before the stored check, so the lookup,
        // the time update and the download all see Save_Emotion_Path followed directly by the id.
        emotion.setSystemPath(Constant.Save_Emotion_Path + emotionId);

        //先查询下载表情库，判断是否已存
        if (DbEmotionSave.getInstance(EmotionDetailNetActivity.this).isHasEmotion(emotion)) {
            SnackToast.showToast(mSvpPager, "表情库中已经存在");
            //若存在，更新表情时间。
            DbEmotionSave.getInstance(EmotionDetailNetActivity.this).updateEmotionTime(emotion);
            // Returning here skips the progress indicator and the network request for emotions
            // that are already stored.
            return;
        }
        // The progress indicator is shown before the asynchronous call; both callbacks hide it and
        // report the result with a SnackToast anchored on the pager.
        showProgress("下载中...");
        ServerRequest.instance(EmotionDetailNetActivity.this).downLoadEmotion(emotion, new OnDownLoadEmotionListener() {
            @Override
            public void onSuccess(Emotion emotion) {

                hideProgress();
                SnackToast.showToast(mSvpPager, "已保存到表情库");
            }

            @Override
            public void onFail() {
                hideProgress();
                SnackToast.showToast(mSvpPager, "下载失败！");
            }
        });
    }
    public void showShare(final Emotion emotion) {

        View pop_container = LayoutInflater.from(EmotionDetailNetActivity.this).inflate(R.layout.pop_share,
                null);

        RelativeLayout rl_container = pop_container.findViewById(R.id.pop_detail_container);

        TextView text_qq = pop_container.findViewById(R.id.pop_detail_qq);
        TextView text_wechat = pop_container.findViewById(R.id.pop_detail_wechat);
        TextView text_dismiss = pop_container.findViewById(R.id.pop_detail_dismiss);

        // The download entry is made visible in this popup; tapping it dismisses the popup and
        // runs downLoadStart.
        LinearLayout ll_downcontainer = pop_container.findViewById(R.id.pop_detail_downcontainer);
        ll_downcontainer.setVisibility(View.VISIBLE);

        rl_container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        text_dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        text_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Shares the remote downUrl instead of getSystemPath; the WeChat option below does
                // the same.
                Share.instance(EmotionDetailNetActivity.this).shareImgToQQ(emotion.getDownUrl());
            }
        });
        text_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Share.instance(EmotionDetailNetActivity.this).shareImgToWechat(emotion.getDownUrl());
            }
        });
        ll_downcontainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                downLoadStart();
            }
        });

        // Built after the listeners are attached; they only read popWindow on click, by which time
        // it holds this popup.
        popWindow = new PopupWindow(pop_container,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Focusable so the popup takes input focus from the activity window while it is shown.
        popWindow.setFocusable(true);

        popWindow.setAnimationStyle(R.style.MenuBottom);

        // The pager only supplies the window token; the full-size popup opens from the bottom with
        // zero offsets.
        popWindow.showAtLocation(mSvpPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * The bottom bar's visibility decides the new state for both bars; INVISIBLE keeps their space
     * in the layout.
     */
    public void showOrHide() {
        if (detail_rl_bottom.getVisibility() == View.VISIBLE) {
            detail_rl_top.setVisibility(View.INVISIBLE);
            detail_rl_bottom.setVisibility(View.INVISIBLE);
        } else {
            detail_rl_top.setVisibility(View.VISIBLE);
            detail_rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * when a position has no fragment yet.
     */
    private class ImageBrowserAdapter extends FragmentPagerAdapter {
        public ImageBrowserAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            return EmotionViewFragment.newInstance(emotions.get(position));
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception in the pager.
            if (emotions != null) {
                return emotions.size();
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The index changes before the caption refresh, so share and download then use the new
        // page.
        mPosition = position;
        resetDetailTxt();
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share API state held for this activity.
        UMShareAPI.get(this).release();
    }
}
