/*
 * Searches the net emoticon site for the "word" extra and shows the hits in a two-column staggered
 * grid with pull-to-refresh and load-more. loadPage builds each page's address from currentUrl
 * plus pageNum and fills the emotions list, which is the list the adapter shows. An item tap
 * passes that whole list to EmotionDetailNetActivity. downLoadStart saves one hit into the local
 * library, checking the database first.
 */
package fenratra.emoticon.com.emoticon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.adapter.EmoNetAdapter;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.listener.OnDownLoadEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnGetNetEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.HtmlUtils;
import fenratra.emoticon.com.emoticon.utils.ServerRequest;
import fenratra.emoticon.com.emoticon.view.PullLoadMoreRecyclerView;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The net emoticon site's search results for the "word" extra, page by page, like the 热门 tab's
 * search.
 */
public class NetSearchActivity extends BaseActivity {
    private PullLoadMoreRecyclerView netsearch_pmr_result;
    private TextView netsearch_tv_no;
    private final List<Emotion> emotions = new ArrayList<>();
    private EmoNetAdapter emoAdapter;
    private final HtmlUtils htmlUtils = new HtmlUtils();
    private String currentUrl;
    /**
     * The next page to request. It starts at 1 and grows only after a successful page, so a
     * failure never skips a page number.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netsearch);
        String word = getIntent().getStringExtra("word");
        initTitle(word);
        // Ends with "&page=", so loadPage only appends the number: page 3 fetches the same address
        // ending in "&page=3".
        currentUrl = Constant.Net_Host + "/search?type=photo&more=1&keyword=" + word + "&page=";
        netsearch_pmr_result = findViewById(R.id.netsearch_pmr_result);
        netsearch_tv_no = findViewById(R.id.netsearch_tv_no);
        netsearch_pmr_result.setStaggeredGridLayout(2);
        emoAdapter = new EmoNetAdapter(this, emotions, null);
        netsearch_pmr_result.setAdapter(emoAdapter);
        emoAdapter.setOnItemClickListener(new OnReClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(NetSearchActivity.this, EmotionDetailNetActivity.class);
                // The whole result list and the tapped index are passed, not just the tapped
                // emoticon.
                intent.putExtra("emotions", (Serializable) emotions);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        netsearch_pmr_result.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }

            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
        loadPage(true);
    }

    /** The first page replaces the list (no results show the no-result text); a later page is appended, and a failed one ends paging. */
    private void loadPage(final boolean first) {
        if (first) {
            netsearch_pmr_result.setRefreshing(true);
            // Reset before the request, so the first answer is stored as page 1 and replaces the
            // old hits instead of extending them.
            pageNum = 1;
            emotions.clear();
        }
        htmlUtils.getEmotionFromUrl(currentUrl + pageNum, new OnGetNetEmotionListener() {
            @Override
            public void onResult(boolean isSuccess, List<Emotion> emotion) {
                // Stops both the refresh and the load-more spinners, whatever the outcome.
                netsearch_pmr_result.setPullLoadMoreCompleted();
                if (isSuccess) {
                    emotions.addAll(emotion);
                    emoAdapter.notifyDataSetChanged();
                    // Hidden after any success, so a refresh that finds hits clears an earlier
                    // no-result text.
                    netsearch_tv_no.setVisibility(View.INVISIBLE);
                    pageNum++;
                } else if (first) {
                    netsearch_tv_no.setVisibility(View.VISIBLE);
                } else {
                    // A failed later page is taken as the end of the results; the listener reports
                    // empty pages as failures too, so paging stops there.
                    netsearch_pmr_result.setHasMore(false);
                }
            }
        });
    }

    /** Saves a net emoticon into the library; one already there only gets its time refreshed. */
    public void downLoadStart(Emotion emotion) {
        // The local path is the save folder plus the emoticon's id, e.g. ".../Emotion/abc.gif". It
        // is set before the lookup because the library is keyed by this path.
        emotion.setSystemPath(Constant.Save_Emotion_Path + emotion.getEmotionId());
        if (DbEmotionSave.getInstance(this).isHasEmotion(emotion)) {
            // A repeat save only updates the stored time: no download and no progress dialog.
            DbEmotionSave.getInstance(this).updateEmotionTime(emotion);
            SnackToast.showToast(netsearch_pmr_result, "表情库中已经存在");
        } else {
            showProgress("下载中...");
            ServerRequest.instance(this).downLoadEmotion(emotion, new OnDownLoadEmotionListener() {
                @Override
                public void onSuccess(Emotion emotion) {
                    hideProgress();
                    SnackToast.showToast(netsearch_pmr_result, "已保存到表情库");
                }

                @Override
                public void onFail() {
                    hideProgress();
                    SnackToast.showToast(netsearch_pmr_result, "下载失败！");
                }
            });
        }
    }
}
