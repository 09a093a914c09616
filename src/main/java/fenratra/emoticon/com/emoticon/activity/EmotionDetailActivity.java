/*
 * Displays a swipeable pager of emotions passed in the launching Intent, opening at the given
 * index, with a caption for the current page and back, edit and share buttons. mPosition is the
 * shared state: it is read from the Intent, updated in onPageSelected, and used by the caption,
 * the edit dialog and the share popup. A saved edit refreshes the caption and is broadcast as
 * "edit_emotion" with the emotion and its position. onCreate must run init before initViews,
 * because the adapter and the caption read emotions and mPosition.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.fragment.EmotionViewFragment;
import fenratra.emoticon.com.emoticon.listener.OnEditListener;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.Share;
import fenratra.emoticon.com.emoticon.view.DialogEdit;

import com.umeng.socialize.UMShareAPI;

import java.util.List;

public class EmotionDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mSvpPager;
    private ImageBrowserAdapter mAdapter;
    /**
     * Index of the page on screen; it defaults to 0 when the Intent has no "position" extra and
     * must be a valid index into emotions, since resetDetailTxt reads it at once.
     */
    private int mPosition = 0;
    /**
     * Filled from the "emotions" extra; getCount calls size() on it directly, so the Intent must
     * carry the list.
     */
    private List<Emotion> emotions;
    private TextView detail_tv_detail;
    private RelativeLayout detail_rl_top, detail_rl_bottom;
    private ImageView detail_iv_back, detail_iv_share, detail_iv_edit;
    private DialogEdit dialogEdit;

    /**
     * Holds the latest share popup; each showShare call replaces it.
     */
    private PopupWindow popWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emotiondetail);
        // Order matters: initViews builds the adapter and the caption from the fields that init
        // sets.
        init();
        initViews();
        setStatusBarFullTransparent();
    }
    /**
     * On API 21 and above the status bar gets the black colour resource rather than a translucent
     * flag; below API 19 the window is left unchanged.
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
        mPosition = getIntent().getIntExtra("position",0);
    }

    protected void initViews() {
        mSvpPager = findViewById(R.id.muti_cvp);
        mAdapter = new ImageBrowserAdapter(getSupportFragmentManager());
        mSvpPager.setAdapter(mAdapter);
        // Jumps to the start page with no scroll animation; the listener is added only afterwards,
        // so this jump does not reach onPageSelected.
        mSvpPager.setCurrentItem(mPosition,false);
        mSvpPager.addOnPageChangeListener(this);

        detail_tv_detail = findViewById(R.id.detail_tv_detail);

        detail_iv_back = findViewById(R.id.detail_iv_back);
        detail_iv_share = findViewById(R.id.detail_iv_share);
        detail_iv_edit = findViewById(R.id.detail_iv_edit);

        detail_rl_top = findViewById(R.id.detail_rl_top);
        detail_rl_bottom = findViewById(R.id.detail_rl_bottom);

        detail_iv_back.setOnClickListener(this);
        detail_iv_edit.setOnClickListener(this);
        detail_iv_share.setOnClickListener(this);
        // Sets the first caption by hand, since onPageSelected was not called for the initial
        // page.
        resetDetailTxt();

        // One dialog instance serves every edit on this screen.
        dialogEdit = new DialogEdit(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_iv_back:
                finish();
                break;
            case R.id.detail_iv_edit:
                // The callback reads mPosition when it runs, so the broadcast carries the index of
                // the page shown at that moment; the caption here is set with removeImgType alone,
                // without the "null" replacement that resetDetailTxt applies.
                dialogEdit.showDialog(emotions.get(mPosition), new OnEditListener() {
                    @Override
                    public void onEdit(Emotion emotion) {
                        detail_tv_detail.setText(ImageUtils.removeImgType(emotion.getDeDescribe()));
                        Intent intent = new Intent("edit_emotion");
                        intent.putExtra("emotion", emotion);
                        intent.putExtra("position",mPosition);
                        sendBroadcast(intent);
                    }
                });
                break;
            case R.id.detail_iv_share:
                showShare(emotions.get(mPosition));
                break;
            default:
                break;
        }
    }
    /**
     * Builds a new full-screen popup on every call and keeps it in popWindow. The
     * listeners dismiss through that field, which holds this popup while it is showing. Shares the
     * local file at getSystemPath.
     */
    public void showShare(final Emotion emotion) {

        View pop_container = LayoutInflater.from(EmotionDetailActivity.this).inflate(R.layout.pop_share,
                null);

        RelativeLayout rl_container = pop_container.findViewById(R.id.pop_detail_container);


        TextView text_qq = pop_container.findViewById(R.id.pop_detail_qq);
        TextView text_wechat = pop_container.findViewById(R.id.pop_detail_wechat);
        TextView text_dismiss = pop_container.findViewById(R.id.pop_detail_dismiss);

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
                // The popup is dismissed first, then the emotion's local file path is handed to
                // Share for QQ; the WeChat option below does the same.
                popWindow.dismiss();
                Share.instance(EmotionDetailActivity.this).shareImgToQQ(emotion.getSystemPath());
            }
        });
        text_wechat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                Share.instance(EmotionDetailActivity.this).shareImgToWechat(emotion.getSystemPath());
            }
        });

        popWindow = new PopupWindow(pop_container,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        popWindow.setFocusable(true);

        popWindow.setAnimationStyle(R.style.MenuBottom);

        // The pager only supplies the window token; with MATCH_PARENT size and zero offsets the
        // popup opens from the bottom of the window.
        popWindow.showAtLocation(mSvpPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Both bars follow the bottom bar's visibility: if it is visible both become INVISIBLE,
     * otherwise both become VISIBLE; INVISIBLE keeps their layout space, so nothing reflows.
     */
    public void showOrHide(){
        if(detail_rl_bottom.getVisibility() == View.VISIBLE){
            detail_rl_top.setVisibility(View.INVISIBLE);
            detail_rl_bottom.setVisibility(View.INVISIBLE);
        }else{
            detail_rl_top.setVisibility(View.VISIBLE);
            detail_rl_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a position needs a fragment.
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
            return emotions.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the index before the caption so that edit and share also act on the new page.
        mPosition = position;
        resetDetailTxt();
    }

    private void resetDetailTxt(){
        // getDeDescribe must not return null here; for "null@dep@x" the regex yields "无描述@dep@x"
        // before removeImgType runs.
        Emotion emotion =emotions.get(mPosition);
        // Only a description that is "null" as a whole shows as "无描述"; "nullable" stays as it is.
        detail_tv_detail.setText(ImageUtils.removeImgType(emotion.getDeDescribe().replaceFirst("^null(?=@dep@|$)","无描述")));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Umeng share API state held for this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }
}
