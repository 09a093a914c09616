/*
 * Shows a two-column, pull-to-refresh grid of emoticons fetched page by page from the network,
 * with a strip of trending tags and a search view that switch the source. The source is held in
 * currentUrl, a prefix ending in the page parameter. Tag clicks, history clicks and search actions
 * replace it and call initData, which clears the list and fetches page 1, while loadMoreData
 * appends the page held in pageNum. Both fill the emotions list the adapter shares and drop
 * answers that belong to an earlier initData. Tapping an item opens a detail screen over the whole
 * list, and downLoadStart saves one emoticon to the local library.
 */
package fenratra.emoticon.com.emoticon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenratra.emoticon.com.emoticon.Constant;
import fenratra.emoticon.com.emoticon.R;
import fenratra.emoticon.com.emoticon.activity.EmotionDetailNetActivity;
import fenratra.emoticon.com.emoticon.adapter.EmoNetAdapter;
import fenratra.emoticon.com.emoticon.adapter.LabelAdapter;
import fenratra.emoticon.com.emoticon.bean.Emotion;
import fenratra.emoticon.com.emoticon.db.DbEmotionSave;
import fenratra.emoticon.com.emoticon.db.DbSearchNetSave;
import fenratra.emoticon.com.emoticon.listener.OnDownLoadEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnGetNetEmotionListener;
import fenratra.emoticon.com.emoticon.listener.OnReClickListener;
import fenratra.emoticon.com.emoticon.utils.HtmlUtils;
import fenratra.emoticon.com.emoticon.utils.ServerRequest;
import fenratra.emoticon.com.emoticon.utils.http.AsyncHttpClient;
import fenratra.emoticon.com.emoticon.utils.http.AsyncHttpResponseHandler;
import fenratra.emoticon.com.emoticon.view.HorizontalListView;
import fenratra.emoticon.com.emoticon.view.PullLoadMoreRecyclerView;
import fenratra.emoticon.com.emoticon.view.SnackToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import km.lmy.searchview.SearchView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HotFragment extends BaseFragment {

    private HorizontalListView hot_tag;
    private PullLoadMoreRecyclerView hot_pmr_result;
    private SearchView hot_hot;
    private ImageView hot_iv_hot, hot_iv_refresh;
    private ProgressBar hot_pb_uploading;
    private RelativeLayout hot_rl_no;
    private TextView hot_tv_title;


    /**
     * Backs the adapter and is handed to the detail screen; it is cleared and filled in place, so
     * the adapter, which was given this list, sees each change.
     */
    private List<Emotion> emotions;
    private boolean isHasMore = true;//还有没有更多

    private EmoNetAdapter emoAdapter;
    /**
     * Index 0 holds the all-tags label once a tag answer arrives; the rest are trending keywords
     * from the server.
     */
    private List<String> tags;
    private LabelAdapter labelAdapter;
    private List<Emotion> hotEmotions;
    /**
     * URL prefix ending in "page=", to which the page number is appended, e.g. the prefix plus 1
     * for the first page.
     */
    private String currentUrl;
    private HtmlUtils htmlUtils;
    /**
     * Next page to request: initData resets it to 1, and it advances only after a page loads.
     */
    int pageNum = 1;
    /** Counts initData calls; an answer to an earlier one is dropped, as its list was cleared. */
    private int loadCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The lists and parser are made before initView, since the adapter and callbacks built
        // there use them; initData runs last because it needs the currentUrl that initView sets.
        View view = inflater.inflate(R.layout.fragment_hot, null);
        emotions = new ArrayList<>();
        tags = new ArrayList<>();
        htmlUtils = new HtmlUtils();
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        hot_iv_hot = view.findViewById(R.id.hot_iv_hot);
        hot_iv_refresh = view.findViewById(R.id.hot_iv_refresh);
        hot_pmr_result = view.findViewById(R.id.hot_pmr_result);
        hot_pb_uploading = view.findViewById(R.id.hot_pb_uploading);
        hot_tv_title = view.findViewById(R.id.hot_tv_title);
        hot_hot = view.findViewById(R.id.hot_hot);
        hot_tag = view.findViewById(R.id.hot_tag);
        hot_rl_no = view.findViewById(R.id.hot_rl_no);

        // Two staggered columns, so items of different heights pack without gaps.
        hot_pmr_result.setStaggeredGridLayout(2);

        emoAdapter = new EmoNetAdapter(getContext(), emotions, this);
        hot_pmr_result.setAdapter(emoAdapter);
        currentUrl = Constant.Net_Host + "/photo/list/?page=";

        hot_pmr_result.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh restarts at page 1 of whatever source is current.
                initData();
            }

            @Override
            public void onLoadMore() {
                if (isHasMore) {
                    loadMoreData();
                }
            }
        });
        initSearch();
        initTopTags();
    }

    private void initTopTags() {
        labelAdapter = new LabelAdapter(getContext(), tags);
        hot_tag.setAdapter(labelAdapter);
        hot_tag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the all-tags label that resetTag adds first, so it returns to the
                // default listing; any other tag becomes the keyword of a search.
                labelAdapter.setSelected(position);
                if (position == 0) {
                    currentUrl = Constant.Net_Host + "/photo/list/?page=";
                    initData();
                } else {
                    currentUrl = Constant.Net_Host + "/search?type=photo&more=1&keyword=" + tags.get(position) + "&page=";
                    initData();
                }
                hot_tv_title.setText(tags.get(position));
            }
        });
        resetTag();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when nothing is shown and the default listing is the source. An active
        // search source is left as it is. Before onCreateView there is no list yet, and
        // onCreateView loads it.
        if (isVisibleToUser && emotions != null && emotions.size() == 0 && currentUrl.contains(Constant.Net_Host + "/photo/list/?page=")) {
            initData();
        }
    }

    /**
     * 初始化搜索状态
     */
    private void initSearch() {

        hot_iv_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the search view and reloads its history from the database, so
                // searches saved since the last open appear.
                hot_hot.autoOpenOrClose();
                hot_hot.setNewHistoryList(DbSearchNetSave.getInstance(getContext()).getAllSearches());
            }
        });

        hot_iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTag();
            }
        });

        hot_hot.setHistoryItemClickListener(new SearchView.OnHistoryItemClickListener() {
            @Override
            public void onClick(String data, int pos) {
                // A history item is already stored, so its entry is updated rather than saved
                // anew; it then becomes the search source.
                hot_hot.autoOpenOrClose();
                DbSearchNetSave.getInstance(getContext()).updateSearch(data);
                currentUrl = Constant.Net_Host + "/search?type=photo&more=1&keyword=" + data + "&page=";
                initData();
                hot_tv_title.setText(data);
            }
        });
        hot_hot.setOnSearchActionListener(new SearchView.OnSearchActionListener() {
            @Override
            public void onSearchAction(String queryString) {
                hot_hot.autoOpenOrClose();
                DbSearchNetSave.getInstance(getContext()).saveSearch(queryString);
                currentUrl = Constant.Net_Host + "/search?type=photo&more=1&keyword=" + queryString + "&page=";
                initData();
                hot_tv_title.setText(queryString);
            }
        });
        hot_hot.setOnCleanHistoryClickListener(new SearchView.OnCleanHistoryClickListener() {
            @Override
            public void onClick() {
                DbSearchNetSave.getInstance(getContext()).cleanSearch();
            }
        });

        emoAdapter.setOnItemClickListener(new OnReClickListener() {
            @Override
            public void onClick(int position) {
                // While the search view is open a tap on the grid only closes it; otherwise the
                // whole list and the tapped position go to the detail screen.
                if (hot_hot.isOpen()) {
                    hot_hot.close();
                } else {
                    if (emotions.size() > 0) {
                        Intent intent = new Intent(getActivity(), EmotionDetailNetActivity.class);
                        intent.putExtra("emotions", (Serializable) emotions);
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void resetTag() {
        // The adapter is told of the cleared list only when the answer arrives.
        tags.clear();
        // Read now, while attached: the answer may come after the fragment has left its activity.
        final String all = getContext().getString(R.string.tag_all);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Constant.Net_Host + "/so/init";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // The all-tags label goes first so it sits at position 0, which the click handler
                // treats as the default listing; the keywords of the realtime array follow in
                // order.
                tags.add(all);
                try {
                    String result = new String(responseBody, "utf-8");
                    JSONObject root = new JSONObject(result);
                    JSONArray jsonArray = root.getJSONArray("realtime");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        String tag = item.getString("keyword");
                        tags.add(tag);
                    }
                    labelAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // A page that does not parse shows the tags read before the error, as a
                    // failure does; the refresh button asks again.
                    labelAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the all-tags label is offered.
                tags.add(all);
                labelAdapter.notifyDataSetChanged();
            }
        });
    }

    private void resetResult(String query) {
        // Replaces the grid with saved emoticons from the local database that match the query,
        // only when there is at least one; a null or empty result leaves the grid as it is.
        hotEmotions = DbEmotionSave.getInstance(getContext()).getSearchEmotion(query);
        if (hotEmotions != null && hotEmotions.size() > 0) {
            emotions.clear();
            emotions.addAll(hotEmotions);
            emoAdapter.notifyDataSetChanged();
        }
    }

    private List<String> emoToString() {
        List<String> des = new ArrayList<>();
        // Needs hotEmotions set by resetResult; while it is null this loop throws.
        for (Emotion emotion : hotEmotions) {
            des.add(emotion.getDeDescribe());
        }
        return des;
    }

    private void showNoSearch(String name) {
        // The empty-result panel and a short message appear together.
        hot_rl_no.setVisibility(View.VISIBLE);
        SnackToast.showToast(hot_pmr_result, name);
    }

    private void hideNoSearch() {
        // INVISIBLE keeps the panel's space in the layout.
        hot_rl_no.setVisibility(View.INVISIBLE);
    }

    private void loadMoreData() {
        String url = currentUrl + pageNum;
        // The counter is read, not raised, so a refresh started meanwhile makes this answer stale;
        // e.g. after the first initData succeeds this asks for page 2.
        final int load = loadCount;

        htmlUtils.getEmotionFromUrl(url, new OnGetNetEmotionListener() {
            @Override
            public void onResult(boolean isSuccess, List<Emotion> emotion) {
                if (load != loadCount) {
                    return;
                }
                // Both indicators stop before the result is checked, on success and failure alike.
                hot_pmr_result.setRefreshing(false);
                hot_pmr_result.setPullLoadMoreCompleted();
                if (isSuccess) {
                    notifyAdapterChanged(emotion);
                    hideNoSearch();
                    pageNum++;
                } else {
                    // A failed page stops further pull-up loads in the view.
                    hot_pmr_result.setHasMore(false);
                    hot_pmr_result.setPullLoadMoreCompleted();
                }
            }
        });

    }

    private void initData() {
        hot_pmr_result.setRefreshing(true);
        isHasMore = true;
        pageNum = 1;
        emotions.clear();
        String url = currentUrl + pageNum;
        // Raising the counter makes any answer still on its way from an earlier initData or
        // loadMoreData be dropped when it arrives.
        final int load = ++loadCount;

        htmlUtils.getEmotionFromUrl(url, new OnGetNetEmotionListener() {
            @Override
            public void onResult(boolean isSuccess, List<Emotion> emotion) {
                if (load != loadCount) {
                    return;
                }
                if (isSuccess) {
                    notifyAdapterChanged(emotion);
                    // A new source starts from the top of the grid.
                    hot_pmr_result.smoothToTop();
                    hideNoSearch();
                    pageNum++;
                } else {
                    // The list stays empty, as it was cleared above, so the panel and message take
                    // its place until the next pull.
                    showNoSearch("木有找到唉，下拉试一下！");
                    hot_pmr_result.setRefreshing(false);
                    hot_pmr_result.setPullLoadMoreCompleted();
                }
            }
        });
    }

    private void notifyAdapterChanged(List<Emotion> emotion) {
        // Appends rather than replaces: initData has already cleared the list, and loadMoreData
        // adds to what is shown.
        emotions.addAll(emotion);
        hot_pmr_result.setRefreshing(false);
        hot_pmr_result.setPullLoadMoreCompleted();
        emoAdapter.notifyDataSetChanged();
    }

    /**
     * 保存表情
     */
    public void downLoadStart(Emotion emotion) {
        String name = emotion.getEmotionId();
        // The save path, save folder plus the emoticon id, is set on the object before either
        // branch uses it.
        emotion.setSystemPath(Constant.Save_Emotion_Path + name);
        if (DbEmotionSave.getInstance(getContext()).isHasEmotion(emotion)) {
            // An emoticon already in the library is not downloaded again; only its time is
            // updated.
            DbEmotionSave.getInstance(getContext()).updateEmotionTime(emotion);
            SnackToast.showToast(hot_pmr_result, "表情库中已经存在");
        } else {
            // The progress shown here is hidden in both download callbacks.
            showProgress("下载中...");
            ServerRequest.instance(getContext()).downLoadEmotion(emotion, new OnDownLoadEmotionListener() {
                @Override
                public void onSuccess(Emotion emotion) {
                    hideProgress();
                    SnackToast.showToast(hot_pmr_result, "已保存到表情库");
                }

                @Override
                public void onFail() {
                    hideProgress();
                    SnackToast.showToast(hot_pmr_result, "下载失败！");
                }
            });
        }
    }
}
