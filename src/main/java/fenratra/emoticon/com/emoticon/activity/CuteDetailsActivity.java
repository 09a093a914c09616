/*
 * Shows every emoticon image of one set, whose page URL and title arrive as the "url" and "title"
 * intent extras, in a three-column grid, and lets the user enlarge, share or save one.
 * CuteHtmlUtils fetches the image URLs once when the activity is created and fills the shared
 * emotions list. Tapping a grid item stores its position in selectIndex and opens an overlay with
 * the large image. The QQ, WeChat and download buttons on that overlay all act on
 * emotions.get(selectIndex). Saving checks DbEmotionSave first and only downloads through
 * ServerRequest when the image is not already stored.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.adapter.CuteDetailAdapter;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.listener.OnCuteDetailResultListener;
import fenratra.emoticon.com.emoticon.listener.OnDownLoadEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.CuteHtmlUtils;
import fenratra.emoticon.com.emoticon.utils.ImageUtils;
import fenratra.emoticon.com.emoticon.utils.ServerRequest;
import fenratra.emoticon.com.emoticon.utils.Share;
import fenratra.emoticon.com.emoticon.view.PullLoadMoreRecyclerView;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情详情
 */

public class CuteDetailsActivity extends BaseActivity implements View.OnClickListener {
    private PullLoadMoreRecyclerView cute_detail_result;
    /**
     * Image URLs in the order CuteHtmlUtils returned them; grid positions and selectIndex index
     * into this list.
     */
    private List<String> emotions;
    private CuteDetailAdapter adapter;
    private String url;
    private String title;
    private ImageView cutedetail_iv_content;
    private ImageView cutedetail_iv_qq;
    private ImageView cutedetail_iv_wechat;
    private ImageView cutedetail_iv_download;
    private RelativeLayout cutedetail_rl_show;
    private ImageView cutedetail_iv_dismiss;
    private ImageView cutedetail_iv_loading;


    /**
     * Position of the image last tapped in the grid; read by the overlay and by the share and
     * download actions.
     */
    private int selectIndex = 0;

    public CuteDetailsActivity() {
        // Created before onCreate so the list exists when it is passed to the adapter.
        emotions = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutedetails);
        // Both extras come from the launching intent; url is only read later by initData.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        initTitle(title);
        cute_detail_result = findViewById(R.id.cute_detail_result);
        adapter = new CuteDetailAdapter(this, emotions);
        // Three columns; both refresh gestures are turned off below because the whole set loads in
        // one request.
        cute_detail_result.setStaggeredGridLayout(3);
        cute_detail_result.setAdapter(adapter);
        cute_detail_result.setPushRefreshEnable(false);
        cute_detail_result.setPullRefreshEnable(false);
        initView();
        initData();
    }

    private void initView() {
        cutedetail_iv_content = findViewById(R.id.cutedetail_iv_content);
        cutedetail_iv_qq = findViewById(R.id.cutedetail_iv_qq);
        cutedetail_iv_wechat = findViewById(R.id.cutedetail_iv_wechat);
        cutedetail_iv_download = findViewById(R.id.cutedetail_iv_download);
        cutedetail_rl_show = findViewById(R.id.cutedetail_rl_show);
        cutedetail_iv_dismiss = findViewById(R.id.cutedetail_iv_dismiss);
        cutedetail_iv_loading= findViewById(R.id.cutedetail_iv_loading);
        // Animated placeholder shown until initData receives the list.
        Glide.with(this).load(R.mipmap.loadinggif).into(cutedetail_iv_loading);

        cutedetail_iv_qq.setOnClickListener(this);
        cutedetail_iv_wechat.setOnClickListener(this);
        cutedetail_iv_download.setOnClickListener(this);
        cutedetail_rl_show.setOnClickListener(this);
        cutedetail_iv_dismiss.setOnClickListener(this);

        // A tap only records the position and opens the overlay; sharing and saving happen from
        // the overlay's buttons.
        adapter.setOnItemClickListener(new OnReClickListener() {
            @Override
            public void onClick(int position) {
                selectIndex = position;
                showBigEmotion();
            }
        });
    }

    private void showBigEmotion() {
        cutedetail_rl_show.setVisibility(View.VISIBLE);
        // The null argument is the fourth parameter of ImageUtils.loadBigImage.
        ImageUtils.loadBigImage(this, emotions.get(selectIndex),
                cutedetail_iv_content, null);
    }

    private void hideBigEmotion() {
        // INVISIBLE keeps the overlay's layout space; the dismiss button and a tap on the overlay
        // itself both end here.
        cutedetail_rl_show.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cutedetail_iv_dismiss:
                hideBigEmotion();
                break;
            case R.id.cutedetail_iv_download:
                downLoadStart();
                break;
            case R.id.cutedetail_iv_qq:
                // Shares the URL of the image currently shown in the overlay.
                Share.instance(this).shareImgToQQ(emotions.get(selectIndex));
                break;
            case R.id.cutedetail_iv_wechat:
                Share.instance(this).shareImgToWechat(emotions.get(selectIndex));
                break;
            case R.id.cutedetail_rl_show:
                hideBigEmotion();
                break;
            default:
                break;
        }
    }

    private void initData() {
        new CuteHtmlUtils(this)
                .getCuteDetails(url, new OnCuteDetailResultListener() {
                    @Override
                    public void onResult(boolean isSuccess, List<String> urls) {
                        // isSuccess is not checked here; the loading image is hidden as soon as
                        // this callback runs.
                        emotions.addAll(urls);
                        adapter.notifyDataSetChanged();
                        cutedetail_iv_loading.setVisibility(View.GONE);
                    }
                });
    }

    private String getFileName(String downUrl) {
        // The URL needs at least one dot, otherwise index length - 2 falls outside the array.
        String[] tempList = downUrl.split("[.]");
        String finallyName = tempList[tempList.length - 2] + "." + tempList[tempList.length - 1];
        return finallyName.replace("/", "");
    }

    /**
     * The same file name serves as the emotion id and as the last part of the save path, so one
     * URL always maps to one id and one file.
     */
    private void downLoadStart() {
        String nowDownLoadUrl = emotions.get(selectIndex);
        Emotion emotion = new Emotion();
        emotion.setDownUrl(nowDownLoadUrl);
        // Stores the set title and the image type together, joined by the "@dep@" marker.
        emotion.setDeDescribe(title + "@dep@" + ImageUtils.getImgType(nowDownLoadUrl));
        emotion.setEmotionId(getFileName(nowDownLoadUrl));
        emotion.setSystemPath(Constant.Save_Emotion_Path + getFileName(nowDownLoadUrl));
        // An image already in the library is not downloaded again; only its time is updated and
        // the user is told it exists.
        if (DbEmotionSave.getInstance(this).isHasEmotion(emotion)) {
            DbEmotionSave.getInstance(this).updateEmotionTime(emotion);
            SnackToast.showToast(cutedetail_iv_content, "表情库中已经存在");
        } else {
            // The progress dialog is hidden in both the success and the failure callback.
            showProgress("下载中...");
            ServerRequest.instance(this)
                    .downLoadEmotion(emotion, new OnDownLoadEmotionListener() {
                        @Override
                        public void onSuccess(Emotion emotion) {
                            hideProgress();
                            SnackToast.showToast(cutedetail_iv_content, "已保存到表情库");
                        }

                        @Override
                        public void onFail() {
                            hideProgress();
                            SnackToast.showToast(cutedetail_iv_content, "下载失败！");
                        }
                    });
        }
    }

}
